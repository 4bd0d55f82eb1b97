/*
 * A radio button that paints itself without the standard radio drawing. A vertical gradient fills
 * the view, green when checked and grey to black otherwise, and the label is centred in white or
 * light grey inside a one-pixel black frame. The label uses its own paint at a fixed 16 sp, so the
 * view's text size does not change the drawn text.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {
	private static final float TEXT_SIZE = 16.f; // sp
	private GradientDrawable gradCheck, gradUncheck;
	private Rect bounds;
	private Rect rect;
	private Paint textPaint;
	private Paint paint;
	private float mX;

	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure();
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	public SegmentedControlButton(Context context) {
		super(context);
		configure();
	}
	
	private void configure() {
		bounds = new Rect();
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Converts sp to pixels plus half a pixel; the size stays a float, so nothing is rounded.
		// A scaledDensity of 2 gives 32.5 px.
		textPaint.setTextSize(scaledDensity*TEXT_SIZE + 0.5f);
		paint = new Paint();
		// The size is still zero during construction; onDraw resets the rectangle on each draw.
		rect = new Rect(0, 0, getWidth(), getHeight());
		gradCheck = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffb1d042, 0xff859912 });
		gradUncheck = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffa5a5a5, 0xff000000 });
	}

	@Override
	public void onDraw(Canvas canvas) {
		String text = getText().toString();

		textPaint.getTextBounds(text, 0, text.length(), bounds);
		if(isChecked()) {
			gradCheck.setBounds(0, 0, getWidth(), getHeight());
			gradCheck.draw(canvas);
			textPaint.setColor(Color.WHITE);
		} else {
			gradUncheck.setBounds(0, 0, getWidth(), getHeight());
			gradUncheck.draw(canvas);
			textPaint.setColor(Color.LTGRAY);
		}
		// Subtracting bounds.top, which is negative above the baseline, moves the baseline down,
		// e.g. height 60, text height 26 and top −20 give 17 + 20 = 37.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2, (getHeight() - bounds.height()) / 2 - bounds.top, textPaint);
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.f);
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRect(rect, paint);

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mX = w * 0.5f;
	}

}
