/*
 * Searches Quizlet sets by keyword through the Quizlet search API and lists them one page at a
 * time. onCreate, onSearch and onMore all go through readMoreThread, which runs readMore on a
 * worker thread and posts the fetched page back through barHandler, where sets is updated and the
 * adapter is rebuilt without losing the scroll position. subject, currPage and totalPages are
 * shared between readMore and the UI callbacks, and cancelLoading resets currPage to 0 so the next
 * load starts again at page 1. Tapping a row opens QuizletViewActivity with that set's title and
 * id.
 */
package com.belvatix.koreandictionary;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizletActivity extends ListActivity {
    /**
     * Keyword that is searched on first open and placed in the search field.
     */
    private static final String DEFAULT_SUBJECT = "영어";

    private EditText tfKeyword;
    private Handler barHandler = new Handler();
    private ProgressBar pbarLoading;

    private String subject;
    /**
     * totalResults and totalPages are copied from the most recent parsed response, whichever
     * subject it was for.
     */
    private int totalResults;
    private int totalPages;
    /**
     * Last page requested for the current subject, or 0 when no page has been requested yet.
     */
    private int currPage;

    /**
     * Set by readMoreThread and cleared only by the runnable it posts, so at most one fetch runs
     * at a time.
     */
    private boolean loading;

    /**
     * Backs the list adapter, and the row click listener indexes it by position, so its order must
     * match the rows shown.
     */
    private ArrayList<QuizletSet> sets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizlet);

        // Setup and the first load happen only when WordManager.checkRestartApp returns false, and
        // the view fields stay null otherwise.
        if (! WordManager.checkRestartApp(this)) {
            subject = DEFAULT_SUBJECT;
            setResult(RESULT_OK);
            currPage = 0;
            sets = new ArrayList<QuizletSet>();
            pbarLoading = (ProgressBar) findViewById(R.id.pbarLoading);
            tfKeyword = (EditText) findViewById(R.id.tfKeyword);
            tfKeyword.setText(subject);
            tfKeyword.clearFocus();
            Utils.setResultOk(this);

            readMoreThread();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quizlet, menu);
        return true;
    }

    /**
     * Also resets currPage, so a page that is still loading is dropped when it arrives, and it
     * leaves an empty list with the keyboard open on the search field.
     */
    public void onCancelSearchText(View v) {
        cancelLoading();
        subject = "";
        tfKeyword.setText("");
        sets.clear();
        Utils.showKeyboard(this, tfKeyword);
        setListAdapter(new SetAdapter(this, android.R.layout.simple_list_item_1, sets));
    }

    /**
     * An empty keyword still resets currPage before returning, so the old list stays on screen but
     * any pending page is discarded.
     */
    public void onSearch(View v) {
        cancelLoading();
        subject = tfKeyword.getText().toString().trim();
        if (subject.length() == 0) return;
        readMoreThread();
    }

    /**
     * Loads the page after currPage for the current subject, and once the last page is reached
     * readMore returns an empty list that changes nothing.
     */
    public void onMore(View v) {
        readMoreThread();
    }

    /**
     * Makes the next readMore fetch page 1, and makes the runnable posted by a fetch already under
     * way discard its page.
     */
    private void cancelLoading() {
        currPage = 0;
    }

    private void readMoreThread() {
        // A call made while a load is marked in progress returns at once, so repeated taps on More
        // are ignored until it finishes. The flag and sets change only on this thread.
        if (loading) return;
        loading = true;
        // Page 1 of a search replaces the list it loads into
        final boolean firstPage = currPage == 0;
        pbarLoading.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                final List<QuizletSet> page = readMore();
                barHandler.post(new Runnable() {
                    public void run() {
                        loading = false;
                        // currPage is 0 when the search was cancelled or changed during the load:
                        // that page is dropped.
                        if (currPage != 0) {
                            if (firstPage) sets.clear();
                            sets.addAll(page);
                        }
                        pbarLoading.setVisibility(View.INVISIBLE);
                        ListView list = getListView();
                        // The first visible row and its pixel offset are read before the adapter
                        // is replaced and restored afterwards, so appending a page does not jump
                        // back to the top.
                        int index = list.getFirstVisiblePosition();
                        View v = list.getChildAt(0);
                        int top = v == null ? 0 : v.getTop();
                        setListAdapter(new SetAdapter(QuizletActivity.this, android.R.layout.simple_list_item_1, sets));
                        list.setSelectionFromTop(index, top);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Fetches page currPage + 1 and returns its sets. Page 1 is always fetched when currPage is 0.
     * After that, loading stops once currPage reaches totalPages: with 3 pages, pages 1 to 3 load
     * and the next call returns none.
     */
    private List<QuizletSet> readMore() {
        List<QuizletSet> page = new ArrayList<QuizletSet>();
        int nextPage = currPage;
        // The nextPage >= 1 test keeps a totalPages left over from an earlier subject, or its
        // initial 0, from blocking page 1 of a new search.
        if (nextPage >= 1 && nextPage >= totalPages) return page;
        nextPage = currPage + 1;
        // currPage advances before the request, so a cancel during the fetch leaves it at 0 and
        // the posted runnable drops this page.
        currPage = nextPage;
        String response = null;
        try {
            // subject is URL-encoded as UTF-8 so that spaces and Korean text survive in the query,
            // and page numbers start at 1.
            response = DataUtils.getUrl("https://api.quizlet.com/2.0/search/sets?q=" + URLEncoder.encode(subject, "utf-8") + "&client_id=YOUR_QUIZLET_CLIENT_ID&page=" + nextPage);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // A parse error or missing key is logged below, and page keeps whatever was added
            // before the failure.
            JSONObject jobj = new JSONObject(response);
            totalResults = jobj.getInt("total_results");
            // Later readMore calls compare currPage against this value to decide whether another
            // page exists.
            totalPages = jobj.getInt("total_pages");
            JSONArray jar = jobj.getJSONArray("sets");
            for (int i = 0; i < jar.length(); i++) {
                JSONObject je = jar.getJSONObject(i);
                QuizletSet set = new QuizletSet(je);
                page.add(set);
            }
        } catch (Exception e) {
            Utils.log("error" + e.toString());
            e.printStackTrace();
        }


        // The listener is set again on every fetch, and it reads sets when a row is clicked, so a
        // position maps to the list as it is at that moment.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuizletActivity.this, QuizletViewActivity.class);
                intent.putExtra("title", sets.get(position).title);
                intent.putExtra("setId", sets.get(position).id);
                startActivity(intent);
            }
        });
        return page;
    }

    /**
     * Shows each set as its title followed by its term count in parentheses, for example a title
     * of Verbs with 25 terms becomes Verbs(25); simple_list_item_1 has a TextView as its root
     * view, which is why the cast holds.
     */
    public class SetAdapter extends ArrayAdapter {
        public SetAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;
            QuizletSet qs = (QuizletSet) getItem(position);
            tv.setText(qs.title + "(" + qs.termCount + ")");
            return v;
        }
    }


    /**
     * One search result, and its constructor throws JSONException if any of its six keys is
     * missing, which ends the parsing loop in readMore early.
     */
    public static class QuizletSet {
        public long id;
        public String url;
        public String title;
        public String owner;
        public int termCount;
        public String desc; /* description */

        public QuizletSet(JSONObject jobj) throws JSONException {
            id = jobj.getLong("id");
            url = jobj.getString("url");
            title = jobj.getString("title");
            owner = jobj.getString("created_by");
            termCount = jobj.getInt("term_count");
            desc = jobj.getString("description");
        }
    }
}
