/*
 * Sends an edit report for a dictionary entry as an HTTP request and turns the reply into a
 * true/false callback. Callers build it with either a word spelling or an entry type and id, then
 * call report(). HttpPost hands the reply to onResponse, which passes the result on to the
 * OnReportListener.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.net.Uri;

public class WordEditReporter implements HttpPost.OnResponseListener {
    private Context context;
    private String type;
    private long id;
    private OnReportListener listener;

    private HttpPost post;

    private String URL = "https://www.word-service.example/dic/word_report_dict_alert.php";

    public interface OnReportListener {
        void onReportEditFinish(boolean result);
    }
    private String spell;

    public WordEditReporter(Context c, String type, long id, OnReportListener listener) {
        this.context = c;
        this.type = type;
        this.id = id;
        this.listener = listener;
    }

    public WordEditReporter(Context c, String spell, OnReportListener listener) {
        this.context = c;
        this.spell = spell;
        this.listener = listener;
    }

    public void report() {

        // A spelling, when one was given, takes precedence: only the word parameter is sent;
        // otherwise the type and the numeric id are sent.
        if(spell != null) {
            URL += "?word="+Uri.encode(spell);
        } else {
            URL += "?type="+Uri.encode(type)+"&id="+id;
        }

        post = new HttpPost(context, URL);
        post.setOnResponseListener(this);
        post.post();
    }

    @Override
    public void onResponse(HttpPost post, String response) {
        if(listener == null) return;

        // Any reply that contains "true" anywhere counts as success; a null reply counts as
        // failure.
        if(response != null && response.contains("true")) {
            listener.onReportEditFinish(true);
        } else {
            listener.onReportEditFinish(false);
        }
    }
}
