/*
 * Shows a web page in a WebView loaded at creation, with an options menu inflated from resources.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

public class WordWebActivity extends Activity {

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_web);
		
		webView = (WebView) findViewById(R.id.webView1);
		// Runs on every creation, so a configuration change reloads the page.
		webView.loadUrl("http://naver.com");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_word_web, menu);
		return true;
	}

}
