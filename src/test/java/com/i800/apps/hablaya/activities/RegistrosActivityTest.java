/*
 * Tests the call log screen over calls_log rows saved by registrar, a helper that
 * InfoLlamadasActivityTest also imports. The list groups calls under one header per day: today and
 * yesterday use their string resources, and older days use the dd-MM-yyyy date. Each name gets one
 * row with its count. Tapping a name redials through the access number and PIN, and the info icon
 * opens that contact's history. The trash button and a long press both delete the whole log after
 * a confirmation dialog. setUp fixes the DataStore statics every test depends on.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrosActivityTest {

	/**
	 * Formats the date a given number of days before now as dd-MM-yyyy, the format calls are
	 * stored in; dia(1) is yesterday. Stepping back 86400000 ms per day keeps the dates relative,
	 * so the today and yesterday groups hold whenever the test runs.
	 */
	private static String dia(int atras) {
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - atras * 86400000L));
	}

	/**
	 * Opens the store and saves one call. Every call gets an end date equal to its start, a 01:05
	 * duration, and the same access number and PIN.
	 */
	static void registrar(String nombre, String numero, String fecha, String hora) {
		DataFramework.getInstance().open(RuntimeEnvironment.getApplication(), "com.i800.apps.hablaya");
		Entity e = new Entity("calls_log");
		e.setValue("name", nombre);
		e.setValue("phone_number", numero);
		e.setValue("fecha_inicio", fecha);
		e.setValue("hora_inicio", hora);
		e.setValue("fecha_fin", fecha);
		e.setValue("duration", "01:05");
		e.setValue("acceso", "900417061");
		e.setValue("pin", "12345678901");
		e.save();
	}

	@Before
	public void setUp() {
		DataStore.mNumAcceso = "900417061";
		DataStore.mDefaultPin = "12345678901";
		// A redial sets isMyCall and lastPhoneCalled, so they start cleared for the later
		// assertions to mean anything.
		DataStore.isMyCall = false;
		DataStore.lastPhoneCalled = null;
	}

	private static ListView lista(RegistrosActivity a) {
		// Idles first because the list is filled after the activity starts.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.list);
	}

	private static List<View> filas(ListView list) {
		List<View> filas = new ArrayList<View>();
		for (int i = 0; i < list.getCount(); i++) filas.add(list.getAdapter().getView(i, null, list));
		return filas;
	}

	/**
	 * Finds the row whose name text matches exactly, count suffix included; fails with that text
	 * when no row matches.
	 */
	private static View fila(ListView list, String texto) {
		for (View v : filas(list))
			if (((TextView) v.findViewById(R.id.name)).getText().toString().equals(texto)) return v;
		throw new AssertionError(texto);
	}

	/**
	 * Clicks the given button of the latest alert dialog and lets the work it posts run.
	 */
	private static void confirmar(int boton) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls grouped by date (today, yesterday by name), one row per name with its count; a tap calls again (brackets in the name too), the info icon opens InfoLlamadasActivity. */
	@Test
	public void agrupaYLlamaDeNuevo() {
		// The brackets in this name and the spaces in the number must survive both the row text
		// and the redial.
		registrar("Marta (trabajo)", "0044 20 7946 0000", dia(5), "09:00:00");
		registrar("Ana", "+34 600 111 222", dia(1), "10:00:00");
		registrar("Luis", "912345678", dia(0), "11:00:00");
		registrar("Ana", "+34 600 111 222", dia(0), "12:00:00");
		registrar("Ana", "+34 600 111 222", dia(0), "13:00:00");
		RegistrosActivity a = Robolectric.buildActivity(RegistrosActivity.class).setup().get();
		ListView list = lista(a);
		List<String> textos = new ArrayList<String>();
		for (View v : filas(list)) textos.add(((TextView) v.findViewById(R.id.name)).getText().toString());
		// Headers and rows interleave, newest day first; Ana's two calls today become "Ana   (2)",
		// meaning the name, three spaces, then the count in brackets.
		assertEquals(Arrays.asList(a.getString(R.string.hoy), "Ana   (2)", "Luis   (1)",
				a.getString(R.string.ayer), "Ana   (1)", dia(5), "Marta (trabajo)   (1)"), textos);

		fila(list, "Ana   (2)").findViewById(R.id.name).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled string is the access number, two commas, the PIN, four commas, then the
		// number with + turned into 00 and the spaces removed: +34 600 111 222 gives
		// 0034600111222.
		assertEquals("tel:900417061,,12345678901,,,,0034600111222", call.getDataString());
		// The redial sets the flags the phone state receiver reads, and it keeps the number as it
		// was written, spaces included.
		assertTrue(DataStore.isMyCall);
		assertEquals("+34 600 111 222", DataStore.lastPhoneCalled);
		fila(list, "Marta (trabajo)   (1)").findViewById(R.id.name).performClick();
		// Without a + the number is kept as is, spaces removed: 0044 20 7946 0000 gives
		// 00442079460000.
		assertEquals("tel:900417061,,12345678901,,,,00442079460000", shadowOf(a).getNextStartedActivity().getDataString());

		fila(list, "Luis   (1)").findViewById(R.id.info).performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoLlamadasActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("Luis", info.getStringExtra("name"));
		assertEquals("912345678", info.getStringExtra("phone"));
		// The date extra is the day of the group the row sits in.
		assertEquals(dia(0), info.getStringExtra("fecha_inicio"));
	}

	/** An empty log shows no rows; the trash button and a long press ask first, then delete every call. */
	@Test
	public void borraTodoTrasPreguntar() {
		ActivityController<RegistrosActivity> c = Robolectric.buildActivity(RegistrosActivity.class).setup();
		RegistrosActivity a = c.get();
		// With no calls the list is empty and the delete bar is hidden.
		assertEquals(0, lista(a).getCount());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lytdelete).getVisibility());

		registrar("Ana", "+34 600 111 222", dia(0), "10:00:00");
		registrar("Luis", "912345678", dia(2), "11:00:00");
		c.pause().resume();
		// Two calls on different days give four rows: one header and one name row for each day.
		assertEquals(4, lista(a).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lytdelete).getVisibility());
		a.findViewById(R.id.btntrash).performClick();
		// Cancelling leaves all four rows in place.
		confirmar(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, lista(a).getCount());
		a.findViewById(R.id.btntrash).performClick();
		confirmar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lista(a).getCount());
		assertEquals(0, DataFramework.getInstance().getEntityListCount("calls_log", ""));

		registrar("Ana", "+34 600 111 222", dia(0), "10:00:00");
		registrar("Luis", "912345678", dia(0), "11:00:00");
		c.pause().resume();
		// A long press on one name still deletes every call, not just Ana's, and hides the delete
		// bar again.
		fila(lista(a), "Ana   (1)").findViewById(R.id.name).performLongClick();
		confirmar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DataFramework.getInstance().getEntityListCount("calls_log", ""));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lytdelete).getVisibility());
	}
}
