/*
 * Stores a single boolean in the app's shared preferences under one key. The editor is created
 * once in the constructor and reused, and each write uses commit(), which saves synchronously, so
 * the value is stored before the setter returns.
 */
package com.brarovan.android.IntroductionView;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarovan.android.commons.ContisMobileApp;

public class FirstLaunchPrefs {

    // Shared Preferences
    SharedPreferences preferences;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int mode = 0;

    public FirstLaunchPrefs(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(ContisMobileApp.PREFS_NAME, mode);
        editor = preferences.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunchSCA", isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true when the key has never been written, so a fresh install reads as a
        // first launch until setFirstTimeLaunch(false) runs.
        return preferences.getBoolean("IsFirstTimeLaunchSCA", true);
    }
}
