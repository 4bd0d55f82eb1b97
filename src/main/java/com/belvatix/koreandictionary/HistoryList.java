package com.belvatix.koreandictionary;

import android.database.Cursor;

/**
 * HistoryList - 검색 기록 관리 클래스
 * 
 * - 최근 검색한 단어 목록을 관리합니다.
 * - 히스토리 검색, 추가, 삭제 기능 제공
 * - 즐겨찾기 폴더로 자동 복사 기능 지원
 * - WordContainer를 확장하여 구현
 */
public class HistoryList extends WordContainer {
    /** 검색 기록 데이터베이스 이름 */
    private static final String DB_NAME = "history";

    /**
     * 생성자 - 검색 기록 목록 초기화
     * @param manager 단어장 관리자 인스턴스
     */
    public HistoryList(WordContainerManager manager) {
        // The id 0 and the name "history" are handed to the base container, which uses them to
        // reach this list's own database.
        super(manager, 0L, DB_NAME);
        dbName = DB_NAME;
    }

    @Override
    public void updateCountInfo(){
        updateCountInfoValues();
    }

    /**
     * 체크되지 않은(즐겨찾기 아닌) 모든 단어 삭제
     * 
     * - 검색 기록에서 즐겨찾기에 추가되지 않은 단어들만 삭제
     */
    public void removeAllUncheckedWords() {
        // Only rows with checked=0 go, so favorites (checked=1) survive clearing the history.
        db.execSQL("delete from word where checked=0");
        updateCountInfo();
    }

    /**
     * 검색 기록에 단어 추가
     * 
     * - 이미 존재하는 단어의 경우 기존 버전을 삭제하고 새 버전으로 교체
     * - 기존 단어의 즐겨찾기 상태를 유지하고, 새 뜻이 비어 있으면 기존 뜻을 유지
     * 
     * @param word 추가할 단어 객체
     * @return 실제 DB에 저장된 단어 객체
     */
    public Word addHistory(Word word) {
        // Removing and re-adding, rather than updating in place, gives the entry a new row, so its
        // _id, which the Date order sorts on, is the newest one.
        Word existingWord = getWordBySpell(word.spell);
        if (existingWord != null) {
            // The favorite flag is copied before the old row is deleted, or it would be lost.
            word.checked = existingWord.checked;
            removeWord(existingWord.id);
            // A null or empty new meaning keeps the stored one; any non-empty meaning replaces it.
            if(word.mean == null || word.mean.length() == 0) {
                word.mean = existingWord.mean;
            }
        }
        return addWord(word);
    }

    /**
     * Sets the star of the history row with this spelling, the row addHistory last wrote for it;
     * with no such row nothing changes.
     */
    public void setCheckedBySpell(String spell, boolean checked) {
        Word word = getWordBySpell(spell);
        if (word != null)
            setChecked(word.id, checked);
    }

    /**
     * 지정된 컨테이너에 단어를 추가 (중복 체크)
     * 
     * @param container 대상 컨테이너
     * @param word 복사할 단어
     * @return 복사 성공 여부
     */
    private boolean addToContainerIfNotExist(WordContainer container, Word word) {
        // Duplicates are judged by spelling alone; a word already in the folder keeps its old
        // meaning.
        if(container.getWordBySpell(word.spell) == null) {
            container.addWord(word, true, false);
            container.updateCountInfo();
            return true;
        }
        return false;
    }

    /**
     * 설정에 따른 자동 복사폴더 처리
     * 
     * - 자동복사폴더: 즐겨찾기 조건 확인을 하지 않거나 즐겨찾기 단어이면 복사
     * - 자동즐겨찾기폴더: 즐겨찾기 단어만 복사
     * 
     * @param word 복사할 단어
     * @param checkFavorite 즐겨찾기 조건 확인 여부
     * @return 복사 수행 여부
     */
    public boolean autoCopyFolder(Word word, boolean checkFavorite) {
        WordManager mgr = WordManager.instance();
        boolean anyAdded = false;
        
        // 자동복사폴더가 설정되어 있으면 단어 복사
        if (mgr.autoCopyFolderId > 0) {
            // With checkFavorite false every word is copied; with true only favorite words are.
            if(!checkFavorite || word.checked) {    // 조건 확인을 하지 않거나 즐겨찾기 단어인 경우
                WordContainer autoCopyFolder = mgr.getWordContainerManager().getWordContainerById(mgr.autoCopyFolderId);
                if(autoCopyFolder != null) {
                    // The folder is opened only for this one add and closed right after.
                    autoCopyFolder.open();
                    // |= makes the result true if either folder received the word.
                    anyAdded |= addToContainerIfNotExist(autoCopyFolder, word);
                    autoCopyFolder.close();
                }
            }
        }

        // 자동즐겨찾기폴더가 설정되어 있으면 즐겨찾기 단어만 복사
        if (word.checked && WordManager.instance().autoCopyFavoritesFolderId > 0) {
            WordContainer autoFavoritesFolder = mgr.getWordContainerManager().getWordContainerById(mgr.autoCopyFavoritesFolderId);
            if(autoFavoritesFolder != null) {
                autoFavoritesFolder.open();
                anyAdded |= addToContainerIfNotExist(autoFavoritesFolder, word);
                autoFavoritesFolder.close();
            }
        }
        return anyAdded;
    }

    /**
     * 철자로 히스토리 추가 (간편 메서드)
     * 
     * - 철자만으로 히스토리 추가
     * - 중복 시 기존 버전 교체
     * - 기존 단어의 즐겨찾기 상태와 뜻 유지
     * 
     * @param spell 추가할 철자
     * @return 추가된 Word 객체
     */
    private Word addHistory(String spell) {
        boolean checked = false;
        String mean = "";
        
        // Unlike the Word overload, the stored meaning is always kept. A spelling not yet in
        // history is added unchecked with an empty meaning.
        Word existingWord = getWordBySpell(spell);
        if (existingWord != null) {
            checked = existingWord.checked;
            mean = existingWord.mean;
            removeWord(existingWord.id);
        }

        Word newWord = new Word(spell, mean);
        newWord.checked = checked;
        return addWord(newWord);
    }

    /**
     * 목록 조회 (즐겨찾기 필터 지원)
     * 
     * @param favoriteOnly 즐겨찾기만 조회할지 여부
     * @param sortMode 정렬 모드
     * @return 조회된 단어 목록 (Cursor)
     */
    public Cursor getList(boolean favoriteOnly, IWordContainer.SortMode sortMode) {
        if(favoriteOnly) {
            return getFavoriteList(sortMode);
        }
        return getHistoryList(sortMode);
    }

    /**
     * 검색 기록 목록 조회 (정렬 모드에 따라 최대 200개)
     * 
     * @return 검색 기록 단어 목록 (Cursor)
     */
    public Cursor getHistoryList(IWordContainer.SortMode sortMode) {
        String sql = null;
        if(sortMode == IWordContainer.SortMode.Alphabet) {
            // LOWER gives a case-insensitive order. "limit 0, 200" means offset 0 and at most 200
            // rows.
            sql = "select _id,spelling,meaning,phonetic,checked,orgId from word " +
                    "order by LOWER(spelling) limit 0, 200";
        }
        else if(sortMode == IWordContainer.SortMode.Date) {
            sql = "select _id,spelling,meaning,phonetic,checked,orgId from word " +
                    "order by _id desc limit 0, 200";
        }
        else{
            // A null sortMode also lands here. Error is not caught by catch (Exception).
            throw new Error("invalid sortmode");
        }
        return db.rawQuery(sql, null);
    }

    /**
     * 즐겨찾기 목록 조회 (정렬 모드에 따라)
     * 
     * @return 즐겨찾기 단어 목록 (Cursor)
     */
    public Cursor getFavoriteList(IWordContainer.SortMode sortMode) {
        String sql = null;
        if(sortMode == IWordContainer.SortMode.Alphabet) {
            // Unlike the history list, the favorite list has no row limit.
            sql = "select _id,spelling,meaning,phonetic,checked,orgId from word " +
                    "where checked=1 order by LOWER(spelling)";
        }
        else if(sortMode == IWordContainer.SortMode.Date) {
            sql = "select _id,spelling,meaning,phonetic,checked,orgId from word " +
                    "where checked=1 order by _id desc";
        }
        else{
            throw new Error("invalid sortmode");
        }
        return db.rawQuery(sql, null);
    }

    /**
     * 단어 개수 조회 (즐겨찾기 필터 지원)
     * 
     * @param favoriteOnly 즐겨찾기만 카운트할지 여부
     * @return 단어 개수
     */
    public int getCount(boolean favoriteOnly) {
        if(favoriteOnly) {
            return getCheckedCount();
        }
        return getCount();
    }
}
