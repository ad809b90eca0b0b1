/*
 * Thin static wrappers over Android Resources string lookup; the second passes its varargs on as
 * format arguments.
 */
package com.brarovan.android.MobileHelpers.service;

import android.content.res.Resources;

public class ResourceHelper {

    public static String getString(Resources  resourceString,int id) {

        return resourceString.getString(id);

    }

    public static String getFormattedString(Resources  resourceString,int id, String... args) {

        return resourceString.getString(id, (Object[]) args);

    }
}
