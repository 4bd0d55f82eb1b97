/*
 * Hosts five WebViews on one screen, each pointed at a different online dictionary or translation
 * page, and shows one at a time behind a row of tab buttons. A query comes either from the
 * launching Intent or from the keyword field, submitted by Enter or the search button. It is
 * URL-encoded into five search URLs. The first view loads at once; the others load on every later
 * search, or when their tab is first opened. Each search is also added to the history list held by
 * the WordManager singleton, using the Word from whichever local dictionary DAO the manager
 * currently selects, and the mode field tracks the visible tab so the back key steps through that
 * tab's pages.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class WebActivity extends Activity implements View.OnClickListener {


	/**
	 * Tab identifiers held in mode; only their being distinct matters, since each one picks which
	 * WebView onBackPressed steps back in.
	 */
	private static final int WEB_DIC_1 = 16;
	private static final int WEB_DIC_2 = 17;
	private static final int WEB_DIC_3 = 18;
	private static final int WEB_DIC_4 = 19;
	private static final int WEB_DIC_5 = 20;

	/**
	 * Visible tab; starts on the first tab to match the button selected in init and is changed
	 * only by onClick.
	 */
	private int mode = WEB_DIC_1;
	private WebView mWebView1;
	private WebView mWebView2;
	private WebView mWebView3;
	private WebView mWebView4;
	private WebView mWebView5;

	private ProgressBar progressBar;
	private EditText tfKeyword;
	private Button dic1;
	private Button dic2;
	private Button dic3;
	private Button dic4;
	private Button dic5;

	WordManager manager;

	/**
	 * Per-tab start URLs, set in init and overwritten by searchKeyword; onClick loads one of them
	 * into a view that has no page yet, so a tab first opened after a search shows the latest
	 * query.
	 */
	String addUrl1 = "", addUrl2 = "", addUrl3 = "", addUrl4 = "", addUrl5 = "";

	/**
	 * 사전 Dao 개체들
	 */
	private DBDictionary ekDic;
	private DBDictionary keDic;
	private DBDictionary idiomDic;
	private DBDictionary eeDic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		manager = WordManager.instance();

		// The four DAOs are fetched once here; getCurrentDictionary chooses among them on every
		// history add.
		ekDic = WordManager.instance().getEKDictionary();
		keDic = WordManager.instance().getKEDictionary();
		idiomDic = WordManager.instance().getIdiomDictionary();
		eeDic = WordManager.instance().getEEDictionary();

		// init must run after setContentView, because it finds every view by id.
		init();
	}

	private void init() {

		dic1 = (Button)findViewById(R.id.btn_dic1);
		dic2 = (Button)findViewById(R.id.btn_dic2);
		dic3 = (Button)findViewById(R.id.btn_dic3);
		dic4 = (Button)findViewById(R.id.btn_dic4);
		dic5 = (Button)findViewById(R.id.btn_dic5);

		dic1.setOnClickListener(this);
		dic2.setOnClickListener(this);
		dic3.setOnClickListener(this);
		dic4.setOnClickListener(this);
		dic5.setOnClickListener(this);

		dic1.setSelected(true);
		dic2.setSelected(false);
		dic3.setSelected(false);
		dic4.setSelected(false);
		dic5.setSelected(false);

		tfKeyword = (EditText)findViewById(R.id.tfKeyword);
		Utils.forceSamsungImeEnglish(this, tfKeyword);
		tfKeyword.setPrivateImeOptions("defaultInputmode=korean");
		tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a key event for Enter triggers a search; editor actions delivered with a
				// null event return false and get the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search();

					hideKeyboard(tfKeyword);

					return true;
				}
				return false;
			}
		});

		Intent intent = getIntent();
    	// A non-empty "query" extra builds all five search URLs and records the word in history
    	// right away; without it each tab starts on its site's home page. Uri.encode makes the
    	// word safe inside the URL, e.g. "ice cream" becomes "ice%20cream".
    	if ( intent.getStringExtra("query") != null && !intent.getStringExtra("query").isEmpty() ) {
			String query = intent.getStringExtra("query");
			addUrl1 = "https://m.engdic.daum.net/search.do?&dic=eng&q=" + Uri.encode(query);
			addUrl2 = "https://m.endic.naver.com/search.nhn?searchOption=all&query=" + Uri.encode(query);
			addUrl3 = "https://m.engdic.daum.net/search.do?&dic=ee&q=" + Uri.encode(query);
			addUrl4 = "https://m.engdic.daum.net/search.do?&dic=kor&q=" + Uri.encode(query);
			addUrl5 = "https://translate.google.co.kr/m/translate#en/ko/" + Uri.encode(query);
			tfKeyword.setText(query);
			// Puts the cursor after the last character so the user can keep typing.
			tfKeyword.setSelection(query.length());

			addHistory(query);
			hideKeyboard(tfKeyword);
    	} else {
    		addUrl1 = "https://m.engdic.daum.net/";
    		addUrl2 = "https://m.endic.naver.com/";
    		addUrl3 = "https://m.engdic.daum.net/";
    		addUrl4 = "https://m.engdic.daum.net/";
    		addUrl5 = "https://translate.google.co.kr/";
    	}


		mWebView1 = (WebView) findViewById(R.id.webview1) ;
		mWebView2 = (WebView) findViewById(R.id.webview2) ;
		mWebView3 = (WebView) findViewById(R.id.webview3) ;
		mWebView4 = (WebView) findViewById(R.id.webview4) ;
		mWebView5 = (WebView) findViewById(R.id.webview5) ;

		progressBar = (ProgressBar)findViewById(R.id.progress);

		// Each view gets its own WebClient, which keeps links inside the view and shows or hides
		// the shared progress bar; a wide viewport with initial scale 1 starts the page fully
		// zoomed out to fit the screen.
		mWebView1.setWebViewClient(new WebClient());
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setSupportZoom(true);
		mWebView1.getSettings().setUseWideViewPort(true);
		mWebView1.setInitialScale(1);
		mWebView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView2.setWebViewClient(new WebClient());
		mWebView2.getSettings().setJavaScriptEnabled(true);
		mWebView2.getSettings().setSupportZoom(true);
		mWebView2.getSettings().setUseWideViewPort(true);
		mWebView2.setInitialScale(1);
		mWebView3.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView3.setWebViewClient(new WebClient());
		mWebView3.getSettings().setJavaScriptEnabled(true);
		mWebView3.getSettings().setSupportZoom(true);
		mWebView3.getSettings().setUseWideViewPort(true);
		mWebView3.setInitialScale(1);
		mWebView4.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView4.setWebViewClient(new WebClient());
		mWebView4.getSettings().setJavaScriptEnabled(true);
		mWebView4.getSettings().setSupportZoom(true);
		mWebView4.getSettings().setUseWideViewPort(true);
		mWebView4.setInitialScale(1);
		mWebView5.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView5.setWebViewClient(new WebClient());
		mWebView5.getSettings().setJavaScriptEnabled(true);
		mWebView5.getSettings().setSupportZoom(true);
		mWebView5.getSettings().setUseWideViewPort(true);
		mWebView5.setInitialScale(1);

		// Only the first, initially visible view loads here; the other four stay empty until their
		// tab is clicked or a search runs.
		mWebView1.loadUrl(addUrl1);

		// All five views, visible or not, write their loading progress (0 to 100) to the same bar.
		mWebView1.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				progressBar.setProgress(progress);

			}
		});

		mWebView2.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				progressBar.setProgress(progress);

			}
		});

		mWebView3.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				progressBar.setProgress(progress);

			}
		});

		mWebView4.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				progressBar.setProgress(progress);

			}
		});

		mWebView5.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				progressBar.setProgress(progress);

			}
		});


		Button btn_search = (Button)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
	}


	/**
	 * 단어 찾기
	 */
	private void search() {
		// Surrounding whitespace is trimmed first; an input that is blank after trimming makes
		// searchKeyword load nothing.
		String query = tfKeyword.getText().toString().trim();
		searchKeyword(query);

		addHistory(query);
		hideKeyboard(tfKeyword);
	}

	void hideKeyboard(EditText etText) {
		// The keyboard is hidden through the keyword field's window token; every caller passes
		// that same field.
		InputMethodManager IMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IMM.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
	}


	/**
	 * 지우기버튼 클릭
	 *
	 * @param view
	 */
	public void onSearchKeywordCancel(View view) {
		tfKeyword.setText("");

		Utils.showKeyboard(this, tfKeyword);
	}


	/**
	 * 검색어를 History로 저장한다
	 */
	public Word addHistory(String query) {
		// Prefers the dictionary's stored Word for this spelling, so the history entry carries its
		// data; a lookup that throws or finds nothing falls back to a bare Word built from the
		// query.
		Word currentWord = null;

		try {
			currentWord = getHistoryDictionaryWord(query);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if ( currentWord == null ) {
			currentWord = new Word(query);
		}

		// With no manager or no history list, the Word is returned without being recorded and no
		// notifications are sent.
		if ( manager == null ) {
			return currentWord;
		}

		HistoryList hList = manager.getHistoryList();
		if ( hList == null ) {
			return currentWord;
		}

		// The Word returned by the history list replaces the local one and is what autoCopyFolder
		// and the caller receive; listeners always hear of the history change, and of a folder
		// change only when autoCopyFolder returns true.
		currentWord = hList.addHistory(currentWord);
		manager.sendMessage(this, "notiChangeHistory", null);
		if ( manager.getHistoryList().autoCopyFolder(currentWord, false) ) {
			manager.sendMessage(this, "notiChangeFolderList", null);
		}

		return currentWord;
	}


	private DBDictionary getCurrentDictionary() {
		// Maps manager.dictionary to a DAO: 1 and 3 give ekDic, 2 keDic, 4 idiomDic and 6 eeDic;
		// any other value, e.g. 5, keeps this ekDic default.
		DBDictionary dictionaryDao = ekDic;
		switch (manager.dictionary) {
			case 1:
				dictionaryDao = ekDic;
				break;
			case 2:
				dictionaryDao = keDic;
				break;
			case 3:
				dictionaryDao = ekDic;
				break;
			case 4:
				dictionaryDao = idiomDic;
				break;
			case 6:
				dictionaryDao = eeDic;
				break;
		}
		return dictionaryDao;
	}

	private Word getHistoryDictionaryWord(String spell) throws Exception {
		return getCurrentDictionary().getWordBySpell(spell);
	}

	/**
	 * 모든 Webview에서 검색을 실행한다
	 *
	 * @param spell
	 */
	private void searchKeyword(String spell) {
		// A blank query leaves every URL and view unchanged.
		if ( spell.isEmpty() || spell == null ) {
			return;
		}

		// Rebuilds all five URLs and reloads every view, hidden ones included, so switching tabs
		// afterwards shows results for the same word.
		addUrl1 = "https://m.engdic.daum.net/search.do?&dic=eng&q=" + Uri.encode(spell);
		addUrl2 = "https://m.endic.naver.com/search.nhn?searchOption=all&query=" + Uri.encode(spell);
		addUrl3 = "https://m.engdic.daum.net/search.do?&dic=ee&q=" + Uri.encode(spell);
		addUrl4 = "https://m.engdic.daum.net/search.do?&dic=kor&q=" + Uri.encode(spell);
		addUrl5 = "https://translate.google.co.kr/m/translate#en/ko/" + Uri.encode(spell);

		mWebView1.loadUrl(addUrl1);
		mWebView2.loadUrl(addUrl2);
		mWebView3.loadUrl(addUrl3);
		mWebView4.loadUrl(addUrl4);
		mWebView5.loadUrl(addUrl5);
	}


	/**
	 * 종료 이벤트
	 */
	@Override
	public void onBackPressed() {

		// canGoBackOrForward(-2) needs at least two earlier entries, so a view steps back only
		// while the step would not land on its first page; otherwise the Activity's default back
		// runs. E.g. with history [home, A, B] at B, -2 reaches home, so back goes to A; at A, -2
		// is out of range and the Activity handles it.
		if ( mode == WEB_DIC_1 && mWebView1.canGoBackOrForward(-2)) {
			mWebView1.goBackOrForward(-1);
		} else if ( mode == WEB_DIC_2 && mWebView2.canGoBackOrForward(-2) ) {
			mWebView2.goBackOrForward(-1);
		} else if ( mode == WEB_DIC_3 && mWebView3.canGoBackOrForward(-2) ) {
			mWebView3.goBackOrForward(-1);
		} else if ( mode == WEB_DIC_4 && mWebView4.canGoBackOrForward(-2) ) {
			mWebView4.goBackOrForward(-1);
		} else if ( mode == WEB_DIC_5 && mWebView5.canGoBackOrForward(-2) ) {
			mWebView5.goBackOrForward(-1);
		} else {
			super.onBackPressed();
		}

	}


	@Override
	public void onClick(View v) {
		// Each tab case sets mode, marks only its own button selected and shows only its own
		// WebView; the others become GONE and take no layout space.
		switch (v.getId()) {
		case R.id.btn_dic1 :
			mode = WEB_DIC_1;

			dic1.setSelected(true);
			dic2.setSelected(false);
			dic3.setSelected(false);
			dic4.setSelected(false);
			dic5.setSelected(false);

			mWebView1.setVisibility(View.VISIBLE);
			mWebView2.setVisibility(View.GONE);
			mWebView3.setVisibility(View.GONE);
			mWebView4.setVisibility(View.GONE);
			mWebView5.setVisibility(View.GONE);

			break;

		case R.id.btn_dic2 :
			// Loads the stored URL only when the view has no page yet, so going back to a tab
			// keeps the page it was on.
			if ( mWebView2.getUrl() == "" || mWebView2.getUrl() == null ) {
				mWebView2.loadUrl(addUrl2);
			}
			mode = WEB_DIC_2;

			dic1.setSelected(false);
			dic2.setSelected(true);
			dic3.setSelected(false);
			dic4.setSelected(false);
			dic5.setSelected(false);

			mWebView1.setVisibility(View.GONE);
			mWebView2.setVisibility(View.VISIBLE);
			mWebView3.setVisibility(View.GONE);
			mWebView4.setVisibility(View.GONE);
			mWebView5.setVisibility(View.GONE);
			break;

		case R.id.btn_dic3 :

			if ( mWebView3.getUrl() == "" || mWebView3.getUrl() == null ) {
				mWebView3.loadUrl(addUrl3);
			}
			mode = WEB_DIC_3;
			dic1.setSelected(false);
			dic2.setSelected(false);
			dic3.setSelected(true);
			dic4.setSelected(false);
			dic5.setSelected(false);

			mWebView1.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			mWebView3.setVisibility(View.VISIBLE);
			mWebView4.setVisibility(View.GONE);
			mWebView5.setVisibility(View.GONE);
			break;

		case R.id.btn_dic4 :
			if ( mWebView4.getUrl() == "" || mWebView4.getUrl() == null ) {
				mWebView4.loadUrl(addUrl4);
			}
			mode = WEB_DIC_4;

			dic1.setSelected(false);
			dic2.setSelected(false);
			dic3.setSelected(false);
			dic4.setSelected(true);
			dic5.setSelected(false);

			mWebView1.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			mWebView3.setVisibility(View.GONE);
			mWebView4.setVisibility(View.VISIBLE);
			mWebView5.setVisibility(View.GONE);
			break;

		case R.id.btn_dic5 :
			if ( mWebView5.getUrl() == "" || mWebView5.getUrl() == null ) {
				mWebView5.loadUrl(addUrl5);
			}
			mode = WEB_DIC_5;
			dic1.setSelected(false);
			dic2.setSelected(false);
			dic3.setSelected(false);
			dic4.setSelected(false);
			dic5.setSelected(true);

			mWebView1.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			mWebView3.setVisibility(View.GONE);
			mWebView4.setVisibility(View.GONE);
			mWebView5.setVisibility(View.VISIBLE);
			break;

		case R.id.btnClose :

			finish();
			break;

		}

	}


	/**
	 * Shared by all five views; each callback acts on the view passed in and on the single
	 * progress bar.
	 */
	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loading every link in the calling view and returning true keeps navigation inside
			// the app instead of handing URLs to another app.
			view.loadUrl(url);
			return true;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bar is shown when a page starts and hidden in onPageFinished; INVISIBLE keeps
			// its layout space so the views do not shift.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors appear as a short toast with the WebView's description text.
			Toast.makeText(WebActivity.this, "로딩오류 : " + description, Toast.LENGTH_SHORT).show();
		}


	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Frees each WebView's resources after the Activity is destroyed; no view may be used
		// after this.
		mWebView1.destroy();
		mWebView2.destroy();
		mWebView3.destroy();
		mWebView4.destroy();
		mWebView5.destroy();
    }
}
