/*
 * A custom-drawn segmented switch: the titles split the width into equal segments, and the
 * selected one is painted with a blue gradient over a grey rounded background. A touch either
 * steps to the next segment (switch mode, the default) or picks the touched one, then notifies the
 * listener and redraws. setTitles resets the selection to 0; setSelectedIndex sets it without a
 * range check or notification. With fewer than two titles it draws nothing and ignores touches.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SegmentedControl extends View implements View.OnTouchListener {
	public interface OnSegmentChangeListener {
		void onChange(SegmentedControl sender);
	}
	
	private static final int onTextColor = 0xffffffff;
	private static final int offTextColor = 0xff888888;
	/**
	 * Both gradients span y 0 to 100 and clamp beyond, so a taller control shows the end colour in
	 * its lower part.
	 */
	private static final LinearGradient onGradient = new LinearGradient(0, 0, 0, 100, 0xff449def, 0xff2f6699, Shader.TileMode.CLAMP);
	private static final LinearGradient offGradient = new LinearGradient(0, 0, 0, 100, 0xff666666, 0xff444444, Shader.TileMode.CLAMP);

	private OnSegmentChangeListener listener;
	private RectF mBounds = new RectF();
	private int selectedIndex;
	private String[] titles = new String[] { "1", "2", "3" };
	private boolean switchMode = true;
	
	public SegmentedControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SegmentedControl(Context context) { super(context); init(); }

	public void setOnSegmentChangeListener(OnSegmentChangeListener listener) {
		this.listener = listener;
	}
	
	private void init() {
		this.setOnTouchListener(this);
	}
	
	public void setTitles(String[] titles) {
		this.titles = titles;
		this.selectedIndex = 0;
		invalidate();
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     // Takes the offered size, but no less than the suggested minimum, whatever the measure
	     // mode, so wrap_content fills the space available.
	     int width = Math.max(getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec));
	     int height = Math.max(getSuggestedMinimumHeight(), MeasureSpec.getSize(heightMeasureSpec));
	     setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bounds are set only here, so drawing before the first layout uses an empty rectangle.
		mBounds = new RectF(0, 0, w, h);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(titles.length <= 1)
			return;

		Paint paint = new Paint();
		paint.setTextSize(30);
		
		float width = mBounds.width();
		float height = mBounds.height();
		int count = titles.length;
		// E.g. 300 px and three titles gives 100 px segments.
		float segWidth = width / count;
		float textHeight = -paint.ascent() + paint.descent();
		Rect rect = new Rect();

		paint.setShader(offGradient);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(0, 0, width - 1, height - 1), 10, 10, paint);
		
		for(int i=0; i<count; i++) {
			float left = segWidth * i;
			boolean isSelected = selectedIndex == i;
			
			if(isSelected) {
				// The selected slice is drawn by clipping to it and repainting the whole rounded
				// rectangle with the on gradient, so the end segments keep the rounded corners.
				canvas.save();
				canvas.clipRect(new RectF(segWidth * i, 0, segWidth * (i + 1), height));
				
				paint.setShader(isSelected ? onGradient : offGradient);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(new RectF(0, 0, width - 1, height - 1), 10, 10, paint);

				canvas.restore();
			}
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			paint.setColor(isSelected ? onTextColor : offTextColor);
			String title = titles[i];
			paint.getTextBounds(title, 0, title.length(), rect);
			// The label is centred horizontally from its measured width, and vertically by putting
			// the baseline at half the spare height plus the ascent.
			canvas.drawText(title, left + (segWidth - rect.width()) / 2, (mBounds.height() - textHeight) / 2 - paint.ascent(), paint);
		}
		
	}
	
	public void setSwitchTouchMode(boolean on) {
		switchMode = on;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(titles == null || titles.length <= 1)
			return false;
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// 스위치 모드에서는 다음 세그먼트로, 아니면 터치한 세그먼트로 바꾼다.
			int offset = switchMode ? selectedIndex + 1 : (int)((event.getX() / getWidth()) * titles.length);
			offset %= titles.length;
			// Touching the selected segment again neither notifies nor redraws.
			if(offset != selectedIndex) {
				selectedIndex = offset;
				if(listener != null)
					listener.onChange(this);
				invalidate();
			}
			return true;
		}
		return false;
	}

}
