/*
 * Formats the current time as a two-digit-year, 12-hour time stamp and offers log entry points
 * that take a context and a message.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.text.format.DateFormat;

public class FileLog {

	static String dateFormat() {
		return DateFormat.format("yy/MM/dd hh:mm:ss",
				System.currentTimeMillis()).toString();
	}

	public static void log(Context context, String message) {
	}

	public static void log(Context context, String message, String postfix) {
	}
}
