/*
 * Formats amounts held in hundredths as currency strings, in a locale chosen by numeric currency
 * code. getCurrencyLocales maps each code to a language-country tag, which is split on "-" into
 * the two Locale parts passed to NumberFormat.
 */
package com.brarovan.android.MobileHelpers.service;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyFormatter {



    /**
     * Example: 1234 with code "826" selects en-GB and gives £12.34. For a code missing from the
     * map, get returns null and the split throws a NullPointerException.
     */
    public static String formatAmount(double amount, String currencyCode) {
        String localContentIso = getCurrencyLocales().get(currencyCode);
        return NumberFormat.getCurrencyInstance(new Locale(localContentIso.split("-")[0], localContentIso.split("-")[1])).format((double)(amount / 100.0));
    }

    /**
     * The long is divided by 100.0, so the fraction survives: 1234 becomes 12.34, not 12.
     */
    public static String formatAmount(long amount, String currencyCode) {
        String localContentIso = getCurrencyLocales().get(currencyCode);
        return NumberFormat.getCurrencyInstance(new Locale(localContentIso.split("-")[0], localContentIso.split("-")[1])).format((double)(amount / 100.0));
    }


    public static String getCurrencySymbol(String currencyCode)
    {

        String localContentIso = getCurrencyLocales().get(currencyCode);
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale(localContentIso.split("-")[0], localContentIso.split("-")[1]));
        String symbol;
        // The symbol comes from DecimalFormatSymbols. If the cast fails, it comes from the
        // formatter's Currency instead.
        try {
            symbol = ((DecimalFormat)format).getDecimalFormatSymbols().getCurrencySymbol();
        } catch(Exception e) {
            symbol = format.getCurrency().getSymbol();
        }

        return symbol;
    }

    /**
     * Builds a new map on each call. Keys keep leading zeros such as "036", so lookups must use
     * the exact string.
     */
    public static Map<String, String> getCurrencyLocales(){
        Map<String, String> cultures = new HashMap<String, String>();
        cultures.put("826","en-GB");
        cultures.put("356","hi-IN");
        cultures.put("840","en-US");
        cultures.put("978","fr-FR");
        cultures.put("376","he-IL");
        cultures.put("428","lv-LV");
        cultures.put("643","ru-RU");
        cultures.put("036","en-AU");
        cultures.put("124","en-CA");

        return cultures;
    }
}
