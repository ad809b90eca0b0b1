package com.brarovan.android.customclass.graphicalchart.formatter;

import java.util.Locale;

// Writes a chart value with a fixed number of decimals.
public class DecimalValueFormatter {

    private final int digits;

    public DecimalValueFormatter(int digits) {
        this.digits = Math.max(0, digits);
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }
}
