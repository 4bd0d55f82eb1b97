/*
 * initMean finds every word in a meaning and attaches a span made by the CustomClickable screen.
 * PressMovementMethod then follows the finger: ACTION_DOWN marks the span under it pressed,
 * sliding off or any other ending of the gesture releases it, and onClick is called only when the
 * finger lifts on the span it pressed. updateDrawState paints from the pressed flag, so the widget
 * is invalidated after every event to redraw the colours.
 */
package com.belvatix.manage;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tappable word of a meaning: drawn in the normal text colour, and in the pressed colours while a
 * finger is on it. initMean puts a meaning into a TextView with every word such a span, made by the
 * CustomClickable screen given to the constructor.
 */
public abstract class TouchableSpan extends ClickableSpan {
    /**
     * Runs of letters in any script, joined by single apostrophes or hyphens with letters on both
     * sides; for example "don't stop-go x9y" gives "don't", "stop-go", "x" and "y".
     */
    private static final Pattern WORD = Pattern.compile("\\p{L}+(?:['-]\\p{L}+)*");

    private Context context;
    private int normalTextColor = Color.BLACK;
    private int pressedTextColor = Color.WHITE;
    private int pressedBgColor = Color.GRAY;
    /**
     * Set only by PressMovementMethod and read on every redraw.
     */
    private boolean pressed;

    /** context: the CustomClickable screen that makes the word spans of initMean. */
    public TouchableSpan(Context context) {
        this.context = context;
    }

    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBgColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBgColor = pressedBgColor;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Pressed swaps the text colour and adds a background; the underline ClickableSpan draws
        // by default is turned off, so words look like plain text.
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        ds.bgColor = pressed ? pressedBgColor : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }

    /** Shows mean in tv with each of its words a span of the screen's getClickableSpan. */
    public void initMean(String mean, TextView tv) {
        // A null meaning shows as empty text.
        SpannableString text = new SpannableString(mean == null ? "" : mean);
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            // context must be a CustomClickable; getClickableSpan receives the matched word.
            TouchableSpan span = ((CustomClickable) context).getClickableSpan(m.group());
            text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
        // A new movement method per call, so each TextView tracks its own pressed span.
        tv.setMovementMethod(new PressMovementMethod());
    }

    /** Presses the span under the finger, and clicks it when the finger lifts on it. */
    static class PressMovementMethod extends LinkMovementMethod {
        /**
         * The span pressed by the current gesture's ACTION_DOWN, or null.
         */
        private TouchableSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            TouchableSpan span = spanAt(widget, buffer, event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = span;
                // A down outside every span is left to LinkMovementMethod's default handling, and
                // its result is returned.
                if (span == null)
                    return super.onTouchEvent(widget, buffer, event);
                span.setPressed(true);
                // Selecting the span's range highlights it while pressed; release removes the
                // selection.
                Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off releases the span for good: coming back does not press it again,
                // since only ACTION_DOWN sets pressedSpan.
                if (pressedSpan != null && span != pressedSpan)
                    release(buffer);
                break;
            case MotionEvent.ACTION_UP:
                // Read before release clears pressedSpan; a lift over a different span, or over
                // none, clicks nothing.
                TouchableSpan clicked = span != null && span == pressedSpan ? span : null;
                release(buffer);
                if (clicked != null)
                    clicked.onClick(widget);
                break;
            default:
                // ACTION_CANCEL and every other action release without a click.
                release(buffer);
                break;
            }
            widget.invalidate();
            // Every event except a down outside a span is reported handled.
            return true;
        }

        private void release(Spannable buffer) {
            if (pressedSpan != null)
                pressedSpan.setPressed(false);
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }

        private static TouchableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null)
                return null;
            // Converts the touch into layout coordinates; for example x 50 with 8 px of total left
            // padding and no scroll becomes 42.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Where spans overlap at that offset, only the first one returned is used.
            TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
