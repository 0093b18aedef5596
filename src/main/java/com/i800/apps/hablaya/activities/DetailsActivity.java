/*
 * Shows one contact passed as JSON in the launching intent: it loads the contact's photo and phone
 * numbers from the Android contacts provider into a list, and toggles the contact as a favorite
 * stored through DataFramework's "favorites" entity. onCreate calls init, which parses the JSON
 * into mContact, mName and mContactId, then GetContacts fills mPhoneType for the list adapter. The
 * options menu and addFavorites later read mContact, so they rely on init having run. onItemClick,
 * given a list position, either offers PIN setup or builds a dial string from DataStore values and
 * starts a call.
 */
package com.i800.apps.hablaya.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.adapters.ListViewPhoneDetailsAdapter;
import com.i800.apps.hablaya.model.Contact;
import com.i800.apps.hablaya.model.NumType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DetailsActivity extends SherlockFragmentActivity  {
	/**
	 * Set to the latest created instance in onCreate; onItemClick uses it both to reach the UI
	 * thread and as the dialog's context.
	 */
	public static DetailsActivity CustomListView=null;
	
	private Contact mContact=null;
	
	/**
	 * Replaced in init by the "previous" extra; the home button compares it with "Favoritos" and
	 * "Contactos" to pick the screen to return to.
	 */
	private String mPreviousScreen="Favorites";
	
	private String mName="";
	private String mContactId="";
	
	/**
	 * Kept after the menu is built so addFavorites can switch the star icon when the user toggles.
	 */
	private MenuItem favoriteItemMenu=null;
	
	/**
	 * Holds at most one entry per phone type label, filled by GetContacts; onItemClick indexes it
	 * by list position, so its order must match the adapter's.
	 */
	ArrayList<NumType> 				mPhoneType = new ArrayList<NumType>();
	ListView list=null;
	ListViewPhoneDetailsAdapter lviewAdapter = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        
        CustomListView=this;
        
        Bundle extras = getIntent().getExtras(); 

    	// Without extras nothing is loaded, and the title below is set from the empty mName.
    	if (extras != null) {
    		init(extras);
    	}

    	// Action bar setup is wrapped so a failure there is only logged and the screen still
    	// opens; the title needs mName, so init must run first.
    	try{
    		getSupportActionBar().setDisplayShowTitleEnabled(true); 
    		getSupportActionBar().setDisplayShowHomeEnabled(false);
	    	getSupportActionBar().setHomeButtonEnabled(true);
	    	getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	    	getSupportActionBar().setTitle(mName);  
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Both analytics sessions are paired: started here and ended in onStop.
	  EasyTracker.getInstance(this).activityStart(this);
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	  FlurryAgent.onEndSession(this);
	}
	
	protected void onDestroy() {
    	super.onDestroy();
    	
    	// Closes the DataFramework database that onCreateOptionsMenu opens.
    	DataFramework.getInstance().close();
	}
	

	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		favoriteItemMenu=menu.findItem(R.id.favoritos);
		
		try{
	  		// The database is opened each time the menu is created; a failure is only logged and
	  		// the query below still runs.
	  		DataFramework.getInstance().open(this, "com.i800.apps.hablaya");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The id is quoted with embedded single quotes doubled, so id 12 gives the clause
		// contactid = '12'.
		List<Entity> fav=DataFramework.getInstance().getEntityList("favorites", "contactid = '"+String.valueOf(mContact.getContactID()).replace("'", "''")+"'");
		
		// Any stored favorite for this contact lights up the star
		Iterator<Entity> iter=fav.iterator();
    	// Any matching row sets the star on; with no rows the icon from the inflated menu is left
    	// unchanged.
    	while( iter.hasNext() ) {
    		Entity e=iter.next();
			
			if(favoriteItemMenu!=null){
				favoriteItemMenu.setIcon(android.R.drawable.btn_star_big_on);
						
			}
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.favoritos){
			addFavorites();
    	}
		
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the front and
		// clears activities above it. Any other previous value starts nothing. Every item, handled
		// or not, is reported as consumed.
		if(item.getItemId()==android.R.id.home){
			Intent intent=null;

			
			if(mPreviousScreen.equals("Favoritos"))
				intent = new Intent(this, FavoritosActivity.class);
			else if(mPreviousScreen.equals("Contactos"))
				intent = new Intent(this, ContactosActivity.class);

			
			if(intent!=null){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}		
		}

		return true;
	}
	
	/**
	 * Rows are found by contact id, but only those whose stored name equals the contact's company
	 * name are deleted and count as found. If none match by name, the star is turned on and a new
	 * row with name, phone, type and id is saved.
	 */
	private void addFavorites(){
		if(mContact!=null){
			boolean encontrado=false;
			
			List<Entity> fav=DataFramework.getInstance().getEntityList("favorites", "contactid = '"+String.valueOf(mContact.getContactID()).replace("'", "''")+"'");
			
			// Toggle: remove the contact if already a favorite, otherwise add it
			Iterator<Entity> iter=fav.iterator();
	    	while( iter.hasNext() ) {
	    		Entity e=iter.next();
	    		String name=e.getString("name");
				
				if(name.equals(mContact.getCompanyName())){
					encontrado=true;
					e.delete();
				}
			}
	    	
	    	if (encontrado){
				if(favoriteItemMenu!=null){
					favoriteItemMenu.setIcon(android.R.drawable.btn_star_big_off);
					
				}
			} else {
				if(favoriteItemMenu!=null){
					favoriteItemMenu.setIcon(android.R.drawable.btn_star_big_on);
					
				}
				Entity ent = new Entity("favorites");
				ent.setValue("name", mContact.getCompanyName());
				ent.setValue("phone_number", mContact.getPhone());
				ent.setValue("type", mContact.getType());
				ent.setValue("contactid", mContact.getContactID());
				
				ent.save();
			}
		}
	}
	
	/**
	 * The bundle parameter is not read; extras are fetched again from the intent. The JSON must
	 * have "name" and "contactid" keys, otherwise the outer Throwable catch only logs, leaving
	 * mContact without data and no list.
	 */
	private void init(Bundle bundle){
		Bundle extras = getIntent().getExtras(); 

		if (extras != null) {
			String datas  = extras.getString("myObject");
			mPreviousScreen = extras.getString("previous");

			if( datas != null ) {
				mContact= new Contact();

				JSONObject obj;
				try {
					obj = new JSONObject(datas);

					mName=obj.getString("name");
					mContactId=obj.getString("contactid");

					mContact.setCompanyName(mName);
					mContact.setContactID(mContactId);
							
					// mContactId is parsed as a long for the photo URI; a non-numeric id throws
					// NumberFormatException, which the catch below this block takes, so the photo
					// is skipped but the list is still built.
					try {
						InputStream inputStream=null;
						Bitmap photo=null;
						
						try {
						inputStream = ContactsContract.Contacts
								    .openContactPhotoInputStream(
						    		getContentResolver(),ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,new Long(mContactId)));
						
						// openContactPhotoInputStream returns null when the contact has no photo,
						// leaving photo null so the image view keeps its layout default.
						if (inputStream != null) {
							photo = BitmapFactory.decodeStream(inputStream);
						} 
						
							assert inputStream != null;
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						ImageView i=(ImageView)findViewById(R.id.image);
						if(i!=null && photo!=null && !photo.equals("")){
							i.setImageBitmap(photo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					list=(ListView)findViewById(R.id.list); 

					// GetContacts must fill mPhoneType before the adapter is made; a contact with
					// no numbers gets no adapter and an empty list.
					GetContacts();

					if(mPhoneType!=null && mPhoneType.size()>0 ){
						lviewAdapter = new ListViewPhoneDetailsAdapter( this, mPhoneType );
						list.setAdapter( lviewAdapter );
					}


				}catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Queries the contact's row by _ID, then, if it has phone numbers, every phone data row for
	 * the same id, turning each into a NumType with its number and localized type label.
	 */
	private void GetContacts() {
		
        ContentResolver cr = getContentResolver();
		
		String[] ss=new String[3];
		
		ss[0]=ContactsContract.Contacts._ID;
		ss[1]=ContactsContract.Contacts.DISPLAY_NAME;
		ss[2]=ContactsContract.Contacts.HAS_PHONE_NUMBER;
		

		String selection 			= ContactsContract.Contacts._ID + " = ?";
		String[] selectionArgs 		= {mContactId};
		
		String[] projection			= new String[]{
				ContactsContract.Contacts._ID, 
				ContactsContract.Contacts.DISPLAY_NAME, 
				ContactsContract.Contacts.HAS_PHONE_NUMBER, 
	    		ContactsContract.Contacts.PHOTO_ID,
	    		ContactsContract.Contacts.LOOKUP_KEY};
		
		String sortOrder 			= ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,projection, selection, selectionArgs, sortOrder);			
		
		// Only the first row is read; an _ID selection matches at most one contact.
		if (cur != null && cur.moveToFirst()) {
			try{
				int indexID =cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
				int indexName = cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
				
				String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        		// HAS_PHONE_NUMBER is read as text and parsed; a value of 0 skips the phone query
        		// entirely.
        		int hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(HAS_PHONE_NUMBER)));
                String id = cur.getString(indexID);
                String name = cur.getString(indexName);
               		
                if (hasPhoneNumber > 0) {
                	Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
					String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
					String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
					
					// A null projection returns every column of the phone rows.
					Cursor phoneCursor = cr.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] {mContactId}, null);

	                while (phoneCursor.moveToNext()) {
	                	String TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;
	                	String type = phoneCursor.getString(phoneCursor.getColumnIndex(TYPE));
	                	// getTypeLabel maps the numeric TYPE to a localized label such as
	                	// "Mobile"; the empty string is the label used for custom types.
	                	String s = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),Integer.parseInt(type), "");
	                	String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
	                	
	                	System.out.println(id+"\n");
						System.out.println(name+"\n");
						System.out.println(phoneNumber+"\n");
						System.out.println(s+"\n");
	                	
	                	NumType n=new NumType();
	                	n.mNumero=phoneNumber;
	                	n.type=s;
	                	
	                	// Keep only one number per phone type
	                	boolean encontrado=false;
	                	
	               		// Duplicates are judged by label only: rows Mobile A, Mobile B, Home C
	               		// yield Mobile A and Home C, the first number of each type winning.
	               		for(int i=0; i<mPhoneType.size(); i++){
	               			if(mPhoneType.get(i).type.equals(n.type)){
	               				encontrado=true;
	               			}
	               		}
	               		
	               		if(!encontrado)
	               			mPhoneType.add(n);
	                }
	                phoneCursor.close();
	            }
            } catch (SQLException sqle) {
				sqle.printStackTrace(); 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The contact cursor is closed even when parsing throws; phoneCursor is closed
				// only when its loop finishes.
				if(!cur.isClosed()){
					cur.close();
				}
			}
		}
	}
	
	/**
	 * When DataStore.mDefaultPin equals the compared value, a dialog offers ConfigActivity: yes
	 * starts it and finishes this screen, no only closes the dialog. Otherwise the number at
	 * mPosition is dialed.
	 */
	public void onItemClick(int mPosition)
     {   
		if("00000000000".equals(DataStore.mDefaultPin)){
	    		// Posting to the UI thread lets this method be called from any thread, since the
	    		// dialog must be built and shown there.
	    		CustomListView.runOnUiThread(new Runnable() {
					      public void run() {
						      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomListView);
				 
								// set title
								alertDialogBuilder.setTitle(getResources().getString(R.string.alertPinSinIntroducirTitulo));
				 
								// set dialog message
								alertDialogBuilder.setMessage(getResources().getString(R.string.alertPinSinIntroducir))
										              .setCancelable(false)
											  
										              .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
										                  public void onClick(DialogInterface dialog,int id) {
										                	  Intent mainIntent = new Intent().setClass(DetailsActivity.this, ConfigActivity.class);
											      				startActivity(mainIntent);
											      				
											      				DetailsActivity.this.finish();
										                  }
										               })
										             .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
										                   public void onClick(DialogInterface dialog,int id) {
											                dialog.cancel();
										                   }
										                });
										 
										    	// create alert dialog
										    AlertDialog alertDialog = alertDialogBuilder.create();
										    
										    // show it
										    alertDialog.show();
					      }
	    	});    		
	      } else {
		      final NumType tempValues = mPhoneType.get( mPosition );
		      try {
		    	  String obj=tempValues.mNumero;
		    	  
			  		// Whitespace is stripped and a leading '+' becomes "00": "+1 555 01 23" gives
			  		// "+15550123", then "15550123", then "0015550123". A number already starting
			  		// with "00" after the plus keeps its prefix.
			  		obj=obj.replaceAll("\\s+","");
					obj=obj.replaceAll(" ","");
					
					// A leading '+' becomes the "00" international prefix
					if(obj.indexOf("+")==0){
						obj=obj.replaceAll("\\+", "");
						
						if(!obj.startsWith("00"))
							obj="00"+obj;
					}
					
		      // Dial string: access number, pauses, PIN, pauses, destination number
		      obj=DataStore.mNumAcceso+DataStore.mPauseKey+DataStore.mPauseKey+DataStore.mDefaultPin+DataStore.mPauseKey+DataStore.mPauseKey+DataStore.mPauseKey+DataStore.mPauseKey+obj;
		   	
		      // Two pause keys separate access number and PIN, four separate PIN and destination.
		      // lastPhoneCalled keeps the raw listed number, not this composed dial string.
		      DataStore.isMyCall = true;
		      DataStore.lastPhoneCalled = tempValues.mNumero;
		      
		      // Form encoding percent-escapes characters reserved in a tel URI that the access
		      // number, pause key or PIN may contain; spaces were removed above, so none become
		      // '+'.
		      obj=URLEncoder.encode(obj,"UTF-8");
		      
				// ACTION_CALL places the call without the dialer confirmation step and needs the
				// CALL_PHONE permission; any exception from starting it is only logged.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj));
				
			    startActivity(intent);
		 
		      } catch(Exception ex) {
		         ex.printStackTrace();
		      }
	      	
		   }
     }
}
