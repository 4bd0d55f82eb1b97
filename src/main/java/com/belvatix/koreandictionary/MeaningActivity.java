/*
 * Shows one dictionary word's spelling, phonetic and meaning, records it in history, and lets the
 * user star, edit, delete, copy or move it, play its sound, open a web dictionary or report it.
 * onCreate runs init, which reads the intent extras to pick a dictionary and a word. search then
 * stores the word through addHistory, merges in the current dictionary's meaning and hands it to
 * updateEmbedWordView to fill the views. For wordType 0 (a history or favorites list), a cursor
 * over that list drives the prev/next buttons and the WordListPlayer, both through currWordIndex.
 * Tapped meaning links either re-run search (onLinkClick) or open a popup whose own trail of
 * words, wordHistory with posHistory, is stepped through by horizontal swipes.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.controls.ImageButtonEx;
import com.belvatix.koreandictionary.controls.WordListPlayer;
import com.belvatix.koreandictionary.misc.DicLinkMovementMethod;
import com.belvatix.koreandictionary.misc.WordHistory;
import com.belvatix.koreandictionary.misc.WordReporter;
import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;

import java.util.ArrayList;

/**
 * Link taps from both the English-English link method and the spans returned by getClickableSpan
 * come back into this activity.
 */
public class MeaningActivity extends Activity implements DicLinkMovementMethod.OnLinkClickListener, CustomClickable
{
	//----------------
	// Constant
	//----------------
	final static int COPY = 0;
	/**
	 * The order COPY, MOVE, DELETE matches the row positions of the options dialog built in
	 * showWordOption.
	 */
	final static int MOVE = 1;
	final static int DELETE = 2;
	//----------------
	// UI
	//----------------
	protected AlertDialog ad;
	/**
	 * Shown by finishLoad on the way out; while it is null, back falls through to the default
	 * handling.
	 */
	private InterstitialAd interstitial;
	//-----------------------------------------------------
	// Variable
	//-----------------------------------------------------
	private ArrayList<Word> wordHistory;
	/**
	 * Created on the first English-English display and reused for every later one.
	 */
	private DicLinkMovementMethod linkMethod;
	/**
	 * Trail of linked queries; it is passed to the web dictionary activity as the "history" extra.
	 */
	private WordHistory embedHistory = new WordHistory();
	/**
	 * Touch-down point in the popup footer; ACTION_UP measures the swipe from it.
	 */
	private Point pressPos;

	/**
	 * Asks playListener for the position and count and calls playNext to advance; onDestroy
	 * disposes it before the cursor is closed.
	 */
	private WordListPlayer wordListPlayer;
	private WordManager manager;
	/**
	 * Set only when wordType is 0; it stays null for direct dictionary lookups.
	 */
	private Cursor wordCursor;
	private HistoryList historyList;

	/**
	 * Alphabetical when manager.historyAlphabetOrder is set, otherwise by date; assigned only in
	 * list mode.
	 */
	private IWordContainer.SortMode sortMode;
	/**
	 * The word on screen; star, edit, delete, sound, report and web actions all act on it.
	 */
	private Word currWord;
	/**
	 * Position of currWord in wordCursor, taken from the "history_index" extra (default 0); -1
	 * blocks both prev and next.
	 */
	private int currWordIndex;

	/**
	 * All four dictionaries are fetched once in init; getCurrentDictionary chooses among them by
	 * manager.dictionary.
	 */
	private DBDictionary ekDic;
	private DBDictionary keDic;
	private DBDictionary idiomDic;
	private DBDictionary eeDic;

	private TextView tvDicName;
	/**
	 * Container of the prev/next buttons, made visible only in list mode outside search.
	 */
	private RelativeLayout rlNaviButton;

	private FolderSelectPopup folderSelectPopup;
	/**
	 * Read by getSettings and written by setSettings under separate keys for favorites and
	 * history; when true, each prev/next step plays the word's sound.
	 */
	private boolean autoPlaySound;
	//----------------
	// Variable
	//----------------
	boolean inSearch = false;// 검색인지여부 true 일경우 이전 다음 버튼 hide
	boolean isFavor = false;//유저즐겨찾기 여부
	//-----------------------------------------------------
	// Override Method
	//-----------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init looks up its views.
		setContentView(R.layout.activity_meaning_wordview);

		init();
		initAds();
	}

	@Override
	protected void onDestroy()
	{
		// The player is stopped first, so that it reads no more from the list cursor closed here.
		wordListPlayer.dispose();
		// Only list mode opens a cursor.
		if( wordCursor != null )
			wordCursor.close();
		super.onDestroy();
	}
	//-----------------------------------------------------
	// 초기화
	//-----------------------------------------------------
	private void init()
	{
		manager = WordManager.instance();
		wordListPlayer = new WordListPlayer(this, playListener);
		ekDic = WordManager.instance().getEKDictionary();
		keDic = WordManager.instance().getKEDictionary();
		idiomDic = WordManager.instance().getIdiomDictionary();
		eeDic = WordManager.instance().getEEDictionary();
		tvDicName = (TextView) findViewById(R.id.tvDicName);
		rlNaviButton = (RelativeLayout) findViewById(R.id.rl_navi_button);

		ImageButton btn = (ImageButton) findViewById(R.id.btnWebDic);
		btn.setOnClickListener(new View.OnClickListener() {	public void onClick(View v) {
			if ( currWord != null)
				startActivity(new Intent(MeaningActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", currWord.spell));
			else
				startActivity(new Intent(MeaningActivity.this, WebNewActivity.class).putExtra("history", embedHistory));
		} });

		// "_id" defaults to 0 and "wordType" to 1 when the caller omits them.
		long wordId = getIntent().getLongExtra("_id", 0);
		int wordDictionary = getIntent().getIntExtra("wordType", 1);
		isFavor = getIntent().getBooleanExtra("isFavor", false);
		inSearch = getIntent().getBooleanExtra("inSearch", false);//검색인지여부 true 일경우 이전 다음 버튼 hide
		Word searchWord = null;

		// The replay toggle and its saved auto-play flag are used only outside search, so in
		// search autoPlaySound stays false.
		if( !inSearch )
		{
			findViewById(R.id.btn_replay).setVisibility(View.VISIBLE);
			getSettings(isFavor);
		}

		currWordIndex = getIntent().getIntExtra("history_index", 0);

		// Types 1 and 3 both read the English-Korean dictionary, 2 reads Korean-English and 4
		// reads idioms. Any other type leaves searchWord null, so the search call below throws,
		// and the exception is swallowed.
		switch(wordDictionary){
		case 1:	searchWord = ekDic.getWordById(wordId); break;
		case 2:	searchWord = keDic.getWordById(wordId); break;
		case 3:	searchWord = ekDic.getWordById(wordId); break;
		case 4:	searchWord = idiomDic.getWordById(wordId); break;
		case 0:
		{
			// the word itself is passed in the intent (history / favorites list)
			searchWord = getIntent().getParcelableExtra("word");

			if( !inSearch )
				rlNaviButton.setVisibility(View.VISIBLE);

			// The sort order must be set before getWords runs below, because it is passed to the
			// list query.
			sortMode = manager.historyAlphabetOrder ? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date;

			((ImageButtonEx)findViewById(R.id.btn_prev)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					movePrevWord();
				}
			});
			((ImageButtonEx)findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moveNextWord();
				}
			});
			// If the list cannot be opened, the exception is printed and wordCursor may stay null.
			try {
				historyList = manager.getHistoryList();
				wordCursor = getWords(isFavor);
				// Reads the rows now, before search() below moves this word to the top of history.
				wordCursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}

		// Every exception from the lookup is dropped here, which leaves the layout's initial views
		// in place.
		try{
			search(searchWord.spell);
		} catch (Exception e) {
		}
		// Wired after getSettings, so the replay toggle starts in the saved state.
		setupEmbedWordViewButton();
	}
	//-----------------------------------------------------
	// Utility
	//-----------------------------------------------------
	private Cursor getWords(boolean isFavor)
	{
		// Returns the favorites or the full history, in the current sort order.
		return historyList.getList(isFavor, sortMode);
	}

	private Word getWord(Cursor cursor, int index)
	{
		return getWord(cursor, index, false);
	}

	private Word getWord(Cursor cursor, int index, boolean updateMean)
	{
		// The cursor was read before search() gave the shown word a new row, so the word's current
		// row is taken by its spelling.
		Word word = historyList.getWord(cursor, index);
		Word current = historyList.getWordBySpell(word.spell);
		// When no history row carries that spelling any more, the copy read from the cursor is
		// used.
		return current != null ? current : word;
	}
	//-----------------------------------------------------
	// history 리스트 이동
	//-----------------------------------------------------
	private void movePrevWord()
	{
		// Example: at index 3 this shows index 2; at 0, or with an empty list, nothing happens.
		if( currWordIndex == -1 || currWordIndex == 0 || wordCursor.getCount() == 0 )
			return;

		currWord = getWord(wordCursor, --currWordIndex);
		// The history copy is filled in from the dictionary before it is displayed.
		Utils.replenishWordWithDictionary(currWord);

		updateEmbedWordView(currWord);

		if( autoPlaySound )
			playCurrentWordSound();
	}

	private void playCurrentWordSound()
	{
		if ( currWord == null)
			return;
		WordManager.instance().playEnglishSound(currWord.spell);
	}

	private void moveNextWord()
	{
		// Example: with 5 rows, index 3 moves to 4, and at 4 nothing happens. The player's
		// playNext stops here too.
		if( currWordIndex == -1 || currWordIndex >= wordCursor.getCount() - 1 )
			return;

		currWord = getWord(wordCursor, ++currWordIndex);
		Utils.replenishWordWithDictionary(currWord);

		updateEmbedWordView(currWord);

		if( autoPlaySound )
			playCurrentWordSound();
	}
	//-----------------------------------------------------
	// 뷰 세팅
	//-----------------------------------------------------
	private void setupEmbedWordViewButton()
	{
		// The same star images are set again in updateEmbedWordView whenever the view is redrawn.
		final CheckBoxEx chkbox = (CheckBoxEx)findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
		chkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Star toggled: save the flag to the history row, notify listeners, and on
				// starring possibly auto-copy to a folder (true here, false when adding history).
				// With no word shown there is nothing to star, so the box is reset.
				if( currWord == null) {
					chkbox.setChecked(false);
					return;
				}
				currWord.checked = chkbox.isChecked();
				// The history row is updated by the word's id.
				WordManager.instance().getHistoryList().setChecked(currWord.id, currWord.checked);
				manager.sendMessage(MeaningActivity.this, "notiChangeHistory", "");
				updateEmbedWordView(currWord);

				if(currWord.checked) {
					if(WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)) {
						manager.sendMessage(MeaningActivity.this, "notiChangeFolderList", "");
					}
				}
			}
		});

		findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playCurrentWordSound();
			}
		});

		final CheckBoxEx checkReplay = (CheckBoxEx)findViewById(R.id.btn_replay);
		checkReplay.setImage(R.drawable.icon_replay_on, R.drawable.icon_replay_off);
		// The starting state comes from autoPlaySound, which getSettings has already loaded during
		// init.
		checkReplay.setChecked(autoPlaySound);
		checkReplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				autoPlaySound = checkReplay.isChecked();
				// Saves the new flag under the favorites key or the history key, according to how
				// the screen was opened.
				setSettings(isFavor);
			}
		});

		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEditDialog();
			}
		});

		findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeCurrWord();
			}
		});

		findViewById(R.id.btn_word_option).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list player is stopped before the options dialog opens.
				wordListPlayer.stop();
				showWordOption(currWord);
			}
		});
	}
	//-----------------------------------------------------
	// 검색
	//-----------------------------------------------------
	public void search(String query)
	{
		// addHistory returns the stored history row, which becomes currWord.
		Word word = addHistory(query);

		int dic = manager.dictionary;
		Word dicWord = null;

		try{
			DBDictionary dics = getCurrentDictionary();
			dicWord = dics.getWordBySpell(query);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the current dictionary has the word, its meaning and phonetic replace the ones kept
		// in history; otherwise the history copy is shown as stored.
		if(dicWord == null) {
			currWord = word;
		}
		else {
			currWord = word;
			currWord.mean = dicWord.mean;
			currWord.phonetic = dicWord.phonetic;
		}

		updateEmbedWordView(currWord);
	}
	//-----------------------------------------------------
	// 현제 워드 뷰 업데이트
	//-----------------------------------------------------
	private void updateEmbedWordView(Word word)
	{
		// In search mode, a missing word or an empty meaning posts message 100 after 300 ms, which
		// swaps the footer for the not-found panel. Every other case shows the footer, even for a
		// null word outside search.
		if((word == null || word.mean.length() == 0) && inSearch) {
			viewHandler.sendEmptyMessageDelayed(100, 300);
		}
		else {
			findViewById(R.id.wordview_footer).setVisibility(View.VISIBLE);
			findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
		}

		if(word == null)
			return;

		((TextView)findViewById(R.id.tv_spell)).setText(word.spell);

		TextView phoneticView = (TextView)findViewById(R.id.tv_phonetic);
		TextView meanView =  (TextView)findViewById(R.id.tv_mean);

		// If the phonetic cannot be filled in, the spelling has already changed but the meaning
		// and phonetic views keep their previous text.
		try{
			Utils.replenishPhonetic(word);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		int dicIndex = manager.dictionary;
		// 6: English-English dictionary, meanings contain clickable links
		if( dicIndex == WordManager.DIC_EMBED_EE) {
			if( linkMethod == null )
				linkMethod = new DicLinkMovementMethod(this, this);

			// The meaning is rendered with tappable links; a tap reaches onLinkClick through
			// linkMethod.
			embedHistory.updateEmbedWord(word, meanView, this, linkMethod);
		}
		else {
			// Other dictionaries get their meaning text from the manager. It is laid out by a span
			// whose click does nothing, and the view is made non-clickable.
			String mean = manager.getEmbedDicMean(dicIndex, word.spell, word.mean);
			new TouchableSpan(this) {
				@Override
				public void onClick(View widget) {
				}
			}.initMean( mean, meanView );
			meanView.setClickable(false);
		}

		phoneticView.setText(Utils.phoneticFormat(word.phonetic));
		// The star follows the word's stored checked flag.
		final CheckBoxEx chkbox = (CheckBoxEx)findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
		chkbox.setChecked(word.checked);
	}
	//-----------------------------------------------------
	// 링크 클릭 이벤트
	//-----------------------------------------------------
	public void onLinkClick(String query)
	{
		// The query is appended to the link trail, and search then also records it in the stored
		// history.
		embedHistory.add(query);
		search(query);
	}

	/**
	 * Each tapped word gets a span that opens a popup for it. The popup looks up English-Korean
	 * first and Korean-English second, records the word in history and appends it to the popup
	 * trail. Its radio tabs, buttons and swipes all work on the shared popupWord field.
	 */
	public TouchableSpan getClickableSpan(final String word)
	{
		return new TouchableSpan(Color.BLACK, Color.WHITE, 0xff808080) {
			public void onClick(View widget) {
				String query = word;
				// Only one popup is open at a time; a tap inside an open popup replaces it.
				if(ad != null && ad.isShowing())
					ad.dismiss();

				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.popup_wordview, null);

				// The English-Korean entry is the first choice; Korean-English is tried below only
				// when it is missing.
				popupWord = ekDic.getWordBySpell(query);

				if(popupWord != null) {
					WordManager.instance().getHistoryList().addHistory(popupWord);
					manager.sendMessage(MeaningActivity.this, "notiChangeHistory", null);
					if(wordHistory == null)
						wordHistory = new ArrayList<Word>();
					// The trail is cut after the shown entry before the new word is added.
					// Example: trail [a, b, c] swiped back to posHistory 0, then tapping d gives
					// [a, d] with posHistory 1.
					if(wordHistory.size() > 0 && posHistory != (wordHistory.size() - 1))	{
						wordHistory.subList(posHistory+1, wordHistory.size()).clear();
					}
					wordHistory.add(popupWord);
					posHistory = wordHistory.size() - 1;
				}
				Utils.replenishPhonetic(popupWord);

				CheckBoxEx starChkBox = (CheckBoxEx)layout.findViewById(R.id.checkbox);
				starChkBox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
				if(popupWord != null)
					starChkBox.setChecked(popupWord.checked);

				final CheckBoxEx chkbox = starChkBox;
				starChkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if( popupWord != null)
						{
							popupWord.checked = chkbox.isChecked();
							// By spelling: popupWord may hold a dictionary id after a tab change or a trail step.
							WordManager.instance().getHistoryList().setCheckedBySpell(popupWord.spell, popupWord.checked);
							manager.sendMessage(MeaningActivity.this, "notiChangeHistory", "");
							if(popupWord.checked) {
								if(WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)) {
									manager.sendMessage(MeaningActivity.this, "notiChangeFolderList", "");
								}
							}
						}
						else {
							chkbox.setChecked(false);
						}
					}
				});


				// Looked up once per tap and reused by the tab listener as the fallback.
				final Word keWord = keDic.getWordBySpell(query);
				final TextView tvSpell = (TextView)layout.findViewById(R.id.tv_spell);
				final TextView tvMean = (TextView)layout.findViewById(R.id.tv_mean);
				final TextView tvPhonetic = (TextView)layout.findViewById(R.id.tv_phonetic);

				// With no English-Korean entry, the Korean-English word goes onto the trail. If
				// both are missing, nothing is added, and on an empty trail posHistory becomes -1.
				if( popupWord == null )
				{
					popupWord = keWord;

					if(wordHistory == null)
						wordHistory = new ArrayList<Word>();
					if(wordHistory.size() > 0 && posHistory != (wordHistory.size() - 1))	{
						wordHistory.subList(posHistory+1, wordHistory.size()).clear();
					}
					if(popupWord != null)
						wordHistory.add(popupWord);
					posHistory = wordHistory.size() - 1;

				}

				if(popupWord != null) {
					tvSpell.setText(popupWord.spell);
					new TouchableSpan(MeaningActivity.this) {
						@Override
						public void onClick(View widget) {
						}
					}.initMean( popupWord.mean, tvMean );
					tvMean.setClickable(false);

					// The phonetic is shown in square brackets, or blanked when empty.
					if(!popupWord.phonetic.isEmpty())
						tvPhonetic.setText("[" + popupWord.phonetic + "]");
					else
						tvPhonetic.setText("");

					layout.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
				}
				else {
					tvSpell.setText(query);
					layout.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
					layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
				}
				// The English-Korean tab is checked before the listener is attached, so this first
				// check does not fire it; the checks further down do.
				RadioGroup rgEmbed = (RadioGroup)layout.findViewById(R.id.rgDicEmbed);
				rgEmbed.check(R.id.btn_embed_ek);

				int dic = manager.dictionary;

				rgEmbed.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch(checkId) {
						// On the English-Korean tab, a word missing there falls back to the
						// Korean-English entry.
						case R.id.btn_embed_ek:
							popupWord = ekDic.getWordBySpell(query);
							if(popupWord == null)
								popupWord = keWord;
							if(popupWord != null) {
								layout.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
								layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
							}
							else {
								layout.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
								layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
							}
							Utils.replenishPhonetic(popupWord);
							break;

						// On the Korean-English tab, the order is reversed: keWord first, then
						// English-Korean.
						case R.id.btn_embed_ke2:
							if(keWord != null) {
								popupWord = keWord;
							}
							else {
								popupWord = ekDic.getWordBySpell(query);
							}
							if(popupWord != null) {
								layout.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
								layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
							}
							else {
								layout.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
								layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
							}
							break;

						// The idiom tab always shows the meaning section; a word missing there
						// gets a blank meaning through the check at the end of the listener.
						case R.id.btn_embed_idiom:
							popupWord = idiomDic.getWordBySpell(query);
							Utils.replenishPhonetic(popupWord);
							layout.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
							layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
							break;
						}
						Utils.replenishPhonetic(popupWord);

						if(popupWord != null) {
							tvSpell.setText(popupWord.spell);
							new TouchableSpan(MeaningActivity.this) {
								@Override
								public void onClick(View widget) {
								}
							}.initMean( popupWord.mean, tvMean );

							tvMean.setClickable(false);

							if(!popupWord.phonetic.isEmpty())
								tvPhonetic.setText("[" + popupWord.phonetic + "]");
						}
						else {
							if(checkId == R.id.btn_embed_idiom)
								tvMean.setText("");
						}
					}
				});

				// Checking a tab here runs the listener above, so the popup opens on the tab
				// matching the current dictionary setting.
				if(dic == WordManager.DIC_EMBED_KE2) {
					rgEmbed.check(R.id.btn_embed_ke2);}
				else if(dic == WordManager.DIC_EMBED_IDIOM) {
					rgEmbed.check(R.id.btn_embed_idiom);
				}

				ImageButtonEx btnAdd = (ImageButtonEx)layout.findViewById(R.id.btn_word_copy);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Copies into a folder chosen in the folder popup; the history row stays
						// in place.
						if(popupWord != null)
							moveToMyFolderPopup(popupWord, true);
						else
							Toast.makeText(MeaningActivity.this, getString(R.string.not_exist_word), 500).show();
					}
				});

				((ImageButtonEx)layout.findViewById(R.id.btn_sound)).setOnClickListener(new View.OnClickListener() {
					// When no entry was found, the sound is asked for by the tapped text itself.
					public void onClick(View v) {
						if(popupWord != null)
							WordManager.instance().playEnglishSound(popupWord.spell);
						else
							WordManager.instance().playEnglishSound(query);
					}
				});

				ImageButtonEx btnWeb = ((ImageButtonEx)layout.findViewById(R.id.btnWebDic));
				btnWeb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With no entry, the spelling shown in the popup is sent as the query.
						if ( popupWord != null)
							startActivity(new Intent(MeaningActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", popupWord.spell));
						else if ( tvSpell.getText().toString() != null)
							startActivity(new Intent(MeaningActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", tvSpell.getText().toString()));
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(MeaningActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setView(layout);
				// Kept in ad so that the next link tap can dismiss this popup.
				ad = builder.create();
				ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				ad.show();

				Button btnClose = (Button)layout.findViewById(R.id.btnClose);
				btnClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Closing the popup empties the trail, so the next tap starts a fresh one.
						wordHistory.clear();
						ad.dismiss();
					}
				});

				// A cancel, such as back or a tap outside, empties the trail as well.
				ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						wordHistory.clear();
					}
				});

				((LinearLayout)layout.findViewById(R.id.wordview_footer)).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						int x, y;
						switch(event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							x = (int)event.getX();
							y = (int)event.getY();
							pressPos = new Point(x, y);
							break;
						case MotionEvent.ACTION_CANCEL:
							break;
						case MotionEvent.ACTION_UP:
							x = (int)event.getX();
							y = (int)event.getY();

							int xDelta = x - pressPos.x;
							int yDelta = y - pressPos.y;

							if( Math.abs(xDelta) > Math.abs(yDelta) ) {
								yDelta = 0;
							}
							else {
								xDelta = 0;
							}

							if( xDelta > 40 )
							{
								// The index is kept inside the trail: it stops at 0 going back and
								// at the last entry going forward.
								posHistory--;
								if( posHistory < 0 )
									posHistory = 0;
								if(wordHistory.size() != 0)
									viewWord(wordHistory.get(posHistory));
							}
							else if( xDelta < -40 )
							{
								posHistory++;
								if( (wordHistory.size() - 1) < posHistory )
									posHistory = wordHistory.size() - 1;
								if(wordHistory.size() != 0)
									viewWord(wordHistory.get(posHistory));
							}
							else if( Math.abs(yDelta) > 40 )
							{
							}
							break;
						}

						return false;
					}

					// Re-reads the word by spelling, English-Korean first and Korean-English
					// second, whichever tab is checked.
					void viewWord(Word word)
					{
						if(word == null)
							return;
						popupWord = ekDic.getWordBySpell(word.spell);

						Word keWord = keDic.getWordBySpell(word.spell);
						if(popupWord == null)
							popupWord = keWord;

						if(popupWord != null) {
							tvSpell.setText(popupWord.spell);
							new TouchableSpan(MeaningActivity.this) {
								@Override
								public void onClick(View widget) {
								}
							}.initMean( popupWord.mean, tvMean );

							tvMean.setClickable(false);

							if(!popupWord.phonetic.isEmpty())
								tvPhonetic.setText("[" + popupWord.phonetic + "]");
							else
								tvPhonetic.setText("");

							layout.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
							layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
						}
						else {
							layout.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
							layout.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
						}
					}
				});
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
			}
		};
	}

	/**
	 * Opens the folder chooser for a copy or a move. On selection, the word is added to the chosen
	 * folder, which is opened and closed around the write. A move also deletes the history row.
	 * The chosen folder is remembered per mode and preselected next time. The last argument is 1
	 * for copy and 2 for move.
	 */
	private void moveToMyFolderPopup(final Word word, final boolean b_copy)
	{
		if( word == null )
			return;

		final HistoryList historyList = manager.getHistoryList();

		folderSelectPopup = new FolderSelectPopup(this,
				ResTool.convert(b_copy ? R.string.copy : R.string.move),
				b_copy ? R.drawable.icon_copy : R.drawable.icon_move,
				new FolderSelectPopup.OnFolderSelectListener()
				{
					public void onFolderSelect(int index)
					{
						WordContainer folder = manager.getWordContainerManager().getWordContainerAt(index);
						folder.open();
						folder.addWord(word, true, false);
						folder.updateCountInfo();
						folder.close();

						// Only a move removes the word from history, by its id.
						if( !b_copy )
							historyList.removeWord(word.id);

						if( b_copy )
							Utils.setCopyFolderId(MeaningActivity.this, index);
						else
							Utils.setMoveFolderId(MeaningActivity.this, index);

						manager.sendMessage(MeaningActivity.this, "notiChangeFolderList", null);
						// Listeners hear of the deletion only after the folder list update.
						if( !b_copy )
							manager.sendMessage(MeaningActivity.this, "historyDelete", "");
					}

					public void onFolderSelectOkButtonClick() {
					}
				},
				b_copy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this),
						b_copy ? 1 : 2);
	}

	/**
	 * Lists copy, move and delete with icons, using the Holo light theme on API 14 and later. The
	 * clicked row position is compared with the COPY, MOVE and DELETE constants.
	 */
	private void showWordOption(final Word word)
	{
		AlertDialog.Builder builder;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		else {
			builder = new AlertDialog.Builder(this);
		}

		int iconIds[] = new int[] {R.drawable.icon_copy, R.drawable.icon_move, R.drawable.icon_delete};
		int textIds[];

		if( WordManager.instance().dictionary == WordManager.DIC_EMBED &&
				currWord != null && currWord.mean.length() > 0 ) {
			textIds = new int[] {R.string.copy, R.string.move, R.string.delete};
		}
		else {
			textIds = new int[] {R.string.copy, R.string.move, R.string.delete};
		}

		builder.setTitle(ResTool.convert(R.string.options));
		builder.setIcon(R.drawable.icon_settings_mini);

		CustomAlertDialogListAdapter adapter = new CustomAlertDialogListAdapter(this, ResTool.convert(textIds), iconIds);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				switch(position) {
				case COPY:
					moveToMyFolderPopup(word, true);
					break;

				case MOVE:
					moveToMyFolderPopup(word, false);
					break;

				case DELETE:
					// The word passed in becomes currWord, because removeCurrWord acts only on
					// currWord.
					currWord = word;
					removeCurrWord();
					break;
				}
			}
		});

		builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * The editor is prefilled with the meaning as the current dictionary would show it. OK saves
	 * the typed text as the word's meaning in the history row by id and redraws the view; cancel
	 * changes nothing.
	 */
	private void showEditDialog()
	{
		if( currWord == null)
			return;
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.edit_dialog, (ViewGroup)findViewById(R.id.layout_root));

		final EditText editText = (EditText)layout.findViewById(R.id.etMean);
		int dic = manager.dictionary;

		editText.setText(manager.getEmbedDicMean(dic, currWord.spell, currWord.mean) );

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(currWord.spell);
		builder.setIcon(R.drawable.icon_edit);
		builder.setView(layout);
		builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				currWord.mean = editText.getText().toString();
				WordManager.instance().getHistoryList().setMeaning(currWord.id, currWord.mean);
				updateEmbedWordView(currWord);
			}
		});

		builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Deletes the history row by id, notifies listeners and closes the screen; nothing is shown
	 * after a delete.
	 */
	private void removeCurrWord()
	{
		if( currWord == null)
			return;
		manager.getHistoryList().removeWord(currWord.id);
		manager.sendMessage(this, "historyDelete", "");
		finish();
	}
	//-----------------------------------------------------
	// 환경 설정 가져오기/저장 SharedPreferences 이용
	//-----------------------------------------------------
	private void setSettings(boolean isFavor)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		// commit writes synchronously, under the favorites key or the history key.
		editor.putBoolean(isFavor?"favorCheckAutoPlay":"historyCheckAutoPlay", autoPlaySound);
		editor.commit();
	}

	private void getSettings(boolean isFavor)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to off when nothing has been saved yet.
		autoPlaySound = pref.getBoolean(isFavor?"favorCheckAutoPlay":"historyCheckAutoPlay", false);
	}
	//-----------------------------------------------------
	// DB
	//-----------------------------------------------------
	private DBDictionary getCurrentDictionary()
	{
		// Types 1 and 3, and any value not listed, use English-Korean; 2 is Korean-English, 4 is
		// idioms and 6 is English-English.
		int dic = manager.dictionary;
		switch(dic)
		{
		default:
		case 1:
		case 3: return ekDic;
		case 2: return keDic;
		case 4: return idiomDic;
		case 6:	return eeDic;
		}
	}

	private Word getHistoryDictionaryWord(String query)
	{
		return getCurrentDictionary().getWordBySpell(query);
	}


	//-----------------------------------------------------
	// 기록 추가
	//-----------------------------------------------------
	public Word addHistory(final String query)
	{
		WordManager manager = WordManager.instance();
		Word word = null;
		try {
			word = getHistoryDictionaryWord(query);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(word == null)
			word = new Word(query);
		if(manager == null)
			return word;

		HistoryList historyList = manager.getHistoryList();
		if(historyList == null)
			return word;

		Word newWord = historyList.addHistory(word);
		manager.sendMessage(this, "notiChangeHistory", null);
		if(manager.getHistoryList().autoCopyFolder(newWord, false)) {
			manager.sendMessage(this, "notiChangeFolderList", null);
		}
		return newWord;
	}
	//-----------------------------------------------------
	// 뒤로가기 버튼을 눌렀을때 액티비티 종료
	//-----------------------------------------------------
	public void onBack(View view)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back is sent through finishLoad, which may show an ad first.
		finishLoad();
	}

	/**
	 * With no ad, or when ad removal was bought, the default back runs. Otherwise a loaded ad is
	 * shown. An unloaded one is requested and checked once more after the 500 ms wait; if it is
	 * still not ready, the default back runs.
	 */
	void finishLoad()
	{
		if( interstitial == null )
		{
			super.onBackPressed();
			return;
		}

		if( !WordManager.instance().adRemovalPurchased )
		{
			if (interstitial.isLoaded())
				interstitial.show();
			else
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				try {
					// This sleep blocks the thread running back handling for the 500 ms.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if ( interstitial.isLoaded())
					interstitial.show();
				else
					super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}

		// When a shown ad is closed, the activity is finished.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {super.onAdClosed();
			finish();
			}
		});
	}
	/**
	 * Handles message 100 from updateEmbedWordView: it hides the ad and the footer and shows the
	 * not-found panel. A failure to find those views is printed and ignored.
	 */
	Handler viewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if ( msg.what == 100)
			{
				try
				{
					findViewById(R.id.adView).setVisibility(View.GONE);
					findViewById(R.id.wordview_footer).setVisibility(View.GONE);
					findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	WordReporter wordReporter;
	/**
	 * Called with a View, so it can be bound as a layout click handler. After the user confirms
	 * and a network connection is found, currWord is sent through WordReporter under a progress
	 * dialog. The dialog is dismissed when the report finishes, and a toast gives the result.
	 */
	public void onRequestRegistration(View view){
		Utils.confirm(this, getString(R.string.notification),
				getString(R.string.request_registration), R.drawable.icon_notice, new Utils.OnConfirmListener() {
			public void onConfirm(boolean ok) {
				if( ok ) {
					if( NetUtil.getConnectivityStatus(MeaningActivity.this) == NetUtil.TYPE_NOT_CONNECTED ) {
						Toast.makeText(MeaningActivity.this, getString(R.string.check_network), 500).show();
					}
					else {
						final ProgressDialog dlg = ProgressDialog.show(MeaningActivity.this, "", "sending...", true);
						wordReporter = new WordReporter(MeaningActivity.this, currWord, new WordReporter.OnReportListener() {
							public void onReportFinish(boolean ok) {
								dlg.dismiss();
								if( !ok ) {
									Toast.makeText(MeaningActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
								}
								else {
									Toast.makeText(MeaningActivity.this,R.string.report_succ,Toast.LENGTH_SHORT).show();
								}
							}
						});

						wordReporter.report();
					}
				}
			}
		});
	}

	public void initAds() {
	}

	/**
	 * Lets the player follow the list: the current index, the row count from wordCursor and an
	 * advance through moveNextWord. Advancing this way keeps the bounds check and the auto-play
	 * behavior.
	 */
	private WordListPlayer.WordListPlayListener playListener = new WordListPlayer.WordListPlayListener()
	{
		@Override
		public int getCurrent() {
			return currWordIndex;
		}
		@Override
		public void playNext() {
			moveNextWord();
		}
		@Override
		public int getCount() {
			return wordCursor.getCount();
		}
	};
	/**
	 * Index of the shown entry in wordHistory; set to the last entry after each tap and clamped by
	 * swipes.
	 */
	private int posHistory;
	/**
	 * Word shown in the link popup, replaced by a new tap, a tab change or a swipe; the popup's
	 * star, copy, sound and web buttons all read it.
	 */
	private Word popupWord;
}
