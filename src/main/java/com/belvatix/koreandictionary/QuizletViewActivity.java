/*
 * Shows the terms of one Quizlet set and can save them as a new word folder. onCreate reads the
 * set id and title from the launching intent and, when an id is present, runs read on a worker
 * thread to fill terms, then posts the adapter rebuild back through barHandler. onAddFolder turns
 * each term into a Word and adds all of them to a container created under the set's title.
 */
package com.belvatix.koreandictionary;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizletViewActivity extends ListActivity {

    private ProgressBar pbarLoading;
        /**
         * Created only when a set id is present, since only that path posts back to the UI thread.
         */
        private Handler barHandler;
    private String title;
    private long setId;

    /**
     * Filled by read on the worker thread, then shown by TermAdapter and copied by onAddFolder.
     */
    private ArrayList<QuizletTerm> terms;

    private QuizletActivity.QuizletSet set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizlet_view);

        if (! WordManager.checkRestartApp(this)) {
            terms = new ArrayList<QuizletTerm>();
            // -1 is returned when the extra is absent, and in that case no request is made, so
            // terms stays empty and onAddFolder refuses to add anything.
            setId = getIntent().getLongExtra("setId", -1);
            title = getIntent().getStringExtra("title");
            setTitle(title);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText("Quizlet:" + title);

            if (setId == -1) return;
            barHandler = new Handler();

            pbarLoading = (ProgressBar) findViewById(R.id.pbarLoading);
            pbarLoading.setVisibility(View.VISIBLE);
            Thread t = new Thread() {
                public void run() {
                    // read finishes before the post, so the adapter is built over the complete
                    // list.
                    read();
                    barHandler.post(new Runnable() {
                        public void run() {
                            pbarLoading.setVisibility(View.INVISIBLE);
                            ListView list = getListView();
                            // The first visible row and its offset are kept across the adapter
                            // swap, so the list does not jump back to the top.
                            int index = list.getFirstVisiblePosition();
                            View v = list.getChildAt(0);
                            int top = v == null ? 0 : v.getTop();
                            setListAdapter(new TermAdapter(QuizletViewActivity.this, android.R.layout.simple_list_item_1, terms));
                            list.setSelectionFromTop(index, top);
                        }
                    });
                }
            };
            t.start();
        }
    }

    private void read() {
        // The sets endpoint answers with a JSON array, and only its first element is read because
        // one id is requested.
        String response = DataUtils.getUrl("https://api.quizlet.com/2.0/sets?set_ids=" + setId + "&client_id=YOUR_QUIZLET_CLIENT_ID");
        try {
            JSONArray jar = new JSONArray(response);
            JSONObject jobj = jar.getJSONObject(0);
            jar = jobj.getJSONArray("terms");
            for (int i = 0; i < jar.length(); i++) {
                JSONObject je = jar.getJSONObject(i);
                QuizletTerm term = new QuizletTerm(je);
                terms.add(term);
            }
        } catch (Exception e) {
            Utils.log("error" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quizlet_view, menu);
        return true;
    }

    public void onAddFolder(View v) {
        // An empty list, whether from a missing id, a failed request or an empty set, shows a
        // toast and adds no folder.
        if (terms.size() == 0) {
            Toast.makeText(this, "단어가 없어서 추가할 수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<Word> ws = new ArrayList<Word>();
        for (QuizletTerm t : terms) {
            // Each term and its definition are passed to Word in that order.
            Word w = new Word(t.term, t.definition);
            ws.add(w);
        }
        // The folder takes the set's title as its name, and it is opened before the words are
        // added and closed afterwards.
        WordContainer folder = WordManager.instance().getWordContainerManager().addWordContainer(title);
        folder.open();
        folder.addWords(ws);
        folder.close();

        Toast.makeText(this, "단어장을 추가했습니다.", Toast.LENGTH_SHORT).show();
        finish();
    }

    public static class QuizletTerm {
        public long id;
        public String term;
        public String definition;
        public String image;

        /**
         * image is left null by this constructor, and a missing id, term or definition throws
         * JSONException.
         */
        public QuizletTerm(JSONObject jobj) throws JSONException {
            id = jobj.getLong("id");
            term = jobj.getString("term");
            definition = jobj.getString("definition");
        }

        public QuizletTerm(long id, String term, String definition, String image) {
            this.id = id;
            this.term = term;
            this.definition = definition;
            this.image = image;
        }
    }

    /**
     * Shows each term as the term and its definition separated by " / ".
     */
    public class TermAdapter extends ArrayAdapter {
        public TermAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;
            QuizletTerm qt = (QuizletTerm) getItem(position);
            tv.setText(qt.term + " / " + qt.definition);
            return v;
        }
    }
}
