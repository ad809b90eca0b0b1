package com.brarovan.android.customclass;

// Regex for a UK sort code: six digits, optionally written in pairs separated by dashes (12-34-56).
public class SortCodePattern {

    private static final String PATTERN = "^[0-9]{2}-?[0-9]{2}-?[0-9]{2}$";

    public static String getPattern() {
        return PATTERN;
    }
}
