/*
 * Shows the favourites list: setListData opens the DataFramework store and reads every entity of
 * the favorites table into Contact objects, and a FavoritosAdapter over that list is set on the
 * ListView. The list and adapter are rebuilt on each resume, so changes made while the user was on
 * another screen are picked up, and the store is closed in onDestroy. Tapping an item through
 * onItemClick sends the contact as JSON to DetailsActivity. A radio-button nav bar starts the
 * other main screens, and a launch with extras builds a notification dialog from their caption,
 * body and content-type.
 */
package com.i800.apps.hablaya.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.adapters.FavoritosAdapter;
import com.i800.apps.hablaya.dialog.MyNotificationDialog;
import com.i800.apps.hablaya.dialog.MyRichNotificationWC;
import com.i800.apps.hablaya.model.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class FavoritosActivity extends SherlockFragmentActivity {

	private static final int NUM_FAVORITOS = 30;

	/*************** Declare Used Variables *********************/
	public FavoritosActivity CustomListView = null;
	/**
	 * Backing list for the adapter; setListData clears it and refills it in place.
	 */
	public ArrayList<Contact> CustomListViewValuesArr;
	FavoritosAdapter adapter;
	ListView list;

	Bundle extras;
	MyNotificationDialog mUrlDialog;
	MyNotificationDialog notificationDialog;

	public FavoritosActivity() {

	}

	/**
	 * Keeps the dialog built from the launch extras.
	 */
	public void setUrlDialog(MyNotificationDialog dialog) {
		mUrlDialog = dialog;
	}

	private OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only checked events act; the Favoritos tab does nothing because it is this screen,
			// so the check made in onCreate starts no activity.
			if (isChecked) {
				if (buttonView.getId() == R.id.btnTeclado) {
					Intent openTecladoIntent = new Intent(
							FavoritosActivity.this, DialActivity.class);
					startActivity(openTecladoIntent);
				} else if (buttonView.getId() == R.id.btnRegistros) {
					Intent openRegistrosIntent = new Intent(
							FavoritosActivity.this, RegistrosActivity.class);
					startActivity(openRegistrosIntent);
				} else if (buttonView.getId() == R.id.btnFavoritos) {
				} else if (buttonView.getId() == R.id.btnContactos) {
					Intent openContactosIntent = new Intent(
							FavoritosActivity.this, ContactosActivity.class);
					startActivity(openContactosIntent);
				} else if (buttonView.getId() == R.id.btnConfig) {
					Intent openConfigIntent = new Intent(
							FavoritosActivity.this, ConfigActivity.class);
					startActivity(openConfigIntent);
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritos_activity);

		CustomListView = this;

		/******** Take some data in Arraylist ( CustomListViewValuesArr ) ***********/
		CustomListViewValuesArr = new ArrayList<Contact>();

		// Action bar setup is wrapped so that a failure only prints the stack trace and the screen
		// still loads.
		try {
			getSupportActionBar().hide();
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Data is loaded before the adapter is made; onResume, which follows onCreate, loads the
		// data and builds the adapter again.
		setListData();

		Resources res = getResources();
		list = (ListView) findViewById(R.id.list);

		/**************** Create Custom Adapter *********/
		adapter = new FavoritosAdapter(CustomListView,
				CustomListViewValuesArr, res, getContentResolver());
		list.setAdapter(adapter);

		RadioButton btnTeclado = (RadioButton) findViewById(R.id.btnTeclado);
		btnTeclado
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnRegistros = (RadioButton) findViewById(R.id.btnRegistros);
		btnRegistros
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnFavoritos = (RadioButton) findViewById(R.id.btnFavoritos);
		btnFavoritos
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnContactos = (RadioButton) findViewById(R.id.btnContactos);
		btnContactos
				.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioButton btnConfig = (RadioButton) findViewById(R.id.btnConfig);
		btnConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.check(((RadioButton) findViewById(R.id.btnFavoritos))
				.getId());

		/** Build the notification dialog when launched with extras */
		extras = getIntent().getExtras();
		// The notification dialog is built only when the activity is started with extras, such as
		// a push notification carrying caption, body and content-type.
		if (extras != null) {
			notificationDialog = new MyNotificationDialog(this,
					R.style.NotificationDialogStyle);

			new MyRichNotificationWC() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returns true only for goPromo, after dismissing the dialog. goExit or goApp
					// do nothing, and goLink opens the URL with ACTION_VIEW and dismisses the
					// dialog but still returns false. The checks run in that order, so a URL
					// containing both goPromo and goLink is handled as goPromo.
					boolean res = false;
					if (url.contains("goPromo")) {
						notificationDialog.dismiss();
						res = true;
					} else {
						if (url.contains("goExit") || url.contains("goApp")) {

						} else {
							if (url.contains("goLink")) {
								Intent i = new Intent(
										Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								notificationDialog.getContext()
										.startActivity(i);
								notificationDialog.dismiss();
							}
						}
					}

					return res;
				}
			};

			notificationDialog = new MyNotificationDialog(this,
					R.style.NotificationDialogStyle);

			// Passes the extras' caption, body and content-type together with the layout and view
			// ids for the dialog's url, text and progress panels, web view, title, description and
			// button.
			setUrlDialog(new MyNotificationDialog(this,
					R.style.NotificationDialogStyle, extras
							.getString("caption"), extras.getString("body"),
					extras.getString("content-type"),
					R.layout.notification_dialog,
					R.id.notification_dialog_rl_url,
					R.id.notification_dialog_rl_text,
					R.id.notification_dialog_rl_progress,
					R.id.notification_url_dialog_webview,
					R.id.notification_dialog_text_title,
					R.id.notification_dialog_text_desc,
					R.id.notification_dialog_text_btn));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume refills CustomListViewValuesArr and sets a fresh adapter over
		// it.
		setListData();

		Resources res = getResources();
		list = (ListView) findViewById(R.id.list);

		/**************** Create Custom Adapter *********/
		adapter = new FavoritosAdapter(CustomListView,
				CustomListViewValuesArr, res, getContentResolver());
		list.setAdapter(adapter);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DataFramework instance that setListData opens.
		DataFramework.getInstance().close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Gets the inflater but inflates no items; returning true still lets an empty menu be
		// shown.
		getSupportMenuInflater();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is reported as handled.
		return true;
	}

	public void setListData() {
		try {
			// The store is opened on every load; an open failure is only printed, and the read
			// below still runs.
			DataFramework.getInstance().open(this, "com.i800.apps.hablaya");
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<Entity> fav = DataFramework.getInstance().getEntityList(
				"favorites");

		Iterator<Entity> iter = fav.iterator();
		// Clearing before the loop keeps a reload from duplicating entries.
		CustomListViewValuesArr.clear();

		while (iter.hasNext()) {
			Entity e = iter.next();

			final Contact sched = new Contact();
			// Maps the entity's name, phone_number, type and contactid columns; name goes into the
			// company-name field.
			sched.setCompanyName(e.getString("name"));
			sched.setPhone(e.getString("phone_number"));
			sched.setType(e.getString("type"));
			sched.setContactID(e.getString("contactid"));

			/******* Firstly take data in model object ******/
			CustomListViewValuesArr.add(sched);

		}

	}

	/*****************************************************************/

	public void onItemClick(int mPosition) {

		// mPosition must be a valid index into the current list, or get throws.
		Contact tempValues = CustomListViewValuesArr.get(mPosition);
		Intent activity = new Intent(this, DetailsActivity.class);
		try {
			// If toJSON throws JSONException, the trace is printed and no screen opens; the
			// previous extra marks Favoritos as the caller.
			String objetoJson = tempValues.toJSON().toString();
			activity.putExtra("myObject", objetoJson);
			activity.putExtra("previous", "Favoritos");
			startActivity(activity);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Contact photo URI

	private Uri getPhotoUriFromID(String id) {
		try {
			// Looks for a photo data row of the contact; the id is bound as a selection argument,
			// while the mimetype is written into the clause.
			Cursor cur = this
					.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.CONTACT_ID + "=? AND "
									+ ContactsContract.Data.MIMETYPE + "='"
									+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
									+ "'", new String[] { id }, null);
			// Returns null when the query gives no cursor, finds no photo row, or throws.
			if (cur == null) {
				return null;
			}
			if (!cur.moveToFirst()) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Once a photo row exists, builds the contact's URI from the numeric id and appends the
		// photo directory; the row itself is not read.
		Uri person = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
		return Uri.withAppendedPath(person,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

}
