/*
 * Shows the phone's call log as a list grouped by call start date, where tapping a name places a
 * call through an access number and pin, the info icon opens the call details, and the trash icon,
 * a menu item or a long press clears the log. onResume opens the DataFramework database, and
 * initializeAdapter then loads every calls_log row, newest first, into the static
 * CustomListViewValuesArr and installs a SimpleAdapter. That adapter's constructor runs its own
 * queries to build date section rows and per-name item rows, each labelled with its call count.
 * The static nested classes have no outer instance, so they use the static CustomListView, set in
 * onCreate, for dialogs, resources and starting activities. The row listeners find a row's phone
 * number by matching its realName against CustomListViewValuesArr.
 */
package com.i800.apps.hablaya.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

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
import com.i800.apps.hablaya.adapters.RegistrosAdapter;
import com.i800.apps.hablaya.model.Call;
import com.i800.apps.hablaya.utils.phone.PhoneBroadcastReceiver;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the bottom radio navigation bar, the delete bar and the pinned-section list of calls.
 */
public class RegistrosActivity extends SherlockFragmentActivity implements OnClickListener{
	RegistrosAdapter adapter;
	/**
	 * Left at false, so initializeAdapter turns fast scroll off and installs a plain SimpleAdapter
	 * rather than FastScrollAdapter.
	 */
	private boolean isFastScroll = false;
    private boolean addPadding;
    private boolean isShadowVisible = true;
    private boolean hasHeaderAndFooter;
    /**
     * The menu item with the favoritos id, reused here as a clear-log action that carries a trash
     * icon.
     */
    private MenuItem favoriteItemMenu = null;
    /**
     * Assigned in initializeAdapter; the delete dialogs reach it through CustomListView.list, so
     * it must be set before any of them can run.
     */
    ListView list;

    
	/**
	 * Points at the most recently created instance so that the static adapter classes and their
	 * listeners can reach a live Activity.
	 */
	public static RegistrosActivity CustomListView = null;
	/**
	 * Static copy of every calls_log row in fid descending order, rebuilt by initializeAdapter;
	 * the click listeners search it by company name to find the phone number.
	 */
	public static ArrayList<Call> CustomListViewValuesArr = new ArrayList<Call>(); 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Action bar setup is wrapped so that any exception is only printed and the navigation and
		// delete wiring below still runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registros_activity);

        CustomListView = this;
        try
        {
        	getSupportActionBar().hide();
        	getSupportActionBar().setDisplayShowTitleEnabled(false);
        	getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        	getSupportActionBar().setTitle(getResources().getString(R.string.tab4));
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        // All five navigation buttons share one listener. Checking btnRegistros at the end fires
        // that listener only for this screen's own button, which it ignores, so no navigation
        // starts.
        RadioButton radioButtonTeclado = (RadioButton)findViewById(R.id.btnTeclado);
		radioButtonTeclado.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		RadioButton radioButtonRegistros = (RadioButton)findViewById(R.id.btnRegistros);
		radioButtonRegistros.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		RadioButton radioButtonFavoritos = (RadioButton)findViewById(R.id.btnFavoritos);
		radioButtonFavoritos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		RadioButton radioButtonContactos = (RadioButton)findViewById(R.id.btnContactos);
		radioButtonContactos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		RadioButton radioButtonConfig = (RadioButton)findViewById(R.id.btnConfig);
		radioButtonConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup); 
		radioGroup.check(((RadioButton)findViewById(R.id.btnRegistros)).getId());
		// On Ok, every calls_log entity is deleted, the static list is cleared and the list is
		// rebuilt from the now empty table, which also hides the delete bar.
		ImageView imageButton = (ImageView)findViewById(R.id.btntrash);
		imageButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(CustomListView);
				alert.setTitle(CustomListView.getResources().getString(R.string.deleteallrecordsfromregister));
				 
				 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
						  // Loads the whole table and deletes each entity one by one.
						  List<Entity> inactive = DataFramework.getInstance().getEntityList("calls_log");
						  for (Iterator<Entity> iter = inactive.iterator(); iter.hasNext();) {
							   Entity e = iter.next();
							   e.delete();
							  }
						  		// The dialog callback runs on the UI thread. runOnUiThread
						  		// therefore runs its notify at once on the old adapter, while the
						  		// posted notify runs later on whichever adapter initializeAdapter
						  		// installed. Both casts hold because both adapters built here are
						  		// SimpleAdapter instances.
						  		CustomListViewValuesArr.clear();
						  		CustomListView.list.post(new Runnable() {
									
									public void run() {
										((BaseAdapter) CustomListView.list.getAdapter()).notifyDataSetChanged();		
									}
								});
						  		CustomListView.runOnUiThread(new Runnable() {
									
									public void run() {
										((SimpleAdapter) CustomListView.list.getAdapter()).notifyDataSetChanged();
									}
								});
						  		CustomListView.initializeAdapter ();
					  }
					});
				 
				 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					    // Canceled.
					  }
					});
				 
				 alert.show();
			}
		});
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics sessions start here and end in onStop, so each visible period of the screen is
	    // tracked once.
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
	protected void onResume() {
		super.onResume();
		// After the user taps another navigation button, that button is left checked here.
		// Re-checking registros on return restores the bar, and the listener ignores this button.
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup); 
		radioGroup.check(((RadioButton)findViewById(R.id.btnRegistros)).getId());
		
		try {
			// The database must be opened before initializeAdapter queries it. A failure is only
			// printed, and the queries below still run.
			DataFramework.getInstance().open(this, "com.i800.apps.hablaya");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setListData has no body, so initializeAdapter does all of the loading.
		setListData();
	    initializeAdapter ();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared DataFramework instance opened in onResume.
		DataFramework.getInstance().close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        // The favoritos item is given the trash icon and then acts as the clear-log button handled
        // in onOptionsItemSelected.
        favoriteItemMenu = menu.findItem(R.id.favoritos);
        if(favoriteItemMenu != null)
        {
        	favoriteItemMenu.setIcon(R.drawable.ic_trash_holo_dark);
        }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the same delete-all confirmation as the trash icon, with the same two
        // notifications and rebuild on Ok.
        if (item.getItemId() == R.id.favoritos) {

        	
			AlertDialog.Builder alert = new AlertDialog.Builder(CustomListView);
			alert.setTitle(CustomListView.getResources().getString(R.string.deleteallrecordsfromregister));
			 
			 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
					  List<Entity> inactive = DataFramework.getInstance().getEntityList("calls_log");
					  for (Iterator<Entity> iter = inactive.iterator(); iter.hasNext();) {
						   Entity e = iter.next();
						   e.delete();
						  }
					  		CustomListViewValuesArr.clear();
					  		CustomListView.list.post(new Runnable() {
								
								public void run() {
									((BaseAdapter) CustomListView.list.getAdapter()).notifyDataSetChanged();		
								}
							});
					  		CustomListView.runOnUiThread(new Runnable() {
								
								public void run() {
									((SimpleAdapter) CustomListView.list.getAdapter()).notifyDataSetChanged();
								}
							});
					  		CustomListView.initializeAdapter ();
				  }
				});
			 
			 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
				    // Canceled.
				  }
				});
			 
			 alert.show();
            
	    }
		// CLEAR_TOP reuses a ConfigActivity already in the task and closes the activities above
		// it.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, ConfigActivity.class);
			if (intent != null) {
				// Brings an existing instance of the target activity to the front.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
		}
		// Returns true for every item, so every menu selection is reported as handled.
		return true;
	}
	

	/**
	 * Acts only on isChecked. Checking one radio button also fires an unchecked event for the one
	 * it replaces, and that event must not start an activity.
	 */
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener 
	  = new CompoundButton.OnCheckedChangeListener(){
		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
		     if(isChecked){
		      if(buttonView.getId()==R.id.btnTeclado)
		      {
		    	  // The current activity is not finished, so it stays on the back stack beneath
		    	  // the screen that is opened.
		    	  startActivity(new Intent(RegistrosActivity.this, DialActivity.class));
		      }
		      else if(buttonView.getId()==R.id.btnRegistros)
		      {
		    	  // Already on this screen.
		      }
		      else if(buttonView.getId()==R.id.btnFavoritos)
		      {
		    	  startActivity(new Intent(RegistrosActivity.this, FavoritosActivity.class));
		      }
		      else if(buttonView.getId()==R.id.btnContactos)
		      {
		    	  startActivity(new Intent(RegistrosActivity.this, ContactosActivity.class));
		      }
		      else if(buttonView.getId()==R.id.btnConfig)
		      {
		    	  startActivity(new Intent(RegistrosActivity.this, ConfigActivity.class));
		      }
		      
		     }
		 }

		};
		
	 /**
	  * Called from onResume before initializeAdapter, but it has no body.
	  */
	 public void setListData()
	    {

		}
	 @SuppressLint("NewApi")
	 final void initializeAdapter () {

		 list=(ListView)findViewById(R.id.list);

			  List<Entity> categories = DataFramework.getInstance().getEntityList("calls_log", "", "fid desc");
			  CustomListViewValuesArr.clear();
			  for (Iterator<Entity> iter = categories.iterator(); iter.hasNext();) {
			   Entity ent = iter.next();
			   Call call = new Call();
			   call.setCompanyName(ent.getString("name"));
			   call.setPhone(ent.getString("phone_number"));
			   call.setFechaIni(ent.getString("fecha_inicio"));
			   call.setFechaFin(ent.getString("fecha_fin"));
			   call.setDuration(ent.getString("duration"));
			   call.setAcceso(ent.getString("acceso"));
			   call.setPin(ent.getString("pin"));
			   System.out.println(ent.getString("name"));
			   System.out.println(ent.getString("fecha_inicio"));
				  
				   CustomListViewValuesArr.add(call);
			  }
			  list.setFastScrollEnabled(isFastScroll);
				if (isFastScroll) {
		            // setFastScrollAlwaysVisible exists only from Honeycomb onward, hence the
		            // version check and the NewApi suppression.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						list.setFastScrollAlwaysVisible(true);
	
		            }
		            list.setAdapter(new FastScrollAdapter(CustomListView, R.layout.listviewregister_row, R.id.name));
	

		        } else {
		            // The adapter runs its own grouped queries in its constructor and does not
		            // read CustomListViewValuesArr.
		            list.setAdapter(new SimpleAdapter(CustomListView, R.layout.listviewregister_row, R.id.name));
	
		        }
				
			    // The delete bar is shown only when at least one call is loaded. INVISIBLE keeps
			    // its space in the layout.
			    LinearLayout lydelete = (LinearLayout)findViewById(R.id.lytdelete);
			  if(CustomListViewValuesArr.size() > 0)
			  {
				  lydelete.setVisibility(View.VISIBLE);
			  }
			  else
			  {
				  lydelete.setVisibility(View.INVISIBLE);
			  }

			  

	}
	 /**
	  * The sections field has no initializer on purpose. SimpleAdapter's constructor calls
	  * prepareSections and onSectionAdded before this subclass's field initializers would run, and
	  * an initializer would reset the filled array afterwards.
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
	            // Clamps an index past the end to the last section, so with 3 sections a request
	            // for section 5 returns section 2's list position.
	            if (section >= sections.length) {
	                section = sections.length - 1;
	            }
	            return sections[section].listPosition;
	        }

	        @Override
	        public int getSectionForPosition(int position) {
	            // Clamps a position past the end to the last row, then returns the section index
	            // stored on that row.
	            if (position >= getCount()) {
	                position = getCount() - 1;
	            }
	            return getItem(position).sectionPosition;
	        }
	    }
	 /**
	  * The constructor builds all rows at once. For each distinct start date it adds one SECTION
	  * row, followed by one ITEM row for each distinct name called on that date, labelled with
	  * that name's call count.
	  */
	 static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

	        private final static int[] COLORS = new int[] {
	                R.color.white, R.color.white, R.color.white, R.color.white
	        };

	        /**
	         * Static, so every new adapter replaces the inflater that all instances share.
	         */
	        private static LayoutInflater inflater=null;

	        // Doubles single quotes so a value can be embedded in an SQL string literal.
	        private static String escapeSql(String value) {
	            return value == null ? null : value.replace("'", "''");
	        }

	        public SimpleAdapter(Context context, int resource, int textViewResourceId) {
	            super(context, resource, textViewResourceId);
	            inflater = (LayoutInflater)context.
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			  // The group-by clause is passed inside the where argument, which yields one row per
			  // distinct fecha_inicio, ordered by fid descending.
			  List<Entity> categories = DataFramework.getInstance().getEntityList("calls_log", "1=1 group by fecha_inicio", "fid desc");
			  Iterator<Entity> iter = categories.iterator();
			  ArrayList<Call> listViewCategories = new ArrayList<Call>();
			  int count = 0;
			  while(iter.hasNext())
			  {
			   Entity ent = iter.next();
			   Call call = new Call();call.setFechaIni(ent.getString("fecha_inicio"));	call.setCompanyName(ent.getString("name"));
			   System.out.println(ent.getString("name"));
			   System.out.println(ent.getString("fecha_inicio"));
				   listViewCategories.add(call);  
				   count++;
			  }

	            int sectionsNumber = count;
	            // Sized to the number of distinct dates before any section is added, so that
	            // onSectionAdded can index into the array.
	            prepareSections(sectionsNumber);

	            // Worked example: date A with 2 names and date B with 1. Section A takes list
	            // position 0 and its items 1 and 2. The trailing increment moves listPosition to
	            // 3, so section B takes 3 and its item 4, while sectionPosition goes from 0 to 1.
	            int sectionPosition = 0, listPosition = 0;
	            for (int i = 0; i < sectionsNumber; i++) {
	                String section = listViewCategories.get(i).getFechaIni();
	                String data = listViewCategories.get(i).getCompanyName();
	                Item sectionItem = new Item(Item.SECTION, section, "", 0);
	                sectionItem.sectionPosition = sectionPosition;
	                sectionItem.listPosition = listPosition;
	                onSectionAdded(sectionItem, sectionPosition);
	                add(sectionItem);
	                
					  // Gets the distinct names for this date. escapeSql keeps any quote in the
					  // date from breaking the SQL literal, and count is reused for the number of
					  // names.
					  iter = DataFramework.getInstance().getEntityList("calls_log", "fecha_inicio ='"+escapeSql(section)+"'  group by name", "fid desc", "").iterator();
					  count = 0;
					  ArrayList<Call> listViewData = new ArrayList<Call>();
					  while(iter.hasNext())
					  {
					   Entity ent = iter.next();
					   Call call = new Call();
					   call.setCompanyName(ent.getString("name"));
					   listViewData.add(call);
						   count++;
					  }
	                
	                
					  for(int j=0;j<count;j++)
				        {
							// Counts the rows matching both this date and this name. The row shows
							// the name followed by that count in brackets, realName keeps the bare
							// name for lookups, and numLlamadas stores the count.
							int numllamadas = DataFramework.getInstance().getEntityListCount("calls_log", "fecha_inicio ='"+escapeSql(section)+"' and name = '"+ escapeSql(listViewData.get(j).getCompanyName())+"'");
			                    Item dataItem = new Item(Item.ITEM, listViewData.get(j).getCompanyName()+"   ("+numllamadas+")",listViewData.get(j).getCompanyName(),numllamadas);
			                    dataItem.sectionPosition = sectionPosition;
			                    dataItem.listPosition = ++listPosition;
			                    add(dataItem);
				        }
	                sectionPosition++;
	                listPosition++;
	            }
	        }

	        /**
	         * Empty hooks that FastScrollAdapter overrides to record the section rows while the
	         * constructor runs.
	         */
	        protected void prepareSections(int sectionsNumber) {}

	        protected void onSectionAdded(Item section, int sectionPosition) {}

	        
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	ViewHolder viewHolder;
	        	View vi=convertView;
		        if(convertView==null){
		            vi = inflater.inflate(R.layout.listviewregister_row, null);
		            viewHolder = new ViewHolder();
		            viewHolder.text = (TextView) vi.findViewById(R.id.name);
		            viewHolder.info = (ImageView) vi.findViewById(R.id.info);
		            vi.setTag(viewHolder);
		            viewHolder.text.setTextColor(Color.WHITE);
		            Item dataItem = getItem(position);

		            if (dataItem.type == Item.SECTION) {
		            	RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.layout); 
		            	layout.setBackgroundResource(R.color.fondo );
		            	viewHolder.text.setBackgroundResource(R.color.fondo );
		            	String valor = dataItem.text;
		            			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd-MM-yyyy");
								Date ahora = new Date();
								Date fecha;
								try {
									fecha = formatoDelTexto.parse(valor);
									int diffInDays = PhoneBroadcastReceiver.diferenciasDeFechas(fecha,ahora);
									if(diffInDays == 0) 
									{
										valor = CustomListView.getResources().getString(R.string.hoy);
									}
									else if (diffInDays == 1) 
									{
										valor = CustomListView.getResources().getString(R.string.ayer);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}	            			
		            	viewHolder.text.setText(valor);
		            	viewHolder.info.setVisibility(View.INVISIBLE);
		            }
		            else
		            {
		            	String datosLlamada = dataItem.text;
		            	viewHolder.text.setText(datosLlamada);
		            	// Listeners are created again on every bind so that they capture this
		            	// row's position, not the position of the row that used the recycled view
		            	// before.
		            	viewHolder.text.setOnClickListener(new OnItemClickListener( position ));  
		            	viewHolder.info.setOnClickListener(new OnItemClickInfoListener( position ));  
		            	viewHolder.text.setOnLongClickListener(new OnLongDeleteClickListener( position ));  
		            }
		        }
		        else 
		        {
		        	// A recycled view reuses the holder stored as its tag instead of calling
		        	// findViewById again.
		        	viewHolder = (ViewHolder) vi.getTag();
		            Item dataItem = getItem(position);
		            viewHolder.text.setTextColor(Color.WHITE);
		            /************  Set Model values in Holder elements ***********/
		            if (dataItem.type == Item.SECTION) {
		            	RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.layout); 
		            	layout.setBackgroundResource(R.color.fondo);
		            	viewHolder.text.setBackgroundResource(R.color.fondo);
		            	String valor = dataItem.text;
		            			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd-MM-yyyy");
								Date ahora = new Date();
								Date fecha;
								try {
									fecha = formatoDelTexto.parse(valor);
									int diffInDays = PhoneBroadcastReceiver.diferenciasDeFechas(ahora,fecha);
									if(diffInDays == 0) 
									{
										valor = CustomListView.getResources().getString(R.string.hoy);
									}
									else if (diffInDays == 1) 
									{
										valor = CustomListView.getResources().getString(R.string.ayer);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}	            			
		            	viewHolder.text.setText(valor);
		            	viewHolder.info.setVisibility(View.INVISIBLE);
		            }
		            else
		            {
		            	String datosLlamada = dataItem.text;
		            	viewHolder.text.setText(datosLlamada);
		            	viewHolder.text.setOnClickListener(new OnItemClickListener( position ));  
		            	viewHolder.info.setOnClickListener(new OnItemClickInfoListener( position ));  
		            	viewHolder.text.setOnLongClickListener(new OnLongDeleteClickListener( position ));  
		            }
		        }
	            return vi;
	    }
	        
	        
	        /**
	         * Long-pressing a name row opens the same dialog as the trash icon, and on Ok it
	         * deletes every calls_log entity, not only that name's entries. It returns false, so
	         * the long press is reported as not consumed.
	         */
	        private class OnLongDeleteClickListener implements View.OnLongClickListener {        
	        	private int mPosition;

	        	OnLongDeleteClickListener(int position){

	        	mPosition = position;

	        	}

	        	@Override

	        	public boolean onLongClick(View v) {
	        		final Item dataItem = getItem(mPosition);

		            // Section rows and missing items return without showing a dialog.
		            if(dataItem == null || dataItem.type != Item.ITEM) {

		                return false;
		            }
		            
		        		AlertDialog.Builder alert = new AlertDialog.Builder(CustomListView);
		    			alert.setTitle(CustomListView.getResources().getString(R.string.deleteallrecordsfromregister));
		    			 
		    			 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    				  public void onClick(DialogInterface dialog, int whichButton) {
		    					  List<Entity> inactive = DataFramework.getInstance().getEntityList("calls_log");
		    					  for (Iterator<Entity> iter = inactive.iterator(); iter.hasNext();) {
		    						   Entity e = iter.next();
		    						   e.delete();
		    						  }
		    					  		CustomListViewValuesArr.clear();
		    					  		CustomListView.list.post(new Runnable() {
		    								
		    								public void run() {
		    									((BaseAdapter) CustomListView.list.getAdapter()).notifyDataSetChanged();		
		    								}
		    							});
		    					  		CustomListView.runOnUiThread(new Runnable() {
		    								
		    								public void run() {
		    									((SimpleAdapter) CustomListView.list.getAdapter()).notifyDataSetChanged();
		    								}
		    							});
		    					  		CustomListView.initializeAdapter ();
		    				  }
		    				});
		    			 
		    			 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    				  public void onClick(DialogInterface dialog, int whichButton) {
		    				    // Canceled.
		    				  }
		    				});
		    			 
		    			 alert.show();
		            
	        		return false;
	        	}
	        	
	        }
	        
			/**
			 * Finds the first Call whose company name equals the row's realName, which is the
			 * newest such call given the fid descending order, and opens InfoLlamadasActivity with
			 * that call's name, phone and start date. If no call matches, nothing happens.
			 */
			private class OnItemClickInfoListener implements OnClickListener {        
	        	private int mPosition;

	        	OnItemClickInfoListener(int position){

	        	mPosition = position;

	        	}

	        	@Override

	        	public void onClick(View arg0) {
	        		RegistrosActivity sct = CustomListView;
		            final Item dataItem = getItem(mPosition);

		            if(dataItem == null || dataItem.type != Item.ITEM) {

		                return;
		            }
		            final String valor = dataItem.realName;
		            int position=0;
	        		Iterator<Call> it=CustomListViewValuesArr.iterator();
	        		while(it.hasNext()){
	        			Call ent =  it.next();
	        			if(valor.equals(ent.getCompanyName()))
	        			{
	        				Intent intent = new Intent(CustomListView, InfoLlamadasActivity.class);
	        				intent.putExtra("name", dataItem.realName);
	        				intent.putExtra("phone",ent.getPhone());
	        				intent.putExtra("fecha_inicio",ent.getFechaIni());
	        			    sct.startActivity(intent);
	        				break;
	        			}
	        			position++;
	        		}

	        	}
	        	
	        }

	        /**
	         * Places a call to the tapped name's most recent number, unless the stored default pin
	         * equals the literal checked below. In that case a dialog offers to open
	         * ConfigActivity, and choosing it also finishes this screen.
	         */
	        private class OnItemClickListener implements OnClickListener {        
	        	private int mPosition;

	        	OnItemClickListener(int position){

	        	mPosition = position;

	        	}

	        	@Override

	        	public void onClick(View arg0) {
	        		
	        		if("00000000000".equals(DataStore.mDefaultPin))
	        		{
	        			CustomListView.runOnUiThread(new Runnable() {
							
							public void run() {
		        		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomListView);
		        		 
		        		        // set title
		        		        alertDialogBuilder.setTitle(CustomListView.getResources().getString(R.string.alertPinSinIntroducirTitulo));
		        		 
		        		        // set dialog message
		        		        alertDialogBuilder
		        		                .setMessage(CustomListView.getResources().getString(R.string.alertPinSinIntroducir))
		        		                .setCancelable(false)
		        		                .setPositiveButton(CustomListView.getResources().getString(android.R.string.yes),new DialogInterface.OnClickListener() {
		        		                    public void onClick(DialogInterface dialog,int id) {
		        		                    	// if this button is clicked, open the settings
		        		                    	// and close the current activity
		        		                    	Intent mainIntent = new Intent().setClass(CustomListView, ConfigActivity.class);
		        		                    	CustomListView.startActivity(mainIntent);
		        		                    	CustomListView.finish();
		        		                    }
		        		                  })
		        		                .setNegativeButton(CustomListView.getResources().getString(android.R.string.no),new DialogInterface.OnClickListener() {
		        		                    public void onClick(DialogInterface dialog,int id) {
		        		                        // if this button is clicked, just close the dialog
		        		                        dialog.cancel();
		        		                       
		        		                    }
		        		                });
		        		 
		        		        // create alert dialog
		        		        AlertDialog alertDialog = alertDialogBuilder.create();
		        		 
		        		        // show it
		        		        alertDialog.show();	        				
		        			}
		        		});

	        		}
	        		else
	        		{
		        		RegistrosActivity sct = CustomListView;
			            final Item dataItem = getItem(mPosition);
	
			            if(dataItem == null || dataItem.type != Item.ITEM) {
	
			                return;
			            }
		        		
			            // realName is the bare name without the count, as the stored company names
			            // hold it, brackets included.
			            final String valor = dataItem.realName;
			            int position=0;
		        		Iterator<Call> it=CustomListViewValuesArr.iterator();
		        		while(it.hasNext()){
		        			Call ent =  it.next();
		        			if(valor.equals(ent.getCompanyName()))
		        			{
			        			String toDial = ent.getPhone();
					        	// Strips whitespace, then turns a leading plus into a 00 prefix.
					        	// For example, "+34 600 111" becomes "34600111" and then
					        	// "0034600111", while "+0034..." only loses the plus because it
					        	// already starts with 00.
					        	toDial = toDial.replaceAll("\\s+", "");
					        	toDial = toDial.replaceAll(" ", "");
					        	if (toDial.indexOf("+") == 0)
					        	{
									toDial = toDial.replaceAll("\\+", "");
					        		if (!toDial.startsWith("00"))
					        		{
					        			toDial = "00" + toDial;
					        		}
					        	}
		    	            	// The dial string is the access number, two pause keys, the
		    	            	// default pin, four pause keys and then the cleaned number.
		    	            	String numeroModificado = DataStore.mNumAcceso + DataStore.mPauseKey + DataStore.mPauseKey + DataStore.mDefaultPin + DataStore.mPauseKey + DataStore.mPauseKey + DataStore.mPauseKey + DataStore.mPauseKey + toDial;
		    					// Recorded before the call starts. lastPhoneCalled keeps the
		    					// stored number as it was, not the cleaned one.
		    					DataStore.isMyCall = true;
		    					DataStore.lastPhoneCalled = ent.getPhone();
		    					// ACTION_CALL dials immediately without a confirmation screen, and
		    					// Android allows it only with the CALL_PHONE permission.
		    					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numeroModificado));
		    					sct.startActivity(intent);		        				
		        				break;
		        			}
		        			position++;
		        		}
	
	        		}

	        	}
	        	
	        }

	        @Override
	        public int getViewTypeCount() {
	            // Must match the two Item types, because ListView requires each value from
	            // getItemViewType to lie between 0 and this count minus one.
	            return 2;
	        }

	        @Override
	        public int getItemViewType(int position) {
	            return getItem(position).type;
	        }

	        @Override
	        public boolean isItemViewTypePinned(int viewType) {
	            // Section rows stay pinned at the top of the PinnedSectionListView while their
	            // items scroll beneath them.
	            return viewType == Item.SECTION;
	        }
	    }

	    /**
	     * A single list row. text is what the row displays, and realName is the bare name used to
	     * match against CustomListViewValuesArr. Section rows carry an empty realName and a
	     * numLlamadas of 0, and sectionPosition and listPosition are set after construction.
	     */
	    static class Item {

	        public static final int ITEM = 0;
	        public static final int SECTION = 1;

	        public final int type;
	        public final String text;
	        public final String realName;

	        public int sectionPosition;
	        public int listPosition;
	        public final int numLlamadas;

	        public Item(int type, String text,String realname, int numLlamadas) {
	            this.type = type;
	            this.text = text;
	            this.numLlamadas = numLlamadas;	            
	            this.realName = realname;
	        }

	        @Override
	        public String toString() {
	            // Returning the display text keeps ArrayAdapter's default toString-based behaviour
	            // consistent with what the row shows.
	            return text;
	        }
	    }

	    /**
	     * Cached row views, stored as the row's tag so that recycled rows skip the findViewById
	     * lookups.
	     */
	    public static class ViewHolder {
	        public ImageView info;
	        public TextView text;
	    }
	
	/**
	 * Left empty; the clicks on this screen are handled by the anonymous and nested listeners.
	 */
	@Override
	public void onClick(View view) {
	}
}
