/*
 * Static helpers that build device and OS text from android.os.Build fields.
 */
package com.brarovan.android.support;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceDescription(){
        String tempString = "Android";

        // For example, release 13 with SDK level 33 produces "Android - 13 (33), Make: " followed
        // by the brand, manufacturer, model and product values.
        tempString += " - " + android.os.Build.VERSION.RELEASE + " ("+android.os.Build.VERSION.SDK_INT+")";
        tempString += ", Make: " + android.os.Build.BRAND;
        tempString += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        tempString += ", MODEL: " + android.os.Build.MODEL;
        tempString += ", PRODUCT: " + android.os.Build.PRODUCT;

        return tempString;
    }

    public static String getDeviceName(){
        String tempString = "";

        tempString += android.os.Build.MANUFACTURER;
        // The result takes the form "MANUFACTURER - MODEL".
        tempString += " - " + android.os.Build.MODEL;

        return tempString;
    }

    public static String getVersion(){
        // Returns the fixed text "3.0" rather than anything read from the device or the app
        // package.
        return "3.0";
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }
}
