/*
 * Drives the settings screens under Robolectric and checks what each row, button and preference
 * does: which intent it starts, which preference or WordManager field it changes, and which dialog
 * or toast it leaves. Most tests start the app through Host, switch to a tab, and press list rows
 * with the local click helper. Choices are kept in the default shared preferences, so an activity
 * built a second time reads back what the first one wrote. The WordManager singleton carries
 * speech rate, ad-removal state and messages between the screens, so tests assert on it directly.
 */
package com.belvatix.koreandictionary;

import static com.belvatix.koreandictionary.Host.field;
import static com.belvatix.koreandictionary.Host.ok;
import static com.belvatix.koreandictionary.Host.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.koreandictionary.controls.CheckBoxEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Rows are reached by list and position: list1 holds rate, mail and FAQ; list2 holds speech
     * speed and TTS settings; list3 holds copy link.
     */
    @Test
    public void settingsRowsDoTheirJobs() throws Exception {
        RootActivity root = Host.start();
        SettingsActivity s = Host.tab(root, "settings");
        String texts = Host.texts(s.getWindow().getDecorView());
        // The whole screen text is the failure message, so a miss shows what was actually
        // rendered.
        assertTrue(texts, texts.contains("ver 1.3.5") && texts.contains(s.getString(R.string.copy_applink)));

        click(s, R.id.list1, 0);
        // getNextStartedActivity takes the recorded intent off the queue, so each later call sees
        // only what the next click started.
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals("market://details?id=com.belvatix.koreandictionary", rate.getDataString());

        click(s, R.id.list1, 1);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent arrives wrapped in a chooser; its single recipient is checked by count
        // only.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        click(s, R.id.list1, 2);
        assertEquals(FaqActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        click(s, R.id.list2, 0);
        AlertDialog speeds = ShadowAlertDialog.getLatestAlertDialog();
        // The speed dialog offers five choices and marks the saved one; with nothing saved,
        // position 2 is checked, matching the default 2 read below.
        assertEquals(5, speeds.getListView().getCount());
        assertEquals(2, speeds.getListView().getCheckedItemPosition());
        shadowOf(speeds).clickOnItem(4);
        Host.idle();
        // Choosing index 4 stores 4 under speechSpeed and sets WordManager's speechRate to 1.75,
        // which is read through field by name.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(s).getInt("speechSpeed", 2));
        assertEquals(1.75f, (Float) field(WordManager.instance(), "speechRate"), 0.001f);
        // The row's text now shows entry 4 of speeds_array, so the list was redrawn after the
        // choice.
        assertTrue(Host.texts(s.getWindow().getDecorView()).contains(s.getResources().getStringArray(R.array.speeds_array)[4]));

        click(s, R.id.list2, 1);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(s).getNextStartedActivity().getAction());

        // Copy link puts the store address on the clipboard as plain text and confirms with the
        // copied toast.
        click(s, R.id.list3, 0);
        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://play.google.com/store/apps/details?id=com.belvatix.koreandictionary",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adRemovalAnswersUnpaidFromSettingsAndQuitDialog() throws Exception {
        RootActivity root = Host.start();
        SettingsActivity s = Host.tab(root, "settings");
        View wait = s.findViewById(R.id.wait_screen);

        // The ad-removal row shows the wait screen until the purchase flow answers.
        click(s, R.id.list4, 0);
        assertEquals(View.VISIBLE, wait.getVisibility());
        ok();
        // After ok() the wait screen is hidden again and the purchase flag stays false, so the
        // flow ended unpaid.
        assertEquals(View.INVISIBLE, wait.getVisibility());
        assertFalse(WordManager.instance().adRemovalPurchased);
        assertTrue(Host.texts(s.getWindow().getDecorView()).contains(s.getString(R.string.adremoval)));

        // Back on the root opens the quit dialog, which offers the same ad removal through
        // btnAdRemoval.
        root.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdRemoval).performClick();
        ok();
        assertFalse(WordManager.instance().adRemovalPurchased);
        root.onBackPressed();
        // As nothing was bought, a fresh quit dialog still shows the ad-removal button.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnAdRemoval).getVisibility());
    }

    @Test
    public void faqOpensOneAnswerAtATimeAndCloses() throws Exception {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ExpandableListView list = faq.findViewById(R.id.exp_list);
        String[] questions = faq.getResources().getStringArray(R.array.faq_question_list);
        assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
        assertTrue(Host.texts(list).contains(questions[1]));

        // Group 0 sits at flat position 0 while every group is collapsed.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        // Group 1's flat position is looked up because group 0's open children now come before it.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertTrue(list.isGroupExpanded(1));
        // Opening a second group closes the first, so only one answer is ever open.
        assertFalse(list.isGroupExpanded(0));
        Host.idle();
        // After idling, the open child row shows the matching entry of faq_answer_list.
        assertTrue(Host.texts(list).contains(faq.getResources().getStringArray(R.array.faq_answer_list)[1]));

        faq.findViewById(R.id.btnClose).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void preferencesStartTheirLinksAndKeepTheCheckBox() throws Exception {
        SettingsPreferenceActivity p = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        ListView list = p.getListView();
        // Three entries in order: rate at 0, the clipboard-search check box at 1, and the
        // publisher search at 2.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.belvatix.koreandictionary", shadowOf(p).getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 2);
        assertTrue(shadowOf(p).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        // Clicking the check box flips it from its default false to true and stores the new value.
        list.performItemClick(null, 1, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(p).getBoolean("setting_activity_clipboard_search", false));

        // A new instance reads the stored value, so its check box starts checked.
        SettingsPreferenceActivity again = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        assertTrue(((CheckBoxPreference) again.findPreference("setting_activity_clipboard_search")).isChecked());
    }

    @Test
    public void fullAdButtonsSetResultsAndTestScreenShowsItsCheckBox() throws Exception {
        FullAdActivity home = Robolectric.buildActivity(FullAdActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.footer_default).getVisibility());
        // btnAsHome finishes with RESULT_OK, while btnAsReturn below finishes with
        // RESULT_CANCELED.
        touch(home.findViewById(R.id.btnAsHome));
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());

        FullAdActivity ret = Robolectric.buildActivity(FullAdActivity.class).setup().get();
        touch(ret.findViewById(R.id.btnAsReturn));
        assertTrue(ret.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ret).getResultCode());

        TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
        CheckBoxEx box = t.findViewById(R.id.checkBoxEx);
        assertTrue(box.isShown());
        // A single touch on the CheckBoxEx checks it.
        touch(box);
        assertTrue(box.isChecked());
    }

    @Test
    public void aClosedSettingsScreenTakesNoMoreMessages() throws Exception {
        Host.start();
        org.robolectric.android.controller.ActivityController<SettingsActivity> closed =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        View wait = closed.get().findViewById(R.id.wait_screen);
        // The wait screen is shown before the activity is destroyed; the ad-removal test shows
        // that handling NotifyAdRemovalChanged hides it.
        wait.setVisibility(View.VISIBLE);
        closed.pause().stop().destroy();
        WordManager.instance().sendMessage(closed.get(), WordManager.NotifyAdRemovalChanged, null);
        Host.idle();
        // It is still visible, so the destroyed screen did not act on the message.
        assertEquals(View.VISIBLE, wait.getVisibility());
    }

    /**
     * Builds the row from the adapter with no convertView, so the item listener receives a real
     * row view, and passes position as both position and id; it idles afterwards so the checks run
     * after the click's posted work.
     */
    private static void click(SettingsActivity s, int listId, int position) {
        ListView list = s.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        Host.idle();
    }

}
