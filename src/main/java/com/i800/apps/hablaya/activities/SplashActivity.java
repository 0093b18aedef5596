package com.i800.apps.hablaya.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.gcm.MyGCMIntentService;

import es.zalridex.modumapi.gcm.CIA_GCMController;

import java.util.Locale;

/**
 * Launcher: restores the saved settings, applies the language, starts push registration and opens
 * the favourites screen.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved by AccesoActivity, PinActivity/InsertPinActivity and IdiomaActivity; DataStore's
		// defaults stay when nothing was saved.
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		DataStore.mNumAcceso = prefs.getString("numacceso", DataStore.mNumAcceso);
		DataStore.mDefaultPin = prefs.getString("pin", DataStore.mDefaultPin);
		DataStore.mIdioma = prefs.getString("idioma", DataStore.mIdioma);

		// Applied as IdiomaActivity does.
		Locale myLocale = new Locale(DataStore.mIdioma);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		// The controller is built only for what its constructor does; the instance is not kept.
		new CIA_GCMController(getApplicationContext(), MyGCMIntentService.senderId);

		// A notification's tap brings caption, body and content-type, which FavoritosActivity shows.
		Intent intent = new Intent(this, FavoritosActivity.class);
		// Extras are null when the app is opened from the launcher, so they are copied only when
		// present.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		// Finished so that back from the favourites screen leaves the app instead of returning
		// here.
		finish();
	}
}
