/*
 * Static helpers that turn string resource ids into text through a single Context stored by
 * setContext, so setContext has to be called before any other method here. The convert family
 * either returns the resource text as is or puts it into a template by replacing every "%%".
 */
package com.belvatix.koreandictionary;

import android.content.Context;

public class ResTool {
    /**
     * Shared by every method, and it holds whichever Context was passed to setContext last.
     */
    private static Context context;

    public static void setContext(Context context) {
        ResTool.context = context;
    }

    public static String[] convert(int[] input) {
        return Utils.resourceArrayToStringArray(context, input);
    }

    public static String okString() {
        return Utils.resourceString(context, R.string.ok);
    }

    public static String cancelString() {
        return Utils.resourceString(context, R.string.cancel);
    }

    /**
     * Each resource string is put into the same template, for example a template of "[%%]" with
     * ids for Yes and No gives "[Yes]" and "[No]", and String.replace substitutes every "%%", not
     * just the first.
     */
    public static String[] convert(int[] input, String convertMark) {
        String[] r = new String[input.length];
        for (int i = 0; i < input.length; i++) {
            int id = input[i];
            String s = Utils.resourceString(context, id);
            r[i] = convertMark.replace("%%", s);
        }
        return r;
    }

    /**
     * Entries at index 3 and 4 are returned as the bare resource text and all other entries are
     * templated, so with fewer than four ids every entry is templated.
     */
    public static String[] convert2(int[] input, String convertMark) {
        String[] r = new String[input.length];
        for (int i = 0; i < input.length; i++) {
            int id = input[i];
            String s = Utils.resourceString(context, id);
            if (i == 3 || i == 4) {
                r[i] = s;
            }
            else {
                r[i] = convertMark.replace("%%", s);
            }
        }
        return r;
    }

    public static String convert(int input, String convertMark) {
        return convertMark.replace("%%", Utils.resourceString(context, input));
    }

    /**
     * Applies the same "%%" replacement to a literal string instead of a resource id.
     */
    public static String templateString(String input, String convertMark) {
        return convertMark.replace("%%", input);
    }

    public static String convert(int input) {
        return Utils.resourceString(context, input);
    }

    public static String[] resourceArrayToStringArray(int[] input) {
        return Utils.resourceArrayToStringArray(context, input);
    }

    public static String resourceString(int input) {
        return Utils.resourceString(context, input);
    }


}
