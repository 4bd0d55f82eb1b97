/*
 * Checks study rules on one small folder: which words getRandomWords may return, how a cleared
 * Quiz counts marks, how FlashCardActivity walks each filter, and how SpellingView masks and lays
 * out letters. The @Before method builds the folder and makes it the active container, so each
 * activity built in a test reads it. Ids follow the order of insertion, while flash cards go
 * alphabetically. The chMode extra picks the filter, as the assertions show: 1 gives the
 * unmemorised words, 2 the memorised ones, and 3 the starred ones.
 */
package com.belvatix.koreandictionary;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.belvatix.koreandictionary.controls.SpellingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StudyRulesTest {
    private WordContainer con;

    /** Five words added out of alphabetical order (ids 1..5: pear, peach, orange, melon, lemon); peach memorised, melon starred. */
    @Before
    public void folder() throws Exception {
        Host.start();
        WordContainerManager manager = WordContainerManager.getInstance();
        con = manager.addWordContainer("rules");
        con.open();
        for (String spell : new String[] {"pear", "peach", "orange", "melon", "lemon"})
            con.addWord(new Word(spell, spell.toUpperCase()));
        con.setChecked(2, true);
        con.setFavor(4, true);
        manager.setActiveWordContainer(con);
        con.open();
    }

    @Test
    public void randomWordsAreUnmemorisedAndNeverRepeated() {
        // The counts fall below, at and above the four unmemorised words, and 20 rounds per count
        // cover the random choice; asking for 9 shows the result is capped rather than padded with
        // repeats.
        for (int n : new int[] {2, 3, 4, 9}) {
            for (int round = 0; round < 20; round++) {
                List<Word> words = con.getRandomWords(n, true);
                // Four words are unmemorised (all but peach), so n = 9 gives 4 words and n = 3
                // gives 3.
                assertEquals(Math.min(n, 4), words.size());
                Set<Long> ids = new HashSet<>();
                for (Word w : words) {
                    assertNotEquals("peach", w.spell);
                    assertFalse(w.checked);
                    // HashSet.add returns false on an id already seen, which catches a repeated
                    // word.
                    assertTrue(ids.add(w.id));
                }
            }
        }
    }

    @Test
    public void aClearedQuizCountsMarksAnew() {
        // A mark set before clear must not survive once the quiz is refilled: after the one new
        // mark the count is 1, not 2.
        Quiz quiz = new Quiz(con.getRandomWords(4, true));
        quiz.setMark(1);
        quiz.clear();
        for (Word w : con.getRandomWords(4, true))
            quiz.addOption(w);
        assertFalse(quiz.isMarked(1));
        quiz.setMark(1);
        assertEquals(1, quiz.getMarkCount());
    }

    private static String card(FlashCardActivity card) {
        return ((TextView) card.findViewById(R.id.tvWord)).getText().toString();
    }

    private FlashCardActivity cards(int chMode) {
        return Robolectric.buildActivity(FlashCardActivity.class, new Intent().putExtra("chMode", chMode)).setup().get();
    }

    @Test
    public void flashCardsWalkTheirFilterInAlphabeticalOrderToAnEndAndWrap() {
        FlashCardActivity unchecked = cards(1);
        // The four unmemorised words come in alphabetical order, then a blank end card, then the
        // deck wraps to lemon.
        String[] walk = {"lemon", "melon", "orange", "pear", "", "lemon"};
        for (String spell : walk) {
            assertEquals(spell, card(unchecked));
            unchecked.onNext(null);
        }
        // The loop's last onNext moved past the wrapped lemon to melon; two steps back give lemon
        // and then the blank end card, and one more gives pear, so going back also wraps through
        // the end card.
        unchecked.onPrev(null);
        unchecked.onPrev(null);
        assertEquals("", card(unchecked));
        unchecked.onPrev(null);
        assertEquals("pear", card(unchecked));

        FlashCardActivity checked = cards(2);
        // Only peach is memorised and only melon is starred, so each of those decks is one card
        // followed by the blank end.
        assertEquals("peach", card(checked));
        checked.onNext(null);
        assertEquals("", card(checked));

        FlashCardActivity starred = cards(3);
        assertEquals("melon", card(starred));
        starred.onNext(null);
        assertEquals("", card(starred));
    }

    @Test
    public void nextAfterARandomCardIsTheFollowingWordOfTheDeck() {
        FlashCardActivity cards = cards(1);
        // With four cards, 500 random draws all missing melon has chance (3/4)^500, so the loop
        // nearly always stops on melon.
        for (int i = 0; i < 500 && !card(cards).equals("melon"); i++)
            cards.onRandom(null);
        assertEquals("melon", card(cards));
        // Next after a random melon is orange, and back twice from there reaches lemon, so a
        // random jump moves the deck position rather than leaving a separate cursor.
        cards.onNext(null);
        assertEquals("orange", card(cards));
        cards.onPrev(null);
        cards.onPrev(null);
        assertEquals("lemon", card(cards));
    }

    @Test
    public void flashCardsKeepTheSavedOrderSetting() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("flashCardCheckRandom", false).commit();
        FlashCardActivity cards = cards(1);
        cards.findViewById(R.id.tvRepeatCount).performClick();
        // The value was stored as false, and the read defaults to true, so a removed key would
        // also fail: clicking the repeat count must leave the order setting alone.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(cards).getBoolean("flashCardCheckRandom", true));
    }

    @Test
    public void aSoundEndingAfterTheDeckEndIsNotReplayed() {
        FlashCardActivity cards = cards(1);
        Host.touch(cards.findViewById(R.id.checkBoxReplay));
        cards.findViewById(R.id.tvRepeatCount).performClick();
        // Four steps from lemon reach the blank end card, with replay on and the repeat count
        // raised.
        for (int i = 0; i < 4; i++)
            cards.onNext(null);
        assertEquals("", card(cards));
        // A completion arriving at the end card must not move the deck; if it did, the next card
        // would not be lemon.
        WordManager.instance().onUtteranceCompleted("");
        cards.onNext(null);
        assertEquals("lemon", card(cards));
    }

    @Test
    public void spellingMasksHideOnlyLettersAndRevealEachLetterOnce() {
        SpellingView view = new SpellingView(RuntimeEnvironment.getApplication());
        // In Go-kart only the letters are masked, and the hyphen never needs a key.
        view.setWord(new Word("Go-kart", ""));
        assertFalse(view.isClear());
        assertTrue(view.setMaskAlphabet('k'));
        assertFalse(view.setMaskAlphabet('k'));
        // The uppercase key reveals nothing, yet typing lowercase g below clears the word, so the
        // capital G is revealed by its lowercase key.
        assertFalse(view.setMaskAlphabet('G'));
        for (char c : "goart".toCharArray())
            view.setMaskAlphabet(c);
        assertTrue(view.isClear());
        // noneCoverAll masks every letter again and coverAll reveals them all, as isClear shows.
        view.noneCoverAll();
        assertFalse(view.isClear());
        view.coverAll();
        assertTrue(view.isClear());
    }

    @Test
    public void spellingRowsHoldTheLettersTheViewWasMeasuredFor() {
        SpellingView view = new SpellingView(RuntimeEnvironment.getApplication());
        view.setWord(new Word("strawberry", ""));
        view.coverAll();
        // The width is fixed at 400 and the height is left to the view, so each letter's baseline
        // must lie inside the height that measure chose.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 400, view.getMeasuredHeight());
        List<Float> baselines = new ArrayList<>();
        // The Canvas subclass draws nothing and records the y of every drawText call, one call per
        // letter.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baselines.add(y);
            }
        });
        // Strawberry has ten letters, so ten drawText calls are expected.
        assertEquals(10, baselines.size());
        for (float y : baselines)
            assertTrue("baseline " + y + " past the height " + view.getMeasuredHeight(), y < view.getMeasuredHeight());
    }
}
