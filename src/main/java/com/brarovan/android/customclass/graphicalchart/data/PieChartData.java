/*
 * Holds one pie data set together with the settings for the value text drawn on its slices:
 * whether values are drawn, how they are formatted, and their colour, size and typeface. The data
 * set is fixed at construction; every other setting starts at a default and can be changed through
 * its setter.
 */
package com.brarovan.android.customclass.graphicalchart.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.brarovan.android.customclass.graphicalchart.formatter.DecimalValueFormatter;

// What a PieChart shows: one data set plus how the slice values are written.
public class PieChartData {

    private final PieDataSet dataSet;
    private boolean drawValues = true;
    /**
     * The default formatter writes one decimal, e.g. 12.345f becomes "12.3" in the default locale.
     */
    private DecimalValueFormatter valueFormatter = new DecimalValueFormatter(1);
    private int valueTextColor = Color.BLACK;
    private int valueTextSize = 13;
    private Typeface valueTypeface = Typeface.DEFAULT;

    public PieChartData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueFormatter(DecimalValueFormatter valueFormatter) {
        // A null formatter is ignored, so the getter keeps returning the last non-null one.
        if (valueFormatter != null) {
            this.valueFormatter = valueFormatter;
        }
    }

    public DecimalValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    // Size in dp.
    public void setValueTextSize(int size) {
        this.valueTextSize = size;
    }

    public int getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
