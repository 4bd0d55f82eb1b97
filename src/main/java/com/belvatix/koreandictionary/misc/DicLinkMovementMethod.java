/*
 * Hands taps on URL spans in a TextView to the listener given at construction instead of opening
 * the link; each instance keeps its own listener, and with a null listener the tap is still
 * swallowed.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class DicLinkMovementMethod extends LinkMovementMethod {

	private OnLinkClickListener linkListener;


	public DicLinkMovementMethod(Context context,
			OnLinkClickListener listener) {
		linkListener = listener;
	}

	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();

		// The touch point is moved into layout coordinates by removing padding and adding scroll,
		// then turned into a line and an offset; only the first span at that offset is reported.
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				String url = link[0].getURL();
				if (linkListener != null) {
					linkListener.onLinkClick(url);
				}
				Selection.removeSelection(buffer);
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	public interface OnLinkClickListener {
		void onLinkClick(String url);
	}

}
