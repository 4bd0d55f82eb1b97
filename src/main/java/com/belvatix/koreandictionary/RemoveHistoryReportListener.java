/*
 * Reports the end of a WordEditReporter request: it closes the given progress dialog, then shows a
 * short toast whose string resource depends on whether the report succeeded.
 */
package com.belvatix.koreandictionary;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.belvatix.koreandictionary.misc.WordEditReporter;

class RemoveHistoryReportListener implements WordEditReporter.OnReportListener {

	final Context context;
	final ProgressDialog dlg;
	
	RemoveHistoryReportListener(Context context, ProgressDialog dlg) {
		this.context = context;
		this.dlg = dlg;
	}
	@Override
	public void onReportEditFinish(boolean result) {
		dlg.dismiss();
		if (!result)
			Toast.makeText(context,  R.string.remove_duplicate_words, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, R.string.remove_all_history, Toast.LENGTH_SHORT).show();
	}

}
