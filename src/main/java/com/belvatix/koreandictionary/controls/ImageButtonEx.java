/*
 * An ImageView that acts as a button through its own touch listener. A press darkens the image
 * with a translucent black overlay; a release clears it and calls the stored click listener, and a
 * cancel only clears it. Click listeners go into a protected field instead of the view's own,
 * which subclasses read.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageButtonEx extends ImageView implements View.OnTouchListener {

	protected OnClickListener clickListener;
	
	public ImageButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public ImageButtonEx(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		clickListener = onClickListener;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setColorFilter(0x44000000, PorterDuff.Mode.SRC_OVER);
			break;
		case MotionEvent.ACTION_UP:
			clearColorFilter();
			if (clickListener != null)
				clickListener.onClick(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			clearColorFilter();
			break;
		}
		// Consuming every event keeps later events of the gesture, including the release, coming
		// to this listener.
		return true;
	}

}
