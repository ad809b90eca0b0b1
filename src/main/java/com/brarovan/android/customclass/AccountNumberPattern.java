package com.brarovan.android.customclass;

// Regex for a bank account number as the payment forms accept it: digits only, at most 35 of them.
public class AccountNumberPattern {

    private static final String PATTERN = "^[0-9]{1,35}$";

    public static String getPattern() {
        return PATTERN;
    }
}
