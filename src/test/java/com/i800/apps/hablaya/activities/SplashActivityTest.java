/*
 * Tests app start. SplashActivity copies the access number, PIN and language from MisPreferencias
 * into DataStore and applies the language to the default Locale. It then registers with GCM,
 * starts FavoritosActivity with the launch intent's extras, and finishes. tearDown puts the shared
 * statics and the Locale back for the other tests.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.i800.apps.hablaya.DataStore;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Captured before the test changes the process-wide default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		DataStore.mNumAcceso = "900417061";
		DataStore.mDefaultPin = "00000000000";
		DataStore.mIdioma = "ES";
	}

	/** Saved settings restored, language applied, push registration started, favourites opened with the extras. */
	@Test
	public void startRestoresRegistersAndOpensFavoritos() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("MisPreferencias", 0).edit().putString("numacceso", "902050607")
				.putString("pin", "12345678901").putString("idioma", "en").commit();
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(app, SplashActivity.class).putExtra("caption", "Hola")).setup().get();
		// Registration and the hand-off run through the main looper, so it is idled before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("902050607", DataStore.mNumAcceso);
		assertEquals("12345678901", DataStore.mDefaultPin);
		assertEquals("en", DataStore.mIdioma);
		assertEquals("en", Locale.getDefault().getLanguage());
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		// The registration result comes back as a REGISTRATION broadcast carrying the same id that
		// GCMRegistrar now returns.
		Intent reg = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", reg.getAction());
		assertEquals(regId, reg.getStringExtra("registration_id"));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FavoritosActivity.class.getName(), next.getComponent().getClassName());
		// Launch extras such as caption are passed on unchanged to the favourites screen.
		assertEquals("Hola", next.getStringExtra("caption"));
		assertTrue(splash.isFinishing());
	}
}
