/*
 * Exercises the word-book site screens under Robolectric. It checks which WebView errors bring up
 * the error page and the download address that a click builds. It also checks the downloader's
 * cookie and failure handling against a local HTTP server, the rejection of a download that is not
 * a spreadsheet, the permissions the permission screen requests and the clearing of earlier search
 * results. Downloads started by clicks are held back by an executor that drops every task, and the
 * private downloader is then read through Host.field. run and waitForLoad poll for about ten
 * seconds, with Host.idle between rounds.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Study bank and Quizlet word books: their pages, downloads and searches. */
@RunWith(RobolectricTestRunner.class)
public class WordBookSitesTest {
    private static final String ERROR_PAGE = "file:///android_asset/loading_err.html";

    @Test
    public void studyBankShowsTheErrorPageForAFailedPageOnlyAndDownloadsAPublicBookFromItsPath() throws Exception {
        Host.start();
        StudyBankActivity bank = Robolectric.buildActivity(StudyBankActivity.class).setup().get();
        WebView web = bank.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String item = "https://www.studybank.co.kr/openword.php?id=12";
        web.loadUrl(item);
        client.onPageFinished(web, item);
        // A sub-resource error (not the main frame) must leave the last load as it was; only the
        // main-frame error below loads the error page.
        client.onReceivedError(web, request(item + "/cover.png", false), error());
        assertEquals(item, shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, request(item, true), error());
        assertEquals(ERROR_PAGE, shadowOf(web).getLastLoadedUrl());
        // The item page is loaded again so the download reads a current address; its id, 12,
        // reappears in the download address.
        web.loadUrl(item);

        FolderTest.allowStorage();
        // An executor that drops every task lets the click build the downloader without any
        // network use; the reset in finally keeps it from reaching later tests.
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        try {
            bank.findViewById(R.id.btnDownload).performClick();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        assertEquals("https://www.studybank.co.kr/dic/global_download.php?id=12", field(field(bank, "downloader"), "url"));
    }

    @Test
    public void downloaderSendsTheSessionCookieAndReportsAFailedDownload() throws Exception {
        // Port 0 makes the system pick a free port, which is read back for the site address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] book = "moon//muːn//달\r\n".getBytes("UTF-8");
        server.createContext("/book", exchange -> {
            // Only a Cookie header equal to the session value gets 200 and the body; any other
            // request gets 403 with no body, since -1 means none.
            boolean session = "sid=7".equals(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(session ? 200 : 403, session ? book.length : -1);
            if (session)
                exchange.getResponseBody().write(book);
            exchange.close();
        });
        server.start();
        try {
            Activity screen = Robolectric.buildActivity(StudyBankActivity.class).setup().get();
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            File saved = File.createTempFile("book", "txt");
            final List<URLDownloader> finished = new ArrayList<>();
            URLDownloader.OnFinishListener listener = new URLDownloader.OnFinishListener() {
                void onFinish(URLDownloader loader) {
                    finished.add(loader);
                }
            };
            // The listener collects onFinish calls: one after the good download, and none more
            // after the failed one.
            URLDownloader download = new URLDownloader(screen, site + "/book", saved.getPath(), listener);
            download.setCookie("sid=7");
            run(download);
            assertEquals(1, finished.size());
            assertArrayEquals(book, Files.readAllBytes(saved.toPath()));

            // No context serves this path, so the server answers 404 and the download fails with a
            // toast and no onFinish.
            run(new URLDownloader(screen, site + "/gone", saved.getPath(), listener));
            assertEquals(1, finished.size());
            assertEquals("단어장을 다운로드하지 못했습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDaumDownloadThatIsNoSpreadsheetIsNotReportedAsAdded() throws Exception {
        Host.start();
        DaumWordBookActivity book = Robolectric.buildActivity(DaumWordBookActivity.class).setup().get();
        WebView site = book.findViewById(R.id.webView1);
        String item = "https://wordbook.daum.net/open/wordbook.do?id=123";
        // The finished-page callback is called directly, since the shadow fetches nothing; on this
        // address it shows the download button.
        shadowOf(site).getWebViewClient().onPageFinished(site, item);
        // the title script leaves the page's address as it is on a device
        site.loadUrl(item);
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        try {
            book.findViewById(R.id.btnDownload).performClick();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        URLDownloader download = (URLDownloader) field(book, "downloader");
        // the site answered with a page instead of the spreadsheet
        Files.write(new File((String) field(download, "savePath")).toPath(), "<html></html>".getBytes("UTF-8"));
        // onPostExecute is called by hand because the task never ran; with HTML in the saved file
        // it must show the failure toast checked below.
        download.onPostExecute(null);
        assertEquals("단어장을 추가하지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionScreenAsksForEveryPermissionItChecks() {
        // Every permission but RECORD_AUDIO is granted first, so the request that follows the
        // dialog must still include it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void aNewQuizletSearchReplacesTheEarlierResults() throws Exception {
        Host.start();
        QuizletActivity search = Robolectric.buildActivity(QuizletActivity.class).setup().get();
        waitForLoad(search);
        // One earlier result is put straight into the private list; the adapter must be empty
        // after the new search, so that entry did not survive.
        @SuppressWarnings("unchecked")
        List<QuizletActivity.QuizletSet> sets = (List<QuizletActivity.QuizletSet>) field(search, "sets");
        sets.add(new QuizletActivity.QuizletSet(new JSONObject(
                "{\"id\":415,\"url\":\"/415/animals/\",\"title\":\"Animals\",\"created_by\":\"kim\",\"term_count\":2,\"description\":\"\"}")));
        ((EditText) search.findViewById(R.id.tfKeyword)).setText("plants");
        search.onSearch(null);
        waitForLoad(search);
        assertEquals(0, search.getListAdapter().getCount());
    }

    private static void waitForLoad(QuizletActivity search) throws Exception {
        // Polls up to 1000 rounds 10 ms apart until the adapter exists and the loading bar is no
        // longer visible; on timeout it just returns and the caller's assertion decides.
        for (int i = 0; i < 1000 && (search.getListAdapter() == null
                || search.findViewById(R.id.pbarLoading).getVisibility() == android.view.View.VISIBLE); i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    private static void run(URLDownloader download) throws InterruptedException {
        download.start();
        // Same limit of 1000 rounds of 10 ms, about ten seconds, waiting for the task to reach
        // FINISHED.
        for (int i = 0; i < 1000 && download.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    private static WebResourceRequest request(final String url, final boolean page) {
        // Only the address and the main-frame flag vary; the other answers are fixed.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
