package com.brarovan.android.customclass;

// Regex for a national clearing code (NCC): 5 to 12 letters or digits.
public class NccPattern {

    private static final String PATTERN = "^[A-Za-z0-9]{5,12}$";

    public static String getPattern() {
        return PATTERN;
    }
}
