/*
 * Reports a word missing from the dictionary to a web endpoint and passes a success flag to a
 * listener. report() sends only the spelling, as the wd query parameter, through HttpPost.
 * onResponse treats a reply that contains "ok" as success.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.net.Uri;

import com.belvatix.koreandictionary.Word;

public class WordReporter implements HttpPost.OnResponseListener {
    private Context context;
    private Word word;
    private OnReportListener listener;

    private HttpPost post;

    private String URL = "https://dict-portal.example/ajax/noword_report.php";

    public interface OnReportListener {
        void onReportFinish(boolean result);
    }

    public WordReporter(Context c, Word word, OnReportListener listener) {
        this.context = c;
        this.word = word;
        this.listener = listener;
    }

    public void report() {

        String spell = word.spell;
        String mean = word.mean;
        mean = mean.trim();

        // With a null spelling the request goes out with no query at all.
        if(spell != null) {
            URL += "?wd="+Uri.encode(spell);
        }

        post = new HttpPost(context, URL);
        post.setOnResponseListener(this);
        post.post();
    }

    @Override
    public void onResponse(HttpPost post, String response) {
        if(listener == null) return;

        // A null reply, or any reply without "ok", reports false.
        if(response != null && response.contains("ok")) {
            listener.onReportFinish(true);
        } else {
            listener.onReportFinish(false);
        }
    }
}
