/*
 * Holds a shared log tag and a log method whose body is empty, so calls write nothing.
 */
package com.belvatix.koreandictionary;

public class LogUtil {

    public static final String TAG = "wordbook";

    public static void log(String value) {
    }
}
