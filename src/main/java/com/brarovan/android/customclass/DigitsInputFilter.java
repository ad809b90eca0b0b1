package com.brarovan.android.customclass;

/** Input filter that keeps only digits (account number boxes). */
public class DigitsInputFilter extends AlphanumericInputFilter {

    @Override
    protected boolean isAllowed(char c) {
        return c >= '0' && c <= '9';
    }
}
