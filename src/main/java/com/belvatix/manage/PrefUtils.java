/*
 * Reads and writes ints in the default shared preferences; a missing key reads as 0, and commit
 * writes synchronously, so the value is stored once saveIntPref returns.
 */
package com.belvatix.manage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integer settings kept in the app's default shared preferences.
 */
public class PrefUtils {
    public static int loadIntPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void saveIntPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
}
