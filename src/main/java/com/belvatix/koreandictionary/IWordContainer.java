package com.belvatix.koreandictionary;

import android.database.Cursor;

/**
 * IWordContainer - 단어 컨테이너 인터페이스
 * 
 * - 단어들을 관리하는 컨테이너의 표준 인터페이스
 * - 단어 조회, 추가, 개수 정보 등 공통 기능 정의
 */
public interface IWordContainer {
    /** 정렬 모드: 알파벳순(Alphabet), 시간순(Date) */
    public enum SortMode {
        /**
         * In HistoryList, Alphabet sorts by lowercased spelling and Date by _id, newest first. Any
         * other value, including null, throws an Error there. Adding a constant means extending
         * those branches, or the new mode will throw when a list is requested.
         */
        Alphabet,
        Date
    }

	/**
	 * 컨테이너를 식별하는 고유 ID 반환
	 * 
	 * @return 컨테이너 ID
	 */
	long getId();
	
	/**
	 * 컨테이너 이름 반환
	 * 
	 * @return 컨테이너 이름
	 */
	String getName();
	
	/**
	 * 전체 단어 개수 반환
	 * 
	 * @return 단어 개수
	 */
	int getTotalCount();
	
	/**
	 * 체크되지 않은 단어 개수 반환
	 * 
	 * @return 단어 개수
	 */
	int getUncheckedCount();

	/**
	 * 단어 ID로 단어 조회
	 * 
	 * @param wordId 단어 ID
	 * @return Word 객체 또는 null
	 */
	Word getWordById(long wordId);
	
	/**
	 * 철자로 단어 조회
	 * 
	 * @param spell 단어 철자
	 * @return Word 객체 또는 null
	 */
	Word getWordBySpell(String spell);
	
	/**
	 * 접두사가 일치하는 단어들 조회
	 * 
	 * @param prefix 접두사
	 * @return 일치하는 단어들의 Cursor
	 */
	public Cursor getWordsWithPrefix(String prefix);
	/**
	 * 특정 위치의 단어 조회
	 * 
	 * @param position 위치 (0부터 시작)
	 * @return Word 객체 또는 null
	 */
	Word getWordAt(int position);

	/**
	 * 컨테이너에 단어 추가
	 * 
	 * @param word 추가할 단어
	 * @return 추가된 Word 객체
	 */
	public Word addWord(Word word);
	
    /**
     * 단어 정보 업데이트
     * 
     * @param word 업데이트할 단어
     */
	void updateWord(Word word);
	
	/**
	 * 단어 삭제
	 * 
	 * @param wordId 삭제할 단어 ID
	 */
	void removeWord(long wordId);

	/**
	 * 정렬 모드 설정
	 * 
	 * @param mode 정렬 모드
	 */
	void setSortMode(SortMode mode);
}
