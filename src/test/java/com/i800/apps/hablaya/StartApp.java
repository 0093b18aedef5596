/*
 * Runs the app's start under Robolectric with a stubbed server, a stubbed contacts provider
 * holding three contacts, and phone and contacts permissions granted. It builds SplashActivity
 * from a launcher intent and runs the main looper. It then builds whichever activity the splash
 * started, from that intent's class name, so the test follows the screen the splash chooses.
 * Finally it draws that screen's decor view into a PNG. It asserts nothing, so it fails only on an
 * exception.
 */
package com.i800.apps.hablaya;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import com.i800.apps.hablaya.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.ContactsProvider;
import stubs.ModumServer;

/**
 * The start (README): launches SplashActivity as the launcher does, follows the screen it opens,
 * prints that activity and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before any activity is built.
		ModumServer.start();
		// Registered under the contacts authority so that the app's contact queries reach the
		// stub.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContactsProvider.addContact("Ana García", "+34 600 111 222");
		ContactsProvider.addContact("Luis Pérez", "912 345 678");
		ContactsProvider.addContact("Marta Ruiz", "0044 20 7946 0000");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		// setup() runs create, start and resume; the splash records the intent it started and
		// finishes itself in onCreate.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// This is null if the splash started nothing, and the next line would then throw.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The class is loaded from the intent's component and the intent is passed on, so any
		// extras reach the screen.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started: " + screen.getClass().getName());

		View root = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the decor view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the test's working directory.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
