/*
 * Settings screen that shows the stored language, access number and a masked PIN, opens the
 * screens that edit them, and switches to the other main screens through a bottom radio bar.
 * onCreate wires the radio listener and checks the config tab. onResume checks that tab again and
 * calls init, which attaches the row click handlers and reads the current values from DataStore.
 * Each value is written in its own try block, so one failing field leaves the others shown.
 */
package com.i800.apps.hablaya.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

public class ConfigActivity extends SherlockFragmentActivity {

	private ActionBar actionBar;
	/**
	 * Starts the screen for the tab that became checked and ignores unchecking, so each switch
	 * acts once, on the button that gained the check. The config tab starts nothing because this
	 * is its screen, which lets onCreate and onResume check it without launching anything.
	 */
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked)
			{
			
			if (buttonView.getId() == R.id.btnTeclado) {
				
				startActivity(new Intent(ConfigActivity.this,
						DialActivity.class));
				
			} else if (buttonView.getId() == R.id.btnRegistros) {
			
				startActivity(new Intent(ConfigActivity.this,
						RegistrosActivity.class));
				
			} else if (buttonView.getId() == R.id.btnFavoritos) {
				
				startActivity(new Intent(ConfigActivity.this,
						FavoritosActivity.class));
				
			} else if (buttonView.getId() == R.id.btnContactos) {
				
				startActivity(new Intent(ConfigActivity.this,
						ContactosActivity.class));
				
			} else if(buttonView.getId() == R.id.btnConfig)
			{
			
			}}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.config_activity);
		
		// Action bar failures are printed and ignored, so the layout and radio bar still get set
		// up.
		try {
			getSupportActionBar().hide();
			getSupportActionBar().setDisplayShowTitleEnabled(false); 
		    getSupportActionBar().setDisplayShowHomeEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Navigation bar buttons
		
		RadioButton radioTeclado = (RadioButton) findViewById(R.id.btnTeclado);
		radioTeclado.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		
		RadioButton radioRegistros = (RadioButton) findViewById(R.id.btnRegistros);
		radioRegistros.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		
		RadioButton radioFavoritos = (RadioButton) findViewById(R.id.btnFavoritos);
		radioFavoritos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		
		RadioButton radioContactos = (RadioButton) findViewById(R.id.btnContactos);
		radioContactos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		
		RadioButton radioConfig = (RadioButton) findViewById(R.id.btnConfig);
		radioConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		
		
		
		// Checking the config tab here fires the listener for btnConfig, whose branch is empty, so
		// no screen starts.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.check(((RadioButton) findViewById(R.id.btnConfig)).getId());

	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// A tab tapped before leaving stays checked, so checking config again makes the bar match
		// this screen on return.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.check(((RadioButton) findViewById(R.id.btnConfig)).getId());
	
		// init runs on every resume, so values changed on the language, access or PIN screens show
		// when the user comes back.
		init();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The analytics sessions open in onStart and close in onStop, so each visible period of
		// the screen counts as one session.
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
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;
	}
	
	/**
	 * Setting a click listener replaces the previous one, so calling this on each resume does not
	 * stack handlers.
	 */
	private void init()
	{
		try {

			RelativeLayout accesolyt = (RelativeLayout) findViewById(R.id.accesolyt);
			accesolyt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ConfigActivity.this,
							AccesoActivity.class));
				}
			});
			
			
			
			RelativeLayout pinlyt = (RelativeLayout) findViewById(R.id.pinlyt);
			pinlyt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ConfigActivity.this,
							PinActivity.class));
				}
			});
			
			RelativeLayout idiomalyt = (RelativeLayout) findViewById(R.id.idiomalyt);
			idiomalyt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ConfigActivity.this,
							IdiomaActivity.class));
				}
			});
			
			
			RelativeLayout ayudalyt = (RelativeLayout) findViewById(R.id.ayudalyt);
			ayudalyt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help.example"));
	                startActivity(browserIntent);
				}
			});
					
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			
			
			TextView idiomavalue = (TextView) findViewById(R.id.idiomavalue);
			// A null language throws here, and the catch leaves the field as the layout set it.
			idiomavalue.setText(DataStore.mIdioma.toUpperCase());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			
			
			TextView numaccesovalue = (TextView) findViewById(R.id.numaccesovalue);
			numaccesovalue.setText(DataStore.mNumAcceso.toUpperCase());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			
			
			TextView pinvalue = (TextView) findViewById(R.id.pinvalue);
			// A PIN of 123456 shows as 123***. A PIN shorter than three characters makes substring
			// throw, and the catch leaves the field unchanged.
			String value = DataStore.mDefaultPin;
			// Mask the last three digits of the PIN
			pinvalue.setText((value.substring(0, value.length() -3)+"***").toUpperCase());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
