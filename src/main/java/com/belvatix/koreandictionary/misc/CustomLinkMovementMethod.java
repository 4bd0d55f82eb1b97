/*
 * Lets a TextView report taps on its URL spans to one listener shared by the whole process instead
 * of opening the link. getInstance stores the context and listener in static fields and always
 * returns the same instance, so each call replaces the listener that every earlier caller relies
 * on.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

	private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();

	private static Context movementContext;

	static OnCustomLinkClickListener linkListener;

	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();

		// On finger up the touch point is shifted by padding and scroll into layout coordinates,
		// then mapped to a line and a character offset; the first span at that offset wins and the
		// event is consumed. Other events and taps outside links get the default handling.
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

	public static MovementMethod getInstance(Context context,
			OnCustomLinkClickListener listener) {
		movementContext = context;
		linkListener = listener;
		return linkMovementMethod;
	}

	static public interface OnCustomLinkClickListener {
		void onLinkClick(String url);
	}

}
