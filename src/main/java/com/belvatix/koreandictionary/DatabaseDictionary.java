/*
 * Serves dictionary lookups over a "word" table through SQLiteAssetHelper, at schema version 2.
 * The constructor opens one readable handle, turns on case-sensitive LIKE and counts the rows
 * once; every method then shares that handle. hasPhonetic chooses whether the fourth column of the
 * single-word queries comes from the "phoenix" column or an empty literal, so Word.phonetic is set
 * either way. Methods return either a Word or null, or an open Cursor the caller must close.
 */
package com.belvatix.koreandictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseDictionary extends SQLiteAssetHelper {

  private SQLiteDatabase db;
  private int totalCount;
  private boolean hasPhonetic;

  /**
   * The schema version passed to SQLiteAssetHelper.
   */
  private static final int DATABASE_VERSION = 2;

  public DatabaseDictionary(Context context, String databaseName) {
    // By default the library's storage location is used and a phoenix column is expected.
    this(context, databaseName, null, true);
  }

  public DatabaseDictionary(Context context, String databaseName, boolean hasPhonetic) {
    this(context, databaseName, null, hasPhonetic);
  }

  public DatabaseDictionary(Context context, String databaseName, String storageDirectory,
      boolean hasPhonetic) {
    super(context, databaseName, storageDirectory, null, DATABASE_VERSION);
    this.hasPhonetic = hasPhonetic;
    // Runs after hasPhonetic is set; the constructor opens the database right away instead of on
    // first use.
    init();
  }

  private void init() {
    db = getReadableDatabase();
    // With this on, LIKE matches case exactly: "han%" does not match "Hangul".
    db.execSQL("PRAGMA case_sensitive_like=ON");
    totalCount = getTotalCount();
  }

  private int getTotalCount() {
    Cursor cursor = db.rawQuery("select count(*) from word", null);
    int total = 0;
    if (cursor != null) {
      cursor.moveToFirst();
      total = cursor.getInt(0);
      cursor.close();
    }
    return total;
  }

  /**
   * Reads only three columns, so the returned Word keeps its default phonetic. Offset example:
   * totalCount 500 and random 0.2 give "limit 100,1".
   */
  public Word randomWord() {
    String query = "select id,spelling,meaning from word"
        + " limit " + (int) (Math.random() * totalCount) + ",1";
    Cursor cursor = db.rawQuery(query, null);

    Word word = null;
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      word = new Word();
      word.id = cursor.getInt(0);
      word.spell = cursor.getString(1);
      word.mean = cursor.getString(2);
    }
    if (cursor != null) {
      cursor.close();
    }
    return word;
  }

  /**
   * Returns every row with the id column not renamed, already moved to its first row.
   */
  public Cursor getWords() {
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    String[] projection = { "id", "spelling", "meaning", };
    builder.setTables("word");
    Cursor cursor = builder.query(db, projection, null, null, null, null, null);
    cursor.moveToFirst();
    return cursor;
  }

  public Word getWordById(long id) {
    // The '' literal keeps a column at index 3, so both branches read the row the same way.
    String query =
        hasPhonetic ? "select id,spelling,meaning,phoenix from word where id=" + id :
            "select id,spelling,meaning,'' from word where id=" + id;

    Word word = null;
    Cursor cursor = db.rawQuery(query, null);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      word = new Word();
      word.id = cursor.getInt(0);
      word.spell = cursor.getString(1);
      word.mean = cursor.getString(2);
      word.phonetic = cursor.getString(3);
    }
    if (cursor != null) {
      cursor.close();
    }
    return word;
  }

  /**
   * Renaming id to _id gives the cursor the column name that Android CursorAdapter requires. The
   * cursor is moved to its first row and has no limit.
   */
  public Cursor getPrefixWords(String spell) {
    String query = "select id as _id,spelling,meaning"
        + " from word where spelling like ?";
    String[] selectionArgs = { spell + "%", };
    Cursor cursor = db.rawQuery(query, selectionArgs);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Same prefix match capped at count rows from offset 0; the cursor is returned unmoved.
   */
  public Cursor getPrefixWords(String spell, int count) {
    String query = "select id as _id,spelling,meaning"
        + " from word where spelling like ?"
        + " limit 0," + count;
    String[] selectionArgs = { spell + "%", };
    return db.rawQuery(query, selectionArgs);
  }

  /**
   * Exact spelling match; the first matching row wins.
   */
  public Word getWordBySpell(String spell) {
    String query =
        hasPhonetic ? "select id,spelling,meaning,phoenix from word where spelling=?" :
            "select id,spelling,meaning,'' from word where spelling=?";
    String[] selectionArgs = { spell, };

    Word word = null;
    Cursor cursor = db.rawQuery(query, selectionArgs);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      word = new Word();
      word.id = cursor.getInt(0);
      word.spell = cursor.getString(1);
      word.mean = cursor.getString(2);
      word.phonetic = cursor.getString(3);
    }
    if (cursor != null) {
      cursor.close();
    }
    return word;
  }
}
