// Stand-in for the DragSortListView library (not served here): a ListView where a row dragged onto
// another row is dropped there, a row swiped sideways past half the width is removed, and a drag
// near the top or bottom edge scrolls at the speed the DragScrollProfile gives.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragScrollProfile scrollProfile;
    private int dragFrom = INVALID_POSITION;
    private float downX, downY;
    private long lastTime;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        scrollProfile = profile;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            downX = ev.getX();
            downY = ev.getY();
            lastTime = ev.getEventTime();
            break;
        case MotionEvent.ACTION_MOVE:
            float edge = getHeight() / 4f, y = ev.getY();
            float w = y < edge ? (edge - y) / edge : y > getHeight() - edge ? (y - getHeight() + edge) / edge : 0;
            long t = ev.getEventTime() - lastTime;
            lastTime = ev.getEventTime();
            if (dragFrom != INVALID_POSITION && scrollProfile != null && w > 0)
                scrollListBy((y < edge ? -1 : 1) * (int) (scrollProfile.getSpeed(Math.min(w, 1f), t) * t));
            break;
        case MotionEvent.ACTION_UP:
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            if (from == INVALID_POSITION)
                break;
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 2f) {
                cancel(ev);
                if (removeListener != null)
                    removeListener.remove(from);
                return true;
            }
            if (to != INVALID_POSITION && to != from) {
                cancel(ev);
                if (dropListener != null)
                    dropListener.drop(from, to);
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Ends the gesture for the rows, so that a drag or a swipe is not also a tap. */
    private void cancel(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
