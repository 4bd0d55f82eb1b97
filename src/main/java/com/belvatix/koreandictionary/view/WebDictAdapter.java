/*
 * Shows a reorderable list of WebDict entries, each with a title and a URL, and keeps their order
 * in Realm. Touching a row's drag handle asks the OnStartDragListener to start a drag.
 * ItemTouchHelperCallback then calls onItemMove for each step, which swaps the two entries, swaps
 * their _id values so each _id matches its position, refreshes the rows and saves the whole list
 * in a transaction. moveItem does a one-shot move in the database only, shifting the _id of every
 * entry between the two positions.
 */
package com.belvatix.koreandictionary.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.koreandictionary.R;
import com.belvatix.koreandictionary.WebDict;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

public class WebDictAdapter extends RecyclerView.Adapter<WebDictAdapter.WebDictViewHolder> implements ItemTouchHelperCallback.OnItemMoveListener {
    private List<WebDict> items;
    private final Context mContext;
    private final OnStartDragListener mStartDragListener;
    /**
     * The Realm is supplied by the caller and is used by both onItemMove and moveItem to write
     * order changes.
     */
    private Realm mRealm;

    public interface OnStartDragListener {
        public void onStartDrag(WebDictViewHolder viewHolder);
    }

    public WebDictAdapter(Context context, OnStartDragListener startDragListener, List<WebDict> items, Realm realm) {
        mStartDragListener = startDragListener;
        mContext = context;
        this.items = items;
        mRealm = realm;
    }

    @Override
    public WebDictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webdict, parent, false);
        return new WebDictViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final WebDictViewHolder holder, int position) {
        final WebDict item = items.get(position);

        holder.mTitle.setText(item.getTitle());
        holder.mUrlText.setText(item.getUrl());

        // The first five rows show their 1-based rank on a silver background. Later rows hide the
        // number with INVISIBLE, so the row keeps its layout, and use light gray.
        if (position < 5) {
            holder.mNumber.setVisibility(View.VISIBLE);
            holder.mNumber.setText("" + (position + 1));
            holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.silver));
        } else {
            holder.mNumber.setVisibility((View.INVISIBLE));
            holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        }

        // The listener is set on each bind, replacing the one from the row's previous use.
        // Returning false leaves the touch to the view.
        holder.mDragHandler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);

        // The _id values are exchanged after the swap. Moving from 2 to 3, the entry that moved to
        // 3 gets _id 3 and the one pushed back to 2 gets _id 2.
        long toItemId = items.get(toPosition).get_id();
        items.get(toPosition).set_id(items.get(fromPosition).get_id());
        items.get(fromPosition).set_id(toItemId);

        notifyItemMoved(fromPosition, toPosition);
        // Both rows are rebound so their rank numbers and backgrounds match their new positions.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);

        mRealm.beginTransaction();
        // The whole list is written, not only the two changed entries.
        mRealm.copyToRealmOrUpdate(items);
        mRealm.commitTransaction();

        return true;
    }

    public class WebDictViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlContainer;
        public TextView mTitle;
        public TextView mUrlText;
        public TextView mNumber;
        public ImageView mDragHandler;

        public WebDictViewHolder(View itemView) {
            super(itemView);

            rlContainer = (RelativeLayout)itemView.findViewById(R.id.rlContainer);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mUrlText = (TextView) itemView.findViewById(R.id.tvUrlText);
            mNumber = (TextView) itemView.findViewById(R.id.tvNumber);
            mDragHandler = (ImageView) itemView.findViewById(R.id.ivDragHandle);
        }
    }

    public void moveItem(final WebDict webDict, final int fromPosition, final int toPosition) {

        // The moved entry is looked up by its _id before any shifting, because shifting can give
        // another entry the same _id. Moving from 1 to 4, the entry with _id 2 becomes 1.
        final long index = webDict.get_id();

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                WebDict dict = realm.where(WebDict.class).equalTo("_id", index).findFirst();
                // The results are live and filter on _id: a shifted entry can leave them, so they
                // are walked from the end, where leaving moves none of the entries still to come.
                if (fromPosition < toPosition) {
                    // Moving down: the entries after fromPosition, up to toPosition, shift one
                    // place up. From 1 to 4, _id 2, 3 and 4 become 1, 2 and 3, and the moved entry
                    // takes 4.
                    RealmResults<WebDict> webDicts = realm.where(WebDict.class).greaterThan("_id", fromPosition).lessThanOrEqualTo("_id", toPosition).findAll();
                    for (int i = webDicts.size() - 1 ; i >= 0 ; i --)
                        webDicts.get(i).set_id(webDicts.get(i).get_id() - 1);
                } else {
                    // Moving up: the entries from toPosition up to just before fromPosition shift
                    // one place down. From 4 to 1, _id 1, 2 and 3 become 2, 3 and 4, and the moved
                    // entry takes 1.
                    RealmResults<WebDict> webDicts = realm.where(WebDict.class).greaterThanOrEqualTo("_id", toPosition).lessThan("_id", fromPosition).findAll();
                    for (int i = webDicts.size() - 1 ; i >= 0 ; i --)
                        webDicts.get(i).set_id(webDicts.get(i).get_id() + 1);
                }
                dict.set_id(toPosition);
            }
        });
        mRealm.refresh();
    }
}
