/*
 * Runs a flash-card study screen over the active word container. It walks the container's words in
 * alphabetical order, or picks random ones, and shows the spelling and meaning according to the
 * chosen screen mode. The user can flip, check, favorite, edit and hear each card. nextWord,
 * prevWord and randomCard set currWord and currentIdx, and updateWord or updateScreen redraw the
 * views from currWord, spellMode and screen. An optional auto-play Timer moves to the next card
 * once startTime is old enough and soundFinished is set; the speech-finished callbacks raise
 * soundFinished after the chosen number of plays. Options live in fields that getSettings reads
 * once in onCreate and setSettings writes to the default SharedPreferences.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatix.koreandictionary.IWordContainer.SortMode;
import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.controls.ImageButtonEx;
import com.belvatix.koreandictionary.controls.SegmentedControl;
import com.belvatix.koreandictionary.controls.SwitchControl;
import com.belvatix.koreandictionary.misc.AdUtils;
import com.belvatix.koreandictionary.misc.FileLog;
import com.belvatix.koreandictionary.misc.WordHistory;

import java.util.Timer;
import java.util.TimerTask;

public class FlashCardActivity extends Activity implements WordManager.TTSCallbackListener {

	/**
	 * True while the card shows its front side. flipCard toggles it, checkVisible combines it with
	 * screen to get spellVisible and meanVisible, and each card change resets it to true.
	 */
	private boolean spellMode = true;
	private TextView tvWord;
	private TextView tvPhonetic;
	private TextView tvMean;
	
	private CheckBoxEx checkBox;
	private LeadingMarginSpan.Standard span;
	private ImageButtonEx btnEdit; // edit card
	private ImageButtonEx btnCardLeft;
	private ImageButtonEx btnCardRight;
	private CheckBoxEx checkBoxReplay;


	private Word currWord;
	private ImageButtonEx checkBoxRandom;
	private CheckBoxEx checkBoxAutoPlay;
	private View cardView;
	private View centerLine;
	private static final int IS_ACTIVITY_FINISH = 1;

	private ImageButtonEx btnNext;
	private ImageButtonEx btnPrev;
	private TextView tvCount;
	private TextView tvTitle;
	/**
	 * The active word container. It is fetched in onCreate after configureComponent, so the
	 * listeners built there read it only when they fire.
	 */
	private WordContainer wordCon;
	/**
	 * Raised while the options dialog is open; the auto-play task skips every tick while it is
	 * set.
	 */
	private boolean settingsVisible;


	/**
	 * Auto-play polls every AUTO_PLAY_TICK ms. It moves on once AUTO_PLAY_DURATION ms have passed
	 * since startTime and soundFinished is set.
	 */
	private static final int AUTO_PLAY_TICK = 100;
	private static final int AUTO_PLAY_DURATION = 2000;
	private boolean autoPlayMode = false;
	/**
	 * Time in ms of the last card change or flip. Code that wants an early advance moves it back;
	 * for example, now - 2000 + 300 lets the timer fire about 300 ms later.
	 */
	private long startTime;
	private Timer timer;


	

	private CheckBoxEx checkBoxReplay2;


	private Handler checkBoxNextWordHandler;
	private Runnable checkBoxNextWordHandlerRunnable;

	/**
	 * One title per settings row. The list position of each title is the SETTING_* value that
	 * SettingsAdapter handles for that row.
	 */
	private final int[] settingTitleResIds = new int[] {R.string.sound, R.string.checkbox, R.string.repetition, R.string.screen, R.string.fontsize_top, R.string.fontsize_bottom};
	private String[] settingTitles;

	/**
	 * Screen mode: SCREEN_SHOW_ONE, SCREEN_SHOW_ALL or SCREEN_SHOW_EACH. A tap on tvScreen cycles
	 * it 0, 1, 2, 0.
	 */
	private int screen = 0;
	private int checkPos = 0;
	/**
	 * How many times a word is spoken per card, from 1 to 3. currReplayCount counts the replays
	 * already made for the current card.
	 */
	private int replayCount = 1;
	private boolean chkSound = false;
	private boolean chkSound2 = false;
	/**
	 * True steps through words in alphabetical order and false picks random cards. It is stored
	 * under the key flashCardCheckRandom.
	 */
	private boolean inOrder = true;
    private int fontsize_top = 0;
	private int fontsize_bottom = 0;
	/**
	 * Spelling of the card shown before the current one. The auto-play finish callback does not
	 * replay a word with the same spelling.
	 */
	private String prevSpell = "";
	
	private TextView tvRepeatCount;
	private int currReplayCount;	
	/**
	 * Which words form the deck: unchecked, checked or favorites. onCreate reads it from the
	 * intent extra chMode.
	 */
	private int chMode = MODE_UNCHECKED;
	private TextView tvScreen;
	private WordHistory embedHistory = new WordHistory();
	
	/**
	 * Touch-down point on the card. It is compared with the touch-up point to tell a swipe from a
	 * tap.
	 */
	private Point pressPos;

	private static final int MODE_UNCHECKED = 1;
	private static final int MODE_CHECKED = 2;
	private static final int MODE_FAVOR = 3;
	private static final int SCREEN_SHOW_ONE = 0;
	private static final int SCREEN_SHOW_ALL = 1;
	private static final int SCREEN_SHOW_EACH = 2;

	private static final int SETTING_SOUND = 0;
	private static final int SETTING_CHECK_POS = 1;
	private static final int SETTING_REPLAY_COUNT = 2;
	private static final int SETTING_SCREEN = 3;
	private static final int SETTING_RANDOM = 4;

	/**
	 * These two positions are the last two entries of settingTitleResIds. In getView, fontPos
	 * subtracts SETTING_FONTSIZE_TOP to get 0 for the top text and 1 for the bottom text.
	 */
	private static final int SETTING_FONTSIZE_TOP = 4;
	private static final int SETTING_FONTSIZE_BOTTOM = 5;

	private static final int CHECK_POS_TOPLEFT = 0;
	private static final int CHECK_POS_TOPRIGHT = 1;

	/**
	 * Set when the current word needs no more playback, or when sound is off. The auto-play task
	 * advances only while it is true.
	 */
	private boolean soundFinished;
	private static final int MAX_SCREEN = 2;
	/**
	 * Position in the container's alphabetical order. -1 means before the first word and
	 * getCount() means after the last; both show an empty card. nextWord continues from -1 at
	 * index 0, and prevWord continues from getCount() at the last index.
	 */
	private int currentIdx = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flash_card);
		FileLog.log(this, "FlashCard", "onCreate");

		// When checkRestartApp returns true, onCreate stops here and none of the setup below runs.
		if (WordManager.checkRestartApp(this)) {
			return;
		}


		Utils.setResultOk(this, "study");
		settingTitles = ResTool.convert(settingTitleResIds);
		// getSettings must run before configureComponent, because configureComponent applies
		// fontsize_top and fontsize_bottom to the text views.
		getSettings();

		configureComponent();
		wordCon = WordManager.instance().getWordContainerManager().getActiveWordContainer();
		checkBoxReplay.setChecked(chkSound);
		checkBoxReplay2.setChecked(chkSound2);

		// With no unchecked words, the arrow images switch to their empty variants.
		if (wordCon.unchkCount < 1) {
			btnNext.setImageResource(R.drawable.icon_right_none);
			btnPrev.setImageResource(R.drawable.icon_left_none);
		}

		tvScreen = (TextView) findViewById(R.id.tvScreen);

		// Each tap cycles the screen mode 0, 1, 2 and back to 0, saves it and redraws the card.
		tvScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(screen == 0)
					screen = 1;
				else if(screen == 1){
					screen = 2;
				}else {
					screen = 0;
				}
				setSettings();
				updateScreen();
			}
		});

		tvRepeatCount = (TextView) findViewById(R.id.tvRepeatCount);
		tvRepeatCount.setText(String.valueOf(replayCount));
		tvRepeatCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The next value is read from the label text: 1 becomes 2, 2 becomes 3, and
				// anything else becomes 1.
				if( tvRepeatCount.getText().toString().equals("1")) {
					replayCount = 2;
					tvRepeatCount.setText("2");
				}
				else if( tvRepeatCount.getText().toString().equals("2")) {
					replayCount = 3;
					tvRepeatCount.setText("3");
				}
				else {
					replayCount = 1;
					tvRepeatCount.setText("1");
				}
				setSettings();
			}
		});
		checkBox.setImage(R.drawable.ic_check_box_black_48, R.drawable.ic_check_box_outline_blank_black_48);
		ImageViewCompat.setImageTintList(checkBox, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.back_gray_norm)));

		checkBoxReplay.setImage(R.drawable.ic_volume_up_black_36, R.drawable.ic_volume_off_black_36);
		checkBoxReplay2.setImage(R.drawable.ic_volume_up_black_36, R.drawable.ic_volume_off_black_36);
		ImageViewCompat.setImageTintList(checkBoxReplay, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.back_dark_norm)));
		ImageViewCompat.setImageTintList(checkBoxReplay2, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.back_dark_norm)));

		checkBoxAutoPlay.setImage(R.drawable.ic_pause_circle_outline_black_36, R.drawable.ic_play_circle_outline_black_36);
		ImageViewCompat.setImageTintList(checkBoxAutoPlay, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.back_dark_norm)));
		
		if(getIntent().getStringExtra("input") != null) {
			Utils.setResultOk(this, "");
		}

		// The caller's idx is the word to show first. Storing idx - 1 lets the increment in
		// nextWord land on it: idx 3 gives currentIdx 2, then index 3 or the next word that
		// matches chMode. Without idx, -1 starts at index 0.
		int idx = getIntent().getIntExtra("idx", -1);
		currentIdx = idx;
		if (idx > -1) {
			currentIdx = idx - 1;
		}
		chMode = getIntent().getIntExtra("chMode", MODE_UNCHECKED);

		nextWord();
		updateCheckBoxPosition();
		startTime = System.currentTimeMillis();
		
		if (autoPlayMode)
			resetTimer();

		
		checkBoxNextWordHandler = new Handler();

		AdUtils.setupAdmob(this);
		updateTitle();
		
		updateScreen();

		// A landscape start hides the toolbar and the ad container; onConfigurationChanged keeps
		// them in step on later rotations.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolBar);
			if (toolbar.getVisibility() == View.VISIBLE) {
				toolbar.setVisibility(View.GONE);
			}
			
			RelativeLayout adcon = (RelativeLayout) findViewById(R.id.adcon);
			if (adcon.getVisibility() == View.VISIBLE) {
				adcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		FileLog.log(this, "FlashCard", "onDestroy");
		// Cancelling the timer stops the auto-play task from posting card changes after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		FileLog.log(this, "FlashCard", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		FileLog.log(this, "FlashCard", "onPause");
		super.onPause();
	}
	
	private void updateTitle() {
		tvTitle.setText(wordCon.getTitle());
		// The count in parentheses is the container's number of unchecked words, refreshed after
		// each check change.
		tvCount.setText("(" + wordCon.getUncheckedCount() + ")");
	}
	
	private TimerTask timerTask;
	
	/**
	 * Restarts the auto-play wait. startTime becomes now and any earlier timer is cancelled, so
	 * only one task runs. It does nothing unless auto-play is on, so flipCard can call it in any
	 * mode.
	 */
	private void resetTimer() {
		if (!autoPlayMode)
			return;

		startTime = System.currentTimeMillis();

		
		if (timer != null)
			timer.cancel();
		
		// The Handler binds to the calling thread's looper, so the posted card changes run there
		// and not on the Timer thread.
		final Handler uiHandler = new Handler();
		timerTask = new TimerTask() {
			public void run() {
				// Runs on the Timer thread every tick. Example: a card shown at t whose sound ends
				// at t+1500 advances at the first tick at or after t+2000; if the sound ends at
				// t+2600, it advances at the next tick after that.
				long diff = System.currentTimeMillis() - startTime;
				if (settingsVisible)
					return;

				if (diff < AUTO_PLAY_DURATION)
					return;

				// While soundFinished is false the task keeps polling. A card change resets
				// startTime, and nextWord also resets soundFinished.
				if (soundFinished) {
					uiHandler.post(new Runnable() {
						public void run() {

							// A true inOrder steps through the words in order, and false picks a
							// random card. The swipe and arrow handlers follow the same rule.
							if(inOrder){
								nextWord();
							}else
							{
								randomCard();
							}
						}
					});

				}
			}
		};

		timer = new Timer();
		// The first run comes after one tick, then one run every tick.
		timer.schedule(timerTask, AUTO_PLAY_TICK, AUTO_PLAY_TICK);
	}

	private void configureComponent() {
		checkBox = (CheckBoxEx) findViewById(R.id.checkBoxWord);
		// Runs only while currWord is set, because updateWord disables the check box while
		// currWord is null.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wordCon.setChecked(currWord.id, checkBox.isChecked());
				currWord.checked = checkBox.isChecked();
								
				updateWord();
				updateTitle();
				
				// The word leaves the current deck when it is checked in unchecked mode or
				// unchecked in checked mode; only then does the card move on. In favorite mode
				// this is never true, so the card stays.
				boolean isTestFinished =
						chMode == MODE_UNCHECKED  && checkBox.isChecked() ||
						chMode == MODE_CHECKED  && !checkBox.isChecked();
				
				if (isTestFinished) {
				} else {
					return;
				}
				
				// Auto-play: backdating startTime to 300 ms short of AUTO_PLAY_DURATION and
				// setting soundFinished makes the timer advance about 300 ms later.
				if (autoPlayMode) {
					startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION + 300;
					soundFinished = true;
				} else {
					// Any pending advance is dropped first, so rapid taps post one move at a time.
					if (checkBoxNextWordHandlerRunnable != null)
						checkBoxNextWordHandler.removeCallbacks(checkBoxNextWordHandlerRunnable);					
					checkBoxNextWordHandlerRunnable = new Runnable() {
						@Override
						public void run() {

							// The deck is done when no unchecked words are left in unchecked mode,
							// or when unchkCount equals totalCount in checked mode, meaning no
							// checked words are left.
							if(chMode == MODE_UNCHECKED && wordCon.unchkCount == 0 ||chMode ==MODE_CHECKED &&
									wordCon.unchkCount == wordCon.totalCount){
								endQuiz();
							}
							else{
								if(inOrder){
									nextWord();
								}
								else
								{
									randomCard();
								}
							}
						};
					};					
					// Posted with no delay, so the move runs after this click handler returns.
					checkBoxNextWordHandler.postDelayed(checkBoxNextWordHandlerRunnable, 0);
				}
			}
		});
		
		checkBoxReplay = (CheckBoxEx) findViewById(R.id.checkBoxReplay);
		checkBoxReplay2 = (CheckBoxEx) findViewById(R.id.checkBoxReplay2);

		// The two sound toggles only store their state. nextWord, prevWord, randomCard and
		// flipCard read checkBoxReplay directly.
		checkBoxReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				chkSound = checkBoxReplay.isChecked();
				setSettings();
			}
		});
		checkBoxReplay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				chkSound2 = checkBoxReplay2.isChecked();
				setSettings();
			}
		});
		checkBoxAutoPlay = (CheckBoxEx) findViewById(R.id.checkBoxAutoPlay);
		checkBoxAutoPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleAutoMode();
			}
        });
								
		btnNext = (ImageButtonEx) findViewById(R.id.btnNext);
		btnPrev = (ImageButtonEx) findViewById(R.id.btnPrev);
		checkBoxRandom = (ImageButtonEx) findViewById(R.id.checkBoxRandom);
		checkBoxRandom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				randomCard();
			}
		});
		
		btnEdit = (ImageButtonEx) findViewById(R.id.btnEditCard);
		
		btnCardLeft = (ImageButtonEx)findViewById(R.id.btnCardLeft);
		btnCardRight =(ImageButtonEx)findViewById(R.id.btnCardRight);

		btnCardLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(inOrder){
					prevWord();
				}
				else
				{
					randomCard();
				}
			}
		});
		btnCardRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(inOrder){
					nextWord();
				}
				else
				{
					randomCard();
				}
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);
		
		tvWord = (TextView) findViewById(R.id.tvWord);
		
        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
		
		tvPhonetic = (TextView) findViewById(R.id.tvPhonetic);
		tvMean = (TextView) findViewById(R.id.tvMean);
		span = new LeadingMarginSpan.Standard(120, 0);
		
		tvMean.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_bottom);
		centerLine = findViewById(R.id.centerLine);
		
		cardView = findViewById(R.id.cardView);
		
		// Swipes move between cards and taps flip them. Returning false leaves the event
		// unconsumed.
		cardView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					int x = (int)event.getX();
	                int y = (int)event.getY();
	                pressPos = new Point(x, y);
	                break;
	                
				case MotionEvent.ACTION_UP:
	                int nx = (int)event.getX();
	                int ny = (int)event.getY();
	                // Distances are in pixels. More than 40 to the right goes back and more than
	                // 40 to the left goes forward; in random order both directions pick a random
	                // card.
	                int distX = nx - pressPos.x;
	                int distY = ny - pressPos.y;
	                
	                // A movement at least as vertical as it is horizontal counts as a tap; for
	                // example, dx 50 and dy 60 flips the card instead of moving.
	                if (Math.abs(distX) <= Math.abs(distY)) {
	                	distX = 0;
	                }
	                if (distX > 40) { // 좌 -> 우 : 이전 카드
	                	if (inOrder){
	                		prevWord();	                		
	                	}else{
	                		randomCard();
	                	}
	                } else if (distX < -40) { // 우 -> 좌 : 다음 카드	                	
	                	if (inOrder){
	                		nextWord();
	                	}else{
	                		randomCard();
	                	}
	                }
	                else { // tap: flip card
	                	boolean topArea = centerLine.getY() > (int)event.getY() ? false : true;
	                	flipCard(topArea);
	                }
	                break;
				}
				return false;
			}
		});
		
		ImageButtonEx btnWeb = (ImageButtonEx)findViewById(R.id.btnWebDic);
		btnWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no current word, the trimmed spelling on screen is sent as the query. An
				// empty one opens the page with the history only.
				if (currWord != null)
					startActivity(new Intent(FlashCardActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", currWord.spell));
				else {
					String editted = tvWord.getText().toString().trim();
					if (editted.isEmpty() || editted == null)
						startActivity(new Intent(FlashCardActivity.this, WebNewActivity.class).putExtra("history", embedHistory));
					else
						startActivity(new Intent(FlashCardActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", editted));
				}
			}
        });	
		
		btnAddFavor = (CheckBoxEx)findViewById(R.id.btnAddFavor);
		btnAddFavor.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
		// Like the check box, this runs only while currWord is set, because updateWord disables it
		// otherwise.
		btnAddFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wordCon.setFavor(currWord.id, btnAddFavor.isChecked());
				currWord.favor = btnAddFavor.isChecked();
			}
		});

		
		updateCheckBoxPosition();
	}
	CheckBoxEx btnAddFavor;
	private void toggleAutoMode() {
		// soundFinished is raised so the first auto-play advance does not wait on a sound that may
		// never have started.
		soundFinished = true;
		
		// The flag flips before resetTimer is called, because resetTimer returns early while
		// auto-play is off.
		autoPlayMode = !autoPlayMode;		
		checkBoxAutoPlay.setChecked(autoPlayMode);
		if (autoPlayMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			resetTimer();
			btnEdit.setVisibility(View.INVISIBLE);
		} else {
			// Turning auto-play off cancels the timer, lets the screen sleep and stops speech.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			WordManager.instance().stopTTS();
			btnEdit.setVisibility(View.VISIBLE);
			checkBoxReplay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes every option field at once. commit is synchronous, so the values are stored before
	 * this method returns.
	 */
	private void setSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("flashCardCheckPos", checkPos);
		edit.putInt("flashCardReplayCount", replayCount);
		edit.putInt("flashCardScreen", screen);
		edit.putBoolean("flashCardCheckSound", chkSound);
		edit.putBoolean("flashCardCheckSound2", chkSound2);
		edit.putBoolean("flashCardCheckRandom", inOrder);
		edit.putInt("flashCardFontSizeTop", fontsize_top);
		edit.putInt("flashCardFontSizeBottom", fontsize_bottom);

		edit.commit();
	}

	/**
	 * Defaults when nothing is stored: check box at top-left, one play, SCREEN_SHOW_ONE, both
	 * sound toggles off, in-order stepping, and font sizes of 28 and 20 dip.
	 */
	private void getSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		checkPos = pref.getInt("flashCardCheckPos", CHECK_POS_TOPLEFT);
		
		replayCount = pref.getInt("flashCardReplayCount", 1);
		screen = pref.getInt("flashCardScreen", SCREEN_SHOW_ONE);
		chkSound = pref.getBoolean("flashCardCheckSound", false);
		chkSound2 = pref.getBoolean("flashCardCheckSound2", false);
		inOrder = pref.getBoolean("flashCardCheckRandom", true);
        fontsize_top = pref.getInt("flashCardFontSizeTop", 28);
		fontsize_bottom = pref.getInt("flashCardFontSizeBottom", 20);
	}

	/**
	 * Opens the options list. settingsVisible pauses auto-play until the dialog is cancelled or
	 * confirmed.
	 */
	public void onSettings(View v) {
		settingsVisible = true;

		AlertDialog.Builder builder;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT );
		} else {
			builder = new AlertDialog.Builder(this);
		}

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate( R.layout.dialog_quiz_settings, null);
		ListView listView = (ListView)layout.findViewById(R.id.listView1);
		listView.setAdapter(new SettingsAdapter(this));

		builder.setView(layout);
		builder.setTitle(ResTool.convert(R.string.options));
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				settingsVisible = false;

				// Leaving the dialog backdates startTime so auto-play moves on soon: about 300 ms
				// later when the card is checked, or at the next tick otherwise.
				if (checkBox.isChecked())
					startTime  = (System.currentTimeMillis() - AUTO_PLAY_DURATION) + 300;
				else
					startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION;
			}
		});
		builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					settingsVisible = false;

					if (checkBox.isChecked())
						startTime  = (System.currentTimeMillis() - AUTO_PLAY_DURATION) + 300;
					else
						startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION;
				}
		});

		builder.create().show();		
		
	}

	private void updateCheckBoxPosition() {
		// addRule with 0 clears an alignment and a non-zero value sets it, so one side is cleared
		// before the other is set. setLayoutParams then applies the change.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)checkBox.getLayoutParams();
		switch( checkPos ) {
		case CHECK_POS_TOPLEFT:
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			break;
			
		case CHECK_POS_TOPRIGHT:
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			break;
		}
		
		checkBox.setLayoutParams(lp);
	}
	
	/**
	 * Hides the arrow buttons in random order and shows them in alphabetical order.
	 */
	private void updateRandomBtn() {
		if( !inOrder ) {
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility( View.GONE );								
		} else {
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility( View.VISIBLE );
		}

	}
		
		
	/**
	 * Wraps a phonetic string in brackets. null and empty both give an empty string, and "abc"
	 * gives "[abc]".
	 */
	String notNullString(String msg) {
		if (msg == null) {
			msg = "";
		}
		
		if (msg.length() <= 0)
			return msg;
		
		return "[" + msg + "]";
	}

	/**
	 * Redraws after the screen mode changes. checkVisible first recomputes which sides show, then
	 * the mode label is set and, if a card is present, its texts are redrawn.
	 */
	private void updateScreen() {

		checkVisible();
		switch (screen) {
		case SCREEN_SHOW_ONE:
			tvScreen.setText(getString(R.string.screen1));
			break;
		case SCREEN_SHOW_ALL:
			tvScreen.setText(getString(R.string.screen2));
			break;

		case SCREEN_SHOW_EACH:
			tvScreen.setText(getString(R.string.screen3));

			break;
		}
		
		if (currWord != null) {
			LogUtil.log("널이 아닙니다" + currWord.checked);
			SpannableString sp = new SpannableString(currWord.mean);
			sp.setSpan(span, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			tvMean.setText(meanVisible ? (currWord.mean) : "");
			tvWord.setText(spellVisible ? (currWord.spell) : "");
			tvPhonetic.setText(spellVisible ? notNullString(currWord.phonetic) : "");

		}
	}
	
	boolean spellVisible = false;
	boolean meanVisible = false;
		
	/**
	 * onPrev, onNext, onEditCard and onRandom take a View, the form used for click handlers.
	 * onPrev and onNext step in alphabetical order whatever inOrder holds.
	 */
	public void onPrev(View v) {
		prevWord();
	}
	
	public void onNext(View v) {
		nextWord();
	}
	
	public void onEditCard(View v) {

		if (currWord == null)
			return;

		showEditDialog();
	}
	
	public void onRandom(View v) {
		randomCard();
	}
	
	/**
	 * Shows the front side of a random word. chk is true only in unchecked mode and is passed to
	 * getRandomWord.
	 */
	private void randomCard() {		
		
		startTime = System.currentTimeMillis();
		
		boolean chk = chMode == MODE_UNCHECKED;
		currReplayCount = 0;
		
		currWord = wordCon.getRandomWord(chk);

		// On null the method returns before updateWord, so the views are not redrawn.
		if (currWord == null)
			return;

		// Next and previous steps continue from this card's alphabetical position.
		currentIdx = wordCon.getIndexOf(currWord, SortMode.Alphabet);
		
		Utils.replenishWordWithDictionary(currWord);
		spellMode = true;
		
		updateWord();
		
		// play the current word
		if (currWord != null && checkBoxReplay.isChecked()) {
			// Outside auto-play the listener is null, so no replay is made from here.
			WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode ? this : null);
		}
	}

	/**
	 * Turns the card over and, if sound is on, speaks the word again with this activity as the
	 * listener. resetTimer then restarts the auto-play wait, so a flip delays the next advance by
	 * a full AUTO_PLAY_DURATION.
	 */
	private void flipCard(boolean topArea) {
		if(currWord == null) {
			return;
		}

		Log.i("card", "flipCard");

		if (checkBoxReplay.isChecked())
			WordManager.instance().playEnglishSound(currWord.spell, this);
		spellMode = !spellMode;

		updateWord();

		resetTimer();
	}
	
	/**
	 * Maps screen and spellMode to the visible sides. SHOW_ONE always shows the spelling and adds
	 * the meaning on the back. SHOW_ALL shows both sides on the front and neither on the back.
	 * SHOW_EACH shows only the meaning on the front and only the spelling on the back.
	 */
	private void checkVisible() {
		switch (screen) {
		case SCREEN_SHOW_ONE:
			spellVisible = true;
			meanVisible = !spellMode;
			break;
		case SCREEN_SHOW_ALL:
			meanVisible = spellVisible = spellMode;
			break;

		case SCREEN_SHOW_EACH:
			spellVisible = !spellMode;
			meanVisible = spellMode;
			break;
		}
	}
	
	/**
	 * Draws currWord with the sides that checkVisible chose. A null word blanks the texts and
	 * disables the check and favorite buttons, which keeps their listeners from running without a
	 * word.
	 */
	private void updateWord() {
		if (currWord == null) {
			tvWord.setText("");
			tvPhonetic.setText("");
			tvMean.setText("");
			checkBox.setChecked(false);
			checkBox.setEnabled(false);
			btnAddFavor.setChecked(false);
			btnAddFavor.setEnabled(false);
			return;
		} else {
			if (!checkBox.isEnabled())
				checkBox.setEnabled(true);
			if (!btnAddFavor.isEnabled())
				btnAddFavor.setEnabled(true);
		}
		
		
		checkVisible();
		tvWord.setText( spellVisible ? currWord.spell : "");
		SpannableString sp = new SpannableString(currWord.mean);		
		sp.setSpan(span, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvMean.setText(meanVisible ? (currWord.mean) : "");
		
		
		// The phonetic line shows only together with the spelling and only when it is non-empty;
		// for example, "abc" becomes "[abc]".
		if (currWord.phonetic.length() > 0 && spellVisible)
			tvPhonetic.setText("[" + currWord.phonetic + "]");
		else
			tvPhonetic.setText("");

		// Checked words show their spelling in italics.
		checkBox.setChecked(currWord.checked);
		if (currWord.checked)
			tvWord.setTypeface(null, Typeface.ITALIC);
		else
			tvWord.setTypeface(null, Typeface.NORMAL);

		btnAddFavor.setChecked(currWord.favor);
	}

	/**
	 * Auto-play listener. It replays the word until it has played replayCount times. For example,
	 * with replayCount 3 the caller plays it once, and replays follow while currReplayCount goes 0
	 * to 1 to 2. A word with the same spelling as the previous card plays only once, and a sound
	 * that ends after the card was cleared is not replayed. soundFinished lets the timer advance.
	 */
	@Override
	public void onSoundPlayFinished() {

		if (currWord == null || currWord.spell.equals(prevSpell) || currReplayCount + 1 >= replayCount) {
			soundFinished = true;
			return;
		}

		WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode ? this : null);
		currReplayCount++;
	}

	
	private void nextWord() {
		nextWord(false);
	}
	
	private void prevWord() {
		prevWord(false);
	}
	
	/**
	 * Moves currentIdx forward until the fetched word matches chMode or the last index is reached,
	 * so it can stop on a word that does not match. It leaves currWord unchanged when it is
	 * already at the end.
	 */
	private void getNextWord() {
		while (true) {
			if (currentIdx + 1 >= wordCon.getCount())
				break;
			currWord = wordCon.getWordAt(++currentIdx, SortMode.Alphabet);
			if (chMode == MODE_CHECKED && currWord.checked || 
				chMode == MODE_UNCHECKED && !currWord.checked ||
				chMode == MODE_FAVOR && currWord.favor)
				break;
		}
	}
	
	/**
	 * Moves the index backward until the fetched word matches chMode. The index is decremented
	 * before each fetch, and the search stops at -1 without a fetch when it runs off the start.
	 */
	private void getPrevWord() {
		while (true) {
			currentIdx--;
			if (currentIdx < 0)
				break;
			currWord = wordCon.getWordAt(currentIdx, SortMode.Alphabet);
			if (chMode == MODE_CHECKED && currWord.checked || 
				chMode == MODE_UNCHECKED && !currWord.checked ||
				chMode == MODE_FAVOR && currWord.favor)
				break;
		}
	}
	
	/**
	 * Shows the next word in alphabetical order that matches chMode. Past the end it shows an
	 * empty card and resets currentIdx to -1: with 5 words and currentIdx 4, one call blanks the
	 * card and the next shows index 0. Each new card starts on its front side and is spoken when
	 * sound is on.
	 */
	private void nextWord(boolean playDelayed) {
		
		LogUtil.log("right = " + currentIdx);

		startTime = System.currentTimeMillis();
		// With sound off there is nothing to wait for, so auto-play may advance as soon as the
		// delay has passed.
		soundFinished = !checkBoxReplay.isChecked();
		
		// prevSpell is taken before currWord changes; the auto-play listener uses it to skip
		// replays of a repeated spelling.
		if( currWord != null )
			prevSpell = currWord.spell;
		
		currReplayCount = 0;

		if ((currentIdx + 1) >= wordCon.getCount()) {
			currentIdx = -1;
			currWord = null;

			updateWord();
			return;
		}

		currentIdx ++;
		currWord = wordCon.getWordAt(currentIdx, SortMode.Alphabet);
		if (currWord == null)
			return;
		
		// cantDraw is true when the word at the new index is outside the deck that chMode selects.
		boolean cantDraw = 
			chMode == MODE_UNCHECKED && currWord.checked ||
			chMode == MODE_CHECKED && !currWord.checked ||
			chMode == MODE_FAVOR && !currWord.favor;
		
		if (cantDraw) {
			if (currentIdx + 1 > wordCon.getCount()) {
				currentIdx -= 1;
				return;
			}
			getNextWord();
			// getNextWord stops at the last index whether or not that word matches. Stopping on a
			// word of another set is the end of the deck.
			cantDraw =
				chMode == MODE_UNCHECKED && currWord.checked ||
				chMode == MODE_CHECKED && !currWord.checked ||
				chMode == MODE_FAVOR && !currWord.favor;
			if (cantDraw) {
				currentIdx = -1;
				currWord = null;
				updateWord();
				return;
			}
		}

		Utils.replenishWordWithDictionary(currWord);
		spellMode = true;

		updateWord();
		
		// play the current word
		if (currWord != null && checkBoxReplay.isChecked()) {
			// Both wrappers pass false. A true value speaks the word 10 ms later through a new
			// Handler.
			if (playDelayed) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode ? FlashCardActivity.this : tsc);
					}
				}, 10);
				
			} else {
				// Auto-play uses this activity as the listener, which also skips repeated
				// spellings; otherwise tsc handles the replays.
				WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode ? this : tsc);
			}
		}
		

		// With one or no unchecked words left, the arrow images switch to their empty variants.
		if (wordCon.unchkCount <= 1) {
            btnNext.setImageResource(R.drawable.icon_right_none);
			btnPrev.setImageResource(R.drawable.icon_left_none);
		}
	}	
	
	/**
	 * Replay listener outside auto-play. It works like onSoundPlayFinished but without the
	 * prevSpell check. With replayCount 2, the first finish replays (currReplayCount goes from 0
	 * to 1) and the second finish sets soundFinished.
	 */
	WordManager.TTSCallbackListener tsc = new WordManager.TTSCallbackListener() {		
		@Override
		public void onSoundPlayFinished() {
			if (currWord == null || currReplayCount + 1 >= replayCount) {
				soundFinished = true;
				return;
			}

            WordManager.instance().playEnglishSound(currWord.spell, tsc);
			currReplayCount++;
		}
	};
	
	/**
	 * Mirror of nextWord going backward. At or before index 0 it shows an empty card and sets
	 * currentIdx to getCount(), so the next call shows the last word. When getPrevWord runs off
	 * the start, the card wraps the same way.
	 */
	private void prevWord(boolean playDelayed) {
		
		LogUtil.log("left = " + currentIdx);			
		startTime = System.currentTimeMillis();
		soundFinished = !checkBoxReplay.isChecked();
		
		if( currWord != null )
			prevSpell = currWord.spell;
		
		currReplayCount = 0;


		if(currentIdx <= 0) {
			currentIdx = wordCon.getCount();
			currWord = null;
			updateWord();
			return;
		}

		currentIdx --;
		currWord = wordCon.getWordAt(currentIdx, SortMode.Alphabet);
		
		if (currWord == null)
			return;
		
		boolean cantDraw = 
			chMode == MODE_UNCHECKED && currWord.checked ||
			chMode == MODE_CHECKED && !currWord.checked ||
			chMode == MODE_FAVOR && !currWord.favor;
		
		if (cantDraw) {
			if (currentIdx < 0) {
				currentIdx += 1;
				return;
			}
			getPrevWord();
			if (currentIdx == -1) {
				currentIdx = wordCon.getCount();
				currWord = null;
				updateWord();
				return;
			}
		}

		Utils.replenishWordWithDictionary(currWord);
		spellMode = true;
		
		updateWord();
		
		// play the current word
		if (currWord != null && checkBoxReplay.isChecked()) {
			if (playDelayed) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode ? FlashCardActivity.this : tsc);
					}
				}, 10);
				
			} else {
				
				WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode ? this : tsc);
			}
		}
		
		if (wordCon.unchkCount <= 1) {
            btnNext.setImageResource(R.drawable.icon_right_none);
			btnPrev.setImageResource(R.drawable.icon_left_none);
		}
	}	
	
	/**
	 * Shows the completion alert; confirming it closes the activity.
	 */
	private void endQuiz() {
		Utils.alert(this, ResTool.convert(R.string.congratulations), ResTool.convert(R.string.completed),
                new Utils.OnAlertListener() {
					@Override
					public void onAlertOk() {
						FlashCardActivity.this.finish();
					}
				}, true, R.drawable.icon_notice);
	}

	/**
	 * Edits the current word's spelling and meaning in a dialog. OK writes both into currWord,
	 * saves the word through the active container and redraws. onEditCard calls this only while
	 * currWord is set.
	 */
	public void showEditDialog() {

		Utils.log("show edit");

		LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.edit_dialog, (ViewGroup)findViewById(R.id.layout_root));
		
		final EditText editWord = (EditText)view.findViewById(R.id.etWord); 
		final EditText editText = (EditText)view.findViewById(R.id.etMean);
		
		String currSpell = "", currMean = "";
		if (currWord != null) {
			currSpell = currWord.spell;
			currMean = currWord.mean;			
		}
				
		editWord.setText(currSpell);
		editText.setText(currMean);
						
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(getString(R.string.modify));
		builder.setIcon(R.drawable.ic_edit_black_36);
		builder.setView(view);
		
		Utils.log("test");
		
		builder.setPositiveButton(ResTool.convert(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				currWord.spell = editWord.getText().toString();
				currWord.mean = editText.getText().toString();
				Utils.log("currmean=" + currWord.mean);
				WordManager.instance().getWordContainerManager().getActiveWordContainer().updateWord(currWord);

				updateWord();
			}
		});
		
		builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		AlertDialog dlg = builder.create();
		// Asks for the keyboard to be shown when the dialog opens.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait shows the toolbar and the ad container, and landscape hides both, matching what
		// onCreate does for a landscape start.
		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolBar);
			RelativeLayout adcon = (RelativeLayout) findViewById(R.id.adcon);
			if (toolbar.getVisibility() == View.GONE) {
				toolbar.setVisibility(View.VISIBLE);
			}
			adcon.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolBar);
			RelativeLayout adcon = (RelativeLayout) findViewById(R.id.adcon);
			if (toolbar.getVisibility() == View.VISIBLE) {
				toolbar.setVisibility(View.GONE);
			}
			adcon.setVisibility(View.GONE);
		}
	}

    public void onBack(View view)   {
        onBackPressed();
	}

	/**
	 * Sizes from 40 down to 12 in steps of 4; the item at index i stands for 40 - 4i.
	 */
	CharSequence[] fontSizes = new CharSequence[]{"40", "36", "32", "28", "24", "20", "16", "12"};
	/**
	 * Picks a font size for the top text (pos 0) or the bottom text (any other pos), applies it at
	 * once and saves it.
	 */
	public void fontSizeListDialog(final TextView tv, final int pos) {
		DefaultAdapter adapter = new DefaultAdapter<CharSequence>(this, R.layout.single_choice_item, fontSizes, pos);

		AlertDialog.Builder imageDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			imageDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			imageDialog = new AlertDialog.Builder(this);
		}
		imageDialog.setTitle( getString(pos == 0 ? R.string.fontsize_top : R.string.fontsize_bottom) );
		// The checked item is the index of the current size; for example, 28 gives (40 - 28) / 4 =
		// 3.
		imageDialog.setSingleChoiceItems(adapter, (40 - (pos == 0 ? fontsize_top : fontsize_bottom)) / 4,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// For example, item 5 gives 40 - 20 = 20.
						int fontsize = 40 - 4 * item;
						tv.setText("" + fontsize);

						if (pos == 0) {
							fontsize_top = fontsize;
							tvWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
						} else {
							fontsize_bottom = fontsize;
							tvMean.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_bottom);
						}

						setSettings();
 
                        dialog.dismiss();
					}
				});
		imageDialog.show();
	}
	
	/**
	 * Picks the screen mode. pos is the current mode and marks the checked item.
	 */
	public void screenTypeListDialog(final TextView tv, final int pos) {
		AlertDialog.Builder imageDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			imageDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			imageDialog = new AlertDialog.Builder(this);
		}
		imageDialog.setTitle(getString( R.string.screen ));
		DefaultAdapter<String> adapter =
				new DefaultAdapter<String>(this,
						R.layout.single_choice_item,
						getResources().getStringArray(R.array.screen_type), pos);
		imageDialog.setSingleChoiceItems(adapter, pos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						tv.setText( getResources().getStringArray( R.array.screen_type )[item] );
						screen = item;
						
						// SHOW_ALL hides both sides on the back, so the card is turned to its
						// front to stay readable.
						if( screen == SCREEN_SHOW_ALL )
							spellMode = true;
						
						updateScreen();
						setSettings();
                        dialog.dismiss();
					}
				});
		imageDialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Builds the option rows and receives their switch and segment changes; each row's position is
	 * its SETTING_* value.
	 */
	class SettingsAdapter extends ArrayAdapter<String> implements SwitchControl.OnSwitchChangeListener, SegmentedControl.OnSegmentChangeListener {
		public SettingsAdapter(Context context) {
			super(context, 0, settingTitles);		
			setup();
		}
		
		private void setup() {

		}

		/**
		 * Numbers each newly inflated row for its tag.
		 */
		int count = 0;

		private final String[] screenTitles={"1","2","3"};
				
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = convertView;			
			if (view == null) {

				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(LAYOUT_INFLATER_SERVICE);								
				view = inflater.inflate(R.layout.item_quiz_setting, null);
				view.setTag("view" + count++);
			}

			TextView txv = (TextView)view.findViewById(R.id.textView1);
			txv.setText(settingTitles[pos]);
			
			LinearLayout cell = (LinearLayout)view.findViewById(R.id.cell);
			// A recycled row still holds the control added last time at index 1. Removing it keeps
			// controls from piling up in the row.
			if (cell.getChildCount() == 2)
				cell.removeViewAt(1);

			if (pos == SETTING_SOUND) {

				final SeekBar bar = new SeekBar(getContext());
				
				final AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				// The bar works in tenths of a volume step. A stream maximum of 15 gives a range
				// of 0 to 150, and letting go at 87 sets volume 8 by integer division.
				bar.setMax(10 * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				bar.setProgress(10 * am.getStreamVolume(AudioManager.STREAM_MUSIC));				
				bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar v) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, v.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
						// The volume goes to the system stream, not to the preferences;
						// setSettings only stores the option fields.
						setSettings();
					}
					
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 20;
				
				cell.addView(bar , lp);
			} else if (pos == SETTING_SCREEN) {
				
				final TextView textView = new TextView(getContext());
				
				// The label is the screen_type entry for the current mode; tapping the row opens
				// screenTypeListDialog.
				textView.setText(getResources().getStringArray( R.array.screen_type)[screen]);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(350, 70);
				lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				lp.rightMargin = 25;

				cell.addView(textView, lp);
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						screenTypeListDialog(textView, screen);
					}
				});

			} else if (pos == SETTING_REPLAY_COUNT) {
				
				SegmentedControl segment = new SegmentedControl(getContext());
				segment.setTag(pos);
				segment.setOnSegmentChangeListener(this);
				segment.setTitles(screenTitles);
				// Segments 0 to 2 stand for replay counts 1 to 3.
				segment.setSelectedIndex(replayCount - 1);
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(375, 70);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 20;
				cell.addView(segment, lp);				
			} else if ( pos == SETTING_FONTSIZE_TOP || pos == SETTING_FONTSIZE_BOTTOM) {
				
				final TextView textView = new TextView(getContext());
				// 0 for the top text and 1 for the bottom text, as fontSizeListDialog expects.
				final int fontPos = pos - SETTING_FONTSIZE_TOP;
				textView.setText(pos == SETTING_FONTSIZE_TOP ? (fontsize_top + "") : (fontsize_bottom + ""));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(80, 70);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 25;
				cell.addView(textView, lp);
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						fontSizeListDialog(textView, fontPos);
					}
				});
			} else {
				// The remaining rows get a switch. On the check-box row, on means top-left.
				SwitchControl toggle = new SwitchControl(getContext());
				
				switch( pos ) {
				case SETTING_SOUND:
					break;
				case SETTING_CHECK_POS:
					toggle.setIsOn(checkPos == CHECK_POS_TOPLEFT ? true : false);

					toggle.setTitle(ResTool.convert(R.string.left), ResTool.convert(R.string.right));
					break;
					
				case SETTING_REPLAY_COUNT:
					toggle.setIsOn(replayCount == 1 ? true : false);
					break;
					
				case SETTING_SCREEN:
					toggle.setIsOn(screen == SCREEN_SHOW_ONE ? true : false);
					break;
					
				case SETTING_RANDOM:
					toggle.setIsOn(inOrder);
					toggle.setTitle(ResTool.convert(R.string.off), ResTool.convert(R.string.on));
					break;
				}				
				if (pos != SETTING_CHECK_POS && pos != SETTING_RANDOM)
					toggle.setTitle("1", "2");
				toggle.setTag(pos);
				toggle.setOnSwitchChangeListener(this);
				
				LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(250, 70);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 20;
				
				cell.addView(toggle, lp);					
			}								
			return view;
		}

		@Override
		public void onChange(SwitchControl control) {
			
			// The tag set in getView is the row position.
			int tag = (Integer) control.getTag();
			
			switch( tag ) {
			case SETTING_SOUND:
			break;
			
			case SETTING_CHECK_POS:
				checkPos = control.isOn() ? CHECK_POS_TOPLEFT : CHECK_POS_TOPRIGHT;					
				updateCheckBoxPosition();
			break;
				
			case SETTING_SCREEN:
				
			break;
				
			case SETTING_RANDOM:
				inOrder = control.isOn();
			break;
			}
			
			setSettings();
			
		}

		@Override
		public void onChange(SegmentedControl control) {
			
			// The tag holds the row position as an Integer and is read back through its text.
			int tag = Integer.parseInt( control.getTag().toString() );
			
			switch( tag ) {
			case SETTING_REPLAY_COUNT:
				// Index 0 to 2 becomes count 1 to 3, and the toolbar label is updated to match.
				replayCount = control.getSelectedIndex() + 1;

				tvRepeatCount.setText(String.valueOf(replayCount));
				break;
			case SETTING_SCREEN:
				screen = control.getSelectedIndex();
				if( screen == SCREEN_SHOW_ALL )
					spellMode = true;
			break;
			}
			
			// updateScreen runs for every segment change; it only redraws with the current values.
			updateScreen();
			setSettings();
		}
	}
}
