/*
 * Maps web dictionary ids from WordManager to display names, search URLs and, for some sites, a
 * script that fills the page's search box. A WebDictionary instance pairs one id with an active
 * flag and shows its name through toString. The static helpers take the id directly and load their
 * result into a given WebView.
 */
package com.belvatix.koreandictionary;

import android.webkit.WebView;

public class WebDictionary {
	/**
	 * Each name sits at its id's offset from WordManager.WEB_DIC_INDEX.
	 */
	static final String webDicts[] = {"영한 (D)", "영한 (N)", "영영 (D)", "영영 (N)",
		"이미지 (G)", "위키백과 (en)", "위키낱말사전 (en)",
		"한국어 (D)", "국어 (N)", "위키백과 (ko)", "위키낱말사전 (ko)"};
	public int id;
	public boolean active;

	public WebDictionary(int id) {
		this(id, true);
	}

	public WebDictionary(int id, boolean active) {
		this.id = id;
		this.active = active;
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return getDictionaryName(id);
	}

	@Override
	public WebDictionary clone() {
		return new WebDictionary(id, active);
	}

	public static void viewWord(WebView webView, int id, String word) {
		webView.loadUrl(getDictionaryUrl(id, word));
	}

	public static String getDictionaryName(int id) {
		// An id below WEB_DIC_INDEX or more than ten above it throws
		// ArrayIndexOutOfBoundsException.
		return webDicts[id-WordManager.WEB_DIC_INDEX];
	}

	public static String getDictionaryUrl(int id, String word) {
		// An id with no matching case leaves the base empty, so the result is the bare word.
		String url = "";
		switch (id) {
			case WordManager.DIC_DAUM:
				url = "https://m.engdic.daum.net/search.do?dic=eng&q=";
				break;
			case WordManager.DIC_NAVER:
				url = "https://m.endic.naver.com/search.nhn?searchOption=all&query=";
				break;
			case WordManager.DIC_DAUM_EE:
				url = "https://small.dic.daum.net/search.do?dic=ee&q=";
				break;
			case WordManager.DIC_NAVER_EE:
				url = "https://eedic2009.naver.com/search.nhn?query=";
				break;
			case WordManager.DIC_GOOGLE_IMAGE:
				url = "https://www.google.co.kr/search?site=imghp&tbm=isch&&q=";
				break;
			case WordManager.DIC_WIKI_EE:
				// Wikipedia titles start upper-case, so "apple" becomes .../wiki/Apple; an empty
				// word throws StringIndexOutOfBoundsException here.
				word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
				url = "https://en.m.wikipedia.org/wiki/";
				break;
			case WordManager.DIC_WIKTIONARY_EN:
				url = "https://en.wiktionary.org/wiki/";
				break;
			case WordManager.DIC_DAUM_KO:
				url = "https://m.engdic.daum.net/search.do?dic=kor&q=";
				break;
			case WordManager.DIC_NAVER_KO:
				url = "https://m.krdic.naver.com/search.nhn?searchOption=all&query=";
				break;
			case WordManager.DIC_WIKI_KO:
				url = "https://ko.m.wikipedia.org/wiki/";
				break;
			case WordManager.DIC_WIKTIONARY_KO:
				url = "https://ko.wiktionary.org/wiki/";
				break;
		}
		// The word is appended as given, without URL encoding.
		return url + word;
	}

	public static void setSearchKeywordScript(WebView webView, int id, String keyword) {
		// Only five ids map to an input element id; any other id returns without loading a script.
		String sourceId = null;
		switch (id) {
			case WordManager.DIC_DAUM:
			case WordManager.DIC_DAUM_EE:
				sourceId = "q";
				break;
			case WordManager.DIC_NAVER_EE:
				sourceId = "query";
				break;
			case WordManager.DIC_NAVER:
				sourceId = "main_input";
				break;
			case WordManager.DIC_WIKI_EE:
				sourceId = "searchInput";
				break;
		}
		if (sourceId == null)
			return;
		// Escape the keyword so it stays inside the single-quoted JavaScript string literal
		String escapedKeyword = keyword == null ? null : keyword.replace("\\", "\\\\").replace("'", "\\'")
			.replace("\n", "\\n").replace("\r", "\\r");
		// The javascript: URL runs in the page already loaded and sets that element's value;
		// keyword it's becomes 'it\'s', and a null keyword is written as the text null.
		String url = String.format("javascript:(function(){document.getElementById('%s').value='%s';}   )();", sourceId, escapedKeyword);
		webView.loadUrl(url);
	}
}
