/*
 * Checks that ConfigActivity shows the access number, the masked PIN and the language taken from
 * DataStore, and that each row starts its screen or opens the help page.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	/** Shows access number, masked PIN and language; each row opens its screen or the help URL. */
	@Test
	public void showsSettingsAndOpensRows() {
		// Set before the activity is built, because it shows these values when created.
		DataStore.mNumAcceso = "900417061";
		DataStore.mDefaultPin = "12345678901";
		DataStore.mIdioma = "fr";
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertEquals("900417061", ((TextView) a.findViewById(R.id.numaccesovalue)).getText().toString());
		// For this 11-digit PIN, the first eight digits stay and the last three become asterisks.
		assertEquals("12345678***", ((TextView) a.findViewById(R.id.pinvalue)).getText().toString());
		// The language code is shown in upper case.
		assertEquals("FR", ((TextView) a.findViewById(R.id.idiomavalue)).getText().toString());

		ShadowActivity s = shadowOf(a);
		int[] rows = { R.id.accesolyt, R.id.pinlyt, R.id.idiomalyt };
		Class<?>[] screens = { AccesoActivity.class, PinActivity.class, IdiomaActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes each intent, so every pass reads the intent of the
			// row it just clicked.
			assertEquals(screens[i].getName(), s.getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.ayudalyt).performClick();
		Intent help = s.getNextStartedActivity();
		// The help row opens the page with a view intent, not an app screen.
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.help.example", help.getDataString());
	}
}
