/*
 * Holds one vocabulary entry with its spelling, meaning, phonetic text, flags and ids. It can be
 * passed between Android components as a Parcelable. Two comparators give its sort orders, and
 * containsAlphabet tests text for Latin letters.
 */
package com.belvatix.koreandictionary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Word implements Parcelable {

	public long id;
	/**
	 * Text fields start empty rather than null, so a constructor that skips them leaves "".
	 */
	public String spell = "";
	public String mean = "";
	public String phonetic = "";
	public boolean checked;
	public boolean favor;
	public int index;
	public long orgId;

	public static Comparator<Word> dateComparator = new Comparator<Word>() {
		@Override
		public int compare(Word word1, Word word2) {
			// Sorts larger ids first: ids 5 and 3 give a diff of 2, which returns -1, so 5 comes
			// before 3.
			int diff = (int)(word1.id - word2.id);
			if (diff == 0) return 0;
			else if (diff > 0) return -1;
			else return 1;
		}
	};

	public static Comparator<Word> alphabetComparator = new Comparator<Word>() {
		@Override
		public int compare(Word word1, Word word2) {
			// String.compareTo is case-sensitive by UTF-16 code, so "Zoo" sorts before "apple".
			return word1.spell.compareTo(word2.spell);
		}
	};

	public Word() {}


	public Word(long id, String spell, String mean) {
		this(spell, mean);
		this.id = id;
	}
	public Word(String spell, String mean) {
		this.spell = spell;
		this.mean = mean;
	}
	public Word(String spell) {
		this.spell = spell;
	}
	public Word(String spell, String mean, String phonetic) {
		this.spell = spell;
		this.mean = mean;
		this.phonetic = phonetic;
	}

	public static boolean containsAlphabet(String str) {
		// Only ASCII a–z and A–Z count, so accented letters and Hangul return false, as does an
		// empty string.
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if( ('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z'))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "Word(" + id + "," + spell + "," + mean + ")";
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side without
	 * the other misreads every later field.
	 */
	public Word(Parcel in) {
		id = in.readLong();
		spell = in.readString();
		mean = in.readString();
		phonetic = in.readString();
		// Booleans travel as ints, 1 for true and 0 for false.
		checked = in.readInt() != 0;
		favor = in.readInt() != 0;
		index = in.readInt();
		orgId = in.readLong();
	}
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(spell);
		dest.writeString(mean);
		dest.writeString(phonetic);
		dest.writeInt(checked?1:0);
		dest.writeInt(favor?1:0);
		dest.writeInt(index);
		dest.writeLong(orgId);
	}

	public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
		@Override
		public Word createFromParcel(Parcel in) {
			return new Word(in);
		}

		@Override
		public Word[] newArray(int size) {
			return new Word[size];
		}
	};

	private void readFromParcel(Parcel in) {
		id = in.readLong();
		spell = in.readString();
		mean = in.readString();
		phonetic = in.readString();
		checked = in.readInt() != 0;
		favor = in.readInt() != 0;
		index = in.readInt();
		orgId = in.readLong();
	}
}
