/*
 * Full-screen ad screen that sets up the popup AdMob ad through AdUtils and passes pause, resume
 * and destroy on to AdUtils. The home button and the back key finish with RESULT_OK; the return
 * button finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvatix.koreandictionary.controls.ImageButtonEx;
import com.belvatix.koreandictionary.misc.AdUtils;

public class FullAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullad);
		AdUtils.setupAdmobForPopup(this);
		
		ImageButtonEx btnHome = (ImageButtonEx) findViewById(R.id.btnAsHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullAdActivity.this.setResult(RESULT_OK);
				finish();
			}
		});

		ImageButtonEx btnOk = (ImageButtonEx) findViewById(R.id.btnAsReturn);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FullAdActivity.this.finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onDestroy() {
		// Ads are torn down before super.onDestroy, and paused before super.onPause, while resume
		// runs after super.onResume.
		AdUtils.destroy(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.resume(this);
	}
	@Override
	protected void onPause() {
		AdUtils.pause(this);
		super.onPause();
	}

}
