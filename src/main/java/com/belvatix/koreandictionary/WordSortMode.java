/*
 * Two word sort orders: alphabetical or by date.
 */
package com.belvatix.koreandictionary;

public enum WordSortMode {
	Alphabet,
	Date
}
