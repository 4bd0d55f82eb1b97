/*
 * Drives the history and favourites tabs as a user would. Each test begins with Host.start,
 * searches words on the search tab so that they enter the history, then taps tabs, rows, buttons,
 * menus and dialogs. It checks list rows, the open word's pane, folders, the clipboard, speech and
 * started activities. The static helpers at the end do the shared steps and are also used by
 * HistoryRulesTest. rows and row lay the ListView out before reading it, and most actions are
 * followed by Host.idle before anything is asserted.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.ok;
import static com.belvatix.koreandictionary.Host.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** The history and favourites tabs, each job run from the app's start on words searched in the app. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void tabChangeSetsTheIndexAndATapOnTheCurrentTabSendsRetabclick() throws Exception {
        RootActivity root = Host.start();
        List<String> commands = AppStartTest.listen(root);
        TabHost tabHost = root.getTabHost();
        // The favourites indicator is clicked as a view so that the tab host handles it as a real
        // tap.
        View indicator = shadowOf(shadowOf(tabHost).getSpecByTag("favorites")).getIndicatorAsView();
        indicator.performClick();
        Host.idle();
        assertEquals(2, WordManager.instance().currentTabIndex);
        // The first click changes the tab, sets currentTabIndex to 2 and sends tabclick.
        assertTrue(commands.toString(), commands.contains("tabclick"));
        // The list is cleared so the next assert shows that a second click on the current tab
        // sends only retabclick and stays on tab 2.
        commands.clear();
        indicator.performClick();
        Host.idle();
        assertEquals(2, tabHost.getCurrentTab());
        assertEquals("[retabclick]", commands.toString());
    }

    @Test
    public void historyListsSearchedWordsNewestFirstAndSortsBySwitchOrTabTap() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple", "cat");
        HistoryActivity h = Host.tab(root, "history");
        // The words were searched in the order dog, apple, cat, so newest first gives cat first.
        assertEquals("[cat, apple, dog]", rows(h).toString());
        h.findViewById(R.id.btn_sort_by_alphabet).performClick();
        Host.idle();
        assertEquals("[apple, cat, dog]", rows(h).toString());
        assertTrue(WordManager.instance().historyAlphabetOrder);

        // Tapping the current history tab resets the sort: date order returns,
        // historyAlphabetOrder is cleared and the time button is checked.
        tapTab(root, "history");
        assertEquals("[cat, apple, dog]", rows(h).toString());
        assertFalse(WordManager.instance().historyAlphabetOrder);
        assertTrue(((android.widget.RadioButton) h.findViewById(R.id.btn_sort_by_time)).isChecked());
    }


    @Test
    public void aStarredWordShowsInFavouritesAndIsCopiedToTheFavouritesAutoCopyFolder() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple");
        HistoryActivity fav = Host.tab(root, "favorites");
        assertEquals("[]", rows(fav).toString());
        // onSettings is called with null. Item 2 of its list leads to the folder chooser, and
        // choosing folder 1 stores that folder's id as autoCopyFavoritesFolderId.
        fav.onSettings(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        SearchTest.chooseFolder(1);
        WordContainer folder = WordContainerManager.getInstance().getWordContainerAt(1);
        assertEquals(folder.id, WordManager.instance().autoCopyFavoritesFolderId);

        HistoryActivity h = Host.tab(root, "history");
        // Starring dog in the history tab lists it in favourites and copies it into folder 1;
        // unstarred apple is not copied.
        touch(row(h, "dog").findViewById(R.id.checkBox1));
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("dog").checked);
        assertEquals("[dog]", rows(fav).toString());
        // The folder must be opened before its words can be read, and closed afterwards.
        folder.open();
        assertNotNull(folder.getWordBySpell("dog"));
        assertNull(folder.getWordBySpell("apple"));
        folder.close();
    }

    @Test
    public void favouritesListOnlyStarredWordsAndUnstarringRemovesOne() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple", "cat");
        HistoryActivity h = Host.tab(root, "history");
        touch(row(h, "dog").findViewById(R.id.checkBox1));
        touch(row(h, "cat").findViewById(R.id.checkBox1));
        HistoryActivity fav = Host.tab(root, "favorites");
        // Favourites show only starred words, newest first: cat was searched after dog.
        assertEquals("[cat, dog]", rows(fav).toString());
        // Unstarring in favourites removes the row there, while the history list keeps all three
        // words.
        touch(row(fav, "cat").findViewById(R.id.checkBox1));
        assertEquals("[dog]", rows(fav).toString());
        assertEquals("[cat, apple, dog]", rows(h).toString());
    }

    @Test
    public void anOpenWordSearchedAgainStaysOpenAndItsStarMarksItsNewRow() throws Exception {
        RootActivity root = Host.start();
        search(root, "river", "moon", "tree");
        HistoryActivity h = Host.tab(root, "history");
        // Moon is open in the pane while it is searched again, which moves it to a new row.
        row(h, "moon").performClick();
        search(root, "moon");
        tapTab(root, "history");
        assertEquals("moon", text(h, R.id.tv_spell));
        // The pane's star still reaches the stored moon after the re-search.
        touch(h.findViewById(R.id.checkbox));
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("moon").checked);
    }

    @Test
    public void anOpenWordShowsItsCardAndStepsByButtonsSwipeAndPlayerWithSound() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple", "cat");
        HistoryActivity h = Host.tab(root, "history");
        // Opening a row hides the list container and shows the embedded pane with the spell,
        // phonetic and meaning.
        row(h, "apple").performClick();
        assertEquals(View.VISIBLE, h.findViewById(R.id.embedDicView).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.listViewCon).getVisibility());
        assertEquals("apple", text(h, R.id.tv_spell));
        assertEquals("ǽpl", text(h, R.id.tv_phonetic));
        assertEquals("사과, 사과나무", text(h, R.id.tv_mean));

        // The two sound buttons speak the spell and the meaning, which spoken reads back from the
        // last TextToSpeech.
        touch(h.findViewById(R.id.btn_sound));
        assertEquals("apple", spoken());
        touch(h.findViewById(R.id.btn_sound_mean));
        assertEquals("사과, 사과나무", spoken());

        // The order is cat, apple, dog. Next from apple gives dog, and next on the last row stays
        // at dog.
        touch(h.findViewById(R.id.btn_next));
        assertEquals("dog", text(h, R.id.tv_spell));
        touch(h.findViewById(R.id.btn_next));
        assertEquals("dog", text(h, R.id.tv_spell));
        // After btn_replay, a rightward drag of 150 steps back from dog to apple, and apple is
        // spoken.
        touch(h.findViewById(R.id.btn_replay));
        swipe(h, 150, 300);
        assertEquals("apple", text(h, R.id.tv_spell));
        assertEquals("apple", spoken());
        // Prev from apple gives cat, and a leftward drag from cat gives apple again. So a
        // rightward drag goes back and a leftward one goes forward.
        touch(h.findViewById(R.id.btn_prev));
        assertEquals("cat", text(h, R.id.tv_spell));
        swipe(h, 300, 150);
        assertEquals("apple", text(h, R.id.tv_spell));

        touch(h.findViewById(R.id.btn_play));
        // While playing, the next button is INVISIBLE. The loop waits up to 500 rounds of 10 ms,
        // about 5 seconds, for the player to reach dog.
        assertEquals(View.INVISIBLE, h.findViewById(R.id.btn_next).getVisibility());
        for (int i = 0; i < 500 && !"dog".equals(text(h, R.id.tv_spell)); i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertEquals("dog", spoken());
        // With a word open, onSettings shows a dialog whose first list row has a SeekBar as the
        // second child of its cell. Cancel closes that dialog.
        h.onSettings(null);
        Dialog options = ShadowDialog.getLatestDialog();
        ListView settings = options.findViewById(R.id.listView1);
        View volume = settings.getAdapter().getView(0, null, settings);
        assertTrue(((android.view.ViewGroup) volume.findViewById(R.id.cell)).getChildAt(1) instanceof android.widget.SeekBar);
        options.findViewById(R.id.btn_cancel).performClick();
        assertFalse(options.isShowing());
        // Back closes the pane, shows the list and brings the next button back.
        h.onBackPressed();
        assertEquals(View.VISIBLE, h.findViewById(R.id.listViewCon).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.btn_next).getVisibility());
    }


    @Test
    public void withAWebDictionaryAnOpenWordShowsItsPageAndBackReturnsToTheList() throws Exception {
        RootActivity root = Host.start();
        search(root, "apple");
        // The click on the view with id WordManager.DIC_DAUM_EE picks a web dictionary. After
        // that, opening a row shows webView1 instead of the embedded pane and loads that
        // dictionary's search page for the word.
        root.findViewById(WordManager.DIC_DAUM_EE).performClick();
        HistoryActivity h = Host.tab(root, "history");
        row(h, "apple").performClick();
        View web = h.findViewById(R.id.webView1);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.listViewCon).getVisibility());
        assertEquals("https://small.dic.daum.net/search.do?dic=ee&q=apple", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        // Back hides the web view and shows the list again.
        h.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.listViewCon).getVisibility());
    }

    @Test
    public void aWordIsDeletedByItsRowButtonThePaneButtonOrTheWordMenu() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple", "cat", "bat");
        HistoryActivity h = Host.tab(root, "history");
        // The row's option button removes cat at once, with no dialog.
        touch(row(h, "cat").findViewById(R.id.btn_word_option));
        assertEquals("[bat, apple, dog]", rows(h).toString());
        row(h, "apple").performClick();
        // The pane's delete button removes the open word and returns to the list.
        touch(h.findViewById(R.id.btn_delete));
        assertEquals(View.VISIBLE, h.findViewById(R.id.listViewCon).getVisibility());
        assertEquals("[bat, dog]", rows(h).toString());
        row(h, "dog").performClick();
        // Item 0 of the word menu deletes dog from the rows and from the stored history.
        wordMenu(h, 0);
        assertEquals("[bat]", rows(h).toString());
        assertNull(WordManager.instance().getHistoryList().getWordBySpell("dog"));
    }

    @Test
    public void theWordMenuCopiesMovesClipsAndLinksAndTheMeaningCanBeEdited() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple");
        HistoryActivity h = Host.tab(root, "history");
        WordContainer folder = WordContainerManager.getInstance().getWordContainerAt(1);
        row(h, "apple").performClick();
        // Word-menu item 1 copies apple to folder 1, and item 2 moves dog there. The history then
        // keeps only apple, and the folder holds both words.
        wordMenu(h, 1);
        SearchTest.chooseFolder(1);
        row(h, "dog").performClick();
        wordMenu(h, 2);
        SearchTest.chooseFolder(1);
        assertEquals("[apple]", rows(h).toString());
        folder.open();
        assertEquals("사과, 사과나무", folder.getWordBySpell("apple").mean);
        assertNotNull(folder.getWordBySpell("dog"));
        folder.close();

        row(h, "apple").performClick();
        // Item 3 puts the spell and meaning on the clipboard, joined by a newline. Item 4 starts
        // an ACTION_VIEW activity.
        wordMenu(h, 3);
        ClipboardManager clip = (ClipboardManager) h.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("apple\n사과, 사과나무", clip.getPrimaryClip().getItemAt(0).getText().toString());
        wordMenu(h, 4);
        assertEquals(Intent.ACTION_VIEW, shadowOf(h).getNextStartedActivity().getAction());

        // btn_edit opens a dialog prefilled with the meaning. After ok, both the stored meaning
        // and the pane text change.
        touch(h.findViewById(R.id.btn_edit));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText mean = edit.findViewById(R.id.etMean);
        assertEquals("사과, 사과나무", mean.getText().toString());
        mean.setText("사과");
        ok();
        assertEquals("사과", WordManager.instance().getHistoryList().getWordBySpell("apple").mean);
        assertEquals("사과", text(h, R.id.tv_mean));
    }


    @Test
    public void theEditBarCopiesMovesAndDeletesSelectedRows() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple", "cat", "bat");
        HistoryActivity h = Host.tab(root, "history");
        ((android.view.ViewGroup) h.findViewById(R.id.defaultBar)).getChildAt(0).performClick();
        // The default bar's first child switches to the edit bar.
        assertEquals(View.VISIBLE, h.findViewById(R.id.editBar).getVisibility());
        assertEquals(View.INVISIBLE, h.findViewById(R.id.defaultBar).getVisibility());
        row(h, "cat").findViewById(R.id.checkBox).performClick();
        row(h, "dog").findViewById(R.id.checkBox).performClick();
        assertEquals("2", text(h, R.id.tvAmount));
        // Copy leaves every row in place and resets the count to 0.
        h.findViewById(R.id.btnCopy).performClick();
        SearchTest.chooseFolder(1);
        assertEquals("[bat, cat, apple, dog]", rows(h).toString());
        assertEquals("0", text(h, R.id.tvAmount));

        row(h, "bat").findViewById(R.id.checkBox).performClick();
        // Move takes bat out of the history and puts it into folder 2.
        h.findViewById(R.id.btnMove).performClick();
        SearchTest.chooseFolder(2);
        assertEquals("[cat, apple, dog]", rows(h).toString());
        assertFolderHolds(1, "cat", "dog");
        assertFolderHolds(2, "bat");

        // Select-all counts 3. Delete asks for confirmation, which ok gives, and the list empties;
        // cancel then returns to the default bar.
        h.findViewById(R.id.checkBoxAll).performClick();
        assertEquals("3", text(h, R.id.tvAmount));
        h.findViewById(R.id.btnDelete).performClick();
        ok();
        assertEquals("[]", rows(h).toString());
        h.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.VISIBLE, h.findViewById(R.id.defaultBar).getVisibility());
    }


    @Test
    public void listOptionsSaveAFolderClipTheListAndSwitchAutoCopy() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple");
        HistoryActivity h = Host.tab(root, "history");
        WordContainerManager folders = WordContainerManager.getInstance();
        int count = folders.getCount();
        // List option 0 adds a new folder at index count, titled with the history string and
        // holding the listed words.
        listOption(h, 0);
        assertEquals(count + 1, folders.getCount());
        WordContainer saved = folders.getWordContainerAt(count);
        assertEquals(h.getString(R.string.history), saved.title);
        assertFolderHolds(count, "dog", "apple");

        // Option 1 copies one spell//phonetic//meaning line per word, each ending in \r\n. Only
        // contains is checked, so the line order is not tested.
        listOption(h, 1);
        ClipboardManager clip = (ClipboardManager) h.getSystemService(Context.CLIPBOARD_SERVICE);
        String lines = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(lines, lines.contains("apple//ǽpl//사과, 사과나무\r\n") && lines.contains("dog//dɔ́ːg//개\r\n"));

        // Option 2 with folder 2 sets autoCopyFolderId, so the later search of cat lands in folder
        // 2.
        listOption(h, 2);
        SearchTest.chooseFolder(2);
        assertEquals(folders.getWordContainerAt(2).id, WordManager.instance().autoCopyFolderId);
        search(root, "cat");
        assertFolderHolds(2, "cat");
        // Choosing option 2 again shows a dialog whose btn_ok switches auto-copy off, back to 0.
        listOption(h, 2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, WordManager.instance().autoCopyFolderId);
    }


    @Test
    public void aWordTappedInAMeaningOpensThePopupAndWebButtonsStartTheWebScreen() throws Exception {
        RootActivity root = Host.start();
        search(root, "apple");
        HistoryActivity h = Host.tab(root, "history");
        // Tapping 사과 in apple's meaning opens a popup for that word, with its phonetic.
        Dialog popup = linkPopup(h, "apple", "사과");
        assertEquals("사과", ((TextView) popup.findViewById(R.id.tv_spell)).getText().toString());
        assertEquals("[sagwa]", ((TextView) popup.findViewById(R.id.tv_phonetic)).getText().toString());
        // Tapping a word inside the popup's meaning closes that popup and opens a new one.
        // Starring from the new popup marks apology in the history.
        tapWord(popup.findViewById(R.id.tv_mean), "apology");
        assertFalse(popup.isShowing());
        popup = ShadowDialog.getLatestDialog();
        assertEquals("apology", ((TextView) popup.findViewById(R.id.tv_spell)).getText().toString());
        touch(popup.findViewById(R.id.checkbox));
        assertTrue(WordManager.instance().getHistoryList().getWordBySpell("apology").checked);
        // The popup's web button starts WebNewActivity with the word in the query extra.
        touch(popup.findViewById(R.id.btnWebDic));
        assertWebScreen(h, "query", "apology");
        // A rightward footer drag returns the popup to the word shown before.
        swipeFooter(popup, 10, 200);
        assertEquals("사과", ((TextView) popup.findViewById(R.id.tv_spell)).getText().toString());
        popup.findViewById(R.id.btnClose).performClick();
        assertFalse(popup.isShowing());

        // The pane's web buttons pass the open word: btn_web_dic under query, btn_web_trans under
        // trans.
        h.findViewById(R.id.btn_web_dic).performClick();
        assertWebScreen(h, "query", "apple");
        h.findViewById(R.id.btn_web_trans).performClick();
        assertWebScreen(h, "trans", "apple");
        touch(h.findViewById(R.id.btnWebDic));
        assertWebScreen(h, "query", "apple");
    }

    @Test
    public void aPopupWordInNeitherDictionaryStaysOnAFooterSwipe() throws Exception {
        RootActivity root = Host.start();
        search(root, "cat");
        Dialog popup = linkPopup(Host.tab(root, "history"), "cat", "동물");
        // Drags in both directions leave the popup on the same word.
        swipeFooter(popup, 10, 200);
        swipeFooter(popup, 200, 10);
        assertEquals("동물", ((TextView) popup.findViewById(R.id.tv_spell)).getText().toString());
    }

    // ---- helpers

    /** Opens the history word and taps this word of its meaning: the link popup. */
    static Dialog linkPopup(HistoryActivity h, String spell, String link) {
        // This relies on the tapped span opening a dialog that becomes the latest one.
        row(h, spell).performClick();
        tapWord(h.findViewById(R.id.tv_mean), link);
        return ShadowDialog.getLatestDialog();
    }

    /** A horizontal drag across the link popup's footer. */
    static void swipeFooter(Dialog popup, int fromX, int toX) {
        View footer = popup.findViewById(R.id.wordview_footer);
        // Both events share the time t, so the drag has no duration or move events in between.
        // There is no Host.idle, so the caller reads the popup at once.
        long t = SystemClock.uptimeMillis();
        footer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        footer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /** Types each word on the search tab and presses the search button. */
    static SearchActivity search(RootActivity root, String... words) throws Exception {
        SearchActivity s = Host.tab(root, "search");
        // Host.idle after each search lets every word reach the history before the next, which is
        // what gives the newest-first order the tests expect.
        for (String w : words) {
            ((EditText) s.findViewById(R.id.tfKeyword)).setText(w);
            s.findViewById(R.id.btn_search).performClick();
            Host.idle();
        }
        return s;
    }

    static String text(HistoryActivity h, int id) {
        // This fails with a ClassCastException if the id is not a TextView.
        return ((TextView) h.findViewById(id)).getText().toString();
    }

    static String spoken() {
        // It returns the last text ever spoken, so it can be stale if nothing has been spoken
        // since.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** A horizontal drag across the open word's pane. */
    static void swipe(HistoryActivity h, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        // The events go to the activity itself, at a fixed height within the pane, and Host.idle
        // follows so that the step has landed before any check.
        h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 500, 0));
        Host.idle();
    }

    /** Picks this item of the open word's menu. */
    static void wordMenu(HistoryActivity h, int item) {
        // In these tests the menu items are 0 delete, 1 copy, 2 move, 3 clipboard and 4 link.
        touch(h.findViewById(R.id.btn_word_option));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
    }

    static void assertFolderHolds(int index, String... spells) {
        WordContainer folder = WordContainerManager.getInstance().getWordContainerAt(index);
        // Closing in finally keeps the folder from staying open when an assert fails; each failure
        // message is the missing spell.
        folder.open();
        try {
            for (String spell : spells)
                assertNotNull(spell, folder.getWordBySpell(spell));
        } finally {
            folder.close();
        }
    }

    /** Picks this item of the list's options (the bar's options button). */
    static void listOption(HistoryActivity h, int item) {
        // The options button is taken as the default bar's last child.
        android.view.ViewGroup bar = h.findViewById(R.id.defaultBar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
    }

    /** Taps the word's span in a meaning. */
    static void tapWord(TextView tv, String word) {
        // The cast fails unless the meaning is a Spanned. The span is matched only when its
        // covered text equals the word exactly, and its onClick is called directly rather than
        // through a touch.
        android.text.Spanned text = (android.text.Spanned) tv.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class))
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(tv);
                Host.idle();
                return;
            }
        // When no span matches, the error shows the whole meaning text.
        throw new AssertionError(word + " not in " + text);
    }

    static void assertWebScreen(HistoryActivity h, String extra, String word) {
        // Each call consumes one started intent, so successive calls check successive starts in
        // order.
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(word, next.getStringExtra(extra));
    }

    static void tapTab(RootActivity root, String tag) {
        // The click goes through the indicator, as in tabChangeSets..., so tapping the current tab
        // gets the re-tap handling.
        shadowOf(shadowOf(root.getTabHost()).getSpecByTag(tag)).getIndicatorAsView().performClick();
        Host.idle();
    }

    /** The list's rows, laid out as on a screen. */
    static List<View> rowViews(HistoryActivity h) {
        // The ListView is measured and laid out at a fixed exact size so that it creates its child
        // rows. Only the rows that fit are returned, so a long list would be cut short.
        ListView list = h.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            views.add(list.getChildAt(i));
        return views;
    }

    static List<String> rows(HistoryActivity h) {
        // Each row's textView1 holds its spell.
        List<String> spells = new ArrayList<>();
        for (View v : rowViews(h))
            spells.add(((TextView) v.findViewById(R.id.textView1)).getText().toString());
        return spells;
    }

    static View row(HistoryActivity h, String spell) {
        // The first row whose spell matches is returned; otherwise an AssertionError names the
        // spell.
        for (View v : rowViews(h))
            if (((TextView) v.findViewById(R.id.textView1)).getText().toString().equals(spell))
                return v;
        throw new AssertionError(spell + " not listed");
    }

}
