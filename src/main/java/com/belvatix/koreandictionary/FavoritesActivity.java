/*
 * Shows the activity_favorites layout; its options menu callback returns true without adding any
 * items.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class FavoritesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
