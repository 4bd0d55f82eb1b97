/*
 * Holds two DBDictionary databases, English-Korean and Korean-English, and sends each query to one
 * of them by its first character: Hangul goes to hanEngDic, anything else to engHanDic. The
 * constructor opens both, dispose releases both, and isValid is true only if both are valid. The
 * one-argument getWordById and randomWord always use the English-Korean database.
 */
package com.belvatix.koreandictionary;

import android.content.Context;
import android.database.Cursor;

public class EnglishDictionary {
	private DBDictionary engHanDic;
	private DBDictionary hanEngDic;
	
	public EnglishDictionary(Context context) {
		engHanDic = new DBDictionary(context, "engkor", 4, "databases/koko.sqlite");
		hanEngDic = new DBDictionary(context, "koreng", 4, "databases/koreng.sqlite");
		
	}
	
	public DBDictionary getEngHanDictionary() {
		return engHanDic;
	}
	
	public DBDictionary getHanEngDictionary() {
		return hanEngDic;
	}
	
	public void dispose() {
		engHanDic.dispose();
		hanEngDic.dispose();
	}
	
	public boolean isValid() {
		return engHanDic.isValid() && hanEngDic.isValid();
	}
	
	// Unicode block inspection
	public static boolean isHangulCh(char a) {
		// Tests the block name as a string: '한' lies in HANGUL_SYLLABLES and gives true, while 'a'
		// lies in BASIC_LATIN and gives false.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(a);
		String str = ub.toString();
		
		if(str.equals("HANGUL_JAMO")) return true;
		if(str.equals("HANGUL_SYLLABLES")) return true;
		if(str.equals("HANGUL_COMPATIBILITY_JAMO")) return true;
		return false;
	}
	
	public static boolean isHangul(String str) 
	{
		// An empty string counts as non-Hangul, so it goes to English-Korean; only the first
		// character decides, so "한a" counts as Hangul.
		if (str.length() == 0) return false;
		return isHangulCh(str.charAt(0));
	}
	
	/**
	 * Always searches the English-Korean database.
	 */
	public Word getWordById(long idx) {
		return engHanDic.getWordById(idx);
	}
	
	private DBDictionary getDictionary(boolean bEngHan) {
		return bEngHan ? engHanDic : hanEngDic;
	}
	
	public Word getWordById(long idx, boolean bEngHan) {
		return getDictionary(bEngHan).getWordById(idx);
	}
	
	public Cursor getPrefixWords(String query) {
		// Example: "ap" searches engHanDic, while "사" searches hanEngDic.
		boolean bEngHan = ! isHangul(query);
		return getDictionary(bEngHan).getPrefixWords(query);
	}
	
	public Cursor getPrefixWords(String query, int count) {
		boolean bEngHan = ! isHangul(query);
		return getDictionary(bEngHan).getPrefixWords(query, count);
	}
	
	public Word getWordBySpell(String spell) {
		boolean bEngHan = ! isHangul(spell);
		return getDictionary(bEngHan).getWordBySpell(spell);
	}
	
	/**
	 * Always drawn from the English-Korean database.
	 */
	public Word randomWord() {
		return engHanDic.randomWord();
	}
}
