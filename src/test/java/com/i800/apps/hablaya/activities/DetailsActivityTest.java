/*
 * Checks DetailsActivity for one stub contact: its numbers are grouped one per type, a tap places
 * a call through the access number and PIN, and the no-PIN dialog appears. It also checks the
 * favourites star and up navigation. Each test starts from the same setUp, which resets the shared
 * static DataStore fields and opens the screen on the contact's JSON extra.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	private DetailsActivity details;
	private ListView list;

	@Before
	public void setUp() {
		DataStore.mNumAcceso = "900417061";
		DataStore.mDefaultPin = "00000000000";
		// DataStore is static and shared, so these fields are reset so that no earlier test's call
		// flags remain.
		DataStore.isMyCall = false;
		DataStore.lastPhoneCalled = null;
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// The contact's two added numbers share a type and the home number has another, so two
		// rows are expected, the first keeping the first shared-type number.
		long id = ContactsProvider.addContact("Ana", "+34 600 111 222", "611 000 000");
		ContactsProvider.addPhone(id, Phone.TYPE_HOME, "912 345 678");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("myObject", "{\"name\":\"Ana\",\"contactid\":\"" + id + "\"}").putExtra("previous", "Contactos");
		details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) details.findViewById(R.id.list);
	}

	private void tapRow(int position) {
		// A fresh row is built for the position, clicked, and its posted work is run.
		list.getAdapter().getView(position, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One number per type; a tap calls through the access number and PIN. */
	@Test
	public void oneNumberPerTypeAndCall() {
		assertEquals(2, list.getAdapter().getCount());
		TextView phone = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.phone);
		assertEquals("912 345 678", phone.getText().toString());
		// Set after setUp so that only this tap sees a real PIN.
		DataStore.mDefaultPin = "12345678901";
		tapRow(0);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// This gives the access number, two comma pauses, the PIN, four pauses, then the number
		// with "+" turned into "00" and its spaces removed.
		assertEquals("900417061,,12345678901,,,,0034600111222", call.getData().getSchemeSpecificPart());
		// These are the flags PhoneBroadcastReceiver reads to log the call when it ends.
		assertTrue(DataStore.isMyCall);
		assertEquals("+34 600 111 222", DataStore.lastPhoneCalled);
	}

	/** With the default PIN a tap shows the no-PIN dialog; yes opens ConfigActivity. */
	@Test
	public void defaultPinAsksForPin() {
		tapRow(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No call is placed, so the call flag stays false.
		assertFalse(DataStore.isMyCall);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// The screen finishes after opening ConfigActivity.
		assertTrue(details.isFinishing());
	}

	/** The star adds the contact to favorites and removes it again; up returns to the contacts. */
	@Test
	public void starTogglesFavoriteAndUpGoesBack() {
		// Goes through the activity's options-item handling, like a tap on the star.
		shadowOf(details).clickMenuItem(R.id.favoritos);
		DataFramework db = DataFramework.getInstance();
		// Opens the same database name that PhoneBroadcastReceiver uses.
		db.open(details, "com.i800.apps.hablaya");
		List<Entity> fav = db.getEntityList("favorites");
		assertEquals(1, fav.size());
		assertEquals("Ana", fav.get(0).getString("name"));
		shadowOf(details).clickMenuItem(R.id.favoritos);
		// The second tap removes the row again.
		assertEquals(0, db.getEntityList("favorites").size());

		shadowOf(details).clickMenuItem(android.R.id.home);
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(ContactosActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP returns to the existing contacts screen instead of stacking a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
