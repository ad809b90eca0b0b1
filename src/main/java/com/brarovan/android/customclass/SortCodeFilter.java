package com.brarovan.android.customclass;

/** Input filter for a sort code: digits, and dashes between the pairs (12-34-56). */
public class SortCodeFilter extends DigitsInputFilter {

    @Override
    protected boolean isAllowed(char c) {
        return super.isAllowed(c) || c == '-';
    }
}
