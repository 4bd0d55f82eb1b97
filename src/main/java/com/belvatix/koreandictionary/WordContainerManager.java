/*
 * Keeps the ordered set of word containers in a small SQLite table and mirrors it in an in-memory
 * list that most lookups read. A single lazily created instance must have initialize called first.
 * That call opens the database, runs a one-time seeding guarded by a preference flag, then loads
 * the rows ordered by pos. Each container keeps its words in its own database file, named through
 * WordContainer.getDbNameForId, while this table holds the title, position and cached counts.
 * Reordering swaps pos values in the table and moves the same entry in the list, so both keep one
 * order.
 */
package com.belvatix.koreandictionary;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class WordContainerManager {

	/**
	 * Opens the writable database in the constructor, so onCreate runs during construction when
	 * the file is new. onUpgrade only logs, so a version bump leaves the existing table as it is.
	 */
	class DBHelper extends SQLiteOpenHelper {
        private SQLiteDatabase db;

	    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	        super(context, name, factory, version);
	        db = this.getWritableDatabase(); // 없으면 생성
	    }
	    
	    public SQLiteDatabase getDatabase() {
	    	return db;
	    }
	 
	    @Override
	    public void onCreate(SQLiteDatabase db) {
			// pos gives the list order; totalcnt and unchkcnt cache the counts written by
			// updateWordContainerInfo, so listing needs no per-container database open.
			db.execSQL("CREATE TABLE wordcon(_id integer PRIMARY KEY, title text NOT NULL"
					+ ", pos integer NOT NULL" 
					+ ",dbname text NOT NULL DEFAULT ('')"		// 원래의 db 파일이름
					+ ", srcdbname text NOT NULL DEFAULT ('')"	// 원래의 Asset db 파일 이름
					+ ", totalcnt integer NOT NULL DEFAULT (0)"
					+ ", unchkcnt integer NOT NULL DEFAULT (0)"
					+ ", idiom integer NOT NULL DEFAULT (0)"
					+ ")");
			Log.w("SQLitexxx", "WordContainerManager DBHelper onCreate");
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("SQLitexxx", "WordContainerManager DBHelper onUpgrade");
	    }
	    
	    @Override
	    public void close() {
	    	super.close();
	    	// Clearing the cached handle makes getDatabase return null after close.
	    	db = null;
	    }
	}
	
	private DBHelper dbHelper;
	
	private static final String DB_NAME = "wordmanager";
	private static final String TABLE = "wordcon";
	
	/**
	 * Set through setActiveWordContainer, which force-closes the previous one; removeWordContainer
	 * moves it to a neighbour when the active one is deleted.
	 */
	private WordContainer activeWordContainer;
	
	/**
	 * In-memory copy of the table in pos order; the index getters and the move methods depend on
	 * it matching the table's row order.
	 */
	private ArrayList<WordContainer> lists = new ArrayList<>();
	
	private Context context;
	
	private int version;
	
	/**
	 * The handle the helper opened; after destroy nulls it, initialize must run again before any
	 * database call here.
	 */
	private SQLiteDatabase db;

	private WordContainerManager() {
	}
	
	/**
	 * Holder-class idiom: the instance is created on the first call, and class initialization
	 * yields a single instance even across threads.
	 */
	public static WordContainerManager getInstance() {
		return ManagerGenerator.manager;
	}
 	
	private static class ManagerGenerator {
	    public static WordContainerManager manager = new WordContainerManager();
	}

	/**
	 * On the first run (flag unset) this creates the "my words" container from WordManager's
	 * in-memory folder, then registers every built-in asset list and sets the flag; later runs
	 * only reload. lists is reassigned at the end, replacing the entries that addWordContainer
	 * appended during seeding with fresh ones that carry the stored counts.
	 */
	public void initialize(Context context, int version) {
		this.context = context;
		this.version = version;

        dbHelper = new DBHelper(context, DB_NAME, null, version);
        db = dbHelper.getDatabase();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(KEY_SAMPLE_DATA, false)) {
			Utils.log("sample date installed");
			
			// 내단어장 데이터 전환.
			// 단어 데이터 삭제는 하지 않는다.
			Utils.log("old word data convert");
			
			ArrayList<Word> myFolder = WordManager.instance().myFolder;
			WordContainer myWordContainer = addWordContainer("내 단어장");
			// Words are copied only when the old folder is non-empty; the container itself is
			// created either way.
			if (myFolder.size() > 0) {
				WordManager.instance().sortArray(myFolder, false);
				myWordContainer.open();
				myWordContainer.addWords(myFolder);
				updateWordContainerInfo(myWordContainer);
				myWordContainer.close();
			}
			// Steps by two because EMBED_WORD_CONS alternates title and asset file name; i=0 pairs
			// element 0 as the title with element 1, prefixed with databases/.
			for (int i = 0; i < EMBED_WORD_CONS.length; i+=2) {
				updateWordContainerInfo(addWordContainer(EMBED_WORD_CONS[i], "databases/" + EMBED_WORD_CONS[i + 1], -1));
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_SAMPLE_DATA, true);
			// commit writes synchronously, so the flag is stored before the list is loaded.
			editor.commit();
        }
        
		lists = listWordContainer();
		
		Utils.log("###list size=" + lists.size());
		Utils.log("###manager initalize " + context.getDatabasePath(DB_NAME));
	}
	
	public static final String KEY_SAMPLE_DATA = "sampleDataInstall";

	// 기본 제공 단어장: 제목, asset db 파일 이름 쌍
	private static final String[] EMBED_WORD_CONS = {
		"천자문1", "cheonjamun1.sqlite",
		"천자문2", "cheonjamun2.sqlite",
		"천자문3", "cheonjamun3.sqlite",
		"천자문4", "cheonjamun4.sqlite",
		"천자문5", "cheonjamun5.sqlite",
		"천자문6", "cheonjamun6.sqlite",
		"천자문7", "cheonjamun7.sqlite",
		"천자문8", "cheonjamun8.sqlite",
		"천자문9", "cheonjamun9.sqlite",
		"천자문10", "cheonjamun10.sqlite",
		"한자시험 1급 1", "hanjatest_1_1.sqlite",
		"한자시험 1급 2", "hanjatest_1_2.sqlite",
		"한자시험 1급 3", "hanjatest_1_3.sqlite",
		"한자시험 1급 4", "hanjatest_1_4.sqlite",
		"한자시험 2급 1", "hanjatest_2_1.sqlite",
		"한자시험 2급 2", "hanjatest_2_2.sqlite",
		"한자시험 3급 1", "hanjatest_3_1.sqlite",
		"한자시험 3급 2", "hanjatest_3_2.sqlite",
		"한자시험 3급 3", "hanjatest_3_3.sqlite",
		"한자시험 3급 4", "hanjatest_3_4.sqlite",
		"한자시험 4급 1", "hanjatest_4_1.sqlite",
		"한자시험 4급 2", "hanjatest_4_2.sqlite",
		"한자시험 5급 1", "hanjatest_5_1.sqlite",
		"한자시험 5급 2", "hanjatest_5_2.sqlite",
		"한자시험 6급 1", "hanjatest_6_1.sqlite",
		"한자시험 6급 2", "hanjatest_6_2.sqlite",
		"한자시험 7급 1", "hanjatest_7_1.sqlite",
		"한자시험 7급 2", "hanjatest_7_2.sqlite",
		"한자시험 8급", "hanjatest_8.sqlite",
		"한자시험 특급 1", "hanjatest_sp_1.sqlite",
		"한자시험 특급 2", "hanjatest_sp_2.sqlite",
		"한자시험 특급 3", "hanjatest_sp_3.sqlite",
		"한자시험 특급 4", "hanjatest_sp_4.sqlite",
		"졸업인증 한자시험 500", "hanjatest_w500.sqlite",
		"사자성어 시즌1", "4character_1.sqlite",
		"사자성어 시즌2", "4character_2.sqlite",
		"사자성어 시즌3", "4character_3.sqlite",
		"약용관리사 125", "medication_manager_125.sqlite",
		"반대어 200", "antonym_w200.sqlite",
		"한자 300", "hanja_w300.sqlite",
		"한자사전 500", "hanja_w500.sqlite"
	};
	
	/**
	 * Closes the shared handle and drops it; initialize must run again before further use.
	 */
	public void destroy() {
		Utils.log("manager close");
		db.close();
		db = null;
	}
	
	// asset의 db를 설치한다. 설치 중 오류는 무시한다.
	public static void install(Context context, String assetPath, String dbFileName,
			boolean overwrite) {
		try {
			// IOException is swallowed, so callers get no indication that the copy failed.
			DBDictionary.install(context, assetPath, dbFileName, overwrite);
		} catch (IOException e) {
		}
	}

	/**
	 * Opens the container only if it was closed, and closes it again afterwards, so a container
	 * the caller had open stays open. The output is a UTF-8 header line followed by
	 * DataUtils.makeRawData in date order; returns false when an IOException is thrown.
	 */
	public boolean saveAsTextFile(WordContainer wc, String outputFileName) {
		boolean reopen = false;
		boolean saved = true;
		if (!wc.isOpen()) {
			wc.open();
			reopen = true;
		}
		
		try {
			Cursor c = wc.getListCursor(IWordContainer.SortMode.Date);
			String data = "단어//뜻             \r\n" + DataUtils.makeRawData(c);
			
			// Closed before writing, so the cursor isn't held if opening the output file throws.
			c.close();
			
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFileName), "UTF-8"));
		    
		    try {
		        out.write(data);
		    } finally {
		        // finally closes the writer even when write throws; that IOException still reaches
		        // the catch below.
		        out.close();
		    }
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		
		if (reopen) {
			wc.close();
		}
		
		return saved;
	}
	
	/**
	 * Adds the container before reading the file; returns null when no words parse, while the
	 * added container stays in the table and the list.
	 */
	public WordContainer createWordContainerFromTextFile(String title, String textFilePath) {
		WordContainer wc = addWordContainer(title);
		
		String data = DataUtils.readTextFile(new File(textFilePath));
		ArrayList<Word> words = DataUtils.parseTitledRawData(data);
		
		if (words.size() > 0) {
			wc.open();
			wc.addWords(words);
			wc.close();
			
			return wc;
		}
		return null;
	}

	// 최근본목록 단어장 생성
	public void addHistory() {
		addHistory(false, context.getString(R.string.history));
	}
	
	// 즐겨찾기 단어장 생성
	public void addFavorites() {
		addHistory(true, context.getString(R.string.favorites));
	}
	
	// favorites: 최근본목록 = false, 즐겨찾기 = true
	public void addHistory(boolean favorites, String title) {
		WordContainer wc = addWordContainer(title);
		HistoryList hl = WordManager.instance().getHistoryList();

		wc.open();
		hl.open();
		db.setLockingEnabled(false);
		db.beginTransaction();
		
		Cursor c = hl.getWordCursor(favorites);
		while (c.moveToNext()) {
			String w = c.getString(1);
			String m = c.getString(2);
			String phonetic = c.getString(3);
			Word word = new Word(w, m, phonetic);
			wc.addWord(word);
		}
		
		// The counts are updated once after all inserts, not once per word.
		wc.updateCountInfo();
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);
		
		hl.close();
		wc.close();
	}

    public Context getContext() {
		return context;
	}
    
	public int getVersion() {
		return version;
	}
	
	/**
	 * Registers the container with its source asset recorded, then installs the asset into the
	 * container's database file, overwriting any existing file.
	 */
	public WordContainer createWordContainerFromAssetDatabase(String title, String assetDatabasePath) {
 		WordContainer wc = addWordContainer(title, assetDatabasePath, -1);
		install(context, assetDatabasePath, wc.dbName, true);
		return wc;
	}
	
    /**
     * The index follows lists order; an out-of-range index throws IndexOutOfBoundsException.
     */
    public WordContainer getWordContainerAt(int index) {
    	return lists.get(index);
    }
    
	/**
	 * Linear scan of the in-memory list; returns null when no entry has the id.
	 */
	public WordContainer getWordContainerById(long id) {
		for (WordContainer wc : lists) {
			if (wc.id == id) {
				return wc;
			}
		}
		return null;
	}
	
    /**
     * Returns 0 both for id -1 and for an unknown id, so callers can't tell a miss from the first
     * entry.
     */
    public int getIndexOfWordConById(long id) {
		if (id == -1) {
			return 0;
		}
		else {
			for(int i = 0; i < lists.size(); i++)
				if (lists.get(i).id == id)
					return i;
		}
		return 0;
    }
    
    public int getIndexOfWordContainer(WordContainer wc) {
    	return lists.indexOf(wc);
    }
    
    // 폴더 위치
    private long getPosition(WordContainer wc) {
    	long pos = -1;
    	Cursor cursor = db.rawQuery("select pos from " + TABLE + " where _id=" + wc.id, null);

    	if (cursor.moveToNext()) {
    		pos = cursor.getInt(0);
    	}
    	cursor.close();
    	return pos;
    }
    
    /**
     * With no lower row, max() yields SQL NULL, which getInt reads as 0. The -1 result therefore
     * covers only pos values of 0 or below, and moveUp's index check keeps the first entry from
     * reaching here.
     */
    private long getPrevPos(long pos) {
    	long prevPos = -1;
    	String sql = "select max(pos) from " + TABLE + " where pos<" + pos;
    	Cursor cursor = db.rawQuery(sql, null);
    	
    	if (cursor.moveToNext()) {
    		prevPos = cursor.getInt(0);
    		if (prevPos >= pos) {
    			prevPos = -1;
    		}
    	}
    	cursor.close();
    	return prevPos;
    }
    
    /**
     * min() over no rows yields NULL, read as 0, which is at most pos; for example, the last entry
     * at pos 5 gets -1.
     */
    private long getNextPos(long pos) {
    	long nextPos = -1;
    	Cursor cursor = db.rawQuery("select min(pos) from " + TABLE + " where pos>" + pos, null);
    	if (cursor.moveToNext()) {
    		nextPos = cursor.getInt(0);
    		if (nextPos <= pos) {
    			nextPos = -1;
    		}
    	}
    	cursor.close();
    	return nextPos;
    }

    /**
     * Calls moveUp once per step: index 3 makes three moves. A container not in the list gives
     * index -1, and the loop doesn't run.
     */
    public void moveToTop(WordContainer wc) {
    	int i = lists.indexOf(wc);
    	if (i == 0) {
    		// 이미 top
    		return;
    	}
    	
    	while (i-- > 0) {
    		moveUp(wc);
    	}
    }
    
    public void moveUp(WordContainer wc) {
    	int index = lists.indexOf(wc);
    	if (index == 0)
    		return;

    	long pos = getPosition(wc);
    	long prevPos = getPrevPos(pos);
    	if (prevPos == -1) {
    		// not fount
    		return;
    	}

    	// Swaps in one statement. With pos 7 and prevPos 4 the sum is 11, so row 7 becomes 11-7=4
    	// and row 4 becomes 11-4=7; the list move that follows keeps lists in the same order.
    	db.execSQL("update " + TABLE + " set pos=" + (pos + prevPos) + "-pos where pos in (" + pos + "," + prevPos + ")");
    	lists.remove(wc);
    	lists.add(index - 1, wc);
    }

    public void moveDown(WordContainer wc) {
    	int index = lists.indexOf(wc);
    	if (index >= lists.size() - 1)
    		return;

    	long pos = getPosition(wc);
    	long nextPos = getNextPos(pos);
    	if (nextPos == -1) {
    		// not fount
    		return;
    	}

    	// Same sum swap as moveUp, with the next higher pos.
    	db.execSQL("update " + TABLE + " set pos=" + (pos + nextPos) + "-pos where pos in (" + pos + "," + nextPos + ")");
    	lists.remove(wc);
    	lists.add(index + 1, wc);
    }
    
    /**
     * Refuses to remove the only remaining container. Otherwise it calls setAutoCopyFolderId for
     * whichever auto-copy id matched, deletes the container's database file and row, then drops it
     * from the list.
     */
    public boolean removeWordContainer(WordContainer wc) {
    	if (getCount() <= 1) {
    		// 삭제 불가능
    		return false;
    	}
    	wc.forceToClose();
    	
    	if (wc.id == WordManager.instance().autoCopyFolderId) {
    		WordManager.instance().setAutoCopyFolderId(0, -1);
    	}
    	if (wc.id == WordManager.instance().autoCopyFavoritesFolderId) {
    		WordManager.instance().setAutoCopyFolderId(-1, 0);
    	}
		
		String dbName = WordContainer.getDbNameForId(wc.id);
		context.getDatabasePath(dbName).delete();
		db.execSQL("delete from " + TABLE + " where _id=" + wc.id);
		
		int index = lists.indexOf(wc);
		lists.remove(wc);

		// Removing index 2 of 4 activates the new index 2; removing the last, index 3, activates
		// index 2. At least one entry remains, given the count check above.
		if (activeWordContainer == wc) {
	    	// 같은 위치(없으면 마지막) 단어장을 활성화
	    	if (lists.size() > 0) {
	    		activeWordContainer = getWordContainerAt(Math.min(index, lists.size() - 1));
	    	} else {
	    		activeWordContainer = null;
	    	}
		}
		
		return true;
	}
    
    /**
     * Deletes every container's database file and all rows, unlike removeWordContainer, which
     * keeps one; afterwards nothing is active.
     */
    public void clear() {
		for (WordContainer wc : lists) {
			String dbName = WordContainer.getDbNameForId(wc.id);
			DataUtils.removeDatabase(context, dbName);
		}
        db.execSQL("delete from " + TABLE);
        
        lists.clear();
        activeWordContainer = null;
        
		WordManager.instance().setAutoCopyFolderId(0, 0);
    }

    public void updateTitle(WordContainer wc, String s) {
    	wc.title = s;
		// The title is bound as a parameter so quotes in it can't break the statement; the id is
		// concatenated.
		db.execSQL("update " + TABLE + " set title=? where _id=" + wc.id, new String[] {s});
    }
	
	/**
	 * Opens the container, has it recompute its counts, then stores them in this table.
	 */
	public void updateWordContainerInfo(WordContainer wc) {
		wc.open();
		wc.updateCountInfoValues();
		
		ContentValues values = new ContentValues();
		values.put("totalcnt", wc.totalCount);
		values.put("unchkcnt", wc.unchkCount);
		db.update(TABLE, values, "_id=" + wc.id, null);
		wc.close();
	}
	
	/**
	 * The previous container is force-closed even when it is the same one being set.
	 */
	public void setActiveWordContainer(WordContainer wc) {
		if (activeWordContainer != null) {
			activeWordContainer.forceToClose();
		}
		activeWordContainer = wc;
	}
	
	public WordContainer getActiveWordContainer() {
		return activeWordContainer;
	}
	
	/**
	 * Returns -1 when nothing is active or the active container is no longer in the list.
	 */
	public int getActiveWordContainerIndex() {
		return lists.indexOf(activeWordContainer);
	}
	
	public int getCount() {
		return lists.size();
	}

	/**
	 * Builds fresh objects from the table in pos order, with their stored counts; it leaves lists
	 * untouched, and initialize assigns the result.
	 */
	public ArrayList<WordContainer> listWordContainer() {
		ArrayList<WordContainer> list = new ArrayList<WordContainer>();
		
		String[] columns = new String[] {"_id", "title", "totalcnt", "unchkcnt"};
		Cursor cursor = db.query(TABLE, columns, null, null, null, null, "pos");
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			String title = cursor.getString(1);
			WordContainer wc = new WordContainer(this, id, title);
			wc.totalCount = cursor.getInt(2);
			wc.unchkCount = cursor.getInt(3);
			list.add(wc);
		}
		
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter the manager's state directly.
	 */
	public ArrayList<WordContainer> getList() {
		return lists;
	}
	
	/**
	 * Same query as listWordContainer; the caller owns the cursor and must close it.
	 */
	public Cursor getListCursor() {
		String[] columns = new String[] {"_id", "title", "totalcnt", "unchkcnt"};
		Cursor cursor = db.query(TABLE, columns, null, null, null, null, "pos");
		return cursor;
	}
	
	/**
	 * On an empty table max() yields NULL, read as 0, so the first container gets pos 1.
	 */
	public int getLastPosition() {
		Cursor cursor = db.rawQuery("select max(pos) from wordcon", null);
		int pos = 0;
		if (cursor.moveToFirst()) {
			pos = cursor.getInt(0);
 		}
		cursor.close();
		return pos;
	}
	
	/**
	 * An id of -1 makes the three-argument form insert a new row.
	 */
	public WordContainer addWordContainer(String title) {
		return addWordContainer(title, null, -1);
	}
	
    /**
     * Returns the listed container with that id if there is one; otherwise it builds an object for
     * the id without inserting a row, since rows are inserted only for id -1.
     */
    public WordContainer addWordContainer(String title, long id) {
    	WordContainer listed = getWordContainerById(id);
    	return listed != null ? listed : addWordContainer(title, null, id);
    }
	
	/**
	 * With id -1 this inserts a row at the end (pos = max + 1) and installs any asset; with a
	 * given id only the object is created and the computed values go unused. Either way the object
	 * is appended to lists.
	 */
	public WordContainer addWordContainer(String title, String assetPath, long id) {
		// title값은 ''구분자를 포함할 수 있기 때문에 파라미터로 넘긴다.
		int pos = getLastPosition() + 1;

		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("pos", pos);
		if (assetPath != null) {
			cv.put("srcdbname", assetPath);
		}
		
		long newId = -1;
	    if (id == -1) {
	        newId = db.insert(TABLE, null, cv);
	        
	        // asset db가 지정되어 있으면 설치한다.
	        if (assetPath != null) {
	        	install(context, assetPath, WordContainer.getDbNameForId(newId), true);
	        }
	    }

	    WordContainer wc;
	    if (id != -1) {
	    	wc = new WordContainer(this, id, title);
	    } else {
		    wc = new WordContainer(this, newId, title);
	    }
	    
	    lists.add(wc);
		return wc;
	}

	/**
	 * Copies the checked rows (columns 1 to 3 as word, meaning, phonetic) into target, then
	 * removes them from source.
	 */
	public void moveChecked(WordContainer source, WordContainer target) {
		source.open();
		target.open();
		
		// 데이터 복사
		Cursor cursor = source.getCheckedWordCursor();
		while (cursor.moveToNext()) {
			String word = cursor.getString(1);
			String mean = cursor.getString(2);
			String phonetic = cursor.getString(3);
			Word w = new Word(word, mean, phonetic);
			target.addWord(w);
		}
	
		cursor.close();
		
		// 원단어장 삭제
		source.removeChecked();
		
		source.close();
		target.close();
	}
	
	/**************** testing *******************/
	public void traceList() {
		// Debug output of the list size and its entries.
		Utils.log("len=" + lists.size() + "////");
		
		Utils.traceArray(lists.toArray());
	}
	
}
