/*
 * Drives the folder screens through Robolectric: the folder list tab, the folder view with its
 * filters, word menu, edit bar, options and index popup, and import and export through files and
 * the clipboard. It also covers the study-bank web page with its download, the Quizlet screens and
 * a few small activities. Shared static helpers find the latest AlertDialog, answer prompts, lay
 * out a ListView so a row can be reached, and build studyFolder, a nine-word folder made active
 * before MyFolderViewActivity starts. Dialog clicks and captured started-activity intents stand in
 * for user steps, while Host.idle and short sleeps let posted or worker-thread work finish before
 * each assertion.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.field;
import static com.belvatix.koreandictionary.Host.ok;
import static com.belvatix.koreandictionary.Host.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * Every dialog step in these tests acts on the most recent AlertDialog, so the click that
     * opens a dialog must come before this is called.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest prompt and presses OK. */
    static void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        ok();
    }

    static View row(MyFolderActivity folders, int position) {
        return row((ListView) folders.findViewById(R.id.folderListView), position);
    }

    /** The list's row view at this position, the list laid out tall enough to hold it. */
    static View row(ListView list, int position) {
        // An unlaid ListView has no children; the 100000-pixel height lays out every row, so
        // getChildAt, which counts from the first visible row, reaches any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        return list.getChildAt(position);
    }

    /**
     * Spell and meaning alternate in this array, so studyFolder reads it two slots at a time and
     * gets nine words.
     */
    static String[] WORDS = {"apple", "사과", "banana", "바나나", "cherry", "체리", "grape", "포도", "lemon", "레몬",
            "melon", "멜론", "orange", "오렌지", "peach", "복숭아", "pear", "배"};

    /** A new folder of nine words, banana and grape memorised, cherry and lemon starred; it is made the active folder. */
    static WordContainer studyFolder() {
        WordContainerManager manager = WordContainerManager.getInstance();
        WordContainer con = manager.addWordContainer("과일");
        con.open();
        for (int i = 0; i < WORDS.length; i += 2) {
            Word w = con.addWord(new Word(WORDS[i], WORDS[i + 1]));
            // Exactly banana and grape end up checked and cherry and lemon starred; later filter
            // counts such as 7 unchecked, 2 checked and 2 starred depend on this.
            con.setChecked(w.id, w.spell.equals("banana") || w.spell.equals("grape"));
            con.setFavor(w.id, w.spell.equals("cherry") || w.spell.equals("lemon"));
        }
        con.close();
        manager.setActiveWordContainer(con);
        return con;
    }

    /** Idles until the list shows this many rows (a keyword filter runs on a worker thread). */
    static void waitForCount(ListView list, int count) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart, about three seconds in all, running posted work each
        // time; if the count never arrives, the final assert fails showing the actual count.
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    static String spell(ListView list, int position) {
        // Reads a row's textView1 label, which shows the word's spell in these lists.
        return ((TextView) row(list, position).findViewById(R.id.textView1)).getText().toString();
    }

    static MyFolderViewActivity folderView() throws Exception {
        // The folders tab is opened first, then the study folder is added and made active, so the
        // view started last shows it.
        RootActivity root = Host.start();
        Host.tab(root, "folders");
        studyFolder();
        return Robolectric.buildActivity(MyFolderViewActivity.class).setup().get();
    }

    @Test
    public void folderViewFiltersKeywordAndMarks() throws Exception {
        MyFolderViewActivity view = folderView();
        ListView list = view.getListView();
        WordContainer con = WordContainerManager.getInstance().getActiveWordContainer();
        // By default only unchecked words are listed: nine minus banana and grape leaves 7.
        assertEquals("(7)", ((TextView) view.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(7, list.getAdapter().getCount());
        view.findViewById(R.id.btnShowAll).performClick();
        assertEquals(9, list.getAdapter().getCount());
        // Rows are in alphabetical order, so banana follows apple at position 1.
        assertEquals("banana", spell(list, 1));
        view.findViewById(R.id.btnShowChecked).performClick();
        assertEquals(2, list.getAdapter().getCount());
        view.findViewById(R.id.btnFavor).performClick();
        assertEquals("cherry", spell(list, 0));
        // Touching cherry's star box unstars it, so only lemon remains starred; alphabetical
        // position 2 is cherry, and its stored flag is now off.
        touch(row(list, 0).findViewById(R.id.checkBox1));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(con.getWordAt(2, IWordContainer.SortMode.Alphabet).favor);

        view.findViewById(R.id.btnShowAll).performClick();
        ((EditText) view.findViewById(R.id.edtKeyword)).setText("an");
        waitForCount(list, 2);
        assertEquals("orange", spell(list, 1));
        view.findViewById(R.id.btnCancel).performClick();
        waitForCount(list, 9);

        view.findViewById(R.id.btnShowUnchecked).performClick();
        // Checking apple in the unchecked list removes it at once and updates both the stored flag
        // and the count label: 7 - 1 = 6.
        touch(row(list, 0).findViewById(R.id.checkBox1));
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(con.getWordBySpell("apple").checked);
        assertEquals("(6)", ((TextView) view.findViewById(R.id.tvCount)).getText().toString());
    }

    static String title(MyFolderActivity folders, int position) {
        return ((TextView) row(folders, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void folderListNewRenameMoveDeleteAndOpen() throws Exception {
        RootActivity root = Host.start();
        MyFolderActivity folders = Host.tab(root, "folders");
        WordContainerManager manager = WordContainerManager.getInstance();
        // The loaded data holds 42 folders, with these two titles first.
        assertEquals(42, manager.getCount());
        assertEquals("내 단어장", title(folders, 0));
        assertEquals("천자문1", title(folders, 1));
        assertEquals("(8)", ((TextView) row(folders, 1).findViewById(R.id.tvCount)).getText().toString());

        folders.findViewById(R.id.btnNewFolder).performClick();
        // A blank name creates no folder; the name entered next is appended at position 42, the
        // last of 43.
        answer("  ");
        assertEquals(42, manager.getCount());
        folders.findViewById(R.id.btnNewFolder).performClick();
        answer("동사");
        assertEquals("동사", title(folders, 42));

        row(folders, 42).findViewById(R.id.btnSettings).performClick();
        AlertDialog menu = dialog();
        // Several items are clicked on the same menu, and each acts on the same folder wherever it
        // has moved to.
        shadowOf(menu).clickOnItem(2); // move to top
        assertEquals("동사", title(folders, 0));
        shadowOf(menu).clickOnItem(4); // move down
        assertEquals("동사", title(folders, 1));
        // The toast gives the new position over the total: after moving down from the top the
        // folder is second of 43.
        assertEquals("2/43 " + folders.getString(R.string.folder_moved), ShadowToast.getTextOfLatestToast());
        shadowOf(menu).clickOnItem(3); // move up
        assertEquals("동사", title(folders, 0));
        shadowOf(menu).clickOnItem(0); // rename
        answer("명사");
        assertEquals("명사", title(folders, 0));
        assertEquals("명사", manager.listWordContainer().get(0).title);

        row(folders, 0).findViewById(R.id.btnSettings).performClick();
        shadowOf(dialog()).clickOnItem(1); // delete
        ok();
        assertEquals(42, manager.getCount());
        assertEquals("내 단어장", title(folders, 0));

        // Leaves only the first two folders, so the next delete brings the count to 1 and the one
        // after that is refused.
        while (manager.getCount() > 2)
            manager.removeWordContainer(manager.getWordContainerAt(2));
        row(folders, 0).findViewById(R.id.btnSettings).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ok();
        assertEquals(1, manager.getCount());
        row(folders, 0).findViewById(R.id.btnSettings).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ok();
        assertEquals(1, manager.getCount());
        assertEquals(folders.getString(R.string.must_have_folder), ShadowToast.getTextOfLatestToast());

        // Tapping a row makes its folder active and starts MyFolderViewActivity; after the
        // deletes, row 0 is "천자문1".
        row(folders, 0).performClick();
        Intent open = shadowOf(folders).getNextStartedActivity();
        assertEquals(MyFolderViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("천자문1", manager.getActiveWordContainer().title);
    }

    static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    @Test
    public void importMenuAsksPermissionThenOffersStudyBankAndClipboard() throws Exception {
        RootActivity root = Host.start();
        MyFolderActivity folders = Host.tab(root, "folders");
        folders.findViewById(R.id.btnImport).performClick();
        // Without the storage permission the import button starts PermissionActivity instead of
        // showing its menu.
        assertEquals(PermissionActivity.class.getName(), shadowOf(folders).getNextStartedActivity().getComponent().getClassName());

        allowStorage();
        folders.findViewById(R.id.btnImport).performClick();
        shadowOf(dialog()).clickOnItem(1);
        Intent bank = shadowOf(folders).getNextStartedActivity();
        assertEquals(StudyBankActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(1, bank.getIntExtra("mode", -1));

        // Two valid lines, one of them with a phonetic, plus a line without the delimiter, which
        // is dropped, so the pasted folder gets 2 words.
        clip("apple//사과\r\nbanana//bə'nɑːnə//바나나\r\nno delimiter");
        folders.findViewById(R.id.btnImport).performClick();
        shadowOf(dialog()).clickOnItem(2);
        AlertDialog paste = dialog();
        ((EditText) paste.findViewById(R.id.tfBookName)).setText("과일");
        ok();
        WordContainerManager manager = WordContainerManager.getInstance();
        WordContainer fruit = manager.getWordContainerAt(manager.getCount() - 1);
        assertEquals("과일", title(folders, manager.getCount() - 1));
        fruit.open();
        Word banana = fruit.getWordBySpell("banana");
        assertEquals("바나나", banana.mean);
        assertEquals("bə'nɑːnə", banana.phonetic);
        assertEquals(2, fruit.getTotalCount());
    }

    @Test
    public void studyPopupStartsTheModeOnThatFolderAndAStudyResultReopensIt() throws Exception {
        RootActivity root = Host.start();
        MyFolderActivity folders = Host.tab(root, "folders");
        row(folders, 2).findViewById(R.id.btnStudy).performClick();
        AlertDialog popup = dialog();
        // The study popup offers four modes; item 2 starts the pair game and makes the row's
        // folder active.
        assertEquals(4, popup.getListView().getAdapter().getCount());
        shadowOf(popup).clickOnItem(2);
        Intent study = shadowOf(folders).getNextStartedActivity();
        assertEquals(PairGameActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("천자문2", WordContainerManager.getInstance().getActiveWordContainer().title);
        // A result tagged "study" shows a new study popup rather than the one already used.
        shadowOf(folders).receiveResult(study, android.app.Activity.RESULT_OK, new Intent().putExtra("tag", "study"));
        assertNotSame(popup, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aStudyResultAfterAFolderWasOpenedByItsRowStudiesThatFolder() throws Exception {
        RootActivity root = Host.start();
        MyFolderActivity folders = Host.tab(root, "folders");
        // Once a folder is opened by its row, a "study" result offers the popup for that folder,
        // and item 0 starts flash cards on it.
        row(folders, 2).performClick();
        Intent open = shadowOf(folders).getNextStartedActivity();
        shadowOf(folders).receiveResult(open, android.app.Activity.RESULT_OK, new Intent().putExtra("tag", "study"));
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(FlashCardActivity.class.getName(), shadowOf(folders).getNextStartedActivity().getComponent().getClassName());
        assertEquals("천자문2", WordContainerManager.getInstance().getActiveWordContainer().title);
    }

    @Test
    public void theFoldersTabMadeBeforeTheWordsAreLoadedResumesWithoutAList() throws Exception {
        RootActivity root = Host.start();
        // a restored process whose splash has not loaded the words yet
        java.lang.reflect.Field loaded = WordManager.class.getDeclaredField("context");
        loaded.setAccessible(true);
        loaded.set(WordManager.instance(), null);
        MyFolderActivity folders = Host.tab(root, "folders");
        assertNull(((ListView) folders.findViewById(R.id.folderListView)).getAdapter());
    }

    /** Chooses an entry of the menu that is showing. */
    static void pick(int entry) {
        // Idles after the click so that work posted by the menu has run before the next assertion.
        shadowOf(dialog()).clickOnItem(entry);
        Host.idle();
    }

    static void wordMenu(ListView list, int position, int entry) {
        row(list, position).findViewById(R.id.btn_word_option).performClick();
        pick(entry);
    }

    @Test
    public void folderViewAddWordAndWordMenu() throws Exception {
        MyFolderViewActivity view = folderView();
        view.findViewById(R.id.btnShowAll).performClick();
        ListView list = view.getListView();
        WordContainerManager manager = WordContainerManager.getInstance();
        WordContainer con = manager.getActiveWordContainer();
        view.findViewById(R.id.btnAddWord).performClick();
        ((EditText) dialog().findViewById(R.id.tfSpell)).setText("kiwi");
        ((EditText) dialog().findViewById(R.id.tfMean)).setText("키위");
        ok();
        assertEquals(10, list.getAdapter().getCount());
        // kiwi sorts after grape, so it lands at position 4 of the all-words list.
        assertEquals("kiwi", spell(list, 4));

        // Word menu entries: 0 deletes, 1 copies, 2 moves and 3 edits; copy and move confirm a
        // target dialog with ok, and here the target is folder 0.
        wordMenu(list, 0, 0); // delete apple
        assertEquals(9, list.getAdapter().getCount());
        assertNull(con.getWordBySpell("apple"));
        WordContainer mine = manager.getWordContainerAt(0);
        wordMenu(list, 0, 1); // copy banana to the first folder
        ok();
        // A copy leaves the source list unchanged, while the move then removes banana from it,
        // after which folder 0 counts 2 words.
        assertEquals(9, list.getAdapter().getCount());
        wordMenu(list, 0, 2); // move banana there too
        ok();
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(2, mine.getTotalCount());
        mine.open();
        assertEquals("바나나", mine.getWordBySpell("banana").mean);
        mine.close();

        wordMenu(list, 0, 3); // edit cherry
        ((EditText) dialog().findViewById(R.id.etMean)).setText("버찌");
        ok();
        assertEquals("버찌", con.getWordBySpell("cherry").mean);
    }

    @Test
    public void copyToARememberedFolderThatIsNoLongerListedCopiesNothing() throws Exception {
        MyFolderViewActivity view = folderView();
        view.findViewById(R.id.btnShowAll).performClick();
        WordContainerManager manager = WordContainerManager.getInstance();
        // the last copy went to the last folder; then a folder was deleted
        Utils.setCopyFolderId(view, manager.getCount() - 1);
        manager.removeWordContainer(manager.getWordContainerAt(0));
        wordMenu(view.getListView(), 0, 1);
        ok();
        assertEquals(9, manager.getActiveWordContainer().getTotalCount());
        assertEquals(9, view.getListView().getAdapter().getCount());
    }

    @Test
    public void optionsMenuShowsTheSortGroupOnTheFirstRowOnlyAsRowsAreReused() throws Exception {
        MyFolderViewActivity view = folderView();
        view.onSettings(null);
        ListView menu = dialog().getListView();
        android.widget.ListAdapter options = menu.getAdapter();
        // Views are made for rows 1 and 2, then row 1's view is reused for rows 0 and 3, so the
        // sort group must show on row 0 and hide on row 3 whatever the reused view held.
        View reused = options.getView(1, null, menu);
        options.getView(2, null, menu);
        assertEquals(View.VISIBLE, options.getView(0, reused, menu).findViewById(R.id.rgSortType).getVisibility());
        assertEquals(View.GONE, options.getView(3, reused, menu).findViewById(R.id.rgSortType).getVisibility());
    }

    static void option(MyFolderViewActivity view, int entry) {
        view.onSettings(null);
        pick(entry);
    }

    @Test
    public void folderViewEditBarOptionsAndStudy() throws Exception {
        MyFolderViewActivity view = folderView();
        ListView list = view.getListView();
        WordContainerManager manager = WordContainerManager.getInstance();
        WordContainer con = manager.getActiveWordContainer();
        WordContainer mine = manager.getWordContainerAt(0);
        view.onBarEdit(null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.editBar).getVisibility());
        view.findViewById(R.id.btnCopy).performClick();
        // In edit mode, copying with nothing checked only warns with a toast.
        assertEquals(view.getString(R.string.no_checked_words), ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.checkBox).performClick();
        row(list, 1).findViewById(R.id.checkBox).performClick();
        assertEquals("2", ((TextView) view.findViewById(R.id.tvAmount)).getText().toString());
        view.findViewById(R.id.btnMove).performClick();
        ok();
        // Moving the two checked rows leaves five of the seven unchecked words listed, and folder
        // 0 then counts 2.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(2, mine.getTotalCount());
        ((android.widget.CheckBox) view.findViewById(R.id.checkBoxAll)).performClick();
        view.findViewById(R.id.btnDelete).performClick();
        ok();
        assertEquals(0, list.getAdapter().getCount());
        // Select-all and delete empties the unchecked list; only banana and grape, memorised and
        // so unlisted, remain, for a total of 2.
        assertEquals(2, con.getTotalCount());
        view.findViewById(R.id.editBar).findViewById(R.id.btnCancel).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.defaultBar).getVisibility());

        // The list still shows only unchecked words, so unchecking all lists banana and grape
        // again (2), and checking all empties it.
        option(view, 2); // uncheck all
        assertEquals(2, list.getAdapter().getCount());
        option(view, 1); // check all
        assertEquals(0, list.getAdapter().getCount());
        con.addWord(new Word("kiwi", "키위"));
        con.addWord(new Word("kiwi", "참다래"));
        // The two kiwis are added unchecked; removing duplicates keeps the first, "키위", and
        // deleting memorised words removes the rest, leaving 1.
        option(view, 4); // remove duplicates
        option(view, 3); // delete memorised
        assertEquals(1, con.getTotalCount());
        assertEquals("키위", con.getWordBySpell("kiwi").mean);

        row(list, 0).performClick();
        Intent card = shadowOf(view).getNextStartedActivity();
        assertEquals(FlashCardActivity.class.getName(), card.getComponent().getClassName());
        // Tapping the only row starts flash cards at index 0 with these extras.
        assertEquals(0, card.getIntExtra("idx", -1));
        assertEquals(1, card.getIntExtra("chMode", -1));
        assertEquals("yes", card.getStringExtra("input"));

        view.onStudy(null);
        shadowOf(dialog()).clickOnItem(1);
        Intent quiz = shadowOf(view).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // onStudyGame chooses the game from the view passed in, and btnSG3 gives the spelling
        // game.
        view.onStudyGame(view.findViewById(R.id.btnSG3));
        assertEquals(SpellingGameActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        // A "study" result for the quiz shows the four-mode study popup again.
        shadowOf(view).receiveResult(quiz, android.app.Activity.RESULT_OK, new Intent().putExtra("tag", "study"));
        assertEquals(4, dialog().getListView().getAdapter().getCount());
    }

    @Test
    public void exportToExcelAndClipboardAndImportFromClipboardIntoTheFolder() throws Exception {
        MyFolderViewActivity view = folderView();
        allowStorage();
        WordContainerManager manager = WordContainerManager.getInstance();
        // The export file name is the folder title plus the extension, placed where
        // getSDCardSaveFilePath points.
        java.io.File xls = new java.io.File(DataUtils.getSDCardSaveFilePath("과일.xls"));
        view.findViewById(R.id.btnSave).performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(xls.exists());
        assertEquals(view.getString(R.string.export_ok), ShadowToast.getTextOfLatestToast());
        xls.delete();
        // An existing file is not written at once: its length stays 0 until ok on a dialog whose
        // first item names the file with the overwrite text.
        xls.createNewFile();
        view.findViewById(R.id.btnSave).performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(0, xls.length());
        assertEquals("과일.xls" + view.getString(R.string.overwrite_file), dialog().getListView().getAdapter().getItem(0));
        ok();
        assertTrue(xls.length() > 0);

        view.findViewById(R.id.btnSave).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 1 copies the folder as text; a word without a phonetic leaves an empty field
        // between two delimiters, as in "apple////사과".
        assertTrue(clipboard.getText().toString().startsWith("apple////사과\r\nbanana////바나나\r\n"));

        int folders = manager.getCount();
        clip("kiwi//키위\r\nlime//laim//라임");
        view.findViewById(R.id.btnImport).performClick();
        // Clipboard import from the folder view adds to the active folder instead of a new one: 7
        // unchecked words plus kiwi and lime gives 9 rows.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(folders, manager.getCount());
        assertEquals(9, view.getListView().getAdapter().getCount());
        assertEquals("laim", manager.getActiveWordContainer().getWordBySpell("lime").phonetic);
    }

    /** The item at the top of the list after laying it out. */
    static Object top(ListView list) {
        // A 300-pixel height makes a jump leave a definite first visible row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        return list.getAdapter().getItem(list.getFirstVisiblePosition());
    }

    @Test
    public void indexPopupJumpsToLettersSearchesAndOpensTheCard() throws Exception {
        MyFolderViewActivity view = folderView();
        view.findViewById(R.id.btnShowAll).performClick();
        view.onPopup(null);
        AlertDialog popup = dialog();
        ListView list = popup.findViewById(R.id.sectionedListView1);
        assertEquals(53, list.getAdapter().getCount());
        assertEquals("B", list.getAdapter().getItem(2));
        assertEquals("pear", list.getAdapter().getItem(32));

        android.view.ViewGroup strip = popup.findViewById(R.id.parallel);
        assertEquals(26, strip.getChildCount());
        // Touching child 16 of the letter strip, the seventeenth letter, scrolls the list to the
        // "Q" header.
        strip.getChildAt(16).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("Q", top(list));
        View selector = popup.findViewById(R.id.side_selector);
        selector.layout(0, 0, 24, 528);
        // The selector is laid out 528 pixels high; y = 4 + 520 × 12.5 / 26 = 254 sits mid-way in
        // the thirteenth of 26 equal bands, which must select "M".
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 4 + 520 * 12.5f / 26, 0));
        assertEquals("M", top(list));

        ((EditText) popup.findViewById(R.id.edtKeyword)).setText("Pear");
        // The search is expected to match regardless of case: "Pear" brings the word "pear" to the
        // row at y 95.
        popup.findViewById(R.id.btnSearch).performClick();
        top(list);
        assertEquals("pear", list.getAdapter().getItem(list.pointToPosition(5, 95)));

        // Clicking index position 25 opens the card at index 5.
        list.performItemClick(row(list, 0), 25, 25);
        Intent card = shadowOf(view).getNextStartedActivity();
        assertEquals(FlashCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(5, card.getIntExtra("idx", -1));
    }

    @Test
    public void indexPopupOfTheFavouritesListsTheStarredWords() throws Exception {
        MyFolderViewActivity view = folderView();
        view.findViewById(R.id.btnFavor).performClick();
        view.onPopup(null);
        // With the starred filter on, the index popup lists only the starred words.
        android.widget.ListAdapter index = ((ListView) dialog().findViewById(R.id.sectionedListView1)).getAdapter();
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < index.getCount(); i++)
            items.add(index.getItem(i));
        assertTrue(items.contains("cherry"));
        assertTrue(items.contains("lemon"));
        assertFalse(items.contains("apple"));
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi are set disconnected, so every network type reports offline.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void studyBankLoadsItsPageShowsTheOfflinePageAndDownloadsAWordBook() throws Exception {
        RootActivity root = Host.start();
        StudyBankActivity tab = Host.tab(root, "studybank");
        // As a tab, the study bank hides its title bar and loads the site's folder page.
        assertEquals(View.GONE, tab.findViewById(R.id.titleBar).getVisibility());
        assertEquals("https://www.studybank.co.kr/openfolder.php", shadowOf(tab.webView).getLastLoadedUrl());

        offline();
        StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class,
                new Intent().putExtra("mode", 1)).setup().get();
        WebView web = bank.webView;
        // Offline, the activity loads the bundled error page and exposes an "android" JavaScript
        // object whose getErrMessage returns the no-internet message.
        assertEquals("file:///android_asset/loading_err.html", shadowOf(web).getLastLoadedUrl());
        Object page = shadowOf(web).getJavascriptInterface("android");
        assertEquals(bank.getString(R.string.msg_err_internet), page.getClass().getMethod("getErrMessage").invoke(page));

        String item = "https://www.studybank.co.kr/myword.php?id=12";
        web.loadUrl(item);
        shadowOf(web).getWebViewClient().onPageFinished(web, item);
        // Finishing a word-book page shows the download button, which first asks for storage
        // permission through PermissionActivity.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.btnDownload).getVisibility());
        bank.findViewById(R.id.btnDownload).performClick();
        assertEquals(PermissionActivity.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());

        allowStorage();
        java.util.List<Runnable> requests = new java.util.ArrayList<>();
        // The AsyncTask executor is swapped for a list, so the download is queued but never run;
        // the reset in finally restores it for later tests.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            bank.findViewById(R.id.btnDownload).performClick();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        URLDownloader downloader = (URLDownloader) field(bank, "downloader");
        // The download address carries the page's id 12, and exactly one task was queued.
        assertEquals("https://www.studybank.co.kr/dic/dic_download.php?id=12", field(downloader, "url"));
        assertEquals(1, requests.size());
        // the site can't be had: the downloaded file is made here
        java.io.File saved = new java.io.File((String) field(downloader, "savePath"));
        // Writes the word book at savePath and calls onPostExecute directly, because the queued
        // task never ran.
        java.nio.file.Files.write(saved.toPath(), "단어//발음//뜻\r\nmoon//muːn//달\r\nstar//별\r\n".getBytes("UTF-8"));
        int before = WordContainerManager.getInstance().getCount();
        List<String> commands = AppStartTest.listen(bank);
        downloader.onPostExecute(null);
        Host.idle();
        WordContainerManager manager = WordContainerManager.getInstance();
        // The download becomes one new folder, "다운로드", at the former end with 2 words, and a
        // NotifyChangeFolderList command is heard.
        assertEquals(before + 1, manager.getCount());
        WordContainer book = manager.getWordContainerAt(before);
        assertEquals("다운로드", book.title);
        book.open();
        assertEquals("달", book.getWordBySpell("moon").mean);
        assertEquals(2, book.getTotalCount());
        assertTrue(commands.contains(WordManager.NotifyChangeFolderList));
    }

    @Test
    public void quizletSearchEndsEmptyWithoutTheApiAndASetsTermsBecomeAFolder() throws Exception {
        Host.start();
        QuizletActivity search = Robolectric.buildActivity(QuizletActivity.class).setup().get();
        // Waits up to ten seconds for the search to set an adapter; without the API it ends empty
        // with the loading bar hidden.
        for (int i = 0; i < 1000 && search.getListAdapter() == null; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertEquals(0, search.getListAdapter().getCount());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.pbarLoading).getVisibility());

        QuizletActivity.QuizletSet set = new QuizletActivity.QuizletSet(new JSONObject(
                "{\"id\":415,\"url\":\"/415/animals/\",\"title\":\"Animals\",\"created_by\":\"kim\",\"term_count\":2,\"description\":\"\"}"));
        search.setListAdapter(search.new SetAdapter(search, android.R.layout.simple_list_item_1, java.util.Arrays.asList(set)));
        // A set row reads the title followed by the term count in parentheses.
        assertEquals("Animals(2)", ((TextView) row(search.getListView(), 0)).getText().toString());

        QuizletViewActivity terms = Robolectric.buildActivity(QuizletViewActivity.class,
                new Intent().putExtra("setId", set.id).putExtra("title", set.title)).setup().get();
        assertEquals("Quizlet:Animals", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
        for (int i = 0; i < 1000 && terms.getListAdapter() == null; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        // With no terms loaded, adding a folder does nothing and the activity stays open; once
        // terms are in its private list, the same call makes a folder named after the set and
        // finishes.
        terms.onAddFolder(null);
        assertFalse(terms.isFinishing());
        @SuppressWarnings("unchecked")
        List<QuizletViewActivity.QuizletTerm> list = (List<QuizletViewActivity.QuizletTerm>) field(terms, "terms");
        JSONArray json = new JSONArray("[{\"id\":1,\"term\":\"cat\",\"definition\":\"고양이\"},{\"id\":2,\"term\":\"dog\",\"definition\":\"개\"}]");
        for (int i = 0; i < json.length(); i++)
            list.add(new QuizletViewActivity.QuizletTerm(json.getJSONObject(i)));
        terms.onAddFolder(null);
        assertTrue(terms.isFinishing());
        WordContainerManager manager = WordContainerManager.getInstance();
        WordContainer folder = manager.getWordContainerAt(manager.getCount() - 1);
        assertEquals("Animals", folder.title);
        folder.open();
        assertEquals("개", folder.getWordBySpell("dog").mean);
    }

    @Test
    public void folderSelectFavoritesAndPermissionScreensOpen() throws Exception {
        assertNotNull(Robolectric.buildActivity(FolderSelectActivity.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(FavoritesActivity.class).setup().get().findViewById(android.R.id.content));
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The permission screen shows a support AlertDialog at once, and its negative button
        // finishes the activity.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(permission.isFinishing());
    }
}
