/*
 * Adapts a fixed CharSequence array to a list, writing each entry into android.R.id.text1 of the
 * given layout. One row chosen by mode gets the localized default label appended: position 3 in
 * mode 0, position 5 in mode 1, and no row for any other mode. Only the four-argument constructor
 * sets inflater, info and resource, which getCount, getItem and getView depend on.
 */
package com.belvatix.koreandictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DefaultAdapter<T> extends ArrayAdapter<Object> {
	LayoutInflater inflater;

	CharSequence[] info;
	/**
	 * Layout inflated for each new row; it must contain android.R.id.text1.
	 */
	int resource;
	int mode;
	
	public DefaultAdapter(Context context, int resource) {
		super(context, resource);
	}

	public DefaultAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	
	public DefaultAdapter(Context context, int resource,
			CharSequence[] info, int mode) {
		super(context, resource, info);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.info = info;
		this.resource = resource;

		this.mode = mode;
	}
	
	/**
	 * Count comes from info, not from the superclass's item list.
	 */
	@Override
	public int getCount() {
		return info.length;
	}

	@Override
	public Object getItem(int position) {
		return info[position];
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is simply its position.
		return position;
	}

	/**
	 * Example: in mode 1 with info[5] = "Large", row 5 reads "Large" followed by the default_value
	 * string in parentheses.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView is reused; only a new row is inflated, without attaching it
			// to the parent.
			convertView = inflater.inflate(resource, null, false);
		}
		
		// mark the default entry of each mode
		if (mode == 0 && position == 3)
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(info[position] + " (" + getContext().getString(R.string.default_value) + ")");
		else if (mode == 1 && position == 5)
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(info[position] + " (" + getContext().getString(R.string.default_value) + ")");
		else
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(info[position] + "");
        return convertView;	
	}
}
