/*
 * Robolectric tests of dictionary rules over the data Host.start loads: wildcard and prefix lookup
 * in the English-Korean database, routing by Hangul in the embedded dictionary, history rows that
 * keep their star and meaning when searched again, report URLs carrying the whole spelling, and
 * speech playback that neither starts nor keeps a player that failed to load. spells and count
 * read spellings from column 1 of a cursor and close it.
 */
package com.belvatix.koreandictionary;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belvatix.koreandictionary.misc.WordEditReporter;
import com.belvatix.koreandictionary.misc.WordReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryRulesTest {
    private static List<String> spells(Cursor c) {
        List<String> spells = new ArrayList<>();
        // Rewinding before the loop means a cursor already moved still yields every row.
        c.moveToPosition(-1);
        while (c.moveToNext())
            spells.add(c.getString(1));
        c.close();
        return spells;
    }

    @Test
    public void wildcardsMatchTheWholeWordAndPlainTextIsAPrefix() throws Exception {
        Host.start();
        DBDictionary ek = WordManager.instance().getEKDictionary();
        // A pattern with ? or * must match the whole word: ap?le gives only apple, and ap? gives
        // nothing since no three-letter word fits. Plain ap is a prefix with 7 matches here, cut
        // to 3 by the limit.
        assertEquals("[apple]", spells(ek.getPrefixWords("ap?le", 20, true)).toString());
        assertEquals("[]", spells(ek.getPrefixWords("ap?", 20, true)).toString());
        assertEquals("[apple, approve]", spells(ek.getPrefixWords("ap*e", 20, true)).toString());
        assertEquals(7, spells(ek.getPrefixWords("ap", 20, true)).size());
        assertEquals(3, spells(ek.getPrefixWords("ap", 3, true)).size());
        // With false as the last argument, c?t matches nothing in this data.
        assertEquals("[]", spells(ek.getPrefixWords("c?t", 20, false)).toString());
    }

    @Test
    public void hangulGoesToKoreanEnglishAndTheRestToEnglishKorean() throws Exception {
        Host.start();
        EnglishDictionary dic = WordManager.instance().getEmbedDictionary();
        // A Hangul spelling is looked up Korean-English and a Latin one English-Korean.
        assertEquals("apple; apology", dic.getWordBySpell("사과").mean);
        assertEquals("사과, 사과나무", dic.getWordBySpell("apple").mean);
        assertEquals("[사과, 사과나무, 사랑, 사전]", spells(dic.getPrefixWords("사")).toString());
        // A lone jamo counts as Hangul; a string starting with a Latin letter, and the empty
        // string, do not.
        assertTrue(EnglishDictionary.isHangul("ㄱ"));
        assertFalse(EnglishDictionary.isHangul("a가"));
        assertFalse(EnglishDictionary.isHangul(""));
    }

    @Test
    public void aWordSearchedAgainKeepsItsStarAndMeaningAndBecomesTheNewest() throws Exception {
        Host.start();
        HistoryList history = WordManager.instance().getHistoryList();
        Word apple = history.addHistory(new Word("apple", "사과"));
        history.addHistory(new Word("cat", "고양이"));
        // Apple is starred after cat has been added after it.
        history.setChecked(apple.id, true);

        // Adding apple again with an empty meaning gives back the kept row: still starred, still
        // with its old meaning, only one row, and first by date.
        Word again = history.addHistory(new Word("apple", ""));
        assertTrue(again.checked);
        assertEquals("사과", again.mean);
        assertEquals(1, count(history, "apple"));
        Cursor newest = history.getHistoryList(IWordContainer.SortMode.Date);
        newest.moveToFirst();
        assertEquals("apple", newest.getString(1));
        newest.close();

        // A new non-empty meaning replaces the old one, and the star still stays.
        assertEquals("사과나무", history.addHistory(new Word("apple", "사과나무")).mean);
        assertTrue(history.getWordBySpell("apple").checked);
    }

    /** The value of a query parameter of the URL a report's request goes to, as the server reads it. */
    private static String sent(Object reporter, String name) throws Exception {
        // Host.field reaches the reporter's post and then its url; getQueryParameter decodes the
        // value, so a space or & in the spelling comes back whole only if it was encoded.
        return Uri.parse(Host.field(Host.field(reporter, "post"), "url").toString()).getQueryParameter(name);
    }

    @Test
    public void aReportSendsTheWholeSpelling() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        WordEditReporter edit = new WordEditReporter(app, "rock & roll", null);
        edit.report();
        // The spelling holds a space and an &, neither of which may split the query.
        assertEquals("rock & roll", sent(edit, "word"));
        WordReporter missing = new WordReporter(app, new Word("rock & roll", ""), null);
        missing.report();
        assertEquals("rock & roll", sent(missing, "wd"));
    }

    @Test
    public void theSpokenWordGoesWholeAndAFailedLoadNeitherStartsNorStaysHeld() throws Exception {
        Host.start();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // a device's player throws when started or stopped before it is prepared
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // ASSERT makes any call made in the wrong state fail the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        String speech = "http://translate.google.com/translate_tts?tl=en&q=";
        // The speech address for apple fails to load, while the one for ice cream, its space
        // encoded as %20, loads with a 500 ms duration.
        ShadowMediaPlayer.addException(DataSource.toDataSource(speech + "apple"), new IOException("offline"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speech + "ice%20cream"), new ShadowMediaPlayer.MediaInfo(500, 0));
        Context app = RuntimeEnvironment.getApplication();

        Utils.playEnglishSound(app, "apple");
        // After the failed load the first player is left IDLE and was never started.
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
        Utils.playEnglishSound(app, "ice cream");
        // By the next playback the failed player has been released (END), and the new player is
        // STARTED.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    /**
     * Counts matching rows across the alphabetical list, so a duplicated history row would give
     * more than 1.
     */
    private static int count(HistoryList history, String spell) {
        int n = 0;
        Cursor c = history.getHistoryList(IWordContainer.SortMode.Alphabet);
        while (c.moveToNext())
            if (c.getString(1).equals(spell))
                n++;
        c.close();
        return n;
    }
}
