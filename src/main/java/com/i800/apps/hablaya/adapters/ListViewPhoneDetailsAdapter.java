/*
 * Shows each NumType of a contact in a phonedetails_row view, with its type label and number. A
 * row's tap calls DetailsActivity.onItemClick with the row's position, so the activity picks the
 * number from its own list.
 */
package com.i800.apps.hablaya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.i800.apps.hablaya.R;
import com.i800.apps.hablaya.activities.DetailsActivity;
import com.i800.apps.hablaya.model.NumType;

import java.util.ArrayList;

/**
 * One row per number of the contact: its type and the number; a tap goes to the activity's
 * onItemClick.
 */
public class ListViewPhoneDetailsAdapter extends BaseAdapter {

	private DetailsActivity activity;
	private ArrayList<NumType> data;
	private LayoutInflater inflater;

	public ListViewPhoneDetailsAdapter(DetailsActivity a, ArrayList<NumType> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it is stable only while the list is unchanged.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.phonedetails_row, parent, false);
		}
		NumType num = data.get(position);
		((TextView) vi.findViewById(R.id.type)).setText(num.type);
		((TextView) vi.findViewById(R.id.phone)).setText(num.mNumero);

		// The listener is reset on each bind so that a recycled row calls back with its current
		// position, not its old one.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onItemClick(position);
			}
		});
		return vi;
	}
}
