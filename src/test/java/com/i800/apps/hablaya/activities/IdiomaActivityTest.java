/*
 * Tests the language screen. The row for the saved DataStore.mIdioma shows its check mark. Tapping
 * a row moves the mark, stores the lowercase code in DataStore and in the MisPreferencias
 * preferences, sets the default Locale and switches the resources. The test changes the JVM-wide
 * Locale and a static field, so restore() puts both back after each test.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdiomaActivityTest {

	/**
	 * Captured when the test instance is created, before the test changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		DataStore.mIdioma = "ES";
	}

	/**
	 * Check-mark views in the same order as the rows and codes below: Spanish, English, French,
	 * German.
	 */
	private static final int[] CHECKS = { R.id.espanolcheck, R.id.inglescheck, R.id.francescheck, R.id.alemancheck };

	private static void assertChecked(IdiomaActivity a, int on) {
		for (int j = 0; j < 4; j++) {
			// Exactly one mark is VISIBLE; the other three must be INVISIBLE, not GONE.
			assertEquals(j == on ? View.VISIBLE : View.INVISIBLE, a.findViewById(CHECKS[j]).getVisibility());
		}
	}

	/** The saved language is checked; a tap checks, applies and saves es, en, fr or de; screens show it. */
	@Test
	public void choosesLanguage() {
		// Saved in uppercase, yet index 2, French, is checked, so the screen matches the code
		// without regard to case.
		DataStore.mIdioma = "FR";
		IdiomaActivity a = Robolectric.buildActivity(IdiomaActivity.class).setup().get();
		assertChecked(a, 2);
		int[] rows = { R.id.espanolyt, R.id.ingleslyt, R.id.franceslyt, R.id.alemanlyt };
		String[] codes = { "es", "en", "fr", "de" };
		String[] settings = { "Ajustes", "Settings", "Réglages", "Einstellungen" };
		for (int i = 0; i < 4; i++) {
			a.findViewById(rows[i]).performClick();
			assertChecked(a, i);
			assertEquals(codes[i], DataStore.mIdioma);
			assertEquals(codes[i], a.getSharedPreferences("MisPreferencias", 0).getString("idioma", null));
			assertEquals(codes[i], Locale.getDefault().getLanguage());
			// tab4 read through the activity comes out in the chosen language, which shows the
			// resources follow the new locale.
			assertEquals(settings[i], a.getString(R.string.tab4));
		}
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// German was the last choice in the loop; ConfigActivity shows its code in uppercase.
		assertEquals("DE", ((TextView) config.findViewById(R.id.idiomavalue)).getText().toString());
		ViewGroup root = (ViewGroup) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Einstellungen", ((TextView) root.getChildAt(0)).getText().toString());
	}
}
