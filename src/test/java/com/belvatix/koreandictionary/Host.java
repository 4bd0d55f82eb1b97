/*
 * Drives the app under Robolectric the way a device start would. start() resets the static
 * singletons and stores, sets the input method setting, runs the splash until it starts the next
 * activity, builds RootActivity from that intent and moves the tab indicators into the TabWidget.
 * tab() then runs one tab's screen as a child of the root and puts its window into the tab
 * content. idle(), touch() and ok() step the main looper after each input so that tests see the
 * effects. All state is static, and start() must come before tab(), since only start() clears what
 * an earlier test left behind.
 */
package com.belvatix.koreandictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import io.realm.Realm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's host part, as a device would do it: a fresh process, the input method setting,
 * the splash's background loading, the tab bar, and a tab screen run inside RootActivity.
 */
public class Host {
    /** The splash of the last start. */
    public static SplashWindowActivity splash;

    /** Starts the app from its launcher activity and follows the splash to RootActivity. */
    @SuppressWarnings("unchecked")
    public static RootActivity start() throws Exception {
        // Runs before the splash is built, so the splash's loading starts from empty singletons
        // and stores rather than an earlier test's.
        freshProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        // setup() runs create, start and resume; the splash's background work then finishes inside
        // waitForStart, which returns the intent the splash started.
        splash = Robolectric.buildActivity(SplashWindowActivity.class).setup().get();
        Intent next = waitForStart(splash);
        // RootActivity is built from the splash's own intent, so the extras the splash put in
        // reach it as on a device.
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        // TabHost.addTab puts each tab's indicator view into the TabWidget, without strips for such views;
        // Robolectric's puts it into the TabHost itself
        TabWidget tabs = root.getTabHost().getTabWidget();
        tabs.setStripEnabled(false);
        // tabSpecs is the shadow's private list of added specs, read by reflection; Host.field
        // finds it because it is declared on the shadow's own class.
        for (TabHost.TabSpec spec : (List<TabHost.TabSpec>) field(shadowOf(root.getTabHost()), "tabSpecs")) {
            View indicator = shadowOf(spec).getIndicatorAsView();
            // The indicator must leave the TabHost first, because a view that still has a parent
            // can't be added to another one; width 0 with weight 1 gives every indicator an equal
            // share of the bar.
            root.getTabHost().removeView(indicator);
            // not addView(View): TabWidget's own would replace RootActivity's click listener
            tabs.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        return root;
    }

    /** Idles the main looper until the activity starts another one (background work included). */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        // At most 6000 rounds of idle plus a 10 ms sleep, about a minute; the sleep lets
        // background threads post their results before the next idle runs them.
        for (int i = 0; i < 6000; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(10);
        }
        // Reached only if the activity started nothing in all those rounds.
        throw new AssertionError("nothing started by " + activity);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on v: ImageButtonEx and CheckBoxEx act on touch only. */
    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1,1) with the same timestamp, so the view gets a tap inside its bounds;
        // the idle afterwards runs what the touch posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Presses OK on the latest alert dialog. */
    public static void ok() {
        // Throws NullPointerException if no alert dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A private field's value, for state a screen keeps to itself. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at o's own class, so a field declared in a superclass fails
        // with NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Shows the tab with this tag and runs its screen inside the root, as TabHost does on a device. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(RootActivity root, String tag) throws Exception {
        TabHost tabHost = root.getTabHost();
        // Clicking the indicator switches the host's current tab; the screen itself is then built
        // from the spec's content intent.
        TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
        shadowOf(spec).getIndicatorAsView().performClick();
        Intent intent = shadowOf(spec).getContentAsIntent();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // The parent is set before create() so that the screen already sees RootActivity as its
        // parent while it is being created.
        shadowOf(controller.get()).setParent(root);
        controller.create().start().postCreate(null).resume();
        FrameLayout content = root.findViewById(android.R.id.tabcontent);
        // TabHost hides the screen of the tab it leaves; that screen stays attached and alive
        for (int i = 0; i < content.getChildCount(); i++)
            content.getChildAt(i).setVisibility(View.GONE);
        // Added after the older children are hidden, so it is the only visible child of the tab
        // content.
        content.addView(controller.get().getWindow().getDecorView());
        idle();
        return controller.get();
    }

    /** The texts of the visible text views under v. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is invisible or gone hides its whole subtree; for a visible layout holding
        // TextViews "a" and "" and a gone "b", the result is "a\n".
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** A new process: the app's singletons and kept stores start empty, as after a device start. */
    private static void freshProcess() throws Exception {
        // The holders keep the singletons; each holder's slot gets a new instance built with the
        // type's no-arg constructor.
        renew(Class.forName(WordManager.class.getName() + "$Unique"), WordManager.class);
        renew(Class.forName(WordContainerManager.class.getName() + "$ManagerGenerator"), WordContainerManager.class);
        // Emptying Realm's static stores map means no store cached by an earlier test is reused.
        Field stores = Realm.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        WebNewActivity.realmConfiguration = null;
        // no receiver of an earlier run's screens is left registered
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // LocalBroadcastManager.getInstance creates a new manager when this field is null.
        broadcasts.set(null, null);
    }

    private static void renew(Class<?> holder, Class<?> type) throws Exception {
        // Takes the holder's first declared field; set(null, ...) needs that field to be static,
        // and setAccessible lets private fields and constructors be used.
        Field field = holder.getDeclaredFields()[0];
        field.setAccessible(true);
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        field.set(null, constructor.newInstance());
    }
}
