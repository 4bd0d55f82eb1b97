/*
 * Robolectric tests that run the app from start: Host.start brings up the RootActivity, and the
 * tests check the splash, the loaded WordManager, the dictionary bar and its broadcasts, the quit
 * dialog, the ad-removal purchase and a walk through all six tabs. listen registers a local
 * receiver recording every command sent on the app intent, so a test can see which notifications
 * went out. WordManager is a singleton shared by every step, and the tests call Host.idle before
 * checking broadcasts so queued work has run.
 */
package com.belvatix.koreandictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.belvatix.iaputils.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashShowsSayingLoadsAndOpensTheMainScreen() throws Exception {
        RootActivity root = Host.start();
        // The splash must have shown non-empty text and be finishing once the main screen is up.
        assertTrue(((TextView) Host.splash.findViewById(R.id.content)).getText().length() > 0);
        assertTrue(Host.splash.isFinishing());
        WordManager manager = WordManager.instance();
        assertTrue(manager.isLoaded());
        // Host.field reads the private rootContext, which RootActivity.onCreate sets to itself.
        assertSame(root, Host.field(manager, "rootContext"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rgDic).getVisibility());
        // DIC_NAVER is used as a view id, so finding it shows the dictionary bar's buttons were
        // built.
        assertNotNull(root.findViewById(WordManager.DIC_NAVER));
    }

    @Test
    public void backOnTheSplashDuringTheLoadLeavesWithoutTheMainScreen() throws Exception {
        Host.start();
        // The load from the first start is discarded so that the splash built next has to load
        // again.
        WordManager.instance().dispose();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks the splash starts are queued in loads instead of running, so back can be
        // pressed while the load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SplashWindowActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashWindowActivity.class).setup().get();
        } finally {
            // Reset in finally so later tests get the normal executor even if setup throws.
            ShadowPausedAsyncTask.reset();
        }
        // Advances the main looper clock by two seconds while the load is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // The held load runs only after back has finished the splash, and the checks show it then
        // neither starts an activity nor marks WordManager loaded.
        loads.get(0).run();
        Host.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(WordManager.instance().isLoaded());
    }

    @Test
    public void dictionaryBarChoiceSetsTheDictionaryAndTheBarHidesOnRequest() throws Exception {
        RootActivity root = Host.start();
        List<String> commands = listen(root);
        // The idiom button has its own R id, while the other dictionary buttons use the DIC_
        // constants as ids; each click sets WordManager.dictionary.
        root.findViewById(R.id.btn_embed_idiom).performClick();
        assertEquals(WordManager.DIC_EMBED_IDIOM, WordManager.instance().dictionary);
        root.findViewById(WordManager.DIC_DAUM_EE).performClick();
        assertEquals(WordManager.DIC_DAUM_EE, WordManager.instance().dictionary);
        Host.idle();
        // Checked only after Host.idle, which lets queued broadcasts reach listen's receiver.
        assertTrue(commands.contains(WordManager.NotifyChangeDic));

        // The tag is the string "false", which RootActivity's receiver parses to hide the bar.
        WordManager.instance().sendMessage(root, WordManager.CommandShowDictionaryTab, "false");
        Host.idle();
        assertEquals(View.GONE, root.findViewById(R.id.rgDic).getVisibility());
    }

    @Test
    public void backShowsTheQuitDialogAndYesLeaves() throws Exception {
        RootActivity root = Host.start();
        root.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertTrue(((TextView) quit.findViewById(R.id.content)).getText().length() > 0);
        // btnYes on the quit dialog finishes the root activity.
        quit.findViewById(R.id.btnYes).performClick();
        assertTrue(root.isFinishing());
    }

    @Test
    public void adRemovalPurchaseAnswersUnpaid() throws Exception {
        RootActivity root = Host.start();
        List<String> commands = listen(root);
        root.onBackPressed();
        // The quit dialog's ad-removal button opens the offer dialog, whose positive button starts
        // the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdRemoval).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) offer).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Under the answer left in place between tests the purchase fails: neither the flag nor
        // the "ad" preference is set, yet NotifyAdRemovalChanged is still sent.
        assertFalse(WordManager.instance().adRemovalPurchased);
        assertFalse(root.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("adRemovalPurchased", false));
        assertTrue(commands.contains(WordManager.NotifyAdRemovalChanged));

        // The OK answer holds for this one purchase and is set back to USER_CANCELED in finally,
        // so the failing answer is the one other tests see.
        IabHelper.answerForTest(IabHelper.BILLING_RESPONSE_RESULT_OK);
        try {
            root.purchaseAdRemoval();
        } finally {
            IabHelper.answerForTest(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
        }
        // Checked with no idle, so the OK answer reaches the callback before purchaseAdRemoval
        // returns.
        assertTrue(WordManager.instance().adRemovalPurchased);
        assertTrue(root.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("adRemovalPurchased", false));
    }

    /** The last check that the parts are joined: the app from its launcher through every tab. */
    @Test
    public void theWholeAppRunsThroughEveryTab() throws Exception {
        RootActivity root = Host.start();
        WordManager manager = WordManager.instance();
        View bar = root.findViewById(R.id.rgDic);

        // The words are searched in this order, which is why history lists cat, the newest, first.
        HistoryTest.search(root, "apple", "cat");
        assertEquals(0, manager.currentTabIndex);
        assertEquals(View.VISIBLE, bar.getVisibility());

        HistoryActivity history = Host.tab(root, "history");
        assertEquals(1, manager.currentTabIndex);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("[cat, apple]", HistoryTest.rows(history).toString());
        // Touching apple's checkbox stars it, which is why favourites then lists only apple.
        Host.touch(HistoryTest.row(history, "apple").findViewById(R.id.checkBox1));

        HistoryActivity favorites = Host.tab(root, "favorites");
        assertEquals(2, manager.currentTabIndex);
        assertEquals("[apple]", HistoryTest.rows(favorites).toString());

        MyFolderActivity folders = Host.tab(root, "folders");
        assertEquals(3, manager.currentTabIndex);
        // The folders tab's views contain the expected folder name.
        assertTrue(Host.texts(folders.getWindow().getDecorView()).contains("천자문1"));

        StudyBankActivity studyBank = Host.tab(root, "studybank");
        assertEquals(4, manager.currentTabIndex);
        // The study bank tab has loaded a page into its web view.
        assertNotNull(shadowOf(studyBank.webView).getLastLoadedUrl());

        SettingsActivity settings = Host.tab(root, "settings");
        assertEquals(5, manager.currentTabIndex);
        assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("ver 1.3.5"));

        // Back on the search tab the bar shows again, and back then quits through the quit dialog.
        Host.tab(root, "search");
        assertEquals(View.VISIBLE, bar.getVisibility());
        root.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(root.isFinishing());
    }

    /**
     * Collects the command extra of every app broadcast in arrival order; the list fills only as
     * broadcasts are delivered.
     */
    static List<String> listen(Context context) {
        final List<String> commands = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                commands.add(intent.getStringExtra("command"));
            }
        }, new IntentFilter(WordManager.APP_INTENT));
        return commands;
    }
}
