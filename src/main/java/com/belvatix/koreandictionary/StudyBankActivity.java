/*
 * Hosts a WebView over a word-book site and lets the user import the open word book into a local
 * folder. Two URL sets, public folders and the user's own folders, live in fields: the intent's
 * mode picks the first set, then each finished page picks the set from its URL and shows the
 * download button only on item pages. onAddFolder rebuilds a download URL from the current page's
 * id, fetches it with the WebView's cookies into a temporary file in Downloads, and imports it
 * into the folder given by the intent's idx. A JavaScript bridge named android serves the offline
 * page's retry action and texts.
 */
package com.belvatix.koreandictionary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class StudyBankActivity extends Activity {
	private static final String studyBankPrefix = "https://www.studybank.co.kr";

	/**
	 * Current URL set: home page, download path and item-page path, which the mode and
	 * onPageFinished always switch together.
	 */
	String studyBankHome = "https://www.studybank.co.kr/openfolder.php";
	private String studyBankDownUrl = "/dic/global_download.php?id=";
	private String studyBankItem = "/openword.php?id=";

	private String studyBankMyWordBook = "https://www.studybank.co.kr/myfolder.php";
	private String studyBankMyWordBookDown = "/dic/dic_download.php?id=";
	private String studyBankMyItem = "/myword.php?id=";

	private URLDownloader downloader;
	private Button btnDownload;
	private String rawId;
	WebView webView;
	private boolean isFromTab;
	private String wordBookTitle;
	private WordManager manager;
	private int mode;
	/**
	 * Target folder id passed to importTXT; -1 when the intent has none.
	 */
	private Long idx;
	private Context mContext;
	private boolean keyboardVisible;
	private boolean isClearHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_studybank);
		// When hosted inside a tab container, the title bar is hidden and Back is handed to the
		// parent activity.
		isFromTab = getIntent().getBooleanExtra("fromTab", false);
		if (isFromTab) {
			RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.titleBar);
			rlTitle.setVisibility(View.GONE);
		}

		mode = getIntent().getIntExtra("mode", 0);
		idx = getIntent().getLongExtra("idx", -1);
		// Any non-zero mode selects the my-folder URL set.
		if (mode != 0) {
			studyBankHome = studyBankMyWordBook;
			studyBankDownUrl = studyBankMyWordBookDown;
			studyBankItem = studyBankMyItem;
		}

		manager = WordManager.instance();

		btnDownload = (Button)findViewById(R.id.btnDownload);
		// Hidden until onPageFinished sees an item page.
		btnDownload.setVisibility(View.GONE);

		webView = (WebView)findViewById(R.id.webView1);
		setupWebview();


		// Offline, a bundled error page is shown instead of the site.
		if (isOnline(this)) {
			webView.loadUrl(studyBankHome);
		} else {
			webView.loadUrl("file:///android_asset/loading_err.html");
		}
		Utils.setResultOk(this);
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and leaves only when none is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (isFromTab) {
				getParent().onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * True only if every listed permission is granted; one is listed.
	 */
	private boolean hasPermissions() {
		String[] permissionsNeeded = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int permissionNum = permissionsNeeded.length;
		for (int permissionIndex = 0; permissionIndex < permissionNum; permissionIndex++) {
			if (checkCallingOrSelfPermission(permissionsNeeded[permissionIndex]) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onAddFolder(View v) {
		// Without storage permission the permission screen opens and nothing is downloaded; the
		// user must tap again.
		if (!hasPermissions()) {
			Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
			startActivity(intent);
			return;
		}

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.getInstance().startSync();
		// The WebView's cookie for the site is passed to the downloader, so the request carries
		// the same session.
		String cookie = cookieManager.getCookie(studyBankHome);

		String currentUrl = webView.getUrl();
		int startIdx = studyBankPrefix.length() + studyBankItem.length();
		String strId = currentUrl.substring(startIdx);
		int id = Integer.parseInt(strId);
		String url = studyBankPrefix + studyBankDownUrl + id;
		Log.w("test", "url = " + url);

		File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		File temp = null;
		try {
			// A new uniquely named file in the public Downloads folder receives the download.
			temp = File.createTempFile("data", "txt", downloadsDir);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.export_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		final String savePath = temp.getAbsolutePath();
		URLDownloader.OnFinishListener listener = new URLDownloader.OnFinishListener() {
			public void onFinish(URLDownloader downloader) {
				// A missing or empty title falls back to "다운로드". After the import the folder
				// list is notified.
				String name = downloader.title == null || downloader.title.isEmpty() ? "다운로드" : downloader.title;
				// Imports the saved file into folder idx.
				DataUtils.importTXT(new File(savePath), name, idx);
				Toast.makeText(StudyBankActivity.this, "단어장을 추가했습니다.", Toast.LENGTH_SHORT).show();
				manager.sendMessage(StudyBankActivity.this, "notiChangeFolderList", null);
			}

		};

		downloader = new URLDownloader(this, url, savePath, listener);
		downloader.setCookie(cookie);
		downloader.start();
	}

	public void onClose(View v) {
		finish();
	}

	private void setupWebview() {
		// JavaScript must be on for the android bridge below to be reachable from pages.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Recomputed on every layout pass: keyboardVisible is true exactly when the
				// configuration reports KEYBOARDHIDDEN_YES.
				int keyboardHidden = getResources().getConfiguration().keyboardHidden;

				if (keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
					keyboardVisible = true;
				} else {
					keyboardVisible = false;
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				// Every finished page resets the URL set by whether it is a my-word page,
				// overriding the mode from the intent.
				if (url.contains(studyBankMyItem)) {
					studyBankHome = studyBankMyWordBook;
					studyBankDownUrl = studyBankMyWordBookDown;
					studyBankItem = studyBankMyItem;
				} else {
					studyBankHome = "https://www.studybank.co.kr/openfolder.php";
					studyBankDownUrl = "/dic/global_download.php?id=";
					studyBankItem = "/openword.php?id=";
				}

				// The button shows when the URL contains the item path just chosen, e.g.
				// ".../openword.php?id=5" with the public set.
				boolean isWordBookPage = url.indexOf(studyBankItem) != -1;
				btnDownload.setVisibility(isWordBookPage ? View.VISIBLE : View.GONE);

				Log.w("test", "show isWordBookPage = " + isWordBookPage + ", isClearHistory=" + isClearHistory);
				// Set by the bridge's reload; clearing here, after the new page loads, drops the
				// error page from the history so Back cannot return to it.
				if (isClearHistory) {
					webView.clearHistory();
					isClearHistory = false;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every link inside this WebView and applies the online check
				// to each navigation.
				if (isOnline(StudyBankActivity.this)) {
					view.loadUrl(url);
				} else {
					webView.loadUrl("file:///android_asset/loading_err.html");
				}
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the page with the bundled error page.
				view.loadUrl("file:///android_asset/loading_err.html");
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				// Redirect to deprecated method, which loads the error page: only for the page
				// itself, not for a failed image or script.
				if (req.isForMainFrame())
					onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});


		// Page scripts call these methods on a thread other than the UI thread, so reload posts
		// its loads to the WebView.
		class MyJavaScriptInterface {
			@JavascriptInterface
			public void showHTML(String html) {
				String prefix = studyBankItem;
				// Takes the text after the first item path up to the next '<' and drops through
				// the first '>': from "/openword.php?id=12\">Verbs</a>" it keeps "Verbs".
				int start = html.indexOf(prefix);
				Utils.log("prefix index=" + start);
				if (start != -1) {
					int end = html.indexOf("<", start + prefix.length());
					if (end != -1) {
						Utils.log(html.length() + "/" + (start + prefix.length()) + "/" + end);
						wordBookTitle = html.substring(start + prefix.length(), end);
						wordBookTitle = wordBookTitle.substring(wordBookTitle.indexOf(">") + 1);
						Utils.log(wordBookTitle);

						Log.w("test", "showHTML wordBookTitle = " + wordBookTitle);
					}
				}
			}

			@JavascriptInterface
			public void getId(String html) {
				String prefix = studyBankDownUrl;
				int start = html.indexOf(prefix);
				if (start != -1) {
					// The id runs from the download path to the next "';\"":
					// "...global_download.php?id=55';\"" gives "55".
					int end = html.indexOf("';\"", start + prefix.length());
					if (end != -1) {
						Utils.log(html.length() + "/" + (start + prefix.length()) + "/" + end);
						rawId = html.substring(start + prefix.length(), end);
						Utils.log("get rawId === " + rawId);

						Log.w("test", "rawId = " + rawId);
					}
				}
			}

			@JavascriptInterface
			public void reload() {
				// Tells the next onPageFinished to clear the history.
				isClearHistory = true;
				if (isOnline(StudyBankActivity.this)) {
					webView.post(new Runnable() {
						public void run() {
							webView.loadUrl(studyBankHome);
						}
					});
				} else {
					webView.post(new Runnable() {
						public void run() {
							webView.loadUrl("file:///android_asset/loading_err.html");
						}
					});
				}
			}

			@JavascriptInterface
			public String getErrMessage() {
				// Text for the offline page, from the app's resources.
				return getResources().getString(R.string.msg_err_internet);
			}

			@JavascriptInterface
			public String getRetryString() {
				return getResources().getString(R.string.btn_retry);
			}
		}
		// The offline page (loading_err.html) calls it as window.android.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "android");
	}

	/**
	 * True if mobile, Wi-Fi or WiMAX is connected; mobile and WiMAX info may be null and are
	 * checked, Wi-Fi info is used without a check.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean isWimaxConnected = false;
		if (wimaxInfo != null) {
			isWimaxConnected = wimaxInfo.isConnected();
		}
		if (mobileInfo != null) {
			return mobileInfo.isConnected()
					|| wifiInfo.isConnected() || isWimaxConnected;
		} else {
			return wifiInfo.isConnected() || isWimaxConnected;
		}
	}

}
