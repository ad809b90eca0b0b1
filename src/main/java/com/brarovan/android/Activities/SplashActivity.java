/*
 * Splash screen that, 2.5 seconds after each resume, forces an English locale, blocks rooted
 * devices and otherwise routes to the intro or login screen. The route depends on a first-launch
 * flag, and any loginID and token found in the launching URI's authority are passed on as extras.
 * The splash then removes itself from the task.
 */
package com.brarovan.android.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.brarovan.android.IntroductionView.IntroActivity;
import com.brarovan.android.IntroductionView.FirstLaunchPrefs;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.support.RootDetector;
import com.brarovan.smartcash.R;

import java.util.Locale;

public class SplashActivity extends FingerprintActivity {

    private final Handler handler = new Handler();

    private final Runnable launchCheck = new Runnable() {
        public void run() {
            checkDeviceAndLaunch();
        }
    };

    private void checkDeviceAndLaunch() {

        // Force the English locale on the application resources
        try {
            // Sets both the JVM default locale and the application resources' configuration; any
            // exception here is ignored and launch continues.
            Locale locale = new Locale("en", "US");
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);
        } catch (Exception e) {

        }

        // On a rooted device no next screen is launched. Confirming the dialog wipes the app's
        // preferences and sends the user to the home screen, leaving this activity in place.
        if (RootDetector.isDeviceRooted()) {
            AppUtils.showConfirmDialog(SplashActivity.this, "", ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_ROOT_DEVICE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSharedPreferences(getApp().PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            });
        } else {
            launchNextScreen();
        }
    }

    private void launchNextScreen() {
        FirstLaunchPrefs prefs = new FirstLaunchPrefs(SplashActivity.this);
        Intent launchIntent;
        // The first-launch flag is cleared as soon as the intro is chosen, so every later launch
        // goes to login.
        if (prefs.isFirstTimeLaunch()) {

            launchIntent = new Intent(SplashActivity.this, IntroActivity.class);
            prefs.setFirstTimeLaunch(false);
        } else {
            getApp().saveLoginSuccess(true);
            launchIntent = new Intent(SplashActivity.this, LoginNewActivity.class);
        }
        // Deep-link values come from the URI authority split on "&". For example,
        // "loginID=abc&token=xyz" yields FP_LOGINID "abc" and FP_TOKEN "xyz", and a repeated key
        // keeps its last value.
        if (getIntent().getData() != null) {
            String encodedAuthority = getIntent().getData().getEncodedAuthority();
            String[] parts = encodedAuthority.split("&");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].contains("loginID=")) {
                    String encoded = parts[i];
                    String loginID = encoded.replace("loginID=", "");
                    launchIntent.putExtra("FP_LOGINID", loginID);
                }
                if (parts[i].contains("token=")) {
                    String encoded = parts[i];
                    String token = encoded.replace("token=", "");
                    launchIntent.putExtra("FP_TOKEN", token);
                }
            }

        }
        // With NEW_TASK, CLEAR_TOP and CLEAR_TASK the target starts a fresh task, and finish()
        // also ends the splash, so Back cannot return here.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Handler is bound to the main looper, so the check runs on the UI thread; a new
        // delayed check is posted on every resume.
        handler.postDelayed(launchCheck, 2500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(launchCheck);
    }
}
