/*
 * Stand-in for the DataFramework library's Entity: one row of a table of DataFramework's
 * database, known by its SQLite rowid once read or saved.
 */
package com.android.dataframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class Entity {

	private final String mTable;
	private final ContentValues mValues = new ContentValues();
	private long mId = -1;

	public Entity(String table) {
		mTable = table;
	}

	Entity(String table, Cursor c) {
		mTable = table;
		DatabaseUtils.cursorRowToContentValues(c, mValues);
		mId = mValues.getAsLong("_id");
		mValues.remove("_id");
	}

	public void setValue(String field, Object value) {
		mValues.put(field, value == null ? null : value.toString());
	}

	public String getString(String field) {
		return mValues.getAsString(field);
	}

	public int getInt(String field) {
		Integer i = mValues.getAsInteger(field);
		return i == null ? 0 : i;
	}

	/** Inserts the row, or updates it once it has a rowid; true on success. */
	public boolean save() {
		if (mId < 0) return (mId = DataFramework.getInstance().db().insert(mTable, null, mValues)) >= 0;
		return DataFramework.getInstance().db().update(mTable, mValues, "rowid = ?", new String[] { String.valueOf(mId) }) == 1;
	}

	public void delete() {
		DataFramework.getInstance().db().delete(mTable, "rowid = ?", new String[] { String.valueOf(mId) });
		mId = -1;
	}
}
