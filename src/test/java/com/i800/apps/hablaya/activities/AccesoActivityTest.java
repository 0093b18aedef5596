/*
 * Checks AccesoActivity's access-number list: its sections, which number is marked, and that a tap
 * updates both DataStore and the saved preferences. Rows are built through the adapter's getView
 * instead of read from the ListView's children, so any position can be checked.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccesoActivityTest {

	private static View row(AccesoActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listespana);
		// A null convertView gives a fresh row, built from the current selection.
		return list.getAdapter().getView(position, null, list);
	}

	private static int check(AccesoActivity a, int position) {
		// The mark's visibility: VISIBLE on the selected number, INVISIBLE on the others.
		return row(a, position).findViewById(R.id.numaccesocheck).getVisibility();
	}

	/** Three sections, the restored number is marked, a tap marks and saves another. */
	@Test
	public void marksAndSavesAccessNumber() {
		// As restored from the preferences at start: not the literal the list holds.
		DataStore.mNumAcceso = new String("900417110");
		AccesoActivity a = Robolectric.buildActivity(AccesoActivity.class).setup().get();
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listespana)).getAdapter();
		// Twenty-four rows, counting the three section headers.
		assertEquals(24, adapter.getCount());
		int[] sections = { 0, 7, 9 };
		int[] names = { R.string.accesoespania, R.string.accesoespania_local, R.string.accesointernacional };
		for (int i = 0; i < 3; i++) {
			// View type 1 marks a header row, found at positions 0, 7 and 9.
			assertEquals(1, adapter.getItemViewType(sections[i]));
			assertEquals(a.getString(names[i]), ((TextView) row(a, sections[i]).findViewById(R.id.numacceso)).getText().toString());
		}
		assertEquals("900417110", ((TextView) row(a, 3).findViewById(R.id.numacceso)).getText().toString());
		// Marked even though the restored String is a different instance, so the selection is
		// matched by content.
		assertEquals(View.VISIBLE, check(a, 3));
		assertEquals(View.INVISIBLE, check(a, 1));

		row(a, 4).performClick();
		// Runs any work the click posted before the saved value is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("900417140", DataStore.mNumAcceso);
		// The same preferences file and key that SplashActivity reads at start.
		assertEquals("900417140", a.getSharedPreferences("MisPreferencias", 0).getString("numacceso", null));
		assertEquals(View.VISIBLE, check(a, 4));
		assertEquals(View.INVISIBLE, check(a, 3));
	}
}
