/*
 * Tests PIN entry on a keypad screen. Digits typed with the on-screen keys fill the EditText, and
 * the pound key removes the last digit. OK accepts only 11 digits, then saves the PIN as
 * DataStore.mDefaultPin, in the pin preference and as an active pindb row, and closes the screen.
 * A PIN that is already stored is refused and leaves the table as it was; cancel and back close
 * the screen.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsertPinActivityTest {

	/**
	 * Indexed by digit value, so KEYS[d - '0'] finds the key for the character d.
	 */
	private static final int[] KEYS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine };

	/**
	 * Builds a new screen and clicks one key per character; the string may hold only the digits 0
	 * to 9.
	 */
	private static InsertPinActivity type(String digits) {
		InsertPinActivity a = Robolectric.buildActivity(InsertPinActivity.class).setup().get();
		for (char d : digits.toCharArray()) {
			a.findViewById(KEYS[d - '0']).performClick();
		}
		return a;
	}

	private static String text(InsertPinActivity a) {
		return ((EditText) a.findViewById(R.id.editText)).getText().toString();
	}

	/** Keypad and #, 11 digits only, saved to pindb and "pin", a saved PIN again, cancel and back. */
	@Test
	public void entersPin() {
		DataStore.mDefaultPin = "00000000000";
		// Ten digits are one short, so OK shows the error toast and the screen stays open.
		InsertPinActivity a = type("1234567890");
		a.findViewById(R.id.buttonOK).performClick();
		assertEquals(a.getString(R.string.alertPinError), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.seven).performClick();
		// 7 became the eleventh digit and # removes it again, leaving the ten typed before.
		a.findViewById(R.id.pound).performClick();
		assertEquals("1234567890", text(a));
		a.findViewById(R.id.five).performClick();
		assertEquals("12345678905", text(a));
		a.findViewById(R.id.buttonOK).performClick();
		assertEquals(a.getString(R.string.alertPinExito), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("12345678905", DataStore.mDefaultPin);
		assertEquals("12345678905", a.getSharedPreferences("MisPreferencias", 0).getString("pin", null));
		List<Entity> pins = DataFramework.getInstance().getEntityList("pindb");
		assertEquals(1, pins.size());
		assertEquals("12345678905", pins.get(0).getString("pinnumber"));
		assertEquals(1, pins.get(0).getInt("active"));

		// The same 11 digits again: the screen does not finish, and pindb still has one active
		// row, so the duplicate is not stored.
		a = type("12345678905");
		a.findViewById(R.id.buttonOK).performClick();
		assertFalse(a.isFinishing());
		pins = DataFramework.getInstance().getEntityList("pindb");
		assertEquals(1, pins.size());
		assertEquals(1, pins.get(0).getInt("active"));

		a.findViewById(R.id.buttonCancel).performClick();
		assertTrue(a.isFinishing());
		// Back with nothing typed still closes the screen.
		a = type("");
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
