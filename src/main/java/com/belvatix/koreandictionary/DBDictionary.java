/*
 * Gives read-only queries over a "word" table in an SQLite file copied from an app asset. The
 * constructor compares the file's user_version with the requested version. If the file is missing
 * or older, it copies the asset over the file, stamps the new version, then opens the database and
 * counts its rows. _isValid gates every query: each returns null (getTotalCount returns 0) while
 * it is false. It becomes false when the copy or the count fails, or after close(). totalCount is
 * cached once and sets the offset range for randomWord.
 */
package com.belvatix.koreandictionary;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBDictionary {
  private SQLiteDatabase db;
  private DBHelper dbHelper;
  private boolean _isValid = true;
  private int totalCount;

  public DBDictionary(Context context, String dbName, int newVersion, String asset) {

    Context baseContext = context.getApplicationContext();
    dbHelper = new DBHelper(baseContext, dbName, null, newVersion);

    Utils.log("version=" + newVersion);

    String dbPath = baseContext.getDatabasePath(dbName).getAbsolutePath();
    // True only when the existing file opens and its user_version is at least newVersion, so a
    // false result triggers a fresh copy of the asset.
    _isValid = checkDatabase(dbPath, newVersion);

    if (!_isValid) {
      // Opening through the helper creates the databases directory and file, so install has a
      // place to write; any error here is ignored and left to install to surface.
      try {
        db = dbHelper.getReadableDatabase();
        db.close();
      } catch (Exception e) {
      }

      //Copy asset db to app db dir
      try {
        // force is true, so an outdated file is overwritten rather than skipped.
        install(baseContext, asset, dbName, true);
      } catch (IOException e) {
        Utils.log(e.toString());
        dbHelper.close();
        dbHelper = null;
        // Returning here leaves db unset and _isValid false, so every query method returns null
        // from then on.
        _isValid = false;
        return;
      }

      // Stamping user_version to match the helper's version means the next launch passes
      // checkDatabase and skips the copy, and the helper sees no version change to handle.
      setDatabaseVersion(baseContext, dbName, newVersion);
    }
    // Must be true before getTotalCount, which returns 0 without querying when the flag is false.
    _isValid = true;
    db = dbHelper.getReadableDatabase();

    //get total count
    try {
      totalCount = getTotalCount();
      Utils.log(dbName + "=" + totalCount);
    } catch (Exception e) {
      // A count that throws, for example because the file has no word table, marks the dictionary
      // unusable.
      dbHelper.close();
      dbHelper = null;
      _isValid = false;
    }
  }

  /**
   * Example: a file at version 3 with newVersion 4 gives false; a file at 4 or 5 gives true. A
   * file that cannot be opened leaves checkDB null, so getVersion throws and the catch returns
   * false.
   */
  private boolean checkDatabase(String dbPath, int newVersion) {
    SQLiteDatabase checkDB = null;

    try {
      checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    } catch (SQLiteException e) {
    }

    int currentVersion = 0;
    try {
      currentVersion = checkDB.getVersion();
    } catch (Exception e) {
      return false;
    }
    if (checkDB != null) {
      checkDB.close();
    }
    if (newVersion > currentVersion) {
      return false;
    } else {
      return checkDB == null ? false : true;
    }
  }

  private void setDatabaseVersion(Context context, String name, int version) {
    SQLiteDatabase newDB;
    String dbPath = context.getDatabasePath(name).getAbsolutePath();
    newDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    newDB.execSQL("PRAGMA user_version = " + version);
    newDB.close();
  }

  public boolean isValid() {
    return _isValid;
  }

  /**
   * install database
   *
   * @param force overwrite
   */
  public static void install(
      Context context, String asset, String name, boolean force) throws IOException {

    Utils.log("install database " + name);

    File file = context.getDatabasePath(name);
    // With force false and the file already present, nothing is copied.
    if (!force && file.exists()) {
      LogUtil.log("exist database");
      return;
    }

    AssetManager assetManager = context.getAssets();
    InputStream is = assetManager.open(asset);
    FileOutputStream fos = new FileOutputStream(file);
    byte[] buffer = new byte[1024];
    int len = 0;
    // Copies in 1024-byte chunks until read returns -1 at end of stream.
    while ((len = is.read(buffer)) > 0) {
      fos.write(buffer, 0, len);
    }
    fos.flush();
    fos.close();
    is.close();
    Utils.log("install success=" + file.length());
  }

  /**
   * Closing the helper also closes the database it opened. Clearing _isValid makes later queries
   * return null instead of using a closed handle.
   */
  public void close() {
    if (dbHelper != null) {
      dbHelper.close();
      dbHelper = null;
    }
    _isValid = false;
  }

  public void dispose() {
    close();
  }

  /**
   * The numeric id goes into the SQL directly. Returns the first matching row as a Word, or null
   * when there is no match.
   */
  public Word getWordById(long id) {
    if (!_isValid) {
      return null;
    }

    Word word = null;

    String query = "select _id,spelling,meaning,phonetic"
        + " from word where _id=" + id;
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
   * No row limit. The cursor is already moved to its first row, and the caller owns and must close
   * it.
   */
  public Cursor getPrefixWords(String prefix) {
    if (!_isValid) {
      return null;
    }
    String query = "select _id,spelling,meaning,phonetic"
        + " from word where spelling like ?";
    String[] selectionArgs = { prefix + "%", };
    Cursor cursor = db.rawQuery(query, selectionArgs);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }
  
  /**
   * "?" becomes "_" (one character) and "*" becomes "%" (any run), with no trailing "%" added.
   * Example: "ha?*" becomes "ha_%". Without either character, or with useWildcard false, this
   * falls back to a plain prefix search.
   */
  public Cursor getPrefixWords(String spell, int count, boolean useWildcard) {
    if (!_isValid) {
      return null;
    }

    if (useWildcard && (spell.contains("?") || spell.contains("*"))) {
      String wildcardSpell = spell.replace("?", "_").replace("*", "%");
      String query = "select _id,spelling,meaning,phonetic"
          + " from word where spelling like ?"
          + " limit 0," + count;
      String[] selectionArgs = { wildcardSpell, };
      return db.rawQuery(query, selectionArgs);
    } else {
      return getPrefixWords(spell, count);
    }
  }

  /**
   * "limit 0,count" means offset 0 and at most count rows. Example: spell "han" and count 20 give
   * the pattern "han%" and up to 20 rows.
   */
  public Cursor getPrefixWords(String spell, int count) {
    if (!_isValid) {
      return null;
    }

    String query = "select _id,spelling,meaning,phonetic"
        + " from word where spelling like ?"
        + " limit 0," + count;
    String[] selectionArgs = { spell + "%", };
    return db.rawQuery(query, selectionArgs);
  }

  /**
   * Matches keyword anywhere in the meaning, not in the spelling.
   */
  public Cursor getMeanContainedWords(String keyword, int count) {
    if (!_isValid) {
      return null;
    }

    String query = "select _id,spelling,meaning,phonetic"
        + " from word where meaning like ?"
        + " limit 0," + count;
    String[] selectionArgs = { "%" + keyword + "%", };
    return db.rawQuery(query, selectionArgs);
  }

  /**
   * Substring match on spelling with no limit; the cursor is returned unmoved.
   */
  public Cursor getSearchWords(String text) {
    if (!_isValid) {
      return null;
    }
    String query = "select _id,spelling,meaning,phonetic"
        + " from word where spelling like ? ";
    String[] selectionArgs = { "%" + text + "%", };
    return db.rawQuery(query, selectionArgs);
  }

  /**
   * Exact spelling match; if several rows match, the first one is returned.
   */
  public Word getWordBySpell(String spell) {
    if (!_isValid) {
      return null;
    }

    String query = "select _id, spelling,meaning,phonetic from word"
        + " where spelling=?";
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

  private int getTotalCount() {
    if (!_isValid) {
      return 0;
    }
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
   * The offset is floor(random × totalCount), in 0 to totalCount−1. Example: totalCount 1000 and
   * random 0.4567 give "limit 456,1". With totalCount 0 the offset is 0 on an empty table, and the
   * result is null.
   */
  public Word randomWord() {
    if (!_isValid) {
      return null;
    }
    String query = "select _id,spelling,meaning,phonetic from word"
        + " limit " + (int) (Math.random() * totalCount) + ",1";
    Cursor cursor = db.rawQuery(query, null);

    Word word = null;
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
   * Its callbacks only log and set its own flag; they create no tables, since the schema comes
   * from the copied asset.
   */
  class DBHelper extends SQLiteOpenHelper {
    public boolean isValid = true;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
        int version) {
      super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      LogUtil.log("create db");
      isValid = false;
      Log.w("SQLitexxx", "DBDictionary DBHelper onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      LogUtil.log("upgrade db");
      isValid = false;
      Log.w("SQLitexxx", "DBDictionary DBHelper onUpgrade");
    }
  }
}
