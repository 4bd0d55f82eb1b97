/*
 * Runs the search tab inside a fresh RootActivity and checks typing, the dictionary bar, the word
 * card and its options, the word popup, the web dictionary settings, reporting a missing word, and
 * back handling. start() must run first in each test, because it fills root, search and keyword,
 * which the private helpers read. The static helpers are shared with MeaningTest: they dispatch
 * touches and keys, then step the main looper by idling, by 16 ms frames or by polling with
 * waitFor. Polling is needed because searches and reports finish on background threads and list
 * animations keep reposting themselves.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.ok;
import static com.belvatix.koreandictionary.Host.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.koreandictionary.controls.DictionaryManager;
import com.belvatix.manage.TouchableSpan;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private RootActivity root;
    private SearchActivity search;
    private EditText keyword;

    /**
     * Host.start resets the app's singletons, so each test begins with an empty history.
     */
    private void start() throws Exception {
        root = Host.start();
        search = Host.tab(root, "search");
        keyword = search.findViewById(R.id.tfKeyword);
    }

    // ---- helpers shared by the search, meaning and web tests

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // The down and up carry timestamps 50 ms apart, but the clock is not advanced; the points
        // are in v's own coordinates, so on the footer a drag from x 200 to x 300 goes right.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        Host.idle();
    }

    /**
     * A finger sliding over a list as a device reports it: window coordinates from the root view,
     * ten moves a frame apart, then frames until the list's drop or remove animation has ended.
     */
    static void slide(View list, float x0, float y0, float x1, float y1) {
        // The list's offset in the window is added to every point, because the events go to the
        // root view, which routes them by window coordinates.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View window = list.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        // Move i lies i tenths of the way: from y0 40 to y1 140, move 3 is at y 70 and move 10 at
        // 140, each one frame after the last.
        for (int i = 1; i <= 10; i++) {
            frames(1);
            window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * i / 10, at[1] + y0 + (y1 - y0) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0] + x1, at[1] + y1, 0));
        // Thirty frames give about 480 ms of clock after the up for the drop or remove animation
        // to end.
        frames(30);
    }

    /**
     * Runs the main looper frame by frame (16 ms each). DragSortListView's animations post
     * themselves again at once until their time is up, so idling at one instant would never end.
     */
    static void frames(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            // The clock moves 16 ms first, so that tasks posted for that time become due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 20 tasks per frame, because an animation that reposts itself at once would
            // otherwise keep the looper busy forever.
            for (int j = 0; j < 20 && !looper.isIdle(); j++)
                looper.runOneTask();
        }
    }

    /** Runs the main looper until the condition holds (background work and delayed messages included). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds; each advances the clock 10 ms, running delayed messages, then sleeps
        // 10 ms of real time so background threads can post. That is about a minute in all before
        // failing.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("condition never held");
    }

    static void enter(EditText field) {
        // Only a key down is dispatched, then the looper runs what it posted.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.idle();
    }

    static String text(Object parent, int id) {
        // Activities and dialogs search their own windows; any other parent is cast to View, and
        // the view found must be a TextView.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Taps a word of a meaning: clicks the span that covers it (Robolectric's text layout can't map
     * a touch point to a character here).
     */
    static void tapWord(TextView mean, String word) {
        Spanned text = (Spanned) mean.getText();
        for (TouchableSpan span : text.getSpans(0, text.length(), TouchableSpan.class))
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(mean);
                Host.idle();
                return;
            }
        // The message carries the whole text, so a failure shows which words were there.
        fail("no word " + word + " in " + text);
    }

    static Word history(String spell) {
        // Null when the spell is not in the history, which the removal tests assert.
        return WordManager.instance().getHistoryList().getWordBySpell(spell);
    }

    private List<String> rows() throws Exception {
        final ListView list = search.getListView();
        // Waits until the list has rows, so a search with no results fails here after waitFor's
        // limit.
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString().split(" [:/] ")[0]);
        return rows;
    }

    private List<String> typed(String text) throws Exception {
        keyword.setText(text);
        // the list holds the last search's rows until this search's task has finished
        waitFor(() -> ((AsyncTask<?, ?, ?>) Host.field(search, "searchTask")).getStatus() == AsyncTask.Status.FINISHED);
        return rows();
    }

    private boolean shown(int id) {
        // Gone and invisible both count as not shown.
        return search.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- jobs

    @Test
    public void typingListsPrefixAndWildcardMatchesAtMostTwentyAndEmptyShowsHome() throws Exception {
        start();
        List<String> rows = typed("app");
        // "app" lists only prefix matches, so "act" must be absent.
        assertTrue(rows.toString(), rows.contains("apple") && rows.contains("approve") && !rows.contains("act"));
        assertTrue(shown(android.R.id.list));
        // "?" stands for exactly one character here, which gives cat and cut only.
        assertEquals("[cat, cut]", typed("c?t").toString());
        List<String> tion = typed("*tion");
        assertTrue(tion.toString(), tion.contains("nation") && tion.contains("action") && !tion.contains("cat"));
        // "*" matches every word, but the list stops at 20 rows.
        assertEquals(20, typed("*").size());
        // Clearing the keyword brings back the home view and hides the list.
        keyword.setText("");
        assertTrue(shown(R.id.homeView));
        assertFalse(shown(android.R.id.list));
    }

    @Test
    public void dictionaryBarSearchesMeaningsIdiomsAndShowsTheWebPage() throws Exception {
        start();
        // With the ke2 bar button chosen, "사과" lists the words whose meaning holds it.
        root.findViewById(R.id.btn_embed_ke2).performClick();
        Host.idle();
        keyword.setText("사과");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("[apple, apology]", rows().toString());

        root.findViewById(R.id.btn_embed_idiom).performClick();
        Host.idle();
        List<String> idioms = typed("look");
        // The idiom dictionary gives four rows for "look"; clicking "look after" shows its card in
        // the search screen.
        assertEquals(4, idioms.size());
        ListView list = search.getListView();
        int row = idioms.indexOf("look after");
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        Host.idle();
        assertEquals("look after", text(search, R.id.tv_spell));
        assertEquals("돌보다, 보살피다", text(search, R.id.tv_mean));

        // With the Naver web dictionary chosen, typing shows the web view, and search loads the
        // query URL.
        root.findViewById(WordManager.DIC_NAVER).performClick();
        Host.idle();
        keyword.setText("apple");
        assertTrue(shown(R.id.webView1));
        search.findViewById(R.id.btn_search).performClick();
        WebView web = search.findViewById(R.id.webView1);
        assertEquals("https://m.endic.naver.com/search.nhn?searchOption=all&query=apple", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void enterShowsTheCardAndWritesHistoryAndTheAutoCopyFolder() throws Exception {
        start();
        WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(1);
        // Setting autoCopyFolderId to folder 1's id makes entering a word copy it into that folder
        // as well.
        WordManager.instance().autoCopyFolderId = (int) folder.id;
        // Collects the commands that are notified from here on, which must include the history and
        // folder list changes.
        List<String> commands = AppStartTest.listen(search);
        keyword.setText("apple");
        enter(keyword);
        assertTrue(shown(R.id.embed_dic_view));
        assertEquals("apple", text(search, R.id.tv_spell));
        assertEquals("ǽpl", text(search, R.id.tv_phonetic));
        assertEquals("사과, 사과나무", text(search, R.id.tv_mean));
        assertEquals("사과, 사과나무", history("apple").mean);
        assertTrue(commands.contains(WordManager.NotifyChangeHistory));
        assertTrue(commands.contains(WordManager.NotifyChangeFolderList));
        folder.open();
        assertNotNull(folder.getWordBySpell("apple"));
        folder.close();

        List<String> rows = typed("be");
        ListView list = search.getListView();
        // Clicking the first row of the "be" results shows that word's card and adds it to
        // history.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Host.idle();
        assertEquals(rows.get(0), text(search, R.id.tv_spell));
        assertNotNull(history(rows.get(0)));
    }

    @Test
    public void cardActionsStarSoundEditAndRemove() throws Exception {
        start();
        List<String> commands = AppStartTest.listen(search);
        keyword.setText("apple");
        search.findViewById(R.id.btn_search).performClick();
        // The idle runs what the search click posted, so the card is shown before the star is
        // touched.
        Host.idle();
        touch(search.findViewById(R.id.checkbox));
        assertTrue(history("apple").checked);
        assertTrue(commands.contains(WordManager.NotifyChangeHistory));

        // The sound button speaks the spell, the meaning button the meaning.
        touch(search.findViewById(R.id.btn_sound));
        assertEquals("apple", HistoryTest.spoken());
        touch(search.findViewById(R.id.btn_sound_mean));
        assertEquals("사과, 사과나무", HistoryTest.spoken());

        touch(search.findViewById(R.id.btn_edit));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText mean = edit.findViewById(R.id.etMean);
        // The edit dialog opens holding the current meaning.
        assertEquals("사과, 사과나무", mean.getText().toString());
        mean.setText("사과 (과일)");
        ok();
        assertEquals("사과 (과일)", history("apple").mean);

        // Removing clears the history row, returns to the home view and empties the keyword.
        touch(search.findViewById(R.id.btn_remove));
        assertNull(history("apple"));
        assertTrue(shown(R.id.homeView));
        assertEquals("", keyword.getText().toString());
    }

    @Test
    public void cardOptionsCopyMoveClipboardLinkAndWebButtons() throws Exception {
        start();
        keyword.setText("apple");
        enter(keyword);
        WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(2);
        // Option 0 copies: folder index 2 gets apple, and 2 is then what Utils.getCopyFolderId
        // reads back.
        option(0);
        chooseFolder(2);
        folder.open();
        assertNotNull(folder.getWordBySpell("apple"));
        folder.close();
        assertEquals(2, Utils.getCopyFolderId(search));

        // Option 2 puts the spell and the meaning on the clipboard, one per line; option 3 starts
        // an ACTION_VIEW intent.
        option(2);
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("apple\n사과, 사과나무", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        option(3);
        assertEquals(Intent.ACTION_VIEW, shadowOf(search).getNextStartedActivity().getAction());

        touch(search.findViewById(R.id.btnWebDic));
        assertEquals("apple", shadowOf(search).getNextStartedActivity().getStringExtra("query"));
        // The translate button starts WebNewActivity with the spell as its trans extra.
        search.findViewById(R.id.btn_web_trans).performClick();
        Intent trans = shadowOf(search).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), trans.getComponent().getClassName());
        assertEquals("apple", trans.getStringExtra("trans"));

        // Option 1 moves: once folder 3 is chosen, the word leaves the history and the home view
        // returns.
        option(1);
        chooseFolder(3);
        assertNull(history("apple"));
        assertTrue(shown(R.id.homeView));
    }

    private void option(int which) {
        touch(search.findViewById(R.id.btn_word_option));
        // Items 0 to 3 of the options dialog are copy, move, clipboard and link on this screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Host.idle();
    }

    static void chooseFolder(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = dialog.findViewById(R.id.listView1);
        // The row clicked comes from the adapter's getView with no recycled view, not from the
        // laid-out list; OK then confirms the choice.
        folders.getAdapter().getView(index, null, folders).performClick();
        ok();
    }

    @Test
    public void aWordOfTheMeaningOpensThePopupWithItsTabsActionsAndTrail() throws Exception {
        start();
        keyword.setText("action");
        enter(keyword);
        tapWord((TextView) search.findViewById(R.id.tv_mean), "act");
        Dialog popup = ShadowDialog.getLatestDialog();
        // Tapping "act" in action's meaning opens a popup for it and adds act to the history.
        assertTrue(popup.isShowing());
        assertEquals("act", text(popup, R.id.tv_spell));
        assertEquals("[ǽkt]", text(popup, R.id.tv_phonetic));
        assertNotNull(history("act"));

        touch(popup.findViewById(R.id.checkbox));
        assertTrue(history("act").checked);
        popup.findViewById(R.id.btn_embed_idiom).performClick();
        // The idiom tab has no meaning for act; the English-Korean tab brings its meaning back.
        assertEquals("", text(popup, R.id.tv_mean));
        popup.findViewById(R.id.btn_embed_ek).performClick();
        assertTrue(text(popup, R.id.tv_mean).startsWith("행동, 행위"));
        touch(popup.findViewById(R.id.btn_sound));
        assertEquals("act", HistoryTest.spoken());
        touch(popup.findViewById(R.id.btnWebDic));
        assertEquals("act", shadowOf(search).getNextStartedActivity().getStringExtra("query"));
        touch(popup.findViewById(R.id.btn_word_copy));
        chooseFolder(4);
        WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(4);
        folder.open();
        assertNotNull(folder.getWordBySpell("act"));
        folder.close();

        // a word of the popup's meaning opens the next popup; swipes walk back and forth
        tapWord((TextView) popup.findViewById(R.id.tv_mean), "action");
        popup = ShadowDialog.getLatestDialog();
        assertEquals("action", text(popup, R.id.tv_spell));
        View footer = popup.findViewById(R.id.wordview_footer);
        // The popup keeps a trail of act and action: a drag right on the footer goes back to act,
        // and a drag left goes forward to action.
        drag(footer, 200, 10, 300, 12);
        assertEquals("act", text(popup, R.id.tv_spell));
        drag(footer, 300, 10, 200, 12);
        assertEquals("action", text(popup, R.id.tv_spell));
        popup.findViewById(R.id.btnClose).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void webDictionarySettingsReorderSwitchRemoveAndSave() throws Exception {
        start();
        root.findViewById(WordManager.DIC_NAVER_EE).performClick();
        search.onSettings(null);
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DragSortListView list = (DragSortListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // With a web dictionary selected, the settings dialog's drag list holds 11 rows.
        assertEquals(11, list.getAdapter().getCount());
        View first = list.getChildAt(0), third = list.getChildAt(2), handle = first.findViewById(R.id.ivDragHandle);
        // The press is at the centre of the drag handle; the row's top is added so that y is in
        // list coordinates, and ending on the third row moves the first row there.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getTop() + handle.getHeight() / 2f;
        slide(list, x, first.getTop() + y, x, third.getTop() + y);
        ListAdapter rows = list.getAdapter();
        assertEquals("영한 (N)", rows.getItem(0).toString());
        assertEquals("영한 (D)", rows.getItem(2).toString());
        // Clicking row 1's checkbox flips its flag, which is saved as the 0 after id 12.
        list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        // A horizontal slide across row 3, from x 10 to 10 short of the right edge, removes that
        // row, leaving 10.
        slide(list, 10, list.getChildAt(3).getTop() + 5, list.getWidth() - 10, list.getChildAt(3).getTop() + 5);
        assertEquals(10, rows.getCount());
        ok();
        // Pairs of id and flag, one per remaining row in order: 11, now first, is the radio id
        // labelled "영한 (N)"; 12 carries 0 after its checkbox click; 13, the removed row, is
        // missing.
        assertEquals("11,1,12,0,10,1,14,1,15,1,16,1,17,1,18,1,19,1,20,1",
                PreferenceManager.getDefaultSharedPreferences(search).getString("webDictList", null));
        assertEquals("영한 (N)", ((TextView) root.findViewById(R.id.rgDicWeb).findViewById(11)).getText().toString());
        assertNull(root.findViewById(R.id.rgDicWeb).findViewById(13));
        // After saving, the selected dictionary is the embedded one again.
        assertEquals(WordManager.DIC_EMBED, WordManager.instance().dictionary);
        // A new DictionaryManager that loads the saved list sees the same 10 entries and no
        // dictionary 13.
        DictionaryManager restarted = new DictionaryManager(search);
        restarted.load(false);
        assertEquals(10, restarted.getOrders().size());
        assertNull(restarted.getWebDictionary(13));
    }

    @Test
    public void requestForAMissingWordChecksTheNetworkThenShowsTheServerFailure() throws Exception {
        start();
        keyword.setText("zebra");
        enter(keyword);
        // zebra is not found, so the not-found footer appears once the lookup has ended.
        waitFor(() -> shown(R.id.wordview_footer_notfound));
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, OK on the confirmation ends with the check-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        search.onRequestRegistration(null);
        ok();
        assertEquals(search.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());

        // With the network back, OK shows a progress dialog, and the test waits for the failure
        // toast.
        shadowOf(cm).setActiveNetworkInfo(network);
        search.onRequestRegistration(null);
        ok();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> search.getString(R.string.report_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backOnTheHomeViewAsksToQuit() throws Exception {
        start();
        // typed waits for the list and enter then shows the card; each back steps out one level:
        // card to list, list to home, home to the quit question.
        typed("apple");
        enter(keyword);
        search.onBackPressed();
        assertTrue(shown(android.R.id.list));
        search.onBackPressed();
        assertTrue(shown(R.id.homeView));
        search.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).isShown());
    }

    @Test
    public void thePopupStarMarksTheShownWordsOwnHistoryRowAfterATabChange() throws Exception {
        start();
        for (String word : new String[] {"apple", "cat", "action"}) {
            keyword.setText(word);
            enter(keyword);
        }
        // Words are entered in the order apple, cat, action; tapping act in action's meaning opens
        // its popup.
        tapWord((TextView) search.findViewById(R.id.tv_mean), "act");
        Dialog popup = ShadowDialog.getLatestDialog();
        // After the popup's tabs switch away and back, the star must still mark act's own row, and
        // apple's row stays unchecked.
        popup.findViewById(R.id.btn_embed_idiom).performClick();
        popup.findViewById(R.id.btn_embed_ek).performClick();
        touch(popup.findViewById(R.id.checkbox));
        assertTrue(history("act").checked);
        assertFalse(history("apple").checked);
    }
}
