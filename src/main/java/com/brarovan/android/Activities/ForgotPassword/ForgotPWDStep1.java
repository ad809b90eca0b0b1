/*
 * Collects a username or a card number, plus a date of birth, to start a password reset, then
 * opens ForgotPWDStep2 once a SecurityAnswer comes back. With a username, onClick goes straight to
 * submitResetRequest. With a card number, initSession first opens a session and stores its
 * security key and token on the app object; SessionInitTask then calls submitResetRequest, which
 * encrypts the card number with that key. The date field cannot be typed into: a tap opens a
 * DatePickerDialog, and onDateSet writes the date back in dd-MMM-yyyy, the same pattern that
 * showDatePicker and submitResetRequest parse.
 */
package com.brarovan.android.Activities.ForgotPassword;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CardLoginDetails;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.LoginResponse;
import com.brarovan.android.MobileHelpers.DataInfo.SecurityAnswer;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.support.AesCipher;
import com.brarovan.smartcash.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class ForgotPWDStep1 extends FingerprintActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    Button continueButton = null;
    TextView helpText = null;
    TextView orLabel = null;
    TextView dobLabel = null;

    TextInputLayout usernameLayout = null;
    TextInputLayout accountNumberLayout = null;
    TextInputLayout dobLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pwd_step1);

        initViews();
        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The intent targets the class of a ForgotPWDStep2 instance built with the response, and no
     * extras are added to it. Finishing this screen keeps it out of the back stack.
     */
    private void navigateToStep2(SecurityAnswer response) {
        ForgotPWDStep2 cardLogin = new ForgotPWDStep2(response);
        Intent intent1 = new Intent(this, cardLogin.getClass());
        startActivity(intent1);
        finish();
    }

    private void initViews() {
        //set toolbar options
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(this.getResources(), R.string.FP_LBL_FORGOT_TITLE));


        continueButton = (Button) findViewById(R.id.forgot_step1_btnContinue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        helpText = (TextView) findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_ENTER_UN_CN));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));

        orLabel = (TextView) findViewById(R.id.forgot_step1_lblOR);
        orLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        orLabel.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_OR));
        orLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        orLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        usernameLayout = (TextInputLayout) findViewById(R.id.forgot_step1_txtUsername);
        usernameLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        usernameLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        usernameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        usernameLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_USERNAME));

        accountNumberLayout = (TextInputLayout) findViewById(R.id.forgot_step1_txtAccountNumber);
        accountNumberLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        accountNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        accountNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        accountNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_CARD_LONG_NUMBER));

        dobLabel = (TextView) findViewById(R.id.forgot_step1_lblDOB);
        dobLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        dobLabel.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_DATE_OF_BIRTH));
        dobLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        dobLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        dobLayout = (TextInputLayout) findViewById(R.id.forgot_step1_txtDOB);
        dobLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        dobLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        dobLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        dobLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_DATE_OF_BIRTH));
        // The field stays enabled but cannot take focus, so a tap reaches onClick and opens the
        // picker instead of the keyboard.
        dobLayout.getEditText().setEnabled(true);
        dobLayout.getEditText().setFocusable(false);
        dobLayout.getEditText().setFocusableInTouchMode(false);
        dobLayout.getEditText().setOnClickListener(this);

    }

    private void setListeners() {
        continueButton.setOnClickListener(this);
        dobLayout.getEditText().setOnClickListener(this);
    }

    /**
     * Opens on today's date, or on the date already in the field parsed with the pattern onDateSet
     * writes; for example, 05-Mar-1990 opens on 5 March 1990.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        if (!dobLayout.getEditText().getText().toString().isEmpty()) {
            Date date = AppUtils.parseDate(dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy");
            now.setTime(date);
        }
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.datePickerTheme,
                this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // Before Lollipop the picker shows spinners only, with its calendar view hidden.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dpd.getDatePicker().setCalendarViewShown(false);
        }
        dpd.show();
    }

    /**
     * A non-empty username takes precedence. Otherwise the card number is AES-encrypted with the
     * app's security key, which SessionInitTask sets, so on the card path this must run after a
     * session exists.
     */
    private void submitResetRequest() {
        try {
            BankingRequests apiClient = getApp().getBankingRequests(false);
            if (apiClient != null) {
                CardLoginDetails resetRequestDetails = new CardLoginDetails();

                if (!usernameLayout.getEditText().getText().toString().isEmpty())
                    resetRequestDetails.setUserName(usernameLayout.getEditText().getText().toString());
                else {
                    try {
                        resetRequestDetails.setHashCardNumber(AesCipher.encrypt(accountNumberLayout.getEditText().getText().toString(),
                                getApp().getEncryptionKey()));
                    } catch (Exception ex) {
                        getApp().handleException(ex);
                        AppUtils.showMessage(this, "Something went wrong. Please try later.");
                    }
                }
                // Parsed with the same pattern onDateSet uses. The date, scheme code and product
                // type are sent on both the username and card paths.
                resetRequestDetails.setDob(AppUtils.parseDate(dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy"));
                resetRequestDetails.setSchemeCode(ApiConfig.getSchemeCode());
                resetRequestDetails.setMobileGroupId(ApiConfig.getProductTypeCode());

                // Shown here and hidden by PasswordResetTask.handleReset once the reply arrives.
                getApp().showProgress(this);

                PasswordResetTask passwordReset = new PasswordResetTask(apiClient);
                passwordReset.execute(resetRequestDetails);

            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Registers this device with its id, the Android platform and the scheme code to obtain a
     * session. Only the card-number path calls it, because the encryption key comes from this
     * response.
     */
    public void initSession() {
        try {
            BankingRequests apiClient = getApp().getBankingRequests(false);
            if (apiClient != null) {
                DeviceInfo deviceDetails = new DeviceInfo();
                deviceDetails.setTemporaryToken(AppUtils.getDeviceId(getApplicationContext()));
                deviceDetails.setDeviceData("Android");
                deviceDetails.setSchemeCode(ApiConfig.getSchemeCode());

                getApp().showProgress(this);
                SessionInitTask sessionInit = new SessionInitTask(apiClient);
                sessionInit.execute(deviceDetails);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    @Override
    public void onClick(View v) {
        // A date plus at least one identifier is required. A username alone resets directly, a
        // card number alone opens a session first, and when both are filled neither branch runs.
        if (v.equals(continueButton)) {
            if ((usernameLayout.getEditText().getText().toString().isEmpty() && accountNumberLayout.getEditText().getText().toString().isEmpty())
                    || (dobLayout.getEditText().getText().toString().isEmpty())) {
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.FP_ERR_ENTER_UN_OR_LCN));
            }
            else if (accountNumberLayout.getEditText().getText().toString().isEmpty() && !usernameLayout.getEditText().getText().toString().isEmpty()) {
                submitResetRequest();
            }
            else if (usernameLayout.getEditText().getText().toString().isEmpty() && !accountNumberLayout.getEditText().getText().toString().isEmpty()) {
                initSession();
            }
        } else if (v.equals(dobLayout.getEditText())) {
            showDatePicker();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, like Calendar's, so they pass straight through; for
        // example, year 1990, month 2, day 5 becomes 05-Mar-1990 in an English locale.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, month, day);
        calendar.setTimeZone(TimeZone.getDefault());
        String dob = AppUtils.formatDate(calendar.getTime(), "dd-MMM-yyyy");
        dobLayout.getEditText().setText(dob);
    }

    /**
     * Calls getRandomSecurityQuestion off the main thread and hands the result to handleReset on the
     * main thread.
     */
    private class PasswordResetTask extends AsyncTask<CardLoginDetails, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public PasswordResetTask(BankingRequests apiClient) {
            this.apiClient = apiClient;
        }

        /**
         * Returns null when the client throws JSONException; the exception is only logged.
         */
        protected ApiResult fetchReset(CardLoginDetails... params) {
            ApiResult result = null;
            try {
                result = this.apiClient.getRandomSecurityQuestion(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return result;
        }

        /**
         * A response body moves on to step two. A success that carries only a code shows the code
         * and clears all three fields for a new attempt, and the progress indicator is hidden in
         * every case.
         */
        protected void handleReset(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getResponse() != null) {
                    SecurityAnswer response = (SecurityAnswer) result.getResponse();
                    navigateToStep2(response);
                } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(ForgotPWDStep1.this, result.getCode());
                    accountNumberLayout.getEditText().setText("");
                    usernameLayout.getEditText().setText("");
                    dobLayout.getEditText().setText("");
                }
            }
            getApp().hideProgress();
        }

        protected void reportProgress(ApiResult... values) {
        }

        @Override
        protected ApiResult doInBackground(CardLoginDetails params[]) {
            return fetchReset(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleReset(result);
        }
    }

    /**
     * Calls getTemporaryToken off the main thread; handleSession then continues the card-number reset
     * on the main thread.
     */
    private class SessionInitTask extends AsyncTask<DeviceInfo, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public SessionInitTask(BankingRequests apiClient) {
            this.apiClient = apiClient;
        }

        /**
         * Returns null when the client throws JSONException; the exception is only logged.
         */
        protected ApiResult fetchSession(DeviceInfo... params) {
            ApiResult result = null;
            try {
                result = this.apiClient.getTemporaryToken(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return result;
        }

        protected void handleSession(ApiResult result) {
            boolean status = false;

            if (result != null && result.isSuccess()) {
                if (result.getResponse() != null) {
                    status = true;
                    LoginResponse sessionResponse = (LoginResponse) result.getResponse();
                    // The key and token are stored before submitResetRequest runs, so the card
                    // number is encrypted with the key from this session.
                    getApp().setSecurityKey(sessionResponse.getSecurityKey());
                    getApp().setToken(sessionResponse.getToken());
                    submitResetRequest();
                } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(ForgotPWDStep1.this, result.getCode());
                }
            }
            // on success the progress stays up for the reset request
            if (!status) {
                getApp().hideProgress();
            }
        }

        protected void reportProgress(ApiResult... values) {
        }

        @Override
        protected ApiResult doInBackground(DeviceInfo params[]) {
            return fetchSession(params);
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleSession(result);
        }

    }

}
