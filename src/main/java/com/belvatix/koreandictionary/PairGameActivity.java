/*
 * Runs a matching game: up to seven words from the active word list appear as spellings in a left
 * column of buttons and as shuffled meanings in a right column, and the player pairs them by
 * tapping one of each. nextGame deals each game. onClick keeps the first tap in pressButton,
 * checks the pair through meanIndices and hides matched buttons. Button tags such as "l3" or "r5"
 * carry the side and row that onClick parses back. A settings dialog backed by SettingsAdapter
 * changes the media volume, the effect volume and auto-check, and the last two are kept in shared
 * preferences.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatix.koreandictionary.misc.AdUtils;

import java.util.ArrayList;

public class PairGameActivity extends Activity implements View.OnClickListener {

	/**
	 * Number of rows in each column; it also sizes the per-row arrays and is the count of words
	 * asked for in each game.
	 */
	private static final int MAX_ROW_COUNT = 7;
	private WordContainer list;
	private ArrayList<Word> words;
	private int matchCount;
	private Button[] leftButtons = new Button[MAX_ROW_COUNT];
	private Button[] rightButtons = new Button[MAX_ROW_COUNT];
	/**
	 * For word row i, the right-hand row that shows its meaning; e.g. meanIndices[2] == 5 means l2
	 * pairs with r5.
	 */
	private int[] meanIndices = new int[MAX_ROW_COUNT];
	/**
	 * Set for a word row once a wrong pair was tried with it, which keeps auto-check from marking
	 * that word when it is matched later; nextGame clears it for each game.
	 */
	private boolean[] wrongFlags = new boolean[MAX_ROW_COUNT];
	/**
	 * First button of a pending pair, or null when no button is waiting.
	 */
	private Button pressButton;
	private TextView tvTitle;
	private TextView tvCount;
	private int selectColor = 0xffefefef;
	private int backgroundResId;
	/**
	 * One color per match, indexed by matchCount, so it needs at least MAX_ROW_COUNT entries.
	 */
	private int[] colors = new int[] { 0xffff8888, 0xff88ff88, 0xffffff88, 0xff8888ff, 0xff88ffff, 0xffffff88, 0xffccff88 };
	private boolean autoCheck;
	private float effectVolume;
	private final int[] settingTitleResIds = new int[]{R.string.sound, R.string.effects, R.string.auto_check};
	private String[] settingTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pair_game);

		// When checkRestartApp returns true, setup stops here and list stays null, which is why
		// onDestroy tests it.
		if(WordManager.checkRestartApp(this))
			return;

		Utils.setResultOk(this, "study");
		settingTitles = ResTool.convert(settingTitleResIds);
		// Settings are loaded before the game starts so autoCheck and effectVolume hold their
		// stored values on the first tap.
		getSettings();
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvCount = (TextView)findViewById(R.id.tvCount);

		backgroundResId = android.R.drawable.btn_default;
		ViewGroup panel = (ViewGroup)findViewById(R.id.leftpanel);
		// Each child of the panel is cast to Button; its tag, "l" plus the row index, is what
		// onClick parses.
		for (int i = 0; i < panel.getChildCount(); i++) {
			Button button = (Button)panel.getChildAt(i);
			leftButtons[i] = button;
			button.setTag("l" + i);
			button.setText("bb" + i);
			button.setOnClickListener(this);
			button.setBackgroundResource(backgroundResId);
		}
		ViewGroup rightPanel = (ViewGroup)findViewById(R.id.rightpanel);
		for (int i = 0; i < panel.getChildCount(); i++) {
			Button button = (Button)rightPanel.getChildAt(i);
			rightButtons[i] = button;
			button.setTag("r" + i);
			button.setText("rr" + i);
			button.setOnClickListener(this);
			button.setBackgroundResource(backgroundResId);
		}
		WordManager wordManager = WordManager.instance();
		list = wordManager.getWordContainerManager().getActiveWordContainer();
		// Opened here and closed in onDestroy; nextGame and updateTitle both read the list, so it
		// must be opened before they run.
		list.open();

		nextGame();
		updateTitle();
		AdUtils.setupAdmob(this);
	}

	@Override
	protected void onDestroy() {
		if (list != null)
			list.close();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pair_game, menu);
		return true;
	}

	private void updateTitle() {
		tvTitle.setText(list.getTitle());
		// Shows the unchecked count in parentheses, e.g. "(12)"; onClick calls this again after
		// auto-check marks a word.
		int count = list.getUncheckedCount();
		tvCount.setText("(" + count + ")");
	}

	public void onSettings(View view) {
		showSettingsPopup();
	}

	private void showSettingsPopup() {

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView listView = (ListView)view.findViewById(R.id.listView1);
		listView.setAdapter(new SettingsAdapter(this));

		builder.setView(view);
		builder.setTitle(ResTool.convert(R.string.options));
		builder.setCancelable(true);
		builder.setIcon(R.drawable.icon_settings_mini);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Binds the three settings rows by position, so the SETTING_ constants must stay in the same
	 * order as settingTitleResIds.
	 */
	class SettingsAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {

		private static final int SETTING_SOUND = 0;
		private static final int SETTING_EFFECT = 1;
		private static final int SETTING_AUTO_CHECK = 2;
		int count = 0;

		public SettingsAdapter(Context context) {
			super(context, 0, settingTitles);
			setup();
		}

		private void setup() {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the auto-check switch registers this listener, and its tag is its row position
			// as an Integer.
			int type = (Integer)buttonView.getTag();
			if (type == SETTING_AUTO_CHECK) {
				autoCheck = buttonView.isChecked();
				setSettings();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_quiz_setting, null);
				view.setTag("view" + count++);
			}
			TextView tv = (TextView)view.findViewById(R.id.textView1);
			tv.setText(settingTitles[position]);
			LinearLayout cell = (LinearLayout)view.findViewById(R.id.cell);
			// A recycled row still holds the control added on its last bind as the cell's second
			// child; removing it keeps the row from showing two controls.
			if (cell.getChildCount() == 2)
				cell.removeViewAt(1);
			if (position == SETTING_SOUND) {
				SeekBar seekBar = new SeekBar(getContext());
				final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
				// The bar uses ten steps per volume level: with a stream maximum of 15 it runs
				// from 0 to 150, and a stop at 87 sets volume 8 by integer division.
				seekBar.setMax(10 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekBar.setProgress(vol * 10);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						int newVolume = seekBar.getProgress() / 10;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 20;
				cell.addView(seekBar, lp);
			} else if (position == SETTING_EFFECT) {
				SeekBar seekBar = new SeekBar(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 20;
				cell.addView(seekBar, lp);
				seekBar.setMax(100);
				// Maps effectVolume from 0.0–1.0 onto 0–100; e.g. 0.45 shows as 45.
				seekBar.setProgress((int)(100 * effectVolume));
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Kept in the field and stored at once, along with autoCheck.
						effectVolume = seekBar.getProgress() / 100.0f;
						setSettings();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});
			} else {
				ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light);
				SwitchCompat switchCompat = new SwitchCompat(ctw);
				switchCompat.setTag(position);
				switchCompat.setChecked(autoCheck);
				switchCompat.setTextOn("On");
				switchCompat.setTextOff("Off");
				switchCompat.setShowText(true);
				switchCompat.setSwitchMinWidth(Utils.dpToPx(getApplicationContext(), 80));
				switchCompat.setThumbResource(R.drawable.switch_thumb);
				switchCompat.setOnCheckedChangeListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dpToPx(getApplicationContext(), 150), 70);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 20;
				cell.addView(switchCompat, lp);
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// With no words dealt, taps do nothing.
		if (words.size() < 1)
			return;

		Button button = (Button)v;
		String tag = (String)button.getTag();

		// Any left tap speaks the word's spelling, even when the tap only starts or cancels a
		// pair.
		if (tag.charAt(0) == 'l') {
			int wordIndex = Integer.parseInt(((String)button.getTag()).substring(1));
			Word word = words.get(wordIndex);
			WordManager wordManager = WordManager.instance();
			wordManager.playEnglishSound(word.spell);
		}
		// 선택 안한 상태면 일단 버튼에 표시 한 후 리턴
		if (pressButton == null) {
			pressButton = button;
			button.setSelected(true);
			button.setBackgroundColor(selectColor);
			return;
		}

		String tag1 = (String)pressButton.getTag();
		String tag2 = (String)button.getTag();

		if (tag1.charAt(0) == tag2.charAt(0)) { // 같은 쪽 버튼 누른 경우임(버튼 취소)
			pressButton.setBackgroundResource(backgroundResId);
			pressButton.setSelected(false);
			pressButton = null;
			return;
		}

		int wordIndex = 0;
		// Swaps so that tag1 is always the left tag, whichever side was tapped first, and
		// wordIndex is the word row; e.g. tapping r5 then l2 leaves tag1 "l2" and tag2 "r5".
		if (tag1.charAt(0) == 'l') {
			wordIndex = Integer.parseInt(tag1.substring(1));
		} else {
			String s = tag1;
			tag1 = tag2;
			tag2 = s;
			wordIndex = Integer.parseInt(tag1.substring(1));
		}
		int index1 = Integer.parseInt(tag1.substring(1));
		int index2 = Integer.parseInt(tag2.substring(1));
		// 선택한 버튼이 짝이 아니면 리턴
		if (meanIndices[index1] != index2) {
			// The word row is flagged and the selection cleared, so the next tap starts a new
			// pair.
			wrongFlags[wordIndex] = true;
			pressButton.setBackgroundResource(backgroundResId);
			pressButton.setSelected(false);
			pressButton = null;
			Utils.playSound(this, R.raw.wrong, effectVolume);
			return;
		}

		// A match hides both buttons and makes them unclickable, so they take no more taps until
		// nextGame resets them.
		button.setVisibility(View.INVISIBLE);
		pressButton.setVisibility(View.INVISIBLE);
		pressButton.setBackgroundColor(colors[matchCount]);
		button.setSelected(true);
		button.setBackgroundColor(colors[matchCount]);
		pressButton.setClickable(false);
		button.setClickable(false);

		pressButton = null;
		// matchCount both picks the next color and counts finished pairs toward the end of the
		// game.
		matchCount++;
		// Auto-check marks the word only when it was matched with no wrong try in this game.
		if (autoCheck && !wrongFlags[wordIndex]) {
			Word word = words.get(wordIndex);
			list.setChecked(word.id, true);
			updateTitle();
		}
		Utils.playSound(this, R.raw.correct, effectVolume);

		if (matchCount >= words.size()) { // 다 맞혔으면 다음 게임으로 넘어감
			Utils.playSound(this, R.raw.complete, effectVolume);
			// When the list has no unchecked words left, the quiz ends; otherwise a fresh game is
			// dealt.
			int uncheckedCount = list.getUncheckedCount();
			if (uncheckedCount == 0) {
				endQuiz();
			} else {
				nextGame();
			}
		}
	}

	private void endQuiz() {

		// finish runs only when the alert's OK is chosen.
		Utils.alert(this, ResTool.convert(R.string.congratulations), ResTool.convert(R.string.completed), new Utils.OnAlertListener() {

			public void onAlertOk() {
				finish();
			}
		}, true, R.drawable.icon_notice);
	}

	// 다음 게임
	private void nextGame() {

		// The result may hold fewer than MAX_ROW_COUNT words; rows from n onward are hidden below.
		words = list.getRandomWords(MAX_ROW_COUNT, true);
		matchCount = 0;
		int n = words.size();

		for (int i = 0; i < MAX_ROW_COUNT; i++) {
			wrongFlags[i] = false;
			leftButtons[i].setVisibility(i < n ? View.VISIBLE : View.INVISIBLE);
			rightButtons[i].setVisibility(i < n ? View.VISIBLE : View.INVISIBLE);
			// Undoes what a match changed in the last game: clickability and background.
			leftButtons[i].setClickable(true);
			rightButtons[i].setClickable(true);
			leftButtons[i].setBackgroundResource(backgroundResId);
			rightButtons[i].setBackgroundResource(backgroundResId);
		}

		// Starts from the identity map and then swaps two random positions n times, so each
		// meaning still lands on exactly one row; with n == 1 the only meaning stays on row 0.
		for (int i = 0; i < n; i++)
			meanIndices[i] = i;
		for (int i = 0; i < n; i++) {
			int i1 = (int)(Math.random() * n);
			int i2 = (int)(Math.random() * n);
			int d = meanIndices[i1];
			meanIndices[i1] = meanIndices[i2];
			meanIndices[i2] = d;
		}

		for (int i = 0; i < n; i++) {
			Word word = words.get(i);
			leftButtons[i].setText(word.spell);
			// Places word i's meaning on the right row chosen for it, which is the pairing onClick
			// checks.
			rightButtons[meanIndices[i]].setText(word.mean);
		}
	}

	private void setSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("pairGameAutoCheck", autoCheck);
		editor.putFloat("effectVolume", effectVolume);
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}

	private void getSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// When nothing is stored yet, auto-check defaults to on and the effect volume to 1.0.
		autoCheck = sp.getBoolean("pairGameAutoCheck", true);
		effectVolume = sp.getFloat("effectVolume", 1.0f);
	}

	public void onBack(View view) {
		onBackPressed();
	}
}
