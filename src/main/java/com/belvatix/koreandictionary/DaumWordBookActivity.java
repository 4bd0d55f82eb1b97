/*
 * Shows the Daum open word book site in a WebView and lets the user import one book. When a page
 * whose URL starts with daumWordBookItem finishes loading, the download button appears and
 * injected JavaScript passes the book's title through the HTMLOUT bridge into wordBookTitle.
 * Tapping the button runs onAddFolder, which reads the book id from the current URL and downloads
 * that book's Excel export into a cache temp file with URLDownloader. When the download finishes,
 * DataUtils.importExcel loads the file under the captured title and the idx extra, and a toast
 * reports success or failure.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class DaumWordBookActivity extends Activity {
	
	/**
	 * Start page, loaded once in onCreate.
	 */
	private static final String daumWordBookHome = "https://wordbook.daum.net/open/wordbook/list.do";
	/**
	 * Marks a single word book page: onPageFinished tests URLs against it, and onAddFolder strips
	 * it off to read the id.
	 */
	private static final String daumWordBookItem = "https://wordbook.daum.net/open/wordbook.do?id=";
	/**
	 * Appending the id gives the export URL, e.g. id 123 yields wordbook.xls?id=123.
	 */
	private static final String daumWordBookExcelUrl = "https://wordbook.daum.net/open/wordbook.xls?id=";
	
	private WebView webView;
	private Button btnDownload;
	/**
	 * Taken from the "idx" extra, or -1 when absent, and handed to DataUtils.importExcel with the
	 * downloaded file.
	 */
	private Long idx;
	/**
	 * Stays null until the page bridge calls showHTML; a later item page overwrites it.
	 */
	private String wordBookTitle;
	private URLDownloader downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daum_word_book);
		Intent intent = getIntent();
		// -1 is the value used when the starting intent carries no idx.
		idx = intent.getLongExtra("idx", -1);
		
		btnDownload = (Button) findViewById(R.id.btnDownload);
		// Hidden until an item page finishes loading.
		btnDownload.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.webView1);
		setupWebview();
		webView.loadUrl(daumWordBookHome);
		
		Utils.setResultOk(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through web history first and leaves the activity only when there is no
		// earlier page.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	};
	
	public void onAddFolder(View view) {
		Utils.log("getTitle " + wordBookTitle);
		// Copied into a final local so the import uses the title as it was at tap time, even if
		// another page loads during the download.
		final String title = wordBookTitle;
		final String savePath;
		
		// the word book id follows the item url prefix
		int id = Integer.parseInt(webView.getUrl().substring(daumWordBookItem.length()));
		String downloadUrl = daumWordBookExcelUrl + id;
		File cacheDir = getCacheDir();
		File tmpFile = null;
		
		try {
			tmpFile = File.createTempFile("data", "xls", cacheDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		savePath = tmpFile.getAbsolutePath();
		Utils.log(title + "$$$" + downloadUrl + "$$$" + savePath);
		
		// Runs once the download completes and reads the file back from savePath.
		URLDownloader.OnFinishListener listener = new URLDownloader.OnFinishListener() {
			@Override
			void onFinish(URLDownloader downloader) {
				// 다운로드 완료
				File xls = new File(savePath);
				if (DataUtils.importExcel(xls, title, idx))
					Toast.makeText(DaumWordBookActivity.this, "단어장을 추가했습니다.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(DaumWordBookActivity.this, "단어장을 추가하지 못했습니다.", Toast.LENGTH_SHORT).show();
			}
		};
		downloader = new URLDownloader(DaumWordBookActivity.this, downloadUrl, savePath, listener);
		downloader.start();
	}
	
	public void onClose(View view) {
		finish();
	}
	
    /**
     * Recomputed from the configuration's keyboardHidden value on every global layout pass.
     */
    private boolean keyboardVisible;
	private void setupWebview() {
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.setHorizontalScrollBarEnabled(false);
    	webView.setVerticalScrollBarEnabled(false);
    	webView.setBackgroundColor(Color.TRANSPARENT);
    	
        // Use WideViewport and Zoom out if there is no viewport defined
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        
        webView.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               int keyboardHidden = getResources().getConfiguration().keyboardHidden;
               if (keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
                   keyboardVisible = true;
               } else {
                   keyboardVisible = false;
               }
            }
        });

		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) 
	        {
	        	// True only when the URL begins with the item prefix, so item pages show the
	        	// button and every other page hides it.
	        	boolean showTitle = url.indexOf(daumWordBookItem) == 0;
	    		btnDownload.setVisibility(showTitle ? View.VISIBLE : View.GONE);
	    		if (showTitle)
	    		{
	    			Utils.log("show title");
	    			// If the page has no tit_book element inside mArticle, the script throws
	    			// before calling showHTML, and wordBookTitle keeps its previous value.
	    			webView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementById('mArticle').getElementsByClassName('tit_book')[0].title);");
	    		}
	        }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded inside this WebView; returning true tells the WebView
				// the load was handled here.
				view.loadUrl( url );
				return true;
			}
		});
		// The item page's script hands the book title to showHTML under the name HTMLOUT.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showHTML(String title) {
				wordBookTitle = title;
			}
		}, "HTMLOUT");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Returning true claims the alert as handled, so no alert dialog is shown.
				return true;
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

}
