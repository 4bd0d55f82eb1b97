/*
 * Shows the user's word history as a list backed by a cursor, or only its starred words when the
 * intent's "mode" extra is "favorites". The list has an edit mode for bulk copy, move and delete,
 * and tapping a row opens a single-word view, either the embedded dictionary view or a web view.
 * The Mode field decides which of the three views is visible, and setMode hides the old one before
 * showing the new one. currWord and currWordIndex track the word being viewed, and the prev/next
 * buttons, horizontal swipes and the WordListPlayer all step through the same wordCursor that
 * feeds the list. Edits are announced with WordManager.sendMessage, and the local broadcast
 * receiver registered in init reloads the list when command messages arrive.
 */
package com.belvatix.koreandictionary;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.koreandictionary.FolderSelectPopup.OnFolderSelectListener;
import com.belvatix.koreandictionary.IWordContainer.SortMode;
import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.controls.ImageButtonEx;
import com.belvatix.koreandictionary.controls.WordListPlayer;
import com.belvatix.koreandictionary.controls.WordListPlayer.WordListPlayListener;
import com.belvatix.koreandictionary.misc.CursorSelection;
import com.belvatix.koreandictionary.misc.DicLinkMovementMethod;
import com.belvatix.koreandictionary.misc.DicLinkMovementMethod.OnLinkClickListener;
import com.belvatix.koreandictionary.misc.WordEditReporter;
import com.belvatix.koreandictionary.misc.WordEditReporter.OnReportListener;
import com.belvatix.koreandictionary.misc.WordHistory;
import com.belvatix.koreandictionary.misc.WordHistory.WordItem;
import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;

import java.util.ArrayList;

public class HistoryActivity extends ListActivity implements OnLinkClickListener, CustomClickable {

   /**
    * Each mode maps to one container view in getModeView: LIST to listViewCon, EMBED to
    * embedDicView, WEB to webView.
    */
   private enum Mode {
      LIST, EMBED, WEB
   };

   private Mode mode = Mode.LIST;
   /**
    * Set by the replay toggle in the word view; while true, every change of displayed word also
    * plays its sound.
    */
   private boolean autoPlaySound;
   /**
    * Shared history store from WordManager; it supplies every cursor this screen shows and
    * performs all of its star, delete, move and meaning edits.
    */
   private HistoryList historyList;
   private boolean editMode = false;
   /**
    * Replaced on every reload by updateWordList; currWordIndex and every CursorSelection position
    * refer to rows of this cursor.
    */
   private Cursor wordCursor;
   private View editBar;
   private View defaultBar;
   private WordListAdapter adapter;
   private CheckBox checkBoxAll;
   /**
    * Selection flags by cursor position; it stays null until edit mode is first entered and is
    * rebuilt whenever edit mode starts or the list reloads in edit mode, so its positions always
    * match the current wordCursor.
    */
   private CursorSelection cursorSelection;
   /**
    * True when launched for favorites; it selects the starred-only query, tab index 2 instead of
    * 1, and the favorites auto-copy setting.
    */
   private boolean favoritesMode;
   private RadioGroup rgSortType;

   /**
    * Word shown in the word view, or null when none is open; most word-view handlers return early
    * on null.
    */
   private Word currWord;
   /**
    * Row position of currWord in wordCursor, taken from the tapped row's Word.index and changed
    * only by the prev/next steps.
    */
   private int currWordIndex;
   private WebView webView;
   private View embedDicView;

   /**
    * In the embedded English dictionary, the entry actually displayed; after a link is followed it
    * differs from currWord, and sound playback uses it instead.
    */
   private Word linkWord;
   /**
    * Popup opened from a tapped word span; kept so that a new tap can dismiss a popup that is
    * still showing before opening another.
    */
   protected AlertDialog ad;
   private DicLinkMovementMethod linkMethod;
   WordEditReporter wordEditReporter;
   /**
    * Trail of links followed inside the embedded English dictionary; it is reset to the row's word
    * whenever the row changes and is stepped back by goBack.
    */
   WordHistory embedHistory = new WordHistory();

   private WordListPlayer wordListPlayer;
   private SortMode sortMode;

   /**
    * Touch-down point shared by the word-view swipe in dispatchTouchEvent and the popup footer
    * swipe; the matching touch-up measures its drag from it.
    */
   Point pressPos;
   private View listViewCon;
   private FolderSelectPopup folderSelectPopup;
   WordManager manager;
   /**
    * Words visited inside one popup, with posHistory as the index of the entry currently shown;
    * both are cleared when the popup closes.
    */
   ArrayList<Word> wordHistory;
   int posHistory;

   /**
    * Lets the WordListPlayer drive the word view: playNext advances one row, and
    * getCurrent/getCount report the position within wordCursor.
    */
   private WordListPlayListener playListener = new WordListPlayListener() {
      @Override
      public void playNext() {
         moveNextWord();
      }

      @Override
      public int getCurrent() {
         return currWordIndex;
      }

      @Override
      public int getCount() {
         return wordCursor.getCount();
      }
   };
   /**
    * DELETE through WORDEDIT are item positions in showWordOption's list, so their order must
    * match the string and icon arrays built there.
    */
   static final int DELETE = 0;

   static final int COPY = 1;

   static final int MOVE = 2;

   static final int CLIPBOARD = 3;
   static final int WORDEDIT = 4;
   /**
    * Word currently displayed in the span popup; it is replaced when the dictionary radio changes
    * or the footer is swiped.
    */
   Word popupWord;

   /**
    * When WordManager has not loaded, only the layout is set: no adapter, listeners or receiver
    * are attached and the fields stay null.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_history);

      if (!WordManager.instance().isLoaded()) {
         return;
      }
      init();
   }

   /**
    * wordListPlayer is non-null only after init ran, and init also registered the receiver, so
    * both are released only in that case.
    */
   @Override
   protected void onDestroy() {
      if (wordListPlayer != null) {
         wordListPlayer.dispose();
         LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
      }
      super.onDestroy();
   }

   /**
    * The hardware menu key opens the options dialog that matches the current mode instead of a
    * system menu.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      switch (keyCode) {
         case KeyEvent.KEYCODE_MENU:
            showOptions();
            return true;
         default:
            return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * In EMBED mode a horizontal drag of more than 100 px between touch-down and touch-up steps
    * through the list: a rightward drag shows the previous word, a leftward drag the next one. For
    * example, down at x=300 and up at x=150 gives dx=-150, so moveNextWord runs. The event is
    * still passed to super, so the child views receive the touch as well.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      if (mode == Mode.EMBED) {
         int action = ev.getAction();
         if (action == MotionEvent.ACTION_DOWN) {
            int xPos = (int) ev.getX();
            int yPos = (int) ev.getY();
            pressPos = new Point(xPos, yPos);
         } else if (action == MotionEvent.ACTION_UP && pressPos != null) {
            int dx = (int) ev.getX() - pressPos.x;
            if (Math.abs(dx) > 100) {
               if (dx > 0)
                  movePrevWord();
               else
                  moveNextWord();
            }
         }
      }
      return super.dispatchTouchEvent(ev);
   }

   /**
    * Back presses go through goBack, which can leave edit mode, the link trail or the web history
    * before leaving the screen.
    */
   @Override
   public void onBackPressed() {
      Utils.log("onBackpress");
      goBack();
   }

   /**
    * Builds the screen: it binds the edit-bar, sort and web buttons, loads the first cursor into a
    * new WordListAdapter, registers the message receiver and wires the word-view controls. It
    * starts in LIST mode with the dictionary tab hidden.
    */
   void init() {
      this.manager = WordManager.instance();

      historyList = manager.getHistoryList();
      wordListPlayer = new WordListPlayer(this, playListener);
      editBar = findViewById(R.id.editBar);
      defaultBar = findViewById(R.id.defaultBar);
      editBar.findViewById(R.id.btnCopy).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            moveSelectedWords(true);
         }
      });
      editBar.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            removeSelectionWords();
         }
      });
      editBar.findViewById(R.id.btnMove).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            moveSelectedWords(false);
         }
      });
      Button btnCancel = (Button) editBar.findViewById(R.id.btnCancel);
      // The cancel button's background is tinted by multiplying it with green, and its text is set
      // to white.
      btnCancel.getBackground().setColorFilter(0xFF33FF33, PorterDuff.Mode.MULTIPLY);
      btnCancel.setTextColor(0xFFFFFFFF);
      btnCancel.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            setEditMode(false);
         }
      });

      checkBoxAll = (CheckBox) findViewById(R.id.checkBoxAll);
      checkBoxAll.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // Select-all applies to every row of the current cursor; the count and the row
            // checkboxes are refreshed afterwards.
            if (checkBoxAll.isChecked()) {
               cursorSelection.selectAll();
               updateSelectionCount();
            } else {
               cursorSelection.deselectAll();
               updateSelectionCount();
            }
            adapter.notifyDataSetChanged();
         }
      });

      String mode = getIntent().getStringExtra("mode");
      favoritesMode = mode != null && mode.equals("favorites");

      // The initial sort comes from WordManager's shared flag, so this screen opens with the same
      // order as other list screens.
      sortMode = manager.historyAlphabetOrder ? SortMode.Alphabet : SortMode.Date;
      // If loading throws, the stack trace is printed and the adapter is created with whatever
      // wordCursor holds.
      try {
         wordCursor = getWords();
      } catch (Exception e) {
         e.printStackTrace();
      }
      setListAdapter(adapter = new WordListAdapter(this, wordCursor));

      // Paired with the unregister call in onDestroy.
      LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.belvatix.wordBook.appMessage"));

      listViewCon = findViewById(R.id.listViewCon);
      embedDicView = findViewById(R.id.embedDicView);
      embedDicView.setVisibility(View.GONE);
      Utils.log("5");
      rgSortType = (RadioGroup) findViewById(R.id.rgSortType);
      rgSortType.check(manager.historyAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time);
      // A sort change writes the shared flag, reloads this list with the new SortMode and
      // announces notiChangeHistorySortType.
      rgSortType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            boolean alphabetOrder = checkedId == R.id.btn_sort_by_alphabet;
            manager.historyAlphabetOrder = alphabetOrder;
            sortMode = alphabetOrder ? SortMode.Alphabet : SortMode.Date;
            updateWordList();
            WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistorySortType", null);
         }
      });

      webView = (WebView) findViewById(R.id.webView1);
      setupEmbedWordViewButton();

      showDictionaryTab(false);
      updateDicName();
      ImageButtonEx btnWebDic = (ImageButtonEx) findViewById(R.id.btnWebDic);
      // Each of the three web buttons opens WebNewActivity; when a word is shown, its spelling is
      // passed as "query" for the dictionary buttons or as "trans" for translation, and otherwise
      // the page opens with no extra.
      btnWebDic.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View view) {
            if (currWord != null)
               startActivity(new Intent(HistoryActivity.this, WebNewActivity.class).putExtra("query", currWord.spell));
            else
               startActivity(new Intent(HistoryActivity.this, WebNewActivity.class));
         }
      });
      Button btnWebDicButton = (Button) findViewById(R.id.btn_web_dic);
      btnWebDicButton.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View view) {
            if (currWord != null)
               startActivity(new Intent(HistoryActivity.this, WebNewActivity.class).putExtra("query", currWord.spell));
            else
               startActivity(new Intent(HistoryActivity.this, WebNewActivity.class));
         }
      });

      Button btnWebTrans = (Button) findViewById(R.id.btn_web_trans);
      btnWebTrans.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View view) {
            if (currWord != null)
               startActivity(new Intent(HistoryActivity.this, WebNewActivity.class).putExtra("trans", currWord.spell));
            else
               startActivity(new Intent(HistoryActivity.this, WebNewActivity.class));
         }
      });
   }

   /**
    * Enters list edit mode.
    */
   public void onBarEdit(View view) {
      setEditMode(true);
   }

   /**
    * Playback is stopped before the options dialog opens.
    */
   public void onSettings(View view) {
      wordListPlayer.stop();
      showOptions();
   }

   private void setupWebview() {
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setVerticalScrollBarEnabled(false);
      webView.setBackgroundColor(0x00000000);
      webView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
         }
      });
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return (true);
         }

         @Override
         public void onPageFinished(WebView view, String url) {
         }
      });
   }

   /**
    * Wires the word-view controls, all of which act on currWord, currWordIndex or linkWord: the
    * star, sound, replay, prev/next, delete, edit and option buttons.
    */
   private void setupEmbedWordViewButton() {

      final CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
      chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
      chkbox.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Utils.log("click check" + String.valueOf(mode));
            // The star state is written to currWord and to the history row. When the word becomes
            // starred, autoCopyFolder may copy it into the auto-copy folder, and only a true
            // result announces a folder list change.
            currWord.checked = chkbox.isChecked();

            historyList.setChecked(currWord.id, currWord.checked);
            if (currWord.checked) {
               if (WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)) {
                  WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
               }
            }
            // In favorites, unstarring takes the word out of this list, so the word view is
            // hidden. currWord is cleared only when words remain, and notiChangeHistory is sent in
            // every branch.
            if (favoritesMode && currWord != null && !currWord.checked) {
               getModeView(Mode.EMBED).setVisibility(View.GONE);

               if (getWordCount() == 0) {
                  WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
                  return;
               } else {
                  currWord = null;
                  WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
               }
            } else
               WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);

         }

      });

      ImageButtonEx soundButton = (ImageButtonEx) findViewById(R.id.btn_sound);
      soundButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            playCurrentWordSound();
         }
      });
      ImageButtonEx soundMeanButton = (ImageButtonEx) findViewById(R.id.btn_sound_mean);
      soundMeanButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            playCurrentWordSoundMean();
         }
      });
      // The replay toggle only sets the flag; the sound itself plays on the next word change.
      final CheckBoxEx checkReplay = (CheckBoxEx) findViewById(R.id.btn_replay);
      checkReplay.setImage(R.drawable.ic_repeat_on_24dp, R.drawable.ic_repeat_off_24dp);
      checkReplay.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            autoPlaySound = checkReplay.isChecked();
         }
      });
      ImageButtonEx prevButton = (ImageButtonEx) findViewById(R.id.btn_prev);
      prevButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            movePrevWord();
         }
      });
      ImageButtonEx nextButton = (ImageButtonEx) findViewById(R.id.btn_next);
      nextButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            moveNextWord();
         }
      });

      ImageButtonEx deleteButton = (ImageButtonEx) findViewById(R.id.btn_delete);
      deleteButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            removeCurrWord();
         }
      });
      View editButton = findViewById(R.id.btn_edit);
      editButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            editWordMeaning();
         }
      });

      // The option menu rereads the word at currWordIndex from the cursor instead of using
      // currWord.
      findViewById(R.id.btn_word_option).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            wordListPlayer.stop();
            Word word = historyList.getWord(wordCursor, currWordIndex);
            showWordOption(word);
         }
      });
   }

   private void callWordEditReport(final String spell) {
      Utils.confirm(this, getString(R.string.notification), getString(R.string.word_edit), R.drawable.ic_error_outline_black_24dp, new Utils.OnConfirmListener() {
         @Override
         public void onConfirm(boolean ok) {
            if (ok) {
               if (NetUtil.getConnectivityStatus(HistoryActivity.this) == NetUtil.TYPE_NOT_CONNECTED) {
                  Toast.makeText(HistoryActivity.this, getString(R.string.check_network), 500).show();
               } else {
                  final ProgressDialog dlg = ProgressDialog.show(HistoryActivity.this, "", "sending...", true);
                  wordEditReporter = new WordEditReporter(HistoryActivity.this, spell, new OnReportListener() {
                     @Override
                     public void onReportEditFinish(boolean result) {
                        dlg.dismiss();
                        if (!result)
                           Toast.makeText(HistoryActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
                        else
                           Toast.makeText(HistoryActivity.this, R.string.report_edit_succ, Toast.LENGTH_SHORT).show();
                     }
                  });
                  wordEditReporter.report();
               }
            }
         }
      });

   }

   /**
    * Public entry point through which the hosting screen can forward a back press.
    */
   public void backPressFromRoot() {
      goBack();
   }

   /**
    * Steps back one level by mode. In LIST, it leaves edit mode first and otherwise hands the
    * press to the parent activity. In EMBED with the English dictionary, processBack returns the
    * previous link in the trail, which is shown without leaving the view; when there is none, it
    * returns to the list. In WEB, it goes back through the page history and then returns to the
    * list.
    */
   private void goBack() {
      switch (mode) {
         case LIST:
            if (editMode)
               setEditMode(false);
            else
               getParent().onBackPressed();
            break;

         case EMBED:

            if (manager.dictionary == WordManager.DIC_EMBED_EE) {

               WordItem item = embedHistory.processBack(null);
               if (item != null) {
                  linkWord = manager.getEEDictionary().getWordBySpell(item.word);
                  updateEmbedWordView();
                  return;
               }
            }
            setMode(Mode.LIST);
            break;

         case WEB:
            if (webView.canGoBack())
               webView.goBack();
            else
               setMode(Mode.LIST);
            break;
      }
   }

   /**
    * Switching to the current mode does nothing. Otherwise the old view is hidden and the new one
    * shown, and entering LIST stops playback so the list is not scrolled past by the player.
    */
   private void setMode(Mode newMode) {
      Utils.log("setmode:" + newMode);
      if (newMode == mode)
         return;
      Utils.log("setmode:-->" + newMode);
      Mode oldMode = mode;
      getModeView(oldMode).setVisibility(View.GONE);

      mode = newMode;

      getModeView(mode).setVisibility(View.VISIBLE);

      if (mode == Mode.LIST)
         if (wordListPlayer != null)
            wordListPlayer.stop();
   }

   private View getModeView(Mode newMode) {
      switch (newMode) {
         case EMBED:
            return embedDicView;
         case LIST:
            return listViewCon;
         case WEB:
            return webView;
         default:
            return null;
      }
   }

   /**
    * Swaps the default and edit bars. Entering edit mode creates a fresh, empty selection over the
    * current cursor. The adapter is refreshed so bindView can show or hide the row checkboxes and
    * option buttons.
    */
   private void setEditMode(boolean b) {
      editMode = b;
      defaultBar.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
      editBar.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
      if (editMode) {
         cursorSelection = new CursorSelection(wordCursor);
         updateSelectionCount();
      }
      ((WordListAdapter) getListAdapter()).notifyDataSetChanged();
   }

   /**
    * The dictionary name label is filled only for the embedded English dictionary and is blank
    * otherwise.
    */
   private void updateDicName() {
      TextView tvName = (TextView) embedDicView.findViewById(R.id.tvDicName);
      if (manager.dictionary == WordManager.DIC_EMBED_EE) {
         tvName.setText(WordManager.EE_DIC_NAME);
      } else {
         tvName.setText("");
      }
   }

   /**
    * True while either the embedded or the web word view is showing.
    */
   public boolean isDictionaryVisible() {
      return mode != Mode.LIST;
   }

   /**
    * Acts only when this screen's tab is current, tab 2 for favorites and 1 for history; otherwise
    * another tab's toolbar would be changed.
    */
   private void showDictionaryTab(boolean visible) {
      int index = favoritesMode ? 2 : 1;
      if (WordManager.instance().currentTabIndex != index)
         return;
      WordManager.instance().sendMessage(this, "showDictionaryTab", String.valueOf(visible));
   }

   /**
    * Queries the history filtered to starred words when favoritesMode is set, ordered by the
    * current sortMode.
    */
   private Cursor getWords() {
      return historyList.getList(favoritesMode, sortMode);
   }

   private int getWordCount() {
      return historyList.getCount(favoritesMode);
   }

   /**
    * Needs at least one selected row and otherwise shows a toast. When a folder is picked, the
    * selected rows are copied or moved into the folder at that list position, then folder and
    * history changes are announced; the receiver here answers historyDelete by returning to the
    * list and reloading.
    */
   private void moveSelectedWords(final boolean isCopy) {
      if (cursorSelection.getSelectedCount() == 0) {
         Utils.toast(this, ResTool.convert(R.string.no_checked_words));
         return;
      }
      folderSelectPopup = new FolderSelectPopup(HistoryActivity.this, ResTool.convert(isCopy ? R.string.copy : R.string.move), isCopy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp, new OnFolderSelectListener() {
         @Override
         public void onFolderSelect(int pos) {
            Log.d("DJ", "selected == " + pos);
            WordContainer target = manager.getWordContainerManager().getWordContainerAt(pos);
            historyList.moveWordsWithoutOrgId(cursorSelection, target, isCopy, true);
            manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
            manager.sendMessage(HistoryActivity.this, "historyDelete", "");
         }

         @Override
         public void onFolderSelectOkButtonClick() {

         }

      }, 0, isCopy ? 1 : 2);
   }

   /**
    * tvAmount lives on the edit bar, so the count is written only in edit mode.
    */
   private void updateSelectionCount() {
      if (editMode) {
         View totalView = editBar.findViewById(R.id.tvAmount);
         ((TextView) totalView).setText(Utils.formatNumber3Comma(cursorSelection.getSelectedCount()));
      }
   }

   private void updateSortType() {
      rgSortType.check(manager.historyAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time);
   }

   private void showOptions() {
      if (mode == Mode.LIST)
         showListViewOptions();
      else
         showWordViewOptions();
   }

   /**
    * In the English dictionary the displayed entry can be a followed link, so linkWord's spelling
    * is played; otherwise currWord's spelling is used.
    */
   private void playCurrentWordSound() {
      if (currWord == null)
         return;
      if (manager.dictionary == WordManager.DIC_EMBED_EE) {
         if (linkWord != null)
            WordManager.instance().playEnglishSound(linkWord.spell);
      } else
         WordManager.instance().playEnglishSound(currWord.spell);
   }

   /**
    * Same choice of word as playCurrentWordSound, but it speaks the meaning text.
    */
   private void playCurrentWordSoundMean() {
      if (currWord == null)
         return;
      if (manager.dictionary == WordManager.DIC_EMBED_EE) {
         if (linkWord != null)
            WordManager.instance().playEnglishSound(linkWord.mean);
      } else
         WordManager.instance().playEnglishSound(currWord.mean);
   }

   /**
    * Needs a selection. The dialog shows the selected count as its single list item, and that list
    * is disabled so the item is not clickable. OK deletes the selected rows and announces
    * historyDelete, which triggers the reload; cancel only closes the dialog.
    */
   private void removeSelectionWords() {
      if (cursorSelection.getSelectedCount() == 0) {
         Utils.toast(this, ResTool.convert(R.string.no_checked_words));
         return;
      }

      Builder builder = new AlertDialog.Builder(this);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
         builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
      else
         builder = new AlertDialog.Builder(this);
      builder.setTitle(ResTool.convert(R.string.delete));
      builder.setIcon(R.drawable.ic_delete_black_36);
      String[] items = new String[1];
      items[0] = Utils.formatNumber3Comma(cursorSelection.getSelectedCount()) + " " + ResTool.convert(R.string.words);
      builder.setItems(items, null);
      builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int whichButton) {
            historyList.deleteWords(cursorSelection);
            manager.sendMessage(HistoryActivity.this, "historyDelete", "");
            dialog.dismiss();
         }
      });
      builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
         }
      });
      AlertDialog dialog = builder.show();
      ListView listView = dialog.getListView();
      listView.setEnabled(false);
   }

   /**
    * Deletes by row id, closes the word view and announces historyDelete so that the receiver
    * requeries the list.
    */
   private void removeCurrWord() {

      if (currWord == null)
         return;
      historyList.removeWord(currWord.id);
      adapter.notifyDataSetChanged();
      currWord = null;
      setMode(Mode.LIST);
      manager.sendMessage(this, "historyDelete", "");
   }

   private void editWordMeaning() {
      showEditDialog();
   }

   private Word getWord(Cursor cursor, int index) {
      return getWord(cursor, index, false);
   }

   /**
    * Reads the Word at a cursor position through historyList.
    */
   private Word getWord(Cursor cursor, int index, boolean full) {
      return historyList.getWord(cursor, index);
   }

   /**
    * Moves only when the current position is above 0 and the cursor has rows, so for example index
    * 3 becomes 2, and index 0 stays. In the English dictionary the link trail restarts at the new
    * word and linkWord falls back to currWord when the dictionary has no entry. The word is then
    * filled in from the dictionary, redrawn and, with replay on, played.
    */
   private void movePrevWord() {
      if (currWordIndex != -1 && currWordIndex != 0 && wordCursor.getCount() != 0) {
         currWordIndex--;
         currWord = getWord(wordCursor, currWordIndex);
         if (manager.dictionary == WordManager.DIC_EMBED_EE) {
            embedHistory.resetWithFirstWord(currWord.spell);
            linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
            if (linkWord == null)
               linkWord = currWord;
         }
         Utils.replenishWordWithDictionary(currWord);
         updateEmbedWordView();
         if (autoPlaySound)
            playCurrentWordSound();
      }
   }

   /**
    * Moves only while the index is below count-1; with 5 rows, index 4 stays. The player's
    * playNext calls this too, so playback stops advancing at the last row. The rest mirrors
    * movePrevWord.
    */
   private void moveNextWord() {
      if (currWordIndex != -1 && currWordIndex < wordCursor.getCount() - 1) {
         currWordIndex++;
         currWord = getWord(wordCursor, currWordIndex);
         if (manager.dictionary == WordManager.DIC_EMBED_EE) {
            embedHistory.resetWithFirstWord(currWord.spell);
            linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
            if (linkWord == null)
               linkWord = currWord;
         }
         Utils.replenishWordWithDictionary(currWord);
         updateEmbedWordView();
         if (autoPlaySound)
            playCurrentWordSound();
      }
   }

   /**
    * Binds each cursor row to a freshly built Word stored as the row's tag and acts as the row
    * click listener that opens that word.
    */
   class WordListAdapter extends CursorAdapter implements OnClickListener {
      public WordListAdapter(Context context, Cursor cursor) {
         super(context, cursor);
      }

      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {
         // Each row's option button stores the row view as its tag; removeListener reads the Word
         // from there.
         View view = LayoutInflater.from(context).inflate(R.layout.item_delete, null);
         View optionView = view.findViewById(R.id.btn_word_option);
         // The option button's tag is its row view, so removeListener can reach the row's Word tag.
         optionView.setOnClickListener(removeListener);
         optionView.setTag(view);

         return view;
      }

      @Override
      public void onClick(View view) {
         // Taps are ignored in edit mode so that selecting rows never opens a word.
         if (editMode)
            return;
         Word word = (Word) view.getTag();
         if (manager.dictionary == WordManager.DIC_EMBED_EE) {
            linkWord = manager.getEEDictionary().getWordBySpell(word.spell);
            embedHistory.resetWithFirstWord(word.spell);
         }
         // Word.index is the cursor position, which later prev/next steps start from.
         currWordIndex = word.index;
         viewWord(word);
      }

      @Override
      public void bindView(View rowView, Context context, Cursor cursor) {

         // Columns are read by fixed index: 0 id, 1 spelling, 2 meaning, 3 phonetic, 4 starred
         // flag (1 means starred), 5 orgId.
         long wordId = cursor.getLong(0);
         String spell = cursor.getString(1);
         boolean checked = cursor.getInt(4) == 1;
         long orgId = cursor.getLong(5);

         Word word = new Word();
         word.id = wordId;
         word.spell = spell;
         word.mean = cursor.getString(2);
         word.phonetic = cursor.getString(3);
         word.checked = checked;
         word.index = cursor.getPosition();
         word.orgId = orgId;

         rowView.setTag(word);
         rowView.setOnClickListener(this);

         TextView textView = (TextView) rowView.findViewById(R.id.textView1);
         // The spelling is passed through fixClipboardWord with a limit of 50 before display.
         textView.setText(Utils.fixClipboardWord(spell, 50));

         CheckBoxEx checkbox = (CheckBoxEx) rowView.findViewById(R.id.checkBox1);
         checkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
         checkbox.setTag(word);
         // The Word is read from the checkbox tag because row views are reused; starring writes to
         // the database, may auto-copy the word to a folder, and announces notiChangeHistory.
         checkbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               TextView textView = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.textView1);
               Word word = (Word) v.getTag();
               word.checked = ((CheckBoxEx) v).isChecked();
               historyList.setChecked(word.id, word.checked);
               if (word.checked) {
                  if (WordManager.instance().getHistoryList().autoCopyFolder(word, true)) {
                     manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
                  }
               }
               WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
            }
         });
         checkbox.setChecked(word.checked);
         // Edit mode hides the per-row option button and shows the selection checkbox in its
         // place.
         rowView.findViewById(R.id.btn_word_option).setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
         CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
         checkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
         // The checkbox tag holds the row position used as the CursorSelection key. Its checked
         // state is restored only in edit mode, since cursorSelection can be null outside it.
         checkBox.setTag(Integer.valueOf(cursor.getPosition()));
         if (editMode)
            checkBox.setChecked(cursorSelection.getSelected(cursor.getPosition()));
         checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               CheckBox checkbox = (CheckBox) view;
               int position = (Integer) view.getTag();
               cursorSelection.setSelected(position, checkbox.isChecked());
               updateSelectionCount();
            }
         });

      }

      /**
       * The row's option button deletes that row's word right away through removeWordButton.
       */
      private OnClickListener removeListener = new OnClickListener() {
         @Override
         public void onClick(View v) {
            View rowView = (View) v.getTag();
            Word word = (Word) rowView.getTag();

            removeWordButton(word);
         }
      };
   }

   /**
    * A null word does nothing. When a folder is picked, the folder is opened, the word added, its
    * count updated and the folder closed, in that order. A move also deletes the word from
    * history. The chosen folder is remembered separately for copy and for move and is preselected
    * the next time through the get...FolderId calls.
    */
   final void moveToMyFolderPopup(final Word word, final boolean isCopy) {

      if (word == null)
         return;

      folderSelectPopup = new FolderSelectPopup(HistoryActivity.this, ResTool.convert(isCopy ? R.string.copy : R.string.move), isCopy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp, new OnFolderSelectListener() {
         @Override
         public void onFolderSelect(int pos) {
            WordContainer wc = manager.getWordContainerManager().getWordContainerAt(pos);
            wc.open();
            wc.addWord(word, true, false);
            wc.updateCountInfo();
            wc.close();

            if (!isCopy)
               historyList.removeWord(word.id);
            if (isCopy)
               Utils.setCopyFolderId(HistoryActivity.this, pos);
            else
               Utils.setMoveFolderId(HistoryActivity.this, pos);

            adapter.notifyDataSetChanged();
            setMode(Mode.LIST);
            manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
            manager.sendMessage(HistoryActivity.this, "historyDelete", "");
         }

         @Override
         public void onFolderSelectOkButtonClick() {
         }
      }, isCopy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this), isCopy ? 1 : 2);

   }

   /**
    * Copies the spelling and meaning on two lines with the clip label "ID", then confirms with a
    * toast.
    */
   private void copyToClipboard(Word word) {

      Log.i("clipboard", "copyToClipboard : " + word.spell + "\n" + word.mean);

      ClipData clip = ClipData.newPlainText("ID", word.spell + "\n" + word.mean);
      ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(clip);

      Toast.makeText(getApplicationContext(), word.spell + " " + ResTool.convert(R.string.copytoclipboard), Toast.LENGTH_SHORT).show();
   }

   private void moveToMyFolder() {
      moveToMyFolderPopup(currWord, false);
   }

   /**
    * Needs a non-null currWord. The field is prefilled with the meaning from getEmbedDicMean for
    * the current dictionary, and the soft keyboard opens with the dialog. OK saves the text as
    * this history row's meaning and reloads; cancel discards it.
    */
   private void showEditDialog() {
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.edit_dialog, (ViewGroup) findViewById(R.id.layout_root));
      final EditText editText = (EditText) layout.findViewById(R.id.etMean);
      editText.setText(manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean));
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(currWord.spell);
      builder.setIcon(R.drawable.ic_edit_black_24dp);
      builder.setView(layout);
      builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int whichButton) {
            currWord.mean = editText.getText().toString();
            historyList.setMeaning(currWord.id, currWord.mean);
            updateWordList();
         }
      });

      builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int whichButton) {
         }
      });

      AlertDialog dialog = builder.create();
      dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      dialog.show();
   }

   /**
    * Requeries with the current filter and sort. In history mode the adapter gets the new cursor
    * at once. In edit mode the selection is rebuilt and select-all unchecked, since old positions
    * no longer apply. In favorites, the word view closes when the list is empty, no word is shown
    * or the shown word is no longer starred, and the cursor is swapped after that check. In
    * history mode an open embedded view is redrawn.
    */
   private void updateWordList() {
      wordCursor = getWords();
      if (!favoritesMode)
         adapter.changeCursor(wordCursor);
      if (editMode) {
         cursorSelection = new CursorSelection(wordCursor);
         updateSelectionCount();
         checkBoxAll.setChecked(false);
      }
      if (favoritesMode) {
         if (getWordCount() == 0 || currWord == null || !currWord.checked) {
            currWord = null;
            setMode(Mode.LIST);
         }
         adapter.changeCursor(wordCursor);
      } else {
         if (mode == Mode.EMBED)
            updateEmbedWordView();
      }
   }

   /**
    * A tapped link in an English meaning is pushed onto the trail and looked up; a missing entry
    * becomes a Word holding only the spelling. It is then played when replay is on and displayed.
    */
   @Override
   public void onLinkClick(String word) {
      embedHistory.add(word);
      linkWord = manager.getEEDictionary().getWordBySpell(word);
      if (linkWord == null)
         linkWord = new Word(word);
      if (autoPlaySound)
         playCurrentWordSound();
      updateEmbedWordView();
   }

   /**
    * In the English dictionary with a linkWord, the link entry is shown and takes currWord's star
    * state so that the star keeps showing the history row. Once the trail holds more than one
    * entry, the spelling gains the origin, so a link "sprint" reached from "run" shows "sprint
    * (origin:run)". English meanings are rendered with link spans through embedHistory, using one
    * DicLinkMovementMethod created on first use; other meanings go through TouchableSpan.initMean
    * and the text view is made non-clickable.
    */
   private void updateEmbedWordView() {
      if (currWord == null)
         return;
      Word word = currWord;
      boolean linkWordMode = false;
      if (manager.dictionary == WordManager.DIC_EMBED_EE) {
         if (linkWord != null) {
            Utils.replenishPhonetic(linkWord);
            linkWord.checked = currWord.checked;
            word = linkWord;
            linkWordMode = true;
         }
      }
      if (word == null)
         return;
      TextView textView = (TextView) findViewById(R.id.tv_spell);
      String label = word.spell;
      textView.setText(linkWordMode && embedHistory.size() > 1 ? label + " (origin:" + currWord.spell + ")" : label);

      textView = (TextView) findViewById(R.id.tv_phonetic);
      textView.setText(word.phonetic);

      textView = (TextView) findViewById(R.id.tv_mean);

      if (manager.dictionary == WordManager.DIC_EMBED_EE) {
         if (linkMethod == null)
            linkMethod = new DicLinkMovementMethod(this, this);
         embedHistory.updateEmbedWord(word, textView, this, linkMethod);
      } else {
         String mean = word.mean;
         textView.setText(mean);
         TouchableSpan ts = new TouchableSpan(this) {
            @Override
            public void onClick(View widget) {
            }
         };
         ts.initMean(mean, textView);
         textView.setClickable(false);
      }

      CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
      chkbox.setChecked(word.checked);
   }

   private void goToMeaning(int type, Word word, int location) {
      startActivity(new Intent(this, MeaningActivity.class).putExtra("wordType", type).putExtra("_id", (long) word.index).putExtra("word", word).putExtra("history_index", location).putExtra("isFavor", favoritesMode));
   }

   /**
    * Gives each tapped word in a meaning a span that opens a popup for that word, with black,
    * white and grey span colours.
    */
   @Override
   public TouchableSpan getClickableSpan(final String word) {
      return new TouchableSpan(Color.BLACK, Color.WHITE, 0xff808080) {
         final String mWord = word;

         @Override
         public void onClick(View widget) {
            if (ad != null && ad.isShowing()) {
               ad.dismiss();
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_wordview, null);

            // A word found in the EK dictionary is added to history and announced. It is appended
            // to the popup trail after dropping any entries ahead of posHistory, so with a trail
            // of [a, b, c] and posHistory 0, adding d gives [a, d] with posHistory 1.
            popupWord = manager.getEKDictionary().getWordBySpell(mWord);
            if (popupWord != null) {
               WordManager.instance().getHistoryList().addHistory(popupWord);
               manager.sendMessage(HistoryActivity.this, "notiChangeHistory", null);
               if (wordHistory == null) {
                  wordHistory = new ArrayList<Word>();
               }
               if (wordHistory.size() > 0 && posHistory != wordHistory.size() - 1) {
                  wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
               }
               wordHistory.add(popupWord);
               posHistory = wordHistory.size() - 1;
            }

            Utils.replenishPhonetic(popupWord);
            final CheckBoxEx chkbox = (CheckBoxEx) layout.findViewById(R.id.checkbox);
            chkbox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
            // The star starts from the found word's checked flag; with no word it is left as the
            // layout set it.
            if (popupWord != null)
               chkbox.setChecked(popupWord.checked);
            chkbox.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (popupWord != null) {
                     popupWord.checked = chkbox.isChecked();
                     Log.d("DJ", "isChecked = " + popupWord.checked);
                     // By spelling: popupWord may hold a dictionary id after a tab change or a trail step.
                     WordManager.instance().getHistoryList().setCheckedBySpell(popupWord.spell, popupWord.checked);
                     manager.sendMessage(HistoryActivity.this, "notiChangeHistory", "");
                     if (popupWord.checked)
                        if (WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)) {
                           manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
                        }
                  } else {
                     // With no word found, the star cannot be turned on.
                     chkbox.setChecked(false);
                  }
               }

            });

            final TextView tvSpell = (TextView) layout.findViewById(R.id.tv_spell);
            final TextView tvMean = (TextView) layout.findViewById(R.id.tv_mean);
            final TextView tvPhonetic = (TextView) layout.findViewById(R.id.tv_phonetic);
            // When EK has no entry, the KE entry is used and added to the trail with the same
            // truncation, but it is not added to history.
            final Word keWord = manager.getKEDictionary().getWordBySpell(mWord);
            if (popupWord == null) {
               popupWord = keWord;
               if (wordHistory == null) {
                  wordHistory = new ArrayList<Word>();
               }
               if (wordHistory.size() > 0 && posHistory != wordHistory.size() - 1) {
                  wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
               }
               if (popupWord != null) {
                  wordHistory.add(popupWord);
               }
               posHistory = wordHistory.size() - 1;
            }
            if (popupWord != null) {
               tvSpell.setText(popupWord.spell);
               TouchableSpan ts = new TouchableSpan(HistoryActivity.this) {
                  @Override
                  public void onClick(View widget) {
                  }
               };
               ts.initMean(popupWord.mean, tvMean);
               tvMean.setClickable(false);
               if (popupWord.phonetic != null)
                  tvPhonetic.setText("[" + popupWord.phonetic + "]");
            } else {
               tvSpell.setText(mWord);
            }

            // The radio starts on EK, and its listener is attached before the check for the
            // current dictionary, so starting on KE2 or idiom runs the listener and loads that
            // dictionary's entry.
            final RadioGroup rgMode = (RadioGroup) layout.findViewById(R.id.rgDicEmbed);

            rgMode.check(R.id.btn_embed_ek);

            int dicIndex = manager.dictionary;
            rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

               @Override
               public void onCheckedChanged(RadioGroup group, int checkedId) {
                  // EK falls back to the KE word, KE2 falls back to EK, and idiom has no fallback.
                  switch (checkedId) {
                     case R.id.btn_embed_ek:
                        popupWord = manager.getEKDictionary().getWordBySpell(mWord);
                        if (popupWord == null) {
                           popupWord = keWord;
                        }
                        break;
                     case R.id.btn_embed_ke2:
                        if (keWord != null) {
                           popupWord = keWord;
                        } else {
                           popupWord = manager.getEKDictionary().getWordBySpell(mWord);
                        }
                        break;

                     case R.id.btn_embed_idiom:
                        popupWord = manager.getIdiomDictionary().getWordBySpell(mWord);
                        break;
                  }

                  Utils.replenishPhonetic(popupWord);
                  // On a miss the spelling and phonetic keep their previous text; only the idiom
                  // choice blanks the meaning.
                  if (popupWord == null) {
                     if (checkedId == R.id.btn_embed_idiom)
                        tvMean.setText("");
                     return;
                  }
                  tvSpell.setText(popupWord.spell);
                  TouchableSpan ts = new TouchableSpan(HistoryActivity.this) {
                     @Override
                     public void onClick(View widget) {
                     }
                  };
                  ts.initMean(popupWord.mean, tvMean);
                  tvMean.setClickable(false);
                  if (!popupWord.phonetic.isEmpty())
                     tvPhonetic.setText("[" + popupWord.phonetic + "]");
               }

            });

            if (dicIndex == WordManager.DIC_EMBED_KE2) {
               rgMode.check(R.id.btn_embed_ke2);
            } else if (dicIndex == WordManager.DIC_EMBED_IDIOM) {
               rgMode.check(R.id.btn_embed_idiom);
            }
            // Copy opens the folder picker in copy mode for the displayed word, or shows a toast
            // when none was found.
            ImageButtonEx btnCopy = (ImageButtonEx) layout.findViewById(R.id.btn_word_copy);
            btnCopy.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (popupWord != null) {
                     moveToMyFolderPopup(popupWord, true);
                  } else {
                     Toast.makeText(HistoryActivity.this, getString(R.string.not_exist_word), 500).show();
                  }
               }

            });

            // Plays the displayed word's spelling, or the raw tapped text when no entry exists.
            ImageButtonEx btnSound = (ImageButtonEx) layout.findViewById(R.id.btn_sound);
            btnSound.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (popupWord != null) {
                     WordManager.instance().playEnglishSound(popupWord.spell);
                  } else {
                     WordManager.instance().playEnglishSound(mWord);
                  }
               }
            });

            ImageButtonEx btnWebDic = (ImageButtonEx) layout.findViewById(R.id.btnWebDic);
            btnWebDic.setOnClickListener(new OnClickListener() {

               @Override
               public void onClick(View view) {
                  // Opens the web dictionary for the displayed word and also passes embedHistory
                  // as the "history" extra.
                  if (popupWord != null)
                     startActivity(new Intent(HistoryActivity.this, WebNewActivity.class).putExtra("history", embedHistory).putExtra("query", popupWord.spell));
               }
            });
            final Builder builder = new AlertDialog.Builder(HistoryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setView(layout);
            ad = builder.create();

            // The soft keyboard is requested visible when the popup opens.
            ad.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            ad.show();

            // Both the close button and cancelling the dialog empty the trail, so the next popup
            // starts a fresh one.
            final Button btnClose = (Button) layout.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  wordHistory.clear();
                  ad.dismiss();
               }
            });

            ad.setOnCancelListener(new OnCancelListener() {

               @Override
               public void onCancel(DialogInterface dialog) {
                  wordHistory.clear();
               }
            });
            // horizontal swipes on the footer step back and forth through the popup word history
            LinearLayout popupFooter = (LinearLayout) layout.findViewById(R.id.wordview_footer);
            // Only the dominant axis counts. A drag of more than 40 px right shows the previous
            // trail entry, and one of more than 40 px left shows the next entry. posHistory is
            // clamped to the range from 0 to size-1, so with 3 entries at position 2 a left swipe
            // stays on 2. The listener returns false without consuming the event.
            popupFooter.setOnTouchListener(new View.OnTouchListener() {

               @Override
               public boolean onTouch(View v, MotionEvent event) {
                  int action = event.getAction();
                  if (action == MotionEvent.ACTION_DOWN) {
                     int xPos = (int) event.getX();
                     int yPos = (int) event.getY();
                     pressPos = new Point(xPos, yPos);
                  }
                  if (action == MotionEvent.ACTION_UP) {
                     int xPos = (int) event.getX();
                     int yPos = (int) event.getY();
                     int dx = xPos - pressPos.x;
                     int dy = yPos - pressPos.y;
                     if (Math.abs(dx) > Math.abs(dy)) {
                        dy = 0;
                     } else {
                        dx = 0;
                     }
                     if (dx > 40) {

                        posHistory--;
                        if (posHistory < 0)
                           posHistory = 0;
                        if (wordHistory.size() != 0)
                           viewWord(wordHistory.get(posHistory));
                     } else if (dx < -40) {

                        posHistory++;
                        if ((wordHistory.size() - 1) < posHistory)
                           posHistory = (wordHistory.size() - 1);
                        if (wordHistory.size() != 0)
                           viewWord(wordHistory.get(posHistory));
                     }
                  }
                  return false;
               }

               // Redraws the popup for a trail entry, looking it up in EK with KE as the fallback
               // whatever the radio shows; the radio and the star are left as they were.
               public void viewWord(Word word) {
                  if (word == null)
                     return;
                  popupWord = manager.getEKDictionary().getWordBySpell(word.spell);
                  Word keWord = manager.getKEDictionary().getWordBySpell(word.spell);
                  if (popupWord == null) {
                     popupWord = keWord;
                  }
                  if (popupWord != null) {
                     tvSpell.setText(popupWord.spell);
                     TouchableSpan ts = new TouchableSpan(HistoryActivity.this) {
                        @Override
                        public void onClick(View widget) {
                        }
                     };
                     ts.initMean(popupWord.mean, tvMean);
                     tvMean.setClickable(false);
                     if (!popupWord.phonetic.isEmpty())
                        tvPhonetic.setText("[" + popupWord.phonetic + "]");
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
    * Redraws whichever word view is active; in LIST mode, or with no word, nothing happens.
    */
   private void refreshWordView() {
      if (currWord == null)
         return;
      if (mode == Mode.EMBED) {
         updateEmbedWordView();
      } else if (mode == Mode.WEB) {
         refreshWebView();
      }
   }

   /**
    * Clears the web history and then loads the current word's page for the selected web dictionary
    * through WebDictionary.
    */
   private void refreshWebView() {
      if (currWord == null)
         return;
      Utils.log("show webview");
      String word = currWord.spell;
      WordManager manager = WordManager.instance();
      webView.clearHistory();
      WebDictionary.viewWord(webView, manager.dictionary, word);
   }

   /**
    * Chooses the web view for web dictionaries and the embedded view otherwise, then draws the
    * word and, with replay on, plays it.
    */
   private void viewWord(Word word) {
      currWord = word;
      Utils.replenishPhonetic(currWord);
      setMode(WordManager.instance().isWebDictionary(WordManager.instance().dictionary) ? Mode.WEB : Mode.EMBED);
      refreshWordView();
      if (autoPlaySound) {
         playCurrentWordSound();
      }
   }

   /**
    * Word-view options dialog with a single row, the sound volume slider supplied by
    * SettingsAdapter; the cancel button closes it.
    */
   private void showWordViewOptions() {

      Dialog dlg = new Dialog(this);

      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.dialog_quiz_settings, null);
      ListView listView = (ListView) layout.findViewById(R.id.listView1);

      layout.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            dlg.dismiss();
         }
      });

      String[] titles = ResTool.convert(new int[] { R.string.sound });
      listView.setAdapter(new SettingsAdapter(this, titles));

      dlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
      dlg.setContentView(layout);
      dlg.setTitle(ResTool.convert(R.string.options));
      dlg.setCancelable(true);
      dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_settings_applications_black_36dp);
      dlg.show();
   }

   private void moveCheckedWords(final boolean isCopy) {
      if (historyList.getCheckedCount() == 0) {
         Utils.toast(this, ResTool.convert(R.string.no_checked_words));
         return;
      }

      folderSelectPopup = new FolderSelectPopup(HistoryActivity.this, ResTool.convert(isCopy ? R.string.copy : R.string.move), isCopy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp, new OnFolderSelectListener() {
         @Override
         public void onFolderSelect(int pos) {
            WordContainer target = manager.getWordContainerManager().getWordContainerAt(pos);
            historyList.moveCheckedWords(wordCursor, target, isCopy, true);
            adapter.notifyDataSetChanged();
            setMode(Mode.LIST);
            manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
            manager.sendMessage(HistoryActivity.this, "historyDelete", "");
         }

         @Override
         public void onFolderSelectOkButtonClick() {
         }
      });

   }

   /**
    * A picked folder's id goes into the history or favorites slot of setAutoCopyFolderId, with -1
    * in the other slot. The OK button, labelled with the auto-copy-off text, passes 0 in the
    * chosen slot instead. The popup preselects the index of the folder that is currently set.
    */
   private void showAutoCopyFileSelectPopup(final boolean favo) {

      folderSelectPopup = new FolderSelectPopup(HistoryActivity.this, getString(R.string.autocopy), getString(R.string.autocopy_off), R.drawable.ic_file_copy_black_36, new OnFolderSelectListener() {
         @Override
         public void onFolderSelect(int pos) {
            WordContainer wc = WordManager.instance().getWordContainerManager().getWordContainerAt(pos);
            if (favo)
               WordManager.instance().setAutoCopyFolderId(-1, (int) wc.id);
            else
               WordManager.instance().setAutoCopyFolderId((int) wc.id, -1);
         }

         @Override
         public void onFolderSelectOkButtonClick() {
            if (favo)
               WordManager.instance().setAutoCopyFolderId(-1, 0);
            else
               WordManager.instance().setAutoCopyFolderId(0, -1);
         }
      }, WordContainerManager.getInstance().getIndexOfWordConById(WordManager.instance().getAutoCopyFolderId(favo)));
   }

   /**
    * Item positions in the history options list built in showHistoryListViewOptions.
    */
   private static final int HISTORY_SAVE_WORDLIST = 0;
   private static final int HISTORY_CLIPBOARD_COPY = 1;
   private static final int HISTORY_AUTOCOPY = 2;

   /**
    * Third item text is the auto-copy label plus "|On" when autoCopyFolderId is above 0 and "|Off"
    * otherwise, so an id of 7 gives "...|On"; the "|" form is what CustomAlertDialogListAdapter
    * receives.
    */
   private void showHistoryListViewOptions(Builder builder) {

      String exportDataTemplate = getString(R.string.export_data_template);

      String[] itemList = new String[] {
         getString(R.string.save_word_list),
         getString(R.string.save_clipboard), getString(R.string.autocopy) + "|" + (WordManager.instance().autoCopyFolderId > 0 ? "On" : "Off") };
      CustomAlertDialogListAdapter adapter = new CustomAlertDialogListAdapter(this, itemList);
      builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int item) {
            WordManager manager = WordManager.instance();

            switch (item) {
               case HISTORY_SAVE_WORDLIST:
                  saveWordlist();
                  break;
               case HISTORY_CLIPBOARD_COPY:
                  clipBoardCopy();
                  break;
               case HISTORY_AUTOCOPY:
                  showAutoCopyFileSelectPopup(false);
                  break;
            }
         }
      });
   }

   /**
    * Saves the whole favorites or history list as a word list through the container manager.
    */
   private void saveWordlist() {
      if (favoritesMode)
         WordManager.instance().getWordContainerManager().addFavorites();
      else
         WordManager.instance().getWordContainerManager().addHistory();
   }

   /**
    * Copies the entire current list, starred words only in favorites, as one text clip built by
    * DataUtils.
    */
   private void clipBoardCopy() {
      String wordList = DataUtils.getStringWordList(historyList, favoritesMode);

      ClipData clip = ClipData.newPlainText("ID", wordList);
      ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(clip);

      Toast.makeText(getApplicationContext(), ResTool.convert(R.string.copytoclipboard), Toast.LENGTH_SHORT).show();
   }

   private boolean hasPermissions() {
      String[] PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
      int res = 0;
      for (String perm : PERMISSIONS) {
         res = checkCallingOrSelfPermission(perm);
         if (!(res == PackageManager.PERMISSION_GRANTED)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Item positions in the favorites options list; they use the same order as the history list.
    */
   private static final int FAVO_SAVE_WORDLIST = 0;
   private static final int FAVO_CLIPBOARD_COPY = 1;
   private static final int FAVO_AUTOCOPY = 2;

   /**
    * Same three items as the history options, but the On/Off state and the picker use the
    * favorites auto-copy folder.
    */
   private void showFavoritesListViewOptions(Builder builder) {

      String exportDataTemplate = getString(R.string.export_data_template);
      String[] itemList = new String[] {
         getString(R.string.save_word_list),
         getString(R.string.save_clipboard), getString(R.string.autocopy) + "|" + (WordManager.instance().autoCopyFavoritesFolderId > 0 ? "On" : "Off") };
      CustomAlertDialogListAdapter adapter = new CustomAlertDialogListAdapter(this, itemList);
      builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int item) {
            WordManager manager = WordManager.instance();

            switch (item) {
               case FAVO_SAVE_WORDLIST:
                  saveWordlist();
                  break;
               case FAVO_CLIPBOARD_COPY:
                  clipBoardCopy();
                  break;
               case FAVO_AUTOCOPY:
                  showAutoCopyFileSelectPopup(true);
                  break;
            }
         }
      });

   }

   /**
    * Uses the holo light theme on API 14 and above. The menu items come from the favorites or
    * history builder, and the negative button, labelled OK, only closes the dialog.
    */
   private void showListViewOptions() {

      Builder builder;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
      } else {
         builder = new AlertDialog.Builder(this);
      }

      if (favoritesMode)
         showFavoritesListViewOptions(builder);
      else
         showHistoryListViewOptions(builder);

      builder.setTitle(ResTool.convert(R.string.options));
      builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
      builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface di, int id) {
            di.cancel();
         }
      });
      builder.show();
   }

   /**
    * One row per title; position 0 (SETTING_SOUND) gets a media volume slider.
    */
   class SettingsAdapter extends ArrayAdapter<String> {
      private String[] titles;
      private static final int SETTING_SOUND = 0;

      public SettingsAdapter(Context context, String[] titles) {
         super(context, 0, titles);
         this.titles = titles;
         setup();
      }

      @Override
      public View getView(final int position, View view, ViewGroup parent) {
         if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_quiz_setting, null);
         }
         TextView textView = (TextView) view.findViewById(R.id.textView1);
         textView.setText(titles[position]);
         LinearLayout cell = (LinearLayout) view.findViewById(R.id.cell);
         // A reused row can still hold the slider from an earlier bind, so it is removed before a
         // new one is added.
         if (cell.getChildCount() == 2)
            cell.removeViewAt(1);

         switch (position) {
            case SETTING_SOUND:

               SeekBar bar = new SeekBar(getContext());
               final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
               // The slider uses ten steps per volume level, and the level is applied only on
               // release by integer division. With a maximum of 15 the bar runs to 150, and a
               // release at 87 sets volume 8.
               bar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
               bar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
               bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                  @Override
                  public void onStopTrackingTouch(SeekBar seekBar) {
                     int volume = seekBar.getProgress() / 10;
                     am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                  }

                  @Override
                  public void onStartTrackingTouch(SeekBar seekBar) {
                  }

                  @Override
                  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                  }
               });
               // Fixed slider size in pixels, centred vertically with a 10 px right margin.
               int width = 300;
               int height = 60;
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
               params.gravity = Gravity.CENTER_VERTICAL;
               params.rightMargin = 10;

               cell.addView(bar, params);
               break;
         }

         return view;
      }

      private void setup() {
      }
   }

   /**
    * Makes the row's word current so removeCurrWord can delete it and return to the list.
    */
   private void removeWordButton(Word word) {
      currWord = word;
      removeCurrWord();
   }

   /**
    * Handles app-wide commands carried in the "command" extra. notiChangeHistory reloads the list
    * and rereads currWord by spelling, since a word added again gets a new row. A sort-type change reloads and syncs the radio buttons. A delete
    * or folder change returns to the list. Tapping this tab again flips the sort order in the
    * list, or returns to the list from a word view. Switching to another tab stops playback.
    */
   private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Tab index of this screen, 2 for favorites and 1 for history, compared with
         // WordManager's current tab for the tab-click commands.
         int tabIndex = favoritesMode ? 2 : 1;
         String cmd = intent.getStringExtra("command");
         if (cmd.equals("notiChangeHistory")) {
            updateWordList();
            if (currWord != null) {
               currWord = historyList.getWordBySpell(currWord.spell);
               updateEmbedWordView();
            }
         } else if (cmd.equals("notiChangeHistorySortType")) {
            updateWordList();
            updateSortType();
         } else if (cmd.equals("historyDelete") || cmd.equals("changeFolder")) {
            setMode(Mode.LIST);
            updateWordList();
         } else if (cmd.equals("retabclick") && WordManager.instance().currentTabIndex == tabIndex) {
            if (mode == Mode.LIST) {
               // The flipped order is handed to the sort switch, whose listener reloads the list
               // and tells the other list screen.
               manager.historyAlphabetOrder = !manager.historyAlphabetOrder;
               sortMode = manager.historyAlphabetOrder ? SortMode.Alphabet : SortMode.Date;
               updateSortType();
            } else {
               setMode(Mode.LIST);
            }
         } else if (cmd.equals("tabclick") && WordManager.instance().currentTabIndex != tabIndex) {
            wordListPlayer.stop();
         }

      }
   };

   /**
    * Options for a single word. Delete first makes the word current and then removes it; copy and
    * move open the folder picker; clipboard copies the word's text; word edit opens a web page in
    * an external viewer.
    */
   private void showWordOption(final Word word) {
      Builder builder;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
      } else {
         builder = new AlertDialog.Builder(this);
      }
      builder.setTitle(ResTool.convert(R.string.options));
      builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
      builder.setAdapter(new CustomAlertDialogListAdapter(this, ResTool.convert(new int[] { R.string.delete, R.string.copy, R.string.move, R.string.copytoclipboard, R.string.word_edit }), new int[] { R.drawable.ic_delete_black_36, R.drawable.ic_file_copy_black_36, R.drawable.ic_input_black_24dp, R.drawable.baseline_content_paste_black_36, R.drawable.ic_error_outline_black_24dp }), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int selectedIndex) {
            switch (selectedIndex) {
               case DELETE:
                  currWord = word;
                  removeCurrWord();
                  break;
               case COPY:
                  moveToMyFolderPopup(word, true);
                  break;
               case MOVE:
                  moveToMyFolderPopup(word, false);
                  break;
               case CLIPBOARD:
                  copyToClipboard(word);
                  break;
               case WORDEDIT:
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wordhelp.example/"));
                  startActivity(intent);
                  break;

            }
         }
      });

      builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface di, int id) {
            di.cancel();
         }
      });
      builder.show();
   }

   /**
    * Returns true with no items added; the menu key is instead handled in onKeyDown.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return false;
   }

}
