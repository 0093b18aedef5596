/*
 * Keeps a local SQLite log of calls in a single table, where each row holds a name, source and
 * destination numbers, a date, a duration and an optional image blob. Rows travel in and out as
 * HashMaps keyed by the strings "KEY_ID", "KEY_NAME", "KEY_PH_NO", "KEY_DEST_PH_NO", "KEY_DATE"
 * and "KEY_DUR", not by the column names. The image is written only by insertCall and read only
 * through getImage, so the map-based reads never carry it. A schema upgrade drops the table and
 * recreates it, losing every stored call.
 */
package com.i800.apps.hablaya.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CallsDatabaseHelper extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "contactsManager";
 
    // Calls table name
    private static final String TABLE_CALLS = "reg_cals";
 
    // Calls Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_DEST_PH_NO = "dest_phone_number";
    private static final String KEY_DATE = "date";
    private static final String KEY_DUR = "duration";
    private static final String KEY_IMG = "image";
    
 
    public CallsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes used by getAllCalls and getCallInfo: 0 id, 1
        // name, 2 phone_number, 3 dest_phone_number, 4 date, 5 duration, 6 image. Reordering
        // columns breaks those reads. INTEGER PRIMARY KEY makes id an alias of the rowid, so
        // inserts that omit it get one assigned.
        String CREATE_CALLS_TABLE = "CREATE TABLE " + TABLE_CALLS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_NAME + " TEXT," 
                + KEY_PH_NO + " TEXT,"
                + KEY_DEST_PH_NO + " TEXT," 
                + KEY_DATE + " TEXT,"
                + KEY_DUR + " TEXT,"
                + KEY_IMG + " BLOB"
                +")";
        db.execSQL(CREATE_CALLS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
 
        // Create tables again
        onCreate(db);
    }
     
    /**
     * Storing call details in database
     * */
    public void insertCall(HashMap<String, String> queryValues, byte[] img ){
        SQLiteDatabase database = this.getWritableDatabase();
        // A key missing from the map puts null into that column; no id is set, so SQLite assigns
        // it.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, queryValues.get("KEY_NAME"));
        values.put(KEY_PH_NO, queryValues.get("KEY_PH_NO"));
        values.put(KEY_DEST_PH_NO, queryValues.get("KEY_DEST_PH_NO"));
        values.put(KEY_DATE, queryValues.get("KEY_DATE"));
        values.put(KEY_DUR, queryValues.get("KEY_DUR"));
        values.put(KEY_IMG, img);
        // insert returns -1 on failure, but the result is discarded, so callers cannot tell
        // whether the row was stored.
        database.insert(TABLE_CALLS, null, values);
        database.close(); 
    }
 
    /**
     * Updating a call
     * */
    public int updateCall(HashMap<String, String> queryValues){
        SQLiteDatabase database = this.getWritableDatabase();
        // All five text columns are overwritten, so a key absent from the map sets that column to
        // null; the image column is left as it was.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, queryValues.get("KEY_NAME"));
        values.put(KEY_PH_NO, queryValues.get("KEY_PH_NO"));
        values.put(KEY_DEST_PH_NO, queryValues.get("KEY_DEST_PH_NO"));
        values.put(KEY_DATE, queryValues.get("KEY_DATE"));
        values.put(KEY_DUR, queryValues.get("KEY_DUR"));
        // Returns the number of rows changed: 1 when KEY_ID matches an existing id, 0 when it
        // matches none.
        return database.update(TABLE_CALLS, values, KEY_ID + " = ?", new String[] { queryValues.get("KEY_ID") });
    }
    
    /**
     * Delete a call
     * */
    public void deleteCall(String id){
        SQLiteDatabase database = this.getWritableDatabase();
    	// The id is bound as a parameter; an unknown id deletes nothing and raises no error.
    	String deleteQuery = "DELETE FROM  "+ TABLE_CALLS + " where "+ KEY_ID +" = ?";         	
        database.execSQL(deleteQuery, new Object[] { id });
    }
    
    /**
     * Delete all calls
     * */
    public void deleteAllCalls(){
        SQLiteDatabase database = this.getWritableDatabase();
    	// Removes every row but keeps the table, so ids continue from the rowid rules rather than
    	// the schema being rebuilt.
    	String deleteQuery = "DELETE FROM  "+ TABLE_CALLS; 
        database.execSQL(deleteQuery);
    }
     
    /**
     * Get list of calls from database with sorting and oder by
     * */
    public ArrayList<HashMap<String, String>> getAllCalls(String sortOrder) {
        ArrayList<HashMap<String, String>> callArrayList = new ArrayList<HashMap<String, String>>();
        
        // sortOrder is concatenated into the SQL as is, so it must be a valid ordering term such
        // as "date DESC"; an empty string leaves a bare ORDER BY, which SQLite rejects.
        String selectQuery = "SELECT  * FROM " + TABLE_CALLS + " ORDER BY " + sortOrder;
         
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> callMap = new HashMap<String, String>();
                // Reads by position, matching the column order in onCreate; index 6, the image, is
                // skipped.
                callMap.put("KEY_ID", cursor.getString(0));
                callMap.put("KEY_NAME", cursor.getString(1));                               
                callMap.put("KEY_PH_NO", cursor.getString(2));
                callMap.put("KEY_DEST_PH_NO", cursor.getString(3));
                callMap.put("KEY_DATE", cursor.getString(4));
                callMap.put("KEY_DUR", cursor.getString(5));
                
                callArrayList.add(callMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callArrayList;
    }
    
    /**
     * Get a Calls information using it's id from database
     * */
    public HashMap<String, String> getCallInfo(String id) {
        HashMap<String, String> callMap = new HashMap<String, String>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CALLS + " where " + KEY_ID + " = ?";
        // id is the primary key, so at most one row matches; an unknown id returns an empty map,
        // not null.
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });
        if (cursor.moveToFirst()) {
            do {
                callMap.put("KEY_ID", cursor.getString(0));
                callMap.put("KEY_NAME", cursor.getString(1));                               
                callMap.put("KEY_PH_NO", cursor.getString(2));
                callMap.put("KEY_DEST_PH_NO", cursor.getString(3));
                callMap.put("KEY_DATE", cursor.getString(4));
                callMap.put("KEY_DUR", cursor.getString(5));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callMap;
    }
    
    /**
     * Get the image blob stored with a call, using the call's id; null when there is none
     * */
    public byte[] getImage(String id) {
    	SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT " + KEY_IMG + " FROM " + TABLE_CALLS + " where " + KEY_ID + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });
        byte[] theByte = null;
        // Null when no row has this id, and also when the row exists but its image column holds
        // NULL.
        if (cursor.moveToFirst()) {
        	theByte = cursor.getBlob(0);
        }
        cursor.close();
        return theByte;
    }
    
}
