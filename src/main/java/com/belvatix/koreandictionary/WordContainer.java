/*
 * Stores one wordbook's words in its own SQLite database file, whose name comes from the wordbook
 * id, and provides listing, lookup, random selection, insert, update, delete and transfer
 * operations on its word table. Callers must call open before any query, because db stays null
 * until the first open, and must match each open with a close. The cached totalCount and
 * unchkCount are refreshed after most writes through updateCountInfo, which hands this container
 * to the manager. Words move between containers by opening the target, inserting there in one
 * transaction, closing it, and then deleting here unless copying. The inner DBHelper opens the
 * file for writing and creates the word table and its spelling index when the table is absent.
 */
package com.belvatix.koreandictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvatix.koreandictionary.misc.CursorSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 단어리스트(Word List)
public class WordContainer implements IWordContainer {
	
    /**
     * Number of open calls not yet matched by close; the database is opened when db is null and
     * released when this count drops back to zero.
     */
    private int openCount;
    public int position;
    public String sourceDbName;
    /**
     * Cached number of rows in the word table, written by updateCountInfoValues and zeroed by
     * clear; it is not recomputed when read.
     */
    public int totalCount;
    /**
     * Cached number of rows with checked=0; getRandomWord uses it and totalCount to choose its
     * random offsets.
     */
    public int unchkCount;
    /**
     * Database file name, fixed in the constructor from the id by getDbNameForId.
     */
    public String dbName;
    public long id;
    public String title;
    
    /**
     * Non-null only between the first open and forceToClose, together with db.
     */
    private DBHelper dbHelper;
    public SQLiteDatabase db;
    
    /**
     * Used by the insert and update calls; most raw SQL strings in this class spell the table name
     * out, so renaming the table means changing both.
     */
    protected static final String TABLE = "word";

    private WordContainerManager manager;

    // 모든 단어장마다 다른 데이터베이스를 가져주기 위한 파일이름(단어장 아이디에 의해 정해진다.)
    public static String getDbNameForId(long id) {
    	// Pads the id with zeros to ten digits, for example id 42 gives "voc_0000000042"; an id
    	// with more than ten digits is printed at full width.
    	return "voc_"+String.format("%010d", id);
    }
    
    public WordContainer(WordContainerManager manager, long id, String title)
    {
    	this.manager=manager;
    	this.id=id;
    	this.title=title;
        
        // Only the name is derived here; no database is touched until open.
        this.dbName = getDbNameForId(id);
    }
    
    // 단어장 open
    // 처음 열때만 DB를 열고, 닫힐때까지 열린 DB를 기억해둔다.
    public void open()
    {
    	// Incremented on every call, even when the database is already open, so each open needs
    	// its own close.
    	openCount++;
    	if (db==null)
    	{
    		// The DBHelper constructor calls getWritableDatabase, so the file is created and
    		// onCreate runs here if the table does not exist yet.
    		dbHelper=new DBHelper(
    				manager.getContext(),
    				dbName,
    				null,
    				manager.getVersion()
    			);
        	db=dbHelper.getDb();
        	// Adds the favor column to a table created without it; hasColumn does a substring
        	// match on the table's stored CREATE statement, so any column name containing "favor"
        	// also counts as present.
        	if (hasColumn("favor")==0) addColumn("favor", "integer");
	    	// Counts are refreshed once per physical open, not on every nested open.
	    	updateCountInfo();
	    }    	
    	
    }  
    
    // 단어장 db가 열려있는가를 검사한다.
    public boolean isOpen()
    {
    	// Reports the reference count, not whether db is non-null; forceToClose resets both
    	// together.
    	return openCount>0;
    }
    
    // 단어장 close
    public void close()
    {
    	openCount--;
    	// The database is released only when the count lands exactly on zero.
    	if (openCount==0) forceToClose();
    }
    
    // 기억해두었던 DB를 닫는다.
    public void forceToClose()
    {
    	// Drops every outstanding open at once, so a holder that opened earlier must call open
    	// again before querying, since db becomes null.
    	openCount=0;
       	if (db!=null)
    	{
        	dbHelper.close();
			dbHelper=null;
	    	db=null;
    	}
    }
    
    // 단어개수를 붙인 표시용 제목을 만든다.
    // 매개변수 title - 제목
    // 매개변수 count -  단어개수
    public static String displayTitle(String title, int count)
    {
    	return title+" ("+Utils.thousandNumberString(count)+")";
    	
    }
    
    // 안외운 단어개수를 붙인 표시용 제목
    public String getDisplayTitle()
    {
    	// Uses the unmemorized count, not the total, in the shown title.
    	return displayTitle(title, unchkCount);	
    }
            
    // 단어장 이름
	public String getTitle() {
		return title;
	}

	// 총단어개수
	public int getCount() {
		return totalCount;
	}

	// 안외운 단어수
	@Override
	public int getUncheckedCount() {
		return unchkCount;
	}
	
	// 총단어개수
	@Override
	public int getTotalCount() {
		return totalCount;
	}

	// 외운 단어수    
	public int getCheckedCount()
	{
		// Derived from the two cached counts, for example totalCount 50 and unchkCount 12 give 38.
		return totalCount-unchkCount;
	}
	
	// 관리자를 통해 단어개수정보를 갱신한다.
	public void updateCountInfo()
	{
		// The manager receives this container; updateCountInfoValues is the routine in this class
		// that reads the counts from the table.
		manager.updateWordContainerInfo(this);
	}
	
	/**
	 * Runs two count queries on the open database and overwrites both cached fields; each field is
	 * set to 0 first, so a query that returns no row leaves 0.
	 */
	public void updateCountInfoValues()
	{
		totalCount = 0;
		String sql = "select count(*) from word";
		Cursor cursor = db.rawQuery(sql, null);
		
		// 총단어수 계산
		if (cursor.moveToNext()) totalCount = cursor.getInt(0);
		
		// 안 외운 단어수 계산
		cursor.close();
		unchkCount = 0;
		sql = "select count(*) from word where checked=0";
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) unchkCount = cursor.getInt(0);
		
		cursor.close();
	}

	/**
	 * Computes the word's zero-based position by counting rows that come before it: in Date mode
	 * rows with a smaller _id, otherwise rows with a smaller spelling plus rows with the same
	 * spelling and a smaller _id. For spellings a(id 1), b(id 3), b(id 5), the word b with id 5
	 * gets 1 + 1 = 2. Returns -1 only when the query yields no row.
	 */
	public int getIndexOf(Word word, SortMode sortMode)
	{
		int index;
		Cursor cursor;
		String sql;
		// Every mode other than Date takes the alphabetical branch, which compares spellings with
		// SQLite's default collation rather than NOCASE.
		if (sortMode == SortMode.Date)
		{
			sql = "select count(_id) from word where _id<"+word.id;
			cursor = db.rawQuery(sql, null);
		}
		else
		{
			sql = "select (select count(_id) from word where spelling<?)+"
					+"(select count(_id) from word where spelling=? and _id<"+word.id+")";			
			cursor = db.rawQuery(sql, new String[]{word.spell, word.spell});
		}
		
		if (cursor.moveToNext())
		{
			index = cursor.getInt(0);
		}
		else
		{
			index = -1;
		}
		return index;
	}
	
	/**
	 * Returns the word at offset index among words whose spelling starts with spellPrefix, or null
	 * when index is past the end. LIKE treats % and _ inside the prefix as wildcards. The favor
	 * column is not read here.
	 */
	public Word getWordAt(int index, String spellPrefix, SortMode sortMode)
	{
		Word word;
		Cursor cursor;
		String sql;
		if (sortMode == SortMode.Alphabet)
		{
			// "limit index,1" means skip index rows and return one.
			sql = "select _id,spelling,meaning,phonetic,checked from word where spelling like ? order by spelling limit "+index+",1";			
		}
		else if (sortMode == SortMode.Date)
		{
			// No ORDER BY here, so positions follow the order in which SQLite returns rows.
			sql = "select _id,spelling,meaning,phonetic,checked from word where spelling like ? limit "+index+",1";						
		}
		else
		{
			throw new Error("invalid sortmode");
		}
		cursor = db.rawQuery(sql, new String[]{spellPrefix+"%"});
		if (cursor.moveToNext())
		{
			word = new Word(cursor.getString(1),cursor.getString(2));
			word.id = cursor.getLong(0);
			word.phonetic = dbString(cursor.getString(3));
			word.checked = cursor.getInt(4)!=0;
			cursor.close();
		}
		else
		{
			word = null;
		}	
		return word;
	}

	/**
	 * Same offset lookup without a prefix filter, and this variant also reads favor.
	 */
	public Word getWordAt(int index, SortMode sortMode)
	{
		Word word;
		Cursor cursor;
		String sql;
		if (sortMode == SortMode.Alphabet)
		{
			sql = "select _id,spelling,meaning,phonetic,checked,favor from word order by spelling limit "+index+",1";			
		}
		else if (sortMode == SortMode.Date)
		{
			sql = "select _id,spelling,meaning,phonetic,checked,favor from word limit "+index+",1";						
		}
		else
		{
			throw new Error("invalid sortmode");
		}
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext())
		{
			word = new Word(cursor.getString(1),cursor.getString(2));
			word.id = cursor.getLong(0);
			word.phonetic = dbString(cursor.getString(3));
			word.checked = cursor.getInt(4)!=0;
			word.favor = cursor.getInt(5)!=0;
			cursor.close();
		}
		else
		{
			word = null;
		}	
		return word;
	}

	/**
	 * Expects the column order _id, spelling, meaning, checked, phonetic, which the
	 * getRandomWords(int, boolean) queries use; the getListCursor cursors put phonetic before
	 * checked.
	 */
	public Word wordFromCursor(Cursor cursor)
	{
		Word word = new Word();
		word.id = cursor.getLong(0);
		word.spell = cursor.getString(1); 
		word.mean = cursor.getString(2);
		word.checked = cursor.getInt(3)!=0; 
		word.phonetic = dbString(cursor.getString(4)); 
		return word;
	}
	
	/**
	 * Performs n swaps, each between two positions drawn uniformly from the list; an empty or
	 * one-element list is left unchanged.
	 */
	public static void shuffle(List<Word> words)
	{
		int n = words.size();
		for (int i=0; i<n; i++)
		{
			int x = (int)(Math.random()*n);
			int y = (int)(Math.random()*n);
			// Drawing the same position twice would swap a word with itself, so that pair is
			// skipped.
			if (x!=y)
			{
				Word w =  words.get(x);
				words.set(x, words.get(y));
				words.set(y, w);
			}
		}
	}
	
	//	매개변수: n- 선택되는 단어개수
	//	매개변수: onlyUnchecked- 모든 단어를 대상으로 하는가 아닌가를 규정	
	//		true: 미확인단어들을 대상으로 한다.
	//		false: 모든 단어들을 대상으로 한다.
	//	리턴값: 리스트
	//	동작:
	//		랜덤하게 얻어진 단어를 리스트에 추가하려하는데 그 단어가 이미 추가되여있는지 아닌지 검사한다.
	//		추가되여있는 경우에는 리스트에 추가하지 않는다.  		
	public ArrayList<Word> getRandomWords(int n, boolean onlyUnchecked)
	{
		ArrayList<Word> list = new ArrayList<Word>();
		// When the pool is no larger than n, the whole pool is returned in shuffled order,
		// possibly fewer than n words; for example unchkCount 8 and n 10 give all 8.
		if ((onlyUnchecked?unchkCount:totalCount)<=n)
		{
			// 총 단어개수 <= 선택할 단어수
			// 전체 단어를 얻어 임의로 섞는다.
			String sql = onlyUnchecked?"select _id,spelling,meaning,checked,phonetic from word where checked=0":"select _id,spelling,meaning,checked,phonetic from word";
			Cursor cursor = db.rawQuery(sql, null);	
			while (cursor.moveToNext())
			{
				list.add(wordFromCursor(cursor));
			}
			shuffle(list);
		}
		else
		{
			// 총단어갯수 > 선택할 단어개수
			int trylimit = 1000;
			// 선택단어를 임의로 얻는다.
			for(int i=0; i<trylimit; i++)
			{
				// getRandomWord(false) draws from memorized words only, so all words are drawn by position.
				Word word = onlyUnchecked ? getRandomWord(true) : getWordAt((int)(Math.random()*totalCount), SortMode.Date);
				// 선택된 단어가 이미 list에 포함되여있는가 아닌가를 검사
				boolean found = false;
				// Duplicates are detected by row id with a linear scan of the words already
				// chosen.
				for (Word dupl: list)
				{
					if (dupl.id==word.id)
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					// 선택된 단어가 리스트에 포함되여있지 않으면
					list.add(word);
					// 이미 목표단어개수에 이르면 여기서 결과 단어리스트를 돌려준다.
					if (list.size()==n) break;											
				}
			}
		}
		return list;
	}
	
	//	매개변수: n- 선택단어개수(만일 전체단어수가 n과 같거나 더 적다면 전체단어를 돌려준다.)
	//	리턴값: 리스트
	// 	동작:
	//		랜덤하게 선택된 단어가 이미 선택이 끝났는지 아닌지 판정한다.
	public ArrayList<Word> getRandomWords(int n)
	{
		// Picks from the Date-mode list cursor, using the cursor's own row count rather than the
		// cached counts; returned words carry only id, spelling and meaning.
		ArrayList<Word> list = new ArrayList<Word>();
		Cursor cursor = this.getListCursor(IWordContainer.SortMode.Date);
		
		if (cursor.getCount()>n)
		{
			int limitTry = 1000;
			int curTry = 0;
			int count = 0;
			// 단어별 선택여부 표시
			int[] indexes = new int[cursor.getCount()];
			Arrays.fill(indexes, 0);

			// 임의로 고른단어 개수가 목표개수에 이를때까지 단어를 선택하고 리스트에 추가한다.
			do {
				// Random position in 0..count-1; an already taken position still counts as a try,
				// so at most 1000 draws are made and fewer than n words may come back.
				int i = (int)(Math.random()*indexes.length);
				if (indexes[i]==0)
				{
					indexes[i]=1;
					cursor.moveToPosition(i);
					long id = cursor.getLong(0);
					String spell = cursor.getString(1);
					String mean = cursor.getString(2);
					list.add(new Word(id,spell,mean));
					count++;
				}
				curTry++;
			}while ((curTry<limitTry) && (count<n));
		}
		else
		{
			while (cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				String spell = cursor.getString(1);
				String mean = cursor.getString(2);
				list.add(new Word(id,spell,mean));
			}
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Returns a uniformly random word whose spelling length is between minLen and maxLen
	 * inclusive, optionally among unmemorized words only, or null when none match; phonetic and
	 * favor are not read.
	 */
	public Word getRandomWordBySpellLength(int minLen, int maxLen, boolean onlyUnchecked)
	{
		Word word = null;

		// 단어철자 길이 검사를 한다.
		String sql = onlyUnchecked ? "select _id,spelling,meaning,checked from word where checked=0 and length(spelling)>=" + minLen +" and length(spelling)<=" + maxLen :
						"select _id,spelling,meaning,checked from word where length(spelling)>=" + minLen + " and length(spelling)<=" + maxLen;
		Cursor cursor = db.rawQuery(sql, null);	
		
		if (cursor.getCount()>0)
		{
			// floor(random * count) gives a position from 0 to count-1, for example count 5 gives
			// 0..4.
			cursor.moveToPosition((int)Math.floor(Math.random()*cursor.getCount()));
			word = new Word(cursor.getString(1), cursor.getString(2));
			word.id = cursor.getLong(0);
			word.checked = cursor.getInt(3)!=0;
		}
		cursor.close();
		return word;
	}
	
	/**
	 * Tries one random row in the length range; if its spelling has no letter according to
	 * Word.containsAlphabet, it scans from the first row and returns the first spelling that has
	 * one, so the fallback result is not random. Returns null when no row qualifies.
	 */
	public Word getRandomWordOfEnglish(int minLen, int maxLen, boolean onlyUnchecked)
	{
		Word word = null;

		// 철자에 영문자가 들어있는 단어를 얻는다.
		
		// 단어철자 길이 검사를 한다.
		String sql = onlyUnchecked ? "select _id,spelling,meaning,checked from word where checked=0 and length(spelling)>=" + minLen +" and length(spelling)<=" + maxLen :
						"select _id,spelling,meaning,checked from word where length(spelling)>=" + minLen + " and length(spelling)<=" + maxLen;
		Cursor cursor = db.rawQuery(sql, null);	
		
		if (cursor.getCount()>0)
		{
			cursor.moveToPosition((int)Math.floor(Math.random()*cursor.getCount()));
			String spell = cursor.getString(1);

			if (Word.containsAlphabet(spell))
			{
				word = new Word(spell, cursor.getString(2));
				word.id = cursor.getLong(0);
				word.checked = cursor.getInt(3)!=0;
				cursor.close();
				return word;
			}
			else
			{
				// Fallback scan over all rows in cursor order, starting again from the first row.
				if (cursor.moveToFirst())
				{
					do
					{
						spell = cursor.getString(1);
						if (Word.containsAlphabet(spell))
						{
							word = new Word(spell, cursor.getString(2));
							word.id = cursor.getLong(0);
							word.checked = cursor.getInt(3)!=0;
							cursor.close();
							return word;
						}
					}while(cursor.moveToNext());
				}
			}
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Uses the cached counts as the upper bound for a random offset; when the chosen pool is empty
	 * the offset is 0, no row is returned and the result is null.
	 */
	public Word getRandomWord(boolean onlyUnchecked)
	{
		// onlyUnchecked이면 안외운 단어들중에서, 아니면 외운 단어들중에서
		// 임의의 위치를 골라 단어 하나를 얻는다.
		Word word = null;
		Cursor cursor;
		String sql;
		if (onlyUnchecked)
		{
			// Offset is floor(random * unchkCount), for example unchkCount 4 gives an offset from
			// 0 to 3.
			sql = "select _id,spelling,meaning,checked,phonetic,favor from word where checked=0 limit "+((int)Math.floor(Math.random()*unchkCount))+",1";
		}
		else
		{
			sql = "select _id,spelling,meaning,checked,phonetic,favor from word where checked=1 limit "+((int)Math.floor(Math.random()*(totalCount-unchkCount)))+",1";
		}
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext())
		{
			word = new Word(cursor.getString(1),cursor.getString(2));
			word.id = cursor.getLong(0);
			word.checked = cursor.getInt(3)!=0;
			word.phonetic = dbString(cursor.getString(4)); 
			word.favor = cursor.getInt(5)!=0;
			cursor.close();
		}
		return word;
	}

	@Override
	public Word addWord(Word word)
	{
		// Defaults: the passed word object itself gets the new row id, and its checked state is
		// kept.
		return addWord(word, false);
	}

	public Word addWordWithoutOrgId(Word word)
	{
		return addWordWithoutOrgId(word, false);
	}

	public Word addWord(Word word, boolean bCopy)
	{
		// Keeps the word's checked state by default.
		return addWord(word, bCopy, true);
	}

	public Word addWordWithoutOrgId(Word word, boolean bCopy)
	{
		return addWordWithoutOrgId(word, bCopy, true);
	}

	// bCopy가 세트되여 있으면 새 Word객체를 만들어 돌려주고, 아니면 넘겨받은 word의 id를 바꾼다.
	public Word addWord(Word word, boolean bCopy, boolean isNotClearChecked)
	{
		// Passing isNotClearChecked false stores the word as unchecked whatever word.checked
		// holds.
		ContentValues values = new ContentValues();
		values.put("spelling", word.spell);
		values.put("meaning", word.mean);
		
		boolean checked = (isNotClearChecked)?word.checked:false;
		values.put("checked", checked);
		// The word's incoming id is stored as orgId before it is replaced by the new row id;
		// addWordWithoutOrgId does not store orgId.
		values.put("orgId", word.id); //original id
		if (word.phonetic!=null)
		{
			values.put("phonetic", word.phonetic);
		}
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is then
		// assigned as the word's id.
		long id = db.insert(TABLE, null, values);
		
		// 추가된 단어의 id와 표지를 새로 갱신한다.
        if (bCopy)
        {
        	// Only spelling, meaning and phonetic are passed to the new object, then its id and
        	// checked are set; the caller's word keeps its old id.
        	word = new Word(word.spell, word.mean, word.phonetic);
        	word.id = id;
        	word.checked = checked;
        }
        else
        {
        	word.id = id;        	
        }
        return word;
	}

	/**
	 * Same as addWord except that orgId is not written, so the column stays NULL for the new row.
	 */
	public Word addWordWithoutOrgId(Word word, boolean bCopy, boolean isNotClearChecked)
	{
		ContentValues values = new ContentValues();
		values.put("spelling", word.spell);
		values.put("meaning", word.mean);
		
		boolean checked = (isNotClearChecked)?word.checked:false;
		values.put("checked", checked);

		if (word.phonetic!=null)
		{
			values.put("phonetic", word.phonetic);
		}
		long id = db.insert(TABLE, null, values);
		
		// 추가된 단어의 id와 표지를 새로 갱신한다.
        if (bCopy)
        {
        	word = new Word(word.spell, word.mean, word.phonetic);
        	word.id = id;
        	word.checked = checked;
        }
        else
        {
        	word.id = id;        	
        }
        return word;
	}

	public void addWords(ArrayList<Word> wordList)
	{
		// All inserts share one transaction, so they are committed together and each word object
		// in the list receives its new row id.
		db.setLockingEnabled(false);
		db.beginTransaction();
		for (Word word: wordList)
		{
			addWord(word);
		}
		// Counts are refreshed inside the transaction, after all inserts and before the commit.
		updateCountInfo();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);
	}

	public void addWordsWithoutOrgId(ArrayList<Word> wordList)
	{
		db.setLockingEnabled(false);
		db.beginTransaction();
		for (Word word: wordList)
		{
			addWordWithoutOrgId(word);
		}
		updateCountInfo();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);
	}

	public void setCheckAll(boolean checked)
	{
		// Sets the flag on every row at once, so afterwards unchkCount becomes either 0 or
		// totalCount.
		String sql = "update word set checked="+(checked?1:0);
		db.execSQL(sql);
		updateCountInfo();
	}
	
	public void moveWord(Word word, WordContainer source)
	{
		// The word is deleted here first and then inserted into the container passed as source;
		// addWord then records its old id from this container as orgId there and gives the object
		// the new row id.
		removeWord(word);
		manager.updateWordContainerInfo(this);//update count
		// The other container is opened and closed around the insert, so its reference count
		// returns to its earlier value.
		source.open();
		source.addWord(word);
		manager.updateWordContainerInfo(source);
		source.close();		
	}
	
	public void removeWord(Word word)
	{
		String sql = "delete from word where _id="+word.id;
		db.execSQL(sql);
		updateCountInfo();
	}
	
	public void removeChecked()
	{
		// Deletes every memorized word in one statement.
		db.execSQL("delete from word where checked=1");
	    updateCountInfo();
	}
	
	public void removeDuplicated()
	{
		// Finds each spelling that occurs more than once, along with its smallest _id.
		Cursor cursor = db.rawQuery("select spelling,min(_id) from word group by spelling having (count(spelling)>1)", null);
		while(cursor.moveToNext())
		{
			String spell =cursor.getString(0); 
			int id = cursor.getInt(1);
			// Keeps the oldest row for each spelling and deletes the rest, for example "run" with
			// ids 3, 7 and 9 keeps 3 and deletes 7 and 9; matching is by exact spelling.
			String sql = "delete from word where spelling=? and _id>"+id;
			
			db.execSQL(sql, new String[]{spell});
		}
		cursor.close();
		updateCountInfo();
	}
	
	public void moveCheckedWords(Cursor cursor, WordContainer target, boolean onCopy, boolean keepChecked)
	{
		// Builds a selection over the given cursor, marks rows with selectAllChecked, then hands
		// off to moveWords with the same options.
		CursorSelection sels = new CursorSelection(cursor);
		sels.selectAllChecked();
		Utils.log("sels="+sels.getSelectedCount());
		moveWords(sels, target, onCopy, keepChecked);
	}
	
	public void moveWords(CursorSelection sels, WordContainer target, boolean onCopy, boolean keepChecked)
	{
		// An empty selection changes neither container.
		if (sels.getSelectedCount()==0) return;
		ArrayList<Word> wordList = sels.getSelectedWords(keepChecked);
		target.open();
		// Words are inserted into the target before being deleted here, so the target already
		// holds them when this container removes them.
		target.addWords(wordList);
		target.close();
		// With onCopy set the words stay in this container as well.
		if (!onCopy)
		{
			deleteWords(sels);
		}
	}

	public void moveWordsWithoutOrgId(CursorSelection sels, WordContainer target, boolean onCopy, boolean keepChecked)
	{
		if (sels.getSelectedCount()==0) return;
		ArrayList<Word> wordList = sels.getSelectedWords(keepChecked);
		target.open();
		target.addWordsWithoutOrgId(wordList);
		target.close();
		if (!onCopy)
		{
			deleteWords(sels);
		}
	}

	public void deleteWords(CursorSelection sels)
	{
		if (sels.getSelectedCount()==0) return;
		
		// Ids come back as strings from the selection, and each string is spliced into an IN (...)
		// list below.
		ArrayList<String> idsList = sels.getSelectedIds(true, 50);		
		
		db.setLockingEnabled(false);
		// All delete batches run in one transaction, and counts are refreshed only after it ends.
		db.beginTransaction();
		for (String ids : idsList)
		{
			String sql = "delete from word where _id in ("+ids+")";						
			db.execSQL(sql);		
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);
		
		updateCountInfo();
	}
	
	public void traceIds()
	{
		// Logs every row id followed by a comma, in query order.
		Cursor c = db.rawQuery("select _id from word", null);
		
		StringBuffer buf = new StringBuffer();
		while(c.moveToNext())
		{
			int n = c.getInt(0);
			buf.append(n);
			buf.append(",");
		}
		Utils.log(buf.toString());
		c.close();		
	}
	
    @Override
    public void updateWord(Word word)
    {
        // Overwrites spelling, meaning, checked and phonetic for the row with word.id; favor and
        // orgId are left untouched.
        ContentValues values = new ContentValues();
        values.put("spelling", word.spell);
        values.put("meaning",word.mean);
        values.put("checked",word.checked);
        values.put("phonetic",word.phonetic);
        db.update("word", values, "_id="+word.id, null);
        // Counts are refreshed because the checked value may have changed.
        updateCountInfo();
    }
    
    // 단어장DB에 단어의 뜻풀이를 저장한다.
    public void updateWordMean(Word word)
    {
        ContentValues values = new ContentValues();
        values.put("meaning", word.mean);       
        db.update(TABLE, values, "_id="+word.id, null);

        // 이때 updateCountInfo를 호출하지 않아도 된다.
        // 그 리유는 단어의 외움／안외움상태는 바뀌지 않는다.
    }
    
    // 단어장 DB에 단어의 외움상태를 설정한다.
    public void setChecked(long id, boolean checked)
    {
    	Utils.log("Setchecked = "+id+"/"+checked);
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, matching the checked=0 and checked=1 filters used by the queries.
        values.put("checked", checked?1:0);       
        db.update(TABLE, values, "_id="+id, null);
        updateCountInfo();
    }
    
    public void setFavor(long id, boolean favor)
    {
        ContentValues values = new ContentValues();
        // No count refresh follows, since neither cached count depends on favor.
        values.put("favor", favor?1:0);       
        db.update(TABLE, values, "_id="+id, null);
    }
    
    // 단어의 뜻풀이를 설정한다. 
    public void setMeaning(long id, String mean)
    {
        // Same write as updateWordMean, addressed by id instead of a Word object.
        ContentValues values = new ContentValues();
        values.put("meaning",mean);       
    	db.update(TABLE, values, "_id="+id, null);
    }
    
    public Cursor getWordCursor(boolean onlyChecked) {
        // Returns four columns, _id, spelling, meaning and phonetic; the caller owns the cursor
        // and must close it.
        String sql = "select _id,spelling,meaning,phonetic from word";
        if (onlyChecked) sql+=" where checked=1";
        return db.rawQuery(sql, null);
    }
    
    public Cursor getCheckedWordCursor()
    {
   		return getWordCursor(true);
    }
    
    public void clear()
    {
    	// After the drop, existsTable returns false, so onCreate rebuilds the table and its index.
    	db.execSQL("drop table "+TABLE);
    	dbHelper.onCreate(db);
    	// Counts are zeroed directly instead of being queried, since the new table is empty.
    	unchkCount = 0;
    	totalCount = 0;
    }
    
    // filter로 시작하는 단어들의 리스트를 얻는다. filter가 비여있으면 전체 리스트를 얻는다.
    public Cursor getListCursor(SortMode sortMode, String filter)
	{
	    Cursor cursor;
	    String sql;
	    // A null or empty filter falls back to getListCursor(sortMode); a non-empty filter matches
	    // spellings that start with it.
	    if ((filter!=null)&&(filter.length()!=0))
		{
			String param = filter+"%";	
			if (sortMode == SortMode.Alphabet)
			{
				// Ordered with SQLite's default collation, while the unfiltered fallback orders
				// with COLLATE NOCASE.
				sql = "select _id,spelling,meaning,phonetic,checked from word where spelling like ? order by spelling ";	
			}
			else if (sortMode == SortMode.Date)
			{
				sql = "select _id,spelling,meaning,phonetic,checked from word where spelling like ? ";			
			}
			else
			{
				throw new Error("invalid sortmode");
			}
			cursor = db.rawQuery(sql, new String[]{param});
		}
		else
		{
			cursor = getListCursor(sortMode);
		}
	    return cursor;
	}

	/**
	 * isChecked decides whether rows are filtered by their checked state, and bChecked picks the
	 * value, 1 or 0. The filter matches anywhere in the spelling (%filter%), Date mode lists
	 * newest first by _id DESC, and alphabetical order ignores letter case. All branches return
	 * six columns, ending with favor.
	 */
	public Cursor getListCursorWithChecked(SortMode sortMode, boolean isChecked, boolean bChecked, String filter)
	{
	    String sql;
	    String[] args = null;
		if (sortMode == SortMode.Alphabet)
		{
			if (isChecked)
			{
				if ((filter != null) && (filter.length() != 0))
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word where spelling like ? and checked=" + ((bChecked) ? 1 : 0) + " order by spelling COLLATE NOCASE";
					args = new String[]{"%" + filter + "%"};
				}
				else
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word where checked=" + ((bChecked) ? 1 : 0) + " order by spelling COLLATE NOCASE";
				}
			}
			else
			{
				if ((filter != null) && (filter.length() != 0))
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word where spelling like ? order by spelling COLLATE NOCASE";
					args = new String[]{"%" + filter + "%"};
				}
				else
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word order by spelling COLLATE NOCASE";
				}
			}
		}
		else if (sortMode == SortMode.Date)
		{
			if (isChecked)
			{
				if ((filter != null) && (filter.length() != 0))
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word where spelling like ? and checked=" + ((bChecked) ? 1 : 0) + " order by _id DESC";
					args = new String[]{"%" + filter + "%"};
				}
				else
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word where checked=" + ((bChecked) ? 1 : 0) + " order by _id DESC";
				}
			}
			else
			{
				if ((filter != null) && (filter.length() != 0))
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word" + " where spelling like ? order by _id DESC";
					args = new String[]{"%" + filter + "%"};
				}
				else
				{
					sql = "select _id,spelling,meaning,phonetic,checked,favor from word order by _id DESC";
				}
			}
		}
		else
		{
			throw new Error("invalid sortmode");
		}
	    return db.rawQuery(sql, args);
	}

	/**
	 * Lists only rows with favor=1, with the same substring filter and ordering rules as
	 * getListCursorWithChecked.
	 */
	public Cursor getListCursorWithFavor(SortMode sortMode, String filter)
	{
	    String sql;
	    String[] args = null;
		if (sortMode == SortMode.Alphabet)
		{
			if ((filter != null) && (filter.length() != 0))
			{
				sql = "select _id,spelling,meaning,phonetic,checked,favor from word where spelling like ? and favor=1 order by spelling COLLATE NOCASE";
				args = new String[]{"%" + filter + "%"};
			}
			else
			{
				sql = "select _id,spelling,meaning,phonetic,checked,favor from word where favor=1 order by spelling COLLATE NOCASE";
			}
		}
		else if (sortMode == SortMode.Date)
		{
			if ((filter != null) && (filter.length() != 0))
			{
				sql = "select _id,spelling,meaning,phonetic,checked,favor from word where spelling like ? and favor=1 order by _id DESC";
				args = new String[]{"%" + filter + "%"};
			}
			else
			{
				sql = "select _id,spelling,meaning,phonetic,checked,favor from word where favor=1 order by _id DESC";
			}
		}
		else
		{
			throw new Error("invalid sortmode");
		}
	    return db.rawQuery(sql, args);
	}

	// 지정된 각이한 조건으로 단어장의 단어들의 리스트를 얻는다.
	public Cursor getListCursor(SortMode sortMode, boolean onlyChecked)
	{
		Cursor cursor;
		String sql;
		// Alphabetical order here uses SQLite's default collation, so upper-case spellings sort
		// before lower-case ones.
		if (sortMode == SortMode.Alphabet)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word";			
			if (onlyChecked) sql += " where checked=1";			
			sql += " order by spelling";			
		}
		else if (sortMode == SortMode.Date)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word";
			if (onlyChecked) sql += " where checked=1";
		}
		else
		{
			throw new Error("invalid sortmode");
		}
		cursor = db.rawQuery(sql, null);
	    return cursor;	
	}
		
	/**
	 * Returns five columns, _id, spelling, meaning, phonetic and checked; Date mode has no ORDER
	 * BY.
	 */
	public Cursor getListCursor(SortMode sortMode)
	{
		Cursor cursor;
		String sql;
		if (sortMode == SortMode.Alphabet)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word order by spelling COLLATE NOCASE";			
		} 
		else if (sortMode == SortMode.Date)
		{
			sql = "select _id,spelling,meaning,phonetic,checked from word";			
		}
		else
		{
			throw new Error("invalid sortmode");
		}
		cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	// 단어리스트에서 지정번호에 해당한 단어를 얻는다.
	public Word getWord(Cursor cursor, int index)
	{
	    // An index outside 0..count-1 returns null without moving the cursor.
	    if ((index<0)||(index>=cursor.getCount())) return null;
        Utils.log("index="+index);
	    cursor.moveToPosition(index);
	    Word word = new Word(cursor.getString(1), cursor.getString(2));
	    word.id = cursor.getLong(0);
	    word.checked = cursor.getInt(4)!=0;
	    word.phonetic = dbString(cursor.getString(3));
		// Reads column 5 as orgId, so the cursor must follow the getWordById column layout.
		word.orgId =  cursor.getLong(5);
	    return word;
	}
	
	/**
	 * Same as getWord but reads only five columns, for cursors without orgId such as
	 * getWordBySpellWithoutOrgId's.
	 */
	public Word getWordWithoutOrgId(Cursor cursor, int index)
	{
	    if ((index<0)||(index>=cursor.getCount())) return null;
        Utils.log("index="+index);
	    cursor.moveToPosition(index);
	    Word word = new Word(cursor.getString(1), cursor.getString(2));
	    word.id = cursor.getLong(0);
	    word.checked = cursor.getInt(4)!=0;
	    word.phonetic = dbString(cursor.getString(3));
	    return word;
	}
	
	@Override
	public String toString()
	{
		// For example id 3, title "Verbs" and 120 words give "WordList(3,Verbs,120)".
		return "WordList("+id+","+title+","+totalCount+")";
	}
	
	public void setChecked(Word word, boolean checked)
	{
		// The row is written first, then the in-memory object is updated to match.
		setChecked(word.id,checked);
        word.checked = checked;
	}
	
	// 단어장 안에 있는 모든 단어를 삭제한다.
	public void removeAllWords()
	{
		clear();
	}
	
	
	// 단어장db로부터 raw형식 data를 생성한다.
	public String toRawDataString()
	{
	    // Only spelling and meaning go into the output; the text layout is decided by
	    // DataUtils.appendRawData.
	    String sql = "select _id,spelling,meaning,phonetic,checked from word";
	    Cursor cursor = db.rawQuery(sql, null);
	    
	    StringBuffer buf = new StringBuffer();
		while(cursor.moveToNext())
		{
			String spell = cursor.getString(1);
			String mean = cursor.getString(2);	    
			DataUtils.appendRawData(buf, spell, mean);
		}
		cursor.close();
		return buf.toString();
	}
	
	
	/**
	 * Opens the database for writing in its own constructor and keeps that handle for
	 * WordContainer.open to fetch through getDb.
	 */
	class DBHelper extends SQLiteOpenHelper
	{
		private SQLiteDatabase db;
        
		public DBHelper(Context context, String dbPath, SQLiteDatabase.CursorFactory factory,
		        int version)
		{
		    super(context, dbPath, factory, version);
		    // Any table creation in onCreate happens here, during construction.
		    db = getWritableDatabase();
	    }
		
		public SQLiteDatabase getDb()
		{
			return db;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Also called from clear; the check stops it from creating a table that already
			// exists.
			if (existsTable(db, "word")) return;
			
			db.execSQL(
				"CREATE TABLE word("+
				"_id integer PRIMARY KEY,"+
				"spelling text NOT NULL,"+
				"meaning text NOT NULL,"+
				"phonetic text NOT NULL DEFAULT (''),"+
				"checked integer NOT NULL  DEFAULT (0),"+ //0: not checked
				"duplic integer NOT NULL  DEFAULT (0),"+ // word duplication
				"orgId integer)"
			);			
			// Index on spelling for the equality, prefix and order-by queries on that column.
			db.execSQL("CREATE INDEX spell_idx on word(spelling)");
    		Log.w("SQLitexxx", "WordContainer DBHelper onCreate");
		}						

		private boolean existsTable(SQLiteDatabase db, String tablename)
		{
		    // The table name is spliced into the SQL as a literal; in this class it is only called
		    // with "word".
		    String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tablename+"'";
		    Cursor cur = db.rawQuery(query, null);
		    if(cur!=null){
		        if(cur.getCount()>0){
		            cur.close();
		            return true;
		        }
		        cur.close();
		    }
		    return false;
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
    		// Only logs; the favor column is added by WordContainer.open instead.
    		Log.w("SQLitexxx", "WordContainer DBHelper onUpgrade");
		}
		
		@Override
		public void close()
		{
			super.close();
			// The handle is cleared so getDb returns null after close.
			db = null;
		}
	}
	
	@Override
	public void setSortMode(SortMode mode) {
		throw new Error("not implement");
	}
	
	@Override
	public long getId() {
		throw new Error("not implement");
	}

	@Override
	public String getName() {
		throw new Error("not implement");
	}
	
	@Override
	public Word getWordById(long id)
	{
		// Selects orgId as column 5 so that getWord can read it.
		String sql = "select _id,spelling,meaning,phonetic,checked,orgId from word where _id="+id;
		Cursor cursor = db.rawQuery(sql, null);
		if ((cursor!=null) && cursor.moveToNext())
		{
			return getWord(cursor, 0);
		}
		else
		{
			return null;
		}
	}

	@Override
	public Word getWordBySpell(String spell)
	{
		// Surrounding spaces are removed before an exact, case-sensitive match; if several rows
		// share the spelling, the first row returned wins.
		spell=spell.trim();
		String sql = "select _id,spelling,meaning,phonetic,checked,orgId from word where spelling=?";
		Cursor cursor = db.rawQuery(sql, new String[]{spell});
		if ((cursor!=null) && cursor.moveToNext())
		{
			return getWord(cursor, 0);
		}
		else
		{
			return null;
		}
	}

	public Word getWordBySpellWithoutOrgId(String spell)
	{
		spell=spell.trim();
		// Selects five columns and reads them through getWordWithoutOrgId, so orgId is not set on
		// the result.
		String sql = "select _id,spelling,meaning,phonetic,checked from word where spelling=?";
		Cursor cursor = db.rawQuery(sql, new String[]{spell});
		if ((cursor!=null) && cursor.moveToNext())
		{
			return getWordWithoutOrgId(cursor, 0);
		}
		else
		{
			return null;
		}
	}

	@Override
	public Word getWordAt(int index) {
		throw new Error("not implement");
	}

	@Override
	public Cursor getWordsWithPrefix(String prefix) {
		throw new Error("not implement");
	}

	@Override
	public void removeWord(long id) {
		// Same deletion as removeWord(Word), addressed by id.
		String sql = "delete from word where _id="+id;
		db.execSQL(sql);
		updateCountInfo();
	}
	
	public int hasColumn(String columnName)
	{
		// Counts sqlite_master entries named word whose CREATE text contains columnName, so the
		// result is 0 or 1.
		String sql = "SELECT count(*) as hasColumn FROM sqlite_master WHERE name='word' AND sql LIKE '%"+columnName+"%'";
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		if (cursor.moveToNext()) count=cursor.getInt(0);
		cursor.close();
		return count;		
	}
	
	public void addColumn(String columnName, String columnType)
	{
		// Existing rows receive NULL in the new column, since no default is given.
		String sql = "ALTER TABLE word ADD COLUMN "+columnName+" "+columnType;
		db.execSQL(sql);
	}
	
	
	private String dbString(String s)
	{
		// Converts a NULL column value to an empty string, so phonetic is never null on words
		// built here.
		return s==null?"":s;
	}
}
