/*
 * Stand-in for the DataFramework library (com.android.dataframework): the app's tables in a real
 * SQLite database, made from the schema in the app's res/xml/tables.xml
 * (<tables><table name="t"><field name="f" type="SQL type, text if none"/></table></tables>).
 * Screens open and close it in any order: a closed database opens again at its next use.
 */
package com.android.dataframework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class DataFramework {

	private static DataFramework instance;
	private Context mContext;
	private SQLiteOpenHelper mHelper;

	public static synchronized DataFramework getInstance() {
		if (instance == null) instance = new DataFramework();
		return instance;
	}

	public synchronized void open(Context context, final String packageName) {
		final Context app = context.getApplicationContext();
		if (app != mContext) {
			close();
			mContext = app;
			mHelper = new SQLiteOpenHelper(app, "dataframework.db", null, 1) {
				public void onCreate(SQLiteDatabase db) {
					createTables(db, app.getResources(), packageName);
				}
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
			};
		}
		db();
	}

	private static void createTables(SQLiteDatabase db, Resources res, String packageName) {
		XmlResourceParser p = res.getXml(res.getIdentifier("tables", "xml", packageName));
		try {
			StringBuilder fields = new StringBuilder();
			for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && p.getName().equals("field")) {
					String type = p.getAttributeValue(null, "type");
					fields.append(", ").append(p.getAttributeValue(null, "name")).append(' ').append(type == null ? "text" : type);
				} else if (e == XmlPullParser.START_TAG && p.getName().equals("table")) {
					fields.setLength(0);
					fields.append(p.getAttributeValue(null, "name"));
				} else if (e == XmlPullParser.END_TAG && p.getName().equals("table")) {
					db.execSQL("create table " + fields.toString().replaceFirst(", ", " (") + ")");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			p.close();
		}
	}

	public synchronized void close() {
		if (mHelper != null) mHelper.close();
	}

	synchronized SQLiteDatabase db() {
		if (mHelper == null) throw new IllegalStateException("DataFramework not open");
		return mHelper.getWritableDatabase();
	}

	private static String clause(String keyword, String sql) {
		return TextUtils.isEmpty(sql) ? "" : keyword + sql;
	}

	public List<Entity> getEntityList(String table) {
		return getEntityList(table, "", "", "");
	}

	public List<Entity> getEntityList(String table, String where) {
		return getEntityList(table, where, "", "");
	}

	public List<Entity> getEntityList(String table, String where, String orderBy) {
		return getEntityList(table, where, orderBy, "");
	}

	public List<Entity> getEntityList(String table, String where, String orderBy, String limit) {
		List<Entity> list = new ArrayList<Entity>();
		Cursor c = db().rawQuery("select rowid as _id, * from " + table + clause(" where ", where)
				+ clause(" order by ", orderBy) + clause(" limit ", limit), null);
		while (c.moveToNext()) list.add(new Entity(table, c));
		c.close();
		return list;
	}

	public int getEntityListCount(String table, String where) {
		return (int) DatabaseUtils.longForQuery(db(), "select count(*) from " + table + clause(" where ", where), null);
	}
}
