/*
 * Runs a letter-guessing spelling game: a random word from the active word container is shown by
 * its meaning, and the player taps keys of an on-screen keyboard to reveal its masked spelling in
 * the SpellingView. Correct taps play a sound, and once the word is clear a background thread
 * posts messages to mHandler that blink the word and then load the next one. Wrong taps cost one
 * of seven lives; at zero the keyboard is narrowed to the word's letters and the game enters a
 * reminder mode. Effect volume and the auto-check flag come from default shared preferences and
 * are written back in onDestroy or when the settings switch changes. setup must run before
 * nextGame, which touches the keyboard buttons and life icons.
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
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.controls.SpellingView;
import com.belvatix.koreandictionary.misc.AdUtils;

public class SpellingGameActivity extends Activity implements View.OnClickListener {

	/**
	 * MODE_NEXT is normal play, where wrong taps cost lives; MODE_REMIND follows running out of
	 * lives, when wrong taps cost nothing and a finished word is not marked as checked.
	 */
	private static final int MODE_NEXT = 0;
	private static final int MODE_REMIND = 1;
	private static final int DEFAULT_LIFE = 7;
	private String[] settingTitles;
	private final int[] settingTitleResIds = new int[] { R.string.sound, R.string.effects, R.string.auto_check };
	private TextView tvTitle;
	private TextView tvCount;
	private SpellingView spellView;
	private TextView tvMean;
	private CheckBoxEx checkBoxReplay;
	private ImageView lifes[] = new ImageView[DEFAULT_LIFE];
	/**
	 * Only indices 0 to 25 are treated as letter keys by nextGame and uncoverSpell; setup fills
	 * the array in layout order, so the layout must hold at most 27 Buttons.
	 */
	private Button buttons[] = new Button[27];
	private WordContainer currCon; // 현재 공부 중이던 그룹
	private Word currWord; // 현재 공부문제
	private int mode;
	private int life;
	private float effectVolume;
	private boolean autoCheck;
	/**
	 * False while the completion blink runs, so taps are dropped until nextGame sets it again.
	 */
	private boolean canInput = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spelling_game);

		// 단어 데이터베이스가 재시작 되었을 경우
		if(WordManager.checkRestartApp(this) == true) { return; }

		// Resolves the titles in the order sound, effects, auto check, matching the SETTING_
		// positions of SettingsAdapter.
		settingTitles = ResTool.convert(settingTitleResIds);
		Utils.setResultOk(this, "study");

		setup();
		currCon = WordManager.instance().getWordContainerManager().getActiveWordContainer();
		// Opened here and closed in onDestroy; every later call on currCon assumes it is open.
		currCon.open();
		nextGame();
		updateTitle();
		getSettings();
		AdUtils.setupAdmob(this);
	}

	@Override
	protected void onDestroy() {
		AdUtils.destroy(this);
		if(currCon != null) { setSettings(); currCon.close(); }
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AdUtils.pause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.resume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.spelling_game, menu);
		return true;
	}

	private void setup() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);
		spellView = (SpellingView) findViewById(R.id.spellingView1);
		tvMean = (TextView) findViewById(R.id.tvMean);
		checkBoxReplay = (CheckBoxEx) findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setImage(R.drawable.ic_repeat_on_24dp, R.drawable.ic_repeat_off_24dp);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 목숨
		LinearLayout cb = (LinearLayout) findViewById(R.id.lifeBar); // life container
		// The first life icon comes from the layout, and the loop below adds six more so that
		// lifes holds DEFAULT_LIFE views in display order.
		ImageView img = (ImageView) cb.getChildAt(0);
		lifes[0] = img;
		// 7개의 icon을 사용하므로 6개는 복제한다.
		for(int i = 1; i < DEFAULT_LIFE; i++) {
			img = new ImageView(this);
			img.setBackgroundResource(R.drawable.icon_spelling);
			cb.addView(img);
			lifes[i] = img;
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// virtual keyboard
		TableLayout keyboard = (TableLayout) findViewById(R.id.virtualKeyboard);
		int cnt = 0;
		int rcnt = keyboard.getChildCount();
		for(int r = 0; r < rcnt; r++) {
			View v = keyboard.getChildAt(r);
			if(v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int vcnt = row.getChildCount();
				for(int c = 0; c < vcnt; c++) {
					v = row.getChildAt(c);
					if(v instanceof Button) {
						Button b = (Button) v;
						buttons[cnt] = b;
						b.setOnClickListener(this);
						cnt++;
					}
				}
			}
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	}

	private void updateTitle() {
		tvTitle.setText(currCon.getTitle());
		tvCount.setText("(" + currCon.getUncheckedCount() + ")");
	}

	/** 영문 철자 소리듣기 */
	public void onPlaySound(View v) {
		if(currWord == null) { return; }
		WordManager.instance().playEnglishSound(currWord.spell);
	}

	/** The Settings popup */
	public void onSettings(View v) { showSettingsPopup(); }

	private void setSettings() {
		// commit writes synchronously, so the values are stored before the activity finishes being
		// destroyed.
		SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
		pref.putFloat("effectVolume", this.effectVolume);
		pref.putBoolean("spellGameAutoCheck", this.autoCheck);
		pref.commit();
	}

	private void getSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// On first run the effects play at full volume and auto-check is on.
		this.effectVolume = pref.getFloat("effectVolume", 1.0f);
		this.autoCheck = pref.getBoolean("spellGameAutoCheck", true);
	}

	/** 다음 철자 맞추기 */
	public void nextGame() {
		// A null result means there is no word left to study, so the activity shows a notice and
		// closes instead of starting a round.
		currWord = currCon.getRandomWordOfEnglish(1, 1000, true);
		if(currWord == null) {
			Utils.toast(this, ResTool.convert(R.string.no_words_for_study));
			finish();
			return;
		}

		canInput = true;
		mode = MODE_NEXT;
		// With replay on, each new word's English pronunciation is played automatically.
		if(checkBoxReplay.isChecked() == true) { onPlaySound(null); }
		spellView.setWord(currWord);
		tvMean.setText(currWord.mean);

		// Lives are refilled and every letter key shown again, since taps hide keys and
		// uncoverSpell may have hidden others.
		setLife(DEFAULT_LIFE);
		for(int i = 0; i < 26; i++) { buttons[i].setVisibility(View.VISIBLE); }
	}

	/** cover된 spell의 글자들을 모두 보여준다 */
	public void uncoverSpell() {
		// Hides each letter key, then shows it again if its letter occurs in the lowercased
		// spelling. For "Apple", only a, e, l and p stay visible, so key labels must be lowercase
		// to match.
		for(int i = 0; i < 26; i++) {
			buttons[i].setVisibility(View.INVISIBLE);
			String spell = currWord.spell.toLowerCase();
			char ch = buttons[i].getText().toString().charAt(0);
			for(int j = 0; j < spell.length(); j++) {
				if(spell.charAt(j) == ch) { buttons[i].setVisibility(View.VISIBLE); }
			}
		}
	}

	public void setLife(int value) {
		// Negative values clamp to 0. Icon i is visible only while i < life, so life 5 shows icons
		// 0 to 4 and hides 5 and 6.
		life = (value < 0) ? 0 : value; // 0보다 작으면 0으로 강제 지정
		for(int i = 0; i < DEFAULT_LIFE; i++) {
			lifes[i].setVisibility((i < life) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	// virtual keyboard 클릭 이벤트 핸들러
	public void onClick(View v) {
		// A tap with no lives left in MODE_NEXT starts a new word instead of counting as a guess.
		if(canInput == false) { return; }

		if(life == 0) {
			if(mode == MODE_NEXT) {
				nextGame(); // 다음 문제
				return;
			}
		}

		Button btn = (Button) v;
		char ch = btn.getText().toString().charAt(0);
		// A true result counts as a correct letter; anything else is a miss.
		if(spellView.setMaskAlphabet(ch) == true) {
			Utils.playSound(this, R.raw.correct, effectVolume);
			if(spellView.isClear() == true) {
				Utils.playSound(this, R.raw.complete, effectVolume);
				// A word finished in reminder mode is not marked as checked, because the player
				// ran out of lives on it.
				if(mode != MODE_REMIND) {
					if(autoCheck == true) { setAnswerCheck(); }
				}

				// The blink runs off the UI thread and only posts messages, because views may only
				// be touched on the main thread. Five 200 ms steps go cover, show, cover, show,
				// cover, so there is about 1 second before message 200 loads the next word; the
				// keys are ignored until then.
				canInput = false;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean coverAll = true;
						for(int i = 0; i < 5; i++) { // 5번 반복
							try {
								if(coverAll == true) {
									mHandler.sendEmptyMessage(100); // 다 가림
									Thread.sleep(200);
									coverAll = false;
								}
								else {
									mHandler.sendEmptyMessage(110); // 안가림
									Thread.sleep(200);
									coverAll = true;
								}
							} catch(InterruptedException e) { e.printStackTrace(); break; }
						}

						// Sent even if the sleep is interrupted and the loop breaks, so the game
						// still moves on to the next word.
						mHandler.sendEmptyMessage(200); // 다음 문제
					}
				});
				t.start();
			}
		}
		else { // 잘못 선택한 경우
			// In reminder mode a wrong tap only hides its key. Otherwise it costs a life; for
			// example, going from 1 to 0 reveals the word's keys and switches to MODE_REMIND.
			if(mode == MODE_NEXT) {
				Utils.playSound(this, R.raw.wrong, effectVolume);
				if(life > 0) { setLife(life - 1); }
				if(life == 0) { uncoverSpell(); mode = MODE_REMIND; }
			}
		}
		// Every tapped key is hidden, right or wrong, so a letter can't be tried twice in one
		// round; nextGame shows all keys again.
		btn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views posted from the blink thread.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100 and 110 alternate covering and uncovering the whole word; 200 ends the blink and
			// starts the next word.
			switch(msg.what) {
			case 100: // 다 가림
				spellView.coverAll();
				break;
			case 110: // 안가림
				spellView.noneCoverAll();
				break;
			case 200: // 다음 문제
				mode = MODE_NEXT;
				nextGame();
				break;
			}
		}
	};

	/** 정답 체크 여부 */
	private void setAnswerCheck() {
		// Marks the current word as checked in the container, then refreshes the title so the
		// unchecked count in brackets drops.
		currCon.setChecked(currWord.id, true);
		updateTitle();
	}

	/**
	 * Builds one row per setting title, choosing the control by position: a slider for system
	 * music volume, a slider for effect volume, or a switch for auto-check.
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

		private void setup() {}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if(v == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_quiz_setting, null);
				v.setTag("view" + count++);
			}

			TextView title = (TextView) v.findViewById(R.id.textView1);
			title.setText(settingTitles[position]);
			LinearLayout cell = (LinearLayout) v.findViewById(R.id.cell);

			// Row views are reused, so the control added earlier at child index 1 is removed
			// before this position's control is added.
			if(cell.getChildCount() == 2) { cell.removeViewAt(1); } // clear

			if(position == SETTING_SOUND) { // Sound
				SeekBar volume = new SeekBar(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				cell.addView(volume, params);

				final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// The slider runs at ten times the stream's volume steps. With a maximum of 15 it
				// spans 0 to 150, and releasing at 127 sets volume 12 by integer division.
				volume.setMax(maxVolume * 10);
				int volum = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				volume.setProgress(10 * volum);
				volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
			}
			else if(position == SETTING_EFFECT) { // Effect volume
				SeekBar effect = new SeekBar(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				cell.addView(effect, params);
				effect.setMax(100);
				// effectVolume 0.75 shows as 75, and releasing at 40 sets 0.4. The value is only
				// held in memory until setSettings runs.
				effect.setProgress((int)(100*effectVolume));
				effect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar bar) { effectVolume = bar.getProgress() / 100.0f; }
					@Override
					public void onStartTrackingTouch(SeekBar bar) {}
					@Override
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}
				});
			}
			else { // Auto set correct checks.
				ContextThemeWrapper ctx = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light);
				SwitchCompat switchBtn = new SwitchCompat(ctx);
				// The tag carries the row position so onCheckedChanged can tell which setting
				// fired.
				switchBtn.setTag(position);
				switchBtn.setChecked(autoCheck);
				switchBtn.setTextOn("On");
				switchBtn.setTextOff("Off");
				switchBtn.setShowText(true);
				switchBtn.setSwitchMinWidth(Utils.dpToPx(getApplicationContext(), 80));
				switchBtn.setThumbResource(R.drawable.switch_thumb);
				switchBtn.setOnCheckedChangeListener(this);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(getApplicationContext(), 150), 70);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				cell.addView(switchBtn, params);
			}

			return v;
		}

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {
			int position = (Integer)btn.getTag();
			if(position == SETTING_AUTO_CHECK) { // Auto check button
				autoCheck = btn.isChecked();
				// Saves both settings at once, so an effect volume changed earlier in the same
				// popup is stored too.
				setSettings();
			}
		}
	}

	/** show the Settings popup */
	private void showSettingsPopup() {
		AlertDialog.Builder builder;
		// API 14 and above get the Holo light dialog theme; older versions use the default
		// builder.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		else { builder = new AlertDialog.Builder(this); }

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView lv = (ListView) v.findViewById(R.id.listView1);
		lv.setAdapter(new SettingsAdapter(this));

		builder.setView(v);
		builder.setTitle(ResTool.convert(R.string.options));
		builder.setCancelable(true);
		builder.setIcon(R.drawable.icon_settings_mini);
		// The button only dismisses the dialog, because each control applies its change from its
		// own listener.
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {}
				});

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/** 다음 문제 */
	public void onNextGame(View v) { nextGame(); }

	public void onBack(View v) { onBackPressed(); } // Back button handler
}
