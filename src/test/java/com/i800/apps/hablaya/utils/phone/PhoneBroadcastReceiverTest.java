/*
 * Tests the phone-state receiver that logs calls. setUp resets the DataStore statics, sends an
 * IDLE state, and installs a contacts provider stub that holds Ana. A call dialled from
 * DialActivity sets DataStore.isMyCall; when the receiver then sees OFFHOOK followed by IDLE, it
 * clears the flag and writes a calls_log row. That row holds the contact name or the number,
 * today's date, the duration, the access number and the PIN. Calls the app did not start are not
 * logged, and diferenciasDeFechas counts calendar days between two dates.
 */
package com.i800.apps.hablaya.utils.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.activities.DialActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class PhoneBroadcastReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		DataStore.mNumAcceso = "900417061";
		DataStore.mDefaultPin = "12345678901";
		DataStore.isMyCall = false;
		DataStore.lastPhoneCalled = null;
		// Order matters: the IDLE broadcast is handled first, then lastPhoneState is reset, so no
		// earlier state carries into the test.
		estado(TelephonyManager.EXTRA_STATE_IDLE);
		DataStore.lastPhoneState = "";
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContactsProvider.addContact("Ana", "+34 600 111 222");
	}

	private void estado(String state) {
		// Sends a phone-state change and idles the looper so the receiver handles it before the
		// next step.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types the number and presses dial, then plays OFFHOOK and IDLE; the dial must set the flag,
	 * and the end of the call must clear it.
	 */
	private void llamar(DialActivity dial, String numero) {
		((EditText) dial.findViewById(R.id.dtmfDialerField)).setText(numero);
		dial.findViewById(R.id.dialButton).performClick();
		assertTrue(DataStore.isMyCall);
		estado(TelephonyManager.EXTRA_STATE_OFFHOOK);
		estado(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(DataStore.isMyCall);
	}

	private List<Entity> registros() {
		DataFramework.getInstance().open(app, "com.i800.apps.hablaya");
		// fid desc lists the newest row first, so index 1 is the earlier call, to Ana.
		return DataFramework.getInstance().getEntityList("calls_log", "", "fid desc");
	}

	/** A call the dial pad placed is logged when it ends; the name comes from the contacts or is the number. */
	@Test
	public void llamadaPropiaSeRegistra() {
		DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		llamar(dial, "+34 600 111 222");
		llamar(dial, "912345678");
		String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		List<Entity> rows = registros();
		assertEquals(2, rows.size());
		Entity e = rows.get(1);
		// The number matches Ana's contact, so her name is stored.
		assertEquals("Ana", e.getString("name"));
		assertEquals("+34 600 111 222", e.getString("phone_number"));
		assertEquals(hoy, e.getString("fecha_inicio"));
		assertEquals(hoy, e.getString("fecha_fin"));
		assertTrue(e.getString("hora_inicio").matches("\\d\\d:\\d\\d:\\d\\d"));
		// No time passes between the two states here, so the duration is 00:00.
		assertEquals("00:00", e.getString("duration"));
		assertEquals("900417061", e.getString("acceso"));
		assertEquals("12345678901", e.getString("pin"));
		// This number has no contact, so the number itself becomes the name.
		assertEquals("912345678", rows.get(0).getString("name"));
		assertEquals("912345678", rows.get(0).getString("phone_number"));
	}

	/** Calls the app did not place (incoming or from another dialer) are not logged. */
	@Test
	public void llamadaAjenaNoSeRegistra() {
		// OFFHOOK then IDLE with isMyCall false is a call the app did not start, and nothing is
		// logged.
		estado(TelephonyManager.EXTRA_STATE_OFFHOOK);
		estado(TelephonyManager.EXTRA_STATE_IDLE);
		// The flag is now set, but the call begins RINGING, as an incoming call does, and is still
		// not logged.
		DataStore.isMyCall = true;
		DataStore.lastPhoneCalled = "912345678";
		estado(TelephonyManager.EXTRA_STATE_RINGING);
		estado(TelephonyManager.EXTRA_STATE_OFFHOOK);
		estado(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(0, registros().size());
	}

	/** diferenciasDeFechas: whole calendar days between two dates, in either order. */
	@Test
	public void diferenciasDeFechas() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// Two minutes apart, on either side of midnight.
		Date a = f.parse("10-03-2024 23:59"), b = f.parse("11-03-2024 00:01");
		// Same day, hours apart: 0.
		assertEquals(0, PhoneBroadcastReceiver.diferenciasDeFechas(b, f.parse("11-03-2024 23:00")));
		// Crossing midnight counts as one day, and swapping the arguments gives the same result.
		assertEquals(1, PhoneBroadcastReceiver.diferenciasDeFechas(a, b));
		assertEquals(1, PhoneBroadcastReceiver.diferenciasDeFechas(b, a));
		// 10 March to 10 April is 31 days; the time of day is ignored.
		assertEquals(31, PhoneBroadcastReceiver.diferenciasDeFechas(f.parse("10-04-2024 00:00"), a));
	}
}
