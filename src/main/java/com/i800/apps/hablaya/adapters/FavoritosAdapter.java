/*
 * Shows each favourite Contact in a favoritos_row view with its company name, phone and photo. The
 * photo is read from the system contacts provider by the contact's id, and the launcher icon is
 * used when there is no photo or the lookup fails. Each row's tap calls
 * FavoritosActivity.onItemClick with the row's position, so the activity resolves the item from
 * its own list.
 */
package com.i800.apps.hablaya.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.activities.FavoritosActivity;
import com.i800.apps.hablaya.model.Contact;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * One row per favourite: photo, name and number; a tap goes to the activity's onItemClick.
 */
public class FavoritosAdapter extends BaseAdapter {

	private FavoritosActivity activity;
	private ArrayList<Contact> data;
	/**
	 * Used on every bind to open the contact's photo stream, so each row costs a provider query.
	 */
	private ContentResolver cr;
	private LayoutInflater inflater;

	public FavoritosAdapter(FavoritosActivity a, ArrayList<Contact> d, Resources resLocal, ContentResolver cr) {
		activity = a;
		data = d;
		this.cr = cr;
		// The inflater comes from the activity, so rows take the activity's theme.
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is reordered or shrinks.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// Inflated against the parent for layout params but not attached, because ListView
			// attaches the returned view itself.
			vi = inflater.inflate(R.layout.favoritos_row, parent, false);
		}
		Contact contact = data.get(position);
		((TextView) vi.findViewById(R.id.name)).setText(contact.getCompanyName());
		((TextView) vi.findViewById(R.id.phone)).setText(contact.getPhone());

		Bitmap photo = null;
		try {
			// A contact id that is not numeric makes parseLong throw; the catch-all below leaves
			// photo null and the row shows the default icon.
			InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactID())));
			if (inputStream != null) {
				photo = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		if (photo != null) {
			image.setImageBitmap(photo);
		} else {
			image.setImageResource(R.drawable.ic_launcher);
		}

		// The listener is set again on every bind, because a recycled row would otherwise report
		// the position it was first bound to.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onItemClick(position);
			}
		});
		return vi;
	}
}
