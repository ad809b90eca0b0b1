/*
 * Runs the sign-in screen. It offers a username and password form, a quick-access panel that takes
 * a five-field mPIN or a fingerprint, and footer shortcuts to quick balance and the
 * VisaLocatorActivity. Every click except a tab switch first passes a server version check; until
 * that check has succeeded, the clicked view is parked in pendingClickedView and ServerStatusTask
 * replays it through handleButtonClick when the check returns. Each login path builds a request,
 * shows the app's progress dialog and runs an AsyncTask whose onPostExecute copies the returned
 * CardHolder into the app object and picks the next screen. Fingerprint login and enrolment go
 * through the inherited fingerprint helpers and come back through the LoginCallback and
 * terms-dialog callbacks. State that outlives a single call lives in the app object (session
 * token, saved credentials, remember-me, version flags) and in SharedPreferences.
 */
package com.brarovan.android.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.Activities.ChangeUsername.ChangeUsernameActivity;
import com.brarovan.android.Activities.ChangeUsername.SecurityQuestionActivity;
import com.brarovan.android.Activities.Converter.ConverterActivity;
import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep1;
import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep3;
import com.brarovan.android.Activities.Help.HelpActivity;
import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.QuickBalance.QuickBalanceActivity;
import com.brarovan.android.Activities.VisaLocator.VisaLocatorActivity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationChoiceActivity;
import com.brarovan.android.MobileHelpers.DataInfo.AppDeviceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.AuthTokens;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.AppVersionCheckRequest;
import com.brarovan.android.MobileHelpers.DataInfo.LoginRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MobileLoginRequest;
import com.brarovan.android.MobileHelpers.DataInfo.SingleValueRequest;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.fingerprint.FingerprintTermsDialog;
import com.brarovan.android.customclass.fingerprint.LoginCallback;
import com.brarovan.android.otpview.OtpAuthDialog.OnVerifiedListener;
import com.brarovan.android.support.DeviceInfo;
import com.brarovan.android.support.RootDetector;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity is its own TextWatcher and focus listener for the five mPIN fields, and its own
 * click listener for every button, tab and footer item. It also receives fingerprint outcomes
 * through LoginCallback and the user's answer to the fingerprint terms through TermsListener.
 */
public class LoginNewActivity extends FingerprintActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, LoginCallback, FingerprintTermsDialog.TermsListener {
    TextInputLayout usernameInput;
    TextInputLayout passwordInput;
    Button loginButton;
    Button quickRegisterButton;
    Button forgotMPinButton;
    ImageView fingerPrintIcon;
    ImageView backgroundImage;
    boolean fingerprintPrompted = false;
    TextView loginTab;
    TextView quickAccessTab;
    TextView loginTimeLabel;
    TextView mPinTimeLabel;
    TextView usernameLabel;
    Button mPinLoginButton;
    LinearLayout bottomView = null;
    LinearLayout converterLayout = null;
    ImageView converterIcon = null;
    TextView converterLabel = null;
    LinearLayout quickBalanceLayout = null;
    ImageView quickBalanceIcon = null;
    TextView quickBalanceLabel = null;
    LinearLayout helpLayout = null;
    ImageView helpIcon = null;
    TextView helpLabel = null;
    LinearLayout visaLayout = null;
    ImageView visaIcon = null;
    TextView visaLabel = null;
    RelativeLayout loginPanel;
    RelativeLayout mPinLoginPanel;
    Button forgotPasswordButton;
    boolean loginRequested = false;
    ImageView logoImage;
    /**
     * Holds the view whose click is waiting for the version check. onClick sets it,
     * ServerStatusTask.handleResult replays it, and handleButtonClick sets it back to null.
     */
    public View pendingClickedView = null;
    int timeoutMillis = 500;
    String showCaseStatusKey = "LoginShowCaseStatus";
    ScrollView scrollView = null;
    boolean isFirstLaunch = true;
    EditText mPinDigit1 = null;
    EditText mPinDigit2 = null;
    EditText mPinDigit3 = null;
    EditText mPinDigit4 = null;
    EditText mPinDigit5 = null;
    /**
     * Held so that onPause can dismiss the dialog and onResume can tell whether it is still on
     * screen before clearing the mPIN fields.
     */
    FingerprintTermsDialog termsDialog;
    /**
     * Set by onNewIntent when the Intent carries SESSION_EXPIRED. onResume shows the expiry
     * message once and then resets the flag.
     */
    boolean sessionExpired = false;
    /**
     * True while a fingerprint scan is being used to log in, and false while it is being used to
     * enrol after a completed login. onError and onFailure only continue to onLoginSuccess when
     * it is false, because only then does a logged-in customer already exist.
     */
    boolean fingerprintLoginPending = false;

    /**
     * Offers mPIN registration when there is no stored session token. It needs READ_PHONE_STATE
     * and shows nothing otherwise. Yes opens mPinRegistrationChoiceActivity and No only closes the
     * dialog.
     */
    private void showMPinNotRegisteredDialog() {
        if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            if (!getApp().hasRememberedName()) {
                AppUtils.showDialogWithTwoButtons(this,
                        "",
                        ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_MPIN_NOT_REGISTER),
                        ResourceHelper.getString(getResources(), R.string.DD_BTN_YES),
                        ResourceHelper.getString(getResources(), R.string.DD_BTN_NO),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent();
                                i.setClass(getApplicationContext(), mPinRegistrationChoiceActivity.class);
                                startActivity(i);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
            }
        }
    }

    /**
     * Switches between the password panel (tab 0) and the quick-access mPIN panel (any other
     * value). It swaps the selected and deselected tab backgrounds and bold fonts, and empties the
     * inputs of the panel being hidden so typed secrets do not stay behind it.
     */
    private void showTab(int tab) {
        // The greeting is recomputed on every switch rather than only in initQuickAccessViews, so
        // it stays current when the screen resumes later.
        loginTimeLabel.setText(AppUtils.getGreeting());
        mPinTimeLabel.setText(AppUtils.getGreeting());
        // The label shows whatever value was stored with saveRememberedName. The mPIN and
        // fingerprint tasks store the card holder's full name there, and the 235 reset stores an
        // empty string.
        usernameLabel.setText(getApp().getRememberedName());

        if (tab == 0) {
            loginPanel.setVisibility(View.VISIBLE);
            mPinLoginPanel.setVisibility(View.GONE);

            quickAccessTab.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_login_top_left_deselected));
            loginTab.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_login_top_right_selected));

            quickAccessTab.setTypeface(AppUtils.getFont(getAssets(), false));
            loginTab.setTypeface(AppUtils.getFont(getAssets(), true));

            usernameInput.getEditText().requestFocus();

            // clearMPinFields ends by requesting focus on the first mPIN digit, which sits in the
            // panel just hidden.
            clearMPinFields();
        } else {
            loginPanel.setVisibility(View.GONE);
            mPinLoginPanel.setVisibility(View.VISIBLE);

            quickAccessTab.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_login_top_left_selected));
            loginTab.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_login_top_right_deselected));

            quickAccessTab.setTypeface(AppUtils.getFont(getAssets(), true));
            loginTab.setTypeface(AppUtils.getFont(getAssets(), false));

            mPinDigit1.requestFocus();

            // Setting these fields to empty text does not move focus, because afterTextChanged
            // only reacts to the mPIN fields when their text is non-empty.
            usernameInput.getEditText().setText("");
            passwordInput.getEditText().setText("");
        }
    }

    /**
     * Performs the action for a clicked view once the version check allows it. Each branch either
     * acts and returns, or, when READ_PHONE_STATE is missing, sets loginErrorMsg and a listener
     * that opens this app's system settings and falls through to the shared confirm dialog at the
     * end. Converter, help and Visa locator need no permission. An unknown view returns without
     * doing anything.
     */
    private void handleButtonClick(final View view) {
        // Cleared before anything else so that a replay from ServerStatusTask cannot run the same
        // click a second time.
        pendingClickedView = null;

        String loginErrorMsg;
        DialogInterface.OnClickListener listener;

        if (view.equals(loginButton)) {
            // Empty-field checks come before the permission check, so the user is told about a
            // blank username or password even when READ_PHONE_STATE is missing.
            if (usernameInput.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(this, getResources().getString(R.string.LOGIN_ERR_ENTER_USERNAME));
                usernameInput.getEditText().requestFocus();
                return;
            }
            if (passwordInput.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(this, getResources().getString(R.string.LOGIN_ERR_ENTER_PASSWORD));
                passwordInput.getEditText().requestFocus();
                return;
            }

            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                submitLogin();
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                // Opens this app's details page in system settings, where the user can grant the
                // permission by hand. Every permission branch below builds the same listener.
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(forgotPasswordButton)) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), ForgotPWDStep1.class);
                startActivity(i);
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(quickBalanceLayout)) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                requestQuickBalance();
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(converterLayout)) {
            ConverterActivity activity = new ConverterActivity();
            Intent converterIntent = new Intent(this, activity.getClass());
            startActivity(converterIntent);
            return;
        } else if (view.equals(helpLayout)) {
            HelpActivity activity = new HelpActivity();
            Intent helpIntent = new Intent(this, activity.getClass());
            startActivity(helpIntent);
            return;
        } else if (view.equals(forgotMPinButton)) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                if (getApp().hasRememberedName()) {
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), mPinRegistrationChoiceActivity.class);
                    i.putExtra("FORGOT_MPIN", true);
                    startActivity(i);
                } else {
                    AppUtils.showDialogWithTwoButtons(this,
                            "",
                            ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_MPIN_NOT_REGISTER),
                            ResourceHelper.getString(getResources(), R.string.DD_BTN_YES),
                            ResourceHelper.getString(getResources(), R.string.DD_BTN_NO),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    i.setClass(getApplicationContext(), mPinRegistrationChoiceActivity.class);
                                    startActivity(i);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                }
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(quickRegisterButton)) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), mPinRegistrationChoiceActivity.class);
                startActivity(i);
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(mPinLoginButton)) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                if (getApp().hasRememberedName()) {
                    // getMPin shows its own error and returns an empty string when the length is
                    // wrong, so only a complete PIN reaches loginWithMPin.
                    String pin = getMPin();

                    if (pin.length() > 0) {
                        loginWithMPin(pin);
                    }
                } else {
                    AppUtils.showDialogWithTwoButtons(this,
                            "",
                            ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_MPIN_NOT_REGISTER),
                            ResourceHelper.getString(getResources(), R.string.DD_BTN_YES),
                            ResourceHelper.getString(getResources(), R.string.DD_BTN_NO),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    i.setClass(getApplicationContext(), mPinRegistrationChoiceActivity.class);
                                    startActivity(i);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                }
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(fingerPrintIcon)) {
            if (hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                if (hasFingerprintEnrolled()) {
                    if (getApp().hasRememberedName()) {
                        if (getApp().hasRememberedName() && !getApp().hasSavedCredentials()) {
                            // Turning remember-me off makes the next successful mPIN login ask
                            // again whether to register the fingerprint, because the login tasks
                            // only ask when isRememberMeEnabled is false.
                            getApp().saveRememberMe(false);

                            AppUtils.showMessageDialog(this,
                                    "",
                                    ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_TOUCHID_IS_NOT_ENABLE));
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (getApp().hasSavedCredentials()) {
                                // Marks the scan as a login, so a soft failure does not fall
                                // through to onLoginSuccess with stale customer data.
                                fingerprintLoginPending = true;
                                authenticateWithFingerprint(true, LoginNewActivity.this);
                            }
                        }
                    } else {
                        showTermsDialog(true);
                    }
                } else {
                    AppUtils.showMessageDialog(this,
                            "",
                            ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_TOUCHID_IS_NOT_ENTOLLED));
                }
                return;
            } else {
                loginErrorMsg = ResourceHelper.getString(getResources(), R.string.COMMON_ERR_PERMISSION);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 0);
                    }
                };
            }
        } else if (view.equals(visaLayout)) {
            VisaLocatorActivity activity = new VisaLocatorActivity();
            Intent visaIntent = new Intent(this, activity.getClass());
            startActivity(visaIntent);
            return;
        } else {
            return;
        }

        // Reached only by the permission-missing branches. Java's definite-assignment rule holds
        // because every other path returns before this point.
        AppUtils.showConfirmDialog(this,
                "",
                loginErrorMsg,
                listener);
    }

    /**
     * Drives the one-digit-per-field mPIN entry. When a field gains focus, any digit in it is
     * wiped so that typing replaces it. When isFocused is false (text entered, or focus leaving),
     * a non-empty field passes focus to the next field, and a filled last field triggers PIN
     * validation and hides the keyboard.
     */
    private void moveMPinFocus(View view, boolean isFocused) {
        if (isFocused) {
            if (view.equals(mPinDigit1) && !mPinDigit1.getText().toString().isEmpty())
                mPinDigit1.setText("");
            else if (view.equals(mPinDigit2) && !mPinDigit2.getText().toString().isEmpty())
                mPinDigit2.setText("");
            else if (view.equals(mPinDigit3) && !mPinDigit3.getText().toString().isEmpty())
                mPinDigit3.setText("");
            else if (view.equals(mPinDigit4) && !mPinDigit4.getText().toString().isEmpty())
                mPinDigit4.setText("");
            else if (view.equals(mPinDigit5) && !mPinDigit5.getText().toString().isEmpty())
                mPinDigit5.setText("");
        } else {
            if (view.equals(mPinDigit1) && !mPinDigit1.getText().toString().isEmpty())
                mPinDigit2.requestFocus();
            else if (view.equals(mPinDigit2) && !mPinDigit2.getText().toString().isEmpty())
                mPinDigit3.requestFocus();
            else if (view.equals(mPinDigit3) && !mPinDigit3.getText().toString().isEmpty())
                mPinDigit4.requestFocus();
            else if (view.equals(mPinDigit4) && !mPinDigit4.getText().toString().isEmpty())
                mPinDigit5.requestFocus();
            else if (view.equals(mPinDigit5) && !mPinDigit5.getText().toString().isEmpty()) {
                // getMPin validates the length. For example, if one of the five fields is empty,
                // the joined PIN is one digit short of the configured length, so an error is
                // shown, all fields are cleared, and the keyboard stays open because the result is
                // empty.
                if (getMPin().length() > 0) {
                    hideKeyboard();
                }
            }
        }
    }

    /**
     * Used by the permission-result handler to show a confirm dialog whose listener may request
     * the permission again.
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener listener) {
        AppUtils.showConfirmDialog(this, "", message, listener);
    }

    /**
     * initLoginViews must run before initQuickAccessViews, because the latter reads loginButton's
     * layout parameters. Both must run before setClickListeners, which attaches the listener to
     * views they look up. handleForgotPasswordIntent is last, so the screen is built before any
     * forward to ForgotPWDStep3.
     */
    private void initViews() {
        initLoginViews();
        initQuickAccessViews();
        setClickListeners();
        initFooterViews();
        handleForgotPasswordIntent();
    }

    /**
     * Looks up the password-panel views and applies fonts, sizes, hints and text taken from
     * resources through ResourceHelper.
     */
    private void initLoginViews() {
        usernameInput = (TextInputLayout) findViewById(R.id.login_txtUsername);
        passwordInput = (TextInputLayout) findViewById(R.id.login_txtPassword);
        scrollView = (ScrollView) findViewById(R.id.login_scrollView);
        // Brings the scroll view in front of its siblings so the form draws over the background.
        scrollView.bringToFront();
        loginButton = (Button) findViewById(R.id.login_btnLogin);
        forgotPasswordButton = (Button) findViewById(R.id.login_btnForgotPWD);

        usernameInput.setTypeface(AppUtils.getRegularFont(getAssets()));
        passwordInput.setTypeface(AppUtils.getRegularFont(getAssets()));
        usernameInput.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        passwordInput.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        loginButton.setTypeface(AppUtils.getFont(getAssets(), true));
        forgotPasswordButton.setTypeface(AppUtils.getFont(getAssets(), true));
        usernameInput.setHint(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_USERNAME));
        passwordInput.setHint(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_PASSWORD));
        usernameInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        passwordInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        forgotPasswordButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));

        forgotPasswordButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_FORGOT_UN_PWD));
        loginButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_BTN_LOGIN));

        logoImage = (ImageView) findViewById(R.id.img_logo);
        logoImage.setVisibility(View.VISIBLE);

        // The layout may lack ivBackground; it is hidden only when the lookup finds it.
        backgroundImage = (ImageView) findViewById(R.id.ivBackground);

        if (backgroundImage != null)
            backgroundImage.setVisibility(View.GONE);
    }

    /**
     * Builds the tabs and the quick-access panel: greeting labels, the stored session-token label,
     * the mPIN login button and the five digit fields. It also decides from the fingerprint state
     * whether the fingerprint icon is visible.
     */
    private void initQuickAccessViews() {
        loginTab = (TextView) findViewById(R.id.login_tabLogin);
        loginTab.setTypeface(AppUtils.getFont(getAssets(), true));
        loginTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        loginTab.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_BTN_LOGIN));

        quickAccessTab = (TextView) findViewById(R.id.login_tabQuickAccess);
        quickAccessTab.setTypeface(AppUtils.getFont(getAssets(), true));
        quickAccessTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        quickAccessTab.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_QUICK_LOGIN));

        loginPanel = (RelativeLayout) findViewById(R.id.login_lnrMain);
        mPinLoginPanel = (RelativeLayout) findViewById(R.id.login_lnrMPinLogin);

        loginTimeLabel = (TextView) findViewById(R.id.login_txtLoginTime);
        loginTimeLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        loginTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        loginTimeLabel.setText(AppUtils.getGreeting());
        loginTimeLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        mPinTimeLabel = (TextView) findViewById(R.id.login_txtMPinTime);
        mPinTimeLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        mPinTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        mPinTimeLabel.setText(AppUtils.getGreeting());
        mPinTimeLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        usernameLabel = (TextView) findViewById(R.id.login_lblUsername);
        usernameLabel.setTypeface(AppUtils.getFont(getAssets(), true));
        usernameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));
        usernameLabel.setText(getApp().getRememberedName());
        usernameLabel.setTextColor(getResources().getColor(R.color.APPLICATION_LINK_COLOR));

        mPinLoginButton = (Button) findViewById(R.id.login_btnMPinLogin);
        mPinLoginButton.setTypeface(AppUtils.getFont(getAssets(), true));
        mPinLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        mPinDigit1 = (EditText) findViewById(R.id.login_txtmPIN1);
        mPinDigit1.setTypeface(AppUtils.getRegularFont(getAssets()));
        mPinDigit1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mPinDigit2 = (EditText) findViewById(R.id.login_txtmPIN2);
        mPinDigit2.setTypeface(AppUtils.getRegularFont(getAssets()));
        mPinDigit2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mPinDigit3 = (EditText) findViewById(R.id.login_txtmPIN3);
        mPinDigit3.setTypeface(AppUtils.getRegularFont(getAssets()));
        mPinDigit3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mPinDigit4 = (EditText) findViewById(R.id.login_txtmPIN4);
        mPinDigit4.setTypeface(AppUtils.getRegularFont(getAssets()));
        mPinDigit4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        mPinDigit5 = (EditText) findViewById(R.id.login_txtmPIN5);
        mPinDigit5.setTypeface(AppUtils.getRegularFont(getAssets()));
        mPinDigit5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.heading_text_size));

        // All five fields share this activity's afterTextChanged, which uses whichever field holds
        // focus to decide where focus goes next.
        mPinDigit1.addTextChangedListener(this);
        mPinDigit2.addTextChangedListener(this);
        mPinDigit3.addTextChangedListener(this);
        mPinDigit4.addTextChangedListener(this);
        mPinDigit5.addTextChangedListener(this);

        mPinDigit1.setHint("*");
        mPinDigit2.setHint("*");
        mPinDigit3.setHint("*");
        mPinDigit4.setHint("*");
        mPinDigit5.setHint("*");

        mPinDigit1.setFocusableInTouchMode(true);
        mPinDigit2.setFocusableInTouchMode(true);
        mPinDigit3.setFocusableInTouchMode(true);
        mPinDigit4.setFocusableInTouchMode(true);
        mPinDigit5.setFocusableInTouchMode(true);

        mPinDigit1.setFocusable(true);
        mPinDigit2.setFocusable(true);
        mPinDigit3.setFocusable(true);
        mPinDigit4.setFocusable(true);
        mPinDigit5.setFocusable(true);

        // The focus listener clears a field as it gains focus (see moveMPinFocus), so tapping a
        // filled field empties it.
        mPinDigit1.setOnFocusChangeListener(this);
        mPinDigit2.setOnFocusChangeListener(this);
        mPinDigit3.setOnFocusChangeListener(this);
        mPinDigit4.setOnFocusChangeListener(this);
        mPinDigit5.setOnFocusChangeListener(this);

        // Builds new layout parameters that keep the button's current width and force its height
        // to 38dp, converted to pixels for this screen's density.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(loginButton.getLayoutParams().width, AppUtils.dpToPx(getResources(), 38));
        loginButton.setLayoutParams(params1);

        RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(mPinLoginButton.getLayoutParams().width, AppUtils.dpToPx(getResources(), 38));
        mPinLoginButton.setLayoutParams(loginParams);

        loginButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_BTN_LOGIN));
        mPinLoginButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_BTN_LOGIN));

        //Forgot mPIN and quick register buttons
        forgotMPinButton = (Button) findViewById(R.id.login_btnForgotMPIN);
        forgotMPinButton.setTypeface(AppUtils.getFont(getAssets(), true));
        forgotMPinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        forgotMPinButton.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_FORGOT_MPIN));

        quickRegisterButton = (Button) findViewById(R.id.login_btnQuickRegister);
        quickRegisterButton.setTypeface(AppUtils.getFont(getAssets(), true));
        quickRegisterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        quickRegisterButton.setText(ResourceHelper.getString(getResources(), R.string.MPIN_LBL_REG_TITLE));

        fingerPrintIcon = (ImageView) findViewById(R.id.login_imgFingerPrint);

        fingerPrintIcon.setColorFilter(getResources().getColor(R.color.LINK_COLOR), PorterDuff.Mode.SRC_IN);
        fingerPrintIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // updateFingerprintState is inherited. The icon is set INVISIBLE rather than GONE, so it
        // still takes its space in the layout.
        if (updateFingerprintState()) {
            fingerPrintIcon.setVisibility(View.VISIBLE);
        } else {
            fingerPrintIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Footer items get their click listeners in initFooterViews; these are the buttons and tabs of
     * the two panels.
     */
    private void setClickListeners() {
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        loginTab.setOnClickListener(this);
        quickAccessTab.setOnClickListener(this);

        forgotMPinButton.setOnClickListener(this);
        quickRegisterButton.setOnClickListener(this);
        mPinLoginButton.setOnClickListener(this);
        fingerPrintIcon.setOnClickListener(this);
    }

    /**
     * Sets up the footer shortcuts with a shared tint, font and size. Help and converter are then
     * hidden, leaving quick balance and the Visa locator.
     */
    private void initFooterViews() {
        bottomView = (LinearLayout) findViewById(R.id.login_bottomview);
        converterLayout = (LinearLayout) findViewById(R.id.login_lnr_converter);
        converterIcon = (ImageView) findViewById(R.id.login_img_converter);
        converterLabel = (TextView) findViewById(R.id.login_txt_converter);

        quickBalanceLayout = (LinearLayout) findViewById(R.id.login_lnr_quickbalance);
        quickBalanceIcon = (ImageView) findViewById(R.id.login_img_quickbalance);
        quickBalanceLabel = (TextView) findViewById(R.id.login_txt_quickbalance);

        helpLayout = (LinearLayout) findViewById(R.id.login_lnr_help);
        helpIcon = (ImageView) findViewById(R.id.login_img_help);
        helpLabel = (TextView) findViewById(R.id.login_txt_help);

        visaLayout = (LinearLayout) findViewById(R.id.login_lnr_visa);
        visaIcon = (ImageView) findViewById(R.id.login_img_visa);
        visaLabel = (TextView) findViewById(R.id.login_txt_visa);

        converterLayout.setOnClickListener(this);
        quickBalanceLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        visaLayout.setOnClickListener(this);

        bottomView.setBackgroundColor(Color.TRANSPARENT);

        converterIcon.setColorFilter(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW), PorterDuff.Mode.SRC_IN);
        converterLabel.setText(ResourceHelper.getString(getResources(), R.string.MENU_CONVERTOR));
        converterLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        converterLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        converterLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        converterLabel.setTextColor(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW));

        quickBalanceIcon.setColorFilter(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW), PorterDuff.Mode.SRC_IN);
        quickBalanceLabel.setText(ResourceHelper.getString(getResources(), R.string.MENU_QUICK_BALANCE));
        quickBalanceLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        quickBalanceLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        quickBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        quickBalanceLabel.setTextColor(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW));

        helpIcon.setColorFilter(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW), PorterDuff.Mode.SRC_IN);
        helpLabel.setText(ResourceHelper.getString(getResources(), R.string.MENU_HELP));
        helpLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        helpLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        helpLabel.setTextColor(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW));
        // Help is hidden here, but handleButtonClick still has a branch for it.
        helpLayout.setVisibility(View.GONE);

        visaIcon.setColorFilter(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW), PorterDuff.Mode.SRC_IN);
        visaLabel.setText(ResourceHelper.getString(getResources(), R.string.MENU_VISA_LOCATOR));
        visaLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        visaLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        visaLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        visaLabel.setTextColor(getResources().getColor(R.color.LOGIN_FOOTER_TINT_COLOR_NEW));

        converterLayout.setVisibility(View.GONE);
        // The weight sum of 2 sizes the footer for the two items left visible.
        bottomView.setWeightSum(2);
    }

    /**
     * Forwards to ForgotPWDStep3 when the activity was started with both FP_LOGINID and FP_TOKEN
     * non-empty. An empty value or a missing key (read with the default "") stops the forward.
     * Because it reads getIntent(), any later call to initViews repeats this check against the
     * same launch extras.
     */
    private void handleForgotPasswordIntent() {
        //Check Intent
        if (getIntent().getExtras() != null) {
            String loginId = getIntent().getExtras().getString("FP_LOGINID", "");
            String token = getIntent().getExtras().getString("FP_TOKEN", "");

            if (!loginId.isEmpty() && !token.isEmpty()) {
                Intent i = new Intent(this, ForgotPWDStep3.class);
                i.putExtra("FP_LOGINID", loginId);
                i.putExtra("FP_TOKEN", token);
                startActivity(i);
            }
        }
    }

    /**
     * Handles the result of the request made with code 1 in requestPhoneStatePermission. When
     * READ_PHONE_STATE was refused and the system still allows a rationale, it explains why the
     * permission is needed and, if the user taps the positive button, asks again.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                final Map<String, Integer> perms = new HashMap<>();
                // The map is seeded with GRANTED, so a result that omits READ_PHONE_STATE counts
                // as granted. The loop then overwrites the entry with the real outcome when one is
                // present.
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // shouldShowRequestPermissionRationale is false after the user picks
                        // "don't ask again". In that case no dialog appears here, and the settings
                        // dialog in handleButtonClick is the only way left.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            showErrorDialog("Phone State Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                requestPhoneStatePermission();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Asks for READ_PHONE_STATE on API 23 and later if it is not yet granted. It returns false
     * when a request was started (the answer arrives in onRequestPermissionsResult) and true when
     * no request was needed.
     */
    private boolean requestPhoneStatePermission() {
        try {
            int targetSdkVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package name is reported to the app's exception reporter and the method
            // carries on.
            getApp().handleException(e);

            e.printStackTrace();
        }

        // Below API 23, permissions are granted at install time, so no runtime request is made and
        // the method returns true.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int READ_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            List<String> permissions = new ArrayList<>();

            if (READ_STATE != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);

                return false;
            }
        }
        return true;
    }

    /**
     * Asks the server for quick-balance accounts keyed only by this device's id, so it works
     * without a login. A ServiceException is shown to the user, and a SessionException triggers a
     * silent session refresh instead of a request.
     */
    private void requestQuickBalance() {
        try {
            // createApiClient may return null, in which case nothing is sent and no progress
            // dialog appears.
            BankingRequests request = getApp().getBankingRequests(false);

            if (request != null) {
                SingleValueRequest singleValueRequest = new SingleValueRequest();
                singleValueRequest.setValue(AppUtils.getDeviceId(this));

                new LoginNewActivity.QuickBalanceTask(request).execute(singleValueRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Runs the quick-balance call off the UI thread and, on the UI thread, either opens
     * QuickBalanceActivity or explains why it cannot.
     */
    private class QuickBalanceTask extends AsyncTask<SingleValueRequest, ApiResult, ApiResult> {
        BankingRequests bankingRequests = null;

        public QuickBalanceTask(BankingRequests bankingRequests) {
            // The progress dialog is shown as the task is built, which happens on the UI thread in
            // requestQuickBalance.
            getApp().showProgress(LoginNewActivity.this);
            this.bankingRequests = bankingRequests;
        }

        /**
         * A JSONException is reported and turned into a null result.
         */
        protected ApiResult request(SingleValueRequest... value) {
            try {
                return bankingRequests.getQuickBalanceAccounts(value[0]);
            } catch (JSONException e) {
                getApp().handleException(e);

                return null;
            }
        }

        /**
         * A successful result with at least one item opens the quick-balance screen. A successful
         * result with no items shows the info and how-to text joined by a blank line. A failure
         * whose code equals BankingRequests.sessionEndedCode shows the session-expired message and
         * refreshes the session silently. Any other failure only closes the progress dialog.
         */
        protected void handleResult(ApiResult apiResult) {
            ArrayList<BaseDataInfo> result = null;

            if (apiResult == null) {
                getApp().hideProgress();
                return;
            }

            if (apiResult.isSuccess()) {
                if (apiResult.getItems() != null && apiResult.getItems().size() > 0) {
                    result = apiResult.getItems();
                } else {
                    String message = ResourceHelper.getString(getResources(), R.string.QUICK_BAL_MSG_INFO) + "\n\n" +
                            ResourceHelper.getString(getResources(), R.string.QUICK_BAL_MSG_HOW_TO);

                    AppUtils.showMessage(LoginNewActivity.this, message);
                }
            } else {
                // The numeric sessionEndedCode is turned into a string by concatenation with "" so it
                // can be compared with the string code in the result.
                if (("" + BankingRequests.sessionEndedCode).equals(apiResult.getMessage())) {
                    AppUtils.showMessage(LoginNewActivity.this, getResources().getString(R.string.COMMON_ERR_SESSION_EXPIRE));

                    getApp().onSessionExpired();
                }
            }

            // The progress dialog is closed before the next activity starts, on every path through
            // this method.
            getApp().hideProgress();

            if (result != null && result.size() > 0) {
                QuickBalanceActivity activity = new QuickBalanceActivity(result);
                Intent quickBal = new Intent(LoginNewActivity.this, activity.getClass());
                startActivity(quickBal);
            }
        }

        protected void handleProgress(ApiResult... progress) {
        }

        @Override
        protected ApiResult doInBackground(SingleValueRequest... params) {
            return request(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
            handleProgress(progress);
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            handleResult(apiResult);
        }
    }

    /**
     * Decides whether a click may run now. It returns true only after ServerStatusTask has set
     * appVersionChecked and no blocking upgrade message is stored. Otherwise it starts the check, or
     * repeats the stored upgrade dialog, and returns false so the caller waits.
     */
    private boolean checkServerStatus() {
        if (!getApp().appVersionChecked) {
            fetchServerStatus();

            return false;
        } else if (!getApp().mandatoryUpdateMessage.isEmpty()) {
            showUpgradeDialog(getApp().mandatoryUpdateMessage);

            return false;
        }

        return true;
    }

    /**
     * Starts the version check. It shows the progress dialog and sends this build's version id,
     * mobile group id, scheme code and the Android platform code in a AppVersionCheckRequest.
     */
    private void fetchServerStatus() {
        try {
            BankingRequests request = getApp().getBankingRequests(false);

            if (request != null) {
                getApp().showProgress(this);

                AppVersionCheckRequest versionRequest = new AppVersionCheckRequest();
                versionRequest.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
                versionRequest.setMobileGroupId(ApiConfig.getProductTypeCode());
                versionRequest.setSchemeCode(ApiConfig.getSchemeCode());
                versionRequest.setDeviceTypeId(AppConstants.Platform.Android.getCode());

                new LoginNewActivity.ServerStatusTask(request).execute(versionRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Returns true when RootDetector reports a rooted device, after showing a confirm dialog. The
     * caller, onResume, stops at that point, so the rest of the screen's setup does not run.
     */
    private boolean checkRootedDevice() {
        boolean isRooted = RootDetector.isDeviceRooted();

        if (isRooted) {
            AppUtils.showConfirmDialog(LoginNewActivity.this,
                    "",
                    ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_ROOT_DEVICE),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Clears every preference stored under PREFS_NAME, then sends the user
                            // to the launcher's home screen.
                            getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();

                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    });

            return true;
        }

        return false;
    }

    /**
     * Sends the version check and, on the UI thread, decides whether to prompt for an upgrade,
     * replay the parked click or start the automatic fingerprint prompt.
     */
    private class ServerStatusTask extends AsyncTask<AppVersionCheckRequest, ApiResult, ApiResult> {
        BankingRequests bankingRequests = null;

        public ServerStatusTask(BankingRequests bankingRequests) {
            this.bankingRequests = bankingRequests;
        }

        protected ApiResult request(AppVersionCheckRequest... versionRequest) {
            try {
                return bankingRequests.verifyAppVersion(versionRequest[0]);
            } catch (JSONException e) {
                getApp().handleException(e);

                return null;
            }
        }

        /**
         * Branches, in this order: on success, appVersionChecked is set. A success with a message and
         * code 991 or 989 may show a reminder. Code 990 stores the message and blocks later
         * clicks. Any other message lets work continue. A success without a message replays the
         * parked click or prompts for a fingerprint. A failure leaves appVersionChecked false, so the
         * next click checks again. requestComplete starts as true and is set false only on paths
         * that still need the progress dialog closed at the end.
         */
        protected void handleResult(ApiResult apiResult) {
            boolean requestComplete = true;

            if (apiResult == null) {
                getApp().hideProgress();
                return;
            }

            if (apiResult.isSuccess()) {
                // Once set, checkServerStatus stops fetching for as long as the app object keeps
                // this flag.
                getApp().appVersionChecked = true;

                if (apiResult.getCode() != null && !apiResult.getCode().isEmpty()) {
                    // Closed here for every message path, so requestComplete stays true and the
                    // dialog is not closed a second time at the end.
                    getApp().hideProgress();

                    String message = apiResult.getCode();

                    if (apiResult.getMessage().equalsIgnoreCase("991") ||
                            apiResult.getMessage().equalsIgnoreCase("989")) {
                        SharedPreferences preferences = getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE);
                        String storedValue = preferences.getString(ContisMobileApp.KEY_DISMISSED_UPDATE_VERSION, "");

                        // KEY_DISMISSED_UPDATE_VERSION holds, as decimal text, the version id for which the user
                        // last chose Dismiss. The reminder is skipped only when that id matches
                        // this build. For example, a stored "41" with a current id of 42 leads on
                        // to the daily check; a stored "42" does not.
                        if (storedValue.isEmpty() || (!storedValue.isEmpty() && Integer.parseInt(storedValue) != ApiConfig.getMobileAppVersionId())) {
                            String today = AppUtils.formatDate(new Date(), "yyyy-MM-dd");
                            String lastRemindDate = preferences.getString(ContisMobileApp.KEY_UPDATE_REMIND_DATE, "");

                            // KEY_UPDATE_REMIND_DATE holds the date of the last Remind Me choice in
                            // yyyy-MM-dd form. The reminder is shown at most once per calendar
                            // day. For example, a stored value equal to today's date skips the
                            // dialog and replays the parked click, or goes straight to
                            // promptFingerprintSetup when none is parked.
                            if (lastRemindDate.isEmpty() || (!lastRemindDate.isEmpty() && !lastRemindDate.equalsIgnoreCase(today))) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginNewActivity.this, R.style.MyAlertDialogStyle);
                                alertDialog.setMessage(message);
                                alertDialog.setPositiveButton(R.string.COMMON_BTN_DISMISS, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismiss records this build's version id, so the reminder
                                        // stays away until the app's version id changes.
                                        SharedPreferences.Editor editor = getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE).edit();
                                        editor.putString(ContisMobileApp.KEY_DISMISSED_UPDATE_VERSION, (ApiConfig.getMobileAppVersionId() + ""));
                                        editor.commit();

                                        promptFingerprintSetup();
                                    }
                                });
                                alertDialog.setNeutralButton(R.string.COMMON_BTN_REMIND_ME, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Remind Me records today's date, so the reminder returns
                                        // on the next day.
                                        String today = AppUtils.formatDate(new Date(), "yyyy-MM-dd");

                                        SharedPreferences.Editor editor = getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE).edit();
                                        editor.putString(ContisMobileApp.KEY_UPDATE_REMIND_DATE, today);
                                        editor.commit();

                                        promptFingerprintSetup();
                                    }
                                });
                                alertDialog.setNegativeButton(R.string.COMMON_BTN_UPGRADE_NOW, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The store page is opened through a market: URI. If no
                                        // activity can handle it, the exception is reported and
                                        // the dialog stays closed without another attempt.
                                        ApiConfig.getPlayStoreUrl();

                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.brarovan.smartcash")));
                                        } catch (ActivityNotFoundException anfe) {
                                            getApp().handleException(anfe);
                                        }
                                    }
                                });

                                AlertDialog alert = alertDialog.create();
                                // The dialog cannot be cancelled, so the user must pick one of the
                                // three buttons. Dismiss and Remind Me then continue to
                                // promptFingerprintSetup.
                                alert.setCancelable(false);
                                alert.show();
                            } else {
                                if (pendingClickedView != null)
                                    handleButtonClick(pendingClickedView);
                                else
                                    promptFingerprintSetup();
                            }
                        } else {
                            // The reminder is not needed for this version, so the click that
                            // triggered the check runs now, or, if there was none, the automatic
                            // fingerprint prompt starts.
                            if (pendingClickedView != null)
                                handleButtonClick(pendingClickedView);
                            else
                                promptFingerprintSetup();
                        }
                    } else {
                        if (apiResult.getMessage().equalsIgnoreCase("990")) {
                            // Storing the message makes checkServerStatus show this upgrade dialog
                            // for every later click instead of running it.
                            getApp().mandatoryUpdateMessage = message;

                            showUpgradeDialog(message);
                        } else {
                            if (pendingClickedView != null)
                                handleButtonClick(pendingClickedView);
                            else
                                promptFingerprintSetup();
                        }
                    }
                } else {
                    // A success without a message: the parked click is replayed, or the
                    // fingerprint prompt starts when none is parked.
                    loginRequested = true;

                    if (pendingClickedView == null) {
                        promptFingerprintSetup();
                        requestComplete = false;
                    } else {
                        // The progress dialog is closed before the replay, and requestComplete
                        // stays true so it is not closed again afterwards. This leaves open any
                        // progress dialog that the replayed action starts.
                        getApp().hideProgress();

                        handleButtonClick(pendingClickedView);
                    }
                }
            } else {
                // On failure appVersionChecked stays false, so the next click fetches the status again.
                // The parked view stays set but is not replayed.
                requestComplete = false;
            }

            if (!requestComplete) {
                getApp().hideProgress();
            }
        }

        protected void handleProgress(ApiResult... progress) {
        }

        @Override
        protected ApiResult doInBackground(AppVersionCheckRequest... params) {
            return request(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
            handleProgress(progress);
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            handleResult(apiResult);
        }
    }

    /**
     * Returns false as soon as one requested permission is not granted. Below API 23, or with a
     * null context or permission list, it returns true without checking.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /*LoginCallback*/

    @Override
    public void onError(final int errorId, final CharSequence errString, final boolean isHardError) {
        // Fingerprint failure callback. The message is logged under the tag onAuthFailed.
        Log.e("onAuthFailed", (String) errString);

        // A hard error with any id other than 5 wipes the saved credentials, so fingerprint login
        // stays off until they are saved again. A soft error during enrolment
        // (fingerprintLoginPending false) still finishes the login that already succeeded.
        if (isHardError) {
            if (errorId != 5)
                getApp().saveCredentials("");
        } else if (!fingerprintLoginPending) {
            onLoginSuccess(getApp().getCardHolder());
        }
    }

    /**
     * Tab taps switch panels at once. Every other click is parked and goes through
     * checkServerStatus. If the check is already settled, the click runs now; otherwise
     * ServerStatusTask replays it later.
     */
    @Override
    public void onClick(final View view) {
        if (view.equals(loginTab)) {
            showTab(0);
        } else if (view.equals(quickAccessTab)) {
            showTab(1);
        } else {
            pendingClickedView = view;

            boolean requestComplete = checkServerStatus();

            if (requestComplete) {
                handleButtonClick(view);
            }
        }
    }

    /*TextWatcher*/
    @Override
    public void afterTextChanged(Editable Input) {
        // Reacts only to non-empty text, so the setText("") calls in clearMPinFields and
        // moveMPinFocus do not move focus. Focus, not the Editable, tells which field changed.
        if (Input.length() > 0) {
            if (mPinDigit1.hasFocus()) {
                moveMPinFocus(mPinDigit1, false);
            } else if (mPinDigit2.hasFocus()) {
                moveMPinFocus(mPinDigit2, false);
            } else if (mPinDigit3.hasFocus()) {
                moveMPinFocus(mPinDigit3, false);
            } else if (mPinDigit4.hasFocus()) {
                moveMPinFocus(mPinDigit4, false);
            } else if (mPinDigit5.hasFocus()) {
                moveMPinFocus(mPinDigit5, false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {

    }

    /**
     * Empties all five digit fields and puts focus back on the first one, so PIN entry starts
     * again from the left.
     */
    public void clearMPinFields() {
        mPinDigit1.setText("");
        mPinDigit2.setText("");
        mPinDigit3.setText("");
        mPinDigit4.setText("");
        mPinDigit5.setText("");
        mPinDigit1.requestFocus();
    }

    /**
     * Closes the progress dialog and picks the next screen from two card-holder flags. When the
     * credentials are not default and a security answer is required, HomeActivity starts with the
     * task cleared. Default credentials open the change-username screen, which is passed the
     * security-answer flag. Any other case opens the security question screen.
     */
    public void onLoginSuccess(CardHolder cardHolder) {
        getApp().hideProgress();

        if (!cardHolder.getIsDefaultCredentials() && cardHolder.getIsSecurityAnswerRequired()) {
            Intent i = new Intent();
            i.setClass(getApplicationContext(), HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK removes this login screen and everything else from
            // the task, so Back from home does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (cardHolder.getIsDefaultCredentials()) {
            openChangeUsername(cardHolder.getIsSecurityAnswerRequired());
        } else {
            openSecurityQuestion();
        }
    }

    /**
     * SECURITY_ANSWER_REQUIRED passes the card holder's flag on to the change-username screen.
     */
    public void openChangeUsername(boolean isSecurityAnswerRequired) {
        Intent i = new Intent();
        i.putExtra("SECURITY_ANSWER_REQUIRED", isSecurityAnswerRequired);
        i.setClass(getApplicationContext(), ChangeUsernameActivity.class);
        startActivity(i);
    }

    public void openSecurityQuestion() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), SecurityQuestionActivity.class);
        startActivity(i);
    }

    /**
     * Shows a single-button dialog whose button opens the store page, first through the market:
     * URI and then through ApiConfig's store URL when no app handles that URI. It then finishes
     * this activity, so the user cannot go on using the screen.
     */
    public void showUpgradeDialog(String message) {
        AppUtils.showDialogWithButton(this,
                "",
                message,
                ResourceHelper.getString(getResources(), R.string.COMMON_BTN_UPGRADE_NOW),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = ApiConfig.getPlayStoreUrl();

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.brarovan.smartcash")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }

                        finish();
                    }
                });
    }

    /**
     * Password-style mPIN login. It builds a LoginRequest of type MPinLogin with the PIN, the
     * scheme code and a full AppDeviceInfo description of the device and install, and runs it
     * through MPinLoginTask, which uses the same login call as the password path.
     */
    public void loginWithMPin(String pin) {
        try {
            BankingRequests request = getApp().getBankingRequests(false);

            // createApiClient may return null, in which case no request is sent and no progress
            // dialog is shown.
            if (request != null) {
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setLoginTypeId(AppConstants.LoginMethod.MPinLogin.getCode());
                loginRequest.setMPin(pin);
                loginRequest.setSchemeCode(ApiConfig.getSchemeCode());

                AppDeviceInfo appDeviceInfo = new AppDeviceInfo();
                appDeviceInfo.setMobileGroupId(ApiConfig.getProductTypeCode());
                appDeviceInfo.setAppName(ApiConfig.getProductCode());
                appDeviceInfo.setAppVersion(DeviceInfo.getVersion());
                appDeviceInfo.setMobileOsVersion(DeviceInfo.getOsVersion());
                appDeviceInfo.setDeviceInformation(DeviceInfo.getDeviceDescription());
                appDeviceInfo.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
                appDeviceInfo.setSchemeCode(ApiConfig.getSchemeCode());
                appDeviceInfo.setDeviceTypeId(AppConstants.Platform.Android.getCode());
                appDeviceInfo.setDeviceName(DeviceInfo.getDeviceName());
                appDeviceInfo.setDeviceIdentifier(AppUtils.getDeviceId(getApplicationContext()));
                appDeviceInfo.setApplicationId(AppUtils.getInstallId(getApplicationContext()));

                loginRequest.setMobileInfo(appDeviceInfo);

                getApp().showProgress(this);

                new LoginNewActivity.MPinLoginTask(request, loginRequest).execute(loginRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
        }
    }

    /**
     * Failure callback from the fingerprint flow. An empty message is ignored. A message marked
     * for display is shown. Otherwise, during enrolment only (fingerprintLoginPending false), the
     * already completed login continues to the next screen.
     */
    @Override
    public void onFailure(String message, boolean showAsMessage) {
        if (message.isEmpty()) return;
        if (showAsMessage) {
            AppUtils.showMessage(this, message);
        } else if (!fingerprintLoginPending) {
            onLoginSuccess(getApp().getCardHolder());
        }
    }

    /**
     * Called when the fingerprint scan succeeds. For a login scan, the saved credentials are sent
     * as the PIN of a fingerprint-type login. For an enrolment scan, a confirmation is shown; on
     * OK it creates the fingerprint key (API 23 and up), saves the mPIN as the credentials and
     * continues to the next screen.
     */
    @Override
    public void onSuccess(boolean isFingerprintBacked) {
        if (isFingerprintBacked) {
            loginWithMPinOrFingerprint(getApp().getSavedCredentials(), true);
        } else {
            AppUtils.showConfirmDialog(this,
                    "",
                    ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_REG_TOUCH_ID_SUCCESS),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                createFingerprintKey();
                            }

                            // getMPin reads the digit fields at this moment, so they must still
                            // hold the PIN that was just used. onResume skips clearing them while
                            // the fingerprint or terms dialog is visible for that reason. With too
                            // few digits, getMPin shows its error and an empty string is saved.
                            getApp().saveCredentials(getMPin());

                            onLoginSuccess(getApp().getCardHolder());
                        }
                    });
        }
    }

    /*END LoginCallback*/

    public void loginWithMPinOrFingerprint(String pin, boolean isFingerprinted) {
        // Sends a MobileLoginRequest to the loginMpin call, with the pin and device details set as
        // flat fields. The login type is FingerPrintLogin when isFingerprinted is true and
        // MPinLogin otherwise. This is the path a successful fingerprint scan takes, with the
        // saved credentials as the pin.
        try {
            BankingRequests request = getApp().getBankingRequests(false);

            if (request != null) {
                MobileLoginRequest loginRequest = new MobileLoginRequest();
                loginRequest.setAppName(ApiConfig.getProductCode());
                loginRequest.setAppVersion(DeviceInfo.getVersion());
                loginRequest.setApplicationId(AppUtils.getInstallId(getApplicationContext()));
                loginRequest.setDeviceId(AppUtils.getDeviceId(getApplicationContext()));
                loginRequest.setMPin(pin);
                loginRequest.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
                loginRequest.setMobileGroupId(ApiConfig.getProductTypeCode());
                loginRequest.setMobileOsVersion(DeviceInfo.getOsVersion());
                loginRequest.setDeviceInformation(DeviceInfo.getDeviceDescription());
                loginRequest.setSchemeCode(ApiConfig.getSchemeCode());
                loginRequest.setDeviceTypeId(AppConstants.Platform.Android.getCode());
                loginRequest.setDeviceName(DeviceInfo.getDeviceName());
                loginRequest.setLoginTypeId(isFingerprinted ? AppConstants.LoginMethod.FingerPrintLogin.getCode() : AppConstants.LoginMethod.MPinLogin.getCode());

                getApp().showProgress(this);

                new LoginNewActivity.FingerprintLoginTask(request, isFingerprinted).execute(loginRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(LoginNewActivity.this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Runs the mobile login call off the UI thread. On the UI thread it stores the session, then
     * either continues or offers fingerprint registration. On failure it handles an mPIN that no
     * longer matches.
     */
    private class FingerprintLoginTask extends AsyncTask<MobileLoginRequest, ApiResult, ApiResult> {
        BankingRequests bankingRequests = null;
        boolean isFingerprinted = false;

        public FingerprintLoginTask(BankingRequests bankingRequests, boolean isFingerprinted) {
            this.bankingRequests = bankingRequests;
            this.isFingerprinted = isFingerprinted;
        }

        protected ApiResult request(MobileLoginRequest... loginRequest) {
            try {
                return bankingRequests.loginMpin(loginRequest[0]);
            } catch (JSONException e) {
                getApp().handleException(e);

                return null;
            }
        }

        /**
         * requestComplete becomes true only when a card holder comes back. The progress dialog is
         * then closed inside the success branch, and the final check closes it on every other
         * path.
         */
        protected void handleResult(ApiResult apiResult) {
            boolean requestComplete = false;

            if (apiResult.isSuccess()) {
                if (apiResult.getResponse() != null) {
                    requestComplete = true;

                    final CardHolder cardHolder = (CardHolder) apiResult.getResponse();

                    // Copies card-holder fields into the app object. Several setter names do not
                    // match the getter that feeds them, so any change here has to keep the same
                    // pairs as the other login tasks.
                    getApp().setSecurityKey(cardHolder.getSecurityKey());
                    getApp().setToken(cardHolder.getToken());
                    getApp().setLoggedIn(true);
                    getApp().setCardHolderId(cardHolder.getCardHolderId());
                    getApp().setSchemeAccountNumber(cardHolder.getSchemeClientAccountNumber());
                    getApp().setUserName(cardHolder.getUserName());
                    getApp().setMobileDataVersion(cardHolder.getMobileDataVersion());
                    getApp().setSchemeAccountName(cardHolder.getSchemeClientAccountNumberFullName());
                    getApp().setSchemeSortCode(cardHolder.getSchemeClientSortCode());
                    getApp().setSchemeDisplaySortCode(cardHolder.getSchemeClientDisplaySortCode());
                    getApp().setSchemeSupportMultipleSortCode(cardHolder.isSchemeSupportMultipleSortCode());
                    getApp().setSortCodeHeaderText(cardHolder.getSortCodeHeaderText());

                    getApp().setAddress(cardHolder.getAddress());

                    // Storing the full name through saveRememberedName is what makes hasRememberedName
                    // true afterwards. That selects the quick-access tab in onResume and fills
                    // usernameLabel.
                    getApp().saveRememberedName(cardHolder.getFullName());
                    getApp().setCardHolder(cardHolder);

                    getApp().setMpinEnabled(true);

                    getApp().hideProgress();

                    // For a fingerprint login, or when a fingerprint and saved credentials already
                    // exist, it goes straight on. With a fingerprint enrolled but no saved
                    // credentials, it asks once to register, unless remember-me is already set.
                    // With no enrolled fingerprint, it goes straight on.
                    if (isFingerprinted || (hasFingerprintEnrolled() && getApp().hasSavedCredentials())) {
                        onLoginSuccess(cardHolder);
                    } else if (hasFingerprintEnrolled() && !getApp().hasSavedCredentials()) {
                        if (!getApp().isRememberMeEnabled()) {
                            AppUtils.showDialogWithTwoButtons(LoginNewActivity.this,
                                    "",
                                    ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_REG_TOUCH_ID),
                                    ResourceHelper.getString(getResources(), R.string.DD_BTN_YES),
                                    ResourceHelper.getString(getResources(), R.string.DD_BTN_NO),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Yes shows the terms dialog. Agreeing starts an
                                            // enrolment scan (see onAgree), and that scan's
                                            // onSuccess saves the credentials and finishes the
                                            // login.
                                            showTermsDialog(false);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // No sets remember-me, so later logins stop asking to
                                            // register the fingerprint, and then continues to the
                                            // next screen.
                                            getApp().saveRememberMe(true);

                                            onLoginSuccess(cardHolder);
                                        }
                                    });
                        } else {
                            onLoginSuccess(cardHolder);
                        }
                    } else if (!hasFingerprintEnrolled()) {
                        onLoginSuccess(cardHolder);
                    }
                } else {
                    if (apiResult.getCode() != null && !apiResult.getCode().isEmpty()) {
                        // The digit fields are cleared for every failure that carries a message,
                        // so the user re-enters the PIN.
                        clearMPinFields();

                        if (apiResult.getMessage().equals("235")) {
                            String errorMessage = apiResult.getCode();

                            if (isFingerprinted) {
                                // For a fingerprint login, the server's text is replaced by the
                                // app's mPIN-changed message, formatted with the app name.
                                errorMessage = ResourceHelper.getFormattedString(getResources(), R.string.LOGIN_ERR_MPIN_CHANGED, ResourceHelper.getString(getResources(), R.string.app_name));
                            }

                            AppUtils.showConfirmDialog(LoginNewActivity.this,
                                    "",
                                    errorMessage,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming resets the quick-access state: the
                                            // session token, saved credentials and remember-me are
                                            // cleared, and the mPIN and fingerprint flags are set.
                                            // initViews then rebuilds the screen, and the cleared
                                            // session token changes what the panels show.
                                            getApp().setMpinEnabled(true);
                                            getApp().saveRememberedName("");
                                            getApp().setFingerprintEnabled(true);
                                            getApp().saveCredentials("");
                                            getApp().saveRememberMe(false);

                                            initViews();
                                        }
                                    });
                        } else {
                            // Other failures show the server message for a PIN login. For a
                            // fingerprint login they show the mPIN-changed message and, on
                            // confirm, drop the saved credentials and remember-me, so the stale
                            // stored PIN is not sent again.
                            if (!isFingerprinted)
                                AppUtils.showMessage(LoginNewActivity.this, apiResult.getCode());
                            else
                                AppUtils.showConfirmDialog(LoginNewActivity.this,
                                        "",
                                        ResourceHelper.getFormattedString(getResources(), R.string.LOGIN_ERR_MPIN_CHANGED, ResourceHelper.getString(getResources(), R.string.app_name)),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getApp().saveCredentials("");
                                                getApp().saveRememberMe(false);
                                            }
                                        });
                        }
                    }
                }
            }

            // Covers failures, and results without a card holder, where no branch above closed the
            // progress dialog.
            if (!requestComplete) {
                getApp().hideProgress();
            }
        }

        protected void handleProgress(ApiResult... progress) {
        }

        @Override
        protected ApiResult doInBackground(MobileLoginRequest... params) {
            return request(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
            handleProgress(progress);
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            handleResult(apiResult);
        }
    }

    /**
     * Closes the progress, fingerprint and terms dialogs when the screen leaves the foreground, so
     * none of them is left attached to a paused activity. fingerprintDialog is inherited.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Stop progress
        getApp().hideProgress();

        if (fingerprintDialog != null) {
            if (fingerprintDialog.isVisible()) {
                fingerprintDialog.dismiss();
            }
        }

        if (termsDialog != null) {
            if (termsDialog.isVisible()) {
                termsDialog.dismiss();
            }
        }
    }

    /**
     * Runs the username and password login. The server may answer directly with a card holder, or
     * ask for strong customer authentication, in which case the OTP dialog takes over before the
     * same session setup runs.
     */
    private class OtpLoginTask extends AsyncTask<LoginRequest, ApiResult, ApiResult> {
        BankingRequests bankingRequests;
        LoginRequest loginRequest;

        OtpLoginTask(BankingRequests request, LoginRequest loginRequest) {
            this.bankingRequests = request;
            this.loginRequest = loginRequest;
        }

        protected ApiResult request(LoginRequest... value) {
            try {
                return bankingRequests.loginOneFactor(value[0]);
            } catch (JSONException e) {
                getApp().handleException(e);

                return null;
            }
        }

        /**
         * On success with a card holder, it stores the session and routes the way onLoginSuccess
         * does, but without touching the session token or the fingerprint state. A success without
         * a card holder shows the server message and clears only the password. A failure with
         * scaRequiredCode and tokens opens the OTP dialog. Any other failure only closes the
         * progress dialog.
         */
        protected void handleResult(ApiResult apiResult) {
            getApp().hideProgress();

            if (apiResult.isSuccess()) {
                if (apiResult.getResponse() != null) {
                    CardHolder cardHolder = (CardHolder) apiResult.getResponse();

                    getApp().setLoggedIn(true);
                    getApp().setSecurityKey(cardHolder.getSecurityKey());
                    getApp().setToken(cardHolder.getToken());
                    getApp().setCardHolderId(cardHolder.getCardHolderId());
                    getApp().setSchemeAccountNumber(cardHolder.getSchemeClientAccountNumber());
                    // The username comes from the input field, which still holds the typed text
                    // here. The fields are cleared further down.
                    getApp().setUserName(usernameInput.getEditText().getText().toString());
                    getApp().setMobileDataVersion(cardHolder.getMobileDataVersion());
                    getApp().setSchemeAccountName(cardHolder.getSchemeClientAccountNumberFullName());
                    getApp().setSchemeSortCode(cardHolder.getSchemeClientSortCode());
                    getApp().setSchemeDisplaySortCode(cardHolder.getSchemeClientDisplaySortCode());
                    getApp().setSchemeSupportMultipleSortCode(cardHolder.isSchemeSupportMultipleSortCode());
                    getApp().setSortCodeHeaderText(cardHolder.getSortCodeHeaderText());

                    getApp().setAddress(cardHolder.getAddress());
                    getApp().setCardHolder(cardHolder);

                    getApp().setTutorialShown(true);

                    getApp().hideProgress();

                    if (!cardHolder.getIsDefaultCredentials() && cardHolder.getIsSecurityAnswerRequired()) {
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else if (cardHolder.getIsDefaultCredentials()) {
                        openChangeUsername(cardHolder.getIsSecurityAnswerRequired());
                    } else {
                        openSecurityQuestion();
                    }

                    // Both fields are cleared after the next activity has been started, so neither
                    // value is left on screen behind it.
                    passwordInput.getEditText().setText("");
                    usernameInput.getEditText().setText("");
                } else {
                    if (apiResult.getCode() != null && !apiResult.getCode().isEmpty()) {
                        AppUtils.showMessage(LoginNewActivity.this, apiResult.getCode());

                        passwordInput.getEditText().setText("");
                    }
                }
            } else {
                // The code is compared as a string. Both the code and a non-null response, cast to
                // AuthTokens below, are needed before the OTP dialog opens.
                if (apiResult.getMessage().equals("" + BankingRequests.scaRequiredCode) && apiResult.getResponse() != null) {
                    // The fields are cleared before the OTP dialog opens. onVerified therefore
                    // reads the username from the captured loginRequest, and the password is
                    // passed to showDetailedOtp from there as well.
                    passwordInput.getEditText().setText("");
                    usernameInput.getEditText().setText("");

                    hideKeyboard();

                    showDetailedOtp(new OnVerifiedListener() {

                        @Override
                        public void onVerified(Dialog dialog, String value, String type, BaseDataInfo data) {
                            hideKeyboard();

                            CardHolder cardHolder = (CardHolder) data;

                            getApp().setLoggedIn(true);
                            getApp().setSecurityKey(cardHolder.getSecurityKey());
                            getApp().setToken(cardHolder.getToken());
                            getApp().setCardHolderId(cardHolder.getCardHolderId());
                            getApp().setSchemeAccountNumber(cardHolder.getSchemeClientAccountNumber());
                            // Taken from the request rather than the emptied input field, because
                            // the text field was cleared before the OTP dialog opened.
                            getApp().setUserName(loginRequest.getUserName());
                            getApp().setMobileDataVersion(cardHolder.getMobileDataVersion());
                            getApp().setSchemeAccountName(cardHolder.getSchemeClientAccountNumberFullName());
                            getApp().setSchemeSortCode(cardHolder.getSchemeClientSortCode());
                            getApp().setSchemeDisplaySortCode(cardHolder.getSchemeClientDisplaySortCode());
                            getApp().setSchemeSupportMultipleSortCode(cardHolder.isSchemeSupportMultipleSortCode());
                            getApp().setSortCodeHeaderText(cardHolder.getSortCodeHeaderText());

                            getApp().setAddress(cardHolder.getAddress());
                            getApp().setCardHolder(cardHolder);

                            getApp().setTutorialShown(true);

                            getApp().hideProgress();

                            if (!cardHolder.getIsDefaultCredentials() && cardHolder.getIsSecurityAnswerRequired()) {
                                Intent i = new Intent();
                                i.setClass(getApplicationContext(), HomeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else if (cardHolder.getIsDefaultCredentials()) {
                                openChangeUsername(cardHolder.getIsSecurityAnswerRequired());
                            } else {
                                openSecurityQuestion();
                            }

                            passwordInput.getEditText().setText("");
                            usernameInput.getEditText().setText("");
                        }
                    },
                    apiResult.getScaInfo(),
                    (AuthTokens) apiResult.getResponse(),
                    loginRequest.getUserName(),
                    loginRequest.getPassword());
                }
            }
        }

        @Override
        protected ApiResult doInBackground(LoginRequest... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            handleResult(apiResult);
        }
    }

    /**
     * Runs the mPIN LoginRequest through the login call. The direct-success path mirrors
     * OtpLoginTask. The strong-authentication path also saves the session token and may offer
     * fingerprint registration after the OTP is verified.
     */
    private class MPinLoginTask extends AsyncTask<LoginRequest, ApiResult, ApiResult> {
        BankingRequests bankingRequests = null;
        LoginRequest loginRequest = null;

        public MPinLoginTask(BankingRequests bankingRequests, LoginRequest loginRequest) {
            this.bankingRequests = bankingRequests;
            this.loginRequest = loginRequest;
        }

        protected ApiResult request(LoginRequest... value) {
            try {
                return bankingRequests.loginOneFactor(value[0]);
            } catch (JSONException e) {
                getApp().handleException(e);

                return null;
            }
        }

        /**
         * As in FingerprintLoginTask, requestComplete is true only on a direct success with a card
         * holder. The SCA branch leaves it false, so the progress dialog closes before the user
         * works in the OTP dialog.
         */
        protected void handleResult(ApiResult apiResult) {
            boolean requestComplete = false;

            if (apiResult.isSuccess()) {
                if (apiResult.getResponse() != null) {
                    requestComplete = true;

                    CardHolder cardHolder = (CardHolder) apiResult.getResponse();

                    getApp().setLoggedIn(true);
                    getApp().setSecurityKey(cardHolder.getSecurityKey());
                    getApp().setToken(cardHolder.getToken());
                    getApp().setCardHolderId(cardHolder.getCardHolderId());
                    getApp().setSchemeAccountNumber(cardHolder.getSchemeClientAccountNumber());
                    getApp().setUserName(cardHolder.getUserName());
                    getApp().setMobileDataVersion(cardHolder.getMobileDataVersion());
                    getApp().setSchemeAccountName(cardHolder.getSchemeClientAccountNumberFullName());
                    getApp().setSchemeSortCode(cardHolder.getSchemeClientSortCode());
                    getApp().setSchemeDisplaySortCode(cardHolder.getSchemeClientDisplaySortCode());
                    getApp().setSchemeSupportMultipleSortCode(cardHolder.isSchemeSupportMultipleSortCode());
                    getApp().setSortCodeHeaderText(cardHolder.getSortCodeHeaderText());

                    getApp().setAddress(cardHolder.getAddress());
                    getApp().setCardHolder(cardHolder);

                    getApp().setTutorialShown(true);

                    getApp().hideProgress();

                    if (!cardHolder.getIsDefaultCredentials() && cardHolder.getIsSecurityAnswerRequired()) {
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else if (cardHolder.getIsDefaultCredentials()) {
                        openChangeUsername(cardHolder.getIsSecurityAnswerRequired());
                    } else {
                        openSecurityQuestion();
                    }

                    passwordInput.getEditText().setText("");
                    usernameInput.getEditText().setText("");
                } else {
                    if (apiResult.getCode() != null && !apiResult.getCode().isEmpty()) {
                        AppUtils.showMessage(LoginNewActivity.this, apiResult.getCode());

                        passwordInput.getEditText().setText("");
                        // A refused mPIN is typed again from the first digit.
                        clearMPinFields();
                    }
                }
            } else {
                // When strong authentication is required, the keyboard is hidden and
                // showDetailedOtp gets the SCA info, the tokens and the request's username and
                // password. Everything after that happens in onVerified.
                if (apiResult.getMessage().equals("" + BankingRequests.scaRequiredCode) && apiResult.getResponse() != null) {
                    hideKeyboard();

                    showDetailedOtp(new OnVerifiedListener() {
                        @Override
                        public void onVerified(Dialog dialog, String value, String type, BaseDataInfo data) {
                            final CardHolder cardHolder = (CardHolder) data;

                            getApp().setSecurityKey(cardHolder.getSecurityKey());
                            getApp().setToken(cardHolder.getToken());
                            getApp().setLoggedIn(true);
                            getApp().setCardHolderId(cardHolder.getCardHolderId());
                            getApp().setSchemeAccountNumber(cardHolder.getSchemeClientAccountNumber());
                            getApp().setUserName(cardHolder.getUserName());
                            getApp().setMobileDataVersion(cardHolder.getMobileDataVersion());
                            getApp().setSchemeAccountName(cardHolder.getSchemeClientAccountNumberFullName());
                            getApp().setSchemeSortCode(cardHolder.getSchemeClientSortCode());
                            getApp().setSchemeDisplaySortCode(cardHolder.getSchemeClientDisplaySortCode());
                            getApp().setSchemeSupportMultipleSortCode(cardHolder.isSchemeSupportMultipleSortCode());
                            getApp().setSortCodeHeaderText(cardHolder.getSortCodeHeaderText());

                            getApp().setAddress(cardHolder.getAddress());
                            // Storing the full name as the session token keeps the quick-access
                            // panel selected on the next onResume, as in FingerprintLoginTask.
                            getApp().saveRememberedName(cardHolder.getFullName());
                            getApp().setCardHolder(cardHolder);

                            getApp().setMpinEnabled(true);

                            getApp().hideProgress();

                            // Offers fingerprint registration when a finger is enrolled, no
                            // credentials are saved and remember-me is off, then returns so that
                            // the dialog's buttons decide what happens next. In every other case
                            // it continues straight to onLoginSuccess.
                            if (!hasFingerprintEnrolled() || !getApp().hasSavedCredentials()) {
                                if (hasFingerprintEnrolled() && !getApp().hasSavedCredentials()) {
                                    if (!getApp().isRememberMeEnabled()) {
                                        AppUtils.showDialogWithTwoButtons(LoginNewActivity.this,
                                                "",
                                                ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_REG_TOUCH_ID),
                                                ResourceHelper.getString(getResources(), R.string.DD_BTN_YES),
                                                ResourceHelper.getString(getResources(), R.string.DD_BTN_NO),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        showTermsDialog(false);
                                                    }
                                                },
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        getApp().saveRememberMe(true);

                                                        onLoginSuccess(cardHolder);
                                                    }
                                                });

                                        return;
                                    }
                                } else if (hasFingerprintEnrolled()) {
                                    return;
                                }
                            }

                            onLoginSuccess(cardHolder);
                        }
                    },
                    apiResult.getScaInfo(),
                    (AuthTokens) apiResult.getResponse(),
                    loginRequest.getUserName(),
                    loginRequest.getPassword());
                }
            }

            // Closes the progress dialog for failures, the SCA hand-off and results without a card
            // holder.
            if (!requestComplete) {
                getApp().hideProgress();
            }
        }

        protected void handleProgress(ApiResult... progress) {
        }

        @Override
        protected ApiResult doInBackground(LoginRequest... params) {
            return request(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
            handleProgress(progress);
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            handleResult(apiResult);
        }
    }

    /**
     * Sends the typed username and password with the scheme code and the AppDeviceInfo device
     * block through OtpLoginTask. It is only reached from the login button after both fields were
     * checked as non-empty and READ_PHONE_STATE was confirmed.
     */
    public void submitLogin() {
        try {
            BankingRequests request = getApp().getBankingRequests(false);

            if (request != null) {
                LoginRequest loginRequest = new LoginRequest();
                // The login type is the literal 15 here, while the mPIN paths take their type from
                // AppConstants.LoginMethod.
                loginRequest.setLoginTypeId(15);
                loginRequest.setPassword(passwordInput.getEditText().getText().toString());
                loginRequest.setUserName(usernameInput.getEditText().getText().toString());
                loginRequest.setSchemeCode(ApiConfig.getSchemeCode());

                AppDeviceInfo appDeviceInfo = new AppDeviceInfo();
                appDeviceInfo.setMobileGroupId(ApiConfig.getProductTypeCode());
                appDeviceInfo.setAppName(ApiConfig.getProductCode());
                appDeviceInfo.setAppVersion(DeviceInfo.getVersion());
                appDeviceInfo.setMobileOsVersion(DeviceInfo.getOsVersion());
                appDeviceInfo.setDeviceInformation(DeviceInfo.getDeviceDescription());
                appDeviceInfo.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
                appDeviceInfo.setSchemeCode(ApiConfig.getSchemeCode());
                appDeviceInfo.setDeviceTypeId(AppConstants.Platform.Android.getCode());
                appDeviceInfo.setDeviceName(DeviceInfo.getDeviceName());
                appDeviceInfo.setDeviceIdentifier(AppUtils.getDeviceId(getApplicationContext()));
                appDeviceInfo.setApplicationId(AppUtils.getInstallId(getApplicationContext()));

                loginRequest.setMobileInfo(appDeviceInfo);

                getApp().showProgress(this);

                new LoginNewActivity.OtpLoginTask(request, loginRequest).execute(loginRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
        }
    }

    /**
     * Runs on every return to the screen. It stops early on a rooted device. Otherwise it sets
     * focus, clears the password, clears the mPIN unless a fingerprint or terms dialog is still
     * open, picks the tab from the session token, starts the automatic fingerprint prompt if the
     * version check is already settled, and shows a pending session-expired message once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkRootedDevice()) {
            return;
        }

        View currentFocus;
        // Focus goes to the username when it is empty, otherwise to the password, which is emptied
        // on the next line.
        if (usernameInput.getEditText().getText().toString().isEmpty()) {
            currentFocus = usernameInput;
        } else {
            currentFocus = passwordInput;
        }
        currentFocus.requestFocus();
        passwordInput.getEditText().setText("");

        // The digits are kept while an enrolment-related dialog is visible, because onSuccess
        // reads them with getMPin to save as credentials.
        if ((fingerprintDialog == null || !fingerprintDialog.isVisible()) &&
                (termsDialog == null || !termsDialog.isVisible())) {
            clearMPinFields();
        }

        // A stored session token means quick access has been set up, so that panel opens;
        // otherwise the password form opens.
        if (getApp().hasRememberedName())
            showTab(1);
        else
            showTab(0);

        // When the check is not settled, checkServerStatus has just started ServerStatusTask,
        // which calls promptFingerprintSetup itself when no click is parked.
        if (checkServerStatus()) {
            promptFingerprintSetup();
        }

        if (sessionExpired) {
            sessionExpired = false;

            AppUtils.showMessage(this, ResourceHelper.getString(this.getResources(), R.string.COMMON_ERR_SESSION_EXPIRE));
        }
    }

    /**
     * initFingerprint runs before the layout is set, on API 23 and later only. The permission
     * request is made before initViews, so its system dialog can appear while the views are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }

        setContentView(R.layout.activity_login_new);

        requestPhoneStatePermission();
        initViews();
        // A new instance started for an ended session shows the message as onNewIntent's would.
        sessionExpired = getIntent().getBooleanExtra("SESSION_EXPIRED", false);
    }

    //Moves focus between the mPIN digit fields
    @Override
    public void onFocusChange(View view, boolean isFocused) {
        moveMPinFocus(view, isFocused);
    }

    /**
     * Only records the expiry flag. onResume, which follows a new Intent, shows the message.
     * getIntent() still returns the launch Intent, because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("SESSION_EXPIRED", false))
            sessionExpired = true;

    }

    /**
     * Joins the trimmed text of the five digit fields. If the result does not match the
     * system_mpin_length resource, it shows the length error, clears the fields and returns an
     * empty string. Callers treat an empty result as "no PIN". For example, with the digits 1, 2,
     * blank, 4, 5 it returns "" after showing the error, whenever that length is five.
     */
    public String getMPin() {
        String pin = mPinDigit1.getText().toString().trim() +
                mPinDigit2.getText().toString().trim() +
                mPinDigit3.getText().toString().trim() +
                mPinDigit4.getText().toString().trim() +
                mPinDigit5.getText().toString().trim();

        if (pin.length() != getResources().getInteger(R.integer.system_mpin_length)) {
            AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.MPIN_ERR_MPIN_LENGTH));

            clearMPinFields();
            mPinDigit1.requestFocus();

            pin = "";
        }

        return pin;
    }

    /**
     * Shows the fingerprint terms as a dialog fragment that cannot be cancelled, so the user must
     * agree or disagree. The argument is passed to the dialog through setRememberChoice, and the
     * activity receives the answer through onAgree or onDisagree.
     */
    public void showTermsDialog(final boolean enable) {
        termsDialog = new FingerprintTermsDialog();
        termsDialog.setListener(this);
        termsDialog.setRememberChoice(enable);
        termsDialog.setCancelable(false);
        termsDialog.show(getFragmentManager(), "TERMS_DIALOG_FRAGMENT");
    }

    /**
     * With isUpgrade false, agreeing starts an enrolment scan on API 23 and later;
     * fingerprintLoginPending is false, so a soft failure still completes the login. With
     * isUpgrade true, it opens mPIN registration with FROM_FINGERPRINT set.
     */
    @Override
    public void onAgree(boolean isUpgrade) {
        if (!isUpgrade) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintLoginPending = false;
                authenticateWithFingerprint(false, this);
            }
        } else {
            Intent i = new Intent();
            i.setClass(getApplicationContext(), mPinRegistrationChoiceActivity.class);
            i.putExtra("FROM_FINGERPRINT", true);
            startActivity(i);
        }
    }

    /**
     * Starts an automatic fingerprint login only when handleFingerprintChanged reports no change,
     * a finger is enrolled, credentials are saved and the app is not marked as synced. Otherwise,
     * with no session token, it offers mPIN registration. handleFingerprintChanged is first in the
     * condition, so it runs on every call.
     */
    public void promptFingerprintSetup() {
        if (handleFingerprintChanged() || !hasFingerprintEnrolled() || !getApp().hasSavedCredentials() || getApp().isSynced()) {
            if (!getApp().hasRememberedName())
                showMPinNotRegisteredDialog();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintLoginPending = true;
                authenticateWithFingerprint(true, this);
            }
        }

        // The synced flag is cleared on every call, so it suppresses the automatic fingerprint
        // prompt only once.
        getApp().setSynced(false);
    }

    /**
     * Disagreeing during enrolment (isUpgrade false) still finishes the login that already
     * succeeded. With isUpgrade true, nothing happens and the user stays on this screen.
     */
    @Override
    public void onDisagree(boolean isUpgrade) {
        if (!isUpgrade) {
            onLoginSuccess(getApp().getCardHolder());
        }
    }

}
