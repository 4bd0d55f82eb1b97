/*
 * Shows a dialog for reordering, removing and enabling web dictionaries, using a drag-sort list
 * over clones of the dictionary manager's current order. The constructor builds and shows the
 * dialog at once. Drag, remove and checkbox events all edit the cloned list through the adapter.
 * OK hands that edited list to the OnChangeListener, while Cancel drops it and leaves the
 * manager's list as it was.
 */
package com.belvatix.koreandictionary.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.belvatix.koreandictionary.R;
import com.belvatix.koreandictionary.WebDictionary;
import com.belvatix.koreandictionary.WordManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class WebDictionarySettingsPopup {
    OnChangeListener listener;
    private ArrayList<WebDictionary> dicts;
    /**
     * Backed by dicts itself, so remove and insert through the adapter change the list that OK
     * reports.
     */
    private ArrayAdapter<WebDictionary> adapter;


    public WebDictionarySettingsPopup(final Context context, OnChangeListener listener) {
        this.listener = listener;

        LayoutInflater inflater=LayoutInflater.from(context);
        DragSortListView list = (DragSortListView)inflater.inflate(R.layout.popup_webdict, null);
        // These listener fields are assigned by field initialisers, which run before the
        // constructor body, so they are non-null here.
        list.setDropListener(onDrop);
        list.setRemoveListener(onRemove);
        list.setDragScrollProfile(ssProfile);

        ArrayList<WebDictionary> temp = WordManager.instance().dictManager.getOrders();

        // work on copies so that cancelling leaves the original settings untouched
        ArrayList<WebDictionary> dupli = new ArrayList<>();
        for(WebDictionary dic : temp)
            dupli.add(dic.clone());
        dicts = dupli;

        adapter = new MyAdapter(context, R.layout.item_webdic, R.id.text1, dicts);
        list.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select_dictionary));
        builder.setIcon(R.drawable.icon_settings_mini);
        builder.setView(list);

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener receives the edited clones, not the manager's objects; applying
                // them is left to the listener.
                if (WebDictionarySettingsPopup.this.listener!=null)
                    WebDictionarySettingsPopup.this.listener.onChange(WebDictionarySettingsPopup.this, dicts);

            }
        });
        // Cancel does nothing, so the clones are simply discarded.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // The item is taken out and reinserted at the target index; for example,
                    // dropping from 0 to 2 in [A,B,C] gives [B,C,A].
                    WebDictionary item = adapter.getItem(from);
                    adapter.notifyDataSetChanged();
                    adapter.remove(item);
                    adapter.insert(item, to);
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removing a row removes that dictionary from the list that OK returns.
                    adapter.remove(adapter.getItem(which));
                }
            };

    private DragSortListView.DragScrollProfile ssProfile =
            new DragSortListView.DragScrollProfile() {
                @Override
                public float getSpeed(float w, long t) {
                    if (w > 0.8f) {
                        // Traverse all views in a millisecond
                        return adapter.getCount() / 0.001f;
                    } else {
                        return 10.0f * w;
                    }
                }
            };



	public interface OnChangeListener {
		void onChange(WebDictionarySettingsPopup sender, ArrayList<WebDictionary> dicts);
	}

    /**
     * Each row shows the item's text through the stock ArrayAdapter behaviour, plus a checkbox
     * bound to the item's active flag.
     */
    class MyAdapter extends ArrayAdapter<WebDictionary> {
        public MyAdapter(Context context, int resource, int textViewResourceId, ArrayList<WebDictionary> dics) {
            super(context, resource, textViewResourceId, dics);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView , parent);
            
            CheckBox box = (CheckBox)view.findViewById(R.id.checkBox1);
            box.setChecked(getItem(position).active);
            // Rows are recycled, so the checkbox carries its current item in the tag, and the
            // click handler reads it from there rather than from a captured position.
            box.setTag(getItem(position));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox box = (CheckBox)view;
                    ((WebDictionary)box.getTag()).active = box.isChecked();
                }
            });
            
            return view;
        }
    }
}
