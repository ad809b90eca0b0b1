/*
 * Landing screen offering login and registration, gated by a server version check that must finish
 * before either button acts. On creation it asks for phone-state permission, styles the buttons
 * and starts the check. ServerCheckTask sends the app version id, product, scheme and platform codes.
 * Its response either shows an optional or mandatory update dialog, or replays the button tapped
 * while waiting. The outcome is kept in the application object's appVersionChecked and mandatoryUpdateMessage
 * rather than in this activity.
 */
package com.brarovan.android.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brarovan.android.MobileHelpers.DataInfo.AppVersionCheckRequest;
import com.brarovan.android.MobileHelpers.enums.AppConstants.Platform;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class WelcomeActivity extends FingerprintActivity implements View.OnClickListener {

    /**
     * Holds the button tapped before the check was ready; handleResponse replays it once the
     * server allows, and handleButtonClick clears it.
     */
    View pendingView = null;
    private boolean checkInFlight = false;
    Button loginButton;
    AppCompatButton registerButton;

    /**
     * Requests READ_PHONE_STATE with request code 1, only on Android M and later and only when it
     * is not already granted.
     */
    private void checkPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(WelcomeActivity.this,
                    Manifest.permission.READ_PHONE_STATE);

            List<String> permissionsNeeded = new ArrayList<>();

            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(WelcomeActivity.this,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        1);
            }
        }
    }

    private void handleButtonClick(View v) {
        // Cleared first, so a later server response cannot replay a click that has already been
        // handled.
        pendingView = null;
        if (v.equals(loginButton)) {
            Intent launchLogin = new Intent(WelcomeActivity.this, LoginNewActivity.class);
            startActivity(launchLogin);
        } else if (v.equals(registerButton)) {
            // Register opens the apply URL through openUrl rather than through an activity of this
            // app.
            openUrl(ApiConfig.getApplyUrl());
        }
    }

    private void setupButtons() {
        loginButton = (Button) findViewById(R.id.login_btn_welcome);
        loginButton.setTypeface(AppUtils.getFont(getAssets(), true));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        registerButton = (AppCompatButton) findViewById(R.id.register_btn_welcome);
        registerButton.setTypeface(AppUtils.getFont(getAssets(), true));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        // The new params keep each button's width from the layout but fix the height at 38 dp; the
        // register button also gets a 10 dp top margin.
        LinearLayout.LayoutParams loginParam = new LinearLayout.LayoutParams(loginButton.getLayoutParams().width, AppUtils.dpToPx(getResources(), 38));
        loginButton.setLayoutParams(loginParam);

        LinearLayout.LayoutParams register_params = new LinearLayout.LayoutParams(registerButton.getLayoutParams().width, AppUtils.dpToPx(getResources(), 38));
        register_params.topMargin = AppUtils.dpToPx(getResources(), 10);
        registerButton.setLayoutParams(register_params);

        // Called for its side effect: on first entry appVersionChecked is false, so this starts the
        // version check, and the boolean result is ignored.
        isReadyToProceed();
    }

    private void openUrl(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The theme colour is passed to the builder before the intent is built and launched with
        // the parsed URL.
        int selectedTab = getResources().getColor(R.color.APP_THEME_COLOR_1);
        builder.setToolbarColor(selectedTab);
        builder.build().launchUrl(this, Uri.parse(url));
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_landing);
        checkPhoneStatePermission();
        setupButtons();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when a check has completed without a mandatory-update message. If no check
     * has finished, it starts one unless one is already running, and returns false. If a mandatory
     * message is stored, it shows the update dialog again and returns false, so tapping again
     * cannot get past it.
     */
    private boolean isReadyToProceed() {

        if (!getApp().appVersionChecked) {
            if (!checkInFlight) {
                fetchStatus();
            }
            return false;
        } else {
            if (!getApp().mandatoryUpdateMessage.isEmpty()) {
                showUpdateDialog(getApp().mandatoryUpdateMessage);
                return false;
            } else {

                return true;
            }
        }
    }

    private class ServerCheckTask extends AsyncTask<AppVersionCheckRequest, Void, ApiResult> {
        BankingRequests client;

        ServerCheckTask(BankingRequests apiClient) {
            this.client = apiClient;
        }

        @Override
        protected ApiResult doInBackground(AppVersionCheckRequest... params) {
            // Runs on a worker thread and sends only the first AppVersionCheckRequest; a JSONException is
            // reported and turned into a null result.
            return fetchResponse(params);
        }

        protected ApiResult fetchResponse(AppVersionCheckRequest... params) {
            ApiResult apiResult = null;

            try {
                apiResult = client.verifyAppVersion(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // Runs on the main thread, which the dialogs and the button replay in handleResponse
            // need.
            handleResponse(result);
        }

        protected void handleResponse(ApiResult result) {
            // Set before the result is examined, so a null or failed response still counts as a
            // completed check and later taps proceed.
            getApp().appVersionChecked = true;
            checkInFlight = false;
            if (result != null && result.isSuccess()) {
                // The text shown to the user comes from getCode, while the status compared below
                // comes from getMessage. An empty code replays the pending tap directly.
                if (result.getCode() != null && !result.getCode().isEmpty()) {
                    final String message = result.getCode();
                    // Statuses 991 and 989 give an optional update prompt, shown when the stored
                    // version id is missing or differs from ApiConfig.getMobileAppVersionId and remind-me was
                    // not chosen today. For example, stored "3", current 4 and a skipped date of
                    // yesterday shows it, while stored "4" replays the pending tap instead. A
                    // non-numeric stored value makes parseInt throw.
                    if (result.getMessage().equalsIgnoreCase("991") || result.getMessage().equalsIgnoreCase("989")) {
                        SharedPreferences sp = getSharedPreferences(ContisMobileApp.PREFS_NAME, MODE_PRIVATE);
                        String dismissedVersionId = sp.getString(ContisMobileApp.KEY_DISMISSED_UPDATE_VERSION, "");
                        if (dismissedVersionId.isEmpty() || (!dismissedVersionId.isEmpty() && Integer.parseInt(dismissedVersionId) != ApiConfig.getMobileAppVersionId())) {
                            String todayDate = AppUtils.formatDate(new Date(), "yyyy-MM-dd");
                            String skippedDate = sp.getString(ContisMobileApp.KEY_UPDATE_REMIND_DATE, "");
                            if (skippedDate.isEmpty() || (!skippedDate.isEmpty() && !skippedDate.equalsIgnoreCase(todayDate))) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this, R.style.MyAlertDialogStyle);
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.COMMON_BTN_DISMISS, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences currentPreference = getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor spf = currentPreference.edit();

                                        // Dismiss stores the current version id, so the prompt
                                        // stays hidden until ApiConfig reports a different value.
                                        spf.putString(ContisMobileApp.KEY_DISMISSED_UPDATE_VERSION, "" + ApiConfig.getMobileAppVersionId());
                                        spf.apply();
                                    }
                                });
                                builder.setNeutralButton(R.string.COMMON_BTN_REMIND_ME, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String todayDate = AppUtils.formatDate(new Date(), "yyyy-MM-dd");
                                        SharedPreferences currentPreference = getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor spf = currentPreference.edit();

                                        // Remind-me stores today's yyyy-MM-dd date, which hides
                                        // the prompt for the rest of that day only.
                                        spf.putString(ContisMobileApp.KEY_UPDATE_REMIND_DATE, todayDate);
                                        spf.apply();
                                    }
                                });
                                builder.setNegativeButton(R.string.COMMON_BTN_UPGRADE_NOW, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        try {

                                            // Opens the store listing; if no app handles the
                                            // market scheme, the error is only reported and
                                            // nothing else opens.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brarovan.smartcash"));
                                            WelcomeActivity.this.startActivity(intent);

                                        } catch (ActivityNotFoundException anfe) {
                                            getApp().handleException(anfe);
                                        }
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                // The prompt is not cancelable, so it closes only through one of
                                // its three buttons. None of them replays the pending tap, so the
                                // user must tap again.
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        } else {
                            // The prompt was already dismissed for this version id, so the waiting
                            // tap goes ahead.
                            if (pendingView != null) {
                                onClick(pendingView);
                            }
                        }
                    } else if (result.getMessage().equalsIgnoreCase("990")) {

                        // Status 990 is a mandatory update; storing its text makes
                        // isReadyToProceed show the same dialog on every later tap.
                        getApp().mandatoryUpdateMessage = message;
                        showUpdateDialog(message);

                    } else {
                        if (pendingView != null) {
                            onClick(pendingView);
                        }
                    }
                } else if (pendingView != null) {
                    onClick(pendingView);
                }
            }
            // Always runs, so the progress shown by fetchStatus is dismissed even when the result
            // is null.
            getApp().hideProgress();
        }
    }

    /**
     * When createApiClient returns null, no request or progress appears and appVersionChecked stays
     * false, so the next tap retries. A SessionException triggers a silent refresh but no retry
     * here.
     */
    private void fetchStatus() {
        try {
            BankingRequests client = getApp().getBankingRequests(false);
            if (client != null) {
                getApp().showProgress(WelcomeActivity.this);
                AppVersionCheckRequest versionRequest = new AppVersionCheckRequest();
                versionRequest.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
                versionRequest.setMobileGroupId(ApiConfig.getProductTypeCode());
                versionRequest.setSchemeCode(ApiConfig.getSchemeCode());
                // These four values are the inputs verifyAppVersion sends for the version
                // decision.
                versionRequest.setDeviceTypeId(Platform.Android.getCode());

                checkInFlight = true;
                new ServerCheckTask(client).execute(versionRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(WelcomeActivity.this, ex.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Mandatory update dialog that tries the store app first. It falls back to the ApiConfig store
     * URL when no activity handles the market URI, and finishes this activity in either case.
     */
    public void showUpdateDialog(String message) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(R.string.COMMON_BTN_UPGRADE_NOW, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appLink = ApiConfig.getPlayStoreUrl();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + "com.brarovan.smartcash")));
                } catch (ActivityNotFoundException anfe) {
                    getApp().handleException(anfe);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appLink)));

                }
                finish();
            }
        });

        AlertDialog alert = alertBuilder.create();
        // Not cancelable, so the only way out is the upgrade button.
        alert.setCancelable(false);
        alert.show();

    }

    /**
     * Returns true below Android M or when context or permissions is null, and returns false at
     * the first permission that is not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(final View v) {
        // Recorded before the readiness check, so a tap made while the check is running can be
        // replayed from handleResponse.
        pendingView = v;
        if (isReadyToProceed()) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                handleButtonClick(v);
            } else {
                // Without the permission, the user is sent to this app's system settings page to
                // grant it by hand.
                AppUtils.showConfirmDialog(WelcomeActivity.this, "", ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                });
            }
        }
    }
}
