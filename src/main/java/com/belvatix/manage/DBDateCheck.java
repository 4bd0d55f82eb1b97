/*
 * Stores a single row, id 1, in the confirm table, holding the last confirmed day as an
 * eight-digit year-month-day string. retrieveData reads that day back, and a caller passes it to
 * checkComfirmDate, which compares it with today and writes today when they differ. The first
 * check of a day therefore returns false and records the day, and later checks the same day return
 * true.
 */
package com.belvatix.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the day on which a check was last confirmed, so that something shown once a day (the
 * splash interstitial) is not shown again that day.
 */
public class DBDateCheck extends SQLiteOpenHelper {

    public DBDateCheck(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE confirm (_id INTEGER PRIMARY KEY, day TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The last confirmed day (yyyyMMdd), or null when none was kept. */
    public String retrieveData() {
        // Only row 1 is ever written, so at most one day is read; before the first check there is
        // no row and the result is null.
        Cursor c = getReadableDatabase().rawQuery("SELECT day FROM confirm WHERE _id = 1", null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** True when day is today; otherwise today is kept as the confirmed day and false returned. */
    public boolean checkComfirmDate(String day) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the string compares
        // equal to the day stored earlier.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(day)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("day", today);
        // replace inserts row 1 or overwrites it, so the table never holds more than one row; a
        // null day, as from an empty table, also ends here and returns false.
        getWritableDatabase().replace("confirm", null, values);
        return false;
    }
}
