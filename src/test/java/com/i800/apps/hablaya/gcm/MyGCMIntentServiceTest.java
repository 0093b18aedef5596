/*
 * Tests the push path. A broadcast with the c2dm RECEIVE action, addressed to the app's package
 * and category, is caught by the app's receiver, which starts MyGCMIntentService. deliver() then
 * runs that service by hand, since Robolectric only records started services. A JSON payload with
 * c and p fields becomes a notification whose tap starts SplashActivity with caption, body and
 * content-type extras. Registration is checked against the ModumServer stub, which is started and
 * reset before each test and looked up by device id.
 */
package com.i800.apps.hablaya.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.i800.apps.hablaya.activities.SplashActivity;

import es.zalridex.modumapi.gcm.CIA_GCMController;
import es.zalridex.modumapi.gcm.CIA_GCMIntentService;
import es.zalridex.modumapi.gcm.CIA_GCMReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ModumServer;

@RunWith(RobolectricTestRunner.class)
public class MyGCMIntentServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ModumServer.start();
		ModumServer.reset();
	}

	/** Runs the service the receiver started for the last broadcast */
	private void deliver() {
		shadowOf(Looper.getMainLooper()).idle();
		// The next started service must be the app's own class; any other service fails the
		// assertion.
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(MyGCMIntentService.class.getName(), i.getComponent().getClassName());
		Robolectric.buildIntentService(MyGCMIntentService.class, i).create().handleIntent();
	}

	/** A push message gives a notification whose tap opens SplashActivity with its extras; one not JSON, none */
	@Test
	public void messageNotifies() throws Exception {
		String pkg = app.getPackageName();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A payload that is not JSON must produce no notification at all.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
				.putExtra("payload", "no json"));
		deliver();
		assertEquals(0, shadowOf(nm).size());
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
				.putExtra("payload", "{\"c\":\"Oferta\",\"p\":\"Llama gratis\"}"));
		deliver();
		// Notification id 0 holds the message; its c field becomes the text.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Oferta", n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the content intent plays the user's tap on the notification.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Oferta", tap.getStringExtra("caption"));
		assertEquals("Llama gratis", tap.getStringExtra("body"));
		assertEquals("text/plain", tap.getStringExtra("content-type"));
	}

	/** Rule: the library's own receiver hands a message to the library's service, which the system creates */
	@Test
	public void libraryReceiverReachesItsService() {
		// The receiver is called directly rather than through a broadcast; the empty JSON payload
		// is simply passed on to the service.
		new CIA_GCMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "{}"));
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(CIA_GCMIntentService.class.getName(), i.getComponent().getClassName());
		Robolectric.buildIntentService(CIA_GCMIntentService.class, i).create().handleIntent();
	}

	/** Registration creates the user on the server; registered again, its gcm id is updated */
	@Test
	public void registrationSyncsUser() throws Exception {
		// Fixes the device id; await looks the user up by this value followed by @.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Constructing the controller starts registration with the app's sender id; deliver runs
		// the service that handles the resulting registration intent.
		new CIA_GCMController(app, MyGCMIntentService.senderId);
		deliver();
		JSONObject user = await(GCMRegistrar.getRegistrationId(app));
		// The user's first id entry is tagged with device type adr.
		assertEquals("adr", user.getJSONArray("ids").getJSONObject(0).getString("dtype"));
		GCMRegistrar.register(app, MyGCMIntentService.senderId);
		deliver();
		String second = GCMRegistrar.getRegistrationId(app);
		// assertSame shows that the second registration updated the existing user instead of
		// adding one, and the user still holds a single id entry.
		assertSame(user, await(second));
		assertEquals(1, user.getJSONArray("ids").length());
	}

	/** Polls the server for the device's user until it holds the registration id */
	private JSONObject await(String regId) throws Exception {
		// Up to 100 tries 100 ms apart, about ten seconds, because the server update may land
		// after deliver returns.
		for (int i = 0; i < 100; i++) {
			JSONObject u = ModumServer.findUserByDid("a1b2c3@");
			if (u != null && regId.equals(u.getJSONArray("ids").getJSONObject(0).optJSONObject("extra")
					.optString("gcm-reg-id")))
				return u;
			Thread.sleep(100);
		}
		fail("no user with " + regId);
		// fail always throws; this return only meets Java's rule that the method return a value.
		return null;
	}
}
