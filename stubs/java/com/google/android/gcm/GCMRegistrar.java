/*
 * Stand-in for the GCM client library's GCMRegistrar and for the push service behind it: register
 * gives the device a new registration id, keeps it in the app's preferences and hands it to the
 * app's own receiver as the service does, in a REGISTRATION broadcast; unregister drops it and
 * tells the receiver the same way.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Both checks do nothing here; the library throws for an unsupported device or an incomplete
	 * manifest.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		// Nothing in this stub sets onServer, so this is always false.
		return prefs(context).getBoolean("onServer", false);
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
		setRegistrationId(context, regId);
		deliver(context, "registration_id", regId);
	}

	public static void unregister(Context context) {
		deliver(context, "unregistered", getRegistrationId(context));
		setRegistrationId(context, "");
	}

	public static void onDestroy(Context context) {
	}

	private static void deliver(Context context, String extra, String value) {
		String pkg = context.getPackageName();
		context.sendBroadcast(new Intent(REGISTRATION).setPackage(pkg).addCategory(pkg).putExtra(extra, value));
	}
}
