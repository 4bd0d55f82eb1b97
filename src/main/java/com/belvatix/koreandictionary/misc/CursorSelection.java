/*
 * Loads every row of a word cursor into Word objects and keeps a parallel array of selection flags
 * with a running count of true flags. Index i in the flags matches the i-th row read, so selection
 * methods and id queries address words by cursor position.
 */
package com.belvatix.koreandictionary.misc;

import android.database.Cursor;

import com.belvatix.koreandictionary.Word;

import java.util.ArrayList;
import java.util.Arrays;

public class CursorSelection {
	private ArrayList<Word> words;
	private boolean[] sels;
	private int selectedCount;

	/**
	 * Expects columns in the order id, spell, mean, phonetic and a checked integer; a null
	 * phonetic becomes an empty string and any nonzero checked value means true. All flags start
	 * unselected.
	 */
	public CursorSelection(Cursor cursor) {
		int ret;
		ret = cursor.moveToFirst() ? 1 : 0;
		words = new ArrayList<Word>();
		if (cursor.getCount() > 0) {
			do {
				Word w = new Word(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2));

				w.phonetic = cursor.getString(3);
				if (w.phonetic == null) {
					w.phonetic = "";
				}
				w.checked = cursor.getInt(4) != 0;
				words.add(w);

				ret = cursor.moveToNext() ? 1 : 0;
			} while (ret != 0);
		}
		sels = new boolean[cursor.getCount()];
		Arrays.fill(this.sels, false);
		this.selectedCount = 0;
	}

	/**
	 * Sets the checked field of every word; the selection flags and the count are untouched.
	 */
	public void selectAllChecked() {
		for (int i = 0; i < words.size(); i++) {
			words.get(i).checked = true;
		}
	}

	public boolean isAllSelected() {
		return this.selectedCount == this.sels.length;
	}

	public int getSelectedCount() {
		return this.selectedCount;
	}

	public int getUnselectedCount() {
		return this.sels.length - this.selectedCount;
	}

	public boolean getSelected(int seq) {
		return this.sels[seq];
	}

	public void selectAll() {
		Arrays.fill(this.sels, true);
		this.selectedCount = this.sels.length;
	}

	public void deselectAll() {
		Arrays.fill(this.sels, false);
		this.selectedCount = 0;
	}

	/**
	 * The count changes only when the flag really changes, which keeps selectedCount equal to the
	 * number of true flags, so repeated calls are harmless.
	 */
	public void setSelected(int seq, boolean selected) {
		if (this.sels[seq] == selected) {
			return;
		}
		this.sels[seq] = selected;
		this.selectedCount += (selected ? 1 : -1);
	}

	/**
	 * Returns the live array; writing into it does not update selectedCount.
	 */
	public boolean[] getSelecteds() {
		return this.sels;
	}

	public ArrayList<Word> getSelectedWords(boolean withoutCheck) {
		ArrayList<Word> arrayList = new ArrayList<Word>();

		for (int i = 0; i < sels.length; i++) {
			if (!sels[i]) {
				continue;
			}
			Word w = new Word(this.words.get(i).id,
					this.words.get(i).spell, this.words.get(i).mean);
			w.phonetic = this.words.get(i).phonetic;
			if (w.phonetic == null) {
				w.phonetic = "";
			}
			w.checked = (withoutCheck) ? false : this.words.get(i).checked;
			arrayList.add(w);
		}
		return arrayList;
	}

	/**
	 * With selectedOnly false this returns the ids of the unselected words instead.
	 */
	public ArrayList<Long> getSelectedIds(boolean selectedOnly) {
		ArrayList<Long> arrayList = new ArrayList<Long>();
		for (int i = 0; i < sels.length; i++) {
			if (selectedOnly != sels[i]) {
				continue;
			}
			arrayList.add(Long.valueOf(this.words.get(i).id));
		}
		return arrayList;
	}

	/**
	 * Joins ids with commas into strings of at most limit ids each; for ids 5, 7, 9 and limit 2
	 * the result is "5,7" and "9". A limit of zero or less never equals the count, so all ids go
	 * into one string.
	 */
	public ArrayList<String> getSelectedIds(boolean selectedOnly, int limit) {
		ArrayList<String> arrayList = new ArrayList<String>();
		int count = 0;
		StringBuilder ids = new StringBuilder();

		for (int i = 0; i < sels.length; i++) {
			if (selectedOnly != sels[i]) {
				continue;
			}
			int id = (int) this.words.get(i).id;
			if (count > 0) {
				ids.append(",");
			}
			ids = ids.append(id);
			count++;
			if (count == limit) {
				arrayList.add(ids.toString());
				ids = new StringBuilder();
				count = 0;
			}
		}
		if (count > 0) {
			arrayList.add(ids.toString());
		}

		return arrayList;
	}
}
