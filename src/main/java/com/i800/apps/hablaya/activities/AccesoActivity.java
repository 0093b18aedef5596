/*
 * Shows a list of access numbers in pinned sections and lets the user choose one as the active
 * number. onCreate fills the static contacts list, marks the entry whose number equals
 * DataStore.mNumAcceso, opens the DataFramework database and then builds the adapter.
 * SimpleAdapter's constructor turns contacts into section headers and rows. Tapping a row makes
 * that number active, writes it to DataStore and to the "numacceso" preference, and rebuilds the
 * adapter so the check marks move. The nested adapters reach the activity only through the static
 * fields contacts, list and CustomListView, so onCreate must set all three before any adapter is
 * built.
 */
package com.i800.apps.hablaya.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.dataframework.DataFramework;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.model.NumAcceso;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccesoActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private boolean isShadowVisible = true;
	private boolean addPadding;
	private boolean hasHeaderAndFooter;

	//Lista de todos los contactos
	private static List<NumAcceso> contacts;
	
	/**
	 * Only initializeAdapter reads this flag. While it is false, fast scroll stays off, the list
	 * uses SimpleAdapter and FastScrollAdapter is never built.
	 */
	private boolean isFastScroll = false;
	
	/**
	 * onCreate sets this to the running instance. The adapters use it as their Context, and the
	 * click listener uses it to reach preferences, runOnUiThread and initializeAdapter.
	 */
	public static AccesoActivity CustomListView = null;
	
	/**
	 * initializeAdapter sets this field. The click listener posts its refreshes through it and
	 * reads the adapter it currently holds.
	 */
	static ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.numacceso_activity);
		
		//Assign this instance to static field
		CustomListView = this;
		
		// A new list is created on each onCreate. Entries must be added in the order they should
		// appear within each section, because SimpleAdapter keeps the iteration order.
		contacts = new ArrayList<NumAcceso>();

		// Activo seleccionado por defecto
		NumAcceso a1= new NumAcceso();
		// Every entry starts inactive. The loop after the list is built sets mActive on the entry
		// that matches the stored access number.
		a1.mActive = false;
		a1.mNumero = "900417061";
		a1.mPais = "España";
		a1.mIternacional = false;
		a1.mIdioma = "ES";
		contacts.add(a1);
		
		NumAcceso a10= new NumAcceso();
		a10.mActive = false;
		a10.mNumero = "22070";
		a10.mPais = "España";
		a10.mIternacional = false;
		a10.mIdioma = "ES";
		contacts.add(a10);
		
		NumAcceso a2= new NumAcceso();
		a2.mActive = false;
		a2.mNumero = "900417110";
		a2.mPais = "España";
		a2.mIternacional = false;
		a2.mIdioma = "EN";
		contacts.add(a2);
		
		NumAcceso a3= new NumAcceso();
		a3.mActive = false;
		a3.mNumero = "900417140";
		a3.mPais = "España";
		a3.mIternacional = false;
		a3.mIdioma = "FR";
		contacts.add(a3);
		
		NumAcceso a4= new NumAcceso();
		a4.mActive = false;
		a4.mNumero = "900417170";
		a4.mPais = "España";
		a4.mIternacional = false;
		a4.mIdioma = "DE";
		contacts.add(a4);
		
		NumAcceso a11= new NumAcceso();
		a11.mActive = false;
		a11.mNumero = "913187061";
		a11.mPais = "España";
		a11.mIternacional = false;
		// This entry has mLocal set and mIternacional false, so it passes the test for section 0
		// (non-international) and for section 1 (local) and is listed twice. Both rows map back to
		// this one contact by number.
		a11.mLocal = true;
		a11.mIdioma = "ES";
		contacts.add(a11);
		
		NumAcceso a12= new NumAcceso();
		a12.mActive = false;
		a12.mNumero = "8001873034";
		a12.mPais = "Alemania";
		// Entries with mIternacional set go to the third section, and their value column shows
		// mPais instead of a language code.
		a12.mIternacional = true;
		contacts.add(a12);
		
		NumAcceso a13= new NumAcceso();
		a13.mActive = false;
		a13.mNumero = "8082347017";
		a13.mPais = "Reino Unido";
		a13.mIternacional = true;
		contacts.add(a13);
		
		NumAcceso a14= new NumAcceso();
		a14.mActive = false;
		a14.mNumero = "8003330664";
		a14.mPais = "Argentina";
		a14.mIternacional = true;
		contacts.add(a14);
		
		NumAcceso a15= new NumAcceso();
		a15.mActive = false;
		a15.mNumero = "020798694";
		a15.mPais = "Suecia";
		a15.mIternacional = true;
		contacts.add(a15);
		
		NumAcceso a16= new NumAcceso();
		a16.mActive = false;
		a16.mNumero = "18005340002";
		a16.mPais = "Colombia Orbitel";
		a16.mIternacional = true;
		contacts.add(a16);
		
		NumAcceso a17= new NumAcceso();
		a17.mActive = false;
		a17.mNumero = "18009347321";
		a17.mPais = "Colombia Telecom";
		a17.mIternacional = true;
		contacts.add(a17);
		
		NumAcceso a18= new NumAcceso();
		a18.mActive = false;
		a18.mNumero = "18887512621";
		a18.mPais = "Rep. Dominicana";
		a18.mIternacional = true;
		contacts.add(a18);
		
		NumAcceso a19= new NumAcceso();
		a19.mActive = false;
		a19.mNumero = "800834205";
		a19.mPais = "Portugal";
		a19.mIternacional = true;
		contacts.add(a19);
		
		NumAcceso a20= new NumAcceso();
		a20.mActive = false;
		a20.mNumero = "8001005406";
		a20.mPais = "Venezuela";
		a20.mIternacional = true;
		contacts.add(a20);
		
		NumAcceso a21= new NumAcceso();
		a21.mActive = false;
		a21.mNumero = "800904518";
		a21.mPais = "Francia";
		a21.mIternacional = true;
		contacts.add(a21);
		
		NumAcceso a22= new NumAcceso();
		a22.mActive = false;
		a22.mNumero = "18662403704";
		a22.mPais = "EEUU";
		a22.mIternacional = true;
		contacts.add(a22);
		
		NumAcceso a23= new NumAcceso();
		a23.mActive = false;
		a23.mNumero = "800788235";
		a23.mPais = "Italia";
		a23.mIternacional = true;
		contacts.add(a23);
		
		NumAcceso a24= new NumAcceso();
		a24.mActive = false;
		a24.mNumero = "18001238741";
		a24.mPais = "México";
		a24.mIternacional = true;
		contacts.add(a24);
		
		NumAcceso a25= new NumAcceso();
		a25.mActive = false;
		a25.mNumero = "80052525";
		a25.mPais = "Perú";
		a25.mIternacional = true;
		contacts.add(a25);
		
		SharedPreferences shared = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		
		// The match against DataStore.mNumAcceso is an exact string comparison; if nothing
		// matches, no row gets a check mark. This loop must run before initializeAdapter, because
		// the adapter copies mActive into its Items only once.
		for(int i = 0; i < contacts.size(); i++){
			if (DataStore.mNumAcceso.equals(contacts.get(i).mNumero)) {
				contacts.get(i).mActive = true;
			}
		}
		
		// Opens the database that onDestroy later closes.
		init();
		
	
		// If action bar setup fails, the error is printed and ignored so the list is still built.
		try {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
			// setDisplayOptions replaces the whole option mask and leaves only home-as-up and
			// title turned on. onOptionsItemSelected handles the up arrow as android.R.id.home.
			getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP |  ActionBar.DISPLAY_SHOW_TITLE);
			getSupportActionBar().setTitle(getResources().getString(R.string.tab4));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//initialize ListView (Main View)
		initializeAdapter();
		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics sessions start here and end in onStop, so each period the screen is visible
	    // counts as one session.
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
		// Closes the DataFramework instance that init opened.
		DataFramework.getInstance().close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The inflater is fetched but no menu items are inflated, and the method returns true with
		// an empty menu.
		getSupportMenuInflater();

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int itemId = item.getItemId();

		// Only the home/up control navigates, going back to ConfigActivity with CLEAR_TOP so any
		// activities above that instance are finished. Every item returns true, whether or not it
		// was handled.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, ConfigActivity.class);
			
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		return true;
	}
	
	
	private void init() {
		
		Bundle extras = getIntent().getExtras();
		
		try{
			
			
			// Opens the database named after the package. If this throws, the exception is printed
			// and onCreate carries on.
			DataFramework.getInstance().open(this, "com.i800.apps.hablaya");
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {

	}
	
	
	/**
	 * initializes the access number list adapter, with or without fast scroll
	 */
	@SuppressLint("NewApi")
	private void initializeAdapter() {

		// Runs from onCreate and again after each row click. Each call installs a new adapter,
		// which rebuilds every header and row from contacts and so shows the changed mActive
		// flags.
		list = (ListView) findViewById(R.id.listespana);
		
		list.setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			// setFastScrollAlwaysVisible needs API 11, which is why the version check and the
			// NewApi suppression are here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				list.setFastScrollAlwaysVisible(true);
			}
			// The layout and text id passed here only reach ArrayAdapter. getView inflates
			// listview_row for both adapter types.
			list.setAdapter(new FastScrollAdapter(
					CustomListView,
					android.R.layout.simple_list_item_1,
					android.R.id.text1));
		} else {
			list.setAdapter(new SimpleAdapter(
					CustomListView,
					R.layout.listview_row,
					R.id.numacceso));
		}
		
		
	}
	
	/**
	 * Builds up to three sections: pass 0 takes non-international contacts, pass 1 local ones and
	 * pass 2 international ones. With the list from onCreate, section 0 gets six rows, so its
	 * header is at listPosition 0 and its rows at 1 to 6. Section 2 gets the fourteen
	 * international entries.
	 */
	static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {


		private static final int[] COLORS = new int[] { R.color.white, R.color.white,
		 R.color.white, R.color.white };
		/**
		 * This field is static and every constructor reassigns it, so all adapters inflate with
		 * the inflater from the most recent context.
		 */
		private static LayoutInflater inflater = null;
		private Context mContext = null;

		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Hook for subclasses; FastScrollAdapter allocates its sections array here.
			prepareSections(3);

			int sectionPosition = 0, listPosition = 0;
			// Makes three passes over contacts, one per section. A contact that passes more than
			// one test appears in more than one section.
			for (char i = 0; i < 3; i++) {
				String name = String.valueOf((char) ('A' + i));
				
				if(i==0)
					name = mContext.getResources().getString(R.string.accesoespania);
				else if(i==1)
					name = mContext.getResources().getString(R.string.accesoespania_local);
				else
					name = mContext.getResources().getString(R.string.accesointernacional);

				Item section = new Item(Item.SECTION, name);
				section.sectionPosition = sectionPosition;
				
				// The header's slot is counted before it is known whether the section has any
				// rows. The header Item is only added along with the first matching contact, so an
				// empty section adds nothing to the list.
				section.listPosition = listPosition++;
				// Called even for sections that end up empty, so FastScrollAdapter's array gets
				// all three headers.
				onSectionAdded(section, sectionPosition);

				Iterator<NumAcceso> iter = contacts.iterator();
				int itemsInSection = 0;
				ArrayList<NumAcceso> listViewData = new ArrayList<NumAcceso>();
				while(iter.hasNext())
				{
					NumAcceso contact = iter.next();
	
					// The section header is added only once the section has its first entry
					if(i == 0 && !(contact.mIternacional)){
						if (itemsInSection==0) {
							add(section);
						}
						listViewData.add(contact);
						itemsInSection++;
						
					}
					else if(i == 1 && contact.mLocal){
						if (itemsInSection==0) {
							add(section);
						}
						listViewData.add(contact);
						itemsInSection++;
						
					}
					else if(i == 2 && contact.mIternacional){
						if (itemsInSection==0) {
							add(section);
						}
						listViewData.add(contact);
						itemsInSection++;
						
					}
					
					
				}
				// Each row copies the contact's fields when it is built. Later changes to contacts
				// only appear after a new adapter is built.
				for (int j = 0; j < itemsInSection; j++) {
					// The row text is the number itself; the click listener matches it against
					// each contact's mNumero.
					Item item = new Item(Item.ITEM, listViewData.get(j).mNumero);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					
					item.mNumero = listViewData.get(j).mNumero;
					item.mPais = listViewData.get(j).mPais;
					item.mActive = listViewData.get(j).mActive;
					item.mIternacional = listViewData.get(j).mIternacional;
					item.mIdioma = listViewData.get(j).mIdioma;
					item.mLocatedIdioma = listViewData.get(j).mLocatedIdioma;
					
					add(item);
				}
				
				sectionPosition++;
			}
			
			
		}

		/**
		 * No-op hooks; FastScrollAdapter overrides them to keep a section index.
		 */
		protected void prepareSections(int sectionsNumber) {
		}
		
		protected void onSectionAdded(Item section, int sectionPosition) {
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// On first use, getView inflates listview_row and caches its sub-views in a ViewHolder
			// stored as the tag. A recycled view is rebound through that tag. Because
			// getItemViewType separates headers from rows, the ListView only hands back a view of
			// the same kind.
			View vi = convertView;
			//viewCache the view and its sub-views to avoid enough findviews
			if(convertView==null){
			
				vi = inflater.inflate(R.layout.listview_row, null);
				ViewHolder holder = new ViewHolder();

				holder.text = (TextView) vi.findViewById(R.id.numacceso);
				holder.text1 = (TextView) vi.findViewById(R.id.numaccesovalue);
				holder.image = (ImageView) vi.findViewById(R.id.numaccesocheck);
				holder.text_exm = (RelativeLayout) vi.findViewById(R.id.numaccesoexm_rl);
	
				vi.setTag(holder);
				// The text color is set only when the view is first inflated, and a recycled view
				// keeps it.
				holder.text.setTextColor(Color.WHITE);
	
	//current position get item instance
			Item item = getItem(position);
		// Headers hide the value column, the check mark and the extra layout, so only the section
		// title shows.
		if (item.type == Item.SECTION) {
			((RelativeLayout)vi.findViewById(R.id.layout)).setBackgroundResource(R.color.fondo);
			holder.text.setBackgroundResource(R.color.fondo);
			holder.text.setText(item.text);
			holder.text1.setVisibility(View.INVISIBLE);
			holder.image.setVisibility(View.INVISIBLE);
			holder.text_exm.setVisibility(View.GONE);
		} else {
			holder.text.setBackgroundResource(R.color.fondo_selected);
			holder.text.setOnClickListener(new OnItemClickListener(position,holder));
			holder.text.setText(item.text);
			// International rows show the country; the other rows show the language code.
			if(item.mIternacional)
				holder.text1.setText(item.mPais);
			else
				holder.text1.setText(item.mIdioma);
			// Only the contact marked active shows the check mark.
			if(item.mActive){
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.INVISIBLE);
			}
			
			// Only the row whose number text is "22070" shows the extra layout. Every other row
			// hides it, so a recycled view does not carry it over.
			if(holder.text.getText ().toString().equals("22070")){
				holder.text_exm.setVisibility(View.VISIBLE);
			}else{
				holder.text_exm.setVisibility(View.GONE);
			}				
			
					
	
			// Both the row and its number text get a listener bound to this position, so tapping
			// either one selects the row.
			vi.setOnClickListener(new OnItemClickListener(position,holder));
		}
			}
			else//reuse the old inflated view 
			{
				// For a recycled view, the holder from the tag replaces the findViewById lookups
				// done on first inflation.
				ViewHolder holder = (ViewHolder) vi.getTag();
				Item item = getItem(position);
					if (item.type == Item.SECTION) {
						((RelativeLayout)vi.findViewById(R.id.layout)).setBackgroundResource(R.color.fondo);
						holder.text.setBackgroundResource(R.color.fondo);
						holder.text.setText(item.text);
						holder.text1.setVisibility(View.INVISIBLE);
						holder.text_exm.setVisibility(View.GONE);
					} else {
						holder.text.setBackgroundResource(R.color.fondo_selected);
						holder.text.setOnClickListener(new OnItemClickListener(position,holder));
						holder.text.setText(item.text);
						if(item.mIternacional)
							holder.text1.setText(item.mPais);
						else
							holder.text1.setText(item.mIdioma);		
						ImageView status = (ImageView) vi.findViewById(R.id.numaccesocheck);
						if(item.mActive){
							
							if(status != null)
								status.setVisibility(View.VISIBLE);
						}else{
							
							if(status != null)
							status.setVisibility(View.INVISIBLE);
						}
						
						if(holder.text.getText ().toString().equals("22070")){
							holder.text_exm.setVisibility(View.VISIBLE);
						}else{
							holder.text_exm.setVisibility(View.GONE);
						}	
								
				
						vi.setOnClickListener(new OnItemClickListener(position,holder));
					}
			
				
			}
			return vi;
		}

		@Override
		public int getViewTypeCount() {
			// There are two view types, matching ITEM (0) and SECTION (1). getItemViewType must
			// return values below this count.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return this.getItem(position).type;
		}
		

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// PinnedSectionListView keeps section headers pinned at the top while the list
			// scrolls.
			return viewType == Item.SECTION;
		}
		
		/**
		 * Captures the adapter position when the row is bound. Rebinding a recycled view creates a
		 * new listener, so the position stays current.
		 */
		private class OnItemClickListener implements View.OnClickListener
		{      
			private ViewHolder holder = null;
			private int mPosition;
			/**
			 * constructor initialised the view position
			 * @param position
			 */

			OnItemClickListener(int position,ViewHolder view)
			{

				mPosition = position;
				holder = view;
			}
			/**
			 * marks the selected access number as active, stores it in the preferences
			 * and refreshes the list
			 */
			public void onClick(final View arg0)
			{
				Item item = getItem(mPosition);
				
				// Taps on headers select nothing, but the list is still refreshed below.
				if (item != null && item.type == Item.ITEM) {
					
					// Contacts whose number equals the row text become active and all others
					// become inactive. A number listed in two sections maps to the same contact.
					for(int i = 0; i < contacts.size(); i++){
						if(contacts.get(i).mNumero.equals(item.text)){
							contacts.get(i).mActive = true;
							DataStore.mNumAcceso = contacts.get(i).mNumero;
							
							SharedPreferences shared = CustomListView.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = shared.edit();
						    
							// commit writes synchronously, so the choice is saved before the list
							// is rebuilt.
							editor.putString("numacceso",DataStore.mNumAcceso);
							editor.commit();
							
							
							
						}else
							contacts.get(i).mActive = false;
					}
				}
				
				
				// Refreshes the current adapter through the list's message queue and on the UI
				// thread. initializeAdapter then replaces that adapter with a new one built from
				// the updated contacts.
				list.post(new Runnable() {
		            public void run() {
		            	((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
		            }
		        });
				
				CustomListView.runOnUiThread(new Runnable() {
					
					public void run() {
						((SimpleAdapter) list.getAdapter()).notifyDataSetChanged();
						
						}
				});
				
				CustomListView.initializeAdapter();
				
			}
		}
			
	}

	/*********************************************************************/
	/*************************  FastScroll  ********************************/
	/*********************************************************************/
	static class FastScrollAdapter extends SimpleAdapter implements SectionIndexer  {

		/**
		 * This field gets no initializer on purpose. prepareSections assigns it inside the
		 * superclass constructor, before subclass field initializers run, so an initializer would
		 * reset it afterwards.
		 */
		private Item[] sections;
		
		public FastScrollAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			
		}

		@Override
		protected void prepareSections(int sectionsNumber) {
			// Runs from SimpleAdapter's constructor with the value 3.
			sections = new Item[sectionsNumber];
		}
		
		@Override
		protected void onSectionAdded(Item section, int sectionPosition) {
			sections[sectionPosition] = section;
		}
		
		@Override
		public Item[] getSections() {
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// A section index past the end maps to the last section's header position.
			if (section >= sections.length) {
				section = sections.length - 1;
			}
			return sections[section].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// A position past the end is clamped to the last item. Each row carries the section
			// index it was given when it was built.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			return getItem(position).sectionPosition;
		}
		
	}

	
	/**
	 * Holds one list entry, either a header or a row. The type constants double as the adapter's
	 * view types.
	 */
	static class Item {
		
		
		public final static int ITEM = 0;
		public final static int SECTION = 1;

		public final int type;
		public final String text;
		//numero de entrada
		public String mNumero;
		//pais
		public String mPais;
		
		public boolean mActive = false;
		public boolean mIternacional = false;
		
		public String mIdioma = "ES";
		public Integer mLocatedIdioma = 0;

		public int sectionPosition;
		public int listPosition;

		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		/**
		 * ArrayAdapter and the fast-scroll overlay display entries through toString, so this
		 * returns the header title or the number.
		 */
		@Override
		public String toString() {
			return text;
		}

	}
	
	/**
	 * Caches a row's sub-views; getView stores it as the row's tag.
	 */
	public static class ViewHolder {
	     public TextView text;
	     public TextView text1;
	     public RelativeLayout text_exm;
	     public TextView textWide;
	     public ImageView image;
	}
	
}
