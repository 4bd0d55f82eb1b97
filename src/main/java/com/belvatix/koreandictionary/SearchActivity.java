/*
 * Runs a word search screen in which the keyword field feeds one of four views: a word list built
 * from local SQLite dictionaries, a single-word card for embedded dictionaries, a WebView for web
 * dictionaries, or a home view. Typing runs searchSpell, which fills the list through a delayed
 * background SearchKeywordTask and a CursorAdapter. Pressing search, Enter, a list row or a
 * meaning link runs a search overload that records the word through WordManager's history list and
 * fills the card or loads the web page. The mode field and setMode decide which view is visible,
 * and onBackPressed walks back through embedHistory, then the list, then home. A local broadcast
 * receiver resets or refreshes the screen on commands sent from other screens, and clickable words
 * in meanings open a popup card with its own swipe-navigable trail.
 */
package com.belvatix.koreandictionary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.controls.ImageButtonEx;
import com.belvatix.koreandictionary.controls.WebDictionarySettingsPopup;
import com.belvatix.koreandictionary.misc.DicLinkMovementMethod;
import com.belvatix.koreandictionary.misc.WordEditReporter;
import com.belvatix.koreandictionary.misc.WordHistory;
import com.belvatix.koreandictionary.misc.WordReporter;
import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;

import java.util.ArrayList;

/**
 * Acts as its own link listener for the English-English card, where the DicLinkMovementMethod is
 * built with this activity in both roles, and as the span factory that getClickableSpan fulfils.
 */
public class SearchActivity extends ListActivity 
implements DicLinkMovementMethod.OnLinkClickListener, CustomClickable
{
	/**
	 * Holds the settings popup built in onSettings; its change callback reorders the web
	 * dictionaries.
	 */
	WebDictionarySettingsPopup popup;
	private EditText tfKeyword;
	/**
	 * Word currently shown on the embed card. The search overloads and the search button set it,
	 * onSearchKeywordCancel clears it, and the card buttons read it at click time.
	 */
	private Word currWord;
	/**
	 * Dictionary row id of the last lookup; search(long, int) always sets it, and search() sets it
	 * only when the dictionary holds the spelling.
	 */
	private long currWordId;
	/**
	 * Latest list search. searchList cancels it and clears its running flag before starting a
	 * replacement.
	 */
	private SearchKeywordTask searchTask;
	private WebView webView;
	private View listView;		// list view of embed dictionary
	private View embedDicView;  // card view of embed dictionary
	private View homeView;
	/**
	 * Read by the receiver before re-running searchSpell on a dictionary change; init sets it to
	 * false.
	 */
	private boolean adViewVisible;
	/**
	 * Refreshed on each WebView layout pass from Configuration.keyboardHidden and returned by
	 * isVisibleKeyboard.
	 */
	private boolean keyboardVisible;
	/**
	 * Both search overloads hide the keyboard only while this is true; the receiver clears it
	 * around its re-search.
	 */
	private boolean searchHideKeyboardFlag = true;
	private ProgressBar progressBar;
	private TextView tvDicName;
	/**
	 * Starts as HOME, so the first setMode call hides homeView.
	 */
	private Mode mode = Mode.HOME;
	
	private FolderSelectPopup folderSelectPopup;
	private DicLinkMovementMethod linkMethod;
	/**
	 * Popup built by a clickable span; a new span click dismisses the old popup first, so only one
	 * is on screen.
	 */
	protected AlertDialog ad;
	/**
	 * Trail of words opened from spans inside the popup, with posHistory as the index of the entry
	 * on screen; swipes move posHistory, and closing or cancelling the popup empties the trail.
	 */
	private ArrayList<Word> wordHistory;
	private int posHistory;
	/**
	 * Word shown in the span popup. The radio buttons, swipes and the initial lookup replace it,
	 * and it is null when the spelling was not found.
	 */
	private Word popupWord;
	/**
	 * Touch point stored on ACTION_DOWN and subtracted at ACTION_UP to measure a swipe.
	 */
	private Point pressPos;
	/**
	 * Matched by a case in showWordOption's click switch, next to the list indexes 0 to 3.
	 */
	static final int DELETE = 999;
	WordManager manager;
	/**
	 * Back trail for English-English lookups. onBackPressed consults it, and it travels to
	 * WebNewActivity as the "history" extra.
	 */
	WordHistory embedHistory = new WordHistory();
	
	static final int COPY = 0;
	static final int MOVE = 1;
	static final int CLIPBOARD = 2;
	static final int WORDEDIT = 3;
	/**
	 * getModeView maps each value to one view: HOME to homeView, LIST to the ListActivity list,
	 * EMBED to the card, WEB to the WebView.
	 */
	private enum Mode { HOME, LIST, EMBED, WEB }
	
	/**
	 * Both setMode calls take their views from here.
	 */
	private View getModeView(Mode mode) {
		switch (mode) {
		case EMBED: return embedDicView;
		case LIST: return listView;
		case HOME: return homeView;
		case WEB: return webView;
		default: return null;
		}
	}
	
	/**
	 * Hides the old view with INVISIBLE rather than GONE, then shows the new one. Calling it with
	 * the current mode hides and then re-shows the same view, so it stays visible.
	 */
	private void setMode(Mode mode) {
		getModeView(this.mode).setVisibility(View.INVISIBLE);
		this.mode = mode;
		getModeView(this.mode).setVisibility(View.VISIBLE);
	}
	
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (!WordManager.instance().isLoaded())
			return;
	}

	/**
	 * Each mode steps back one level. LIST and EMBED first replay the English-English trail, WEB
	 * first uses the WebView's own history, and only then does the screen return home.
	 */
	@Override
	public void onBackPressed() {
		
		switch (mode) {
		case HOME:
			// On the home view there is nothing to undo here, so the press goes to the parent
			// activity.
			getParent().onBackPressed();
			break;
			
		case LIST: {
			
			// A non-null result from processBack means the trail stepped back, and search() then
			// looks up whatever the keyword field now holds.
			if (embedHistory.processBack(tfKeyword) != null) {
				search();
				return;
			}
			// Clearing the field fires the TextWatcher, and searchSpell sees an empty keyword and
			// switches to HOME. setMode then runs again with the same target.
			tfKeyword.setText("");
			setMode(Mode.HOME);
			break;
		}
		case WEB:
			// WEB mode pops pages loaded inside the WebView before leaving it.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				tfKeyword.setText("");
				setMode(Mode.HOME);
			}
			break;
			
		case EMBED: {
			
			if (embedHistory.processBack(tfKeyword) != null) {
				search();
				return;
			}
			
			// A list adapter exists once any list search has finished, so the card falls back to
			// that list; otherwise it goes home.
			if (getListView().getAdapter() != null) {
				setMode(Mode.LIST);
			} else {
				tfKeyword.setText("");
				setMode(Mode.HOME);
			}
			break;
		}
		}
		
	}

	/**
	 * The layout is always set, but listeners, dictionaries and the receiver are wired only when
	 * WordManager has finished loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		if (!WordManager.instance().isLoaded())
			return;
		
		init();
	}

	/**
	 * changeCursor(null) makes the CursorAdapter close the cursor it holds before the receiver is
	 * unregistered.
	 */
	@Override
    protected void onDestroy()
	{
		MyDbAdapter adapter = (MyDbAdapter)getListAdapter();
		if (adapter != null)
			adapter.changeCursor(null);
		
		 // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
	
	/**
	 * The settings popup reports a new dictionary order; the order is saved to the dictionary
	 * manager first and the tab is updated afterwards.
	 */
	public void onSettings(View v) {
		
		popup = new WebDictionarySettingsPopup(this, new WebDictionarySettingsPopup.OnChangeListener() {
			
			@Override
			public void onChange(WebDictionarySettingsPopup popup, ArrayList<WebDictionary> dictionaries) {
				WordManager.instance().dictManager.setOrders(dictionaries);
				WordManager.instance().updateDictionaryTab();
			}
		});
	}
	
	/**
	 * Clearing the text sends the screen home through the TextWatcher. Dropping currWord makes the
	 * web buttons fall back to the typed text.
	 */
	public void onSearchKeywordCancel(View v) {
		tfKeyword.setText("");
		Utils.showKeyboard(this, tfKeyword);
		this.currWord = null;
	}

	
	/**
	 * The order matters. Dictionaries come first because the item listener and the tasks read
	 * them, and setup() must run before anything touches tfKeyword or webView, which setMode
	 * needs.
	 */
	private void init() {
		Log.i("search", "init()");
		manager = WordManager.instance();
		
		ekDic = WordManager.instance().getEKDictionary();
		idiomDic = WordManager.instance().getIdiomDictionary();
		eeDic = WordManager.instance().getEEDictionary();
		
		// The ListActivity list doubles as the LIST mode view.
		listView = getListView();	
		embedDicView = findViewById(R.id.embed_dic_view);
		homeView = findViewById(R.id.homeView);
		
		tvDicName = (TextView)findViewById(R.id.tvDicName);
		Log.i("search", listView.toString());
		
		// 웹 버튼 추가
		ImageButtonEx btnWebDic = (ImageButtonEx) findViewById(R.id.btnWebDic);
		// Prefers the card word's spelling. Otherwise it uses the trimmed keyword, and an empty
		// keyword opens the web screen without a "query" extra. Every branch passes embedHistory.
		btnWebDic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currWord != null){
					startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
							.putExtra("history",embedHistory)
							.putExtra("query", currWord.spell));
				}else{
					String spell = tfKeyword.getText().toString().trim();
					if (spell.isEmpty() || spell == null)
						startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history",embedHistory));
					else
						startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
								.putExtra("history",embedHistory).putExtra("query", spell));
				}

			}
		});
		
		// 웹 미니 버튼 추가
		Button btn_web_dic = (Button)findViewById(R.id.btn_web_dic);
		// Same rules as the large web button, for the compact button on the card.
		btn_web_dic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				if (currWord != null){
					startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
							.putExtra("history",embedHistory)
							.putExtra("query", currWord.spell));
				}else{
					String spell = tfKeyword.getText().toString().trim();
					if (spell.isEmpty() || spell == null )
						startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history",embedHistory));
					else
						startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
								.putExtra("history",embedHistory).putExtra("query", spell));
				}
			}
		});
		
		// 번역 버튼 추가
		Button btn_papago_dic = (Button)findViewById(R.id.btn_web_trans);
		// Same selection as the web buttons, but the spelling goes in the "trans" extra, so
		// WebNewActivity receives translation text instead of a query.
		btn_papago_dic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currWord != null){
					startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
							.putExtra("history",embedHistory)
							.putExtra("trans", currWord.spell));
				}else{
					String spell = tfKeyword.getText().toString().trim();
					if (spell.isEmpty() || spell == null )
						startActivity(new Intent(SearchActivity.this, WebNewActivity.class).putExtra("history",embedHistory));
					else
						startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
								.putExtra("history",embedHistory).putExtra("trans", spell));
				}
			}
		});
		
		// Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "com.belvatix.wordBook.appMessage".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.belvatix.wordBook.appMessage"));
        
        
        // Creates tfKeyword and webView and attaches the input listeners; the visibility changes
        // below depend on these views.
        setup();

        // Both result views start GONE; later setMode calls only switch between VISIBLE and
        // INVISIBLE.
        listView.setVisibility(View.GONE);
		embedDicView.setVisibility(View.GONE);
		adViewVisible = false;
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);
		
	
		// The row id given here is the cursor's _id, because CursorAdapter reports it as the item
		// id.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the id 6 branch uses its lookup, restarting embedHistory with that
				// spelling. The word shown comes from search(id, position).
				int dictionaryId = manager.dictionary;
				Word word = null;
				switch (dictionaryId) {
				case 4: {
					word = idiomDic.getWordById(id);
					break;
				}
				case 6:
					{
						word = eeDic.getWordById(id);
						if (word != null)
							embedHistory.resetWithFirstWord(word.spell); 
						break;
					}
				case 1: 
				case 3: 
					word = ekDic.getWordById(id);
					break;
				default:
					break;
				}
				search(id, position);				
			}
		});
        setupEmbedWordViewButton();
	}
	
	/**
	 * Shared with SearchKeywordTask, whose onPreExecute creates ekDic and idiomDic when they are
	 * still null.
	 */
	DBDictionary ekDic;
	DBDictionary idiomDic;
	private DBDictionary eeDic;
	
	/**
	 * Opens MeaningActivity with the dictionary type, row id, current word and an "inSearch" flag
	 * as extras.
	 */
	private void goToMeaning(int menu, long id) {
		Intent intent = new Intent(this, MeaningActivity.class);
		intent.putExtra("wordType", menu);
		intent.putExtra("_id", id);
		intent.putExtra("word", currWord);
		intent.putExtra("inSearch", true);
		startActivity(intent);
	}
	
	/**
	 * Wires the embed card's buttons once. Each handler reads currWord when clicked, so the
	 * buttons follow whatever search shows next.
	 */
	private void setupEmbedWordViewButton() {

		final CheckBoxEx chkbox = (CheckBoxEx)findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
		chkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The star state is written to the history entry by id, other screens are
				// notified, and the card is redrawn so the checkbox matches the stored value.
				currWord.checked = chkbox.isChecked();
				WordManager.instance().getHistoryList().setChecked(currWord.id, currWord.checked);
				manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");
				updateEmbedWordView(currWord);
				// Only starring can trigger an automatic copy into a folder; a folder-list refresh
				// is sent only when autoCopyFolder reports that it did something.
				if (currWord.checked) 
				if (WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)) {
					manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
				}
			}
		});

		findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WordManager.instance().playEnglishSound(currWord.spell);
			}
		});

		findViewById(R.id.btn_sound_mean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speaks the meaning text rather than the spelling.
				WordManager.instance().playEnglishSound(currWord.mean);
			}
		});
		
		
	
		
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog();
			}
		});

		findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCurrWord();
			}
		});

		findViewById(R.id.btn_word_option).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWordOption(currWord);
			}
		});
	}
	
	
	 /**
	  * Handles the "command" extra of the app-wide broadcast action. Some commands act on any tab;
	  * the rest act only while the search tab, index 0, is selected.
	  */
	 private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	 {
		  @Override
		  public void onReceive(Context context, Intent intent)
		  {
			  String msg = intent.getStringExtra("command");
			  if (msg.equals("hideKeyboard")) {
				  Utils.hideKeyboard(SearchActivity.this, tfKeyword);
				}
				else if (msg.equals("changeFolder") || msg.equals("historyDelete")) {
				  // Runs before the tab check, so a folder change or a history deletion resets
				  // this screen even while another tab is showing.
				  tfKeyword.setText("");
				  setMode(Mode.HOME);
				  return;
				}
			        	
			  // The dictionary-change and re-tap commands below apply only to the visible search
			  // tab.
			  if (WordManager.instance().currentTabIndex != 0) 
				  return;
			  
			  
			  if (msg.equals("changedic"))
		     {
				  // Stops any list spinner, shows the English-English name label only for that
				  // dictionary, and re-runs the live search so the results match the new
				  // dictionary.
				  progressBar.setVisibility(View.INVISIBLE);
		    	  if (manager.dictionary == WordManager.DIC_EMBED_EE)
		    		  tvDicName.setText(WordManager.EE_DIC_NAME); 
		    	  else
		    		  tvDicName.setText("");

				  if (!adViewVisible)
				  {
					  // The flag is cleared for the length of this re-search only and restored
					  // right after.
					  searchHideKeyboardFlag = false;
					  searchSpell();
					  searchHideKeyboardFlag = true;
				  }
		     }
		     else if (msg.equals("retabclick"))
		     {
		    	 // 다른 탭에 있다가 돌아온 경우만 리셋
		    	 if (WordManager.instance().currentTabIndex == 0)
		    	 {
		    		 tfKeyword.setText("");
		    		 setMode(Mode.HOME);
		    	 }
		    	
		     }
		     
		     	
		  }
	 };
	
	
	/**
	 * Reports currWord after confirmation. There is no request without a network connection, and a
	 * progress dialog stays up until the reporter's callback dismisses it and shows a success or
	 * failure toast.
	 */
	public void onRequestRegistration(View v) {
		Utils.confirm(this, getString(R.string.notification), getString(R.string.request_registration), R.drawable.ic_error_outline_black_24dp, new Utils.OnConfirmListener() {
			@Override
			public void onConfirm(boolean yes) {
				if (yes) {
					
					if (NetUtil.getConnectivityStatus(SearchActivity.this) == NetUtil.TYPE_NOT_CONNECTED) {
	                    Toast.makeText(SearchActivity.this, getString(R.string.check_network), 500).show();
	                    return;
	                }
					// Modal dialog with indeterminate progress; only onReportFinish closes it.
					final ProgressDialog dlg = ProgressDialog.show(SearchActivity.this, "", "sending...", true);
					wordReporter = new WordReporter(SearchActivity.this, currWord, new WordReporter.OnReportListener() {
						
						@Override
						public void onReportFinish(boolean success) {
							dlg.dismiss();
							if (!success)
								Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(SearchActivity.this, R.string.report_succ, Toast.LENGTH_SHORT).show();
						}
					});
					wordReporter.report();
				}
			}
		});
	}
	
	/**
	 * Same flow as onRequestRegistration, but it sends a spelling and an id to WordEditReporter
	 * and reports through onReportEditFinish.
	 */
	private void callWordEditReport(final String spell, final long id) {
		Utils.confirm(this, getString(R.string.notification), getString(R.string.word_edit), R.drawable.ic_error_outline_black_24dp, new Utils.OnConfirmListener() {
			@Override
			public void onConfirm(boolean yes) {
				if (yes) {
					
					if (NetUtil.getConnectivityStatus(SearchActivity.this) == NetUtil.TYPE_NOT_CONNECTED) {
	                    Toast.makeText(SearchActivity.this, getString(R.string.check_network), 500).show();
	                    return;
	                }
					
					final ProgressDialog dlg = ProgressDialog.show(SearchActivity.this, "", "sending...", true);
					wordEditReporter = new WordEditReporter(SearchActivity.this, spell, id, new WordEditReporter.OnReportListener() {
						
						@Override
						public void onReportEditFinish(boolean success) {
							dlg.dismiss();
							if (!success)
								Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(SearchActivity.this, R.string.report_edit_succ, Toast.LENGTH_SHORT).show();
						}
					});
					wordEditReporter.report();
				}
			}
		});
	}
	
	WordReporter wordReporter;
	WordEditReporter wordEditReporter;
	
	/**
	 * A null word is ignored. The popup preselects the folder last chosen for the same operation;
	 * the last argument is 1 for copy and 2 for move.
	 */
	final void moveToMyFolderPopup(final Word word, final boolean copy) {
		if (word == null) return;
		
		
		// Captured before the popup opens, so a move removes the word from this history list.
		final HistoryList historyList = manager.getHistoryList();
		folderSelectPopup = new FolderSelectPopup(this
				, ResTool.convert(copy ? R.string.copy : R.string.move)
				, copy ? R.drawable.ic_file_copy_black_36 :  R.drawable.ic_input_black_24dp
				, new FolderSelectPopup.OnFolderSelectListener() {
			@Override
			public void onFolderSelect(int index) {
				// The folder is opened, written and recounted, then closed, all within the
				// selection callback.
				WordContainer folder = manager.getWordContainerManager().getWordContainerAt(index);
				folder.open();
				folder.addWord(word, true, false);     
				folder.updateCountInfo();
				folder.close();
				
				// 복사 모드에서는 지우지 않는다.
				if (!copy) {
					// A move takes the word out of history; a copy leaves it there.
					historyList.removeWord(word.id);
				}
					
				// Remembers the chosen index separately for copy and for move, so each popup
				// reopens on its own last folder.
				if (copy) {
					Utils.setCopyFolderId(SearchActivity.this, index);
				} else {
					Utils.setMoveFolderId(SearchActivity.this, index);
				}
				manager.sendMessage(SearchActivity.this, "notiChangeFolderList", null);
				// The historyDelete message sends this screen home through the receiver after a
				// move.
				if (!copy) {
					manager.sendMessage(SearchActivity.this, "historyDelete", "");
				}
			}

			@Override
			public void onFolderSelectOkButtonClick() {
				
			}
		}, copy ? Utils.getCopyFolderId(SearchActivity.this ) : Utils.getMoveFolderId(SearchActivity.this ), copy ? 1 : 2);
		
	}
	
	/**
	 * The clip text is the spelling, a newline and the meaning, for example "run\nto move fast",
	 * under the clip label "ID".
	 */
	private void copyToClipboard(Word word) {
		Log.i("clipboard", "copyToClipboard : " + word.spell + "\n" + word.mean);
		String meanString = word.spell + "\n" + word.mean;
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setPrimaryClip(ClipData.newPlainText("ID", meanString));
		Toast.makeText(getApplicationContext(), word.spell + " " + ResTool.convert(R.string.copytoclipboard), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Options dialog whose text and icon arrays are parallel by index: 0 copy to folder, 1 move to
	 * folder, 2 clipboard, 3 word edit.
	 */
	private void showWordOption(final Word word) {
		
		AlertDialog.Builder dialog; 
		// The holo light dialog theme is used only from API 14 up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Use a new looking AlertDialog
            dialog = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialog = new AlertDialog.Builder( this);
        }
		
		int icon_res[] = new int[4];
		icon_res[0] = R.drawable.ic_file_copy_black_36;
		icon_res[1] = R.drawable.ic_input_black_24dp;
		icon_res[2] = R.drawable.baseline_content_paste_black_36;
		icon_res[3] = R.drawable.ic_error_outline_black_24dp;
		int text_res [];
		
		if (WordManager.instance().dictionary == WordManager.DIC_EMBED
				&& currWord != null
				&& currWord.mean.length() > 0)
			   text_res = new int[] { R.string.copy, R.string.move, R.string.copytoclipboard, R.string.word_edit };
	    else
			   text_res = new int[] { R.string.copy, R.string.move, R.string.copytoclipboard, R.string.word_edit };
		
		dialog.setTitle(ResTool.convert(R.string.options));
		dialog.setIcon(R.drawable.ic_settings_applications_black_36dp);
			
		dialog.setAdapter(new CustomAlertDialogListAdapter(this,
							ResTool.convert(text_res), icon_res), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {   	
				// The which value is the list index chosen, matching positions in text_res.
				switch (which) {
				case 0:  // Copy
			    	if (word != null)
			    		moveToMyFolderPopup(word, true);
					break;
				case 1: // Move
					moveToMyFolderPopup(word, false);
					break;
				case 2: // copy to clipboard
					copyToClipboard(word);
					break;
				// The word edit entry opens an external web page in the browser through
				// ACTION_VIEW rather than editing locally.
				case 3:
					// (word 수정 - 추가)
					Intent itB = new Intent(Intent.ACTION_VIEW, Uri.parse("https://badadict.com/"));
					startActivity(itB);
					break;
				// Sets currWord to the dialog's word so that removeCurrWord deletes that entry.
				case DELETE:
					currWord = word;
					removeCurrWord();
					break;
				}		        
			}

			
		});
		dialog.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialog.show();
		return ;
	}
	
	/**
	 * The editor starts with the meaning that getEmbedDicMean resolves for the current dictionary,
	 * not with the raw currWord.mean.
	 */
	private void showEditDialog() {
		LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.edit_dialog, (ViewGroup)findViewById(R.id.layout_root));
		
		
		final EditText edit = (EditText)v.findViewById(R.id.etMean);
		String mean = manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean);
		edit.setText(mean);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(currWord.spell);
		dialog.setIcon(R.drawable.icon_edit);
		dialog.setView(v);
		
		dialog.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK stores the edited text on currWord and in the history entry by id, then
				// redraws the card; Cancel discards it.
				currWord.mean = edit.getText().toString();
				WordManager.instance().getHistoryList().setMeaning(currWord.id, currWord.mean);
				updateEmbedWordView(currWord);
			}
		});
		dialog.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog ad = dialog.create();
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.show();
	}
	
	/**
	 * Deletes by history id, returns home, and notifies other screens so their history lists
	 * refresh.
	 */
	private void removeCurrWord() {
		if (currWord == null) return;
		
		manager.getHistoryList().removeWord(currWord.id);
		setMode(Mode.HOME);
		tfKeyword.setText("");
		manager.sendMessage(this, "historyDelete", "");
	}
	
	/**
	 * Binds the keyword field and the WebView, attaches the input listeners, and sets how the
	 * search button picks between list search and word search.
	 */
	private void setup() {
		tfKeyword = (EditText) findViewById(R.id.tfKeyword);
		Utils.forceSamsungImeEnglish(this, tfKeyword);
        Utils.hideKeyboard(this, tfKeyword);
        webView = (WebView)findViewById(R.id.webView1);

		
        setupInput();
        
        
        // An empty or blank keyword does nothing. The DIC_EMBED_KE2 dictionary only fills the
        // list; the others restart the English-English trail when needed, then show the word.
        Button btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = tfKeyword.getText().toString().trim();
	            if (keyword.length() == 0)
	            	return;
	            
	            if (manager.dictionary == WordManager.DIC_EMBED_KE2) {
	            	
	            	searchList(keyword);
	            } else {
	            	if(manager.dictionary == WordManager.DIC_EMBED_EE){
	            		embedHistory.resetWithFirstWord(keyword);
	            	}
	            	search();
	            	// currWord ends up as the history instance returned by this call, replacing
	            	// the one search() set.
	            	currWord = addHistory(keyword);
	            }
	           
	            
			}
		});
	}

	public void setupInput() {
		// Every change, including setText from code, re-runs the live search, which is how
		// clearing the field always leads to HOME.
		tfKeyword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable str) {
				searchSpell();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
        });
		
		// Private IME option string that asks the keyboard to start in Korean input mode.
		tfKeyword.setPrivateImeOptions("defaultInputmode=korean");

		// Acts only on the Enter key-down event; an IME action without a KeyEvent returns false,
		// and the field keeps its default handling.
		tfKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String keyword = tfKeyword.getText().toString().trim();
					if(manager.dictionary == WordManager.DIC_EMBED_KE2){
						searchList(keyword);
					}else{
						if(manager.dictionary == WordManager.DIC_EMBED_EE){
							embedHistory.resetWithFirstWord(keyword);
						}
						search();
					}
					
					// Returning true consumes Enter so the field does not also process it.
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Configures the WebView for dictionary pages: JavaScript on, no scrollbars, and a transparent
	 * background.
	 */
	public void setupWebview()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// Recomputes keyboardVisible on each global layout pass.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
					keyboardVisible = true;
				} else {
					keyboardVisible = false;
				}
			}
		});

		// Loads every followed link into the same WebView, so navigation never leaves this screen.
		webView.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
                view.loadUrl(url);
                return true;
            }

		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    }
		});
		
		// Returning true from onJsAlert tells the WebView the alert was handled, so no alert
		// dialog appears.
		webView.setWebChromeClient(new WebChromeClient()
		{
	          public boolean onJsAlert(
	        		  WebView view, 
	        		  String url, 
	        		  String message,
	        		  final JsResult result)
	          {
	              return true;
	          }
	     });
	}
	
	
	Boolean isVisibleKeyboard() {
		return keyboardVisible;
	}
	
	void hideKeyboard(EditText editText) {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
	}
	
	
	
	String getCurrentURL() {
		return webView.getOriginalUrl();
	}
	
	private Word getDictionaryWord(String word) {
		return getCurrentDictionary().getWordBySpell(word);
	}
	
	/**
	 * Picks the local dictionary from manager.dictionary: 6 gives eeDic, 4 gives idiomDic, and 1,
	 * 3 and any other id give ekDic.
	 */
	private DBDictionary getCurrentDictionary() {
		switch (manager.dictionary) {
		case 6:
			return eeDic;
		case 4:
			return idiomDic;
		case 1:
		case 3:
		default:
			return ekDic;
		}
	}
	
	/**
	 * Lookup used for history entries; like getDictionaryWord, it asks the current dictionary by
	 * spelling.
	 */
	private Word getHistoryDictionaryWord(String word) {
		return getCurrentDictionary().getWordBySpell(word);
	}
	
	/**
	 * Debounced list search: the new task sleeps 200 ms first, so quick typing cancels earlier
	 * tasks before they query. For example, typing "a" then "ab" within 200 ms interrupts the "a"
	 * task's sleep, and only "ab" reaches the database.
	 */
	private void searchList(String text) {
		Log.i("search", "searchList(keyword:'" + text + "')");
		// cancel(true) interrupts the older task's sleep; the cleared running flag also stops a
		// task that has passed the sleep from delivering its cursor.
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask.running = false;
		}
		searchTask = new SearchKeywordTask();
		searchTask.execute(text);

		// The spinner shows only for DIC_EMBED_KE2 and is hidden in onPostExecute by a task that
		// is still current.
		if (manager.dictionary == WordManager.DIC_EMBED_KE2) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Background cursor query for the word list. It returns true when a cursor was produced, and
	 * onPostExecute then hands that cursor to the list adapter.
	 */
	class SearchKeywordTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Cursor produced by doInBackground; once onPostExecute installs it, the adapter owns it.
		 */
		private Cursor c;
		/**
		 * DELAY is the debounce wait in milliseconds, and MAX_COUNT caps prefix results at 20
		 * rows.
		 */
		private final static int DELAY = 200;
		private final static int MAX_COUNT = 20;
		public boolean running = true;   // cleared when a newer search replaces this task

		@Override
		protected Boolean doInBackground(String... params) {

            try{
                // An interrupt during the wait means a newer search replaced this one, so nothing
                // is queried.
                Thread.sleep(DELAY);
            }catch (InterruptedException e){
                return false;
            }

            // Checked again after the sleep, in case the task was superseded without being
            // interrupted.
            if(!running){
                return false;
            }
			
			switch (manager.dictionary) {
			case 1:
			case 2: {
				// Ids 1 and 2 list ekDic words starting with the keyword, up to 20 rows.
				c = ekDic.getPrefixWords(params[0], MAX_COUNT, true);
				// When no words match, the shared manager.dictionary switches to DIC_EMBED, which
				// changes the dictionary later searches and bindView use.
				if (c.getCount() == 0)
					manager.dictionary = WordManager.DIC_EMBED;
				 
				break;
			}
			case 3:
				// Id 3 searches meanings instead of spellings, with no row limit.
				c = ekDic.getMeanContainedWords(params[0], Integer.MAX_VALUE);
				break;
			case 4:
				// Id 4 uses the idiom dictionary's own search; id 6 takes English-English
				// prefixes. Other ids leave c null, and the task then reports false.
				c = idiomDic.getSearchWords(params[0]);
				break;
			case 6:
				c = eeDic.getPrefixWords(params[0], MAX_COUNT);
				break;
			default:
				break;
			}

            // A task superseded during its query closes its own cursor, because no adapter will
            // take it.
            if(!running){
                if(c != null){
                    c.close();
                }
                return  false;
            }

			if (c != null)
				return true;
			else 
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result leaves the list as it was.
			if (result) {
				ListView wordListView = getListView();

		    	MyDbAdapter adapter = null;
		    	// The cast throws if another adapter type were installed; the catch leaves adapter
		    	// null, and a new MyDbAdapter replaces it.
		    	try {
		    		adapter = (MyDbAdapter)wordListView.getAdapter();
		    	} catch(Exception e){}
		    	if (adapter == null) {
		    		wordListView.setAdapter(new MyDbAdapter(SearchActivity.this, c));
		    	}
		    	else {
		    		// changeCursor closes the previous cursor, and the list scrolls back to its
		    		// first row for the new results.
		    		adapter.changeCursor(c);
		    		wordListView.setSelection(0);
		    	}
			}

			// Only the current task hides the spinner, so a superseded task cannot hide the
			// spinner of the search that replaced it.
			if(running){
                progressBar.setVisibility(View.INVISIBLE);
            }
		}

		/**
		 * Runs on the UI thread before doInBackground, creating ekDic and idiomDic if init has not
		 * set them.
		 */
		@Override
		protected void onPreExecute() {
			if (ekDic == null)
				ekDic = new DBDictionary(SearchActivity.this, "engkor", 4, "databases/koko.sqlite");
			if (idiomDic == null)
				idiomDic = new DBDictionary(SearchActivity.this, "idiom", 1, "databases/idiom.sqlite");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
	
	/**
	 * Shows each cursor row as one line, with column 1 as the spelling and column 2 as the
	 * meaning.
	 */
	class MyDbAdapter extends CursorAdapter {
		public MyDbAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Returns the text1 child instead of the inflated root, so bindView receives a
			// TextView directly.
			View v = inflater.inflate(R.layout.item_textview, parent, false);
			return v.findViewById(android.R.id.text1);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView textView= (TextView) view;
			// DIC_EMBED_KE2 rows read "spelling / meaning". Others render HTML with a grey
			// meaning, so a row of "run" and "to move fast" shows "run" followed by grey " : to
			// move fast".
			if (manager.dictionary == WordManager.DIC_EMBED_KE2) {
				textView.setText(cursor.getString(1) + " / " + cursor.getString(2));
			} else {
				textView.setText(Html.fromHtml(cursor.getString(1) 
			           + "<font color='#AAA7A6'> : "
			           + cursor.getString(2) + "</font>"));
			
			}
		}
	};
	
	
	/**
	 * For DIC_EMBED_KE2, typing does not query; its list is filled only from the search button or
	 * Enter, and searchSpell empties it meanwhile.
	 */
	private void searchEmbed(String text)  {
		if (manager.dictionary == WordManager.DIC_EMBED_KE2) {
			return;
		}
		searchList(text);
	}
	
	/**
	 * A link in an English-English meaning becomes the new keyword, is added to the trail that
	 * onBackPressed replays, and is then shown on the card.
	 */
	@Override
	public void onLinkClick(String spell) {
		// setText fires the live search first; search() then switches the screen to EMBED.
		tfKeyword.setText(spell);
		embedHistory.add(spell);
		search();
	}
	
	/**
	 * Builds a span for one word in a meaning. Clicking it opens a popup card for that word in the
	 * English-Korean dictionary, with dictionary radio buttons, a star, sound, copy and web
	 * buttons, and swipe navigation through the popup trail.
	 */
	@Override
	public TouchableSpan getClickableSpan(final String word) {
		// Passes three colours to the TouchableSpan constructor: black, white and grey.
		return new TouchableSpan(0xFF000000, 0xFFFFFFFF, 0xFF808080) {
			final String mWord;
			{
				mWord = word;
			}

			
			
			@Override
			public void onClick(@SuppressWarnings("unused") View tv) {
				if (ad != null && ad.isShowing()) {
					ad.dismiss();
				}
				
				LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				final View v = li.inflate(R.layout.popup_wordview, null);
				
				// The first lookup always uses ekDic, whatever dictionary is selected; the radio
				// group below can switch it.
				popupWord = ekDic.getWordBySpell(mWord);
				if (popupWord != null) {
					// A word that was found is added to the shared history and to the popup trail.
					WordManager.instance().getHistoryList().addHistory(popupWord);
					manager.sendMessage(SearchActivity.this, "notiChangeHistory", null);
					
					
					// History 처리
					if(wordHistory == null){
						wordHistory = new ArrayList<Word>();
					}
					
					// Entries after posHistory are dropped before adding, like a browser's forward
					// list. A trail [A, B, C] at position 0 becomes [A, D] with posHistory 1 after
					// D is opened.
					if(wordHistory.size()>0 ){
						if(posHistory!=wordHistory.size()-1)
								{wordHistory.subList(posHistory+1, wordHistory.size()).clear();}
					}
					
					wordHistory.add(popupWord);
					posHistory = wordHistory.size() - 1;
				} 
				
				// Fills in the phonetic field before it is displayed below.
				Utils.replenishPhonetic(popupWord);
				
				final CheckBoxEx chkbox = (CheckBoxEx)v.findViewById(R.id.checkbox);
				chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
				
				if (popupWord != null) {
					// The star starts from the stored checked state; with no word it keeps the
					// layout's default.
					chkbox.setChecked(popupWord.checked);
				}
				
				
				chkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWord != null) {
							popupWord.checked = chkbox.isChecked();
							// By spelling: popupWord may hold a dictionary id after a tab change or a trail step.
							WordManager.instance().getHistoryList().setCheckedBySpell(popupWord.spell, popupWord.checked);
							manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");
							
							if (popupWord.checked)
							if (WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)) {
								manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
							}
						}
						else {
							// With no word there is nothing to star, so the box is turned off
							// again.
							chkbox.setChecked(false);
						}
					}
				});
				
				final TextView tvSpell = (TextView)v.findViewById(R.id.tv_spell);
				final TextView tvMean = (TextView)v.findViewById(R.id.tv_mean);
				final TextView tvPhonetic = (TextView)v.findViewById(R.id.tv_phonetic);
				
				
				//히스토리에 단어를 추가 이미 있는 단어를 보여주므로 이미 추가된 상태임.
				if(popupWord == null){
					// With no word found, forward entries are still trimmed and posHistory points
					// at the last remaining entry; nothing is added.
					if(wordHistory == null){
						wordHistory = new ArrayList<Word>();
					}
					
					if(wordHistory.size()>0 ){
						if(posHistory!=wordHistory.size()-1)
								wordHistory.subList(posHistory+1, wordHistory.size()).clear();
					}

					
					if(popupWord != null)
						wordHistory.add(popupWord);
					
					posHistory = wordHistory.size() - 1;
				}
				
				if (popupWord != null)
				{
					
					// The meaning goes through TouchableSpan.initMean, whose onClick does nothing,
					// and the text view is then made non-clickable.
					tvSpell.setText(popupWord.spell);
					new TouchableSpan(SearchActivity.this) {

						@Override
						public void onClick(View v) {
						}
					}.initMean(popupWord.mean, tvMean);
					tvMean.setClickable(false);
					
					// The phonetic string is shown in square brackets; an empty one clears the
					// line.
					if (!popupWord.phonetic.isEmpty())
						tvPhonetic.setText("[" + popupWord.phonetic + "]");
					else if (popupWord != null) {
						tvPhonetic.setText("");
					}
					

					// Found words show the meaning section, and missing ones show the not-found
					// footer with the raw spelling.
					v.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
					v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
				} else {
					// 아직 추출로직은 없음.
					tvSpell.setText(mWord);
					v.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
					v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
				}
				

				// English-Korean is checked before the listener is attached, so that first check
				// does not fire a reload.
				final RadioGroup rg = (RadioGroup)v.findViewById(R.id.rgDicEmbed);
				rg.check(R.id.btn_embed_ek);
				int currentDic = manager.dictionary;
				
				// Each button reloads popupWord for the same spelling from a different dictionary,
				// then redraws the spelling, meaning and phonetic.
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					
						switch(checkedId){
						case R.id.btn_embed_idiom:{
							popupWord = idiomDic.getWordBySpell(mWord);
							Utils.replenishPhonetic(popupWord);
							// The idiom button shows the meaning section whether or not the idiom
							// dictionary has the spelling.
							v.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
							v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
							break;
						}
						case R.id.btn_embed_ek:
						{
							popupWord = ekDic.getWordBySpell(mWord);
							if (popupWord != null) {
								 v.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
								 v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
							}
							else {
								v.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
								v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
							}
							
							Utils.replenishPhonetic(popupWord);
							break;
						}
						case R.id.btn_embed_ke2: {
							// This button also looks the spelling up in ekDic.
							popupWord = ekDic.getWordBySpell(mWord);
							if (popupWord != null) {
								v.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
								v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
							}
							else {
								v.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
								v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
							}
							break;
						}
						}
						Utils.replenishPhonetic(popupWord);
						
						// With no word, only the idiom button clears the meaning text; the other
						// buttons leave it and rely on the not-found footer.
						if (popupWord == null) {
							if (checkedId == R.id.btn_embed_idiom)
								tvMean.setText("");
						} else {
							tvSpell.setText(popupWord.spell);
							new TouchableSpan(SearchActivity.this) {
								@Override
								public void onClick(View v) {
								}
							}.initMean(popupWord.mean, tvMean);
							tvMean.setClickable(false);
							
							if (!popupWord.phonetic.isEmpty())
								tvPhonetic.setText("[" + popupWord.phonetic + "]");
						}	
					}
				});				
				// Ids 3 and 4 select their own buttons after the listener is set, so the popup
				// reloads from that dictionary before it is shown.
				if (currentDic == 3)
					rg.check(R.id.btn_embed_ke2);
				else if (currentDic == 4)
					rg.check(R.id.btn_embed_idiom);
				
				((ImageButtonEx)v.findViewById(R.id.btn_word_copy)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Copying needs a dictionary word; otherwise a "not exist" toast appears.
						if(popupWord != null) {
							moveToMyFolderPopup(popupWord, true);
						}
						else {
							Toast.makeText(SearchActivity.this, getString(R.string.not_exist_word), 500).show();
						}
						
					}
				});
				((ImageButtonEx)v.findViewById(R.id.btn_sound)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Falls back to speaking the clicked spelling when no dictionary has it.
						if (popupWord != null)
							WordManager.instance().playEnglishSound(popupWord.spell);
						else
							WordManager.instance().playEnglishSound(mWord);
					}
				});
				
				

				((ImageButtonEx)v.findViewById(R.id.btnWebDic)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Opens the web dictionary with the found spelling, or else with whatever
						// the spelling view shows.
						if (popupWord != null) {
						
							startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
									.putExtra("history",embedHistory)
									.putExtra("query", popupWord.spell));
							
						}else
							if (tvSpell.getText().toString() != null)
								startActivity(new Intent(SearchActivity.this, WebNewActivity.class)
										.putExtra("history",embedHistory)
										.putExtra("query", tvSpell.getText().toString()));
						
					}
				});
				
								
				// The popup always uses the holo light theme here, unlike the version check in
				// showWordOption.
				AlertDialog.Builder dialog = new AlertDialog.Builder(SearchActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				dialog.setView(v);
				ad = dialog.create();
				// Asks for the soft keyboard as soon as the popup opens.
				ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				ad.show();	
				
				// Closing and cancelling both empty the trail, so it lasts only while this popup
				// is open.
				Button btnClose = (Button)v.findViewById(R.id.btnClose);
				btnClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						wordHistory.clear();
						ad.dismiss();
					}
				});
				
				ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						wordHistory.clear();						
					}
				});
				
				
				//뷰 fling 하게 할 수 있도록 터치 셋팅
				LinearLayout lView= (LinearLayout)v.findViewById(R.id.wordview_footer);
						// Swipe detection on the popup footer. The larger axis wins, and a
						// horizontal move beyond 40 pixels steps through the trail.
						lView.setOnTouchListener(new View.OnTouchListener() {				
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Returning false at the end leaves the touch to the footer's
								// children and default handling.
								int action = event.getAction();

				                // The press point is kept in pressPos so ACTION_UP can measure the
				                // distance.
				                if(action == MotionEvent.ACTION_DOWN)        {
				                	int x = (int)event.getX();
				                	int y= (int)event.getY();
				                	pressPos = new Point (x,y);
				                    
				                }

				                else if(action == MotionEvent.ACTION_UP)    
				                {
				                	int x = (int)event.getX();
				                	int y= (int)event.getY();
				                	int dx = x - pressPos.x;
				                	int dy = y - pressPos.y;
	
				                	// Only the dominant direction counts. A move of dx 60 and dy
				                	// 20 becomes a pure horizontal swipe.
				                	if (Math.abs(dx) > Math.abs(dy)) dy = 0;
				                	else dx = 0;
	
				                	// A right swipe goes to the earlier entry, and posHistory
				                	// stops at 0. With three entries at index 2, a 60-pixel right
				                	// swipe shows entry 1.
				                	if (dx > 40) { 
				                		posHistory--;
				                		
				                		if (posHistory < 0) posHistory = 0;
				                		if(wordHistory.size() != 0)
				                			viewWord(wordHistory.get(posHistory));

				                	}
				                	else if (dx < -40) {
				                		// A left swipe goes to the later entry, and posHistory
				                		// stops at the last index.
				                		posHistory++;
				                		
				                		if (posHistory > wordHistory.size() - 1) posHistory = wordHistory.size() - 1;
				                		if(wordHistory.size() != 0)
				                			viewWord(wordHistory.get(posHistory));
				                	}
				                	else if (Math.abs(dy) > 40) {

				                	}
				                }
								return false;
							}
							
							// Shows a trail word in the popup, reloading it from ekDic by spelling
							// whatever dictionary button is checked; v here is the popup root.
							public void viewWord(Word word) {
								
								if(word == null )
									return;
								
								 popupWord = ekDic.getWordBySpell(word.spell);
			                		if (popupWord != null) {
			                			tvSpell.setText(popupWord.spell);
			                			new TouchableSpan(SearchActivity.this) {
				                			@Override
				                			public void onClick(View v) {
				                			}
				                		}.initMean(popupWord.mean, tvMean);
			                			tvMean.setClickable(false);
			                			
			                			if (!popupWord.phonetic.isEmpty())
			                				tvPhonetic.setText("[" + popupWord.phonetic + "]");
			                			else if (popupWord != null) {
			                				tvPhonetic.setText("");
			                			}
			                			
			                			v.findViewById(R.id.wordview_mean).setVisibility(View.VISIBLE);
			                			 v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
			                		} else {
			                			// 아직 추출로직은 없음.
			                			 v.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
			                			 v.findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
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
	 * Lookup failures are logged and replaced by a bare Word for the spell. Without a manager or
	 * history list, that word is returned unsaved. Otherwise the instance returned by
	 * historyList.addHistory is returned, which may differ from dictionaryWord.
	 */
	public Word addHistory(String spell) {
		// The step order is dictionary lookup, fallback to a bare word, saving to history,
		// notifying, then an automatic copy attempt.
		WordManager manager = WordManager.instance();
		Word dictionaryWord = null;
		try {
			// Uses the dictionary selected at call time, so the same spelling can produce
			// different saved words after a dictionary change.
			dictionaryWord = getHistoryDictionaryWord(spell);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (dictionaryWord == null)
        	dictionaryWord = new Word(spell);
      	
        
        if (manager == null)
        	return dictionaryWord;
        
      	
        HistoryList historyList = manager.getHistoryList();
        
        if (historyList == null)
        	return dictionaryWord;
        
      	// Later code uses the history list's instance, which keeps stored fields such as the star
      	// state.
      	Word word = historyList.addHistory(dictionaryWord);
    	manager.sendMessage(this, "notiChangeHistory", null);
    	
      	// Passes false to autoCopyFolder, whereas the star handlers pass true.
      	if (manager.getHistoryList().autoCopyFolder(word, false)) {
      		manager.sendMessage(this, "notiChangeFolderList", null);
      	}
      	
      	return word;
	}
	
	/**
	 * Full lookup for the typed keyword. It saves the word to history, then shows the card for
	 * embedded dictionaries or loads the web dictionary page.
	 */
	public void search() {
		Log.i("search", "search()");
		if (searchHideKeyboardFlag)
			Utils.hideKeyboard(this, tfKeyword);
	
        // Leading and trailing spaces are trimmed, so "  run " is searched as "run", and a blank
        // field goes home.
        String spell = tfKeyword.getText().toString().trim();
        if (spell.length() == 0) {
        	setMode(Mode.HOME);
        	return;
        }

        Word word = addHistory(spell); 
        int currentDic = manager.dictionary;
        
        // isEmbedDictionary decides between the card and the web page; searchSpell makes the same
        // choice through isWebDictionary.
        if (manager.isEmbedDictionary(currentDic)) {
        	setMode(Mode.EMBED);
        	
        	Word dicWord = null;
    		try {
    			// A failed lookup is printed and treated as not found.
    			dicWord = getCurrentDictionary().getWordBySpell(spell);
	        } catch (Exception e) {
	          e.printStackTrace();
	        }

	        if (dicWord == null) {
	        	currWord = word;
	        }
	        else {
	        	// The card shows the history instance, which keeps its id and star, with the
	        	// meaning and phonetic copied from the dictionary entry.
	        	currWord = word;
	        	currWordId = dicWord.id;
	        	currWord.mean = dicWord.mean;
	        	currWord.phonetic = dicWord.phonetic;
	        	Log.i("search", "word: " + dicWord);
	        }
	        updateEmbedWordView(currWord);
        } else {
        	// The WebView history is cleared before the new dictionary URL loads.
        	setMode(Mode.WEB);
        	webView.clearHistory();

        	webView.loadUrl(WebDictionary.getDictionaryUrl(currentDic, spell));
        }
	}
	
	/**
	 * List-row lookup. The spelling comes from the row, and the dictionary entry is fetched by row
	 * id, so the row the user tapped decides which entry's meaning is shown.
	 */
	public void search(long id, int position) {
		Log.i("search", "search(id:" + id + ", position:" + position + ")");
		// Set before the spelling is read, even when an empty spelling ends in HOME.
		currWordId = id;
		if (searchHideKeyboardFlag)
			Utils.hideKeyboard(this, tfKeyword);
	
		// CursorAdapter.getItem moves the cursor to the row and returns it, so column 1 is that
		// row's spelling.
		MyDbAdapter adapter = (MyDbAdapter)getListView().getAdapter();
        Cursor c = (Cursor)adapter.getItem(position);
        String spell = c.getString(1);
        if (spell.length() == 0) {
        	setMode(Mode.HOME);
        	return;
        }

        Word word = addHistory(spell);
        int currentDic = manager.dictionary;
        
        if (manager.isEmbedDictionary(currentDic)) {
        	setMode(Mode.EMBED);
        	Word dicWord = null;
    		try {
    			// Looks the entry up by id rather than by spelling, unlike search().
    			dicWord = getCurrentDictionary().getWordById(id);
	        } catch (Exception e) {
	          e.printStackTrace();
	        }

	        if (dicWord == null) {
	        	currWord = word;
	        }
	        else{
	        	currWord = word;
	        	currWord.mean = dicWord.mean;
	        	currWord.phonetic = dicWord.phonetic;
	        }
	        updateEmbedWordView(currWord);
        } else {
        	setMode(Mode.WEB);
        	webView.clearHistory();

        	webView.loadUrl(WebDictionary.getDictionaryUrl(currentDic, spell));
        }
	}
	
	/**
	 * Any dictionary id that isn't a web dictionary counts as embedded.
	 */
	private boolean isEmbedDic(int dicId) {
		return !manager.isWebDictionary(dicId);
	}
	
	/**
	 * Live search on every text change. Blank text goes home, web dictionaries get a search script
	 * in the page already loaded, and embedded ones switch to the list and start a debounced
	 * query.
	 */
	public void searchSpell() {
		Log.i("search", "searchSpell()");
		int currentDic = manager.dictionary;
		String spell = tfKeyword.getText().toString().trim();
		if (spell.length() < 1) {
			setMode(Mode.HOME);
			return;
		}
		
		if (!isEmbedDic(currentDic)) {
			Log.i("search", "setMode(Mode.WEB);");
			setMode(Mode.WEB);
			// Searches inside the current page instead of loading a new URL.
			WebDictionary.setSearchKeywordScript(webView, manager.dictionary, spell);
		} else {
			Log.i("search", "setMode(Mode.LIST);");
			setMode(Mode.LIST);
			// Empties the DIC_EMBED_KE2 list while typing, because searchEmbed will not refill it.
			if (manager.dictionary == WordManager.DIC_EMBED_KE2 ) { 
				MyDbAdapter adapter = null;
				try {
			    		adapter = (MyDbAdapter)getListView().getAdapter();
			    	} catch(Exception e){}
				if (adapter != null) 	adapter.changeCursor(null);
				Log.i("search", "adapter:" + adapter);
			}
			searchEmbed(spell);
        }
	}
	
	public void loadDictionary(String url) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void searchDictionary(String spell) {
    }	

	/**
	 * Fills the embed card. A missing word or an empty meaning brings the list back and schedules
	 * a not-found check; otherwise it shows the word footer.
	 */
	private void updateEmbedWordView(final Word word) {
		Log.i("search", "updateEmbedWordView(" + word + ")");
		
		// The check runs 300 ms later, giving a pending list search time to fill the list first.
		if(word == null || word.mean.length() == 0) {
			embedDicView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// shows the not-found card if the list stays empty
			viewHandler.sendEmptyMessageDelayed(100, 300);
			
		}
		else {

			findViewById(R.id.wordview_footer).setVisibility(View.VISIBLE);

			findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
		}

		
		// A non-null word is still drawn when its meaning is empty; only null stops here.
		if (word == null) {
			return;
		}
		TextView tvSpell = (TextView)findViewById(R.id.tv_spell);
		tvSpell.setText(word.spell);
		TextView tvPhonetic = (TextView) findViewById(R.id.tv_phonetic);
		TextView tvMean = (TextView)findViewById(R.id.tv_mean);
		// If the phonetic fill throws, the card keeps the new spelling but skips the meaning,
		// phonetic and star updates.
		try {
			Utils.replenishPhonetic(word);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The English-English meaning is rendered by embedHistory with clickable links that route
		// to onLinkClick; the link method is built once and reused.
		if (manager.dictionary == WordManager.DIC_EMBED_EE) {
			if (linkMethod == null)
				linkMethod = new DicLinkMovementMethod(this, this);
			embedHistory.updateEmbedWord(word,  tvMean,  this,  linkMethod);
	
		}
		else {
			// Other dictionaries show the meaning from getEmbedDicMean as non-clickable span text.
			String mean = manager.getEmbedDicMean(manager.dictionary, word.spell, word.mean);
			new TouchableSpan(this) {
				@Override
				public void onClick(View v) { }
			}.initMean(mean, tvMean);
			tvMean.setClickable(false);
		}
		// Shows the phonetic without brackets, unlike the popup.
		tvPhonetic.setText(word.phonetic);
		final CheckBoxEx chkbox = (CheckBoxEx)findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
		chkbox.setChecked(word.checked);
	}
	
	/**
	 * Handles the delayed not-found check, message 100, that updateEmbedWordView posts.
	 */
	Handler viewHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what ==100){
				try {
					// With footer views, ListView wraps the adapter and counts the footers too.
					// The threshold rises to 2 so that a count of 1, which is the footer alone,
					// means no result rows.
					boolean hasFooter = getListView().getFooterViewsCount()> 0;
					int foot = 1;
					if(hasFooter) foot =2;
					
					// An empty list shows the card with only the not-found footer. Any failure,
					// such as no adapter yet, is printed and the view is left unchanged.
					if(getListView().getAdapter().getCount() < foot) {
						
						embedDicView.setVisibility(View.VISIBLE);
						findViewById(R.id.wordview_footer).setVisibility(View.GONE);
						findViewById(R.id.wordview_footer_notfound).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		
	};
}
