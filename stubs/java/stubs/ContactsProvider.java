/*
 * Stand-in for the device's contacts (ContactsContract, authority com.android.contacts): a
 * ContentProvider over an in-memory SQLite database that the start and the tests fill through
 * addContact and addPhone. It answers contacts, contacts/#, contacts/#/photo, data, data/phones and
 * phone_lookup/<number> with the caller's projection, selection and sort order; it holds no photos.
 * Register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
 * before adding contacts: each registration starts an empty address book.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static SQLiteDatabase db;

	private static synchronized SQLiteDatabase db() {
		if (db == null) {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text collate nocase,"
					+ " has_phone_number integer default 0, photo_id integer, lookup text)");
			db.execSQL("create table data (_id integer primary key, contact_id integer, mimetype text,"
					+ " data1 text, data2 text, data15 blob)");
			// addPhone is the only writer of data, so every row of it is a phone
			db.execSQL("create view phones as select data.*, display_name from data join contacts"
					+ " on contacts._id = contact_id");
			db.execSQL("create view phone_lookup as select _id as data_id, contact_id as _id, display_name,"
					+ " data1 as number, data2 as type from phones");
		}
		return db;
	}

	/** Adds a contact with its mobile numbers; returns its _ID. */
	public static long addContact(String name, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		long id = db().insert("contacts", null, values);
		for (String number : numbers) addPhone(id, Phone.TYPE_MOBILE, number);
		return id;
	}

	/** Adds a number of the given Phone.TYPE_* to the contact. */
	public static void addPhone(long contactId, int type, String number) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
		values.put("data1", number);
		values.put("data2", type);
		db().insert("data", null, values);
		db().execSQL("update contacts set has_phone_number = 1 where _id = ?", new Object[] { contactId });
	}

	@Override
	public boolean onCreate() {
		db = null;
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if (table.equals("phone_lookup")) {
			// numbers match as the phone matches them (PhoneNumberUtils.compare), not by their text
			StringBuilder ids = new StringBuilder("-1");
			Cursor c = db().rawQuery("select data_id, number from phone_lookup", null);
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(path.get(1), c.getString(1))) {
					ids.append(",?");
					selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { c.getString(0) });
				}
			}
			c.close();
			selection = DatabaseUtils.concatenateWhere(selection, "data_id in (" + ids + ")");
		} else if (table.equals("contacts") && path.size() > 2) {
			table = "data";
			selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ? and contact_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { Photo.CONTENT_ITEM_TYPE, path.get(1) });
		} else if (table.equals("contacts") && path.size() > 1) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { path.get(1) });
		} else if (path.size() > 1) {
			table = "phones";
		}
		return db().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// The real contacts provider gives a MIME type for each of its URIs; this stub gives null
		// for every URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes through the resolver throw here; the real contacts provider inserts, deletes and
		// updates rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
