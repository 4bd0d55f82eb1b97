/*
 * Checks the rules behind the history and favourites tabs, partly on HistoryList and partly
 * through the tabs themselves. It covers how re-adding a word keeps its star and meaning, when
 * auto-copy puts a word into a folder, how the edit bar counts and guards its selection, and how
 * an open word and the player react to star and tab changes. Each test begins with Host.start and
 * reuses HistoryTest's search, row, rows, text and tapTab helpers, so it depends on their row
 * order and layout.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.field;
import static com.belvatix.koreandictionary.Host.touch;
import static com.belvatix.koreandictionary.HistoryTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;

import com.belvatix.koreandictionary.controls.WordListPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the history and favourites jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    @Test
    public void addHistoryMakesTheWordNewestKeepingItsStarAndAStoredMeaningForAnEmptyOne() throws Exception {
        Host.start();
        HistoryList list = WordManager.instance().getHistoryList();
        list.addHistory(new Word("dog", "개"));
        Word apple = list.addHistory(new Word("apple", "사과"));
        list.setChecked(apple.id, true);

        // Re-adding apple with an empty meaning returns a word that still carries the star set
        // above, and the stored meaning is kept rather than blanked.
        Word again = list.addHistory(new Word("apple", ""));
        assertTrue(again.checked);
        assertEquals("사과", list.getWordBySpell("apple").mean);
        // A non-empty meaning does replace the stored one.
        list.addHistory(new Word("dog", "개, 강아지"));
        assertEquals("개, 강아지", list.getWordBySpell("dog").mean);
        // Dog was added first, so it is at index 0 of the date order only because re-adding it
        // made it the newest.
        assertEquals("dog", list.getWord(list.getHistoryList(IWordContainer.SortMode.Date), 0).spell);
    }

    @Test
    public void autoCopyTakesAnyWordOrOnlyStarredOnesAndNeverADuplicate() throws Exception {
        Host.start();
        WordManager manager = WordManager.instance();
        HistoryList list = manager.getHistoryList();
        WordContainer words = WordContainerManager.getInstance().getWordContainerAt(1);
        WordContainer favourites = WordContainerManager.getInstance().getWordContainerAt(2);
        // Folder 1 is set as the plain auto-copy target and folder 2 as the favourites one, which
        // is why both folders are checked for dog at the end.
        manager.setAutoCopyFolderId((int) words.id, (int) favourites.id);
        Word dog = list.addHistory(new Word("dog", "개"));

        // The true argument asks for the starred-only copy, and unstarred dog is refused with
        // false.
        assertFalse(list.autoCopyFolder(dog, true));
        assertTrue(list.autoCopyFolder(dog, false));
        // The same word is never copied twice: the second plain copy returns false.
        assertFalse(list.autoCopyFolder(dog, false));
        dog.checked = true;
        // Once checked, the starred copy succeeds, but again only once.
        assertTrue(list.autoCopyFolder(dog, true));
        assertFalse(list.autoCopyFolder(dog, true));
        assertFolderHolds(1, "dog");
        assertFolderHolds(2, "dog");
    }

    @Test
    public void theEditBarSelectionCountsTogglesAllAndRefusesAnEmptyChoice() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple", "cat");
        HistoryActivity h = Host.tab(root, "history");
        // In edit mode each row shows its checkbox, and its option button becomes INVISIBLE, so it
        // keeps its space.
        h.onBarEdit(null);
        assertEquals(View.VISIBLE, row(h, "cat").findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.INVISIBLE, row(h, "cat").findViewById(R.id.btn_word_option).getVisibility());
        // Two clicks on the same box toggle it back, leaving the count at 0.
        row(h, "cat").findViewById(R.id.checkBox).performClick();
        row(h, "cat").findViewById(R.id.checkBox).performClick();
        assertEquals("0", text(h, R.id.tvAmount));
        // The dialog is captured so that assertSame shows that neither Move nor Delete opened a
        // dialog with nothing chosen; only a toast appears.
        Dialog before = ShadowDialog.getLatestDialog();
        h.findViewById(R.id.btnMove).performClick();
        h.findViewById(R.id.btnDelete).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(h.getString(R.string.no_checked_words), ShadowToast.getTextOfLatestToast());

        // The select-all box toggles: first all 3 rows, then none.
        h.findViewById(R.id.checkBoxAll).performClick();
        assertEquals("3", text(h, R.id.tvAmount));
        h.findViewById(R.id.checkBoxAll).performClick();
        assertEquals("0", text(h, R.id.tvAmount));
        row(h, "dog").findViewById(R.id.checkBox).performClick();
        assertEquals("1", text(h, R.id.tvAmount));
        // The first back press leaves edit mode. The second, from the plain list, opens a dialog
        // with a yes button.
        h.onBackPressed();
        assertEquals(View.VISIBLE, h.findViewById(R.id.defaultBar).getVisibility());
        assertEquals(View.VISIBLE, row(h, "dog").findViewById(R.id.btn_word_option).getVisibility());
        h.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
    }

    @Test
    public void anOpenFavouriteThatLosesItsStarLeavesThePaneAndTheList() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple");
        HistoryActivity h = Host.tab(root, "history");
        // checkBox1 is a row's star, so both words enter favourites.
        touch(row(h, "dog").findViewById(R.id.checkBox1));
        touch(row(h, "apple").findViewById(R.id.checkBox1));
        HistoryActivity fav = Host.tab(root, "favorites");
        // Unstarring the open favourite from its pane closes the pane, removes the row and clears
        // the stored star.
        row(fav, "apple").performClick();
        touch(fav.findViewById(R.id.checkbox));
        assertEquals(View.GONE, fav.findViewById(R.id.embedDicView).getVisibility());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.listViewCon).getVisibility());
        assertEquals("[dog]", rows(fav).toString());
        assertFalse(WordManager.instance().getHistoryList().getWordBySpell("apple").checked);
    }

    @Test
    public void aTabTapReturnsAnOpenWordToTheListAndLeavingTheTabStopsThePlayer() throws Exception {
        RootActivity root = Host.start();
        search(root, "dog", "apple");
        HistoryActivity h = Host.tab(root, "history");
        row(h, "apple").performClick();
        // Tapping the tab that is already current, with a word open, returns to the list in date
        // order.
        tapTab(root, "history");
        assertEquals(View.VISIBLE, h.findViewById(R.id.listViewCon).getVisibility());
        assertEquals("[apple, dog]", rows(h).toString());

        row(h, "apple").performClick();
        touch(h.findViewById(R.id.btn_play));
        // The player is read from the private field wordListPlayer, since the test has no other
        // way to reach it.
        WordListPlayer player = (WordListPlayer) field(h, "wordListPlayer");
        assertTrue(player.isPlaying());
        // Switching to the search tab is what stops playback.
        tapTab(root, "search");
        assertFalse(player.isPlaying());
    }

}
