/*
 * Checks DialActivity's dial pad: typing with the keys and a hardware key, delete and clear, and
 * calling through the access number and PIN. It also checks that the no-PIN dialog blocks the call
 * and leads to ConfigActivity. setUp resets the shared static DataStore fields before each test.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {

	private DialActivity dial;
	private EditText field;

	@Before
	public void setUp() {
		DataStore.mNumAcceso = "900417061";
		DataStore.mDefaultPin = "00000000000";
		// Static state shared across tests, so the call flags are cleared.
		DataStore.isMyCall = false;
		DataStore.lastPhoneCalled = null;
		dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		field = (EditText) dial.findViewById(R.id.dtmfDialerField);
	}

	private void click(int... ids) {
		// Clicks each view in order, so the typed characters follow the argument order.
		for (int id : ids) dial.findViewById(id).performClick();
	}

	/** Keys and a hardware key type, delete removes one, long press clears, call goes through access number and PIN. */
	@Test
	public void typesAndCallsThroughAccessNumber() {
		click(R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight,
				R.id.nine, R.id.zero, R.id.star, R.id.pound);
		assertEquals("1234567890*#", field.getText().toString());
		// onKeyDown returns true for a dial key and appends its character.
		assertTrue(dial.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7)));
		assertEquals("1234567890*#7", field.getText().toString());
		click(R.id.deleteButton);
		assertEquals("1234567890*#", field.getText().toString());
		// A long press clears the whole field, while a click removes one character.
		dial.findViewById(R.id.deleteButton).performLongClick();
		assertEquals("", field.getText().toString());

		// Set just before dialing so that the PIN check passes.
		DataStore.mDefaultPin = "12345678901";
		field.setText("+34 600 111 222");
		click(R.id.dialButton);
		Intent call = shadowOf(dial).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The same dial string as from DetailsActivity, checked here with its "tel:" scheme.
		assertEquals("tel:900417061,,12345678901,,,,0034600111222", call.getDataString());
		assertTrue(DataStore.isMyCall);
		assertEquals("+34 600 111 222", DataStore.lastPhoneCalled);
	}

	/** With the default PIN no call is placed; the dialog's yes opens ConfigActivity. */
	@Test
	public void defaultPinAsksForPin() {
		field.setText("600111222");
		click(R.id.dialButton);
		// Runs posted work so that the dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dial.getString(R.string.alertPinSinIntroducir), shadowOf(dialog).getMessage());
		// Nothing is started while the PIN is missing.
		assertNull(shadowOf(dial).getNextStartedActivity());
		assertFalse(DataStore.isMyCall);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(dial).getNextStartedActivity().getComponent().getClassName());
		// The dial screen finishes after opening ConfigActivity.
		assertTrue(dial.isFinishing());
	}
}
