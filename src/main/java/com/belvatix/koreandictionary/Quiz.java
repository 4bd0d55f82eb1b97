package com.belvatix.koreandictionary;

import java.util.ArrayList;

/**
 * One multiple-choice question: a list of option words, one of which is the answer.
 */
class Quiz {
	
	/** 정답의 index */
	private int answerIndex;
	private ArrayList<Word> options;
	private int markCount;
	/**
	 * Sized for four options, so setMark and isMarked take indexes 0 to 3.
	 */
	private boolean[] marks = new boolean[4];
	
	public Quiz(ArrayList<Word> options) {
		this.options = options;
		// Picks a random index in [0, size); four options give 0..3.
		answerIndex = (int)(Math.random() * options.size());
	}
	
	public void clear() {
		markCount = 0;
		// The marks go with the count, so the options added next start unmarked.
		marks = new boolean[4];
		// This is the list passed to the constructor, so the caller's list is emptied too.
		options.clear();
	}
	
	/**
	 * @param answerIndex the answerIndex to set
	 */
	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}
	/**
	 * @return the answerIndex
	 */
	public int getAnswerIndex() {
		return answerIndex;
	}
	/**
	 * @param option the option to add
	 */
	public void addOption(Word option) {
		this.options.add(option);
	}
	
	public void setMark(int index) {
		// Marking the same option again leaves markCount unchanged.
		if (marks[index])
			return;
		marks[index] = true;
		markCount++;
	}
	public int getMarkCount() {
		return markCount;
	}
	public boolean isMarked(int index) {
		return marks[index];
	}
	
	public Word getOption(int index) {
		return options.get(index);
	}
	public ArrayList<Word> getOptions() {
		return this.options;
	}
	
	public Word getAnswer() {
		return this.options.get(answerIndex);
	}
}
