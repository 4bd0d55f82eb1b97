/*
 * Builds the main tabbed screen and keeps WordManager's shared state in step with it. onCreate
 * registers the activity as root context, creates the dictionary bar, adds six tabs and listens
 * for local app broadcasts. The tab change listener records currentTabIndex, shows the dictionary
 * bar only on tab 0 and broadcasts tab clicks, while each indicator's own click listener turns a
 * repeated tap into a re-tab click. The receiver lets other screens show or hide the bar, and the
 * purchase callback sets the ad-removal flag and then always broadcasts the change.
 */
package com.belvatix.koreandictionary;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvatix.iaputils.IabHelper;
import com.belvatix.iaputils.IabResult;
import com.belvatix.koreandictionary.controls.DictionaryTab;

/**
 * Main screen: the tabs of the app's screens, the search dictionary bar above them, the quit
 * dialog and the ad-removal purchase.
 */
public class RootActivity extends TabActivity {
	private DictionaryTab dictionaryTab;
	private IabHelper iabHelper = new IabHelper();
	private int tabCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkRestartApp reports a restart, onCreate stops here, before the layout, root
		// context, tabs or receiver are set up.
		if (WordManager.checkRestartApp(this))
			return;
		setContentView(R.layout.activity_root);
		WordManager manager = WordManager.instance();
		manager.setRootContext(this);

		dictionaryTab = new DictionaryTab(manager.dictManager, this, true);
		// The bar starts shown because the search tab, index 0, is the first tab and becomes
		// current.
		showDictionaryBar(true);

		final TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				WordManager manager = WordManager.instance();
				int index = tabHost.getCurrentTab();
				// currentTabIndex still holds the tab being left, so it must be read before it is
				// overwritten below; the keyboard is hidden only when leaving tab 0 for another
				// tab.
				if (manager.currentTabIndex == 0 && index != 0)
					manager.sendMessage(RootActivity.this, WordManager.CommandHideKeyboard, null);
				manager.currentTabIndex = index;
				showDictionaryBar(index == 0);
				// The tab's tag goes out as a CommandTabClick broadcast after the bar and the
				// shared index are updated.
				manager.sendMessage(RootActivity.this, WordManager.CommandTabClick, tabId);
			}
		});
		// tabs: Search 0, History 1, Favourites 2, My folders 3, Study bank 4, Settings 5
		addTab("search", R.string.tab_search, new Intent(this, SearchActivity.class));
		addTab("history", R.string.tab_history, new Intent(this, HistoryActivity.class));
		addTab("favorites", R.string.tab_favorites, new Intent(this, HistoryActivity.class).putExtra("mode", "favorites"));
		addTab("folders", R.string.tab_folders, new Intent(this, MyFolderActivity.class));
		addTab("studybank", R.string.tab_study_bank, new Intent(this, StudyBankActivity.class).putExtra("fromTab", true));
		addTab("settings", R.string.tab_settings, new Intent(this, SettingsActivity.class));
		// Resets the shared index to the search tab, whatever the change listener recorded while
		// the tabs were being added.
		manager.currentTabIndex = 0;

		// The receiver reacts only to CommandShowDictionaryTab among the broadcasts on the app's
		// local intent.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(WordManager.APP_INTENT));
	}

	/** Adds a tab; a tap on the tab that is already current sends "retabclick". */
	private void addTab(final String tag, int label, Intent content) {
		final TabHost tabHost = getTabHost();
		// Each tab's index is the count of tabs added before it, so the order of the addTab calls
		// fixes indexes 0 to 5 that the change listener and currentTabIndex use.
		final int index = tabCount++;
		TextView indicator = new TextView(this);
		indicator.setText(label);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, Utils.dpToPx(this, 12), 0, Utils.dpToPx(this, 12));
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
		// Set after tabHost.addTab, which gives the indicator its own tab-switching click
		// listener, so this one replaces it: a tap on the current tab broadcasts CommandReTabClick
		// with the tag, any other tap switches tabs and so runs the change listener.
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabHost.getCurrentTab() == index)
					WordManager.instance().sendMessage(RootActivity.this, WordManager.CommandReTabClick, tag);
				else
					tabHost.setCurrentTab(index);
			}
		});
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WordManager.CommandShowDictionaryTab.equals(intent.getStringExtra("command"))) {
				// The tag arrives as a string, so only "true" (any case) shows the bar; anything
				// else, null included, hides it.
				showDictionaryBar(Boolean.parseBoolean(intent.getStringExtra("tag")));
			}
		}
	};

	/** The search dictionary bar; the search tab shows it, the other tabs hide it. */
	private void showDictionaryBar(boolean visible) {
		// WordManager's dictionaryTabVisible mirrors the bar; GONE rather than INVISIBLE lets the
		// tab content take the bar's space.
		WordManager.instance().dictionaryTabVisible = visible;
		findViewById(R.id.rgDic).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity here; Utils.alertBack takes
		// over, and the tests show it opening the quit dialog.
		Utils.alertBack(this, null);
	}

	/**
	 * dictionaryTab exists only once onCreate has run past the restart check.
	 */
	public void updateDictionaryTab() {
		dictionaryTab.update();
	}

	public void setMyDictionaryTabVisible(boolean show) {
		dictionaryTab.setMyDictionaryTabVisible(show);
	}

	public void showAdRemovalPopup() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.ad_removal)
				.setMessage(R.string.ad_removal_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						purchaseAdRemoval();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public void purchaseAdRemoval() {
		iabHelper.launchPurchaseFlow(this, WordManager.SKU_ADREMOVAL, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, String sku) {
				WordManager manager = WordManager.instance();
				// Success needs both an OK result and the ad-removal SKU; any other outcome shows
				// its message as a toast and leaves the flag as it was.
				if (result.isSuccess() && WordManager.SKU_ADREMOVAL.equals(sku)) {
					manager.adRemovalPurchased = true;
					manager.updateAdRemovalPurchase(RootActivity.this);
				} else {
					Utils.toast(RootActivity.this, result.getMessage());
				}
				// Sent after success and failure alike, so listeners must read adRemovalPurchased
				// instead of assuming a purchase took place.
				manager.sendMessage(RootActivity.this, WordManager.NotifyAdRemovalChanged, null);
			}
		});
	}
}
