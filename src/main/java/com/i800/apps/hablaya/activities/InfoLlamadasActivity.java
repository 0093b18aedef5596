/*
 * Lists the logged calls for one name and opens a detail screen for a tapped call. init copies the
 * name, phone and start-date extras into static fields and opens the DataFramework connection;
 * initializeAdapter then reads the calls_log rows for that name into the static
 * CustomListViewValuesArr and builds an adapter from it. SimpleAdapter turns that list into one
 * pinned section header followed by a row per call, and its click listener starts
 * InfoCallDetailsActivity with the row's name, date and time. The static CustomListView points at
 * the current instance so the nested static classes can use it as context and to start activities.
 */
package com.i800.apps.hablaya.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.android.dataframework.Entity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.model.Call;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfoLlamadasActivity extends SherlockFragmentActivity implements View.OnClickListener{
	
	private static ListView list;
	/**
	 * Set in onCreate before the adapter is built; the static adapters use it as their context and
	 * to start InfoCallDetailsActivity.
	 */
	public static InfoLlamadasActivity CustomListView = null;
	/**
	 * Static and shared with SimpleAdapter's constructor, which reads it once; it must be filled
	 * before the adapter is created.
	 */
	public static ArrayList<Call> CustomListViewValuesArr = new ArrayList<Call>();
	private boolean hasHeaderAndFooter;
	private boolean addPadding;
	/**
	 * false, so initializeAdapter always takes the SimpleAdapter branch; true switches to
	 * FastScrollAdapter, with the fast-scroll thumb always shown from Honeycomb on.
	 */
	private boolean isFastScroll = false;
	private boolean isShadowVisible = true;	
	/**
	 * These statics outlive an instance and are overwritten only when a launch brings extras.
	 */
	public static String mName = null;
	public static String mPhone = null;
	public static String mFechaInicio = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infollamada_activity);
        // Assigned before init and initializeAdapter because the adapter constructor receives it
        // as its context.
        InfoLlamadasActivity.CustomListView = this;
        init(); 
        try{
        getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
  		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.tab3));
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        // Runs after init so mName and the database connection are ready for the query.
        initializeAdapter();
        	
    }
	
	@Override
    public void onStart() 
    {
	  super.onStart();
	  
	  EasyTracker.getInstance(this).activityStart(this);
      FlurryAgent.onStartSession(InfoLlamadasActivity.this, "MX9Q26PVBSFHTDY8CVHP");
      
    }

	@Override
    public void onStop() 
    {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this); 
	  FlurryAgent.onEndSession(InfoLlamadasActivity.this);
	  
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
        getSupportMenuInflater();
        
        return true;
    }
 
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	item.getItemId();
    	
    	
      switch (item.getItemId()) 
      {
              case android.R.id.home:
            	  // The up arrow leads to RegistrosActivity, clearing the activities above an
            	  // existing one in the task.
            	  Intent intent = new Intent (this, RegistrosActivity.class);
            	  if (intent != null) 
            	  {
          			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          			startActivity(intent);
          			
          		  }
                  break;

      }
      return true;
  }
 
	private void init()
	{
		Bundle extras = getIntent().getExtras();
		try 
		{
			// With no extras, as when InfoCallDetailsActivity's up arrow returns here, the statics
			// keep the values from the previous launch.
			if(extras != null)
		    {		        	 	
	        	InfoLlamadasActivity.mName = (extras.getString("name")); 
	        	InfoLlamadasActivity.mPhone = (extras.getString("phone"));
	        	InfoLlamadasActivity.mFechaInicio = (extras.getString("fecha_inicio"));	        	
		    }
			/*********************************************************
	         * Conector a la Base de Datos
	         *********************************************************/
			DataFramework.getInstance().open(InfoLlamadasActivity.this, "com.i800.apps.hablaya");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) 
	{
	}
    @SuppressLint("NewApi")
	private void initializeAdapter()
    {
    	// The query matches the name exactly, with single quotes doubled so an apostrophe stays
    	// inside the SQL literal; a null mName becomes the text "null". Rows come back in
    	// descending fid order.
    	list = (ListView) findViewById(R.id.list);
    	
    	/****************************************************************
         * Conexion con DB para extracion de Datos
         ****************************************************************/
    	
        List<Entity> llamadas = 
        			DataFramework.getInstance()
        			.getEntityList("calls_log",
        						   "name ='" + String.valueOf(InfoLlamadasActivity.mName).replace("'", "''") + "'", 
        						   "fid desc");
        
        // Cleared first because the static list survives across instances; without it, reopening
        // the screen would append the same calls again.
        InfoLlamadasActivity.CustomListViewValuesArr.clear();
        Iterator<Entity> iter = llamadas.iterator();
        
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
            
        	InfoLlamadasActivity.CustomListViewValuesArr.add(call);
            
        }              
		
		/************* Creando Array Adapter Configurado *********/
        list.setFastScrollEnabled(isFastScroll);
        
        if (isFastScroll) 
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                list.setFastScrollAlwaysVisible(true);
            }
            list.setAdapter(new FastScrollAdapter(InfoLlamadasActivity.CustomListView,
            										  android.R.layout.simple_list_item_1,
            										  android.R.id.text1));
        }
        else
        {
    		// The layout and id passed here serve only ArrayAdapter's base constructor; getView
    		// inflates listviewinfo_row itself.
    		list.setAdapter( new SimpleAdapter(InfoLlamadasActivity.CustomListView,
    										   R.layout.listview_row, R.id.numacceso));
        }
                
    }
    
    /*****************************************************************
    *   Class SimpleAdapter extends ArrayAdapter, de creacion de la Lista
    *****************************************************************/
    
    static class SimpleAdapter extends ArrayAdapter<Item>
	        implements PinnedSectionListView.PinnedSectionListAdapter
    {
    	private Context mContext = null;
	    /**
	     * Static, so each new SimpleAdapter replaces the inflater used by every instance.
	     */
	    private static LayoutInflater inflater = null;
	    private final static int[] COLORS = new int[] 
	    					{ R.color.white, R.color.white, R.color.white, R.color.white};

	    public SimpleAdapter(Context context, int resource, int textViewResourceId) 
	    {
	        super(context, resource, textViewResourceId);
	        mContext = context;
	        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // One section only. Example: three calls give position 0 for the section labelled "A"
	        // ('A' + 0), positions 1 to 3 for the calls, sectionPosition 0 for all, and getCount
	        // of 4.
	        final int sectionsNumber = 1;
	        prepareSections(sectionsNumber);
	        int sectionPosition = 0, listPosition = 0;
	        
	        for (char i = 0; i < sectionsNumber; i++) 
	        {
	            Item section = new Item(Item.SECTION, String.valueOf((char) ('A' + i)),"","");
	            section.sectionPosition = sectionPosition;
	            section.listPosition = listPosition++;
	            // These hooks run from the constructor, so a FastScrollAdapter override executes
	            // before that subclass's own field initializers would.
	            onSectionAdded(section, sectionPosition);
	            add(section);
	            
	            // The calls are copied into Items at construction, so later changes to
	            // CustomListViewValuesArr show only after a new adapter is built.
	            for (Call call : CustomListViewValuesArr) 
	            {
	            	Item item = new Item(Item.ITEM, 
	               						call.getCompanyName(),
	               						call.getFechaIni(),
	               						call.getHoraIni() 
	               						);
	            	
		            item.sectionPosition = sectionPosition;
		            item.listPosition = listPosition++;
		            add(item);
	            }	            
	            sectionPosition++;
	        }
	    }

	    protected void prepareSections(int sectionsNumber) {}
	    protected void onSectionAdded(Item section, int sectionPosition) {}

	    
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        View vi=convertView;
	        
	        // A fresh row gets a ViewHolder stored as its tag, so recycled rows skip the
	        // findViewById lookups.
	        if (convertView==null)
	        {	
	            vi = inflater.inflate(R.layout.listviewinfo_row, null);
	            
				/****** Pinto los Registros en el Listview *********/
	            ViewHolder holder = new ViewHolder();
	            holder.text = (TextView) vi.findViewById(R.id.name);
	            holder.text1 = (TextView) vi.findViewById(R.id.fecha);
	            holder.image = (ImageView) vi.findViewById(R.id.info);
	            vi.setTag(holder);
	            holder.text.setTextColor(Color.WHITE);
	         	
	            final Item item = getItem(position);
	            // Section rows take the fondo background and hide the date and info icon, leaving
	            // only the label.
	            if (item.type == Item.SECTION)
	            {	
	    				RelativeLayout lyt = (RelativeLayout)vi.findViewById(R.id.layout);		
	    				lyt.setBackgroundResource(R.color.fondo);
	    				holder.text.setBackgroundResource(R.color.fondo);
	            	holder.text.setText(item.text);
	            	holder.text1.setVisibility(View.INVISIBLE);
	    			holder.image.setVisibility(View.INVISIBLE);
	    			
	            }
	            else
	            {
	            	// Both the name text and the whole row get a listener, so a tap on either
	            	// opens the details.
	            	holder.text.setOnClickListener(new OnItemClickListener( position,holder));	            
	            	holder.text.setText(item.text);
	            	holder.text1.setText(item.fecha + " " +item.hora);
	            	vi.setOnClickListener(new OnItemClickListener(position, holder));
	            }
            
	        }
	        else
	        {
	        	
	            // getItemViewType keeps separate recycle pools for sections and calls, so a
	            // recycled view always matches this item's type.
	            final ViewHolder holder = (ViewHolder) vi.getTag();            
	            final Item item = getItem(position);
	            if (item.type == Item.SECTION)
	            {	
	            	RelativeLayout lyt = (RelativeLayout)vi.findViewById(R.id.layout);
	    			lyt.setBackgroundResource(R.color.fondo);
	    			holder.text.setBackgroundResource(R.color.fondo);
	            	holder.text.setText(item.text);
	            	holder.text1.setVisibility(View.INVISIBLE);
	            }
	            else
	            { 
	            	holder.text.setOnClickListener(new OnItemClickListener( position,holder));            	
	               	try
	               	{
	               		holder.text.setText(item.text);
		               	holder.text1.setText(item.fecha + " " +item.hora);
		               	vi.setOnClickListener(new OnItemClickListener(position, holder));
               		}
	               	catch(Exception e)
	               	{
	               		e.printStackTrace();
	               	}

	            }
	        }
	        return vi;
	    }
	    
	  	    
	    @Override
	    public int getViewTypeCount() 
	    {
	        // Item.ITEM is 0 and Item.SECTION is 1, inside the range 0 to count minus 1 that
	        // ListView requires; adding a type means raising this count.
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position)
	    {
	        return getItem(position).type;
	    }

	    @Override
	    public boolean isItemViewTypePinned(int viewType) 
	    {
	        // PinnedSectionListView keeps rows of this type pinned at the top while the list
	        // scrolls.
	        return viewType == Item.SECTION;
	    }
	    
	    private class OnItemClickListener  implements View.OnClickListener 
	    {   
	    	/**
	    	 * Fixed when the row is bound; getView installs a new listener on every bind, so it
	    	 * matches the row's current position.
	    	 */
	    	private int mPosition;
	    	private ViewHolder holder = null;
	    
	    	
	    	OnItemClickListener(int position,ViewHolder view)
	    	{
	    		mPosition = position;
	    		holder = view;
	    	
	    	}
	 
	    	@Override           
	    	public void onClick(View v) 
	    	{
	    		final Intent intent = new Intent(InfoLlamadasActivity.CustomListView, InfoCallDetailsActivity.class);
	    			
				// The item is looked up at click time; its text, date and time fill the three
				// extras InfoCallDetailsActivity.init queries by.
				final Item item = getItem(mPosition);
	    								
				intent.putExtra("name", item.text);
				intent.putExtra("fecha_inicio", item.fecha);
				intent.putExtra("hora_inicio", item.hora);
				
				InfoLlamadasActivity.CustomListView.startActivity(intent);
	    	}   		
	    }

	 }
    
    
    /********* Clase ViewHolder  ******/
     public static class ViewHolder 
	    {
	    	public TextView text;
	        public TextView text1;
	        public TextView textWide;
	        public ImageView image;
	    }
	    
	    static class FastScrollAdapter extends SimpleAdapter implements SectionIndexer 
	    {
	    	/**
	    	 * Has no initializer on purpose: the superclass constructor fills it through
	    	 * prepareSections and onSectionAdded, and an initializer would run afterwards and wipe
	    	 * it.
	    	 */
	    	private Item[] sections;

	        public FastScrollAdapter(Context context, int resource, int textViewResourceId) 
	        {
	        	super(context, resource, textViewResourceId);
	        }

	        @Override
	        protected void prepareSections(int sectionsNumber) 
	        {
	        	sections = new Item[sectionsNumber];
	        }

	        @Override
	        protected void onSectionAdded(Item section, int sectionPosition)
	        {
	        	sections[sectionPosition] = section;
	        }

	       
	        @Override
	        public Item[] getSections() 
	        {
	        	return sections;
	        }

	        @Override
	        public int getPositionForSection(int section) 
	        {
	            // Out-of-range sections clamp to the last one; with one section, a request for
	            // section 3 becomes 0 and returns listPosition 0.
	            if (section >= sections.length) 
	            {
	            	section = sections.length - 1;
	            }
	            return sections[section].listPosition;
	        }

	        @Override
	        public int getSectionForPosition(int position) 
	        {
	        	// The section row is always added, so getCount is at least 1 and the clamp never
	        	// yields -1.
	        	if (position >= getCount()) 
	        	{
	        		position = getCount() - 1;
	        	}
	            return getItem(position).sectionPosition;
	        }
	    }
	    
	    static class Item {
	        public static final int ITEM = 0;
	        /**
	         * These values double as the adapter's view types, so they must stay within 0 to
	         * getViewTypeCount() minus 1.
	         */
	        public static final int SECTION = 1;
	        public final int type;
	        public final String text;
	        public final String fecha;
	        public final String hora;
	        /**
	         * Both positions are set by SimpleAdapter's constructor after the Item is created.
	         */
	        public int sectionPosition;
	        public int listPosition;

	        public Item(int type, String text, String fecha, String hora) 
	        {
	            	this.type = type;
	                this.text = text;
	                this.fecha = fecha;
	                this.hora = hora;
	        }

	        
	        
	        @Override
	        public String toString() 
	        {
	            // Fast scroll and ArrayAdapter's default row rendering show an item through
	            // toString, here its text.
	            return text;
	        }
	    }

}
