/*
 * Lets a RecyclerView reorder rows by vertical dragging and reports each step to an
 * OnItemMoveListener. Swiping is disabled, so onSwiped never has work to do.
 */
package com.belvatix.koreandictionary.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private final OnItemMoveListener mItemMoveListener;

    public ItemTouchHelperCallback(OnItemMoveListener itemMoveListener) {
        mItemMoveListener = itemMoveListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed; the 0 gives no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Returning true tells ItemTouchHelper the move took place; the listener's return value is
        // not used.
        mItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Nothing to do
    }

    public interface OnItemMoveListener {
        public boolean onItemMove(int fromPosition, int toPosition);
    }

}
