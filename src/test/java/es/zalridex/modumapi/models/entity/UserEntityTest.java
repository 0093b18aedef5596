/*
 * Checks UserEntity.fromJSON on both user shapes the DAO returns, reading the server info for the
 * user's tag language, and the did derived from the phone's device id under Robolectric.
 */
package es.zalridex.modumapi.models.entity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.i800.apps.hablaya.user.MyUserEntity;

import es.zalridex.modumapi.models.dao.UserDAO;
import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.json.JSONizable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class UserEntityTest {

	/** Rule: fromJSON reads the user wrapped with uv_info (info by the tag language) and the bare user */
	@Test
	public void fromJSONShapes() throws Exception {
		ModumServer.start();
		ModumServer.reset();
		// The user's tag l is fr_FR, so only the fr entry should end up in info; de is a decoy.
		ModumServer.uvInfo.put("fr", new JSONObject().put("web", "fr")).put("de", new JSONObject());
		MyUserEntity local = new MyUserEntity(RuntimeEnvironment.getApplication());
		JSONObject json = local.jsonize();
		// Tags are overwritten so that values read back can be told apart from the local device's.
		json.getJSONObject("tags").put("l", "fr_FR").put("mf", "ACME").put("h", 480);
		String uid = UserDAO.createUser(json);

		UserEntity u = new MyUserEntity(RuntimeEnvironment.getApplication());
		u.fromJSON(UserDAO.getUser(json), true);
		assertEquals(uid, u.uid);
		assertEquals("ACME", u.manufacturer);
		assertEquals(480, u.screen_height);
		assertEquals("fr", u.info.getString("web"));

		u = new MyUserEntity(RuntimeEnvironment.getApplication());
		// Read bare with false, the tags are not taken: manufacturer stays as a fresh entity has
		// it and info stays null.
		u.fromJSON(UserDAO.getUserNoUvInfo(json), false);
		assertEquals(uid, u.uid);
		assertEquals(local.manufacturer, u.manufacturer);
		assertNull(u.info);
		// An _id given as an array gives its first element as the uid.
		u.fromJSON(new JSONObject("{\"_id\":[\"abc\"]}"), true);
		assertEquals("abc", u.uid);
	}

	/** Rule: a 15-digit device id gives its value XOR the key, in hex, as the did */
	@Test
	public void didFromDeviceId() {
		Application app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE is granted and a 15-digit device id set through Robolectric shadows
		// before the entity is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		// The did is already set once the constructor returns; the anonymous subclass only fills
		// jsonize and dejsonize.
		UserEntity u = new UserEntity(app) {
			public JSONObject jsonize() { return null; }
			public JSONizable dejsonize(JSONObject json) { return this; }
		};
		// The 15 digits are read as hexadecimal, 0x490154203237518, XORed with the key, written
		// back in hex and followed by @ and ModelConstants.UV.
		assertEquals(Long.toHexString(0x490154203237518L ^ 105101115112564848L) + "@" + ModelConstants.UV, u.did);
	}
}
