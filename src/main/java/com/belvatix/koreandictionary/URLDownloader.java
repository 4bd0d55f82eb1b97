/*
 * Downloads one URL to a file on a background thread while a horizontal progress dialog counts
 * from 0 to 100. After start(), AsyncTask shows the dialog, then doInBackground opens the
 * connection, saves the response's "title" header, and streams the body to savePath while
 * publishing a percentage. doInBackground returns null on success or the exception text on
 * failure. onPostExecute uses that result to call the listener or show a toast.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class URLDownloader extends AsyncTask<String, Integer, String> {
    private String url;
    private String savePath;
    private ProgressDialog mProgressDialog;
    private OnFinishListener listener;
    /**
     * Written on the worker thread and null when the response has no "title" header; the listener
     * reads it in onFinish.
     */
    public String title;
    private String cookie;

    public abstract static class OnFinishListener {
        abstract void onFinish(URLDownloader loader);
    }

    public URLDownloader(Activity activity, String url, String savePath, OnFinishListener listener) {
        this.listener = listener;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("단어장 다운로드");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.savePath = savePath;
        this.url = url;
        Log.w("test", "savePath = " + savePath);
        Log.w("test", "url = " + url);
    }

    /**
     * Call this before start(), because doInBackground reads the field when it builds the request.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void start() {
        // AsyncTask allows only one execute per instance, so a second call to start throws
        // IllegalStateException.
        execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener runs before the dialog is hidden, and only after a download without
        // error (result null); it reads the loader's fields. A failed download shows a toast.
        if (result == null)
            listener.onFinish(URLDownloader.this);
        else
            Toast.makeText(mProgressDialog.getContext(), "단어장을 다운로드하지 못했습니다.", Toast.LENGTH_SHORT).show();
        mProgressDialog.hide();
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            if (cookie != null) {
                try {
                    // keep only the first cookie pair, up to the first ';'
                    cookie = cookie.split(";")[0];
                    conn.setRequestProperty("Cookie", cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reading a header sends the request, so the Cookie property has to be set before this
            // line.
            title = conn.getHeaderField("title");

            int contentLength = conn.getContentLength();
            input = new BufferedInputStream(conn.getInputStream());
            output = new FileOutputStream(savePath);

            byte bytes[] = new byte[1024];
            long total = 0L;
            int read;
            while ((read = input.read(bytes)) != -1) {
                total += read;
                // The percentage is computed in long arithmetic so large files do not overflow
                // int; for example, 512 of 2048 bytes gives 100*512/2048 = 25.
                publishProgress((int) (100L * total / contentLength));
                output.write(bytes, 0, read);
            }

            Log.w("URLDownloader", "doInBackground url = " + url);
            for (int i = 0; i < conn.getHeaderFields().size(); i++) {
                Log.w("URLDownloader", "Header " + i + " = " + conn.getHeaderFieldKey(i) + " : " + conn.getHeaderField(i));
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // Any exception text counts as failure in onPostExecute, which shows the toast instead
            // of calling the listener.
            return e.toString();
        }

        return null;
    }
}
