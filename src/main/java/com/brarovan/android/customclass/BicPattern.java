package com.brarovan.android.customclass;

// Regex for a BIC (SWIFT code): 4 letters bank, 2 letters country, 2 letters/digits location, optional 3 letters/digits branch.
public class BicPattern {

    private static final String PATTERN = "^[A-Za-z]{6}[A-Za-z0-9]{2}([A-Za-z0-9]{3})?$";

    public static String getPattern() {
        return PATTERN;
    }
}
