/*
 * Shows the stored access pins as a list under one pinned header row, lets the user pick the
 * default pin or delete a pin, and opens another screen to add pins. onResume calls init, which
 * reads every "pindb" row into the static contacts list and marks the pin equal to
 * DataStore.mDefaultPin active, then initializeAdapter builds a SimpleAdapter whose constructor
 * copies contacts into Item rows. The static CustomListView, contacts and list fields are shared
 * with the nested adapter and its click listeners, so init must fill contacts before an adapter is
 * built. Selecting or deleting a pin writes to the database, DataStore.mDefaultPin and the "pin"
 * preference, then reloads and rebuilds the list.
 */
package com.i800.apps.hablaya.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.DataStore;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.model.PinAcceso;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PinActivity extends SherlockFragmentActivity 
implements View.OnClickListener {

	/**
	 * When true, initializeAdapter uses FastScrollAdapter with the platform's simple row layout;
	 * it is private and only set here, so SimpleAdapter is the adapter in use.
	 */
	private boolean isFastScroll = false;
	private boolean addPadding = false;
	private boolean isShadowVisible = true;

	/**
	 * Set in onCreate so the static nested adapter and its listeners can reach resources,
	 * preferences, runOnUiThread, init and initializeAdapter of the current screen.
	 */
	public static PinActivity CustomListView = null;
	/**
	 * Replaced with a new list on each init; adapters read it once in their constructor, and the
	 * listeners edit it in place.
	 */
	static List<PinAcceso> contacts;
	/**
	 * Reassigned on each initializeAdapter call; the listeners use it to reach whichever adapter
	 * is current.
	 */
	static ListView list;

	private boolean hasHeaderAndFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pin_activity);

		// Must be set before onResume runs, because initializeAdapter passes CustomListView as the
		// adapter's context.
		CustomListView = this;

		// Action bar setup failures are only printed, so the screen still opens without them.
		try{
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
			// setDisplayOptions replaces all display flags set by the calls above, leaving only
			// home-as-up and the title shown.
			getSupportActionBar().setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP | com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
			getSupportActionBar().setTitle(getResources().getString(R.string.tab4));
		}catch(Exception e){
			e.printStackTrace();
		}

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
	protected void onDestroy(){
		super.onDestroy();
		// Closes the shared DataFramework instance that init opens on each resume.
		DataFramework.getInstance().close();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater();
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		item.getItemId();
		// The up arrow goes back to ConfigActivity; CLEAR_TOP drops any activities above an
		// existing instance of it. Every item is reported as handled.
		if(item.getItemId() == android.R.id.home){
			Intent intent = new Intent(this, ConfigActivity.class);
			if(intent != null){

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume is what shows a pin added in InsertPinActivity once the user
		// returns.
		init();
		initializeAdapter();
	}  

	final void init() {
		getIntent().getExtras();

		try{
			// Opened before each read; any failure in this block is only printed, leaving contacts
			// as built so far.
			DataFramework.getInstance().open(this, "com.i800.apps.hablaya");

			LinearLayout lytadd = (LinearLayout)findViewById(R.id.lytadd);
			lytadd.setOnClickListener(this);
			contacts = new ArrayList<PinAcceso>();

			List<Entity> fav = DataFramework.getInstance().getEntityList("pindb");
			for(Entity e : fav){
				PinAcceso c = new PinAcceso();
				// Any stored value above zero counts as active, e.g. 1 gives true and 0 gives
				// false.
				Integer active = (Integer) e.getInt("active");
				c.mActive = active.intValue() > 0 ? true : false;
				c.mNumero = e.getString("pinnumber");

				contacts.add(c);
			}
			
			// The pin equal to DataStore.mDefaultPin is marked active even if its stored flag is
			// 0; other rows are not cleared, so more than one row can show the check.
			for(int i = 0; i < contacts.size(); i++){
				if(DataStore.mDefaultPin.equals(contacts.get(i).mNumero)){
					contacts.get(i).mActive = true;
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		if(arg0.getId() == R.id.lytadd){
			addItems(arg0);
		}
	}

	/**
	 * startActivity returns at once, so the adapter rebuilt here still holds the old contacts; the
	 * new pin appears when onResume runs init again.
	 */
	public void addItems(View v){
		startActivity(new Intent(this, InsertPinActivity.class));
		initializeAdapter();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	final void initializeAdapter() {
		// Each call builds a new adapter from the current contacts, so callers run init first when
		// the data has changed.
		list = (ListView) findViewById(R.id.listpin);

		list.setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				list.setFastScrollAlwaysVisible(true);
			}
			list.setAdapter(new FastScrollAdapter(CustomListView,
					android.R.layout.simple_list_item_1, android.R.id.text1));
		} else {
			list.setAdapter(new SimpleAdapter(CustomListView,R.layout.listview_row , R.id.numacceso));
		}
	}

	/**
	 * Records the header Items that the SimpleAdapter constructor reports through prepareSections
	 * and onSectionAdded, so the fast-scroll indexer can map between sections and list positions.
	 */
	static class FastScrollAdapter extends SimpleAdapter implements SectionIndexer {
		private Item[] sections;
		public FastScrollAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}


		@Override
		protected void prepareSections(int sectionsNumber) {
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
			// An out-of-range section is clamped to the last one; with one section, asking for
			// section 3 returns section 0's list position.
			if (section >= sections.length) {
				section = sections.length - 1;
			}
			return sections[section].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Positions past the end are clamped to the last row before its section is read.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			Item item = this.getItem(position);
			return item.sectionPosition;
		}
	}

	/**
	 * One list row: a SECTION header or an ITEM whose text and mNumero hold a pin; sectionPosition
	 * and listPosition index into the sections array and the adapter.
	 */
	static class Item {

		public static final int ITEM = 0;
		public static final int SECTION = 1;


		public final int type;
		public final String text;
		public int sectionPosition;
		public int listPosition;
		public boolean mActive = false;
		public boolean mIternacional = false;
		public String mNumero;
		public String mPais;
		public String mIdioma = "ES";
		public Integer mLocatedIdioma = Integer.valueOf(0);


		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Builds all rows once in its constructor from contacts; getView binds rows, and the nested
	 * listeners select or delete pins.
	 */
	static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

		private static final int[] COLORS = new int[] {
			R.color.white, R.color.white,
			R.color.white, R.color.white
		};

		/**
		 * Static, so each new adapter's constructor replaces the inflater used by every instance.
		 */
		private static LayoutInflater inflater = null;

		private Context mContext = null;
		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			this.mContext = context;

			inflater = (LayoutInflater)mContext.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Only one section exists, so the loop below runs once.
			final int sectionsNumber = 1;
			prepareSections(sectionsNumber);

			int sectionPosition = 0, listPosition = 0;
			for (char i = 0; i < sectionsNumber; i++) {
				Item section = new Item(Item.SECTION, "");
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);

				int itemsNumber = 0;
				ArrayList<PinAcceso> listViewData = new ArrayList<PinAcceso>();
				// The header is added only before the first contact; with 3 pins the header gets
				// listPosition 0 and the pins 1 to 3, and with no pins the adapter stays empty.
				for (PinAcceso contact : contacts) {
					// The section header is only shown when there is at least one pin
					if(itemsNumber == 0){
						add(section);
					}
					listViewData.add(contact);
					itemsNumber++;
				}

				// Rows keep the order of contacts; the full pin is stored, and masking happens
				// only in getView.
				for (int j = 0; j < itemsNumber; j++) {
					Item item = new Item(Item.ITEM, listViewData.get(j).mNumero);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					item.mNumero = listViewData.get(j).mNumero;
					item.mActive = listViewData.get(j).mActive;
					add(item);
				}

				sectionPosition++;
			}
		};

		protected void prepareSections(int sectionsNumber) {
		}

		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		/**
		 * getViewTypeCount of 2 means a recycled view always comes from a row of the same type, so
		 * header and pin views are not swapped.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			View vi=convertView;
			// On first inflation the holder is stored as the tag so recycled rows skip the
			// findViewById lookups.
			if(convertView==null){

				vi = inflater.inflate(R.layout.listviewpin_row, null);
				holder = new ViewHolder();
				holder.text = (TextView)vi.findViewById(R.id.pinacceso);
				holder.delete = (ImageView)vi.findViewById(R.id.delete);
				holder.check = (ImageView)vi.findViewById(R.id.check);

				vi.setTag(holder);
				holder.text.setTextColor(Color.WHITE);

				Item item = getItem(position);
				if (item.type == Item.SECTION) {
					((RelativeLayout)vi.findViewById(R.id.layout)).setBackgroundResource(R.color.fondo);

					holder.text.setBackgroundResource(R.color.fondo);
					String value = item.text;
					holder.text.setText(value);
					holder.delete.setVisibility(View.INVISIBLE );
					holder.check.setVisibility(View.INVISIBLE );


				} else {
					holder.text.setBackgroundResource(R.color.fondo_selected);
					holder.text.setOnClickListener(new OnItemClickListener(position, holder));
					// For example, pin "12345678" is shown as "12345***".
					String value = item.text;
					// Hide the last three digits of the pin
					value = value.substring(0, value.length() - 3) + "***";
					holder.text.setText(value);

					if(item.mActive){
						holder.check.setVisibility(View.VISIBLE );
					}else{
						holder.check.setVisibility(View.INVISIBLE );
					}
					holder.delete.setOnClickListener(new OnItemClickDeleteListener(position, holder));
					vi.setOnClickListener(new OnItemClickListener(position, holder));
				}

			}else{
				// A recycled row keeps its holder but gets new listeners, because the old ones
				// hold the position of the row it showed before.
				holder = (ViewHolder) vi.getTag();
				Item item = getItem(position);
				if (item.type == Item.SECTION) {

					((RelativeLayout)vi.findViewById(R.id.layout)).setBackgroundResource(R.color.fondo);

					holder.text.setBackgroundResource(R.color.fondo);
					String value = item.text;
					holder.text.setText(value);

				} else {
					holder.text.setBackgroundResource(R.color.fondo_selected);
					holder.text.setOnClickListener(new OnItemClickListener(position, holder));
					String value = item.text;
					value = value.substring(0, value.length() - 3) + "***";
					holder.text.setText(value);

					ImageView img = (ImageView)vi.findViewById(R.id.check);
					if(item.mActive){
						if(img != null){
							img.setVisibility(View.VISIBLE );
						}
					}else{
						if(img != null){
							img.setVisibility(View.INVISIBLE );
						}
					}
					holder.delete.setOnClickListener(new OnItemClickDeleteListener(position, holder));
					vi.setOnClickListener(new OnItemClickListener(position, holder));
				}

			}
			return vi;
		}

		/**
		 * Looks up the row at the position it was built with, finds the matching contact and asks
		 * for confirmation before deleting the pin.
		 */
		private class OnItemClickDeleteListener implements View.OnClickListener{
			private int mPosition;
			private ViewHolder holder = null;


			OnItemClickDeleteListener(int position, ViewHolder view){
				mPosition = position;
				holder = view;
			}

			@Override
			public void onClick(View arg0) {

				Item item = getItem( mPosition );
				if (item != null && item.type == Item.ITEM) {
					for(int i = 0; i < contacts.size(); i++){
						// Pins are matched by their full text; the index is kept so the same
						// contact can be removed after confirmation.
						if(contacts.get(i).mNumero.equals(item.text)){

							final String text = item.text;
							final Integer index = i;

							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

							alert.setTitle(CustomListView.getResources().getString(R.string.deletepin) + item.text);

							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									boolean isActive = false;
									// Single quotes in the pin are doubled so it stays inside the
									// quoted SQL literal.
									List<Entity> inactive = DataFramework.getInstance().getEntityList("pindb", "pinnumber = '"+text.replace("'", "''")+"'");
									for(Entity en : inactive){
										Integer i = (Integer) en.getInt("active");
										// Ends true if the last matching row was stored active or
										// the pin is the current default.
										isActive = i.intValue() > 0 || text.equals(DataStore.mDefaultPin);
										en.delete();
									}

									if(index < contacts.size()){
										// intValue makes this remove by index; passing the Integer
										// would call remove(Object) instead.
										contacts.remove(index.intValue());
									}

									List<PinAcceso> contactsCopy = new ArrayList<PinAcceso>();
									contactsCopy.addAll(contacts);
									contacts.clear();
									contacts.addAll(contactsCopy);
									contactsCopy.clear();

									// Both refreshes act on the adapter's own rows copied at
									// construction; the visible change comes from the init and
									// initializeAdapter calls at the end, which build a new
									// adapter.
									list.post(new Runnable() {
										@Override
										public void run() {
											((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
										}
									});

									CustomListView. runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((SimpleAdapter) list.getAdapter()).notifyDataSetChanged();
										}
									});

									// The default pin moves only when the deleted row was the
									// active pin; it goes to the first remaining pin, or to the fixed
									// fallback string when none remain, and is persisted under
									// "pin".
									if(isActive){
										if(contacts.size() > 0){
											DataStore.mDefaultPin = contacts.get(0).mNumero;	
										}else{
											DataStore.mDefaultPin = "00000000000";
										}

										SharedPreferences prefs = 
												CustomListView.getSharedPreferences("MisPreferencias", MODE_PRIVATE);
										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("pin", DataStore.mDefaultPin);
										editor.commit();
									}

									// Reloads contacts from the database and builds a fresh
									// adapter so the deleted row disappears.
									CustomListView.init();
									CustomListView.initializeAdapter();

								}
							});

							alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

							alert.show();

						}
					}
				}

			}

		}

		/**
		 * Makes the tapped pin the only active one in the database, in contacts, in
		 * DataStore.mDefaultPin and in the "pin" preference.
		 */
		private class OnItemClickListener implements View.OnClickListener{
			private int mPosition;
			private ViewHolder holder = null;


			OnItemClickListener(int position, ViewHolder view){
				mPosition = position;
				holder = view;
			}

			@Override
			public void onClick(View arg0) {
				// Every stored row is reset to inactive before the tapped pin is chosen; the tapped
				// pin's row is then saved as active, beside contacts and the "pin" preference.
				List<Entity> inactive = DataFramework.getInstance().getEntityList("pindb");
				for(Entity ent : inactive){
					ent.setValue("active", 0);
					ent.save();
				}

				Item item = getItem( mPosition );
				// Only ITEM rows carry a pin; if none matches, the database rows stay all
				// inactive.
				if (item != null && item.type == Item.ITEM) {
					for(int i = 0; i < contacts.size(); i++){
						if(contacts.get(i).mNumero.equals(item.text)){
							contacts.get(i).mActive = true;
							for(Entity ent : inactive){
								if(item.text.equals(ent.getString("pinnumber"))){
									ent.setValue("active", 1);
									ent.save();
								}
							}
							DataStore.mDefaultPin = contacts.get(i).mNumero;

							SharedPreferences prefs = 
									CustomListView.getSharedPreferences("MisPreferencias", MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("pin", DataStore.mDefaultPin);
							editor.commit();
						}else{
							// Every other contact is cleared, so only the tapped pin keeps the
							// check after the rebuild.
							contacts.get(i).mActive = false;
						}
					}
					
				}
				
				list.post(new Runnable() {
					@Override
					public void run() {
						((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
					}
				});

				CustomListView. runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((SimpleAdapter) list.getAdapter()).notifyDataSetChanged();
					}
				});


				// A new adapter built from the updated contacts moves the check icon to the tapped
				// pin.
				CustomListView.initializeAdapter();
			}

		}

		@Override
		public int getViewTypeCount() {
			// Matches the two Item type values, so SECTION and ITEM rows are recycled separately.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Item item = getItem(position);
			return item.type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// PinnedSectionListView keeps SECTION rows pinned at the top while the list scrolls.
			return viewType == Item.SECTION;
		}

	}

	/**
	 * Caches a row's text, delete and check views, stored as the row's tag by getView.
	 */
	public static class ViewHolder {
		public TextView text;
		public ImageView delete;
		public ImageView check;
	}
}
