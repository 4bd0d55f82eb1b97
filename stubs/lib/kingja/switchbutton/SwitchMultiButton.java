// Stand-in for the SwitchMultiButton library (not served here): a row of tabs showing the texts
// given to setText; a touch on a tab selects it and calls OnSwitchListener.onSwitch.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library, this stub has no setSelectedTab or getSelectedTab, so the selection changes
 * only by touch.
 */
public class SwitchMultiButton extends View {
    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private String[] texts = new String[0];
    private int selected;
    private OnSwitchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The XML attributes go only to View, and colors and text size stay fixed, while the library
     * reads attributes such as selectedColor and textSize.
     */
    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public SwitchMultiButton setText(String... texts) {
        this.texts = texts;
        invalidate();
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getTextSize() * 2.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0)
            return;
        float w = getWidth() / (float) texts.length;
        for (int i = 0; i < texts.length; i++) {
            paint.setColor(i == selected ? 0xFF1E88E5 : 0xFFE0E0E0);
            canvas.drawRect(i * w + 1, 0, (i + 1) * w - 1, getHeight(), paint);
            paint.setColor(i == selected ? Color.WHITE : 0xFF212121);
            canvas.drawText(texts[i], i * w + w / 2, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && texts.length > 0 && getWidth() > 0) {
            int position = Math.max(0, Math.min(texts.length - 1, (int) (event.getX() * texts.length / getWidth())));
            selected = position;
            invalidate();
            if (listener != null)
                listener.onSwitch(position, texts[position]);
        }
        return true;
    }
}
