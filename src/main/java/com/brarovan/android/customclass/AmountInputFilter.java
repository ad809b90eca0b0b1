package com.brarovan.android.customclass;

import android.text.InputFilter;
import android.text.Spanned;

/** Input filter for amount boxes (push alert limits): digits with at most one point and two decimals. */
public class AmountInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
    }
}
