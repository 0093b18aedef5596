/*
 * Exercises UserDAO against the stub server, reading results both from the DAO's answers and
 * straight from the server's stored users. One test follows a user from creation through look-ups,
 * login, a second device, changes, topic subscriptions and deletion; one covers tag edits; one
 * covers file upload with Basic credentials.
 */
package es.zalridex.modumapi.models.dao;

import static org.junit.Assert.*;

import biz.source_code.base64Coder.Base64Coder;
import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.http.Request;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class UserDAOTest {

	/**
	 * Builds {"uv":"","id":{"did":did}}, the shape these tests pass to find or create a user by
	 * device id; PurchaseDAOTest reuses it.
	 */
	static JSONObject byDid(String did) throws Exception {
		return new JSONObject().put("uv", "").put("id", new JSONObject().put("did", did));
	}

	@Before
	public void setUp() throws Exception {
		ModumServer.start();
		ModumServer.reset();
	}

	/** Create, look-ups, set user and login, devices, modify, subscribe, delete */
	@Test
	public void userLifecycle() throws Exception {
		String uid = UserDAO.createUser(byDid("d1@"));
		assertNotNull(uid);
		// A second user with a did already taken is refused with null.
		assertNull(UserDAO.createUser(byDid("d1@")));
		assertEquals(uid, UserDAO.getUserNoUvInfo(byDid("d1@")).getJSONObject("_id").getString("$oid"));
		// uv_info is keyed by language code; getUser wraps the user as usr next to it, while
		// getUserNoUvInfo gives the bare user.
		ModumServer.uvInfo.put("es", new JSONObject().put("web", "w"));
		JSONObject wrapped = UserDAO.getUser(byDid("d1@"));
		assertEquals("w", wrapped.getJSONObject("uv_info").getJSONObject("es").getString("web"));
		assertEquals(uid, wrapped.getJSONObject("usr").getJSONObject("_id").getString("$oid"));
		assertEquals("w", UserDAO.getUVInfo().getJSONObject("uv_info").getJSONObject("es").getString("web"));

		assertTrue(UserDAO.set_user_pass(uid, "ana", "pw"));
		assertEquals("ana", UserDAO.getUser("ana", "pw").getJSONObject("usr").getString("user"));
		// d2@ becomes a second device of the same user, so calls made by either did reach one
		// record.
		assertTrue(UserDAO.addUserDeviceByUID(uid, "d2@", "g2"));
		assertTrue(UserDAO.modifyUser("d2@", "g3", new JSONObject().put("x", 1)));
		assertTrue(UserDAO.subscribe("d2@", "news"));
		// The stub returns its live object, so the unsubscribe below shows in u without a new
		// look-up.
		JSONObject u = ModumServer.findUserByDid("d2@");
		// d2@ is the second entry of ids, which is why index 1 holds its new gcm-reg-id.
		assertEquals("g3", u.getJSONArray("ids").getJSONObject(1).getJSONObject("extra").getString("gcm-reg-id"));
		assertEquals(1, u.getJSONObject("extra").getInt("x"));
		assertEquals("news", u.getJSONArray("topics").getString(0));
		// The topic was added through d2@ and is removed through d1@, as both dids belong to one
		// user.
		assertTrue(UserDAO.unsubscribe("d1@", "news"));
		assertEquals(0, u.getJSONArray("topics").length());
		assertTrue(UserDAO.delUserDevice("ana", "pw", "d2@"));
		// Once d2@ is gone, removing it again fails with E_NO_MATCH.
		assertFalse(UserDAO.delUserDeviceByDID("d1@", "d2@"));
		assertEquals("E_NO_MATCH", Request.lastErrorCode);

		assertTrue(UserDAO.deleteUser(byDid("d1@")));
		assertNull(ModumServer.findUserByDid("d1@"));
		// Deleting a user that no longer exists returns false.
		assertFalse(UserDAO.deleteUser(byDid("d1@")));
	}

	/** Tags added, replaced, unset, and merged by updateUserTags */
	@Test
	public void tags() throws Exception {
		// Tags given as an object at creation are stored as an array of {"k","v"} pairs.
		String uid = UserDAO.createUser(byDid("d1@").put("tags", new JSONObject().put("l", "es")));
		assertTrue(UserDAO.addUserTagsByDID("d1@", new JSONObject().put("a", "1").put("b", "2")));
		assertTrue(UserDAO.delUserTagByUID(uid, "b"));
		JSONObject user = UserDAO.getUserNoUvInfo(byDid("d1@"));
		// Tags l and a remain: b was added and then unset.
		assertEquals(2, user.getJSONArray("tags").length());
		// With false the given tags are merged: a changes to 9 and l is kept, still 2 tags.
		assertTrue(UserDAO.updateUserTags(user, new JSONObject().put("a", "9"), false));
		JSONArray tags = ModumServer.findUserByDid("d1@").getJSONArray("tags");
		assertEquals(2, tags.length());
		assertTrue(tags.toString().contains("{\"k\":\"l\",\"v\":\"es\"}"));
		assertTrue(tags.toString().contains("{\"k\":\"a\",\"v\":\"9\"}"));
		// With true the given tags replace all others, leaving only z.
		assertTrue(UserDAO.updateUserTags(user, new JSONObject().put("z", "0"), true));
		assertEquals(1, ModumServer.findUserByDid("d1@").getJSONArray("tags").length());
	}

	/** An uploaded file is stored on the server at the URL returned, with the credentials set */
	@Test
	public void uploadFile() throws Exception {
		File f = File.createTempFile("upload", ".txt");
		Files.writeString(f.toPath(), "hola mundo");
		ModelConstants.setMdbfsCredentials("subir:clave");
		try {
			String url = UserDAO.uploadFileToMDBFS(f, "hola.txt", "text/plain");
			// The URL is the files base, /mdbfs/, then /pub/ and the name, so the double slash is
			// expected.
			assertEquals("http://files.example:8080/mdbfs//pub/hola.txt", url);
			assertEquals("Basic " + Base64Coder.encodeString("subir:clave"), ModumServer.lastAuthorization);
			assertEquals("hola mundo", new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
		} finally {
			// Credentials are cleared so later tests send none.
			ModelConstants.setMdbfsCredentials("");
		}
	}
}
