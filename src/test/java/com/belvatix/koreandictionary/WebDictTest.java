/*
 * Drives the app's web dictionary screens under Robolectric and checks the address each WebView
 * last loaded. The main path is card, which types a word on the search tab, then webButton, which
 * builds the web screen from the intent that the card's button started. switchTo taps one tab of
 * the switch button, and url reads a view's last load. Other tests build screens straight from
 * intents with query or trans extras, reorder the dictionary list in the editor and feed its
 * result back, and import a spreadsheet into a folder.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.touch;
import static com.belvatix.koreandictionary.SearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import com.belvatix.koreandictionary.view.WebDictAdapter;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The shadow below replaces Robolectric's WebView shadow for every test in this class, so back
 * presses on the web screen are answered from the history that a test pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebDictTest.WebViewWithHistory.class)
public class WebDictTest {
    /** The page history a device's WebView keeps (Robolectric's answers no canGoBackOrForward). */
    @Implements(WebView.class)
    public static class WebViewWithHistory extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            // Adds the step count to the current index and accepts the result only inside the
            // list: with four entries and current index 1, steps -1 gives 0 (true) and steps 3
            // gives 4 (false).
            int index = copyBackForwardList().getCurrentIndex() + steps;
            return index >= 0 && index < copyBackForwardList().getSize();
        }
    }

    /**
     * Search-address prefixes of the first five entries of the default dictionary list, in list
     * order. Tests append the word and compare with a view's last load, so index i matches tab i
     * and VIEWS[i] until the list is reordered.
     */
    private static final String[] FIRST_FIVE = {"https://m.engdic.daum.net/search.do?q=", "https://m.search.naver.com/search.naver?where=m_ldic&sm=mtb_jum&query=",
            "https://m.dic.daum.net/search.do?dic=hanja&q=", "https://hanja.dict.naver.com/?version=2#/search?query=", "https://namu.wiki/w/"};

    /** The search tab showing the word's card. */
    private static SearchActivity card(String word) throws Exception {
        SearchActivity search = Host.tab(Host.start(), "search");
        EditText keyword = search.findViewById(R.id.tfKeyword);
        keyword.setText(word);
        enter(keyword);
        return search;
    }

    /** The web screen as the card's web button opens it. */
    private static WebNewActivity webButton(SearchActivity search) {
        touch(search.findViewById(R.id.btnWebDic));
        // Under Robolectric the touch only records the started intent, so the web screen is built
        // by hand from it, and setup takes it through create, start and resume.
        return Robolectric.buildActivity(WebNewActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    private static String url(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /** Touches the switch button's tab. */
    private static void switchTo(WebNewActivity web, int tab) {
        View button = web.findViewById(R.id.switchButton);
        // The button is split into five equal parts and the touch lands in the middle of the
        // chosen one: with a width of 500, tab 2 gives x = 500 * 2.5 / 5 = 250.
        float x = button.getWidth() * (tab + 0.5f) / 5;
        drag(button, x, 5, x, 5);
    }

    private static final int[] VIEWS = {R.id.webview1, R.id.webview2, R.id.webview3, R.id.webview4, R.id.webview5};

    @Test
    public void theCardOpensTheFiveDictionariesOfTheListForTheWord() throws Exception {
        WebNewActivity web = webButton(card("apple"));
        assertEquals(FIRST_FIVE[0] + "apple", url(web, R.id.webview1));
        for (int i = 1; i < 5; i++) {
            switchTo(web, i);
            assertEquals(FIRST_FIVE[i] + "apple", url(web, VIEWS[i]));
            assertEquals(View.VISIBLE, web.findViewById(VIEWS[i]).getVisibility());
            assertEquals(View.GONE, web.findViewById(VIEWS[i - 1]).getVisibility());
        }

        // With trans instead of query, the count in brackets is cut before the translation page
        // loads, the switch button is hidden and the bare word is written to history.
        Intent trans = new Intent().putExtra("trans", "사과(2)");
        web = Robolectric.buildActivity(WebNewActivity.class, trans).setup().get();
        assertEquals("https://translate.google.com/?sl=ko&tl=en&text=사과", url(web, R.id.webview1));
        assertEquals(View.GONE, web.findViewById(R.id.switchButton).getVisibility());
        assertNotNull(history("사과"));

        web = Robolectric.buildActivity(WebNewActivity.class).setup().get();
        assertEquals("https://m.engdic.daum.net/", url(web, R.id.webview1));
    }

    @Test
    public void enterReloadsAllFiveClearEmptiesAndBackWalksThePagesThenLeaves() throws Exception {
        WebNewActivity web = webButton(card("apple"));
        EditText keyword = web.findViewById(R.id.tfKeyword);
        keyword.setText("river");
        // Enter in the web screen's own keyword box reloads all five views, not only the visible
        // one, and records the new word in history.
        enter(keyword);
        for (int i = 0; i < 5; i++)
            assertEquals(FIRST_FIVE[i] + "river", url(web, VIEWS[i]));
        assertNotNull(history("river"));
        web.onSearchKeywordCancel(null);
        assertEquals("", keyword.getText().toString());

        ShadowWebView page = (ShadowWebView) shadowOf((WebView) web.findViewById(R.id.webview1));
        // The shadow fetches nothing, so the history is filled by hand; the last pushed entry is
        // the current page, and one back step shows the middle one.
        for (String visited : new String[] {"about:blank", FIRST_FIVE[0] + "apple", FIRST_FIVE[0] + "river"})
            page.pushEntryToHistory(visited);
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(FIRST_FIVE[0] + "apple", ((WebView) web.findViewById(R.id.webview1)).getUrl());
        // The blank entry is still in the history, yet the second back press is expected to close
        // the screen rather than step back again.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theEditorReordersByTheHandleAndTheScreenFollowsAlsoAfterARestart() throws Exception {
        WebNewActivity web = webButton(card("apple"));
        web.findViewById(R.id.btnOption).performClick();
        Intent option = shadowOf(web).getNextStartedActivity();
        WebDictEditActivity editor = Robolectric.buildActivity(WebDictEditActivity.class, option).setup().get();
        RecyclerView list = editor.findViewById(R.id.recycler);
        Host.idle();
        // The editor lists 14 entries and numbers only the first five; the sixth row's number is
        // hidden.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("5", text(row(list, 4), R.id.tvNumber));
        assertEquals(View.INVISIBLE, row(list, 5).findViewById(R.id.tvNumber).getVisibility());

        // drag the first row by its handle below the second
        View handle = list.getChildAt(0).findViewById(R.id.ivDragHandle);
        // The touch starts at the handle's centre, half a row below the list's top, so it falls
        // inside the first row whatever the row height.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * list.getChildAt(0).getHeight() * 0.15f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + list.getChildAt(0).getHeight() * 1.5f, 0));
        Host.idle();
        editor.onBack(null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // The result is delivered by hand for the captured intent; the screen reloads so the entry
        // that was second opens in the first view and the old first entry moves to tab 1.
        shadowOf(web).receiveResult(option, Activity.RESULT_OK, null);
        assertEquals(FIRST_FIVE[1] + "apple", url(web, R.id.webview1));
        switchTo(web, 1);
        assertEquals(FIRST_FIVE[0] + "apple", url(web, R.id.webview2));

        // After a new Host.start the reordered list still applies, so the order was stored and not
        // only held by the open screen.
        Host.start();
        web = Robolectric.buildActivity(WebNewActivity.class, new Intent().putExtra("query", "cat")).setup().get();
        assertEquals(FIRST_FIVE[1] + "cat", url(web, R.id.webview1));
    }

    @Test
    public void theFiveButtonScreenTheWordPageAndTheWordBookSite() throws Exception {
        Host.start();
        WebActivity five = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("query", "apple")).setup().get();
        assertEquals("https://m.engdic.daum.net/search.do?&dic=eng&q=apple", url(five, R.id.webview1));
        assertNotNull(history("apple"));
        five.findViewById(R.id.btn_dic3).performClick();
        assertEquals("https://m.engdic.daum.net/search.do?&dic=ee&q=apple", url(five, R.id.webview3));
        assertTrue(five.findViewById(R.id.btn_dic3).isSelected());
        assertEquals(View.GONE, five.findViewById(R.id.webview1).getVisibility());
        ((EditText) five.findViewById(R.id.tfKeyword)).setText("river");
        five.findViewById(R.id.btn_search).performClick();
        assertEquals("https://translate.google.co.kr/m/translate#en/ko/river", url(five, R.id.webview5));

        WordWebActivity page = Robolectric.buildActivity(WordWebActivity.class).setup().get();
        assertEquals("http://naver.com", url(page, R.id.webView1));

        // The download button starts hidden. Calling onPageFinished directly on a single book's
        // address shows it and loads a javascript: URL that passes the page to the HTMLOUT
        // interface, whose showHTML must take one String.
        DaumWordBookActivity book = Robolectric.buildActivity(DaumWordBookActivity.class, new Intent().putExtra("idx", -1L)).setup().get();
        WebView site = book.findViewById(R.id.webView1);
        assertEquals("https://wordbook.daum.net/open/wordbook/list.do", shadowOf(site).getLastLoadedUrl());
        assertEquals(View.GONE, book.findViewById(R.id.btnDownload).getVisibility());
        shadowOf(site).getWebViewClient().onPageFinished(site, "https://wordbook.daum.net/open/wordbook.do?id=123");
        assertEquals(View.VISIBLE, book.findViewById(R.id.btnDownload).getVisibility());
        assertTrue(shadowOf(site).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showHTML("));
        assertNotNull(shadowOf(site).getJavascriptInterface("HTMLOUT").getClass().getMethod("showHTML", String.class));
    }

    @Test
    public void aDownloadedSpreadsheetBecomesAFolder() throws Exception {
        Host.start();
        File xls = File.createTempFile("book", ".xls");
        WritableWorkbook workbook = Workbook.createWorkbook(xls);
        WritableSheet sheet = workbook.createSheet("단어장", 0);
        // Column 0 is the spell, column 1 becomes mean and column 2 phonetic, as the checks on
        // apple show. Row 0 is a header and row 2 has an empty spell, and the folder must end with
        // two words from these four rows.
        String[][] cells = {{"단어", "뜻", "발음"}, {"apple", "사과", "ǽpl"}, {"", "빈 줄", ""}, {"river", "강", "rívər"}};
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < 3; c++)
                sheet.addCell(new Label(c, r, cells[r][c]));
        workbook.write();
        workbook.close();

        WordContainerManager folders = WordManager.instance().getWordContainerManager();
        assertTrue(DataUtils.importExcel(xls, "토익 단어", -1));
        WordContainer folder = folders.getWordContainerAt(folders.getCount() - 1);
        assertEquals("토익 단어", folder.getTitle());
        folder.open();
        assertEquals(2, folder.getCount());
        Word apple = folder.getWordBySpell("apple");
        assertEquals("사과", apple.mean);
        assertEquals("ǽpl", apple.phonetic);
        folder.close();
    }

    @Test
    public void filtersCutACountedKeywordAndHyphenateSomeHosts() throws Exception {
        Host.start();
        // Each pair is input, then expected keyword: 'apple(2)' gives 'apple' and 'a(b)(3)' gives
        // 'a', so a counted form loses every bracket, while 'look (up)', with no count, stays
        // whole.
        String[][] queries = {{"apple(2)", "apple"}, {"a(b)(3)", "a"}, {"look (up)", "look (up)"}};
        for (String[] q : queries) {
            WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class, new Intent().putExtra("query", q[0])).setup().get();
            assertEquals(FIRST_FIVE[0] + q[1], url(web, R.id.webview1));
            assertEquals(q[1], ((TextView) web.findViewById(R.id.tfKeyword)).getText().toString());
        }
        WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class).setup().get();
        // urlFilter puts hyphens in place of spaces only for certain hosts; on the first entry's
        // address the space is kept.
        assertEquals("https://dictionary.cambridge.org/dictionary/english/ice-cream",
                web.urlFilter("https://dictionary.cambridge.org/dictionary/english/ice cream"));
        assertEquals("https://www.yourdictionary.com/a-b", web.urlFilter("https://www.yourdictionary.com/a b"));
        assertEquals(FIRST_FIVE[0] + "ice cream", web.urlFilter(FIRST_FIVE[0] + "ice cream"));
    }

    @Test
    public void theOrderOfManyMovesIsKeptByRowAndId() throws Exception {
        Host.start();
        WebNewActivity web = Robolectric.buildActivity(WebNewActivity.class).setup().get();
        web.findViewById(R.id.btnOption).performClick();
        Intent option = shadowOf(web).getNextStartedActivity();
        WebDictEditActivity editor = Robolectric.buildActivity(WebDictEditActivity.class, option).setup().get();
        WebDictAdapter adapter = (WebDictAdapter) ((RecyclerView) editor.findViewById(R.id.recycler)).getAdapter();
        // Each move shifts one step, so A B C D E becomes B A C D E, then B C A D E, then B C D A
        // E: the first entry walks down to index 3, and 13 to 12 swaps the last two.
        adapter.onItemMove(0, 1);
        adapter.onItemMove(1, 2);
        adapter.onItemMove(2, 3);
        adapter.onItemMove(13, 12);
        editor.onBackPressed();
        shadowOf(web).receiveResult(option, Activity.RESULT_OK, null);
        assertEquals("https://m.search.naver.com/", url(web, R.id.webview1));

        // An editor built with no intent reads the stored order: the walked entry is fourth and
        // the last two rows are swapped.
        WebDictEditActivity again = Robolectric.buildActivity(WebDictEditActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler);
        String[] titles = {"사전(Naver)", "한자(Daum)", "한자(Naver)", "사전(Daum)", "나무위키"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(row(list, i), R.id.tvTitle));
        assertEquals("Webster", text(row(list, 12), R.id.tvTitle));
        assertEquals("Image(Google)", text(row(list, 13), R.id.tvTitle));
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

}
