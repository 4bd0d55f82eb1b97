/*
 * An image check box: releasing a touch flips the checked state, swaps between the on and off
 * drawables, then calls the check listener and after it the plain click listener. It reuses the
 * parent's pressed tint. Click listeners are kept in the inherited field rather than in the view,
 * so clicks arrive only through this touch handling.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvatix.koreandictionary.R;

public class CheckBoxEx extends ImageButtonEx {
	public interface OnCheckedChangeListener {
		void onCheckedChange(CheckBoxEx sender, boolean checked);
	}
	
	private boolean checked;
	private int onImageRes = R.drawable.icon_check_on;
	private int offImageRes = R.drawable.icon_check_off;
	private OnCheckedChangeListener listener; 
	
	public CheckBoxEx(Context context) {
		super(context);
		// Each constructor forces the unchecked state, so the off image shows from the start.
		setChecked(false);
	}

	public CheckBoxEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChecked(false);
	}

	public CheckBoxEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChecked(false);
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		setImageResource(checked ? this.onImageRes : this.offImageRes);
	}
	
	public void setImage(int onImageRes, int offImageRes) {
		this.onImageRes = onImageRes;
		this.offImageRes = offImageRes;
		// The drawable is reapplied at once, so a new image pair shows without waiting for the
		// next toggle.
		setImageResource(checked ? this.onImageRes : this.offImageRes);
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		clickListener = onClickListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setColorFilter(0x44000000, PorterDuff.Mode.SRC_OVER);
			break;
		case MotionEvent.ACTION_UP:
			clearColorFilter();
			// The flipped value goes through setChecked, which stores it again and refreshes the
			// image. Any release toggles, since no position is checked.
			checked = !checked;
			setChecked(checked);
			if (listener != null)
				listener.onCheckedChange(this, checked);
			if (clickListener != null)
				clickListener.onClick(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			clearColorFilter();
			break;
		}
		return true;
	}

}
