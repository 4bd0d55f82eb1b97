/*
 * Opens MeaningActivity over a search tab whose history holds the searched words, either as a
 * history word with its index or as a dictionary word looked up by id. It then checks what the
 * card shows and what its buttons change. searched() must run first, because it starts the app
 * fresh and fills the history that historyWord() and SearchTest.history() read. Inputs go through
 * Host.touch and the shared SearchTest helpers, which idle the main looper so that each assertion
 * sees the result.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.ok;
import static com.belvatix.koreandictionary.Host.touch;
import static com.belvatix.koreandictionary.SearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.koreandictionary.controls.CheckBoxEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeaningTest {
    /** Searches the words on the search tab, so that they are the history, newest last. */
    private static SearchActivity searched(String... words) throws Exception {
        // Host.start resets the singletons, so each test's history holds only the words searched
        // here.
        SearchActivity search = Host.tab(Host.start(), "search");
        EditText keyword = search.findViewById(R.id.tfKeyword);
        for (String word : words) {
            keyword.setText(word);
            enter(keyword);
        }
        return search;
    }

    private static MeaningActivity open(SearchActivity from, Intent extras) {
        // setup() runs the whole lifecycle at once; the intent names the search screen as its
        // context.
        return Robolectric.buildActivity(MeaningActivity.class,
                new Intent(from, MeaningActivity.class).putExtras(extras)).setup().get();
    }

    private static Intent historyWord(String spell, int index) {
        // wordType 0 carries the history's Word object and its index in the newest-first history;
        // with apple, cat and river searched, index 1 is cat.
        return new Intent().putExtra("wordType", 0).putExtra("word", history(spell)).putExtra("history_index", index);
    }

    @Test
    public void aHistoryWordShowsAndPrevNextStepThroughTheHistory() throws Exception {
        SearchActivity search = searched("apple", "cat", "river");
        // the history list, newest first: river, cat, apple
        MeaningActivity meaning = open(search, historyWord("cat", 1));
        assertEquals("cat", text(meaning, R.id.tv_spell));
        assertEquals("고양이; 고양잇과 동물", text(meaning, R.id.tv_mean));
        assertEquals(View.VISIBLE, meaning.findViewById(R.id.rl_navi_button).getVisibility());
        // Prev steps toward newer words: from cat at index 1 to river at index 0.
        touch(meaning.findViewById(R.id.btn_prev));
        assertEquals("river", text(meaning, R.id.tv_spell));
        touch(meaning.findViewById(R.id.btn_next));
        // Two nexts from river reach apple at index 2; the third leaves apple shown, so stepping
        // stops at the end rather than wrapping.
        touch(meaning.findViewById(R.id.btn_next));
        assertEquals("apple", text(meaning, R.id.tv_spell));
        touch(meaning.findViewById(R.id.btn_next));
        assertEquals("apple", text(meaning, R.id.tv_spell));
    }

    @Test
    public void afterNextAndPrevTheStarMarksTheShownWordsCurrentRow() throws Exception {
        MeaningActivity meaning = open(searched("apple", "cat", "river"), historyWord("cat", 1));
        // Next goes to apple and prev comes back to cat, so the star must follow the word now
        // shown, not the one first opened.
        touch(meaning.findViewById(R.id.btn_next));
        touch(meaning.findViewById(R.id.btn_prev));
        assertEquals("cat", text(meaning, R.id.tv_spell));
        touch(meaning.findViewById(R.id.checkbox));
        assertTrue(history("cat").checked);
    }

    @Test
    public void autoPlaySpeaksEachWordAndThePlayerAdvances() throws Exception {
        SearchActivity search = searched("apple", "cat", "river");
        MeaningActivity meaning = open(search, historyWord("river", 0));
        CheckBoxEx replay = meaning.findViewById(R.id.btn_replay);
        assertEquals(View.VISIBLE, replay.getVisibility());
        touch(replay);
        // The replay toggle is kept in the default shared preferences under historyCheckAutoPlay.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(meaning).getBoolean("historyCheckAutoPlay", false));
        touch(meaning.findViewById(R.id.btn_next));
        // With auto play on, stepping to cat speaks it.
        assertEquals("cat", HistoryTest.spoken());

        touch(meaning.findViewById(R.id.btn_play));
        // While playing, next is hidden; the player moves on from cat to apple, the last word, and
        // then next is shown again.
        assertEquals(View.INVISIBLE, meaning.findViewById(R.id.btn_next).getVisibility());
        waitFor(() -> "apple".equals(text(meaning, R.id.tv_spell)));
        waitFor(() -> meaning.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardActionsAndTheKoreanWordPopupThenBackLeaves() throws Exception {
        SearchActivity search = searched("apple");
        // wordType 1 finds the word by id in the English-Korean dictionary; opened with inSearch,
        // the prev/next bar stays gone.
        Intent fromSearch = new Intent().putExtra("wordType", 1).putExtra("inSearch", true)
                .putExtra("_id", WordManager.instance().getEKDictionary().getWordBySpell("apple").id);
        MeaningActivity meaning = open(search, fromSearch);
        assertEquals("apple", text(meaning, R.id.tv_spell));
        assertEquals(View.GONE, meaning.findViewById(R.id.rl_navi_button).getVisibility());

        touch(meaning.findViewById(R.id.checkbox));
        assertTrue(history("apple").checked);
        touch(meaning.findViewById(R.id.btn_edit));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.etMean)).setText("사과");
        ok();
        // The edited meaning is written to the word's history row.
        assertEquals("사과", history("apple").mean);

        // a Korean word of the meaning: not in the English-Korean dictionary, found in Korean-English
        tapWord((TextView) meaning.findViewById(R.id.tv_mean), "사과");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("사과", text(popup, R.id.tv_spell));
        assertEquals("apple; apology", text(popup, R.id.tv_mean));
        touch(popup.findViewById(R.id.btnWebDic));
        assertEquals("사과", shadowOf(meaning).getNextStartedActivity().getStringExtra("query"));
        popup.findViewById(R.id.btnClose).performClick();

        touch(meaning.findViewById(R.id.btn_word_option));
        // Item 0 of the word options copies; chooseFolder picks folder index 5 and presses OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        chooseFolder(5);
        WordContainer folder = WordManager.instance().getWordContainerManager().getWordContainerAt(5);
        folder.open();
        assertNotNull(folder.getWordBySpell("apple"));
        folder.close();

        touch(meaning.findViewById(R.id.btn_word_option));
        // Item 2 removes the word from history and finishes the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertNull(history("apple"));
        assertTrue(meaning.isFinishing());
    }

    @Test
    public void withAnIdNotFoundTheStarAndEditDoNothing() throws Exception {
        // No word has id 9999, so neither the star nor edit has a word to act on.
        MeaningActivity meaning = open(searched(), new Intent().putExtra("wordType", 1).putExtra("_id", 9999L));
        CheckBoxEx star = meaning.findViewById(R.id.checkbox);
        touch(star);
        assertFalse(star.isChecked());
        touch(meaning.findViewById(R.id.btn_edit));
        // Null means that no alert dialog was shown at all in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backLeaves() throws Exception {
        MeaningActivity meaning = open(searched("cat"), historyWord("cat", 0));
        // The back handler is called directly with no view, and it must finish the screen.
        meaning.onBack(null);
        assertTrue(meaning.isFinishing());
    }
}
