/*
 * Draws a toggle split into two halves, the left for the on title and the right for the off title,
 * and flips its state on each click. onSizeChanged stores the view bounds that draw splits into
 * the halves; the active half gets a blue gradient and the other grey. A click flips isOn,
 * repaints and then notifies the registered listener, while setIsOn changes the state without
 * notifying.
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
import android.view.View;

public class SwitchControl extends View implements View.OnClickListener
{
	public interface OnSwitchChangeListener
	{
		void onChange(SwitchControl sender);
	}

	private OnSwitchChangeListener listener;

	/**
	 * Set by onSizeChanged; draw lays out both halves from it, so it is empty until the first
	 * layout.
	 */
	private RectF mBounds = new RectF();

	private String onTitle = "On";
	private String offTitle = "Off";
	private int onTextColor = 0xFFFFFFFF;
	private int offTextColor = 0xFF888888;

	private boolean isOn;

	public SwitchControl(Context context)
	{
		super(context);
		setOnClickListener(this);
	}

	public SwitchControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public SwitchControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener)
	{
		this.listener = listener;
	}

	public void setTitle(String onTitle, String offTitle)
	{
		this.onTitle = onTitle;
		this.offTitle = offTitle;
		invalidate();
	}

	public void setIsOn(boolean isOn)
	{
		this.isOn = isOn;
		invalidate();
	}

	public boolean isOn()
	{
		return isOn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int minimumWidth = getSuggestedMinimumWidth();
		int minimumHeight = getSuggestedMinimumHeight();
		// Takes the full size the parent offers, whatever the spec mode, with the suggested
		// minimum as a floor.
		int width = Math.max(minimumWidth, MeasureSpec.getSize(widthMeasureSpec));
		int height = Math.max(minimumHeight, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		mBounds = new RectF(0, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas)
	{
		final Paint paint = new Paint();

		paint.setTextSize(30);

		final float labelWidth = mBounds.width() / 2.0f;
		final float labelHeight = mBounds.height();
		final RectF leftLabelBounds = new RectF(0, 0, labelWidth, labelHeight);
		final RectF rightLabelBounds = new RectF(labelWidth, 0, mBounds.width(), mBounds.height());

		// draw the on label

		canvas.save();
		// The whole rounded rectangle is drawn under a clip to one half, so each half shows only
		// the rounded corners on its own side and the middle edge stays straight.
		canvas.clipRect(leftLabelBounds);

		if (isOn)
		{
			// The gradient runs from y=0 to y=100 with CLAMP, so on a taller view everything below
			// 100 pixels takes the end colour.
			Shader shader = new LinearGradient(0, 0, 0, 100, 0xFF449DEF, 0xFF2F6699, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
		else
		{
			Shader shader = new LinearGradient(0, 0, 0, 100, 0xFF666666, 0xFF444444, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}

		paint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF(0, 0, mBounds.width() - 1, mBounds.height() - 1);
		canvas.drawRoundRect(rect, 10, 10, paint);

		paint.setStyle(Paint.Style.STROKE);

		// Clearing the shader makes the outline use the paint's plain colour instead of the
		// gradient.
		paint.setShader(null);
		canvas.drawRoundRect(rect, 10, 10, paint);
		canvas.restore();

		// draw the off label
		canvas.save();
		paint.setStyle(Paint.Style.FILL);
		canvas.clipRect(rightLabelBounds);
		if (!isOn)
		{
			Shader shader = new LinearGradient(100, 0, 100, 100, 0xFF449DEF, 0xFF2F6699, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
		else
		{
			Shader shader = new LinearGradient(0, 0, 0, 100, 0xFF666666, 0xFF444444, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}

		rect = new RectF(0, 0, mBounds.width() - 1, mBounds.height() - 1);
		canvas.drawRoundRect(rect, 10, 10, paint);

		paint.setStyle(Paint.Style.STROKE);

		paint.setShader(null);
		canvas.drawRoundRect(rect, 10, 10, paint);

		canvas.restore();

		Rect textBounds = new Rect();
		// Full line height from the font metrics; ascent is negative, hence the negation.
		float textHeight = -paint.ascent() + paint.descent();

		// The on title is white while on and grey while off; the off title takes the opposite
		// colour.
		paint.setColor(isOn ? onTextColor : offTextColor);
		paint.getTextBounds(onTitle, 0, onTitle.length(), textBounds);
		// Centres the text vertically: in a 60 px view with ascent -28 and descent 7, textHeight
		// is 35 and the baseline lands at (60-35)/2+28 = 40.5.
		canvas.drawText(onTitle, (labelWidth - textBounds.width()) / 2, (mBounds.height() - textHeight) / 2 - paint.ascent(), paint);

		paint.setColor(isOn ? offTextColor : onTextColor);
		paint.getTextBounds(offTitle, 0, offTitle.length(), textBounds);
		canvas.drawText(offTitle, labelWidth + (labelWidth - textBounds.width()) / 2, (mBounds.height() - textHeight) / 2 - paint.ascent(), paint);
	}

	@Override
	public void onClick(View view)
	{
		// The state flips before the listener runs, so sender.isOn() there already returns the new
		// value.
		isOn = !isOn;
		invalidate();
		if (listener != null)
			listener.onChange(this);
	}


}
