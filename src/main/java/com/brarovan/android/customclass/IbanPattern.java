package com.brarovan.android.customclass;

// Regex for an IBAN: a two-letter country code, two check digits and up to 31 letters or digits (5 to 35 characters).
public class IbanPattern {

    private static final String PATTERN = "^[A-Za-z]{2}[0-9]{2}[A-Za-z0-9]{1,31}$";

    public static String getPattern() {
        return PATTERN;
    }
}
