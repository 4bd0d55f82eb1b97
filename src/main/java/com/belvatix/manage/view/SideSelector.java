/*
 * Draws the 26 letters evenly down its padded height, centred across its width, in dark grey text
 * of 12 scaled pixels. getPaddedHeight gives the same height onDraw divides, so a vertical
 * position can be mapped to a letter slot with the same step.
 */
package com.belvatix.manage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A vertical strip of the letters A to Z beside a list; its touch listener maps a height on the
 * strip to a letter.
 */
public class SideSelector extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public SideSelector(Context context) {
        super(context);
        init();
    }

    public SideSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the size follow the user's font scale, as sp units do.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The list this strip scrolls. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** The height the letters share: the view's height less its top and bottom padding. */
    public int getPaddedHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One slot per letter; for example a padded height of 520 px gives 20 px per letter.
        float step = (float) getPaddedHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++)
            canvas.drawText(LETTERS[i], getWidth() / 2f, getPaddingTop() + step * (i + 1) - step / 4, paint);
    }
}
