/*
 * Shows up to five web dictionary pages for one keyword, stacked in five WebViews with one visible
 * at a time, plus a translator mode that uses a single Google Translate page. The base addresses,
 * query parts and tab titles come from WebDict rows in a Realm store. init builds addUrl from
 * those rows, or from the translator address, and loads only the tab for the current mode; the
 * switch button loads other tabs the first time they are shown. Each search is also added to the
 * WordManager history. onCreate must call Realm.init before getCustomRealmInstance, and initUI
 * before init, because init reads results and the views that initUI sets up.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.kingja.switchbutton.SwitchMultiButton;

public class WebNewActivity extends Activity implements View.OnClickListener {

    /**
     * Holds one of the WEB_DIC_ constants; it picks which WebView init loads and which view
     * onBackPressed steps back in. WEB_DIC_2 is also the request code for the edit screen.
     */
    int mode = WEB_DIC_1;
    private final static int WEB_DIC_1 = 16;
    private final static int WEB_DIC_2 = 17;
    private final static int WEB_DIC_3 = 18;
    private final static int WEB_DIC_4 = 19;
    private final static int WEB_DIC_5 = 20;

    private EditText tfKeyword;
    WebView mWebView1;
    WebView mWebView2;
    WebView mWebView3;
    WebView mWebView4;
    WebView mWebView5;

    private ProgressBar progressBar;

    /**
     * init sets this to true so that the next page that finishes, in whichever of the five views,
     * clears that view's history. The flag is shared, so only one view is cleared after each init.
     */
    private boolean mIsClearHistory;
    private Button dic1,dic2,dic3,dic4,dic5;
    /**
     * When true, searches build translator addresses instead of dictionary addresses; init sets it
     * from the "trans" extra.
     */
    private Boolean transMode =false;

    private DBDictionary ekDic;
    private DBDictionary keDic;
    private DBDictionary idiomDic;
    private DBDictionary eeDic;
    /**
     * Static, so the configuration is built once and later instances of the activity reuse it.
     */
    public static RealmConfiguration realmConfiguration;
    Realm mRealm;

    /**
     * Rows read in initUI; init and searchKeyword read positions 0 to 4, so the store must hold at
     * least five rows or get(i) throws.
     */
    RealmResults<WebDict> results;
    WordManager manager;

        /**
         * One full address per tab: index i belongs to mWebView(i+1). init and searchKeyword fill
         * it, and the switch listeners read it when a blank tab is first shown.
         */
        String[] addUrl = new String[5];

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        manager = WordManager.instance();

        ekDic = WordManager.instance().getEKDictionary();
        keDic = WordManager.instance().getKEDictionary();
        idiomDic = WordManager.instance().getIdiomDictionary();
        eeDic = WordManager.instance().getEEDictionary();

        // Initialize Realm
        Realm.init(this);
        // Realm.init above has to run before any configuration is used; a store that needs a
        // migration is made anew.
        mRealm = getCustomRealmInstance();

        initUI();
        init();
    }

    /**
     * Reads the WebDict rows, wires the keyword box, and gives each WebView its own WebClient,
     * JavaScript, zoom and wide-viewport settings, plus a chrome client that feeds the shared
     * progress bar.
     */
    private void initUI() {
        results = mRealm.where(WebDict.class).findAll();

        // 기본 키보드 한글로 설정 
        tfKeyword = (EditText) findViewById(R.id.tfKeyword);
        tfKeyword.setPrivateImeOptions("defaultInputmode=korean");
        tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                // Only a real key event starts a search; when the IME reports an action with a
                // null event, the listener returns false and the default handling runs.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getAction() == KeyEvent.KEYCODE_SEARCH)) {
                    search();
                    hideKeyboard(tfKeyword);
                    return true;
                } else
                    return false;
            }
        });

        mWebView1 = (WebView) findViewById(R.id.webview1);
        mWebView2 = (WebView) findViewById(R.id.webview2);
        mWebView3 = (WebView) findViewById(R.id.webview3);
        mWebView4 = (WebView) findViewById(R.id.webview4);
        mWebView5 = (WebView) findViewById(R.id.webview5);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        mWebView1.setWebViewClient(new WebClient());
        WebSettings webSettings1 = mWebView1.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        webSettings1.setSupportZoom(true);
        webSettings1.setUseWideViewPort(true);
        // Scale 1 together with the wide viewport opens the page zoomed out to show its full
        // width.
        mWebView1.setInitialScale(1);
        webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView2.setWebViewClient(new WebClient());
        WebSettings webSettings2 = mWebView2.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setSupportZoom(true);
        webSettings2.setUseWideViewPort(true);
        mWebView2.setInitialScale(1);

        mWebView3.setWebViewClient(new WebClient());
        WebSettings webSettings3 = mWebView3.getSettings();
        webSettings3.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings3.setJavaScriptEnabled(true);
        webSettings3.setSupportZoom(true);
        webSettings3.setUseWideViewPort(true);
        mWebView3.setInitialScale(1);

        mWebView4.setWebViewClient(new WebClient());
        WebSettings webSettings4 = mWebView4.getSettings();
        webSettings4.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings4.setJavaScriptEnabled(true);
        webSettings4.setSupportZoom(true);
        webSettings4.setUseWideViewPort(true);
        mWebView4.setInitialScale(1);

        mWebView5.setWebViewClient(new WebClient());
        WebSettings webSettings5 = mWebView5.getSettings();
        webSettings5.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings5.setJavaScriptEnabled(true);
        webSettings5.setSupportZoom(true);
        webSettings5.setUseWideViewPort(true);
        mWebView5.setInitialScale(1);

        // All five chrome clients write to the same progress bar, so a hidden view that loads in
        // the background also moves it.
        mWebView1.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        mWebView2.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        mWebView3.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        mWebView4.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        mWebView5.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * Cuts the keyword at its first "(" when it contains a number in parentheses. Example:
     * "bank(2)" matches "(2)" and returns "bank". The cut uses the first "(" in the string, not
     * the match, so "a(b)(3)" returns "a". A string without such a number is returned as it is.
     */
    private String keywordFilter(String str) {
        if (str == null || str == "")
            return str;

        Pattern p = Pattern.compile("(\\([0-9]+\\))");
        Matcher m = p.matcher(str);

        if (m.find()) {
            String ret = str.substring(0,str.indexOf("("));
            Log.i("keywordFilter", str + " >> " + ret + " :: cnt=" + m.groupCount() + ", find=" + m.group());
            return ret;
        } else
            return str;
    }

    /**
     * Resets all five views to a blank page, chooses the keyword, fills addUrl and loads only the
     * current tab. onCreate calls it, and onActivityResult calls it again after the edit screen
     * returns OK, because the rows may have changed.
     */
    private void init() {
        mIsClearHistory = true;

        mWebView1.loadUrl("about:blank");
        mWebView2.loadUrl("about:blank");
        mWebView3.loadUrl("about:blank");
        mWebView4.loadUrl("about:blank");
        mWebView5.loadUrl("about:blank");

        Intent intent = getIntent();
        String query = intent.getStringExtra("query");

        transMode = false;
        if (intent.getStringExtra("trans")!=null && intent.getStringExtra("trans")!="") {
            // Text already in the keyword box takes priority over the Intent extra, so when init
            // runs again the user's current word is kept.
            query = (tfKeyword!=null && tfKeyword.getText().length()>0? tfKeyword.getText().toString().trim():intent.getStringExtra("trans"));

            query=keywordFilter(query);
            Log.w("x", "query : " + query);
            for (int i=0; i<5;i++){
                // In translator mode all five slots hold the same address; only the current tab
                // loads, and the switch button is hidden further down.
                addUrl[i] = "https://translate.google.com/?sl=ko&tl=en&text=" + query;
            }
            tfKeyword.setText(query);
            tfKeyword.setSelection(query.length());
            addHistory(query);
            hideKeyboard(tfKeyword);
            transMode =true;
        } else if (intent.getStringExtra("query")!=null && intent.getStringExtra("query")!="") {
            query = (tfKeyword!=null && tfKeyword.getText().length()>0? tfKeyword.getText().toString().trim():intent.getStringExtra("query"));

            query=keywordFilter(query);
            for (int i=0; i<5;i++){
                addUrl[i] = results.get(i).getUrl() + results.get(i).getQueryString() + query;
            }
            tfKeyword.setText(query);
            tfKeyword.setSelection(query.length());
            addHistory(query);
            hideKeyboard(tfKeyword);
        } else
            for (int i=0; i<5;i++){
                // With no keyword in either extra, each tab gets only its dictionary's base
                // address.
                addUrl[i] = results.get(i).getUrl();
            }

        // Only the current tab loads here. The others still show about:blank, so the switch
        // listener loads them when they are first selected.
        if (mode == WEB_DIC_1)
            mWebView1.loadUrl(urlFilter(addUrl[0]));
        else if (mode == WEB_DIC_2)
            mWebView2.loadUrl(urlFilter(addUrl[1]));
        else if (mode == WEB_DIC_3)
            mWebView3.loadUrl(urlFilter(addUrl[2]));
        else if (mode == WEB_DIC_4)
            mWebView4.loadUrl(urlFilter(addUrl[3]));
        else if (mode == WEB_DIC_5)
            mWebView5.loadUrl(urlFilter(addUrl[4]));


        SwitchMultiButton switchMultiButton = (SwitchMultiButton) findViewById(R.id.switchButton);
        // The first five rows give the five tab labels, each shortened by changeTitle.
        switchMultiButton.setText(changeTitle(results.get(0).getTitle()),changeTitle(results.get(1).getTitle()),changeTitle(results.get(2).getTitle())
        		,changeTitle(results.get(3).getTitle()),changeTitle(results.get(4).getTitle()));
        switchMultiButton.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                switch (position){
                    case 0:
                        // The tab loads only while it is still blank, so switching back to it
                        // keeps whatever page the user has moved to.
                        if (mWebView1.getUrl()=="" || mWebView1.getUrl()==null || mWebView1.getUrl().equals("about:blank")) {
                            mWebView1.loadUrl(urlFilter(addUrl[0]));
                        }
                        mode = WEB_DIC_1;
                        mWebView1.setVisibility(View.VISIBLE);
                        mWebView2.setVisibility(View.GONE);
                        mWebView3.setVisibility(View.GONE);
                        mWebView4.setVisibility(View.GONE);
                        mWebView5.setVisibility(View.GONE);

                        break;
                    case 1:
                        if (mWebView2.getUrl()=="" || mWebView2.getUrl()==null || mWebView2.getUrl().equals("about:blank")) {
                            mWebView2.loadUrl(urlFilter(addUrl[1]));
                        }
                        mode = WEB_DIC_2;
                        mWebView1.setVisibility(View.GONE);
                        mWebView2.setVisibility(View.VISIBLE);
                        mWebView3.setVisibility(View.GONE);
                        mWebView4.setVisibility(View.GONE);
                        mWebView5.setVisibility(View.GONE);

                        break;
                    case 2:
                        if (mWebView3.getUrl()=="" || mWebView3.getUrl()==null || mWebView3.getUrl().equals("about:blank")) {
                            mWebView3.loadUrl(urlFilter(addUrl[2]));
                        }
                        mode = WEB_DIC_3;
                        mWebView1.setVisibility(View.GONE);
                        mWebView2.setVisibility(View.GONE);
                        mWebView3.setVisibility(View.VISIBLE);
                        mWebView4.setVisibility(View.GONE);
                        mWebView5.setVisibility(View.GONE);

                        break;
                    case 3:
                        if (mWebView4.getUrl()=="" || mWebView4.getUrl()==null || mWebView4.getUrl().equals("about:blank")) {
                            mWebView4.loadUrl(urlFilter(addUrl[3]));
                        }
                        mode = WEB_DIC_4;
                        mWebView1.setVisibility(View.GONE);
                        mWebView2.setVisibility(View.GONE);
                        mWebView3.setVisibility(View.GONE);
                        mWebView4.setVisibility(View.VISIBLE);
                        mWebView5.setVisibility(View.GONE);

                        break;
                    case 4:
                        if (mWebView5.getUrl()=="" || mWebView5.getUrl()==null || mWebView5.getUrl().equals("about:blank")) {
                            mWebView5.loadUrl(urlFilter(addUrl[4]));
                        }
                        mode = WEB_DIC_5;
                        mWebView1.setVisibility(View.GONE);
                        mWebView2.setVisibility(View.GONE);
                        mWebView3.setVisibility(View.GONE);
                        mWebView4.setVisibility(View.GONE);
                        mWebView5.setVisibility(View.VISIBLE);

                        break;
                }
            }
        });
        // The tabs are hidden in translator mode, since all five slots hold the same address.
        if (intent.getStringExtra("trans")!=null && intent.getStringExtra("trans")!="") {
            switchMultiButton.setVisibility(View.GONE);
        } else
            switchMultiButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shortens a title that contains "(". Above 12 characters it keeps 7 characters plus ")";
     * otherwise it keeps 4 plus ")". Example: "Dictionary (EN)" has 15 characters and becomes
     * "Diction)". A title with "(" must have at least 4 characters, or substring throws.
     */
    private String changeTitle(String value) {
        if (value.contains("(")) {
            if (value.length() > 12)
                return value.substring(0, 7) + ")";
            else
                return value.substring(0, 4) + ")";
        } else
            return value;
    }

    /**
     * Reads the trimmed box text and searches; addHistory runs whatever the text is, because only
     * searchKeyword returns early on an empty keyword.
     */
    private void search() {
        String keyword = tfKeyword.getText().toString().trim();
        searchKeyword(keyword);
        addHistory(keyword);
        hideKeyboard(tfKeyword);
    }

    // 소프트 키보드 숨기기
    void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
    }

    // 검색 화면에서 [취소] 버튼 클릭
    public void onSearchKeywordCancel(View v) {
        tfKeyword.setText("");
    }

    /**
     * Looks the word up in the dictionary chosen by manager.dictionary. If the lookup throws or
     * finds nothing, a bare Word is used instead. The word is then added to the shared history,
     * and listeners are told. The return value is the Word the history list keeps; if manager or
     * its list is null, nothing is recorded.
     */
    public Word addHistory(String strWord) {
        Word dictionaryWord = null;
        try {
            dictionaryWord = getHistoryDictionaryWord(strWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dictionaryWord == null) {
            dictionaryWord = new Word(strWord);
        }
        if (manager == null) {
            return dictionaryWord;
        }
        HistoryList historyList = manager.getHistoryList();
        if (historyList == null) {
            return dictionaryWord;
        }
        Word realHistory = historyList.addHistory(dictionaryWord);
        manager.sendMessage(this, "notiChangeHistory", null);

        // history -> folder 자동 이동
        if (manager.getHistoryList().autoCopyFolder(realHistory, false))
            manager.sendMessage(this, "notiChangeFolderList", null);
        return realHistory;
    }

    /**
     * Maps manager.dictionary codes 1, 2, 4 and 6 to the four dictionaries; 3 and any other code
     * fall back to ekDic.
     */
    private DBDictionary getCurrentDictionary() {
        DBDictionary retDic = ekDic;

        switch (manager.dictionary) {
            case 6:
                retDic = eeDic;
                break;
            case 2:
                retDic = keDic;
                break;
            case 1:
                retDic = ekDic;
                break;
            case 4:
                retDic = idiomDic;
                break;
            case 3:
                break;
        }

        return retDic;
    }

    private Word getHistoryDictionaryWord(String spell) throws Exception {
        return getCurrentDictionary().getWordBySpell(spell);
    }

    /**
     * Rebuilds addUrl for the keyword. Translator mode loads only view 1, while dictionary mode
     * reloads all five views so that each tab is already filled when shown.
     */
    private void searchKeyword(String keyword) {
        if (keyword.isEmpty() || keyword==null)
            return;

        if (transMode) {
            for (int i=0; i<5;i++){
                addUrl[i] = "https://translate.google.com/?sl=ko&tl=en&text=" + keyword;
            }
            mWebView1.loadUrl(urlFilter(addUrl[0]));
        } else {
            for (int i=0; i<5;i++){
                addUrl[i] = results.get(i).getUrl() + results.get(i).getQueryString() + keyword;
            }
            mWebView1.loadUrl(urlFilter(addUrl[0]));
            mWebView2.loadUrl(urlFilter(addUrl[1]));
            mWebView3.loadUrl(urlFilter(addUrl[2]));
            mWebView4.loadUrl(urlFilter(addUrl[3]));
            mWebView5.loadUrl(urlFilter(addUrl[4]));
        }
    }

    /**
     * For the three listed hosts, spaces become hyphens, so ".../look up" becomes ".../look-up";
     * any other address is returned unchanged.
     */
    final String urlFilter(String strUrl) {
        String ret = strUrl;
        if (strUrl.contains("cambridge.org") || strUrl.contains("macmillandictionary.com") || strUrl.contains("yourdictionary.com"))
            ret = strUrl.replaceAll(" ","-");

        return ret;
    }

    /**
     * canGoBackOrForward(-2) requires two entries behind the current page before stepping back
     * one, so back never returns to a view's first entry; in that case it leaves the activity.
     */
    public void onBackPressed() {
        if (mode==WEB_DIC_1 && mWebView1.canGoBackOrForward(-2)) {
            mWebView1.goBackOrForward(-1);
        } else if (mode ==WEB_DIC_2 && mWebView2.canGoBackOrForward(-2)) {
            mWebView2.goBackOrForward(-1);
        } else if (mode ==WEB_DIC_3 && mWebView3.canGoBackOrForward(-2)) {
            mWebView3.goBackOrForward(-1);
        } else if (mode ==WEB_DIC_4 && mWebView4.canGoBackOrForward(-2)) {
            mWebView4.goBackOrForward(-1);
        } else if (mode ==WEB_DIC_5 && mWebView5.canGoBackOrForward(-2)) {
            mWebView5.goBackOrForward(-1);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnBack: {
                finish();
            } break;
            case R.id.btnOption: {
                Intent i = new Intent(this, WebDictEditActivity.class);
                // onActivityResult checks for this request code and runs init again when the edit
                // screen returns RESULT_OK.
                startActivityForResult(i, WEB_DIC_2);
            } break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each view is destroyed after the activity teardown to release its native resources.
        mWebView1.destroy();
        mWebView2.destroy();
        mWebView3.destroy();
        mWebView4.destroy();
        mWebView5.destroy();
    }

    // Provide a custom configuration
    private Realm getCustomRealmInstance() {
        // Built once into the static field: a named file, the WebDict module, and an initial-data
        // transaction that Realm runs when it creates the file.
        if (realmConfiguration == null) {
            realmConfiguration = new RealmConfiguration.Builder()
                    .name("webdict.realm")
                    .modules(new WebDictEditActivity.WebDictModule())
                    .initialData(new WebDictEditActivity.MyInitDataRealmTransaction())
                    .build();
        }

        try {
            return Realm.getInstance(realmConfiguration);
        } catch (RealmMigrationNeededException e) {
            e.printStackTrace();
            // The store holds only the dictionary list, which its initial data makes anew.
            Realm.deleteRealm(realmConfiguration);
        }
        // Opens the freshly created file; Realm fills it with the initial-data transaction before
        // it is used.
        return Realm.getInstance(realmConfiguration);
    }

    // Lets WebNewSwitchListener reach the private button
    Button getDic2() {
        return dic2;
    }

    /**
     * Keeps link navigation inside the view, shows the progress bar while a page loads, and shows
     * a toast on load errors.
     */
    class WebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Loading the link here and returning true keeps link clicks in this WebView instead
        	// of passing them to another app.
        	view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);

            // Only the first page that finishes after init clears history, and then resets the
            // shared flag.
            if (mIsClearHistory) {
                view.clearHistory();
                mIsClearHistory = false;
            }
        }

        /**
         * Uses the older overload that receives an int error code and a description string.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The toast shows the WebView's description text after a fixed label.
            Toast.makeText(WebNewActivity.this, "로딩오류 : " + description, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit screen leaves the current tabs and addresses as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == WEB_DIC_2) {
                init();
            }
        }
    }
}
