/*
 * Shows the words of the active folder as a filterable list and lets the user study, edit, copy,
 * move, import and export them. onCreate opens the active WordContainer, and updateWordList builds
 * the cursor for the current view (all, unchecked, checked or favourites) and hands it to
 * WordListAdapter, whose rows carry Word objects. The word pane shows currWord either through an
 * embedded dictionary (EMBED) or a WebView (WEB), and swipes or buttons step currWordIndex through
 * the same list cursor. Edit mode adds a CursorSelection over the rows for bulk copy, move and
 * delete. A separate popup lists the words grouped by first letter, with controls for jumping
 * between letters.
 */
package com.belvatix.koreandictionary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.InterstitialAd;
import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.controls.DictionaryTab;
import com.belvatix.koreandictionary.controls.WordListPlayer;
import com.belvatix.koreandictionary.misc.CursorSelection;
import com.belvatix.koreandictionary.misc.DicLinkMovementMethod;
import com.belvatix.koreandictionary.misc.FileLog;
import com.belvatix.koreandictionary.misc.WordHistory;
import com.belvatix.manage.DialogUtils;
import com.belvatix.manage.view.FlowLayout;
import com.belvatix.manage.view.Section;
import com.belvatix.manage.view.SectionedAdapter;
import com.belvatix.manage.view.SectionedListView;
import com.belvatix.manage.view.SideSelector;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements three callbacks: IconAlertDialog for the study chooser, DicLinkMovementMethod for
 * links inside English-English meanings, and DialogUtils for the shared word edit dialog. mode,
 * currWord and currWordIndex together decide what the word pane shows. They must stay in step with
 * the adapter's cursor, because navigation reads rows from that cursor by index.
 */
public class MyFolderViewActivity extends ListActivity implements IconAlertDialog.IconAlertDialogCallback, DicLinkMovementMethod.OnLinkClickListener, DialogUtils.OnCompleteListener {
    /**
     * Parallel to studyItemResources and studyIcons: one index picks the label, the icon and the
     * activity, so all three arrays must keep the same order and length.
     */
    public static final Class<?>[] studyClasses = {
            FlashCardActivity.class,
            QuizActivity.class,
            PairGameActivity.class,
            SpellingGameActivity.class
    };
    public static final int[] studyItemResources = {
            R.string.flash_card,
            R.string.speed_quiz,
            R.string.match_up,
            R.string.spelling_bee,
    };
    public static final Integer[] studyIcons = {
            R.drawable.icon_study,
            R.drawable.icon_quiz,
            R.drawable.icon_match,
            R.drawable.icon_spelling,
    };

    /**
     * Plays through the list. It asks playListener for the current index and the row count, and
     * calls back to move to the next word.
     */
    private WordListPlayer wordListPlayer;
    /**
     * The active folder, opened in onCreate and closed in onDestroy. Every list cursor and every
     * word edit in this activity goes through it.
     */
    private WordContainer currCon;
    private boolean isChanged;
    /**
     * Cursor position of currWord within the list adapter's cursor. A row tap sets it, and the
     * move and remove methods step it.
     */
    private int currWordIndex;
    /**
     * Kept as a field so the click handler in showSDFiles can map the picked row back to its File.
     */
    private File[] extFiles;
    /**
     * Row selection used in edit mode. It is rebuilt whenever the list cursor is replaced, so its
     * positions match the rows on screen.
     */
    private CursorSelection cursorSelection;
    private EditText edtKeyword;
    /**
     * The list's adapter. It is re-read from getListAdapter before most uses and also serves to
     * re-run the keyword filter after a reload.
     */
    private WordListAdapter adapt;
    /**
     * Adapter and list of the letter-grouped popup built in onPopup; searchPopupKeyword scans them
     * afterwards.
     */
    SectionedAdapter<String> adapter;
    SectionedListView listview;
    /**
     * Maps each section title of the popup to the adapter's row count taken just before that
     * section was added, which is the scroll target for that letter.
     */
    private LinkedHashMap<String, Integer> mapIndex;
    // views
    private View wordListView;
    private View wordConView;
    private View embedDicView;
    private LinearLayout searchBar;
    private DictionaryTab dictTab;
    /**
     * Bottom bars swapped by setEditMode: defaultBar in normal use, and editBar, with copy, delete
     * and move, in edit mode.
     */
    private View editBar, defaultBar;
    private RadioGroup rgListShowMode;

    /**
     * Index into listShowModeButtons and the value stored under the folderListShowMode preference.
     * getSettings replaces this initial value before configure applies it.
     */
    private int listShowMode = LIST_SHOW_MODE_ALL;
    private CheckBox checkBoxAll;
    private boolean editMode;
    /**
     * Each of the four view modes is also the position of its radio button in listShowModeButtons.
     */
    private static final int LIST_SHOW_MODE_ALL = 0;
    private static final int LIST_SHOW_MODE_UNCHECKED = 1;
    private static final int LIST_SHOW_MODE_CHECKED = 2;
    private static final int LIST_SHOW_MODE_FAVOR = 3;
    private static int[] listShowModeButtons = {
            R.id.btnShowAll,
            R.id.btnShowUnchecked,
            R.id.btnShowChecked,
            R.id.btnFavor,
    };
    private TextView tvTitle, tvCount;

    // exports
    static final String[] exts = {".xls", ".txt"};
    /**
     * FORMAT_EXCEL and FORMAT_TXT index exts, so the extension of a saved or listed file follows
     * the chosen format; save writes only these two.
     */
    static final int FORMAT_EXCEL = 0;
    static final int FORMAT_TXT = 1;
    private WordManager manager;
    private static final int SORT_ABC = 0;
    /**
     * Field separator passed to DataUtils.getRawText for the text used by email and clipboard
     * export.
     */
    private static final String DELIMITER = "//";
    private static final int FORMAT_STUDYBANK = 2;
    private static final int FORMAT_STUDYBANK_MYWORD = 3;
    private static final int FORMAT_QUIZLET = 4;
    private static final int FORMAT_HISTORY = 5;
    private static final int FORMAT_FAVORITES = 6;
    private static final int FORMAT_CLIPBOARD = 7;
    /**
     * IMPORT and SAVE, together with SORT_ABC and the four constants below, are positions in the
     * list options menu built by showListViewOptions; reordering that menu means changing these
     * values.
     */
    private static final int IMPORT = 5;
    private static final int SAVE = 6;
    private static final int CHECK_ALL = 1;
    private static final int UNCHECK_ALL = 2;
    private static final int REMOVE_CHECKED = 3;
    private static final int REMOVE_DUPLICATED = 4;
    /**
     * The side selector in onPopup maps the touch height onto these 26 letters to pick a scroll
     * target from mapIndex.
     */
    public static String[] ALPHABET = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"
    };
    // embed dictionary view
    private boolean autoPlaySound;
    /**
     * Positions in the word option menu of showWordOption, which lists delete, copy, move and edit
     * in that order.
     */
    static final int NOTIFICATION = 4;
    static final int DELETE = 0;
    static final int COPY = 1;
    static final int MOVE = 2;
    static final int EDIT = 3;
    private InterstitialAd interstitial;
    private enum Mode {LIST, EMBED, WEB};
    private DicLinkMovementMethod linkMethod;
    private FolderSelectPopup folderSelectPopup;
    /**
     * Where the last ACTION_DOWN landed; dispatchTouchEvent measures a horizontal swipe from it.
     */
    private Point pressPos;
    private WebView webView;
    /**
     * Words opened through links in the English-English meaning. Back steps through this history
     * before leaving the word pane.
     */
    private WordHistory embedHistory = new WordHistory();
    private Mode mode = Mode.LIST;
    /**
     * currWord is the folder word shown in the pane. linkWord is the English-English entry looked
     * up for that word or for a clicked link.
     */
    private Word currWord, linkWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_folder_view);
        FileLog.log(this, "MyFolderView", "onCreate");

        // When checkRestartApp reports a restart, everything after this is skipped and
        // wordListPlayer stays null. onDestroy relies on that null to skip saving settings and
        // closing cursors.
        if (WordManager.checkRestartApp(this)) {
            return;
        }

        manager = WordManager.instance();
        wordListPlayer = new WordListPlayer(this, playListener);

        dictTab = new DictionaryTab(WordManager.instance().dictManager, this, false);

        dictTab.setOnDictionaryChangeListener(new DictionaryTab.OnDictionaryChangeListener() {
            @Override
            public void onDictionaryChange(DictionaryTab tab, int index) {
                // A web dictionary shows the word in the WebView; any other dictionary shows it in
                // the embedded pane.
                setMode(WordManager.instance().isWebDictionary(index) ? Mode.WEB : Mode.EMBED);

                if (currWord != null) {
                    // DIC_EMBED_EE shows a looked-up link word rather than the folder word, so
                    // that word is fetched again when switching to it.
                    if (index == WordManager.DIC_EMBED_EE) {
                        getLinkWord();
                    }
                }
                refreshWordView();
                updateDicName();

                if (MyFolderViewActivity.this.manager.isEmbedDictionary(index)) {
                    wordListPlayer.stop();
                }
            }
        });

        try {
            // If the active folder cannot be opened, a notice appears and the activity finishes,
            // since every later step reads from currCon.
            currCon = manager.getWordContainerManager().getActiveWordContainer();
            currCon.open();
            // Adds the favor column when it is missing, so the favourites query and the read of
            // column 5 in bindView both find it.
            if (currCon.hasColumn("favor") == 0) {
                currCon.addColumn("favor", "integer");
            }
        } catch (Exception e) {
            Utils.toast(this, "DB 열기에 실패했습니다.");
            finish();
            return;
        }

        // Order matters here. getSettings loads listShowMode before configure applies it through
        // setShowMode. setShowMode needs currCon to be open, and it relies on updateWordList to
        // bind edtKeyword before it reads that field.
        getSettings();
        configure();
        updateWordList();
        setMode(Mode.LIST);

        // The caller always receives RESULT_OK with an empty Intent, whatever the user does on
        // this screen.
        setResult(Activity.RESULT_OK, new Intent());
    }

    public void initAds() {
    }

    @Override
    public void onLinkClick(String url) {
        // Each clicked link joins the history that onBackPressed walks. When the English-English
        // dictionary has no entry, a bare Word holding the link text is shown instead, so linkWord
        // is never null after this step.
        embedHistory.add(url);
        linkWord = manager.getEEDictionary().getWordBySpell(url);
        if (linkWord == null) {
            linkWord = new Word(url);
        }

        if (autoPlaySound) {
            playCurrentWordSound();
        }

        Utils.replenishPhonetic(linkWord);
        updateEmbedWordView();
    }

    /**
     * Connects the player to this list: it reports the position and row count from the current
     * list cursor, and it advances with moveNextWord, the same step a swipe uses.
     */
    private WordListPlayer.WordListPlayListener playListener = new WordListPlayer.WordListPlayListener() {
        public void playNext() {
            MyFolderViewActivity.this.moveNextWord();
        }

        public int getCurrent() {
            return currWordIndex;
        }

        public int getCount() {
            return wordCursor.getCount();
        }
    };

    @Override
    protected void onDestroy() {
        FileLog.log(this, "MyFolderView", "onDestroy");

        // Settings are saved and the folder and list cursor closed only when onCreate got past
        // checkRestartApp. Errors while closing are ignored, so super.onDestroy always runs.
        if (wordListPlayer != null) {
            wordListPlayer.dispose();

            setSettings();

            if (currCon != null) {
                try {
                    currCon.close();

                    Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {}
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        FileLog.log(this, "MyFolderView", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        FileLog.log(this, "MyFolderView", "onPause");
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_DATA_CHANGED is shared by the study activities, the flash card and the study bank import.
        // Each may have changed words, so the list is reloaded and the keyword filter is applied
        // again.
        if (requestCode == WordManager.REQUEST_DATA_CHANGED) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("DJ", "result ok");

                updateWordList();
                if (edtKeyword.length() > 0)
                    adapt.getFilter().filter(edtKeyword.getText().toString());

                // A result tagged study reopens the study chooser after the list has been
                // refreshed.
                String cmd = data.getStringExtra("tag");
                if (cmd != null) {
                    if (cmd.equals("study"))
                        showStudyPopup();
                }
            }
        }
    }

    private void updateFolderList() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the options dialog for the current mode instead of the
        // activity menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showOptions();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Receives every touch before the child views do. Only in EMBED mode, a horizontal drag of
     * more than 100 px between ACTION_DOWN and ACTION_UP changes the word. A drag from x=300 to
     * x=450 gives diff 150, so the previous word is shown; from 450 to 300, diff is -150 and the
     * next word is shown. The event still reaches the child views, so buttons keep working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mode == Mode.EMBED) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX(), y = (int) ev.getY();
                    pressPos = new Point(x, y);
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:
                    int diff = (int) ev.getX() - pressPos.x;
                    if (Math.abs(diff) > 100) {
                        if (diff > 0)
                            movePrevWord();
                        else
                            moveNextWord();
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // dictTab is null when onCreate returned early; back then simply closes the activity.
        if (dictTab == null) {
            super.onBackPressed();
            return;
        }
        int index = dictTab.currDictionary;
        switch (mode) {
            case LIST:
                // In the list, the first back press leaves edit mode and a second one closes the
                // activity.
                if (editMode)
                    setEditMode(false);
                else {
                    super.onBackPressed();
                }
                break;
            case EMBED:
                // In DIC_EMBED_EE, back first steps through the link history and leaves the word
                // view only when that history gives no word.
                if (index == WordManager.DIC_EMBED_EE) {
                    WordHistory.WordItem word = embedHistory.processBack(null);
                    if (word != null) {
                        linkWord = manager.getEEDictionary().getWordBySpell(word.word);
                        updateEmbedWordView();
                        break;
                    }
                }
                setMode(Mode.LIST);
                break;
            case WEB:
                // In WEB mode, back first goes back within the WebView and returns to the list
                // only when the WebView has no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                    break;
                }
                setMode(Mode.LIST);
                break;
        }
    }

    /**
     * Switches between the list and the word pane. embedDicView is visible only in EMBED, so WEB
     * shows wordConView without it.
     */
    private void setMode(Mode mode) {
        if (mode == Mode.LIST) {
            wordConView.setVisibility(View.GONE);
            wordListView.setVisibility(View.VISIBLE);
            wordListPlayer.stop();
        } else {
            wordListView.setVisibility(View.GONE);
            wordConView.setVisibility(View.VISIBLE);
        }

        boolean isEmbed = mode == Mode.EMBED;
        embedDicView.setVisibility(isEmbed ? View.VISIBLE : View.GONE);


        this.mode = mode;

        // Returning to the list reopens the active folder if it was closed and then reloads, so
        // checks and edits made in the word pane show up.
        if (mode == Mode.LIST) {
            WordContainer con = manager.getWordContainerManager().getActiveWordContainer();
            if (!con.isOpen()) con.open();
            updateWordList();
        }
    }

    public void onSettings(View v) {
        wordListPlayer.stop();
        showOptions();
    }


    public void onBarEdit(View v) {
        wordListPlayer.stop();
        setEditMode(true);
    }

    public void onStudy(View v) {
        wordListPlayer.stop();
        showStudyPopup();
    }

    public void onStudyGame(View v) {
        // The buttons map to study indices 1 to 3 (quiz, match up, spelling); index 0, the flash
        // card, is not among them.
        switch (v.getId()) {
            case R.id.btnSG1:
                onStudyGame(1);
                break;
            case R.id.btnSG2:
                onStudyGame(2);
                break;
            case R.id.btnSG3:
                onStudyGame(3);
                break;
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }


    private void configure() {
        editBar = findViewById(R.id.editBar);
        defaultBar = findViewById(R.id.defaultBar);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        // The edit bar buttons act on the rows selected in cursorSelection. Copy and move both go
        // through moveSelectedWords and differ only in the flag.
        editBar.findViewById(R.id.btnCopy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedWords(true);
            }
        });
        editBar.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelectionWords();
            }
        });
        editBar.findViewById(R.id.btnMove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedWords(false);
            }
        });
        Button btn = (Button) editBar.findViewById(R.id.btnCancel);
        btn.getBackground().setColorFilter(0xff33ff33, PorterDuff.Mode.MULTIPLY);
        btn.setTextColor(0xffffffff);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        checkBoxAll = (CheckBox) findViewById(R.id.checkBoxAll);
        checkBoxAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View selAll) {
                // The selection follows the select-all box, covering or clearing every row. The
                // count and the rows are then redrawn so the per-row boxes match.
                if (checkBoxAll.isChecked()) {
                    cursorSelection.selectAll();

                    updateSelectionCount();
                } else {
                    cursorSelection.deselectAll();
                    updateSelectionCount();
                }
                notifyDatasetChanged();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCount = (TextView) findViewById(R.id.tvCount);
        wordListView = findViewById(R.id.wordListView);
        wordConView = findViewById(R.id.wordConView);
        embedDicView = findViewById(R.id.embedDicView);
        webView = (WebView) findViewById(R.id.webView1);

        rgListShowMode = (RadioGroup) findViewById(R.id.rgShowTab);
        rgListShowMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked radio id is turned back into a mode index, which setShowMode
                // applies.
                setShowMode(getListShowModeForResourceId(checkedId));
            }
        });
        // Applies the saved view mode. Checking its radio button can also fire the listener above.
        setShowMode(listShowMode);
        findViewById(R.id.btnAddWord).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddWordDialog();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFolder();
            }
        });
        findViewById(R.id.btnImport).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportMenu();
            }
        });

        // Swipe on the embedded word pane with a smaller threshold of 20 px; swipes over 100 px
        // are left to dispatchTouchEvent. Returning true on ACTION_DOWN is what makes this view
        // receive ACTION_UP.
        embedDicView.setOnTouchListener(new OnTouchListener() {
            Point pressPos;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) ev.getX(), y = (int) ev.getY();
                        pressPos = new Point(x, y);
                        return true;
                    case MotionEvent.ACTION_UP:
                        int diff = (int) ev.getX() - pressPos.x;
                        if (Math.abs(diff) > 20 && Math.abs(diff) <= 100) {
                            if (diff > 0)
                                movePrevWord();
                            else
                                moveNextWord();
                        }
                        break;
                }
                return false;
            }
        });

        // The pane's word option button does nothing until a word is shown.
        findViewById(R.id.btn_word_option).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currWord == null)
                    return;
                wordListPlayer.stop();
                showWordOption(currWord);
            }
        });

        updateDicName();
        setupEmbedWordViewButton();
    }

    private void setupEmbedWordViewButton() {
        final CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
        chkbox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Writes the pane's check state to the in-memory word and to the folder, then
                // reloads the list so the unchecked count and the filtered views reflect it. The
                // spelling turns italic when checked, matching the list rows.
                currWord.checked = chkbox.isChecked();
                manager.getWordContainerManager().getActiveWordContainer().setChecked(currWord.id, currWord.checked);
                updateWordList();
                isChanged = true;
                ((TextView) findViewById(R.id.tv_spell)).setTypeface(null, currWord.checked ? Typeface.ITALIC : Typeface.NORMAL);
            }
        });

        findViewById(R.id.btn_sound).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playCurrentWordSound();
            }
        });

        final CheckBoxEx replayBox = (CheckBoxEx) findViewById(R.id.btn_replay);
        replayBox.setImage(R.drawable.icon_replay_on, R.drawable.icon_replay_off);
        replayBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // While on, autoPlaySound plays the word's sound on every word change, row view
                // and link click.
                autoPlaySound = replayBox.isChecked();
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currWord == null) return;
                wordListPlayer.stop();
                showEditDialog();
            }
        });

        findViewById(R.id.btn_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                movePrevWord();
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveNextWord();
            }
        });
    }

    private void getSettings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value, the list opens on unchecked words.
        listShowMode = pref.getInt("folderListShowMode", LIST_SHOW_MODE_UNCHECKED);
    }

    private void setSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("folderListShowMode", listShowMode);
        editor.commit();
    }

    private void showStudyPopup() {
        IconAlertDialog dialog = new IconAlertDialog();
        // The dialog reports the chosen position, an index into studyItemResources, through
        // onAlertDialogSelected.
        dialog.show(this, ResTool.convert(R.string.study), R.drawable.ic_school_black_36,
                studyItemResources, studyIcons, this);
    }

    /**
     * Refreshes linkWord for the current folder word when the English-English dictionary is
     * chosen. It needs a non-null currWord, which the tab listener checks first.
     */
    private void getLinkWord() {
        linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
        Utils.replenishPhonetic(linkWord);
    }

    public void onStudyGame(int index) {
        // Started without a result request, so coming back from here does not reload the list,
        // unlike the study popup path.
        Intent intent = new Intent(this, studyClasses[index]);
        startActivity(intent);
    }

    // view mode methods
    private void showOptions() {
        if (mode == Mode.LIST) {
            showListViewOptions();
        } else {
            showWordViewOptions();
        }
    }

    private void setShowMode(int index) {
        // Checks the radio button, stores the mode and reloads. The reload brings in an unfiltered
        // cursor, so a typed keyword is applied again afterwards.
        rgListShowMode.check(listShowModeButtons[index]);
        listShowMode = index;
        updateWordList();
        if (edtKeyword.length() > 0)
            adapt.getFilter().filter(edtKeyword.getText().toString());
    }

    private int getListShowModeForResourceId(int id) {
        // Linear search of listShowModeButtons; an id that is not one of the four buttons gives
        // -1.
        for (int i = 0; i < listShowModeButtons.length; i++)
            if (listShowModeButtons[i] == id)
                return i;
        return -1;
    }


    private void updateDicName() {
        TextView tvDicName = (TextView) embedDicView.findViewById(R.id.tvDicName);
        int dic = dictTab.currDictionary;
        // Only DIC_EMBED_EE shows a name line.
        if (dic == WordManager.DIC_EMBED_EE) {
            tvDicName.setText(WordManager.EE_DIC_NAME);
        } else {
            tvDicName.setText("");
        }
    }

    private void moveSelectedWords(final boolean isCopy) {
        // With nothing selected, a notice appears and no popup opens.
        if (cursorSelection.getSelectedCount() == 0) {
            Utils.toast(this, ResTool.convert(R.string.no_checked_words));
            return;
        }
        // The popup preselects the last folder used for the same action; copy and move remember
        // their folders separately. The last argument, 1 for copy and 2 for move, is passed to
        // FolderSelectPopup.
        folderSelectPopup =
                new FolderSelectPopup(this,
                        ResTool.convert(isCopy ? R.string.copy : R.string.move),
                        isCopy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp,
                        new FolderSelectPopup.OnFolderSelectListener() {
                            public void onFolderSelect(int index) {
                                WordContainer con = manager.getWordContainerManager().getWordContainerAt(index);
                                if (isCopy) {
                                    Utils.setCopyFolderId(MyFolderViewActivity.this, index);
                                } else {
                                    Utils.setMoveFolderId(MyFolderViewActivity.this, index);
                                }

                                // Copies or moves every selected row into the chosen folder in a
                                // single call.
                                currCon.moveWordsWithoutOrgId(cursorSelection, con, isCopy, true);

                                updateWordList();
                                if (edtKeyword.length() > 0)
                                    adapt.getFilter().filter(edtKeyword.getText().toString());
                                // Tells other screens, through the manager, that folder contents
                                // have changed.
                                manager.sendMessage(MyFolderViewActivity.this, "notiChangeFolderList", null);
                            }

                            public void onFolderSelectOkButtonClick() {}
                        }
                        , isCopy ? Utils.getCopyFolderId(MyFolderViewActivity.this) : Utils.getMoveFolderId(MyFolderViewActivity.this)
                        , isCopy ? 1 : 2);
    }

    private void removeSelectionWords() {
        if (cursorSelection.getSelectedCount() == 0) {
            Utils.toast(this, ResTool.convert(R.string.no_checked_words));
            return;
        }

        AlertDialog.Builder  builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(ResTool.convert(R.string.delete));
        builder.setIcon(R.drawable.ic_delete_black_36);

        // The dialog body is a single list item: the selected count formatted by
        // Utils.formatNumber3Comma, followed by the words label. The list is disabled below, so
        // the item only informs the user before deletion.
        List<String> data = new ArrayList<>();
        data.add(Utils.formatNumber3Comma(cursorSelection.getSelectedCount())
                + " " + ResTool.convert(R.string.words));
        String[] d = data.toArray(new String[] {});
        builder.setItems(d, null);
        builder.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the selected rows, then refreshes the title and the list. updateWordList
                // rebuilds cursorSelection because edit mode is still on.
                currCon.deleteWords(cursorSelection);

                updateTitle();
                updateWordList();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.show();
        ListView lv = dialog.getListView();
        lv.setEnabled(false);
    }

    private void updateSelectionCount() {
        // The counter lives on the edit bar, so nothing is updated outside edit mode.
        if (editMode) {
            ((TextView) editBar.findViewById(R.id.tvAmount))
                    .setText(Utils.formatNumber3Comma(cursorSelection.getSelectedCount()));
        }
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // defaultBar and editBar swap with INVISIBLE, which keeps their space, while the search
        // bar leaves the layout with GONE.
        defaultBar.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        editBar.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        searchBar.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Clearing the keyword means the selection covers the unfiltered cursor of the current
        // view. It is read from a query of its own, since the keyword filter replaces and closes
        // the list's cursor.
        if (editMode) {
            edtKeyword.setText("");
            try {
                Cursor all = getCurrentModeListCursor("");
                cursorSelection = new CursorSelection(all);
                all.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateSelectionCount();
        }
        // Redraws the rows so the selection boxes appear or hide and the option buttons flip.
        notifyDatasetChanged();
    }

    private void notifyDatasetChanged() {
        adapt = (WordListAdapter) getListAdapter();
        adapt.notifyDataSetChanged();
    }


    private void playCurrentWordSound() {
        if (currWord == null) return;
        String spell = currWord.spell;
        // In DIC_EMBED_EE the sound is for the link word being shown, not the folder word.
        if (dictTab.currDictionary == WordManager.DIC_EMBED_EE) {
            if (linkWord != null)
                spell = linkWord.spell;
        }
        // Plays the chosen spelling through WordManager.playEnglishSound. With no current word,
        // nothing plays.
        WordManager.instance().playEnglishSound(spell);
    }

    private void setupWebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Colour 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
                });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the URL in the same view and returning true keeps link clicks inside
                // this WebView rather than passing them to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    private void updateTitle() {
        tvTitle.setText(currCon.getTitle());
        // Shows the number of unchecked words in parentheses beside the folder title, for example
        // (12).
        tvCount.setText("(" + currCon.getUncheckedCount() + ")");
    }

    private void showAddWordDialog() {
        Utils.promptView(this, ResTool.convert(R.string.add_a_word), R.drawable.ic_note_add_black_36,
                R.layout.dialog_add_word, new Utils.OnPromptViewListener() {
                    public void onPromptOk(View view) {
                        EditText spell = (EditText) view.findViewById(R.id.tfSpell);
                        EditText mean = (EditText) view.findViewById(R.id.tfMean);
                        Word word = new Word(spell.getText().toString(), mean.getText().toString());
                        // Adds the word to the active folder and refreshes its counts before the
                        // list reloads, so the title count includes the new word.
                        manager.getWordContainerManager().getActiveWordContainer().addWord(word);
                        manager.getWordContainerManager().getActiveWordContainer().updateCountInfo();
                        updateWordList();
                        isChanged = true;
                    }

                    public void onPromptCancel() {
                    }
                });
    }

    public String getTextData() {
        // Raw text of the whole folder with DELIMITER between fields; email and clipboard export
        // both use it.
        return DataUtils.getRawText(currCon, DELIMITER);
    }

    private void sendToEmail() {
        String s = getTextData();
        DataUtils.sendEmail(this, "유니딕트 단어장 : " + currCon.getTitle(), s);
    }

    private void copyToClipboard() {
        ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipMan.setText(getTextData());
    }


    private void saveFolder() {
        // Without storage permission, the permission screen opens and the export stops; the user
        // must start it again afterwards.
        if (!hasPermissions()) {
            startActivity(new Intent(getApplicationContext(), PermissionActivity.class));
            return;
        }
        DataUtils.checkSDCardFolder(this);
        if (!DataUtils.isSDCardExists()) {
            Utils.toast(this, ResTool.convert(R.string.need_sdcard_to_export));
            return;
        }
        // Two choices: position 0 exports a file in the Excel format, and position 1 copies the
        // folder text to the clipboard.
        final String[] menus = {ResTool.convert(R.string.excel, ResTool.convert(R.string.export_data_template)),
                ResTool.convert(R.string.save_clipboard),
        };
        AlertDialog.Builder  builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setIcon(R.drawable.ic_save_black_36);
        builder.setTitle(ResTool.convert(R.string.export_data) + " /UniDict/");
        CustomAlertDialogListAdapter customAdapter = new CustomAlertDialogListAdapter(this, menus);
        builder.setAdapter(customAdapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                if (item == 1) {
                    copyToClipboard();
                } else {
                    // The file name is the folder title made file-safe plus the extension
                    // exts[item]; for item 0 that is .xls. An existing file is replaced only after
                    // the user confirms.
                    final String filename = DataUtils.fixFileName(currCon.title) + exts[item];
                    final String path = DataUtils.getSDCardSaveFilePath(filename);
                    if (new File(path).exists()) {
                        Utils.confirm(MyFolderViewActivity.this, filename + ResTool.convert(R.string.overwrite_file), new Utils.OnConfirmListener() {
                            public void onConfirm(boolean ok) {
                                if (ok) save(item, path);
                            }
                        });
                    } else {
                        save(item, path);
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void save(int format, String path) {
        boolean ok = false;
        // Only FORMAT_EXCEL and FORMAT_TXT write a file. Any other format leaves ok false and
        // reports failure.
        switch (format) {
            case FORMAT_EXCEL:
                ok = DataUtils.saveExcel(currCon, path);
                break;
            case FORMAT_TXT:
                ok = DataUtils.saveTXT(currCon, path);
                break;
        }
        if (ok) {
            DataUtils.scanFile(this, new File(path));
            Utils.toast(this, ResTool.convert(R.string.export_ok));
        } else {
            Utils.toast(this, ResTool.convert(R.string.export_fail));
        }
    }

    private boolean hasPermissions() {
        int res = 0;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Returns false at the first permission not granted. With the single entry here, that is
        // write access to external storage.
        for (String perms : permissions) {
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    private void movePrevWord() {
        if (currWord == null)
            return;
        // A word is still visible when the view shows all words or favourites (the word pane
        // changes no star), or when its checked state matches the view.
        boolean checkedVisible = listShowMode == LIST_SHOW_MODE_ALL || listShowMode == LIST_SHOW_MODE_FAVOR || currWord.checked == (listShowMode == LIST_SHOW_MODE_CHECKED);
        // When the word is still visible and at index 0, nothing happens. When it is no longer
        // visible, for example checked while the view shows only unchecked words, the reloaded
        // cursor has lost its row. The index is then kept, and the row that moved into that slot
        // is loaded.
        if (!checkedVisible || currWordIndex != 0) {
            if (checkedVisible)
                currWordIndex--;
            // The cursor is read from the adapter each time, since reloads and filtering replace
            // it.
            WordListAdapter adapt = (WordListAdapter) getListAdapter();
            Cursor cursor = adapt.getCursor();
            currWord = currCon.getWord(cursor, currWordIndex);
            if (currWord == null) {
                updateEmbedWordView();
                return;
            }
            int index = dictTab.currDictionary;
            Utils.replenishPhonetic(currWord);

            if (index == WordManager.DIC_EMBED_EE) {
                // In English-English mode the link history restarts from the new word, and
                // linkWord falls back to the folder word when the dictionary has no entry for it.
                embedHistory.resetWithFirstWord(currWord.spell);
                linkWord = manager.getEEDictionary().getWordBySpell(currWord.spell);
                if (linkWord == null)
                    linkWord = currWord;
            }
            updateEmbedWordView();

            if (autoPlaySound) {
                playCurrentWordSound();
            }
        }
    }

    private void moveNextWord() {
        if (currWord == null)
            return;
        boolean checkedVisible = listShowMode == LIST_SHOW_MODE_ALL || listShowMode == LIST_SHOW_MODE_FAVOR || currWord.checked == (listShowMode == LIST_SHOW_MODE_CHECKED);

        WordListAdapter adapt = (WordListAdapter) getListAdapter();
        Cursor cursor = adapt.getCursor();
        // Steps forward only while a next row exists: with 10 rows and currWordIndex 9, nothing
        // happens. For a word that has left the view, the index stays on the slot now holding the
        // following row, pulled back by one if it points past the end.
        if (!checkedVisible || currWordIndex + 1 < cursor.getCount()) {
            if (checkedVisible)
                currWordIndex++;
            else if (currWordIndex >= cursor.getCount())
                currWordIndex--;
            currWord = currCon.getWord(cursor, currWordIndex);
            if (currWord == null) {
                updateEmbedWordView();
                return;
            }
            Utils.replenishPhonetic(currWord);
            int index = dictTab.currDictionary;
            if (index == WordManager.DIC_EMBED_EE) {
                embedHistory.resetWithFirstWord(currWord.spell);
                // No fallback to the folder word here. A null linkWord makes updateEmbedWordView
                // show the folder word instead.
                linkWord = manager.getEEDictionary().getWordBySpell(currWord.spell);
            }
            updateEmbedWordView();


            if (autoPlaySound) {
                playCurrentWordSound();
            }
        }
    }

    public void showEditDialog() {
        Utils.log("show edit");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edit_dialog, (ViewGroup) findViewById(R.id.layout_root));

        final EditText editWord = (EditText) layout.findViewById(R.id.etWord);
        final EditText editMean = (EditText) layout.findViewById(R.id.etMean);

        int index = dictTab.currDictionary;
        // The fields start empty when no word is shown; the pane's edit button checks currWord
        // before opening this dialog.
        String spell = "", mean = "";
        if (currWord != null) {
            spell = currWord.spell;
            mean = currWord.mean;
        }
        editWord.setText(spell);
        editMean.setText(mean);

        AlertDialog.Builder  builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.modify));
        builder.setIcon(R.drawable.ic_edit_black_24dp);
        builder.setView(layout);
        builder.setPositiveButton(ResTool.convert(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Edits the shown Word in place and saves it to the active folder. The list itself
                // is not reloaded here, so rows show the change on the next reload.
                currWord.spell = editWord.getText().toString();
                currWord.mean = editMean.getText().toString();
                Utils.log("currmean=" + currWord.mean);
                manager.getWordContainerManager().getActiveWordContainer().updateWord(currWord);
                changeDicTab(5);

                updateEmbedWordView();
            }
        });
        builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        // Opens the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void changeDicTab(int index) {
    }

    private void viewWord(Word word) {
        currWord = word;
        if (currWord == null) return;
        int dicIndex = dictTab.currDictionary;

        // Phonetics are filled in only for embedded dictionaries; the web path uses only the
        // spelling.
        if (manager.isEmbedDictionary(dicIndex)) {
            Utils.replenishPhonetic(currWord);
        }

        if (autoPlaySound) {
            playCurrentWordSound();
        }

        setMode(manager.isEmbedDictionary(dicIndex) ? Mode.EMBED : Mode.WEB);
        refreshWordView();
    }

    private void removeCurrWord() {
        // Nothing is removed without a current word or when the folder is empty.
        if (currWord == null || currCon.totalCount == 0)
            return;
        WordListAdapter adapt;
        Cursor pCursor = null;

        currCon.removeWord(currWord);

        updateWordList();
        adapt = (WordListAdapter) getListAdapter();
        pCursor = adapt.getCursor();
        // Keeps currWordIndex within the reloaded cursor. Removing the last of 5 rows (index 4)
        // leaves 4 rows, so the index becomes 3. Removing the only row gives -1, which clears
        // currWord and returns to the list.
        if (currWordIndex >= pCursor.getCount()) {
            currWordIndex--;
        }
        if (currWordIndex == -1) {
            currWord = null;
        } else {
            currWord = currCon.getWord(pCursor, currWordIndex);
        }
        updateEmbedWordView();

        isChanged = true;
        if (currWord == null) {
            setMode(Mode.LIST);
        }

    }

    /**
     * Picks the cursor for the current view. All, checked and unchecked differ only in the flags
     * passed in. The favourites view has its own query.
     */
    private Cursor getCurrentModeListCursor(String keyword) {
        if (listShowMode == LIST_SHOW_MODE_ALL)
            return currCon.getListCursorWithChecked(manager.getFolderSortMode(), false, false, keyword);
        if (listShowMode == LIST_SHOW_MODE_FAVOR)
            return currCon.getListCursorWithFavor(manager.getFolderSortMode(), keyword);
        return currCon.getListCursorWithChecked(manager.getFolderSortMode(), true, listShowMode == LIST_SHOW_MODE_CHECKED, keyword);
    }

    // always in alphabetical order
    private Cursor getCurrentModeAlphabetListCursor(String keyword) {
        // In the all mode the keyword is not passed on; onPopup passes an empty keyword anyway.
        if (listShowMode == LIST_SHOW_MODE_ALL)
            return currCon.getListCursor(IWordContainer.SortMode.Alphabet);
        if (listShowMode == LIST_SHOW_MODE_FAVOR)
            return currCon.getListCursorWithFavor(IWordContainer.SortMode.Alphabet, keyword);
        return currCon.getListCursorWithChecked(IWordContainer.SortMode.Alphabet, true, listShowMode == LIST_SHOW_MODE_CHECKED, keyword);
    }

    /**
     * The list's current unfiltered cursor, also read by playListener for the row count. Filtering
     * swaps the adapter's cursor but leaves this field unchanged.
     */
    private Cursor wordCursor;

    private void updateWordList() {
        // Counts are refreshed first so the title shows the current unchecked total.
        currCon.updateCountInfo();
        updateTitle();

        adapt = (WordListAdapter) getListAdapter();
        wordCursor = getCurrentModeListCursor("");
        // In edit mode the selection is rebuilt over the new cursor and select-all is cleared,
        // since row positions may have shifted.
        if (editMode) {
            cursorSelection = new CursorSelection(wordCursor);
            updateSelectionCount();
            checkBoxAll.setChecked(false);
        }
        if (adapt == null) {
            adapt = new WordListAdapter(this, wordCursor);
            // The filter provider re-queries the folder for the current view mode with the typed
            // keyword, so the folder's query does the filtering rather than an in-memory pass.
            adapt.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    String keyword = constraint.toString();
                    return getCurrentModeListCursor(keyword);

                }
            });
            setListAdapter(adapt);
        } else {
            // CursorAdapter.changeCursor closes the previous cursor, so nothing else may keep
            // reading it.
            adapt.changeCursor(wordCursor);
        }

        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        // Each keystroke filters the list through the provider above.
        edtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapt.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //hide key pad after type search keyword
        edtKeyword.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter hides the keyboard and consumes the key; other editor actions are not
                // handled here.
                if (event != null)
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        hideKeyboard(edtKeyword);
                        return true;
                    }
                return false;
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtKeyword.setText("");
            }
        });
    }

    private void updateEmbedWordView() {
        TextView tvSpell = (TextView) findViewById(R.id.tv_spell);
        TextView tvPhonetic = (TextView) findViewById(R.id.tv_phonetic);
        TextView tvMean = (TextView) findViewById(R.id.tv_mean);
        CheckBoxEx chkBox = (CheckBoxEx) findViewById(R.id.checkbox);

        // With no word, the pane is blanked and its check box disabled.
        if (currWord == null) {
            tvSpell.setText("");
            tvPhonetic.setText("");
            tvMean.setText("");
            chkBox.setChecked(false);
            chkBox.setEnabled(false);
            return;
        }

        int index = dictTab.currDictionary;
        // DIC_EMBED_EE shows the looked-up link word, which takes the checked state of the folder
        // word.
        boolean isLink = index == WordManager.DIC_EMBED_EE && linkWord != null;
        Word word = null;
        if (isLink) {
            Utils.replenishPhonetic(linkWord);
            linkWord.checked = currWord.checked;
            word = linkWord;
        } else {
            word = currWord;
        }

        tvSpell.setTypeface(null, word.checked ? Typeface.ITALIC : Typeface.NORMAL);
        String spell = word.spell;

        // The origin note appears once at least one link has been followed. After opening run and
        // clicking sprint, the history holds two entries and the spelling reads sprint
        // (origin:run).
        if (isLink && embedHistory.size() > 1) spell += " (origin:" + currWord.spell + ")";
        tvSpell.setText(spell);
        tvPhonetic.setText(Utils.phoneticFormat(word.phonetic));
        if (index == WordManager.DIC_EMBED_EE) {
            // The link method is created once and reused, so each redraw keeps the same click
            // handler.
            if (linkMethod == null) {
                linkMethod = new DicLinkMovementMethod(this, this);
            }
            // English-English meanings are rendered by the history with clickable links that call
            // onLinkClick. Other embedded dictionaries get plain text from getEmbedDicMean.
            embedHistory.updateEmbedWord(word, tvMean, this, linkMethod);
        } else {
            String mean = manager.getEmbedDicMean(index, word.spell, word.mean);
            Utils.log("currmean==" + mean);
            tvMean.setText(mean);
        }

        chkBox.setEnabled(true);
        chkBox.setChecked(word.checked);
    }


    /**
     * Redraws the pane for the current mode. In LIST mode, or when there is no word, there is
     * nothing to draw.
     */
    private void refreshWordView() {
        if (currWord == null) {
            return;
        }

        if (mode == Mode.EMBED) {
            updateEmbedWordView();
        } else if (mode == Mode.WEB) {
            refreshWebView();
        }
    }


    private void refreshWebView() {
        if (currWord == null) {
            return;
        }

        int index = dictTab.currDictionary;
        String spell = currWord.spell;
        webView.clearHistory();
        WebDictionary.viewWord(webView, index, spell);
    }


    @Override
    public void onAlertDialogSelected(IconAlertDialog dialog, int index) {
        // The chosen index picks the study activity. REQUEST_DATA_CHANGED makes onActivityResult
        // refresh the list when it returns.
        Intent intent = new Intent(this, studyClasses[index]);
        startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
    }

    private void showWordViewOptions() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        LayoutInflater inflater = getLayoutInflater();
        final View subView = inflater.inflate(R.layout.dialog_quiz_settings,
                null);
        // A single setting row, sound, whose volume slider SettingsAdapter builds.
        ListView settingList = ((ListView) subView.findViewById(R.id.listView1));
        settingList.setAdapter(new SettingsAdapter(this, ResTool.convert(new int[]{
                R.string.sound,
        })));
        builder.setView(subView);
        builder.setTitle(ResTool.convert(R.string.options));
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
        final AlertDialog dlg = builder.create();
        // The layout's own cancel button closes the dialog, since no dialog buttons are set.
        subView.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });

        dlg.show();
    }

    private void showListViewOptions() {
        String menus[] = Utils.resourceArrayToStringArray(this, new int[]{
                R.string.sort_order,
                R.string.check_all,
                R.string.uncheck_all,
                R.string.delete_checked_words,
                R.string.remove_duplicate_words});
        // The import and export rows are appended after the resource strings, so they land at
        // positions 5 and 6, matching IMPORT and SAVE.
        final List<String> list = new ArrayList<String>(Arrays.asList(menus));
        list.add(ResTool.convert(R.string.import_data) + " /UniDict/");
        list.add(ResTool.convert(R.string.export_data) + " /UniDict/");
        menus = new String[list.size()];
        list.toArray(menus);
        // The sort mode at opening time; on cancel it is compared with the current mode to decide
        // whether the list needs reloading.
        final IWordContainer.SortMode tempSortMode = manager.getFolderSortMode();
        AlertDialog.Builder  builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
        builder.setTitle(ResTool.convert(R.string.options));
        CustomAlertDialogListAdapter adapter = new CustomAlertDialogListAdapter(this, menus, true, manager);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WordManager manager = WordManager.instance();
                WordContainer con = manager.getWordContainerManager().getActiveWordContainer();

                switch (which) {
                    case SORT_ABC:
                        // The sort mode is stored through the manager and the keyword cleared, so
                        // the list comes back sorted and unfiltered.
                        manager.setSortMode(MyFolderViewActivity.this, IWordContainer.SortMode.Alphabet);
                        updateWordList();
                        edtKeyword.setText("");
                        break;
                    case CHECK_ALL:
                        // The bulk check, uncheck and removal entries act through the active
                        // container and then reload the list.
                        con.setCheckAll(true);
                        updateWordList();
                        break;
                    case UNCHECK_ALL:
                        con.setCheckAll(false);
                        updateWordList();
                        break;
                    case REMOVE_CHECKED:
                        con.removeChecked();
                        updateWordList();
                        break;
                    case REMOVE_DUPLICATED:
                        con.removeDuplicated();
                        updateWordList();
                        break;
                    case IMPORT:
                        showImportMenu();
                        break;
                    case SAVE:
                        saveFolder();
                        break;
                }
            }
        });
        builder.setNegativeButton(Utils.resourceString(this, R.string.dialog_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (tempSortMode != manager.getFolderSortMode()) {
                    updateWordList();
                }
                edtKeyword.setText("");
            }
        });
        builder.show();
    }

    private void moveToMyFolderPopup(final Word word, final boolean isCopy) {
        if (word == null) return;

        folderSelectPopup =
                new FolderSelectPopup(this,
                        ResTool.convert(isCopy ? R.string.copy : R.string.move),
                        isCopy ? R.drawable.ic_file_copy_black_36 : R.drawable.ic_input_black_24dp,
                        new FolderSelectPopup.OnFolderSelectListener() {
                            public void onFolderSelect(int index) {
                                WordContainer con = manager.getWordContainerManager().getWordContainerAt(index);
                                // The target folder is opened only for this add and then closed
                                // again; the active folder stays open.
                                con.open();
                                con.addWord(word, true, true);
                                con.updateCountInfo();
                                con.close();

                                // A move also removes the word from this folder and clears
                                // currWord, since the pane can no longer show it.
                                if (!isCopy) {
                                    currCon.removeWord(word);
                                    currWord = null;
                                }

                                if (isCopy) {
                                    Utils.setCopyFolderId(MyFolderViewActivity.this, index);
                                } else {
                                    Utils.setMoveFolderId(MyFolderViewActivity.this, index);
                                }

                                setMode(Mode.LIST);

                                updateWordList();
                                if (edtKeyword.length() > 0)
                                    adapt.getFilter().filter(edtKeyword.getText().toString());
                                manager.sendMessage(MyFolderViewActivity.this, "notiChangeFolderList", null);
                                // Besides the folder list notice, a historyDelete message with an
                                // empty argument is sent.
                                manager.sendMessage(MyFolderViewActivity.this, "historyDelete", "");
                            }

                            public void onFolderSelectOkButtonClick() {}
                        }
                        , isCopy ? Utils.getCopyFolderId(MyFolderViewActivity.this) : Utils.getMoveFolderId(MyFolderViewActivity.this)
                        , isCopy ? 1 : 2);
    }


    private void showWordOption(final Word word) {
        AlertDialog.Builder  builder = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(ResTool.convert(R.string.options));
        builder.setIcon(R.drawable.ic_settings_applications_black_36dp);
        String[] menus = ResTool.convert(new int[]{
                R.string.delete,
                R.string.copy,
                R.string.move,
                R.string.edit,
        });

        int icons[] = {
                R.drawable.ic_delete_black_36,
                R.drawable.ic_file_copy_black_36,
                R.drawable.ic_input_black_24dp,
                R.drawable.ic_edit_black_36,};
        builder.setAdapter(new CustomAlertDialogListAdapter(this, menus, icons), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DELETE:
                        // Deletion goes through removeCurrWord, so the option word becomes the
                        // current word first.
                        currWord = word;
                        removeCurrWord();
                        break;
                    case COPY:
                        moveToMyFolderPopup(word, true);
                        break;
                    case MOVE:
                        moveToMyFolderPopup(word, false);
                        break;
                    case EDIT:
                        // The shared edit dialog reports back through onComplete, which reloads
                        // the list.
                        DialogUtils.showEditDialog(MyFolderViewActivity.this, word, MyFolderViewActivity.this);
                        break;
                    case NOTIFICATION:
                        // Builds a notification that is dismissed on tap, titled with the spelling
                        // and showing the meaning; tapping it opens RootActivity. The word id,
                        // cast to int, is the notification id, so repeating this for the same word
                        // replaces the earlier notification.
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(MyFolderViewActivity.this)
                                        .setSmallIcon(R.drawable.ic_smallnoti).setTicker("Notify").setContentTitle(word.spell).setContentText(word.mean);
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(MyFolderViewActivity.this.getResources(),
                                R.drawable.ic_launcher));
                        Intent i = new Intent(MyFolderViewActivity.this, RootActivity.class);
                        PendingIntent pending =
                                PendingIntent.getActivity(MyFolderViewActivity.this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pending);
                        mBuilder.setAutoCancel(true);
                        Notification n = mBuilder.build();

                        mNotifyMgr.notify((int) word.id, n);

                        break;
                }
                // Whatever was chosen, a typed keyword is applied again, so the list stays
                // filtered after the reloads above.
                if (edtKeyword.length() > 0)
                    adapt.getFilter().filter(edtKeyword.getText().toString());
            }
        });
        builder.setNegativeButton(ResTool.okString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        builder.show();
    }

    /**
     * Binds list cursor rows to item_checked views and turns each row into a Word kept as the
     * row's tag. The row handles taps, its box writes the favourite or checked state to the
     * folder, and a separate selection box drives cursorSelection in edit mode.
     */
    class WordListAdapter extends CursorAdapter implements Filterable, OnClickListener {

        public WordListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        /**
         * The option button is tagged with its row view, whose own tag is the row's Word, so two
         * getTag calls reach the word.
         */
        private OnClickListener wordOptionListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Word word = (Word) ((View) view.getTag()).getTag();
                showWordOption(word);
            }
        };

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_checked, null);
            View btn = view.findViewById(R.id.btn_word_option);
            // The listener is set once per new view. bindView refreshes the row's tag, so recycled
            // rows open options for their current word.
            btn.setOnClickListener(wordOptionListener);
            btn.setTag(view);
            return view;
        }

        @Override
        public void onClick(View view) {
            // Row taps are ignored in edit mode, where only the selection boxes act.
            if (editMode) return;
            Word word = (Word) view.getTag();

            int index = dictTab.currDictionary;
            if (index == WordManager.DIC_EMBED_EE) {
                linkWord = manager.getEEDictionary().getWordBySpell(word.spell);
                embedHistory.resetWithFirstWord(word.spell);
            }
            currWordIndex = word.index;

            Intent intent = new Intent(MyFolderViewActivity.this, FlashCardActivity.class);
            // FlashCardActivity gets the word's index in alphabetical order and the view mode. The
            // request code makes onActivityResult reload the list on return.
            intent.putExtra("idx", manager.getWordContainerManager().getActiveWordContainer().getIndexOf(word, IWordContainer.SortMode.Alphabet));
            intent.putExtra("chMode", listShowMode);
            intent.putExtra("input", "yes");
            startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Cursor columns are read by position: 0 id, 1 spelling, 2 meaning, 3 phonetic, 4
            // checked, 5 favor. Checked and favor are true only for the value 1.
            long id = cursor.getLong(0);
            String spell = cursor.getString(1);
            boolean checked = cursor.getInt(4) == 1;
            boolean favor = cursor.getInt(5) == 1;
            Word word = new Word();
            word.id = id;
            word.spell = spell;
            word.mean = cursor.getString(2);
            word.phonetic = cursor.getString(3);
            word.checked = checked;
            word.favor = favor;
            // The cursor position is kept so a tap can set currWordIndex.
            word.index = cursor.getPosition();

            view.setTag(word);
            view.setOnClickListener(this);

            TextView tvSpell = (TextView) view.findViewById(R.id.textView1);
            tvSpell.setText(spell);
            // In the favourites view, checked words are not shown in italics, since the box there
            // is a star.
            if (listShowMode != LIST_SHOW_MODE_FAVOR)
                tvSpell.setTypeface(null, word.checked ? Typeface.ITALIC : Typeface.NORMAL);
            else
                tvSpell.setTypeface(null, Typeface.NORMAL);

            // One box serves as a star in the favourites view and as the checked box elsewhere.
            // Its image, tint and listener are reset on every bind because views are recycled.
            if (listShowMode == LIST_SHOW_MODE_FAVOR) {
                final CheckBoxEx chkBox = (CheckBoxEx) view.findViewById(R.id.checkBox1);
                chkBox.setImage(R.drawable.ic_star_yellow_24dp, R.drawable.ic_star_border_white_24dp);
                ImageViewCompat.setImageTintList(chkBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.yellow)));
                chkBox.setTag(word);
                chkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tvSpell = (TextView) ((ViewGroup) view.getParent()).findViewById(R.id.textView1);
                        Word word = (Word) view.getTag();
                        word.favor = ((CheckBoxEx) view).isChecked();
                        // Saves the favourite state to the folder and reloads; in the favourites
                        // view, an unstarred word then leaves the list.
                        manager.getWordContainerManager().getActiveWordContainer().setFavor(word.id, word.favor);
                        tvSpell.setTypeface(null, Typeface.NORMAL);
                        isChanged = true;
                        updateWordList();
                        updateTitle();
                    }
                });
                chkBox.setChecked(word.favor);
            } else {
                CheckBoxEx chkBox = (CheckBoxEx) view.findViewById(R.id.checkBox1);
                chkBox.setImage(R.drawable.ic_check_box_black_36, R.drawable.ic_check_box_outline_blank_black_36);
                ImageViewCompat.setImageTintList(chkBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.back_gray_norm)));
                chkBox.setTag(word);
                chkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tvSpell = (TextView) ((ViewGroup) view.getParent()).findViewById(R.id.textView1);
                        Word word = (Word) view.getTag();
                        word.checked = ((CheckBoxEx) view).isChecked();
                        // Saves the checked state and reloads, so in the checked or unchecked view
                        // the row drops out.
                        manager.getWordContainerManager().getActiveWordContainer().setChecked(word.id, word.checked);
                        tvSpell.setTypeface(null, word.checked ? Typeface.ITALIC : Typeface.NORMAL);
                        isChanged = true;
                        updateWordList();
                        updateTitle();
                    }
                });
                chkBox.setChecked(word.checked);
            }

            // Edit mode hides the option button and shows the selection box. The box's tag is the
            // cursor position, which serves as the key in cursorSelection.
            view.findViewById(R.id.btn_word_option).setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            CheckBox chkBox = (CheckBox) view.findViewById(R.id.checkBox);
            chkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
            chkBox.setTag(cursor.getPosition());
            if (editMode) {
                // The selection is read only in edit mode; outside it the box is hidden and its
                // state is left as it is.
                chkBox.setChecked(cursorSelection.getSelected(cursor.getPosition()));
            }
            chkBox.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    CheckBox chkBox = (CheckBox) view;
                    int position = (int) view.getTag();
                    cursorSelection.setSelected(position, chkBox.isChecked());
                    updateSelectionCount();
                }
            });
        }


    }


    /**
     * Builds a dialog listing the view's words alphabetically in lettered sections, with a strip
     * of letters and a side selector for jumping. The mapIndex filled here is what every jump
     * control scrolls to. With no rows, the method returns before show, so no dialog appears.
     */
    public void onPopup(View view) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.search_word_popup, null);
        AlertDialog.Builder  builder = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setIcon(R.drawable.icon_search_white);
        builder.setView(layout);

        // Section titles come from the alphabet_list array resource. They label both the strip and
        // the sections, and mapIndex is keyed by them.
        String[] defaultValues = layout.getResources().getStringArray(
                R.array.alphabet_list);

        builder.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        FlowLayout parallel = (FlowLayout) layout.findViewById(R.id.parallel);

        for (int i = 0; i < defaultValues.length; i++) {
            final TextView tv = new TextView(this);
            tv.setText(defaultValues[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(25, 0, 25, 0);
            tv.setIncludeFontPadding(false);
            tv.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching or dragging over a letter scrolls the list to that letter's row in
                    // mapIndex.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE
                            || event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
                        listview.setSelectionFromTop(mapIndex.get(tv.getText().toString()), 0);
                    return false;
                }
            });
            parallel.addView(tv);

        }

        listview = (SectionedListView) layout.findViewById(R.id.sectionedListView1);

        // Create an empty adapter we will use to display the loaded data.

        adapter = new SectionedAdapter<String>() {
            @Override
            public View getSectionView(Section section, View convertView, ViewGroup parent) {
                View view = View.inflate(parent.getContext(), R.layout.section_header, null);
                TextView textView = (TextView) view;
                textView.setText(section.getTitle());
                textView.setBackgroundColor(0xffcccccc);
                view.setOnClickListener(null);
                return view;
            }

            @Override
            public View getItemView(Section section, String item, View convertView, ViewGroup parent) {
                View view = View.inflate(parent.getContext(), R.layout.item_simple_textview, null);
                TextView textView = (TextView) view;
                textView.setText(item);
                textView.setBackgroundColor(0x00000000);
                return view;
            }
        };
        final EditText edtKeyword = (EditText) layout.findViewById(R.id.edtKeyword);
        edtKeyword.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null)
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        searchPopupKeyword(edtKeyword);
                        return true;
                    }
                return false;
            }
        });
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtKeyword.setText("");
            }
        });
        Button btnSearch = (Button) layout.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopupKeyword(edtKeyword);
            }
        });


        mapIndex = new LinkedHashMap<String, Integer>();
        String previousLetter = "";

        // first letter in A-Z of the sorted list
        Cursor customCursor = getCurrentModeAlphabetListCursor("");
        if (customCursor.getCount() == 0)
            return;
        customCursor.moveToFirst();
        do {
            String match = customCursor.getString(1);
            String regExpn =
                    "^[A-Z]*$";

            // Only the first character, upper-cased, is tested. For rows 3d, ant, apple, bee the
            // loop stops at ant with previousLetter A, leaving the cursor on that row so section
            // filling starts there.
            CharSequence inputStr = match.substring(0, 1).toUpperCase();

            Pattern pattern = Pattern.compile(regExpn);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                previousLetter = match.substring(0, 1).toUpperCase();
                break;
            }
        } while (customCursor.moveToNext());
        int pos = 0;
        boolean first = false;
        for (int i = 0; i < defaultValues.length; i++) {

            // create a section
            final Section section = new Section();
            section.setTitle(defaultValues[i]);

            List<String> items = new ArrayList<String>();

            // save the position of the letter group: its header row, the adapter's row count so far
            if (mapIndex.get(defaultValues[i]) == null) {
                mapIndex.put(defaultValues[i], adapter.getCount());
            }
            // Sections before previousLetter get a placeholder. From previousLetter on, first
            // stays true, and each section takes consecutive rows whose upper-cased first letter
            // equals its title; the first row that does not match is left for the next section. In
            // the example, A takes ant and apple, B takes bee, and C finds the cursor past the
            // end.
            if (first || defaultValues[i].equals(previousLetter)) {
                // add the list of word as items to the section
                int count = 0;
                while (true) {
                    count++;
                    try {
                        String word = customCursor.getString(1);
                        if (word.substring(0, 1).toUpperCase().equals(defaultValues[i])) {
                            items.add(word);
                            if (customCursor.moveToNext()) {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        // cursor is past the last row
                    }
                    // mapIndex holds the section's header row, so the letter strip and the side
                    // selector jump to the start of each letter group.
                    pos += count;
                    // A section left with no words gets an empty item so its title still shows.
                    if (items.size() == 0) {
                        items.add("");
                        pos++;
                    }
                    adapter.addSection(section, items);
                    first = true;
                    break;
                }
            } else {
                // placeholder item for an empty section
                items.add("");
                pos++;
                adapter.addSection(section, items);
            }
        }

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String word = adapter.getItem(position).toString();
                // Placeholder rows carry an empty string and do nothing when tapped.
                if (word.isEmpty()) return;
                // The tapped spelling is looked up in the active folder, and its alphabetical
                // index opens the flash card, just as a row tap in the main list does.
                Word clickedWord = manager.getWordContainerManager().getActiveWordContainer().getWordBySpell(adapter.getItem(position).toString());
                Intent intent = new Intent(MyFolderViewActivity.this, FlashCardActivity.class);
                intent.putExtra("idx", manager.getWordContainerManager().getActiveWordContainer().getIndexOf(clickedWord, IWordContainer.SortMode.Alphabet));
                intent.putExtra("chMode", listShowMode);
                intent.putExtra("input", "yes");
                startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
            }
        });

        // fast scroller
        final SideSelector selector = (SideSelector) layout.findViewById(R.id.side_selector);
        selector.setListView(listview);


        selector.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float yLocation = 0;
                int selectorHeight = selector.getPaddedHeight();
                yLocation = (int) event.getY();

                // The touch height picks a letter. With a padded height of 520 px and a touch at
                // y=130, yFraction is 0.25 and yValue is 6.5, so index 6, G, is the target.
                float yFraction = yLocation / selectorHeight;
                float yValue = yFraction * ALPHABET.length;
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    SectionedAdapter adapter = ((SectionedAdapter) listview.getAdapter());
                    int position = adapter.getPositionForSection((int) yValue);

                    // When the adapter reports no section at that index, the touch is consumed
                    // without scrolling.
                    if (position == -1) {
                        return true;
                    }
                    // A touch below the padded area gives an index of 26 or more and is skipped.
                    if ((int) yValue < ALPHABET.length) {
                        listview.setSelectionFromTop(mapIndex.get(ALPHABET[(int) yValue]), 0);
                    }
                }
                return true;
            }
        });

        builder.show();
    }

    public void searchPopupKeyword(EditText etSearch) {
        String myString = etSearch.getText().toString().toLowerCase();

        // Compares whole spellings regardless of case and scrolls so a matching row sits 90 px
        // from the top. With several matches the last one wins, since the loop does not stop.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (myString.equals(adapter.getItem(i).toString().toLowerCase())) {
                listview.setSelectionFromTop(i, 90);
            }
        }
        hideKeyboard(etSearch);
    }

    public void hideKeyboard(EditText edtKeyword) {
        InputMethodManager mgr = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(edtKeyword.getWindowToken(), 0);
    }

    @Override
    public void onComplete() {
        // Called by the shared edit dialog after it saves; reloads the list and applies the
        // keyword again.
        updateWordList();
        if (edtKeyword.length() > 0)
            adapt.getFilter().filter(edtKeyword.getText().toString());
    }

    public class ExtFileFilter implements FilenameFilter {
        private String ext;

        public ExtFileFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File dir, String name) {
            // Only the file name is lower-cased, so ext must be given in lower case: with .txt,
            // Words.TXT matches.
            return name.toLowerCase().endsWith(ext);
        }
    }

    private void showImportMenu() {
        if (!hasPermissions()) {
            startActivity(new Intent(getApplicationContext(), PermissionActivity.class));
            return;
        }
        if (!DataUtils.isSDCardExists()) {
            Utils.toast(this, ResTool.convert(R.string.need_sdcard_to_import));
            return;
        }

        String menus[] = ResTool.convert2(
                new int[]{
                        R.string.study_bank,
                        R.string.study_bank_my,
                        R.string.clipboard,
                },
                ResTool.convert(R.string.import_data_template)
        );
        AlertDialog.Builder  builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setIcon(R.drawable.ic_move_to_inbox_black_36);
        builder.setTitle(ResTool.convert(R.string.import_data) + " /UniDict/");
        CustomAlertDialogListAdapter adapter = new CustomAlertDialogListAdapter(this, menus);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        // Modes 0 and 1 open the study bank for this folder. REQUEST_DATA_CHANGED
                        // refreshes the list on return.
                        Intent intent = new Intent(MyFolderViewActivity.this, StudyBankActivity.class).putExtra("mode", 0).putExtra("idx", currCon.id);
                        startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent(MyFolderViewActivity.this, StudyBankActivity.class).putExtra("mode", 1).putExtra("idx", currCon.id);
                        startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
                    }
                    break;
                    case 2: {
                        // Clipboard text is imported into this folder at once and the list
                        // reloaded; the other two choices go through StudyBankActivity.
                        importFromClipboard();
                        updateWordList();
                    }
                    break;
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void importFromClipboard() {
        String s = Utils.getClipboardTextAll(this);
        // The folder title and id tell DataUtils.importString where the parsed words go.
        DataUtils.importString(s, currCon.title, currCon.id);
    }

    private void showSDFiles(final int format) {
        String folderPath = DataUtils.getSDCardUploadPath();
        File dir = new File(folderPath);
        // Lists the files in the upload folder whose names end with the chosen format's extension;
        // if none are found, a notice appears instead.
        extFiles = dir.listFiles(new ExtFileFilter(exts[format]));
        if (extFiles.length == 0) {
            Utils.toast(this, Utils.resourceString(this, R.string.no_file_exists));
            return;
        }
        String[] names = new String[extFiles.length];
        int pos = 0;
        for (File file : extFiles) {
            names[pos++] = file.getName();
        }
        AlertDialog.Builder  builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setIcon(R.drawable.ic_move_to_inbox_black_24dp);
        builder.setTitle(Utils.resourceString(this, R.string.import_data) + "/UniDict/");
        CustomAlertDialogListAdapter adapter = new CustomAlertDialogListAdapter(this, names);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File file = extFiles[which];
                String filename = file.getName();
                // The name without its last extension is passed on: animals.xls gives animals.
                int p = file.getName().lastIndexOf(".");
                filename = filename.substring(0, p);
                boolean ok = false;
                switch (format) {
                    case FORMAT_EXCEL:
                        ok = DataUtils.importExcel(file, filename, currCon.id);
                        break;
                    case FORMAT_TXT:
                        ok = DataUtils.importTXT(file, filename, currCon.id);
                        break;
                }
                if (ok)
                    updateFolderList();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Row adapter for the word pane options. Each row shows a title, and the sound row also gets a
     * volume slider added in code.
     */
    class SettingsAdapter extends ArrayAdapter<String> {
        private static final int SETTING_SOUND = 0;
        private String[] titles;

        public SettingsAdapter(Context context, String[] titles) {
            super(context, 0, titles);
            this.titles = titles;
            setup();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_quiz_setting, null);
            }
            TextView tvText = (TextView) convertView.findViewById(R.id.textView1);
            tvText.setText(titles[position]);

            LinearLayout laySetting = (LinearLayout) convertView.findViewById(R.id.cell);
            // A recycled row may still hold the slider from an earlier bind; removing the second
            // child keeps at most one slider per row.
            if (laySetting.getChildCount() == 2)
                laySetting.removeViewAt(1);
            if (position == SETTING_SOUND) {
                SeekBar seekBar = new SeekBar(getContext());
                final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The slider uses ten steps per volume level. With a stream maximum of 15 it spans
                // 0 to 150, and releasing at 73 sets volume 7 by integer division. Only releasing
                // the thumb changes the volume.
                seekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
                seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
                    }

                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 60);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.rightMargin = 10;
                laySetting.addView(seekBar, lp);
            }

            return convertView;
        }

        private void setup() {
        }
    }
}
