/*
 * Rebuilds an amount field's text after every edit and, if the result differs, replaces the whole
 * content and moves the cursor to the end; the correcting flag stops that replacement from
 * re-entering the watcher.
 */
package com.brarovan.android.customclass;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount box to an amount as it is typed: digits and one decimal point with at most two
 * decimals; anything else is dropped.
 */
public class AmountTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean correcting = false;

    public AmountTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set while this watcher replaces the text itself, so the nested afterTextChanged call
        // that replace triggers returns at once.
        if (correcting) {
            return;
        }
        String text = s.toString();
        StringBuilder amount = new StringBuilder();
        boolean point = false;
        int decimals = 0;
        // Only the first point is kept and later digits count as decimals, so "1.2.3" gives
        // "1.23".
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                if (point) {
                    // Third and later decimals are skipped; "12.345" becomes "12.34".
                    if (decimals == 2) {
                        continue;
                    }
                    decimals++;
                }
                amount.append(c);
            } else if (c == '.' && !point) {
                point = true;
                amount.append(c);
            }
        }
        if (!amount.toString().equals(text)) {
            correcting = true;
            s.replace(0, s.length(), amount);
            editText.setSelection(s.length());
            correcting = false;
        }
    }
}
