/*
 * Tests the PIN list screen against pindb rows saved through DataFramework. Each row shows the PIN
 * with its last three digits masked, and a check mark on the active one. Tapping a row makes it
 * active and copies it to DataStore.mDefaultPin and the pin preference. Deleting asks for
 * confirmation; when the active PIN is removed, the screen falls back to 11111111111 at position
 * 1, or to eleven zeros when none is left. Rows are reloaded on resume, so the test pauses and
 * resumes after saving rows behind the screen's back.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

	/**
	 * Opens the store first because this helper can run before any activity has opened it.
	 */
	private static void store(String pin, int active) {
		DataFramework.getInstance().open(RuntimeEnvironment.getApplication(), "com.i800.apps.hablaya");
		Entity e = new Entity("pindb");
		e.setValue("pinnumber", pin);
		e.setValue("active", active);
		e.save();
	}

	/**
	 * Every call builds a new row view from the adapter, so each click acts on a fresh view bound
	 * to that position.
	 */
	private static View row(PinActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listpin);
		return list.getAdapter().getView(position, null, list);
	}

	private static void assertRow(PinActivity a, int position, String text, int check) {
		assertEquals(text, ((TextView) row(a, position).findViewById(R.id.pinacceso)).getText().toString());
		assertEquals(check, row(a, position).findViewById(R.id.check).getVisibility());
	}

	/**
	 * Clicks the row's delete icon and checks that the dialog title is the deletepin string
	 * followed by the full, unmasked PIN. It then confirms and idles the looper so the deletion
	 * and the list refresh run.
	 */
	private static void delete(PinActivity a, int position, String pin) {
		row(a, position).findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.deletepin) + pin, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String savedPin(PinActivity a) {
		return a.getSharedPreferences("MisPreferencias", 0).getString("pin", null);
	}

	/** Masked PINs, a tap makes one active, deleting the active one falls back, "add" opens InsertPinActivity. */
	@Test
	public void choosesDeletesAndAddsPins() {
		store("22222222222", 1);
		DataStore.mDefaultPin = "22222222222";
		ActivityController<PinActivity> c = Robolectric.buildActivity(PinActivity.class).setup();
		PinActivity a = c.get();
		// The only stored PIN sits at position 1; once it is deleted the adapter has no rows at
		// all.
		delete(a, 1, "22222222222");
		// Deleting the last PIN resets the default to eleven zeros in both DataStore and the
		// preferences.
		assertEquals("00000000000", DataStore.mDefaultPin);
		assertEquals("00000000000", savedPin(a));
		assertEquals(0, ((ListView) a.findViewById(R.id.listpin)).getAdapter().getCount());

		store("11111111111", 0);
		store("22222222222", 1);
		store("33333333333", 0);
		DataStore.mDefaultPin = "22222222222";
		// Pause and resume make the screen reread pindb and DataStore.mDefaultPin.
		c.pause().resume();
		// 11111111111 shows as 11111111***: the last three digits are masked and the mark is
		// hidden because this PIN is inactive.
		assertRow(a, 1, "11111111***", View.INVISIBLE);
		assertRow(a, 2, "22222222***", View.VISIBLE);
		delete(a, 2, "22222222222");
		// The active PIN was deleted, so 11111111111 at position 1 becomes the default and gets
		// the mark.
		assertEquals("11111111111", DataStore.mDefaultPin);
		assertEquals("11111111111", savedPin(a));
		assertRow(a, 1, "11111111***", View.VISIBLE);
		assertRow(a, 2, "33333333***", View.INVISIBLE);

		row(a, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap writes active = 1 to the tapped row in pindb, not only to DataStore.
		assertEquals(1, DataFramework.getInstance().getEntityList("pindb", "pinnumber = '33333333333'").get(0).getInt("active"));
		assertEquals("33333333333", DataStore.mDefaultPin);
		assertEquals("33333333333", savedPin(a));
		assertRow(a, 1, "11111111***", View.INVISIBLE);
		assertRow(a, 2, "33333333***", View.VISIBLE);
		delete(a, 2, "33333333333");
		// Deleting the active 33333333333 again falls back to the row at position 1.
		assertEquals("11111111111", DataStore.mDefaultPin);

		a.findViewById(R.id.lytadd).performClick();
		// The add row starts InsertPinActivity.
		assertEquals(InsertPinActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
