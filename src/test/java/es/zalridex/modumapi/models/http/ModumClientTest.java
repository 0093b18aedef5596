package es.zalridex.modumapi.models.http;

import static org.junit.Assert.*;

import biz.source_code.base64Coder.Base64Coder;
import es.zalridex.modumapi.models.dao.UserDAO;
import es.zalridex.modumapi.models.json.JSONEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class ModumClientTest {

	@Before
	public void setUp() throws Exception {
		ModumServer.start();
		ModumServer.reset();
	}

	/**
	 * Each n gives a distinct did, such as d3@ for 3.
	 */
	private static JSONObject user(int n) throws Exception {
		return new JSONObject().put("id", new JSONObject().put("did", "d" + n + "@"));
	}

	/** Under the balance policy, with the secondary down, every call still reaches the primary */
	@Test
	public void balanceFallsThrough() throws Exception {
		// The master-slave policy is restored in the finally block so that other tests do not run
		// balanced.
		ModumClient.setBalancePolicy();
		try {
			for (int i = 0; i < 8; i++)
				assertNotNull(UserDAO.createUser(user(i)));
		} finally {
			ModumClient.setMasterSlavePolicy();
		}
		// The last of the eight users reached the primary.
		assertNotNull(ModumServer.findUserByDid("d7@"));
	}

	/** Rule: an authenticated post sends the credentials set, and a JSONEntity body in UTF-8 */
	@Test
	public void authenticatedJsonPost() throws Exception {
		// The credentials are cleared in the finally block, but the header of this request is
		// checked afterwards.
		ModelConstants.setApiCredentials("api:clave");
		try {
			// The non-ASCII name checks that the JSONEntity body is sent as UTF-8.
			assertEquals(200, ModumClient.executeRequestWithAuth("POST", "/usr/create",
					new JSONEntity(user(1).put("user", "Añón"))).getStatusLine().getStatusCode());
		} finally {
			ModelConstants.setApiCredentials("");
		}
		// The header is "Basic " followed by the Base64 form of the credentials text.
		assertEquals("Basic " + Base64Coder.encodeString("api:clave"), ModumServer.lastAuthorization);
		assertEquals("Añón", ModumServer.findUserByDid("d1@").getString("user"));
	}

	/** Rule: a server that does not answer gives null from every kind of call */
	@Test
	public void serverDown() throws Exception {
		// The user is created first, so the look-up after the restart has someone to find.
		UserDAO.createUser(user(1));
		ModumServer.stop();
		try {
			assertNull(Request.postRequest("/usr", user(1)));
			assertNull(Request.postRequestUsr("/usr", user(1)));
			assertNull(UserDAO.getUser(user(1)));
			assertNull(UserDAO.createUser(user(2)));
			// Calls that return a boolean give false rather than null.
			assertFalse(UserDAO.subscribe("d1@", "news"));
		} finally {
			// The server is restarted in the finally block, so the last look-up shows recovery
			// even if an assertion fails.
			ModumServer.start();
		}
		assertNotNull(UserDAO.getUser(user(1)));
	}
}
