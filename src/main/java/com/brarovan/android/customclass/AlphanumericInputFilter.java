/*
 * Filters each inserted run of characters, keeping those that isAllowed accepts after passing them
 * through convert, and dropping the rest; subclasses override either hook.
 */
package com.brarovan.android.customclass;

import android.text.InputFilter;
import android.text.Spanned;

/** Input filter that keeps only letters and digits (BIC boxes); the other filters narrow or widen isAllowed. */
public class AlphanumericInputFilter implements InputFilter {

    protected boolean isAllowed(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Identity here; a subclass may override it to rewrite kept characters, and any rewrite counts
     * as a change.
     */
    protected char convert(char c) {
        return c;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAllowed(c)) {
                char converted = convert(c);
                changed |= converted != c;
                kept.append(converted);
            } else {
                changed = true;
            }
        }
        // Null tells Android to keep the typed text as it is, spans included; pasting "AB-1"
        // instead returns "AB1".
        return changed ? kept.toString() : null;
    }
}
