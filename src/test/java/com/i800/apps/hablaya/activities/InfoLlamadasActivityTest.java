/*
 * Tests the history of one contact's calls. Calls are saved with the registrar helper shared from
 * RegistrosActivityTest, and the screen is opened with name, phone and date extras. Its list, and
 * the InfoCallDetailsActivity that a row starts, are read back through the two texto helpers.
 */
package com.i800.apps.hablaya.activities;

import static com.i800.apps.hablaya.activities.RegistrosActivityTest.registrar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i800.apps.hablaya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoLlamadasActivityTest {

	/**
	 * Reads the text of a TextView inside a list row.
	 */
	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The calls of one contact, newest first; a tap shows that call's details. */
	@Test
	public void llamadasDeUnContactoYDetalle() {
		registrar("Ana", "+34 600 111 222", "01-03-2024", "10:00:00");
		registrar("Luis", "912345678", "02-03-2024", "11:00:00");
		registrar("Ana", "+34 600 111 222", "02-03-2024", "12:00:00");
		Intent intent = new Intent().putExtra("name", "Ana").putExtra("phone", "+34 600 111 222")
				.putExtra("fecha_inicio", "02-03-2024");
		InfoLlamadasActivity a = Robolectric.buildActivity(InfoLlamadasActivity.class, intent).setup().get();
		// The list is filled after setup, so the looper is idled before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Luis's call is not among Ana's rows; her two calls sit at positions 1 and 2, newest
		// first.
		assertEquals(3, list.getCount());
		View fila = list.getAdapter().getView(2, null, list);
		assertEquals("Ana", texto(fila, R.id.name));
		assertEquals("01-03-2024 10:00:00", texto(fila, R.id.fecha));
		assertEquals("02-03-2024 12:00:00", texto(list.getAdapter().getView(1, null, list), R.id.fecha));

		// The click starts InfoCallDetailsActivity; its intent is replayed into a new activity to
		// check the fields it carries.
		fila.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		Activity d = Robolectric.buildActivity(InfoCallDetailsActivity.class, next).setup().get();
		assertEquals("Ana", texto(d, R.id.name));
		assertEquals("01-03-2024", texto(d, R.id.fecha_inicio));
		assertEquals("10:00:00", texto(d, R.id.hora_inicio));
		// Duration, access number and PIN are the fixed values that registrar stores with every
		// call.
		assertEquals("01:05", texto(d, R.id.duracion));
		assertEquals("900417061", texto(d, R.id.acceso));
		assertEquals("12345678901", texto(d, R.id.pin));
	}

	/**
	 * Same lookup as above, but on a whole activity instead of a row.
	 */
	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
