/*
 * Loads a preference screen from XML and routes clicks on three keyed entries to one listener. The
 * app entry opens the app's store page, and "more apps" opens the developer listing. The
 * clipboard-search checkbox triggers nothing here beyond its own toggle. Returning false leaves
 * each click unhandled, so any intent that the XML sets on a preference can still launch.
 */
package com.belvatix.koreandictionary;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;

public class SettingsPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settingpref);
		
		Preference preferenceApp = findPreference("setting_activity_app");
		CheckBoxPreference preferenceClipboardSearch = (CheckBoxPreference) findPreference("setting_activity_clipboard_search");
		Preference preferenceMoreApp = findPreference("setting_activity_moreapp");

		preferenceApp.setOnPreferenceClickListener(this);
		preferenceMoreApp.setOnPreferenceClickListener(this);
		preferenceClipboardSearch.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings_preference, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the containing activity, because this screen runs embedded in a
		// parent.
		getParent().onBackPressed();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Logs the key of every clicked preference before dispatching on it.
		Log.i("myapp", preference.getKey());
		if(preference.getKey().equals("setting_activity_app")) {
			Utils.gotoAppPage(this);
		}else if(preference.getKey().equals("setting_activity_moreapp")) {
			Utils.gotoMoreAppsPage(this);
		}else if(preference.getKey().equals("setting_activity_clipboard_search")) {
		}
		
		return false;
	}

}
