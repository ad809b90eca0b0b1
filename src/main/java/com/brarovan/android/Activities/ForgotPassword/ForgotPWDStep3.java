/*
 * Runs the third step of password recovery: it collects the card number, the card expiry month and
 * year, and the date of birth, then verifies them with the banking service in two chained calls.
 * The token and login id arrive as intent extras and are checked in onCreate. Continue validates
 * the fields in order and opens the picker of the first missing one. Once all are filled,
 * requestToken fetches a temporary token through RequestTokenTask, whose result stores the
 * security key and token on the app and then calls submitDetails. submitDetails encrypts the card
 * number, computes the expiry date and runs SubmitDetailsTask, which opens ForgotPWDStep4 on
 * success. One progress indicator spans both calls.
 */
package com.brarovan.android.Activities.ForgotPassword;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CardLoginDetails;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.LoginResponse;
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

public class ForgotPWDStep3 extends FingerprintActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener
{
    Button                      continueButton          = null;

    TextView                    helpText                = null;
    TextView                    expiryLabel             = null;
    TextView                    dobLabel                = null;

    TextInputLayout             cardNumberLayout         = null;

    TextInputLayout             expiryMonthLayout        = null;
    TextInputLayout             expiryYearLayout         = null;

    TextInputLayout             dobLayout                = null;


    /**
     * Read from the FP_TOKEN extra in onCreate and sent as the change-password token by
     * submitDetails.
     */
    String                      token                   = "";
    /**
     * Read from the FP_LOGINID extra. submitDetails parses it with Integer.parseInt, so it must
     * hold a decimal integer.
     */
    String                      loginId                 = "";

    /**
     * Zero-based index of the entry picked in the month dialog, used directly as a Calendar month,
     * and -1 until a month is picked. It is set together with the month field's text, so the
     * non-empty check in onClick guarantees it is 0 or more by the time getLastDayOfSelectedMonth
     * runs.
     */
    private int                 selectedMonth           = -1;


    /**
     * The three picker fields are enabled but not focusable. A tap never opens the keyboard; it
     * reaches onClick, which opens a dialog, so their text is only ever set by those dialogs.
     */
    private void initViews()
    {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceHelper.getString(getResources(), R.string.FP_LBL_FORGOT_TITLE));

        continueButton = (Button) findViewById(R.id.forgot_step3_btnContinue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(getResources(), R.string.FP_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        helpText = (TextView) findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_CARD_HOLDER_DETAIL));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));

        cardNumberLayout = (TextInputLayout) findViewById(R.id.forgot_step3_txtCardNumber);
        cardNumberLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        cardNumberLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        cardNumberLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        cardNumberLayout.setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_CARD_NUMBER));


        expiryLabel = (TextView) findViewById(R.id.forgot_step3_lblExpiryDate);
        expiryLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryLabel.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_EXPIRY_DATE));
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        expiryLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        expiryMonthLayout = (TextInputLayout) findViewById(R.id.forgot_step3_spnExpiryMonth);
        expiryMonthLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryMonthLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryMonthLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        expiryMonthLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_SELECT_MONTH));
        expiryMonthLayout.getEditText().setEnabled(true);
        expiryMonthLayout.getEditText().setFocusable(false);
        expiryMonthLayout.getEditText().setFocusableInTouchMode(false);
        expiryMonthLayout.getEditText().setOnClickListener(this);

        expiryYearLayout = (TextInputLayout) findViewById(R.id.forgot_step3_spnExpiryYear);
        expiryYearLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryYearLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryYearLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        expiryYearLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_SELECT_YEAR));
        expiryYearLayout.getEditText().setEnabled(true);
        expiryYearLayout.getEditText().setFocusable(false);
        expiryYearLayout.getEditText().setFocusableInTouchMode(false);
        expiryYearLayout.getEditText().setOnClickListener(this);


        dobLabel = (TextView) findViewById(R.id.forgot_step3_lblDOB);
        dobLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        dobLabel.setText(ResourceHelper.getString(getResources(), R.string.FP_LBL_DATE_OF_BIRTH));
        dobLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        dobLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        dobLayout = (TextInputLayout) findViewById(R.id.forgot_step3_txtDOB);
        dobLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        dobLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        dobLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_text_size));
        dobLayout.getEditText().setHint(ResourceHelper.getString(getResources(), R.string.FP_HNT_DATE_OF_BIRTH));
        dobLayout.getEditText().setEnabled(true);
        dobLayout.getEditText().setFocusable(false);
        dobLayout.getEditText().setFocusableInTouchMode(false);
        dobLayout.getEditText().setOnClickListener(this);
    }

    /**
     * Routes the button and all three picker fields to onClick, which tells them apart by
     * comparing the clicked view.
     */
    private void setListeners()
    {
        continueButton.setOnClickListener(this);

        dobLayout.getEditText().setOnClickListener(this);
        expiryMonthLayout.getEditText().setOnClickListener(this);
        expiryYearLayout.getEditText().setOnClickListener(this);
    }


    /**
     * The card expiry is sent as the last day of the chosen month. For example, selectedMonth 1
     * gives month 2, so the calendar is set to the first day of the third month, and one day back
     * lands on day 28 or 29 of the second month, depending on the year. For selectedMonth 11,
     * month becomes 12 and is rolled to month 0 of the next year, and one day back is the last day
     * of the twelfth month of the chosen year. Only the year, month and day are set, so the time
     * of day is that of the call.
     */
    private Date getLastDayOfSelectedMonth()
    {
        // first day of the month after the selected one, minus one day
        int month = selectedMonth + 1;
        // The year field holds text taken from AppUtils.getYearRange, and it must parse as an
        // integer, or parseInt throws.
        int year  = Integer.parseInt(expiryYearLayout.getEditText().getText().toString());
        if (month == 12) {
            year++;
            month = 0;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        cal.add(Calendar.DATE, -1);


        return cal.getTime();
    }

    /**
     * Opens the picker on the date of birth already entered, or on today when the field is empty.
     * The text is parsed with the same dd-MMM-yyyy pattern that onDateSet writes, so the two
     * patterns must stay equal.
     */
    private void showDatePicker()
    {
        Calendar calendar = Calendar.getInstance();
        if (!dobLayout.getEditText().getText().toString().isEmpty())
            calendar.setTime(AppUtils.parseDate(dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy"));

        final DatePickerDialog dialog = new DatePickerDialog(this, R.style.datePickerTheme,
                this,  calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Before Lollipop, the picker can also show a calendar view; hiding it leaves only the
        // spinner columns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            dialog.getDatePicker().setCalendarViewShown(false);

        dialog.show();
    }


    /**
     * First of the two chained calls. The device id is sent as the temporary token, together with
     * a fixed device type and the scheme code. The progress shown here stays visible into
     * submitDetails when the token request succeeds.
     */
    public void requestToken()
    {
        try {
            BankingRequests service =
                    getApp().getBankingRequests(false);
            if (service != null)
            {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setTemporaryToken(AppUtils.getDeviceId(getApplicationContext()));
                deviceInfo.setDeviceData("Android");
                deviceInfo.setSchemeCode(ApiConfig.getSchemeCode());

                getApp().showProgress(this);
                new RequestTokenTask(service).execute(deviceInfo);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this,e.getMessage());
        }
        catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Called from RequestTokenTask once the token request has returned a payload. It relies on
     * onClick having checked that the card number, expiry and date-of-birth fields are all filled.
     */
    public void submitDetails()
    {
        try {
            BankingRequests service =
                    getApp().getBankingRequests(false);
            if (service != null)
            {
                CardLoginDetails loginDetails = new CardLoginDetails();
                loginDetails.setLoginId(Integer.parseInt(loginId));
                loginDetails.setChangePasswordToken(token);

                String cardNumber = cardNumberLayout.getEditText().getText().toString();
                // Only the encrypted card number goes into the request. If encryption throws, the
                // progress left visible by RequestTokenTask is hidden here, a generic message is
                // shown, and nothing is sent.
                try {
                    cardNumber = AesCipher.encrypt(cardNumber, getApp().getEncryptionKey());
                }
                catch (Exception e) {
                    getApp().handleException(e);
                    getApp().hideProgress();
                    AppUtils.showMessage(this, "Something went wrong. Please try later.");
                    return;
                }
                loginDetails.setHashCardNumber(cardNumber);

                // Parsed with the same pattern that onDateSet used to write the field.
                loginDetails.setDob(AppUtils.parseDate(dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy"));
                loginDetails.setSchemeCode(ApiConfig.getSchemeCode());
                loginDetails.setCardExpiryDate(getLastDayOfSelectedMonth());

                // SubmitDetailsTask.handleResult hides the indicator on every path, which ends the
                // progress started in requestToken.
                getApp().showProgress(this);
                new SubmitDetailsTask(service).execute(loginDetails);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this,e.getMessage());
        }
        catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }





    @Override
    public void onClick(View v)
    {
        // The card number is checked first, and only for emptiness. The remaining fields are
        // checked in screen order, and the first empty one is clicked programmatically, which
        // opens its picker dialog instead of showing an error.
        if (v.equals(continueButton))
        {
            if(cardNumberLayout.getEditText().getText().toString().isEmpty()) {
                AppUtils.showMessage(this, ResourceHelper.getString(getResources(), R.string.FP_BLANK_CARD_NUMBER));
                cardNumberLayout.requestFocus();
                return;
            }
            EditText firstInvalidEntry = null;
            if(expiryMonthLayout.getEditText().getText().toString() == null || expiryMonthLayout.getEditText().getText().toString().isEmpty())
                firstInvalidEntry = expiryMonthLayout.getEditText();
            else if(expiryYearLayout.getEditText().getText().toString() == null || expiryYearLayout.getEditText().getText().toString().isEmpty())
                firstInvalidEntry = expiryYearLayout.getEditText();
            else if(dobLayout.getEditText().getText().toString() == null || dobLayout.getEditText().getText().toString().isEmpty())
                firstInvalidEntry = dobLayout.getEditText();

            if (firstInvalidEntry != null) {
                // performClick re-enters onClick with that field as the view.
                firstInvalidEntry.performClick();
            }
            else {
                requestToken();
            }
        }
        else if(v.equals(expiryMonthLayout.getEditText()))
        {
            // Picking a month stores both its name and its index, then opens the year picker. The
            // year picker in turn opens the date picker, so one tap walks the user through all
            // three.
            AppUtils.showListDialog(this, ResourceHelper.getString(getResources(), R.string.FP_HNT_SELECT_MONTH),
                    AppUtils.getMonthNames(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            expiryMonthLayout.getEditText().setText(AppUtils.getMonthNames().get(which));
                            selectedMonth = which;
                            expiryYearLayout.getEditText().performClick();
                        }
                    });
        }
        else if(v.equals(expiryYearLayout.getEditText()))
        {
            AppUtils.showListDialog(this, ResourceHelper.getString(getResources(), R.string.FP_HNT_SELECT_YEAR),
                    AppUtils.getYearRange(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the text is kept for the year, and getLastDayOfSelectedMonth
                            // parses it back.
                            expiryYearLayout.getEditText().setText(AppUtils.getYearRange().get(which));
                            dobLayout.getEditText().performClick();
                        }
                    });
        }
        else if(v.equals(dobLayout.getEditText()))
        {
            showDatePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pwd_step3);

        // Keys that are absent default to empty strings, which the check below treats like empty
        // values.
        token = getIntent().getExtras().getString("FP_TOKEN", "");
        loginId = getIntent().getExtras().getString("FP_LOGINID", "");
        if (token.isEmpty() || loginId.isEmpty())
        {
            // An empty loginId could not be parsed later, so without both values the user is sent
            // back to login and this activity is finished.
            getApp().goToLogin(this);
            finish();
        }

        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        // month is zero-based as delivered by the picker, which matches Calendar.set. The result
        // is written as dd-MMM-yyyy, the pattern that showDatePicker and submitDetails parse back.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(year, month, dayOfMonth);
        cal.setTimeZone(TimeZone.getDefault());
        dobLayout.getEditText().setText(AppUtils.formatDate(cal.getTime(), "dd-MMM-yyyy"));
    }


    /**
     * doInBackground calls getTemporaryToken on a worker thread, and onPostExecute passes the
     * result to handleResult on the UI thread, where the chain continues.
     */
    private class RequestTokenTask  extends AsyncTask<DeviceInfo, ApiResult, ApiResult>
    {
        BankingRequests service = null;


        public RequestTokenTask(BankingRequests service)
        {
            super();
            this.service = service;
        }

        /**
         * A JSONException is handed to the app's handler and yields null, which handleResult
         * treats as a failure.
         */
        protected ApiResult fetchResponse(DeviceInfo... deviceInfo)
        {
            ApiResult response = null;
            try {
                response = service.getTemporaryToken(deviceInfo[0]);
            }
            catch (JSONException e) {
                getApp().handleException(e);
            }

            return response;
        }

        protected void showProgress(ApiResult... update)
        {
        }

        protected void handleResult(ApiResult response)
        {
            // Set only when submitDetails is called, so the progress indicator is left visible for
            // the second request on that path and hidden on every other path.
            boolean isProcessing = false;
            if (response != null && response.isSuccess())
            {
                if (response.getResponse() != null)
                {
                    isProcessing = true;
                    // A successful result with a payload is cast to LoginResponse. Its security
                    // key and token are stored on the app before submitDetails runs.
                    LoginResponse loginResponse = (LoginResponse)response.getResponse();
                    getApp().setSecurityKey(loginResponse.getSecurityKey());
                    getApp().setToken(loginResponse.getToken());
                    submitDetails();
                }
                else
                {
                    // A success with no payload but with a code shows that code. Failures and null
                    // results show nothing and only hide the progress indicator.
                    if (response.getCode() != null && !response.getCode().isEmpty()) {
                        AppUtils.showMessage(ForgotPWDStep3.this, response.getCode());
                    }
                }
            }

            if (!isProcessing) {
                getApp().hideProgress();
            }
        }


        @Override
        protected ApiResult doInBackground(DeviceInfo... deviceInfo) {
            return fetchResponse(deviceInfo);
        }

        @Override
        protected void onProgressUpdate(ApiResult... update) {
            showProgress(update);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleResult(response);
        }
    }


    /**
     * doInBackground sends the card details to verifySecureCredential on a worker thread, and
     * handleResult moves to the next step when a CardLoginDetails comes back.
     */
    private class SubmitDetailsTask  extends AsyncTask<CardLoginDetails, ApiResult, ApiResult>
    {
        BankingRequests service = null;


        public SubmitDetailsTask(BankingRequests service)
        {
            super();
            this.service = service;
        }

        protected ApiResult fetchResponse(CardLoginDetails... details)
        {
            ApiResult response = null;
            try {
                response = service.verifySecureCredential(details[0]);
            }
            catch (JSONException e) {
                getApp().handleException(e);
            }

            return response;
        }

        protected void showProgress(ApiResult... update)
        {
        }

        protected void handleResult(ApiResult response)
        {
            if (response != null && response.isSuccess())
            {
                if (response.getResponse() != null)
                {
                    CardLoginDetails details = (CardLoginDetails)response.getResponse();

                    // The details are handed to the ForgotPWDStep4 constructor. The intent carries
                    // no extras and is built only from that instance's class.
                    ForgotPWDStep4 nextStep = new ForgotPWDStep4(details);
                    Intent intent = new Intent(ForgotPWDStep3.this, nextStep.getClass());
                    startActivity(intent);
                    // Finishing takes this step off the back stack, so Back from the next step
                    // does not return to it.
                    finish();
                }
                else
                {
                    if (response.getCode() != null && !response.getCode().isEmpty()) {
                        AppUtils.showMessage(ForgotPWDStep3.this, response.getCode());
                    }
                }
            }

            // Runs on every path, ending the progress indicator that requestToken started.
            getApp().hideProgress();
        }

        @Override
        protected ApiResult doInBackground(CardLoginDetails... details) {
            return fetchResponse(details);
        }

        @Override
        protected void onProgressUpdate(ApiResult... update) {
            showProgress(update);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleResult(response);
        }
    }
}
