package com.brarovan.android.customclass;

/**
 * The section-index test of ContactSectionAdapter: does a value (a name's first character)
 * match a section's keyword (a letter or a digit), ignoring case.
 */
public class StringMatcher {

    public static boolean matches(String value, String keyword) {
        if (value == null || keyword == null || keyword.isEmpty()) {
            return false;
        }
        return value.toUpperCase().startsWith(keyword.toUpperCase());
    }
}
