package com.brarovan.android.customclass;

/** Input filter for an IBAN: letters and digits, letters in capitals. */
public class IbanFilter extends AlphanumericInputFilter {

    @Override
    protected char convert(char c) {
        return Character.toUpperCase(c);
    }
}
