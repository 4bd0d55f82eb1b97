/*
 * Keeps a back-navigation history of looked-up words and a small cache of their rendered meanings.
 * add() records a word and reuses its cached WordItem when there is one. updateEmbedWord renders
 * or reuses a meaning and shows it. back() and processBack() step back through the list. The
 * history and the cache can hold the same WordItem objects.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatix.koreandictionary.Word;
import com.belvatix.koreandictionary.WordManager;

import java.io.Serializable;
import java.util.ArrayList;

public class WordHistory implements Serializable {

    private ArrayList<WordItem> items = new ArrayList<WordItem>();
    private ArrayList<WordItem> cache = new ArrayList<WordItem>();

    /**
     * When a 21st word is cached the oldest one is dropped, but any history entry still keeps that
     * object.
     */
    private int cacheSize = 20;


    public void clear() {
        items.clear();
    }

    public WordItem getWordItemFromCache(String word) {
        for (WordItem item: cache) {
            if (word.equals(item.word)) return item;
        }
        return null;
    }

    public void add(String word) {
        // Adding a word that is already cached puts the same WordItem object into the history
        // again, so one object can appear several times.
        WordItem item = getWordItemFromCache(word);
        if (item == null) {
            item = new WordItem(word, null);
            cache.add(item);
            if (cache.size() > cacheSize) cache.remove(0);
        }
        items.add(item);
    }


    public void setWordItemMean(String word, Spanned mean) {
        getWordItemFromCache(word).mean = mean;
    }

    /**
     * Drops the current word and returns the one before it. For example, history [a, b, c] becomes
     * [a, b] and b is returned; with one entry or none the list ends up empty and null is
     * returned.
     */
    public WordItem back() {
        int size = items.size();
        if (size > 0) {
            items.remove(--size);
            if (size > 0) {
                return items.get(--size);
            }
        }
        return null;
    }

    public int size() {
        return items.size();
    }

    /**
     * Going back only acts in DIC_EMBED_EE mode, and it puts the previous word into the spell box.
     */
    public WordItem processBack(EditText spell) {
        int dic = WordManager.instance().dictionary;

        WordItem item = null;

        // Back
        if (dic == WordManager.DIC_EMBED_EE) {
            item = back();
            if (item != null) {
                if (spell != null) spell.setText(item.word);
                return item;
            }
        }

        return null;
    }

    public void resetWithFirstWord(String word) {
        clear();
        add(word);
    }

    public void updateEmbedWord(Word wd, TextView mean, Context context, DicLinkMovementMethod method) {
        WordItem item = getWordItemFromCache(wd.spell);
        Spanned spanned = null;

        if (item != null && item.mean != null) {
            spanned = item.mean;
        } else {
            // Braced terms become links named after themselves and newlines become breaks, e.g.
            // "see {run}" becomes see <a href="run">run</a>.
            spanned = Html.fromHtml(wd.mean.replaceAll("\\{([\\w\\s\\.\\-'\"]+)\\}", "<a href=\"$1\">$1</a>").replaceAll("\n", "<br/>"));
            // Only an uncached word is added to the history and cached here.
            if (item == null) {
                add(wd.spell);
                setWordItemMean(wd.spell, spanned);
            }
        }

        mean.setText(spanned);
        mean.setClickable(true);
        mean.setMovementMethod(method);
    }

    public static class WordItem  {
        public String word;
        public Spanned mean;

        public WordItem(String word, Spanned mean) {
            this.word = word;
            this.mean = mean;
        }
    }
}
