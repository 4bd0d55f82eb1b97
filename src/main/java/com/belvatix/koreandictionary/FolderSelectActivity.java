package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Only shows the folder select layout and inflates its options menu.
 */
public class FolderSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_select);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.folder_select, menu);
		return true;
	}

}
