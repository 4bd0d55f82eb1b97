/*
 * TouchableSpan.initMean casts its context to this and calls getClickableSpan once for each word
 * it finds.
 */
package com.belvatix.manage;

/**
 * A screen whose meanings hold tappable words: it makes the span for each word.
 */
public interface CustomClickable {
    TouchableSpan getClickableSpan(String word);
}
