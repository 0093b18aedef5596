/*
 * Collects an 11-character PIN through an on-screen dialpad and stores it as the active row of the
 * "pindb" DataFramework table, then records it as the default PIN in DataStore and shared
 * preferences. onCreate opens the database and wires the OK, cancel and dialpad buttons to
 * onClick. onClick appends digits, deletes with the pound key, or validates and saves through
 * saveNumber on OK. The database stays open from onCreate until onDestroy closes it, and onStart
 * and onStop bracket the analytics sessions.
 */
package com.i800.apps.hablaya.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;

import java.util.Iterator;
import java.util.List;

public class InsertPinActivity extends SherlockFragmentActivity implements View.OnClickListener {
	
	/** Constantes **/
	protected static final String TAG = "InsertPinActivity";
	
	// para controlar el Toast
	public static InsertPinActivity currentView = null;
	/**
	 * Both statics point at the most recently created instance; onClick reads them to build toasts
	 * and reach preferences, so onCreate assigns them before any click can arrive.
	 */
	public static Context mContext = null;
	
	// botones del dialpad, texto y botones de inserttar numero
	private Button btnOk;
	private Button btnCancel;
	
	/**
	 * Dialpad keys, each routed to onClick by its view id.
	 */
	private ImageButton b_zero;
	private ImageButton b_one;
	private ImageButton b_two;
	private ImageButton b_three;
	private ImageButton b_four;
	private ImageButton b_five;
	private ImageButton b_six;
	private ImageButton b_seven;
	private ImageButton b_eight;
	private ImageButton b_nine;
	private ImageButton b_star;
	private ImageButton b_pound;
	/**
	 * Holds the PIN being typed; dialpad clicks replace its whole text with the old text plus one
	 * character rather than inserting at the cursor.
	 */
	private EditText editText;

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. The long cast selects the
		// Sherlock overload.
		this.requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        setContentView(R.layout.insertpin_activity);
        
        // Action bar setup is wrapped so that any failure is only logged and the dialpad is still
        // built below.
        try {
			Log.d("hablaya", "InsertPinActivity.onCreate(): getSupportActionBar().setDisplayShowTitleEnabled(true);");
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			
	        Log.d("hablaya", "InsertPinActivity.onCreate(): getSupportActionBar().setDisplayShowHomeEnabled(false)");
			getSupportActionBar().setDisplayShowHomeEnabled(false);
	        
			Log.d("hablaya", "InsertPinActivity.onCreate(): getSupportActionBar().setHomeButtonEnabled(true)");
			getSupportActionBar().setHomeButtonEnabled(true);
			
	        Log.d("hablaya", "InsertPinActivity.onCreate(): getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP)");
	        // setDisplayOptions replaces the whole display mask, so afterwards only the title and
	        // home-as-up flags are on, whatever the calls above set.
	        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
			
	        Log.d("hablaya", "InsertPinActivity.onCreate(): getSupportActionBar().setTitle(getResources().getString(R.string.tab4))");
			getSupportActionBar().setTitle(getResources().getString(R.string.tab4));
			
		} catch(Exception e) {
	        Log.d("hablaya", "InsertPinActivity.onCreate() exception: "+e.getMessage());
	        e.printStackTrace();
		}
        currentView = this;
        mContext = this;

        // saveNumber depends on this connection. A failure here is only logged, and the activity
        // carries on without it.
        try {
	    	Log.d("hablaya", "InsertPinActivity.onCreate(): DataFramework.getInstance().open()");
			DataFramework.getInstance().open(this, "com.i800.apps.hablaya");
        } catch(Exception e) {
	        Log.d("hablaya", "InsertPinActivity.onCreate() exception: "+e.getMessage());
	        e.printStackTrace();
        }
        
        btnOk = (Button) findViewById(R.id.buttonOK);
        btnCancel = (Button) findViewById(R.id.buttonCancel);

        b_zero = (ImageButton) findViewById(R.id.zero);
        b_one = (ImageButton) findViewById(R.id.one);
        b_two = (ImageButton) findViewById(R.id.two);
        b_three = (ImageButton) findViewById(R.id.three);
        b_four = (ImageButton) findViewById(R.id.four);
        b_five = (ImageButton) findViewById(R.id.five);
        b_six = (ImageButton) findViewById(R.id.six);
        b_seven = (ImageButton) findViewById(R.id.seven);
        b_eight = (ImageButton) findViewById(R.id.eight);
        b_nine = (ImageButton) findViewById(R.id.nine);
        b_star = (ImageButton) findViewById(R.id.star);
        b_pound = (ImageButton) findViewById(R.id.pound);

        Log.d("hablaya", "InsertPinActivity.onCreate(): set ok and cancel click listeners");
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        Log.d("hablaya", "InsertPinActivity.onCreate(): set dialpad buttons click listeners");
        b_zero.setOnClickListener(this);
        b_one.setOnClickListener(this);
        b_two.setOnClickListener(this);
        b_three.setOnClickListener(this);
        b_four.setOnClickListener(this);
        b_five.setOnClickListener(this);
        b_six.setOnClickListener(this);
        b_seven.setOnClickListener(this);
        b_eight.setOnClickListener(this);
        b_nine.setOnClickListener(this);
        b_star.setOnClickListener(this);
        b_pound.setOnClickListener(this);
        
        editText = (EditText) findViewById(R.id.editText);
        
        Log.d("hablaya", "InsertPinActivity.onCreate() getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)");
        // Keeps the soft keyboard hidden on entry so input comes from the dialpad buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}
    
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this); 
	    // Starts a Flurry session that onStop ends with onEndSession, keeping each start paired
	    // with a stop.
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

		// Closes the connection opened in onCreate, so saveNumber cannot be used after this.
		DataFramework.getInstance().close();
	}

	/**
	 * Returns true only when the pin was not stored yet and its new row saved. Example: rows A
	 * (active, the default) and B; entering C sets both to 0, inserts C with active 1 and returns
	 * true. Entering B instead sets both to 0, finds B, reactivates A and returns false.
	 */
	private boolean saveNumber(String number) {
    	boolean saved = false;
       	// Every stored pin is marked inactive before the new one is looked up. When the pin is
       	// already stored, the default pin's row is made active again below.
       	List<Entity> inactive = DataFramework.getInstance().getEntityList("pindb");
       	Iterator<Entity> iter = inactive.iterator();
    	while (iter.hasNext()) {
    		Entity ent = iter.next();
    		ent.setValue("active",0);
    		ent.save();
    	}
    	// escape quotes so the pin can't break out of the SQL literal
     	List<Entity> fav = DataFramework.getInstance().getEntityList("pindb","pinnumber = '"+number.replace("'", "''")+"'");
     	iter = fav.iterator();
     	boolean encontrado = false;
    	while (iter.hasNext()) {
    		Entity ent = iter.next();
    		String pinNumber = ent.getString("pinnumber");
    		// The query already filters on pinnumber; this exact equality check is what sets
    		// encontrado.
    		if(pinNumber.equals(number)) {
    			encontrado = true;
    		}
    	}
    	if(!encontrado) {
    		Entity ent = new Entity("pindb");
    		ent.setValue("pinnumber", number);
    		ent.setValue("active", 1);
    		if(ent.save()) {
    			saved = true;
    		}
    	} else {
    		// Reuses the entities from the first loop, which already hold active 0.
    		// DataStore.mDefaultPin still holds the previous default here, because onClick only
    		// overwrites it after saveNumber returns true.
    		for(Entity ent : inactive) {
    			if(ent.getString("pinnumber").equals(DataStore.mDefaultPin)) {
    				ent.setValue("active", 1);
    				ent.save();
    			}
    		}
    	}
    	return saved;
    }
    

    
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.buttonOK){
			EditText editText = (EditText)findViewById(R.id.editText);
			String number = editText.getText().toString();
			// Only the length is checked. For example, 10 characters shows the error toast and
			// keeps the screen open, while exactly 11 goes on to saveNumber.
			if(number.length() != 11) {
				Toast.makeText(InsertPinActivity.currentView, mContext.getResources().getString(R.string.alertPinError) , Toast.LENGTH_LONG).show();
			} else {
	        	// When saveNumber returns false, no toast is shown, the default pin is left
	        	// unchanged and the activity stays open.
	        	if(saveNumber(number)) {
	    			Toast.makeText(InsertPinActivity.currentView, getResources().getString(R.string.alertPinExito) , Toast.LENGTH_LONG).show();
	    	        // The new default is set in memory first and then persisted under "pin", so
	    	        // later readers of either source see the same value.
	    	        DataStore.mDefaultPin = number;
	    			SharedPreferences prefs = InsertPinActivity.currentView.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	    	       SharedPreferences.Editor editor = prefs.edit();
	    	       editor.putString("pin", DataStore.mDefaultPin);
	    	       // commit writes synchronously, so the preference is stored before finish closes
	    	       // the screen.
	    	       editor.commit();
	    			finish();    				
	        	}
			}
        }  else if(view.getId() == R.id.buttonCancel){
			finish();
        } else if(view.getId() == R.id.zero){
		       // Rebuilds the text with one digit appended. For example, "123" becomes "1234";
		       // every digit branch below follows the same pattern.
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "0";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.one){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "1";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.two){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "2";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.three){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "3";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.four){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "4";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.five){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "5";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.six){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "6";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.seven){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "7";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.eight){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "8";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.nine){
		       StringBuffer previousNumber = new StringBuffer(editText.getText().toString());
		       CharSequence phoneDigit = "9";
		       Log.d("hablaya", "InsertPinActivity.DialpadOnClick: "+phoneDigit);
		       editText.setText(previousNumber.append(phoneDigit));
        } else if(view.getId() == R.id.pound){
        	Log.d("hablaya", "InsertPinActivity.DialpadOnClick: Delete");
            String str = editText.getText().toString();
            // The guard leaves empty text unchanged, which avoids substring(0, -1); otherwise the
            // last character is dropped, so "1234" becomes "123".
            if (str.length() > 0) {
            	str = str.substring(0, str.length()-1);
                editText.setText(str);
            }       	
        }
	}

	@Override
	public void onBackPressed() {
		// Finishes directly without calling super, giving the same result as the back-key branch
		// in onKeyDown.
		finish();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key finishes the activity and is reported as handled; every other key falls
		// through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
