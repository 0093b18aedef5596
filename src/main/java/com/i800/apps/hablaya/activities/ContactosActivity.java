/*
 * Lists the device's contacts that have a phone number under pinned letter headers, narrows the
 * list by name as the user types, and opens a detail screen for a tapped contact. Each resume
 * starts a ProgressTask that reads the contacts provider on a worker thread and copies the result
 * into contactsCopy. It then builds the adapter on the UI thread. The adapter makes all its rows
 * in its constructor from contacts, so both a fetch and a finished filter reach the screen by
 * rewriting contacts and calling initializeAdapter again through the static CustomListView.
 */
package com.i800.apps.hablaya.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.dataframework.DataFramework;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.model.Contact;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Contact list grouped under A–Z and "#" section headers, with a search box that filters by name. The
 * contact lists are static and are shared with the adapter and the filter.
 */
public class ContactosActivity extends SherlockFragmentActivity {

	private boolean hasHeaderAndFooter;
	/**
	 * Read only in initializeAdapter, where true picks FastScrollAdapter and false the plain
	 * SimpleAdapter.
	 */
	private boolean isFastScroll = true;
	private boolean isShadowVisible = true;
	private boolean addPadding;

	/**
	 * Set to the running instance in onCreate. The static adapter and filter classes reach the
	 * activity through it, both as their context and to rebuild the adapter after filtering.
	 */
	public static ContactosActivity CustomListView = null;
	/**
	 * Adapter rows and the click lookup both come from this list. The filter rewrites it in place,
	 * and doInBackground replaces it with the fetched list.
	 */
	private static List<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Full result of the last fetch, used to restore contacts when the query is emptied or
	 * shortened.
	 */
	private static List<Contact> contactsCopy = new ArrayList<Contact>();
	private ListView list;
	private TextWatcher mSearchTw;

	/*********** Adapter listing the contacts under pinned letter sections, with filtering ************/
	static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter, Filterable {

		private static final int[] COLORS = new int[] { R.color.white,
				R.color.white, R.color.white, R.color.white };

		private Context mContext = null;
		private ValueFilter valueFilter;
	
		
		/**
		 * All rows are built once here from the current contacts, so a changed list needs a new
		 * adapter.
		 */
		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			mContext = context;

			Iterator iter = contacts.iterator();
			int count = 0;
			ArrayList<Contact> listViewCategories = new ArrayList<Contact>();
			while (iter.hasNext()) {
				Contact ent = (Contact) iter.next();
				listViewCategories.add(ent);
				count++;
			}

			// sectionPosition indexes the 27 sections, and listPosition is the next adapter row,
			// headers included. With Ana, Ángel, Bob and 9lives, A's header is row 0 and its names
			// are rows 1 and 2. B's header is row 3 and Bob is row 4. C to Z add nothing and keep
			// listPosition 5, then the # header takes row 5 and 9lives row 6.
			int sectionPosition = 0, listPosition = 0;
			prepareSections(27);
			String value = "";
			// All 26 letter sections and "#" are always registered, even when they are empty. Only
			// a section that matches at least one contact adds a visible header row; an empty one
			// points at the row where the next header goes.
			for (char i = 0; i < 27; i++) {
				value = i < 26 ? String.valueOf((char) ('A' + i)) : "#";
				Item section = new Item(Item.SECTION, value);
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition;
				onSectionAdded(section, sectionPosition);
				// The list is scanned once per section, and names keep their order from contacts
				// inside each section.
				iter = contacts.iterator();
				count = 0;
				ArrayList<Contact> listViewData = new ArrayList<Contact>();
				while (iter.hasNext()) {
					Contact ent = (Contact) iter.next();
					// Matching is done on the first character, ignoring case and accents.
					if (sectionOf(ent.getCompanyName()).equals(value)) {
						if (count == 0) {
							add(section);
							listPosition++;
						}
						listViewData.add(ent);
						count++;
					}
				}
				
				for (int j = 0; j < count; j++) {
					// The row keeps only the name, and OnItemClickListener finds the contact again
					// by comparing this text.
					Item item = new Item(Item.ITEM,listViewData.get(j).getCompanyName());
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					add(item);
				}
				sectionPosition++;
			}
		}
		
		/** The section of a name: its first letter without accents, or "#" when it starts otherwise. */
		static String sectionOf(String name) {
			// NFD splits an accented letter into its base letter and a combining mark, so the
			// first char is the bare letter. Ávila and ávila give A, and ñandú gives N. 9lives, a
			// name starting in another script, null and empty all give #.
			String first = name == null || name.isEmpty() ? "" : Normalizer.normalize(name.substring(0, 1), Normalizer.Form.NFD).substring(0, 1).toUpperCase(Locale.ROOT);
			return first.length() == 1 && first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "#";
		}

		/*********************************
		 * Filter Class
		 **********************************/
		public Filter getFilter() {
			// Each adapter gets one filter, made on first use. Since publishResults installs a new
			// adapter, the next keystroke uses a fresh filter.
			if (valueFilter == null) {
				valueFilter = new ValueFilter();
			}
			return valueFilter;
		}

		/**
		 * These are empty hooks, called from the constructor for each section. FastScrollAdapter
		 * overrides them to record the sections it indexes.
		 */
		protected void prepareSections(int sectionsNumber) {}
		protected void onSectionAdded(Item section, int sectionPosition) {}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter inflates simple_list_item_1 and shows item.toString(), the name or
			// the letter.
			TextView view = (TextView) super.getView(position, convertView,
					parent);
			
			view.setTextColor(Color.WHITE);
		
			view.setTag("" + position);
			final Item item = getItem(position);
			if (item.type == Item.SECTION) {
				view.setBackgroundResource(R.color.fondo);
				
			} else {
				view.setOnClickListener(new OnItemClickListener(position));
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs every value from getItemViewType to be below this count, which holds
			// with ITEM 0 and SECTION 1. Separate types also keep a recycled header view out of
			// name rows.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			int getItemView = 0;
			try {
				final Item item = getItem(position);
				if (item.type == Item.SECTION) {
					getItemView = Item.SECTION;
				} else {
					getItemView = Item.ITEM;
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getItemView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {

			// PinnedSectionListView pins rows of the section type at the top while their names
			// scroll.
			return viewType == Item.SECTION;
		}

		/**************
		 * onClick Listener
		 ****************/
		private class OnItemClickListener implements View.OnClickListener {

			private int mPosition;

			OnItemClickListener(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View view) {
				
				ContactosActivity sct = (ContactosActivity) mContext;

					Item item = getItem(mPosition);
					 
					    if ((item == null) || (item.type != Item.ITEM)){
						       
					    } else {
					    	// Find the clicked contact by its name
					    	int position = 0 ;
					    	Iterator iter =  contacts.iterator();
							
								while(iter.hasNext()){
									Contact ent = (Contact) iter.next();
									if(item.text.equals(ent.getCompanyName())){
										sct.onItemClick(position);
										break;
									}
									position = position + 1 ;
								}
					    }
			
			}
		}
		
		/*********************************
		 * Filter Class
		 **********************************/

		private class ValueFilter extends Filter {

			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				Log.d("", "performFiltering CharSequence " +constraint);
				
				FilterResults results = new FilterResults();
				if (constraint != null && constraint.length() > 0) {
					List<Contact> filterList = new ArrayList<Contact>();
					for (int i = 0; i < contacts.size(); i++) {
						if (Pattern.compile(Pattern.quote(constraint.toString()),
								Pattern.CASE_INSENSITIVE).matcher(
										contacts.get(i).getCompanyName()).find()) {
							
							filterList.add(contacts.get(i));
						}
					}
					results.count = filterList.size();
					results.values = filterList;
					
					
				} else {
					
					results.count = contactsCopy.size();
					results.values = contactsCopy;
				
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// This runs on the UI thread. The result is copied into the existing contacts
				// list, and a new adapter is built from it.
				try {
					
				List<Contact> c = (List<Contact>) results.values;
				
				contacts.clear();
				contacts.addAll(c);
	
				CustomListView.initializeAdapter();
		
		
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

	}

	
	/**
	 * Shows a progress dialog, loads contacts off the UI thread, then dismisses the dialog and
	 * rebuilds the list whether or not the fetch worked.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;
		private ContactosActivity activity;

		public ProgressTask(ContactosActivity activity) {
			this.activity = activity;
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// On failure, contacts still holds what onResume left, an emptied list, so the new
			// adapter has no rows.
			initializeAdapter();
			
			if (success) {
			} else {
			}
		}

		
		@Override
		protected Boolean doInBackground(final String... args) {
			try {
				
				// This replaces the static list reference. If fetchContacts returns null, the list
				// is kept and the task reports false.
				List<Contact> fetched = fetchContacts();
				if (fetched == null) return false;
				contacts = fetched;
				contactsCopy.clear();
				contactsCopy.addAll(contacts);
				
				return true;
			} catch (Exception e) {
				Log.e("tag", "error", e);
				return false;
			}
		}
	}	


	/**
	 * Tab switching works as on the other main screens. The contacts tab starts nothing, so
	 * checking it in onCreate and onResume does not relaunch this screen.
	 */
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked) {

				if (buttonView.getId() == R.id.btnTeclado) {

					startActivity(new Intent(ContactosActivity.this,
							DialActivity.class));

				} else if (buttonView.getId() == R.id.btnRegistros) {

					startActivity(new Intent(ContactosActivity.this,
							RegistrosActivity.class));
	
				} else if (buttonView.getId() == R.id.btnFavoritos) {

					startActivity(new Intent(ContactosActivity.this,
							FavoritosActivity.class));

				} else if (buttonView.getId() == R.id.btnContactos) {

				} else if (buttonView.getId() == R.id.btnConfig) {

					startActivity(new Intent(ContactosActivity.this,
							ConfigActivity.class));
				}
			}
		}
	};

	
	@Override
	public void onResume() {

		super.onResume();
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.check(((RadioButton) findViewById(R.id.btnContactos))
				.getId());
		
		 EditText editText = (EditText) findViewById(R.id.searchTxtBox);
		 editText.setText("");
		 
		 // The list is emptied first, so the size check below is true and the fetch task runs on
		 // every resume.
		 contacts.clear();
			if (contacts == null || contacts.size() == 0)
				new ProgressTask(ContactosActivity.this).execute();
			else {
				
				initializeAdapter();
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
	public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			
				setContentView(R.layout.contact_activity);
				
				// This must be set before any adapter is built, because initializeAdapter and the
				// filter use it. A newer instance of this screen overwrites it.
				CustomListView = this;
				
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
				
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
				radioGroup.check(((RadioButton) findViewById(R.id.btnContactos))
						.getId());
				final EditText editText = ((EditText) findViewById(R.id.searchTxtBox));
				// Only the search action is consumed, and the keyboard handles other actions as
				// usual.
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean performSearch = actionId == EditorInfo.IME_ACTION_SEARCH;
						if (performSearch) {
							performSearch();
						}
						return performSearch;
					}
				});

				InputMethodManager imm = (InputMethodManager) getSystemService(
						  Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);

				
				
						mSearchTw = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
						
						
						Log.d("", "addTextChangedListener  XXXXXXXXXXXXXXXXXXXXXXX count " + count);
						
						
						Log.d("", "onTextChanged :"+ s + "   start : " + start + "   before " + before + "  count  "+ count);
						
						// Restores the full list when text was removed, as with a delete (count 0)
						// or a replacement by shorter text (before > count). Without this,
						// performFiltering would search what the longer query already narrowed, so
						// going from ana back to an could not bring back a name like Andrés.
						if (count == 0) {
							
							contacts.clear();
							contacts.addAll(contactsCopy);
							
						} else if (before > count) {
							
							contacts.clear();
							contacts.addAll(contactsCopy);
						}
						
						
						// If backspace pressed, then before is 1 and count 0. So reload
						try {
							
							 ((ArrayAdapter<Item>)list.getAdapter()).getFilter().filter(s);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				
				editText.addTextChangedListener(mSearchTw);

	}

	private void performSearch() {
		
		Log.d("", "PerformSearch");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			DataFramework.getInstance().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
			
	
			/**
			 * Called from ProgressTask.doInBackground on a worker thread. It returns one Contact
			 * per provider row, or null when the query or a read throws, and the provider client
			 * is released after either outcome.
			 */
			public List<Contact> fetchContacts() {

				List<Contact> contactList = new ArrayList<Contact>();
				
				ContentResolver contentResolver = getContentResolver();
				
				ContentProviderClient mCProviderClient = contentResolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);

				
				Cursor mCursor;
				try {
					
					// Request the contact data to be included in mCursor  
					
					String[]  mProjection  = 	{ ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
					// Only contacts with at least one phone number are read, sorted by display
					// name, which sets the name order inside each section.
					String mSelectionClause = "has_phone_number=1";
										   
					String mSortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
					String[]   mSelectionArgs =null;
					
					mCursor = mCProviderClient.query(
							ContactsContract.Contacts.CONTENT_URI,
							mProjection, 
							mSelectionClause, 
							mSelectionArgs,
							mSortOrder);
					
					// The loop reads every row before the last one, and the block after it reads
					// the last. For 3 rows the loop adds rows 0 and 1 and the if adds row 2. For 1
					// row the loop adds nothing and the if adds it.
					if ((mCursor != null) && (mCursor.getCount() > 0)) {
						mCursor.moveToFirst();
						while (!mCursor.isLast()) {
						
							Contact contact = new Contact();
							String col_company = ContactsContract.Contacts.DISPLAY_NAME;
							int company_column = mCursor.getColumnIndexOrThrow(col_company);
							String companyName = mCursor.getString(company_column);
						
							String col_id = ContactsContract.Contacts._ID;
							int id_column = mCursor.getColumnIndexOrThrow(col_id);
							String contact_id = mCursor.getString(id_column);
							
							
							contact.setContactID(contact_id);
							contact.setCompanyName(companyName);

							contactList.add(contact);
							
								mCursor.moveToNext();
						
						}

						if (mCursor.isLast()) {

							Contact contact = new Contact();
							String col_company = ContactsContract.Contacts.DISPLAY_NAME;
							int company_column = mCursor.getColumnIndexOrThrow(col_company);
							String companyName = mCursor.getString(company_column);
						
							String col_id = ContactsContract.Contacts._ID;
							int id_column = mCursor.getColumnIndexOrThrow(col_id);
							String contact_id = mCursor.getString(id_column);
							
							
							contact.setContactID(contact_id);
							contact.setCompanyName(companyName);

							contactList.add(contact);

						}

						
						
					}
					
					mCursor.close();
				} catch (RemoteException e) {

					e.printStackTrace();
					contactList = null;
				}catch (Exception e) {

					e.printStackTrace();
					contactList = null;
				}
				if (mCProviderClient != null) mCProviderClient.release();
				
				return contactList;
			}
					
					/**
					 * mPosition indexes contacts, not adapter rows. The contact goes to
					 * DetailsActivity as JSON in the myObject extra, with previous set to
					 * Contactos. If toJSON throws, the error is printed and nothing starts.
					 */
					public void onItemClick(int mPosition) {

						Contact tempValues = contacts.get(mPosition);

						String itemKey = null;
						 Intent activity = new Intent(ContactosActivity.this, DetailsActivity.class);
						
						try {
							itemKey = tempValues.toJSON().toString();
						 
						 	activity.putExtra("myObject", itemKey);
						 	activity.putExtra("previous", "Contactos");			
						 	startActivity(activity);	
					} catch (JSONException e) {
						e.printStackTrace();
						}
						 

					}
					
					/**
					 * Builds a fresh adapter from the current contacts and installs it, and this
					 * is the only place data reaches the list. setFastScrollAlwaysVisible needs
					 * Honeycomb, hence the SDK check and the NewApi suppression.
					 */
					@SuppressLint("NewApi")
					private void initializeAdapter(){
					
						list = (ListView) findViewById(R.id.list);
				        list.setFastScrollEnabled(isFastScroll);
				        if (isFastScroll) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								list.setFastScrollAlwaysVisible(true);
					    	list.setAdapter(new FastScrollAdapter(CustomListView,
									android.R.layout.simple_list_item_1, android.R.id.text1));
				        } else {
					    	list.setAdapter(new SimpleAdapter(CustomListView,
									android.R.layout.simple_list_item_1, android.R.id.text1));
					 	}
				       
				     }
				

	/** A list entry: either a contact name or a letter section header. */
	static class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public final String text;

		/**
		 * sectionPosition is the 0 to 26 index of the letter section. listPosition is the row of
		 * the name, or for a section the row its header takes.
		 */
		public int sectionPosition;
		public int listPosition;

		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/** Adapter that also indexes its letter sections for fast scrolling. */
	static class FastScrollAdapter extends SimpleAdapter implements SectionIndexer {

		/**
		 * Filled by the hooks while the superclass constructor runs, before this class's field
		 * initializers. It must keep no initializer, or that would reset it to null afterwards.
		 */
		private Item[] sections;

		public FastScrollAdapter(Context context, int resource,
				int textViewResourceId) {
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
			// Out-of-range indexes are clamped to the last section. For 27 sections, asking for
			// section 30 returns the position of "#".
			if (section >= sections.length) {
				section = sections.length - 1;
			}
			// A letter with no names has the listPosition of the following header, so the fast
			// scroller lands on the next letter that has names.
			return sections[section].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Positions past the end are clamped to the last row, whose item supplies the section
			// index.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			return getItem(position).sectionPosition;
		}
	}
	
}
