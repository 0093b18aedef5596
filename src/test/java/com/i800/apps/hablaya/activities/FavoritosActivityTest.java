/*
 * Robolectric tests for the favourites screen. Rows saved to the favorites table through
 * DataFramework appear in its list, and tapping a row starts DetailsActivity with that contact as
 * a JSON string. Push extras in the launch intent raise a notification dialog, and the tab bar
 * buttons start the other screens. Each test builds the activity with setup(), which runs it to
 * the resumed state, then reads the intents it started through its shadow.
 */
package com.i800.apps.hablaya.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.i800.apps.hablaya.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritosActivityTest {

	/** Stored favourites listed; a tap opens their details. */
	@Test
	public void listsFavoritesAndOpensDetails() throws Exception {
		// The DataFramework singleton must be opened with the app context before any entity can be
		// saved; the activity later reads the same store.
		DataFramework.getInstance().open(RuntimeEnvironment.getApplication(), "com.i800.apps.hablaya");
		for (String name : new String[] { "Ana", "Luis" }) {
			Entity e = new Entity("favorites");
			e.setValue("name", name);
			e.setValue("phone_number", "600");
			// contactid is the name's length, so Ana gets 3 and Luis 4; the JSON check below
			// expects "4" for the second row.
			e.setValue("contactid", name.length());
			assertTrue(e.save());
		}
		FavoritosActivity fav = Robolectric.buildActivity(FavoritosActivity.class).setup().get();
		ListView list = (ListView) fav.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is Luis, the second row saved, so the list keeps the order the rows were
		// stored in.
		assertEquals("Luis", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
		// getView with a null convertView builds a new row, so this click relies on the row's own
		// handler carrying its contact.
		list.getAdapter().getView(1, null, list).performClick();
		Intent details = shadowOf(fav).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The previous extra names the screen the details were opened from.
		assertEquals("Favoritos", details.getStringExtra("previous"));
		JSONObject contact = new JSONObject(details.getStringExtra("myObject"));
		assertEquals("Luis", contact.getString("name"));
		assertEquals("4", contact.getString("contactid"));
	}

	/** Push extras with text/plain show the notification dialog with title and body. */
	@Test
	public void pushExtrasShowNotification() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), FavoritosActivity.class)
				.putExtra("caption", "Oferta").putExtra("body", "Llamadas a 1 cent").putExtra("content-type", "text/plain");
		Robolectric.buildActivity(FavoritosActivity.class, push).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Oferta", ((TextView) dialog.findViewById(R.id.notification_dialog_text_title)).getText().toString());
		assertEquals("Llamadas a 1 cent", ((TextView) dialog.findViewById(R.id.notification_dialog_text_desc)).getText().toString());
	}

	/** Each tab bar button opens its screen; the current tab opens nothing. */
	@Test
	public void tabBarOpensScreens() {
		FavoritosActivity fav = Robolectric.buildActivity(FavoritosActivity.class).setup().get();
		int[] buttons = { R.id.btnTeclado, R.id.btnRegistros, R.id.btnContactos, R.id.btnConfig, R.id.btnFavoritos };
		Class<?>[] screens = { DialActivity.class, RegistrosActivity.class, ContactosActivity.class, ConfigActivity.class, null };
		for (int i = 0; i < buttons.length; i++) {
			fav.findViewById(buttons[i]).performClick();
			// Idling the main looper runs any work the click posted before the next started intent
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(fav).getNextStartedActivity();
			// getNextStartedActivity consumes each intent, so every pass sees only what its own
			// button started; the favourites button maps to null because the current tab starts
			// nothing.
			assertEquals(screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
	}
}
