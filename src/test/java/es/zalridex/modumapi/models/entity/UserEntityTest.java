package es.zalridex.modumapi.models.entity;

import static org.junit.Assert.*;

import com.i800.apps.hablaya.user.MyUserEntity;

import es.zalridex.modumapi.models.dao.UserDAO;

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
		ModumServer.uvInfo.put("fr", new JSONObject().put("web", "fr")).put("de", new JSONObject());
		MyUserEntity local = new MyUserEntity(RuntimeEnvironment.getApplication());
		JSONObject json = local.jsonize();
		json.getJSONObject("tags").put("l", "fr_FR").put("mf", "ACME").put("h", 480);
		String uid = UserDAO.createUser(json);

		UserEntity u = new MyUserEntity(RuntimeEnvironment.getApplication());
		u.fromJSON(UserDAO.getUser(json), true);
		assertEquals(uid, u.uid);
		assertEquals("ACME", u.manufacturer);
		assertEquals(480, u.screen_height);
		assertEquals("fr", u.info.getString("web"));

		u = new MyUserEntity(RuntimeEnvironment.getApplication());
		u.fromJSON(UserDAO.getUserNoUvInfo(json), false);
		assertEquals(uid, u.uid);
		assertEquals(local.manufacturer, u.manufacturer);
		assertNull(u.info);
		u.fromJSON(new JSONObject("{\"_id\":[\"abc\"]}"), true);
		assertEquals("abc", u.uid);
	}
}
