/*
 * Runs each study mode end to end on the folder that FolderTest's studyFolder builds, starting it
 * as the app does from the study popup of a folder row. The tests check cards, sounds, memorised
 * flags, settings and the result each activity returns. Shared helpers find views by their text,
 * send raw touch events, and poll the main looper while timers on other threads run. FolderTest's
 * WORDS alternates spell and meaning, which meaningOf and spellingWord search in both directions.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.ok;
import static com.belvatix.koreandictionary.Host.touch;
import static com.belvatix.koreandictionary.FolderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A touch on the view from x0 to x1 (a tap when they are equal). */
    static void swipe(View v, float x0, float x1) {
        // Both events share time 0 and y 10, so only the horizontal distance tells a swipe from a
        // tap; the direction is left to the view's own handling.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, 10, 0));
        Host.idle();
    }

    /** Starts a study mode on a new folder from its study popup in the folder list, as the app does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T study(int mode) throws Exception {
        MyFolderActivity folders = Host.tab(Host.start(), "folders");
        studyFolder();
        // The folder list is told to reload so the new folder appears; being the newest, it is the
        // last row.
        WordManager.instance().sendMessage(folders, WordManager.NotifyChangeFolderList, null);
        Host.idle();
        row(folders, WordContainerManager.getInstance().getCount() - 1).findViewById(R.id.btnStudy).performClick();
        pick(mode);
        Intent intent = shadowOf(folders).getNextStartedActivity();
        // The activity is built from the recorded intent so its extras arrive; the class comes
        // from the intent, and a caller expecting another type fails with a cast error at
        // assignment.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static WordContainer active() {
        return WordContainerManager.getInstance().getActiveWordContainer();
    }

    static void assertResult(Activity a, String tag) {
        // A study screen finishes with RESULT_OK and a tag extra, which is study when it is
        // reached through the study popup and empty when it is opened from a folder view.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(tag, shadowOf(a).getResultIntent().getStringExtra("tag"));
    }

    @Test
    public void flashCardsWalkTheDeckFlipCheckStarEditAndEnd() throws Exception {
        FlashCardActivity card = study(0);
        WordContainer con = active();
        View face = card.findViewById(R.id.cardView);
        // The deck goes alphabetically from apple, and the meaning stays blank until the card is
        // tapped.
        assertEquals("apple", text(card, R.id.tvWord));
        assertEquals("", text(card, R.id.tvMean));
        swipe(face, 100, 100);
        assertEquals("사과", text(card, R.id.tvMean));
        // A swipe to the left moves forward, btnNext moves forward, and btnPrev then a right swipe
        // return to apple.
        swipe(face, 200, 100);
        assertEquals("cherry", text(card, R.id.tvWord));
        touch(card.findViewById(R.id.btnNext));
        assertEquals("lemon", text(card, R.id.tvWord));
        touch(card.findViewById(R.id.btnPrev));
        swipe(face, 100, 200);
        assertEquals("apple", text(card, R.id.tvWord));

        touch(card.findViewById(R.id.btnAddFavor));
        assertTrue(con.getWordAt(0, IWordContainer.SortMode.Alphabet).favor);
        // The edit dialog's meaning is saved to the folder once the dialog is confirmed.
        card.onEditCard(null);
        ((android.widget.EditText) dialog().findViewById(R.id.etMean)).setText("빨간 사과");
        ok();
        assertEquals("빨간 사과", con.getWordBySpell("apple").mean);
        touch(card.findViewById(R.id.btnWebDic));
        Intent web = shadowOf(card).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("apple", web.getStringExtra("query"));

        String[] deck = {"cherry", "lemon", "melon", "orange", "peach", "pear"};
        // Checking a card memorises it and moves to the next card, so after apple the six
        // remaining words appear in turn, each checked in its turn.
        touch(card.findViewById(R.id.checkBoxWord));
        for (String spell : deck) {
            assertEquals(spell, text(card, R.id.tvWord));
            touch(card.findViewById(R.id.checkBoxWord));
        }
        assertEquals(0, con.getUncheckedCount());
        // With no unmemorised word left, the congratulations dialog appears, and confirming it
        // finishes the screen.
        assertEquals(card.getString(R.string.congratulations), shadowOf(dialog()).getTitle());
        ok();
        assertTrue(card.isFinishing());
        assertResult(card, "study");
    }

    /** Idles (the auto-play timer runs on its own thread) until the card shows the word or the time is up. */
    static void waitForWord(Activity card, String word, long millis) throws InterruptedException {
        // Stops after millis even if the word never shows; the caller's assertion reports the
        // failure.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !word.equals(text(card, R.id.tvWord)); ) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void flashCardAutoPlayStepsAfterTheWordIsSpokenItsRepeatCount() throws Exception {
        MyFolderViewActivity folder = folderView();
        folder.findViewById(R.id.btnShowAll).performClick();
        // Opening cherry (row 2) from a folder view starts flash cards on that word with an empty
        // result tag, set before any action.
        row(folder.getListView(), 2).performClick();
        FlashCardActivity card = Robolectric.buildActivity(FlashCardActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup().get();
        assertEquals("cherry", text(card, R.id.tvWord));
        assertResult(card, "");
        touch(card.findViewById(R.id.checkBoxReplay));
        // Clicking the repeat count raises it to 2.
        card.findViewById(R.id.tvRepeatCount).performClick();
        assertEquals("2", text(card, R.id.tvRepeatCount));
        touch(card.findViewById(R.id.checkBoxAutoPlay));
        waitForWord(card, "grape", 3000);
        assertEquals("grape", text(card, R.id.tvWord));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("grape", tts.getLastSpokenText());
        // The timer has stepped to grape and spoken it; with no completion reported, grape stays
        // on screen for the whole wait.
        waitForWord(card, "lemon", 2500);
        assertEquals("grape", text(card, R.id.tvWord));
        // Completions are reported by hand: with a repeat count of 2, the first replays grape and
        // the second lets auto-play step on.
        WordManager.instance().onUtteranceCompleted("");
        WordManager.instance().onUtteranceCompleted("");
        assertEquals(2, java.util.Collections.frequency(tts.getSpokenTextList(), "grape"));
        waitForWord(card, "lemon", 3000);
        assertEquals("lemon", text(card, R.id.tvWord));
        // Auto-play is switched off again so its timer stops changing cards after the checks.
        touch(card.findViewById(R.id.checkBoxAutoPlay));
    }

    @Test
    public void flashCardSettingsTakeEffectAndAreKept() throws Exception {
        FlashCardActivity card = study(0);
        card.onSettings(null);
        android.widget.ListView rows = dialog().findViewById(R.id.listView1);
        // Six settings rows: volume at 0, check-box side at 1, repeat count at 2, screen at 3 and
        // text size at 4.
        assertEquals(6, rows.getAdapter().getCount());
        android.widget.SeekBar volume = (android.widget.SeekBar) ((android.view.ViewGroup) row(rows, 0).findViewById(R.id.cell)).getChildAt(1);
        volume.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so it is called by hand; only then is the
        // volume applied, here as 3 on the music stream.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        android.media.AudioManager audio = (android.media.AudioManager) card.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        ((android.view.ViewGroup) row(rows, 1).findViewById(R.id.cell)).getChildAt(1).performClick();
        android.widget.RelativeLayout.LayoutParams side = (android.widget.RelativeLayout.LayoutParams) card.findViewById(R.id.checkBoxWord).getLayoutParams();
        assertNotEquals(0, side.getRules()[android.widget.RelativeLayout.ALIGN_PARENT_RIGHT]);
        View repeats = ((android.view.ViewGroup) row(rows, 2).findViewById(R.id.cell)).getChildAt(1);
        // The repeat-count control reacts to the press itself, without an ACTION_UP.
        repeats.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("2", text(card, R.id.tvRepeatCount));
        row(rows, 3).findViewById(R.id.cell).performClick();
        // Screen option 2 hides the word and shows the meaning.
        pick(2);
        assertEquals(card.getString(R.string.screen3), text(card, R.id.tvScreen));
        assertEquals("", text(card, R.id.tvWord));
        assertEquals("사과", text(card, R.id.tvMean));
        row(rows, 4).findViewById(R.id.cell).performClick();
        pick(0);
        // Text size option 0 is 40 dp, compared in pixels through the display density within half
        // a pixel.
        assertEquals(40 * card.getResources().getDisplayMetrics().density, ((TextView) card.findViewById(R.id.tvWord)).getTextSize(), 0.5);

        // Built without an intent, the new screen reads every setting back from storage.
        FlashCardActivity again = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        assertEquals("2", text(again, R.id.tvRepeatCount));
        assertEquals(card.getString(R.string.screen3), text(again, R.id.tvScreen));
        assertEquals("사과", text(again, R.id.tvMean));
        assertEquals(40 * card.getResources().getDisplayMetrics().density, ((TextView) again.findViewById(R.id.tvWord)).getTextSize(), 0.5);
        assertNotEquals(0, ((android.widget.RelativeLayout.LayoutParams) again.findViewById(R.id.checkBoxWord).getLayoutParams())
                .getRules()[android.widget.RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    /**
     * Filled per test instance by the create listener, so lastSound sees only this test's players.
     */
    private final java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();

    /** The host's sound: every player gets a short clip, and each one made is kept. */
    @org.junit.Before
    public void sounds() {
        // Each player gets a clip 100 ms long and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The raw sound the last player was made from. */
    int lastSound() {
        // Fails with an index error if no player has been made yet.
        return players.get(players.size() - 1).getSourceResId();
    }

    /**
     * The question may show a spell or a meaning depending on questionIsSpell, so an option
     * matching either counts as the answer.
     */
    static int answerIndex(QuizActivity quiz, android.widget.ListView options) {
        for (int i = 0; i < options.getAdapter().getCount(); i++)
            if (((Word) options.getAdapter().getItem(i)).spell.equals(text(quiz, R.id.tvQuestion))
                    || ((Word) options.getAdapter().getItem(i)).mean.equals(text(quiz, R.id.tvQuestion)))
                return i;
        throw new AssertionError("no answer among the options");
    }

    static void choose(android.widget.ListView options, int i) {
        options.performItemClick(row(options, i), i, i);
        Host.idle();
    }

    @Test
    public void speedQuizMarksAnswersMemorisesFirstTriesAndEnds() throws Exception {
        QuizActivity quiz = study(1);
        WordContainer con = active();
        android.widget.ListView options = quiz.findViewById(R.id.lvOption);
        assertEquals(4, options.getAdapter().getCount());
        int answer = answerIndex(quiz, options);
        Word asked = (Word) options.getAdapter().getItem(answer);
        // While the question is a spell, the options show meanings.
        assertEquals(asked.mean, ((TextView) row(options, answer).findViewById(R.id.tvTitle)).getText().toString());
        // (answer + 1) % 4 always lands on one of the other three options.
        int wrong = (answer + 1) % 4;
        choose(options, wrong);
        assertEquals(R.raw.wrong, lastSound());
        assertEquals(View.VISIBLE, row(options, wrong).findViewById(R.id.ivMark).getVisibility());
        choose(options, answer);
        assertEquals(R.raw.correct, lastSound());
        // A right answer after a miss is not memorised.
        assertFalse(con.getWordBySpell(asked.spell).checked);
        // Advancing the looper by 300 ms runs the posted move to the next question.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        answer = answerIndex(quiz, options);
        asked = (Word) options.getAdapter().getItem(answer);
        choose(options, answer);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ivCorrect).getVisibility());
        // A first-try answer memorises the word, and the count drops from 7 to 6 unmemorised.
        assertTrue(con.getWordBySpell(asked.spell).checked);
        assertEquals("(6)", text(quiz, R.id.tvCount));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        touch(quiz.findViewById(R.id.checkBoxReplay));
        quiz.onPlaySound(null);
        assertEquals(text(quiz, R.id.tvQuestion), HistoryTest.spoken());
        quiz.onSettings(null);
        android.widget.ListView rows = dialog().findViewById(R.id.listView1);
        ((android.widget.CompoundButton) ((android.view.ViewGroup) row(rows, 2).findViewById(R.id.cell)).getChildAt(1)).toggle();
        Host.idle();
        answer = answerIndex(quiz, options);
        assertEquals(((Word) options.getAdapter().getItem(answer)).mean, text(quiz, R.id.tvQuestion));
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(quiz).getBoolean("questionIsSpell", true));

        // Once every word is memorised, asking for the next quiz ends with congratulations.
        con.setCheckAll(true);
        quiz.onNextQuiz(null);
        assertEquals(quiz.getString(R.string.congratulations), shadowOf(dialog()).getTitle());
        ok();
        assertTrue(quiz.isFinishing());
        assertResult(quiz, "study");

        AlertDialog end = dialog();
        QuizActivity none = Robolectric.buildActivity(QuizActivity.class).setup().get();
        assertTrue(none.isFinishing());
        // A quiz opened with nothing left finishes at once with a toast and opens no dialog, so
        // the latest dialog is still the earlier one.
        assertSame(end, dialog());
        assertEquals(quiz.getString(R.string.no_words_for_study), ShadowToast.getTextOfLatestToast());
    }

    static String meaningOf(String spell) {
        for (int i = 0; i < WORDS.length; i += 2)
            if (WORDS[i].equals(spell))
                return WORDS[i + 1];
        throw new AssertionError(spell);
    }

    static android.widget.Button button(Activity game, int panel, String text) {
        // The match is on exact text, and hidden buttons are searched as well.
        android.view.ViewGroup buttons = game.findViewById(panel);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text))
                return (android.widget.Button) buttons.getChildAt(i);
        throw new AssertionError(text);
    }

    /** Matches the left word with its meaning on the right. */
    static void pair(Activity game, String spell) {
        button(game, R.id.leftpanel, spell).performClick();
        button(game, R.id.rightpanel, meaningOf(spell)).performClick();
    }

    @Test
    public void matchUpHidesRightPairsAndKeepsAMissedWordForTheNextRound() throws Exception {
        PairGameActivity game = study(2);
        WordContainer con = active();
        android.view.ViewGroup left = game.findViewById(R.id.leftpanel);
        java.util.List<String> round = new java.util.ArrayList<>();
        // The first round holds all seven words in some order; their positions are kept to find
        // the buttons later.
        for (int i = 0; i < 7; i++)
            round.add(((TextView) left.getChildAt(i)).getText().toString());
        assertTrue(round.containsAll(java.util.Arrays.asList("apple", "cherry", "lemon", "melon", "orange", "peach", "pear")));
        game.onSettings(null);
        android.widget.SeekBar effects = (android.widget.SeekBar) ((android.view.ViewGroup) row(dialog().findViewById(R.id.listView1), 1).findViewById(R.id.cell)).getChildAt(1);
        effects.setProgress(40);
        shadowOf(effects).getOnSeekBarChangeListener().onStopTrackingTouch(effects);
        // Effect volume progress 40 is stored as 0.4 under effectVolume once the slider's tracking
        // ends.
        assertEquals(0.4f, android.preference.PreferenceManager.getDefaultSharedPreferences(game).getFloat("effectVolume", 1), 0.001);

        button(game, R.id.leftpanel, "apple").performClick();
        button(game, R.id.rightpanel, meaningOf("pear")).performClick();
        assertEquals(R.raw.wrong, lastSound());
        pair(game, "apple");
        assertEquals(R.raw.correct, lastSound());
        // A right pair hides the word's button, but apple stays unmemorised because it was missed
        // first.
        assertEquals(View.INVISIBLE, left.getChildAt(round.indexOf("apple")).getVisibility());
        assertFalse(con.getWordBySpell("apple").checked);
        for (String spell : round)
            if (!spell.equals("apple"))
                pair(game, spell);
        // Ending the round plays the complete sound; only apple is left unmemorised, so the next
        // round shows it in the first slot and hides the other slots.
        assertEquals(R.raw.complete, lastSound());
        assertEquals("(1)", text(game, R.id.tvCount));
        assertEquals("apple", ((TextView) left.getChildAt(0)).getText().toString());
        assertEquals(View.INVISIBLE, left.getChildAt(1).getVisibility());
        // Paired on its first try this round, apple is memorised and the folder is done.
        pair(game, "apple");
        assertEquals(game.getString(R.string.congratulations), shadowOf(dialog()).getTitle());
        ok();
        assertTrue(game.isFinishing());
        assertResult(game, "study");
    }

    static String spellingWord(Activity game) {
        String mean = text(game, R.id.tvMean);
        for (int i = 0; i < WORDS.length; i += 2)
            if (WORDS[i + 1].equals(mean))
                return WORDS[i];
        throw new AssertionError(mean);
    }

    static android.widget.Button key(Activity game, char c) {
        android.view.ViewGroup keyboard = game.findViewById(R.id.virtualKeyboard);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) keyboard.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++)
                if (((TextView) row.getChildAt(i)).getText().charAt(0) == c)
                    return (android.widget.Button) row.getChildAt(i);
        }
        throw new AssertionError(c);
    }

    static int lives(Activity game) {
        android.view.ViewGroup bar = game.findViewById(R.id.lifeBar);
        int lives = 0;
        for (int i = 0; i < bar.getChildCount(); i++)
            lives += bar.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        return lives;
    }

    /** Presses the word's letters; a solved word blinks for about a second before the next. */
    static void typeAndWait(Activity game, String word) throws InterruptedException {
        // Only visible keys are pressed, because a revealed letter hides its key; this skips
        // repeated letters and any pressed before. The wait loop then allows up to 200 × 10 ms for
        // the word to change.
        for (char c : word.toCharArray())
            if (key(game, c).getVisibility() == View.VISIBLE)
                key(game, c).performClick();
        for (int i = 0; i < 200 && word.equals(spellingWord(game)); i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    @Test
    public void spellingBeeRevealsLettersCostsLivesAndMemorisesSolvedWords() throws Exception {
        SpellingGameActivity game = study(3);
        WordContainer con = active();
        com.belvatix.koreandictionary.controls.SpellingView masked = game.findViewById(R.id.spellingView1);
        String word = spellingWord(game);
        // A new word starts with seven lives, and a right key hides itself.
        assertEquals(7, lives(game));
        key(game, word.charAt(0)).performClick();
        assertEquals(R.raw.correct, lastSound());
        assertEquals(View.INVISIBLE, key(game, word.charAt(0)).getVisibility());
        assertFalse(masked.isClear());
        typeAndWait(game, word);
        assertEquals(R.raw.complete, lastSound());
        assertTrue(con.getWordBySpell(word).checked);
        assertEquals("(6)", text(game, R.id.tvCount));

        word = spellingWord(game);
        game.onPlaySound(null);
        assertEquals(word, HistoryTest.spoken());
        int wrong = 0;
        // Seven keys outside the word use up all seven lives.
        for (char c = 'a'; wrong < 7; c++)
            if (word.indexOf(c) < 0) {
                key(game, c).performClick();
                wrong++;
            }
        assertEquals(R.raw.wrong, lastSound());
        assertEquals(0, lives(game));
        // With no lives left, a key stays visible only if it is a letter of the word and the word
        // is still masked.
        for (char c = 'a'; c <= 'z'; c++)
            assertEquals(word.indexOf(c) >= 0 && !masked.isClear(), key(game, c).getVisibility() == View.VISIBLE);
        // A word solved after running out of lives is not memorised, and the next word starts
        // again with seven lives.
        typeAndWait(game, word);
        assertFalse(con.getWordBySpell(word).checked);
        assertEquals(7, lives(game));

        word = spellingWord(game);
        for (char c = 'a'; lives(game) > 0; c++)
            if (word.indexOf(c) < 0)
                key(game, c).performClick();
        // A word given up with no lives is skipped, and the next word starts full, so a single
        // miss leaves 6.
        game.onNextGame(null);
        word = spellingWord(game);
        char miss = 'a';
        while (word.indexOf(miss) >= 0)
            miss++;
        key(game, miss).performClick();
        assertEquals(6, lives(game));

        game.onSettings(null);
        android.widget.ListView rows = dialog().findViewById(R.id.listView1);
        ((android.widget.CompoundButton) ((android.view.ViewGroup) row(rows, 2).findViewById(R.id.cell)).getChildAt(1)).toggle();
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(game).getBoolean("spellGameAutoCheck", true));
        con.setCheckAll(true);
        // With every word memorised, the next game finishes the screen with the no-words toast and
        // the study result.
        game.onNextGame(null);
        assertTrue(game.isFinishing());
        assertEquals(game.getString(R.string.no_words_for_study), ShadowToast.getTextOfLatestToast());
        assertResult(game, "study");
    }
}
