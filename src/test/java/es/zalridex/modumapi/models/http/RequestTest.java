/*
 * Checks Request's plain, charset, encrypted and login posts and its GET against the stub server,
 * and the lastErrorCode and lastErrorMsg each call leaves. Success sets NO_ERROR with an empty
 * message; failures give null and a code mapped from the server's answer or from a local failure.
 */
package es.zalridex.modumapi.models.http;

import static org.junit.Assert.*;

import es.zalridex.modumapi.models.dao.UserDAO;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		ModumServer.start();
		ModumServer.reset();
		// Non-ASCII names test the charset handling; the login test later changes passwd.
		user = new JSONObject().put("id", new JSONObject().put("did", "d1@")).put("user", "Añón").put("passwd", "pw");
	}

	/** Plain (with a charset and without) and encrypted posts, and a GET, reach the server and parse */
	@Test
	public void plainAndCrypt() throws Exception {
		JSONObject created = (JSONObject) Request.postRequest("/usr/create", user, "UTF-8");
		assertEquals("ok", created.getString("res"));
		assertEquals("Añón", ModumServer.findUserByDid("d1@").getString("user"));
		// With no charset given, Müller still reaches the server intact.
		assertNotNull(Request.postRequest("/usr/create", new JSONObject().put("id", new JSONObject().put("did", "d2@")).put("user", "Müller")));
		assertEquals("Müller", ModumServer.findUserByDid("d2@").getString("user"));
		JSONObject found = (JSONObject) Request.postRequestCrypt("/usr", user);
		// The encrypted post finds the user just created, whose _id.$oid is the uid create
		// returned.
		assertEquals(created.getString("uid"), found.getJSONObject("_id").getString("$oid"));
		assertEquals("Añón", ((JSONObject) Request.postRequestUsr("/usr", user, "UTF-8")).getString("user"));
		File f = File.createTempFile("list", ".json");
		Files.writeString(f.toPath(), "[1,2]");
		UserDAO.uploadFileToMDBFS(f, "l.json", "application/json");
		// A GET of an uploaded JSON array parses to a JSONArray.
		assertEquals(2, ((JSONArray) Request.getRequest("/mdbfs//pub/l.json")).length());
		assertEquals("NO_ERROR", Request.lastErrorCode);
	}

	/** Rule: server errors map to error codes with the server's message; a success clears them */
	@Test
	public void errorCodes() throws Exception {
		assertNull(Request.postRequestCrypt("/usr/create", new JSONObject()));
		assertEquals("E_MISSING", Request.lastErrorCode);
		// The message is the code, a colon and the server's text.
		assertEquals("E_MISSING: no did nor user", Request.lastErrorMsg);
		assertNotNull(Request.postRequestCrypt("/usr/create", user));
		assertEquals("NO_ERROR", Request.lastErrorCode);
		// A success resets the code to NO_ERROR and the message to empty.
		assertEquals("", Request.lastErrorMsg);
		assertNull(Request.postRequestCrypt("/usr/nothing", user));
		assertEquals("E_NO_MATCH", Request.lastErrorCode);
		// An unknown charset fails before any server answer and gives E_UNKNOWN.
		assertNull(Request.postRequest("/usr/create", user, "no-such-charset"));
		assertEquals("E_UNKNOWN", Request.lastErrorCode);
	}

	/** Rule: the login parsers turn 404 into E_NO_USER and 403 into E_PASS */
	@Test
	public void login404And403() throws Exception {
		// Before the user exists the server answers 404, which the login parsers report as
		// E_NO_USER.
		assertNull(Request.postRequestUsrCrypt("/usr", user));
		assertEquals("E_NO_USER", Request.lastErrorCode);
		assertNull(Request.postRequestUsr("/usr", user));
		assertEquals("User not found", Request.lastErrorMsg);
		UserDAO.createUser(user);
		// The user now exists but with another password, so the server answers 403, reported as
		// E_PASS.
		user.put("passwd", "bad");
		assertNull(Request.postRequestUsrCrypt("/usr", user));
		assertEquals("E_PASS", Request.lastErrorCode);
		assertNull(Request.postRequestUsr("/usr", user, "UTF-8"));
		assertEquals("Wrong password", Request.lastErrorMsg);
	}
}
