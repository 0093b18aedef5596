/*
 * Shows the details of one logged call, chosen by the name, start date and start time extras that
 * InfoLlamadasActivity's row click sends. onCreate passes the extras to init, which opens the
 * DataFramework connection, queries calls_log for rows matching all three values and writes the
 * fields into the screen's TextViews. The name also becomes the action bar title. onDestroy closes
 * the connection, and the up arrow returns to InfoLlamadasActivity.
 */
package com.i800.apps.hablaya.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.model.Call;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfoCallDetailsActivity extends SherlockFragmentActivity
{
	private MenuItem favoriteItemMenu = null;
	/**
	 * Initialised to "" so that, when no extras arrive, the title set in onCreate is empty rather
	 * than null.
	 */
	private String mName = "";
	ArrayList<Call> mPhoneType = new ArrayList<Call>();
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infocalldetails_activity);
        Bundle extras = getIntent().getExtras();
        // Without extras init is skipped, the database is not opened here, and every field keeps
        // the text the layout gives it.
        if (extras != null)
        {
        	init(extras);
        }
        try{
	        getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
	  		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	        
	        // Runs after init, so mName already holds the "name" extra; if that key was absent,
	        // getString returned null and the title gets null.
	        getSupportActionBar().setTitle(mName);
	        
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
	  
	  EasyTracker.getInstance(this).activityStart(this);
      FlurryAgent.onStartSession(InfoCallDetailsActivity.this, "MX9Q26PVBSFHTDY8CVHP");
      
    }

	@Override
    public void onStop() 
    {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this); 
	  FlurryAgent.onEndSession(InfoCallDetailsActivity.this);
	  
    }
	
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
        DataFramework.getInstance().close();
    }
 
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // No items are inflated, so the menu stays empty.
        getSupportMenuInflater();
        try {
			// init has already opened the DataFramework connection for its query; this open finds it
			// open.
			DataFramework.getInstance().open(InfoCallDetailsActivity.this, "com.i800.apps.hablaya");
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        
        return true;
    }
 
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	item.getItemId();
    	
    	
      switch (item.getItemId()) 
      {
              case android.R.id.home:
            	  // This intent carries no extras, so InfoLlamadasActivity.init keeps the static
            	  // mName from its earlier launch and the list re-queries the same name.
            	  Intent intent = new Intent (this, InfoLlamadasActivity.class);
            	  if (intent != null) 
            	  {
          			// CLEAR_TOP removes this screen and any others above an existing
          			// InfoLlamadasActivity in the task.
          			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          			startActivity(intent);
          			
          		  }
                  break;

      }
      return true;
  }
    
    private void init (Bundle extras)
  	{
		String mFechaInicio = "";
		try {
	        if(extras != null)
	        {   
	        	mName =extras.getString("name");
	        	mFechaInicio = extras.getString("fecha_inicio");
	        	String mHorIni = extras.getString("hora_inicio");
	        
	        	
	        	/********************************************************
	             * Conexion a la base de datos
	             ********************************************************/
	            DataFramework.getInstance().open(this, "com.i800.apps.hablaya");
	            // All three columns must match. Each value has its single quotes doubled so a name
	            // containing an apostrophe stays inside its SQL string literal, and a missing
	            // extra becomes the text "null" through String.valueOf. Rows come back in
	            // descending fid order.
	            List<Entity> llamadas = 
	            			DataFramework.getInstance()
	            			.getEntityList("calls_log",
	            						   "name ='" + String.valueOf(mName).replace("'", "''") + "' and "+ 
	            						   "fecha_inicio ='" + String.valueOf(mFechaInicio).replace("'", "''") + "' and "+
	            						   "hora_inicio = '" + String.valueOf(mHorIni).replace("'", "''") + "'", 
	            						   "fid desc");
	            Iterator<Entity> iter = llamadas.iterator();
	            
	            // Each matching row overwrites the same TextViews, so with two matches of fid 9
	            // and 7 the screen ends showing fid 7, the last in fid desc order; with no match
	            // the layout text stays.
	            while (iter.hasNext()) 
	            {
	                Entity ent = iter.next();
	                final Call call = new Call();
	                call.setCompanyName(ent.getString("name"));
	                call.setPhone(ent.getString("phone_number"));
	                call.setFechaIni(ent.getString("fecha_inicio"));
	                call.setFechaFin(ent.getString("fecha_fin"));
	                call.setHoraIni(ent.getString("hora_inicio"));
	                call.setDuration(ent.getString("duration"));
	                call.setAcceso(ent.getString("acceso"));
	                call.setPin(ent.getString("pin"));
	                
	                System.out.println(ent.getString("name"));
	                System.out.println(ent.getString("fecha_inicio"));
	                System.out.println(ent.getString("hora_inicio"));
	                
	                TextView tvname = (TextView) findViewById(R.id.name);
	            	tvname.setText(ent.getString("name"));
	            	TextView tvfecha = (TextView) findViewById(R.id.fecha_inicio);
	            	tvfecha.setText(ent.getString("fecha_inicio"));
	            	TextView tvhora = (TextView) findViewById(R.id.hora_inicio);
	            	tvhora.setText(ent.getString("hora_inicio"));
	            	TextView tvduracion = (TextView) findViewById(R.id.duracion);
	            	tvduracion.setText(ent.getString("duration"));
	            	TextView tvacceso = (TextView) findViewById(R.id.acceso);
	            	tvacceso.setText(ent.getString("acceso"));
	            	TextView tvpin = (TextView) findViewById(R.id.pin);
	            	tvpin.setText(ent.getString("pin"));
	            }
	        }
		} 
		
	
	catch (Throwable e) 
		{
		// any failure leaves the details view empty
		e.printStackTrace();
		}

	}
 
    
    
}
