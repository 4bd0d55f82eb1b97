/*
 * Adapts a fixed CharSequence array to a list, writing each entry into android.R.id.text1 and
 * appending the literal " (default)" to the row at position 5. mode is stored but getView ignores
 * it, so position 5 is marked in every mode. Only the four-argument constructor sets inflater,
 * info and resource, which the overridden methods rely on.
 */
package com.belvatix.koreandictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DefaultAdapter2<T> extends ArrayAdapter<Object> {
	LayoutInflater inflater;

	CharSequence[] info;
	int resource;
	int mode;
	
	public DefaultAdapter2(Context context, int resource) {
		super(context, resource);
	}

	public DefaultAdapter2(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	
	public DefaultAdapter2(Context context, int resource,
			CharSequence[] info, int mode) {
		super(context, resource, info);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.info = info;
		this.resource = resource;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		// Count comes from info, so an adapter built with a shorter constructor has no array to
		// count.
		return info.length;
	}

	@Override
	public Object getItem(int position) {
		return info[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused; a new one is inflated only when none is given.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null, false);
		}
		
		// Example: info[5] = "Large" shows "Large (default)"; an array with fewer than six entries
		// has no marked row.
		if (position == 5)
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(info[position] + " (default)");
		else
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(info[position] + "");
        return convertView;	
	}
}
