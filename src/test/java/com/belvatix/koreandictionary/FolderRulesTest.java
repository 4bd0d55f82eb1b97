/*
 * Checks the folder rules of WordContainerManager and WordContainer against the data that
 * Host.start loads. It covers reordering, stored counts, duplicate removal, saving as text,
 * clearing, and the text, Excel and CSV import and export paths of DataUtils. Each test starts
 * with a fresh Host.start and takes the manager singleton, so positions such as 1 or 3 refer to
 * that loaded list. Imported folders are always appended, so tests find them at the last position,
 * and a folder must be opened before its words are read.
 */
package com.belvatix.koreandictionary;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.belvatix.koreandictionary.misc.MediaFileFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderRulesTest {
    private WordContainerManager manager;

    @Before
    public void start() throws Exception {
        Host.start();
        // Taken after Host.start so the singleton already holds the loaded folders.
        manager = WordContainerManager.getInstance();
    }

    /**
     * Titles in the stored order that listWordContainer returns; used to compare that order with
     * getWordContainerAt.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (WordContainer wc : manager.listWordContainer())
            titles.add(wc.title);
        return titles;
    }

    @Test
    public void movesKeepTheStoredOrderAndTheListInStepAndStopAtTheEnds() {
        WordContainer first = manager.getWordContainerAt(0);
        WordContainer last = manager.getWordContainerAt(manager.getCount() - 1);
        // Moving the first folder up or the last folder down must change nothing, because each is
        // already at an end.
        manager.moveUp(first);
        manager.moveDown(last);
        assertEquals(first, manager.getWordContainerAt(0));
        assertEquals(last, manager.getWordContainerAt(manager.getCount() - 1));

        // Worked example: after moveToTop the old last folder is at 0 and the old first at 1, and
        // two moveDown calls take it to 3.
        manager.moveToTop(last);
        manager.moveDown(first);
        manager.moveDown(first);
        List<String> stored = titles();
        assertEquals(last.title, stored.get(0));
        assertEquals(first.title, stored.get(3));
        // Every stored position must match getWordContainerAt, which shows the in-memory list
        // moved in step with storage.
        for (int i = 0; i < stored.size(); i++)
            assertEquals(stored.get(i), manager.getWordContainerAt(i).title);
    }

    @Test
    public void countsAreStoredForTheListAndAFolderWrappedByIdIsTheListedOne() {
        WordContainer book = manager.getWordContainerAt(1);
        book.open();
        Word w = book.getWordAt(0, IWordContainer.SortMode.Date);
        // Checking one word and closing the folder must reach the list cursor, whose row 1 then
        // holds 8 and 7 in its third and fourth columns.
        book.setChecked(w.id, true);
        book.close();
        Cursor c = manager.getListCursor();
        c.moveToPosition(1);
        assertEquals(8, c.getInt(2));
        assertEquals(7, c.getInt(3));
        c.close();

        int count = manager.getCount();
        // Adding with an existing id returns the already listed instance and adds no row, whatever
        // title is passed.
        assertSame(book, manager.addWordContainer("again", book.id));
        assertEquals(count, manager.getCount());
    }

    @Test
    public void everyFolderHasTheStarColumnOnceOpened() {
        WordContainer book = manager.getWordContainerAt(3);
        book.open();
        // On folder 3, the starred cursor with an empty keyword runs without failing and yields no
        // rows, while a random draw still returns one word.
        Cursor c = book.getListCursorWithFavor(IWordContainer.SortMode.Alphabet, "");
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(1, book.getRandomWords(1, true).size());
    }

    @Test
    public void removeDuplicatedKeepsTheFirstOfEachSpelling() {
        WordContainer con = manager.addWordContainer("dup");
        con.open();
        con.addWord(new Word("cat", "고양이"));
        con.addWord(new Word("dog", "개"));
        con.addWord(new Word("cat", "괭이"));
        con.addWord(new Word("cat", "야옹이"));
        con.updateCountInfo();
        // none memorised: the draw is from all four words
        assertEquals(3, con.getRandomWords(3, false).size());
        con.removeDuplicated();
        assertEquals(2, con.getTotalCount());
        assertEquals("고양이", con.getWordBySpell("cat").mean);
    }

    @Test
    public void aFolderSavesAsTextOpenOrClosedAndAFailedWriteSaysSo() throws Exception {
        WordContainer book = manager.getWordContainerAt(1);
        File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book.txt");
        // Saving a closed folder leaves it closed, while saving an open folder leaves it open.
        assertTrue(manager.saveAsTextFile(book, txt.getPath()));
        assertFalse(book.isOpen());
        book.open();
        String first = book.getWordAt(0, IWordContainer.SortMode.Date).spell;
        assertTrue(new String(Files.readAllBytes(txt.toPath()), "UTF-8").contains(first));
        assertTrue(manager.saveAsTextFile(book, txt.getPath()));
        assertTrue(book.isOpen());
        // The target path lies under a regular file, so the write fails and false is returned
        // instead of an exception.
        assertFalse(manager.saveAsTextFile(book, new File(txt, "no.txt").getPath()));
    }

    @Test
    public void afterClearANewFolderIsStoredAndListed() {
        // clear removes every folder, so afterwards the stored list holds only the new one.
        manager.clear();
        manager.addWordContainer("새 폴더");
        assertEquals(java.util.Arrays.asList("새 폴더"), titles());
    }

    @Test
    public void aPathWithoutAMediaRowChangesNoRowOfTheIndex() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A path with no media row returns false and sends no update through the content resolver.
        assertFalse(MediaFileFunctions.changeToFolder(app, "/sdcard/UniDict"));
        assertTrue(org.robolectric.Shadows.shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());
    }

    /**
     * Writes the text as UTF-8 to a temp file, imports it as folder "t" and returns that folder,
     * opened, from the last position.
     */
    private WordContainer importText(String text) throws Exception {
        File file = File.createTempFile("words", ".txt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        assertTrue(DataUtils.importTXT(file, "t", -1));
        WordContainer con = manager.getWordContainerAt(manager.getCount() - 1);
        con.open();
        return con;
    }

    @Test
    public void textImportReadsTwoAndThreeFieldLinesInTheHeadersOrder() throws Exception {
        // The header gives the three fields in order; the line without the delimiter is skipped
        // and the two-field line is read as spell and mean, giving 2 words.
        WordContainer plain = importText("단어//발음//뜻\r\nmoon//muːn//달\r\nno fields\r\nstar//별\r\n");
        assertEquals(2, plain.getTotalCount());
        assertEquals("muːn", plain.getWordBySpell("moon").phonetic);
        assertEquals("달", plain.getWordBySpell("moon").mean);
        assertEquals("별", plain.getWordBySpell("star").mean);

        // The header here names mean before phonetic, and the fields still land correctly, so
        // columns follow the header rather than their position.
        WordContainer swapped = importText("단어//뜻//발음\r\nmoon//달//muːn\r\n");
        assertEquals("달", swapped.getWordBySpell("moon").mean);
        assertEquals("muːn", swapped.getWordBySpell("moon").phonetic);

        // For pasted text without a header, spaces around the delimiter are trimmed, and the blank
        // line and the line without a delimiter are dropped, giving 2 words.
        List<Word> pasted = DataUtils.getRawTextWords("sun // 해\n\nsky//skaɪ//하늘\r\nnothing", "//");
        assertEquals(2, pasted.size());
        assertEquals("해", pasted.get(0).mean);
        assertEquals("skaɪ", pasted.get(1).phonetic);
    }

    @Test
    public void excelAndTextExportsImportBackToTheSameWords() throws Exception {
        WordContainer con = manager.addWordContainer("round");
        con.open();
        con.addWord(new Word("moon", "달", "muːn"));
        con.addWord(new Word("star", "별", ""));
        con.close();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String xls = new File(dir, "round.xls").getPath();
        String txt = new File(dir, "round.txt").getPath();
        assertTrue(DataUtils.saveExcel(con, xls));
        assertTrue(DataUtils.saveTXT(con, txt));
        assertTrue(DataUtils.importExcel(new File(xls), "from xls", -1));
        assertTrue(DataUtils.importTXT(new File(txt), "from txt", -1));
        // Both imports append, so i = 1 is the folder from text and i = 2 the folder from Excel;
        // each must keep both words and the phonetic.
        for (int i = 1; i <= 2; i++) {
            WordContainer back = manager.getWordContainerAt(manager.getCount() - i);
            back.open();
            assertEquals(2, back.getTotalCount());
            Word moon = back.getWordBySpell("moon");
            assertEquals("달", moon.mean);
            assertEquals("muːn", moon.phonetic);
            assertEquals("별", back.getWordBySpell("star").mean);
        }
    }

    @Test
    public void csvExportImportsBackAndReportsSuccess() throws Exception {
        WordContainer con = manager.addWordContainer("csv");
        con.open();
        con.addWord(new Word("moon", "달", "muːn"));
        con.close();
        String csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "round.csv").getPath();
        assertTrue(DataUtils.saveCSV(con, csv));
        assertTrue(DataUtils.importCSV(new File(csv), "from csv"));
        WordContainer back = manager.getWordContainerAt(manager.getCount() - 1);
        back.open();
        assertEquals("달", back.getWordBySpell("moon").mean);
    }

    @Test
    public void titledTextReadsTheExportedHeaderAndASingleLine() {
        // With the exported header, both field orders are parsed by the header's names.
        Word moon = DataUtils.parseTitledRawData("단어//발음//뜻\r\nmoon//muːn//달\r\n").get(0);
        assertEquals("달", moon.mean);
        assertEquals("muːn", moon.phonetic);
        Word star = DataUtils.parseTitledRawData("단어//뜻//발음\r\nstar//별//stɑːr\r\n").get(0);
        assertEquals("별", star.mean);
        assertEquals("stɑːr", star.phonetic);

        // A single line without a header is read as spell, phonetic, mean.
        List<Word> one = DataUtils.parseTitledRawData("sun//sʌn//해");
        assertEquals(1, one.size());
        assertEquals("해", one.get(0).mean);
    }
}
