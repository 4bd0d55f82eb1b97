/*
 * Builds a settings screen from four stacked ListViews, each backed by a MyListAdapter over a
 * fixed array of SettingItem rows. Every row is tagged with a global code equal to list index ×
 * GROUP_POSITION_OFFSET + row index, and onItemClick switches on that code to open dialogs, the
 * mail chooser, the FAQ, the store page or the system text-to-speech settings. Preferences and
 * WordManager state supply the row labels. A local broadcast re-renders the ad-removal row once
 * its purchase state changes. onCreate returns before any list setup or receiver registration
 * while WordManager has not finished loading.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.manage.DBDateCheck;
import com.belvatix.manage.PrefUtils;

import java.util.Locale;

public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String KEY_CLIPBOARD_SEARCH = "setting_activity_clipboard_search";
	/**
	 * Multiplied by the list index to form global item codes: list 2, row 0 becomes 20. It must
	 * stay larger than the longest array (four rows) so that codes from different lists never
	 * collide.
	 */
	private static final int GROUP_POSITION_OFFSET = 10;

	/**
	 * Type values double as indexes into the accessory-view array in getView: 0 is the image, 1
	 * the checkbox and 2 the text. TYPE_BUTTON2 (3) matches none of them and shows its own button
	 * instead.
	 */
	private static final int TYPE_BUTTON = 0;
	private static final int TYPE_CHECK = 1;
	private static final int TYPE_LABEL = 2;
	private static final int TYPE_BUTTON2 = 3;


	/**
	 * Item codes must equal list index × 10 + row index. For example, ITEM_SPEECH_SETTINGS is 11
	 * because it is row 1 of the second list, so reordering an array means renumbering these
	 * constants.
	 */
	private static final int ITEM_RATE = 0;
	private static final int ITEM_CONTACT = 1;
	private static final int ITEM_FAQ = 2;
	private static final int ITEM_VER = 3;

	private static final int ITEM_SPEECH_SPEED = 10;
	private static final int ITEM_SPEECH_SETTINGS = 11;

	private static final int ITEM_COPY_APPLINK = 20;
	private static final int ITEM_AD_REMOVAL = 30;
	
	/**
	 * Used when no clipboard-search value has been stored yet; it is read only while rendering a
	 * TYPE_CHECK row.
	 */
	private static final boolean CLIPBOARD_SEARCH_DEFAULT = false;
	/**
	 * Request code sent with the text-to-speech settings launch; onActivityResult only logs the
	 * result.
	 */
	protected static final int REQUEST_TTS = 100;
	
	private ListView[] listViews;
	private ProgressDialog progressDlg;
	private SaveAllTask task;
	private SharedPreferences preference;
	private String[] speechSpeeds;
	private boolean ttsSettingsRequested;
	
	private String versionName = "";
	private String mLocale;
	private AlertDialog mAlertDialog;
	private int selectLocalePosition;
	String[] selectLocale;
	
	/**
	 * The first ListView, where array order gives ITEM_RATE through ITEM_VER (0–3).
	 */
	private final SettingItem[] settings1 = {
			new SettingItem(ResTool.convert(R.string.rate_review), TYPE_BUTTON, null),
			new SettingItem(ResTool.convert(R.string.contact), TYPE_LABEL, null),
			new SettingItem(ResTool.convert(R.string.faq), TYPE_BUTTON, null),
			new SettingItem(ResTool.convert(R.string.version), TYPE_LABEL, null),
	};

	private final SettingItem[] settings2 = {
			new SettingItem(ResTool.convert(R.string.speech_speed), TYPE_LABEL, null),
			new SettingItem(ResTool.convert(R.string.speech_settings), TYPE_BUTTON, null),
	};

	private final SettingItem[] settings3 = {
			new SettingItem(ResTool.convert(R.string.copy_applink), TYPE_BUTTON2, null),
	};
	
	
	
	private final SettingItem[] settings4 = {
			new SettingItem(ResTool.convert(R.string.adremoval), TYPE_BUTTON, null),
	};
		
	/**
	 * One row: the title is shown in text1 and type picks which accessory view is visible.
	 */
	class SettingItem {
		String title, desc;
		int type;
		SettingItem(String title, int type, String desc) {
			this.title = title;
			this.type = type;
			this.desc = desc;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Falls back to an empty name so the version row still renders as "ver ".
		try {
			versionName = getPackageManager().getPackageInfo
	                (this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		
		selectLocalePosition = PrefUtils.loadIntPref(this, "LOCALE_SETTING");
		selectLocale = getResources().getStringArray(R.array.select_language);
		
		WordManager mgr = WordManager.instance();
		// Without loaded word data, none of the lists, adapters or the broadcast receiver are set
		// up.
		if(!mgr.isLoaded()) {
			return;
		}

		speechSpeeds = getResources().getStringArray(R.array.speeds_array);
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("com.belvatix.wordBook.appMessage"));
		listViews = new ListView[] {
				(ListView) findViewById(R.id.list1),
				(ListView) findViewById(R.id.list2),
				(ListView) findViewById(R.id.list3),
				(ListView) findViewById(R.id.list4),
		};
		SettingItem[][] items = new SettingItem[][] {
				settings1, settings2, settings3, settings4
		};

		// A template row is measured once with an AT_MOST width of 0 and an unspecified height.
		// That single height is then used to size every list, so no list has to scroll inside the
		// page.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
		View v = LayoutInflater.from(this).inflate(R.layout.item_setting, null);
		v.measure(widthMeasureSpec, 0);
		int itemHeight = v.getMeasuredHeight();
		
		for (int i = 0; i < listViews.length; i++) {
			ListView listView = listViews[i];
			// The offset i × 10 lets each adapter tag its rows with global item codes.
			listView.setAdapter(new MyListAdapter(this, items[i], i * GROUP_POSITION_OFFSET));
			listViews[i].setOnItemClickListener(this);
			listViews[i].setTag(i);
			setListViewHeightBasedOnChildren(listViews[i], itemHeight);
		}
		
		dbManager = new DBDateCheck(getApplicationContext(), "dc_mnd.db", null, 1);
	}
	
	/**
	 * Stops the parent from intercepting this list's touches, so it keeps its own scroll gestures.
	 * Returning false leaves normal list handling in place.
	 */
	public void setListTouch(final ListView listView) {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listView.requestDisallowInterceptTouchEvent(true);   
				return false;
			}
		});
	}

	/**** Sets the ListView height from a fixed item height plus the dividers. ****/
	public static void setListViewHeightBasedOnChildren(ListView listView, int itemHeight) {
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
	    
	    totalHeight = itemHeight * listAdapter.getCount();

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // The height is rows × item height plus one divider between each pair of rows. For
	    // example, 4 rows of 48 px with 1 px dividers gives 4×48 + 3 = 195 px.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
	
	
	@Override
	public void onBackPressed() {
		// Back presses go to the containing activity, because this screen runs embedded in a
		// parent.
		getParent().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the return from the system text-to-speech settings
		// opened from this screen.
		WordManager.instance().notifyTTSChange();
		
		// The flag is cleared right after the toast, so the notice appears only once.
		if(isRecommend) {
			Toast.makeText(this, "종료후 재실행하시면 광고 제거가 적용됩니다.", 500).show();
			isRecommend = false;
		}
		
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("wordbook", "result="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * On the "notiAdRemovalChanged" command, hides the wait overlay raised by showAdRemovalPopup
	 * and redraws the fourth list, so the row switches to its purchased text.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			if(command.equals("notiAdRemovalChanged")) {
				findViewById(R.id.wait_screen).setVisibility(View.INVISIBLE);
				getListAdapter(ITEM_AD_REMOVAL).notifyDataSetChanged();;
			}
		}
	};
	
	/**
	 * Maps an item code to its list by integer division: 11 / 10 = 1 gives the second list, and 30
	 * / 10 = 3 gives the fourth.
	 */
	private MyListAdapter getListAdapter(int position) {
		int index = position / GROUP_POSITION_OFFSET;
		return (MyListAdapter) listViews[index].getAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tag holds the global code set in getView, not the in-list position, so codes from
		// all four lists can share one switch.
		int i = (Integer) view.getTag();
		switch (i) {
		case ITEM_CONTACT:
			sendEMail();
			break;
		case ITEM_COPY_APPLINK:
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("",
					"https://play.google.com/store/apps/details?id=com.belvatix.koreandictionary"));
			Toast.makeText(this, getString(R.string.copied), 500).show();
			break;
		case ITEM_SPEECH_SPEED:
			showSpeechSpeedPopup();
			break;
		case ITEM_SPEECH_SETTINGS:
			ttsSettingsRequested = true;
			
			// From Ice Cream Sandwich on, the settings screen is opened by its action string.
			// Older versions name the settings component directly, and any failure there is
			// swallowed.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				final Intent intent = new Intent();
				intent.setAction("com.android.settings.TTS_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, REQUEST_TTS);
			}else {
				try {
					ComponentName componentToLaunch = new ComponentName("com.android.settings",
							"com.android.settings.TextToSpeechSettings"); 
					
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(componentToLaunch);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, REQUEST_TTS);
				} catch (Exception e) {
				}
			}
			break;
		case ITEM_AD_REMOVAL:
			showAdRemovalPopup();
			break;
		case ITEM_FAQ:
			final Intent intent = new Intent(this, FaqActivity.class);
			startActivity(intent);
			break;
		case ITEM_RATE:
			Utils.gotoAppPage(this);
			break;
		case ITEM_VER:
			break;
		}
	}
	
	DBDateCheck dbManager;
	
	/**
	 * Offers two export formats. The chosen index (0 for spreadsheet, 1 for text) goes to
	 * SaveAllTask. Cancelling the progress dialog asks the task to stop without interrupting it.
	 */
	private void saveAll() {
		AlertDialog.Builder builder = null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setIcon(R.drawable.icon_save);
		builder.setTitle(getString(R.string.save_all)+"/UniDict/");
		String items[] = new String[]{getString(R.string.save_all_excel), getString(R.string.save_all_text)};
		builder.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				progressDlg = ProgressDialog.show(SettingsActivity.this, "saving...", "");
				progressDlg.setCancelable(true);
				progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (task != null) {
							task.cancel(false);
						}
					}
				});
				task = new SaveAllTask();
				task.execute(item);
			}
		});
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
			}
		});
		builder.show();
	}
	
	/**
	 * Shows the wait overlay before the dialog. Confirming starts the purchase and leaves the
	 * overlay up until the broadcast receiver hides it; cancelling hides it right away.
	 */
	private void showAdRemovalPopup() {
		WordManager mgr = WordManager.instance();
		if(mgr.adRemovalPurchased) {
			Toast.makeText(this, "already purchased", Toast.LENGTH_LONG).show();
		}else {
			findViewById(R.id.wait_screen).setVisibility(View.VISIBLE);
			String ok = getResources().getString(R.string.ok);
			String cancel = getResources().getString(R.string.cancel);
			AlertDialog.Builder builder = null;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}else {
				builder = new AlertDialog.Builder(this);
			}

			TextView tv = new TextView(this);
			tv.setText(getString(R.string.adremoval_desc));
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			builder.setTitle(getString(R.string.adremoval));
			builder.setView(tv);
			
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   WordManager.instance().purchaseAdRemoval();
			           }
			       });

			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					findViewById(R.id.wait_screen).setVisibility(View.INVISIBLE);
					dialog.cancel();
				}
			});
			// Padding is cleared after show(), because the TextView only gets a parent once the
			// dialog has been built and shown.
			builder.show();
			((ViewGroup)tv.getParent()).setPadding(0, 0, 0, 0);
		}
	}
	boolean isRecommend = false;

	/**
	 * Same dialog layout as showAdRemovalPopup, but with different text, and its positive button
	 * takes no action.
	 */
	private void showAdRemovalRestrictPopup() {
		WordManager mgr = WordManager.instance();
		if(mgr.adRemovalPurchased) {
			Toast.makeText(this, "이미 광고가 제거된 상태입니다.", Toast.LENGTH_LONG).show();
		}else {
			String ok = getResources().getString(R.string.ok);
			String cancel = getResources().getString(R.string.cancel);
			AlertDialog.Builder builder = null;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}else {
				builder = new AlertDialog.Builder(this);
			}

			TextView tv = new TextView(this);
			tv.setText(getString(R.string.adremovalrestrict_desc));
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			builder.setTitle(getString(R.string.adremoval_recommend));
			builder.setView(tv);
			
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });

			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					findViewById(R.id.wait_screen).setVisibility(View.INVISIBLE);
					dialog.cancel();
				}
			});
			builder.show();
			((ViewGroup)tv.getParent()).setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Opens a chooser for a prefilled mail to the support address; if no app can handle it, a
	 * toast is shown instead.
	 */
	private void sendEMail() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		try {
			startActivity(Intent.createChooser(emailIntent,ResTool.convert(R.string.contact)) );
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Single-choice dialog whose checked item is the stored index into speeds_array.
	 */
	private void showSpeechSpeedPopup() {
		String title = getString(R.string.speech_speed);
		
		AlertDialog.Builder builder = null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(title);
	 	int speed = preference.getInt("speechSpeed", WordManager.DEFAULT_SPEECH_SPEED);
	 	  
	    builder.setSingleChoiceItems(R.array.speeds_array, speed,
	      new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        	SharedPreferences.Editor editor = preference.edit();
	    		editor.putInt("speechSpeed", which); 
	    		// commit() writes synchronously, so the new index is stored before
	    		// updateSpeechRate runs and before the row is redrawn from the preference.
	    		editor.commit();
	    		WordManager.instance().updateSpeechRate(SettingsActivity.this);
	    		// Redraws the second list so the speed label shows the new choice.
	    		getListAdapter(ITEM_SPEECH_SPEED).notifyDataSetChanged();
		    	dialog.dismiss(); 
	    	}
	    });
	    builder.setCancelable(true);
	    builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    	 
  	      	public void onClick(DialogInterface dialog, int whichButton) {
  	      	dialog.cancel();
  	      	}
  	    });
	   builder.show();
	  }
	
	/**
	 * Exports history, then favorites, then each word container, to files on external storage. Any
	 * exception stops the export and leaves failMessage set for onPostExecute to show.
	 */
	class SaveAllTask extends AsyncTask<Integer, Integer, Void> {

		Activity context = SettingsActivity.this;
		private int totalCount;
		private int progress;
		private String failMessage = null;

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// Format 0 selects the ".xls" ending; any other value selects ".txt".
				int ending = params[0] == 0 ? 0 : 1;

				WordManager mgr = WordManager.instance();
				WordContainerManager wordContainerManager = mgr.getWordContainerManager();
				// Counts the two fixed files plus one per container. With 3 containers the total
				// is 5, and the progress messages run from "1/5" to "5/5".
				totalCount = 2 + wordContainerManager.getCount();

				progress = 0;
				final HistoryList history = WordManager.instance().getHistoryList();
				String[] endings = new String[] { ".xls", ".txt" };

				String filePath;

				DataUtils.saveActually(context, history, ending, 
						DataUtils.getSDCardSaveFilePath("history") + endings[ending], false, false);
				publishProgress(++progress);
				// Cancellation is checked after the history file and after the favorites file. A
				// cancelled task gets onCancelled instead of onPostExecute, and the cancelled
				// progress dialog has already closed itself.
				if (isCancelled()) {
					return null;
				}
				DataUtils.saveActually(context, history, ending, 
						DataUtils.getSDCardSaveFilePath("favorites") + endings[ending], true, false);

				publishProgress(++progress);
				if (isCancelled()) {
					return null;
				}

				for (int i = 0; i < wordContainerManager.getCount(); i++) {
					WordContainer wc = wordContainerManager.getWordContainerAt(i);
					filePath = DataUtils.getSDCardSaveFilePath(DataUtils.fixFileName(wc.title) + endings[ending]);
					DataUtils.saveActually(context, wc, ending, filePath, false, false);
					publishProgress(++progress);
				}

			} catch (Exception e) {
				Utils.log(Log.getStackTraceString(e));
				failMessage = "failed to save!!!";
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the progress field rather than the published values; both carry the same
			// count.
			progressDlg.setMessage(progress + "/" + totalCount);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			if (failMessage != null) {
				Toast.makeText(SettingsActivity.this, failMessage, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Item 0 selects English (US) and item 1 Korean (Korea). The choice is stored under
	 * "LOCALE_SETTING", applied, and shown in tv. The cancel button shares this listener;
	 * BUTTON_NEGATIVE is a negative constant, so it cannot clash with an item index.
	 */
	public void createLocaleDialog(final TextView tv) {
		selectLocalePosition = PrefUtils.loadIntPref(SettingsActivity.this, "LOCALE_SETTING");
		DialogInterface.OnClickListener localeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					selectPosition = 0;
					tv.setText(selectLocale[0]);
					PrefUtils.saveIntPref(SettingsActivity.this, "LOCALE_SETTING", 0);
					setLocale("en", "US");
					dialog.dismiss();
					break;

				case 1:
					selectPosition = 1;
					tv.setText(selectLocale[1]);
					PrefUtils.saveIntPref(SettingsActivity.this, "LOCALE_SETTING", 1);
					setLocale("ko", "KR");
					dialog.dismiss();
					break;

				case DialogInterface.BUTTON_NEGATIVE:

					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		};

		mAlertDialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.language_title))
			.setSingleChoiceItems(selectLocale, selectLocalePosition, localeListener)
			.setNegativeButton(getResources().getString(R.string.cancel),	localeListener).show();
	}

	/**
	 * Applies the stored locale choice; stored values other than 0 or 1 change nothing.
	 */
	private void changeLocale() {
		int state = PrefUtils.loadIntPref(this, "LOCALE_SETTING");
		if(state == 0) {
			changeLanguage("en_US");
		}else if(state ==1){
			changeLanguage("ko_KR");
			
		}
	}

	/**
	 * Updates the application context configuration and then reloads the language names, so they
	 * are read under the new locale.
	 */
	public void changeLanguage(String language) {
		this.mLocale = language;

		Locale locale = new Locale(mLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);
		selectLocale = getResources().getStringArray(R.array.select_language);
	}
	
	/**
	 * Sets the default locale and writes it into the current configuration, using setLocale on API
	 * 17+ and the locale field before that. The configuration is then pushed to the base context
	 * resources, so later string lookups use it; views that are already shown keep their text.
	 */
	public void setLocale(String languageCode, String countryCode) {
		Locale locale = new Locale(languageCode, countryCode);
		Locale.setDefault(locale);
		
		Configuration config = getResources().getConfiguration();
		getResources().updateConfiguration(config, null);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
		}else {
			config.locale = locale;
		}
		Resources resources = getBaseContext().getResources();
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		
	}
	
	/**
	 * Renders SettingItem rows with the item_setting layout and tags each row with its global item
	 * code for onItemClick.
	 */
	public class MyListAdapter extends ArrayAdapter<SettingItem> {

		private final Activity context;
		private SettingItem[] list;
		private int positionOffset;

		public MyListAdapter(Activity context, SettingItem[] list, int positionOffset) {
			super(context, android.R.layout.simple_list_item_2, list);
			this.context = context;
			this.list = list;
			this.positionOffset = positionOffset;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.item_setting, null);
				
			}
			SettingItem item = list[position];
			TextView textView = (TextView) rowView.findViewById(R.id.text1);
			// Once ad removal has been bought, its row shows the purchased text instead of its
			// title.
			if((position + positionOffset) == ITEM_AD_REMOVAL && WordManager.instance().adRemovalPurchased){
				textView.setText(SettingsActivity.this.getString(R.string.adremoval_done));
			}else {
				textView.setText(item.title);
			}
			
			// hide other views
			int[] types = new int[] { R.id.accImageView, R.id.accCheckBox, R.id.accTextView, };
			// Index 0 (the image) is skipped, so its visibility is left to the layout and to the
			// TYPE_BUTTON case below.
			for (int i = 0; i < types.length; i++) {
				if (i != 0) {
					View v = rowView.findViewById(types[i]);
					v.setVisibility(i == item.type ? View.VISIBLE : View.GONE);
				}
			}
			
			int newPosition = position + positionOffset;
			rowView.setTag(newPosition);
			
			
			switch (item.type) {
			case TYPE_CHECK:
				CheckBoxEx checkBox = (CheckBoxEx) rowView.findViewById(R.id.accCheckBox);
				if (checkBox != null) {
					checkBox.setEnabled(false);
					checkBox.setChecked(preference.getBoolean(KEY_CLIPBOARD_SEARCH, CLIPBOARD_SEARCH_DEFAULT));
				}
				break;
			case TYPE_BUTTON:
				ImageView imageView = (ImageView) rowView.findViewById(R.id.accImageView);
				// The arrow image is hidden once ad removal has been purchased.
				if(newPosition == ITEM_AD_REMOVAL && WordManager.instance().adRemovalPurchased) {
					imageView.setVisibility(View.INVISIBLE);
				}
				// fall through to the label text
			case TYPE_LABEL:
				// TYPE_BUTTON rows fall through to here, but their accTextView was set to GONE
				// above, so the text only shows for label rows.
				TextView label = (TextView) rowView.findViewById(R.id.accTextView);
				if(newPosition == ITEM_SPEECH_SPEED) {
					label.setText(speechSpeeds[preference.getInt("speechSpeed", WordManager.DEFAULT_SPEECH_SPEED)]);
				}else if(newPosition == ITEM_CONTACT) {
					label.setText("support@mail.example");
				}else if(newPosition == ITEM_VER) {
					label.setText("ver "+versionName);
				}
				break;
			case TYPE_BUTTON2:
				// Only the third list uses this type, so recycled rows in that list always show
				// the button.
				Button button = (Button) rowView.findViewById(R.id.accButton);
				button.setText("Copy Link");
				button.setVisibility(View.VISIBLE);
				break;
				
			}

			return rowView;
		}
	}

	/**
	 * Set by the locale dialog to the chosen item index.
	 */
	int selectPosition =0;
	
	/**
	 * Returns true with no items added, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
