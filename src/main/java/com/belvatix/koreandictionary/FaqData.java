/*
 * Holds one FAQ entry as a title plus a list of answer lines; the String constructor wraps its
 * answer in a one-element list, and neither constructor keeps id.
 */
package com.belvatix.koreandictionary;

import java.util.ArrayList;

public class FaqData {
	
	public String Title;
	public ArrayList<String> Answer;
	
	public FaqData(int id, String title, ArrayList<String> contents) {
		Title = title;
		Answer = contents;
	}
	
	public FaqData(int id, String title, String contents) {
		Title = title;
		Answer = new ArrayList<String>();
		Answer.add(contents);
	}
	
}
