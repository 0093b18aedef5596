package com.i800.apps.hablaya.utils.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.DataStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Follows PHONE_STATE and writes each call placed by the app to calls_log when it ends.
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {

	// A new receiver is made for every broadcast, so the start of the call is kept statically.
	private static Date inicioLlamada = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Without a state the broadcast is ignored, and lastPhoneState stays as it was.
		if (state == null) {
			return;
		}
		if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			// Off-hook straight after ringing is an answered incoming call, not ours.
			if (DataStore.isMyCall && inicioLlamada == null
					&& !TelephonyManager.EXTRA_STATE_RINGING.equals(DataStore.lastPhoneState)) {
				// Set only once per call, so a repeated off-hook does not move the start.
				inicioLlamada = new Date();
			}
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && inicioLlamada != null) {
			if (DataStore.isMyCall) {
				guardarLlamada(context, inicioLlamada, new Date());
			}
			// Cleared even when the call was not ours, so the next call starts from nothing.
			inicioLlamada = null;
			DataStore.isMyCall = false;
		}
		// Recorded for every non-null state, so the next off-hook can tell whether the phone was
		// ringing.
		DataStore.lastPhoneState = state;
	}

	private void guardarLlamada(Context context, Date inicio, Date fin) {
		String numero = DataStore.lastPhoneCalled;
		// With no matching contact, the log shows the number as the name.
		String nombre = numero;
		try {
			Cursor cur = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numero)),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					nombre = cur.getString(0);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
		try {
			// Left open: the activities share this connection and close it in their onDestroy.
			DataFramework.getInstance().open(context, "com.i800.apps.hablaya");
			Entity ent = new Entity("calls_log");
			ent.setValue("name", nombre);
			ent.setValue("phone_number", numero);
			ent.setValue("fecha_inicio", formatoFecha.format(inicio));
			ent.setValue("hora_inicio", formatoHora.format(inicio));
			ent.setValue("fecha_fin", formatoFecha.format(fin));
			// Whole seconds: for example, 95,000 ms gives 95 s, written "01:35". An hour or more
			// adds an hour field.
			ent.setValue("duration", DateUtils.formatElapsedTime((fin.getTime() - inicio.getTime()) / 1000));
			ent.setValue("acceso", DataStore.mNumAcceso);
			ent.setValue("pin", DataStore.mDefaultPin);
			ent.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whole calendar days between the two dates, in either order: 0 for the same day, 1 for the
	 * day before or after.
	 */
	public static int diferenciasDeFechas(Date fechaInicial, Date fechaFinal) {
		// Rounding absorbs the hour a daylight saving change adds or removes.
		return (int) Math.abs(Math.round((inicioDelDia(fechaFinal) - inicioDelDia(fechaInicial)) / (double) DateUtils.DAY_IN_MILLIS));
	}

	/**
	 * Midnight of that day in the device's default time zone.
	 */
	private static long inicioDelDia(Date fecha) {
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
