/*
 * Holds static code-to-name tables for expense and income categories, security questions and
 * currencies, with lookups in both directions. Each table getter builds a fresh HashMap on every
 * call, so a caller that changes a returned map does not affect later lookups. Name-to-code
 * lookups scan values through findKeyByValue, while code-to-name lookups use the key directly.
 * Every lookup returns an empty string when nothing matches.
 */
package com.brarovan.android.MobileHelpers.service;

import java.util.HashMap;
import java.util.Map;

public class LookupTables {

    /**
     * containsValue rejects unknown names before the scan, so they return "" at once. Example:
     * "Taxi" gives "15" here but "14" from getIncomeCategoryCode, because the two tables use the
     * same names with different codes.
     */
    public static String getExpenseCategoryCode(String expenseCategory) {
        if (getExpenseCategoryNames().containsValue(expenseCategory)) {
            return findKeyByValue(getExpenseCategoryNames(), expenseCategory);
        }

        return "";
    }


    /**
     * Walks the keys in HashMap order and returns the first key whose value equals the target. If
     * two keys shared a value, the result would depend on that order; the tables shown have unique
     * values per table. A null value in the map would throw on equals. A miss returns "".
     */
    public static String findKeyByValue(Map map, Object value) {
        for (Object k : map.keySet()) {
            Object v = map.get(k);
            if (v.equals(value))
                return k.toString();
        }
        return "";
    }



    public static Map<String, String> getExpenseCategoryNames() {
        Map<String, String> details = new HashMap<String, String>();

        details.put("12","Day Out");
        details.put("13","Eating Out");
        details.put("14","Night Out");
        details.put("15","Taxi");
        details.put("04","Bill");
        details.put("02","Gifts");
        details.put("09", "I.O.U");
        details.put("05","Other");

        return details;
    }

    /**
     * Callers must use the table that matches the transaction type, since codes differ: "Other" is
     * "10" here and "05" for expenses.
     */
    public static String getIncomeCategoryCode(String incomeCategory) {
        if (getIncomeCategoryNames().containsValue(incomeCategory)) {

            return findKeyByValue(getIncomeCategoryNames(), incomeCategory);
        }

        return "";
    }

    public static Map<String, String> getIncomeCategoryNames() {
        Map<String, String> details = new HashMap<String, String>();
        details.put("11","Day Out");
        details.put("12","Eating Out");
        details.put("13","Night Out");
        details.put("14","Taxi");
        details.put("09","Bill");
        details.put("15","Gifts");
        details.put("04", "I.O.U");
        details.put("10","Other");
        return details;
    }

    /**
     * An unknown or null code returns "". The code "01" maps to the "Other" entry.
     */
    public static String getSecurityQuestion(String code) {
        if (getSecurityQuestions().containsKey(code)) {

            return getSecurityQuestions().get(code).toString();
        }
        return "";
    }

    public static Map<String, String> getSecurityQuestions() {
        Map<String, String> details = new HashMap<String, String>();
        details.put("02","Mother’s maiden name");
        details.put("03","Pet’s name");
        details.put("04","Middle name");
        details.put("05","Partner’s name");
        details.put("06","Favourite book or paper");
        details.put("07","In which city was your mother born?");
        details.put("08","What\'s the name of your favourite teacher?");
        details.put("09","What\'s the name of the street where you grew up?");
        details.put("10","What\'s your favourite TV programme?");
        details.put("01","Other");
        return details;
    }

    /**
     * A code that exists only in the expense table, such as "05", returns "" here.
     */
    public static String getIncomeCategoryName(String code) {
        if (getIncomeCategoryNames().containsKey(code)) {

            return getIncomeCategoryNames().get(code).toString();
        }
        return "";
    }


    /**
     * Keys are numeric currency codes with no leading zero (AUD is under "36"), and values are
     * three-letter codes. getCurrencyNames is keyed by those letter codes, so a numeric code
     * reaches a display name through getCurrencyIsoCode and then getCurrencyNames.
     */
    public static Map<String, String> getCurrencyCodes() {
        Map<String, String> mapCurrency = new HashMap<String, String>();
        mapCurrency.put("36", "AUD");
        mapCurrency.put("124", "CAD");
        mapCurrency.put("203", "CZK");
        mapCurrency.put("208", "DKK");
        mapCurrency.put("344", "HKD");
        mapCurrency.put("348", "HUF");
        mapCurrency.put("376", "ILS");
        mapCurrency.put("392", "JPY");
        mapCurrency.put("554", "NZD");
        mapCurrency.put("578", "NOK"); // For Norway
        mapCurrency.put("702", "SGD");
        mapCurrency.put("710", "ZAR");
        mapCurrency.put("826", "GBP");
        mapCurrency.put("752", "SEK");
        mapCurrency.put("756", "CHF");
        mapCurrency.put("764", "THB");
        mapCurrency.put("784", "AED");
        mapCurrency.put("840", "USD");
        mapCurrency.put("949", "TRY");  // For Türkiye
        mapCurrency.put("978", "EUR");
        mapCurrency.put("985", "PLN");
        return mapCurrency;
    }


    /**
     * A numeric code absent from the table, such as "999", returns "".
     */
    public static String getCurrencyIsoCode(String code) {
        if (getCurrencyCodes().containsKey(code)) {

            return getCurrencyCodes().get(code).toString();
        }
        return "";
    }

    public static Map<String, String> getCurrencyNames() {
        Map<String, String> details = new HashMap<String, String>();
        details.put("AUD","Australian Dollar");
        details.put("CAD", "Canadian Dollar");
        details.put("CZK", "Czech Koruna");
        details.put("DKK", "Danish Krone");
        details.put("HKD", "Hong Kong Dollar");
        details.put("HUF", "Forint");
        details.put("ILS", "New Israeli Sheqel");
        details.put("JPY", "Japanese Yen");
        details.put("NZD", "New Zealand Dollar");
        details.put("NOK", "Norvegian Krone");
        details.put("SGD", "Singapore Dollar");
        details.put("ZAR", "Rand");
        details.put("SEK", "Swedish Krona");
        details.put("CHF", "Swiss Franc");
        details.put("THB", "Thai Baht");
        details.put("AED", "UAE Dirham");
        details.put("USD", "US Dollar");
        details.put("TRY", "Turkish Lira");
        details.put("EUR", "Euro");
        details.put("PLN","Polish Zloty");
        return details;
    }




    /**
     * Works the same way for expenses: "05" gives "Other", and any unknown code gives "".
     */
    public static String getExpenseCategoryName(String code) {
        if (getExpenseCategoryNames().containsKey(code)) {

            return getExpenseCategoryNames().get(code).toString();
        }
        return "";
    }


    /**
     * This is the reverse of getCurrencyIsoCode. containsValue rejects an unknown letter code such
     * as "XYZ", which returns "".
     */
    public static String getCurrencyNumericCode(String code) {

        if (getCurrencyCodes().containsValue(code)) {
            // returns the numeric code, e.g. "376" for ILS
            return findKeyByValue(getCurrencyCodes(), code);
        }
        return "";
    }

}
