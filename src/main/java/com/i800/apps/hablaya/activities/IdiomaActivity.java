/*
 * Lets the user pick the app language from four rows (Spanish, English, French, German) and keeps
 * the choice in DataStore.mIdioma. init opens the DataFramework connection, wires the rows to
 * onClick and shows the check mark that matches the stored code; onDestroy closes that connection.
 * A click moves the check mark, sets the JVM default Locale and the base context's resource
 * configuration, and saves the code under "idioma" in the MisPreferencias preferences. The up
 * arrow, onBackPressed and the back key all start ConfigActivity with CLEAR_TOP instead of simply
 * finishing this screen.
 */
package com.i800.apps.hablaya.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.dataframework.DataFramework;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import java.util.Locale;

public class IdiomaActivity extends SherlockFragmentActivity implements View.OnClickListener {
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idioma_activity);
        
        // init runs after setContentView because it looks up the rows and check marks inside
        // idioma_activity.
        init();
        // A failure while setting up the action bar is only printed, so the screen still shows;
        // the title is the tab4 string in the current locale.
        try{
        getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
  		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.tab4));
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

	@Override
    public void onStart() 
    {
	  super.onStart();
	  
	  // Analytics sessions open in onStart and close in onStop, so they cover only the time the
	  // screen is visible.
	  EasyTracker.getInstance(this).activityStart(this);
      FlurryAgent.onStartSession(IdiomaActivity.this, "MX9Q26PVBSFHTDY8CVHP");
      
    }

	@Override
    public void onStop() 
    {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this); 
	  FlurryAgent.onEndSession(IdiomaActivity.this);
	  
    }
	
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Closes the DataFramework connection opened in init.
        DataFramework.getInstance().close();
    }
 
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Returns true without inflating any items, so the menu stays empty and only the
        // home-as-up arrow acts.
        getSupportMenuInflater();
        
        return true;
    }
 
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	item.getItemId();
    	
    	
      switch (item.getItemId()) 
      {
              // home is the up arrow enabled by DISPLAY_HOME_AS_UP; every item, handled or not,
              // returns true.
              case android.R.id.home:
            	  Intent intent = new Intent (this, ConfigActivity.class);
            	  if (intent != null) 
            	  {
          			// CLEAR_TOP removes the activities above an existing ConfigActivity in the
          			// task, this one included, instead of stacking another copy on top.
          			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          			startActivity(intent);
          			
          		  }
                  break;

      }
      return true;
  }
	
	
    @Override
    public void onBackPressed() 
    {
    	// super.onBackPressed is not called, so back never just finishes this activity; it always
    	// leads to ConfigActivity.
    	Intent intent = new Intent (this, ConfigActivity.class);
    	if (intent != null) 
    	{
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			startActivity(intent);
      	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The back key is handled and consumed here by returning true; every other key falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	Intent intent = new Intent (this, ConfigActivity.class);
        	if (intent != null) 
        	{
      			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      			startActivity(intent);
      		}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    private void init ()
	{
		getIntent().getExtras();
		// A failure to open the database is only printed; nothing later in init queries it.
		try 
		{
			/*********************************************************
	         * Conector a la Base de Datos
	         *********************************************************/
			DataFramework.getInstance().open(IdiomaActivity.this, "com.i800.apps.hablaya");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		try 
		{
			RelativeLayout  idiomaLytES = (RelativeLayout)findViewById(R.id.espanolyt);
			RelativeLayout idiomaLytEN = (RelativeLayout)findViewById(R.id.ingleslyt);
			RelativeLayout idiomaLytFR = (RelativeLayout)findViewById(R.id.franceslyt);
			RelativeLayout  idiomaLytDE = (RelativeLayout)findViewById(R.id.alemanlyt);
			// Listeners are set before the mIdioma checks, so if those checks throw the rows are
			// still clickable.
			idiomaLytES.setOnClickListener(this);
			idiomaLytEN.setOnClickListener(this);
			idiomaLytFR.setOnClickListener(this);
			idiomaLytDE.setOnClickListener(this);
			
			
			ImageView idiomaES = (ImageView)findViewById(R.id.espanolcheck);
			ImageView idiomaEN = (ImageView)findViewById(R.id.inglescheck);
			ImageView idiomaFR = (ImageView)findViewById(R.id.francescheck);
			ImageView idiomaDE = (ImageView)findViewById(R.id.alemancheck);
			// Codes are compared upper-cased, so a stored "es" or "ES" both match. If none of the
			// four matches, the check marks keep their layout visibility; if mIdioma is null,
			// toUpperCase throws and the catch leaves them the same way.
			if(DataStore.mIdioma.toUpperCase().equals("ES"))
			{
				idiomaES.setVisibility(View.VISIBLE);
				idiomaEN.setVisibility(View.INVISIBLE);
				idiomaFR.setVisibility(View.INVISIBLE);
				idiomaDE.setVisibility(View.INVISIBLE);
			}
			else
			{
				if (DataStore.mIdioma.toUpperCase().equals("EN"))
				{
					idiomaES.setVisibility(View.INVISIBLE);
					idiomaEN.setVisibility(View.VISIBLE);
					idiomaFR.setVisibility(View.INVISIBLE);
					idiomaDE.setVisibility(View.INVISIBLE);
				}
			}
			if (DataStore.mIdioma.toUpperCase().equals("FR"))
			{
				idiomaES.setVisibility(View.INVISIBLE);
				idiomaEN.setVisibility(View.INVISIBLE);
				idiomaFR.setVisibility(View.VISIBLE);
				idiomaDE.setVisibility(View.INVISIBLE);
			}
			if (DataStore.mIdioma.toUpperCase().equals("DE"))
			{
				idiomaES.setVisibility(View.INVISIBLE);
				idiomaEN.setVisibility(View.INVISIBLE);
				idiomaFR.setVisibility(View.INVISIBLE);
				idiomaDE.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
    
	@Override
	public void onClick(View v) 
	{
		ImageView idiomaES = (ImageView)findViewById(R.id.espanolcheck);
		ImageView idiomaEN = (ImageView)findViewById(R.id.inglescheck);
		ImageView idiomaFR = (ImageView)findViewById(R.id.francescheck);
		ImageView idiomaDE = (ImageView)findViewById(R.id.alemancheck);
		
		// Fetched before the branches and written at the end, after the locale change.
		SharedPreferences prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
		
		// These ifs are independent, but layout ids are distinct, so at most one branch runs per
		// click. Each branch shows only its own check mark.
		if(v.getId() == R.id.espanolyt) 
		{
			idiomaES.setVisibility(View.VISIBLE);
			idiomaEN.setVisibility(View.INVISIBLE);
			idiomaFR.setVisibility(View.INVISIBLE);
			idiomaDE.setVisibility(View.INVISIBLE);
			DataStore.mIdioma = "es";
		}
		if(v.getId() == R.id.ingleslyt) 
		{
			idiomaES.setVisibility(View.INVISIBLE);
			idiomaEN.setVisibility(View.VISIBLE);
			idiomaFR.setVisibility(View.INVISIBLE);
			idiomaDE.setVisibility(View.INVISIBLE);
			DataStore.mIdioma = "en";
		}
		if(v.getId() == R.id.franceslyt)
		{
			idiomaES.setVisibility(View.INVISIBLE);
			idiomaEN.setVisibility(View.INVISIBLE);
			idiomaFR.setVisibility(View.VISIBLE);
			idiomaDE.setVisibility(View.INVISIBLE);
			DataStore.mIdioma = "fr";
		}
		if(v.getId() == R.id.alemanlyt)
		{
			idiomaES.setVisibility(View.INVISIBLE);
			idiomaEN.setVisibility(View.INVISIBLE);
			idiomaFR.setVisibility(View.INVISIBLE);
			idiomaDE.setVisibility(View.VISIBLE);
			DataStore.mIdioma = "de";
		}
		// Example: tapping franceslyt sets mIdioma to "fr", so Locale("fr") becomes the default
		// and the locale of the base context's resources. Only strings loaded after this point
		// resolve against it.
		Locale myLocale = new Locale(DataStore.mIdioma);
		Locale.setDefault(myLocale);
		// A fresh Configuration carries only the locale; updateConfiguration applies it with the
		// current display metrics.
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
		        getBaseContext().getResources().getDisplayMetrics());  
		 
		// commit writes synchronously; the code is stored lower-case, which init's upper-case
		// comparison still accepts.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("idioma", DataStore.mIdioma);
		editor.commit();
	}
	
    
}
