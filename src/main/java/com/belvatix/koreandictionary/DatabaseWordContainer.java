package com.belvatix.koreandictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseWordContainer extends SQLiteAssetHelper {
  private int totalCount;
  /**
   * Decides whether single-word queries read the phoenix column or an empty literal in its place.
   */
  private boolean hasPhoenix;

  private static final int DATABASE_VERSION = 2;

  public DatabaseWordContainer(Context context, String databaseName) {
    this(context, databaseName, null, true);
  }

  public DatabaseWordContainer(Context context, String databaseName, boolean hasPhoenix) {
    this(context, databaseName, null, hasPhoenix);
  }

  public DatabaseWordContainer(Context context, String databaseName, String storageDirectory,
      boolean hasPhoenix) {
    // DATABASE_VERSION 2 is handed to SQLiteAssetHelper, which manages the file; init then runs
    // the first query.
    super(context, databaseName, storageDirectory, null, DATABASE_VERSION);
    this.hasPhoenix = hasPhoenix;
    init();
  }

  private void init() {
    totalCount = getTotalCount();
    Log.i("myapp", "ssstodtalssa=" + totalCount);
  }

  /**
   * Reads count(*) from the first cursor row; returns 0 only when rawQuery yields null.
   */
  private int getTotalCount() {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select count(*) from word", null);
    if (cursor != null) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
    return 0;
  }

  /**
   * Offset example: totalCount 200 and random 0.99 give "limit 198,1". Only id, spelling and
   * meaning are filled in.
   */
  public Word randomWord() {
    SQLiteDatabase db = getReadableDatabase();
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
    cursor.close();
    return word;
  }

  /**
   * Every row of "word", with id not renamed to _id, positioned on its first row.
   */
  public Cursor getWords() {
    SQLiteDatabase db = getReadableDatabase();
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    String[] projection = { "id", "spelling", "meaning", };
    builder.setTables("word");
    Cursor cursor = builder.query(db, projection, null, null, null, null, null);
    cursor.moveToFirst();
    return cursor;
  }

  /**
   * The '' literal keeps a fourth column when hasPhoenix is false, so getString(3) gives an empty
   * phonetic.
   */
  public Word getWordById(long id) {
    SQLiteDatabase db = getReadableDatabase();
    String query =
        hasPhoenix ? "select id,spelling,meaning,phoenix from word where id=" + id :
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
    cursor.close();
    return word;
  }

  /**
   * orderBy is inserted into the SQL as written, so it must be a valid ORDER BY body such as
   * "spelling desc". The cursor is returned unmoved.
   */
  public Cursor getPrefixWords(String spell, String orderBy) {
    SQLiteDatabase db = getReadableDatabase();
    String query = "select id as _id,spelling,meaning,phoenix,checked,duplic"
        + " from wordcon where spelling like ?"
        + " order by " + orderBy;
    String[] selectionArgs = { spell + "%", };
    Cursor cursor = db.rawQuery(query, selectionArgs);
    return cursor;
  }

  /**
   * Same prefix query on wordcon, fixed to sort by spelling.
   */
  public Cursor getPrefixWords(String spell) {
    SQLiteDatabase db = getReadableDatabase();
    String query = "select id as _id,spelling,meaning,phoenix,checked,duplic"
        + " from wordcon where spelling like ?"
        + " order by spelling";
    String[] selectionArgs = { spell + "%", };
    Cursor cursor = db.rawQuery(query, selectionArgs);
    return cursor;
  }

  public boolean addWord(Word word) {
 
    return false;
  }

  /**
   * Exact match on the word table; a missing spelling yields null.
   */
  public Word getWordBySpell(String spell) {
    SQLiteDatabase db = getReadableDatabase();
    String query =
        hasPhoenix ? "select id, spelling,meaning,phoenix from word where spelling=?" :
            "select id, spelling,meaning,'' from word where spelling=?";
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
    cursor.close();
    return word;
  }
}
