/*
 * Stand-in for the modum user and push server that es.zalridex.modumapi talks to (primary.example:8080
 * and files.example:8080, pointed at this machine by the hosts file): an HTTP server on loopback port
 * 8080 that keeps users with their tags, devices and topics, purchases and MDBFS files in memory.
 * Written from the library's callers (UserDAO, PurchaseDAO, Request, ModumClient, Generator).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import es.zalridex.modumapi.models.crypt.Generator;
import es.zalridex.modumapi.models.http.ModelConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModumServer {

	/** The Authorization header of the last request, or null */
	public static String lastAuthorization;

	/** Universe info sent beside the user under /usr?i=1, one object per language ("es", "en"...) */
	public static JSONObject uvInfo = new JSONObject();

	private static HttpServer server;
	private static boolean acceptPurchases;
	private static int lastId;
	private static final List<JSONObject> users = new ArrayList<JSONObject>();
	private static final Map<String, JSONObject> purchases = new HashMap<String, JSONObject>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, String> fileTypes = new HashMap<String, String>();

	/** Starts the server once; later calls do nothing */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/", ModumServer::handle);
		server.start();
	}

	/** Stops answering (connections are refused) until start() is called again; the state is kept */
	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** Forgets every user, purchase and file; purchases are refused again */
	public static synchronized void reset() {
		users.clear();
		purchases.clear();
		files.clear();
		fileTypes.clear();
		uvInfo = new JSONObject();
		acceptPurchases = false;
	}

	/** The billing stand-in answers unpaid unless a test makes it accept purchases */
	public static synchronized void setAcceptPurchases(boolean accept) {
		acceptPurchases = accept;
	}

	/** The stored user owning the device did, or null */
	public static synchronized JSONObject findUserByDid(String did) throws Exception {
		for (JSONObject u : users)
			if (device(u, did) != null) return u;
		return null;
	}

	private static class Fail extends Exception {
		final String ec;

		Fail(String ec, String text) {
			super(ec + ": " + text);
			this.ec = ec;
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		// HttpClient drops the empty segment of /mdbfs//pub/ (empty UV) that HttpURLConnection keeps
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		lastAuthorization = ex.getRequestHeaders().getFirst("Authorization");
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out;
		int code = 200;
		if (path.startsWith("/mdbfs/")) {
			if (ex.getRequestMethod().equals("POST")) {
				files.put(path, body);
				fileTypes.put(path, type);
				out = "{\"res\":\"ok\"}".getBytes("UTF-8");
			} else if (files.containsKey(path)) {
				out = files.get(path);
				type = fileTypes.get(path);
			} else {
				out = new byte[0];
				code = 404;
			}
		} else {
			Object reply;
			try {
				String text = new String(body, "UTF-8");
				// Request posts its crypt calls as raw AES bytes, keyed as Generator derives it
				if ("application/ubk-raus".equals(type)) {
					StringBuilder hex = new StringBuilder();
					for (byte b : body)
						hex.append(String.format("%02x", b));
					byte[] plain = new Generator().getDecryptedData(hex.toString());
					if (plain == null) throw new Fail(ModelConstants.FORMAT_ERROR_STRING, "cannot decrypt");
					text = new String(plain, "UTF-8");
				}
				reply = answer(path, "i=1".equals(ex.getRequestURI().getQuery()), new JSONObject(text));
			} catch (Exception e) {
				String ec = e instanceof Fail ? ((Fail) e).ec : ModelConstants.FORMAT_ERROR_STRING;
				code = ec.equals(ModelConstants.USER_NOT_FOUND_STRING) ? 404
						: ec.equals(ModelConstants.WRONG_PASS_STRING) ? 403 : 400;
				try {
					// Under ?i=1 a missing user still gets the universe info (UserDAO.getUVInfo)
					if (code == 404 && path.equals("/usr") && "i=1".equals(ex.getRequestURI().getQuery()))
						reply = new JSONObject().put("uv_info", uvInfo);
					else
						reply = new JSONObject().put("ec", ec).put("et",
								e instanceof Fail ? e.getMessage() : ec + ": " + e);
				} catch (Exception e2) {
					reply = "{}";
				}
			}
			out = reply.toString().getBytes("UTF-8");
			type = "application/json; charset=utf-8";
		}
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Object answer(String path, boolean withInfo, JSONObject req) throws Exception {
		JSONObject ok = new JSONObject().put("res", "ok");
		JSONObject id = req.optJSONObject("id");
		String did = id == null ? "" : id.optString("did");
		if (path.equals("/usr/create")) {
			if (did.equals("") && !req.has("user"))
				throw new Fail(ModelConstants.MISSING_ERROR_STRING, "no did nor user");
			if (lookup(req) != null) throw new Fail(ModelConstants.DUP_ERROR_STRING, "user exists");
			JSONObject u = new JSONObject();
			String uid = String.format("%024x", ++lastId);
			u.put("_id", new JSONObject().put("$oid", uid));
			u.put("uv", req.optString("uv"));
			u.putOpt("user", req.opt("user"));
			u.putOpt("passwd", req.opt("passwd"));
			u.put("ids", new JSONArray());
			if (id != null) u.getJSONArray("ids").put(id);
			u.put("tags", new JSONArray());
			setTags(u, req.optJSONObject("tags"));
			u.put("topics", new JSONArray());
			u.put("extra", req.has("extra") ? req.get("extra") : new JSONObject());
			users.add(u);
			return ok.put("uid", uid);
		}
		if (path.equals("/purchase/add") && !acceptPurchases) {
			find(req);
			throw new Fail(ModelConstants.REFUSED_OP_ERROR_STRING, "purchase not paid");
		}
		JSONObject u = find(req);
		if (path.equals("/usr")) {
			return withInfo ? new JSONObject().put("uv_info", uvInfo).put("usr", u) : u;
		} else if (path.equals("/usr/delete")) {
			users.remove(u);
		} else if (path.equals("/usr/add-tags") || path.equals("/usr/set-tags")) {
			if (path.equals("/usr/set-tags")) u.put("tags", new JSONArray());
			setTags(u, req.getJSONObject("tags"));
		} else if (path.equals("/usr/unset-tag")) {
			remove(u.getJSONArray("tags"), "k", req.getString("tag"));
		} else if (path.equals("/usr/add-device")) {
			remove(u.getJSONArray("ids"), "did", did);
			u.getJSONArray("ids").put(req.getJSONObject("id"));
		} else if (path.equals("/usr/remove-device")) {
			if (!remove(u.getJSONArray("ids"), "did", did))
				throw new Fail(ModelConstants.NO_MATCH_ERROR_STRING, "no device " + did);
		} else if (path.equals("/usr/modify")) {
			if (id.has("extra")) device(u, did).put("extra", id.get("extra"));
			if (req.has("extra")) u.put("extra", req.get("extra"));
		} else if (path.equals("/usr/subscribe")) {
			String topic = req.getString("topic-mask");
			remove(u.getJSONArray("topics"), null, topic);
			u.getJSONArray("topics").put(topic);
		} else if (path.equals("/usr/unsubscribe")) {
			remove(u.getJSONArray("topics"), null, req.getString("topic-mask"));
		} else if (path.equals("/usr/set-user")) {
			JSONObject other = lookup(new JSONObject().put("user", req.getString("user")));
			if (other != null && other != u) throw new Fail(ModelConstants.DUP_ERROR_STRING, "user name taken");
			u.put("user", req.getString("user"));
			u.put("passwd", req.getString("passwd"));
		} else if (path.equals("/purchase/add")) {
			String rid = String.format("%024x", ++lastId);
			purchases.put(rid, new JSONObject().put("rid", rid).put("did", did)
					.put("method", req.getString("method")).put("receipt", req.get("receipt")));
			return ok.put("resource-id", rid);
		} else if (path.equals("/store")) {
			JSONObject p = purchases.get(req.optString("rid"));
			if (p == null || device(u, p.getString("did")) == null)
				throw new Fail(ModelConstants.NO_MATCH_ERROR_STRING, "no purchase " + req.optString("rid"));
			return new JSONObject().put("product", p.get("rid")).put("purchase", p);
		} else {
			throw new Fail(ModelConstants.NO_MATCH_ERROR_STRING, "no endpoint " + path);
		}
		return ok;
	}

	/** The user a request names: by uid, by a device did, by user name, or by id.did; null if none */
	private static JSONObject lookup(JSONObject req) throws Exception {
		JSONObject id = req.optJSONObject("id");
		for (JSONObject u : users) {
			if (req.has("uid") ? u.getJSONObject("_id").getString("$oid").equals(req.getString("uid"))
					: req.has("did") ? device(u, req.getString("did")) != null
					: req.has("user") ? u.optString("user").equals(req.getString("user"))
					: id != null && device(u, id.optString("did")) != null)
				return u;
		}
		return null;
	}

	/** As lookup, checking the password when the user is named by user name */
	private static JSONObject find(JSONObject req) throws Exception {
		JSONObject u = lookup(req);
		if (u == null) throw new Fail(ModelConstants.USER_NOT_FOUND_STRING, "no such user");
		if (!req.has("uid") && !req.has("did") && req.has("user")
				&& !u.optString("passwd").equals(req.optString("passwd")))
			throw new Fail(ModelConstants.WRONG_PASS_STRING, "wrong password");
		return u;
	}

	private static JSONObject device(JSONObject u, String did) throws Exception {
		JSONArray ids = u.getJSONArray("ids");
		for (int i = 0; i < ids.length(); i++)
			if (ids.getJSONObject(i).optString("did").equals(did)) return ids.getJSONObject(i);
		return null;
	}

	/** Adds or replaces each tag, kept as {"k":..,"v":..} as UserEntity.fromJSON reads them */
	private static void setTags(JSONObject u, JSONObject tags) throws Exception {
		if (tags == null) return;
		for (Iterator<String> keys = tags.keys(); keys.hasNext();) {
			String k = keys.next();
			remove(u.getJSONArray("tags"), "k", k);
			u.getJSONArray("tags").put(new JSONObject().put("k", k).put("v", tags.get(k)));
		}
	}

	/** Removes the entries equal to value (or whose field key is value); true if any was there */
	private static boolean remove(JSONArray array, String key, String value) throws Exception {
		boolean found = false;
		for (int i = array.length() - 1; i >= 0; i--) {
			if (value.equals(key == null ? array.getString(i) : array.getJSONObject(i).optString(key))) {
				array.remove(i);
				found = true;
			}
		}
		return found;
	}
}
