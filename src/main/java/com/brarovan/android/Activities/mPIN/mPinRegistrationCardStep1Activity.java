/*
 * Runs the first step of mPIN registration or recovery: the user gives a username or an account
 * number plus a date of birth, and the service is asked which cards match. onCreate reads the
 * FORGOT_MPIN and FROM_FINGERPRINT extras, which pick the title and are passed on. onClick checks
 * the inputs and either opens the date picker or calls submitCardRequest, which runs
 * CardLookupTask in the background. When the reply holds at least one card, handleCardsResult
 * packs the entered details into a TransactionRequest and opens step 2 with the list; otherwise it
 * shows an error. Dates move between the field and the requests as dd-MMM-yyyy text.
 */
package com.brarovan.android.Activities.mPIN;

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

import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionRequest;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class mPinRegistrationCardStep1Activity extends FingerprintActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    TextInputLayout usernameLayout = null;
    TextInputLayout accountLayout = null;
    TextView helpText = null;
    Button continueButton;
    TextView dobLabel = null;
    TextView orLabel = null;
    TextInputLayout dobLayout = null;
    /**
     * Both flags are read from the launching intent; they choose the title and are handed on to
     * step 2.
     */
    boolean forgotMpin = false;
    boolean fromFingerprint = false;

    /**
     * Passes the two flags on as intent extras and starts the step 2 activity class; the card list
     * and request go to the mPinRegistrationCardStep2Activity constructor.
     */
    private void openCardStep2(ArrayList cardList, TransactionRequest request){
        Intent intent = new Intent();
        mPinRegistrationCardStep2Activity activity = new mPinRegistrationCardStep2Activity(cardList, request);
        intent.putExtra("FROM_FINGERPRINT", fromFingerprint);
        intent.putExtra("FORGOT_MPIN", forgotMpin);
        intent.setClass(this, activity.getClass());
        this.startActivity(intent);
    }

    /**
     * Chooses the title from forgotMpin and styles every field; it must run after setContentView
     * so the lookups find the views.
     */
    private void setupViews(){

        if(forgotMpin){
            this.getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(),R.string.MPIN_LBL_FORGOT_MPIN));
        }
        else{
            this.getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(),R.string.MPIN_LBL_REG_TITLE));
        }
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usernameLayout = (TextInputLayout)this.findViewById(R.id.mpin_reg_card_txtUsername);
        accountLayout = (TextInputLayout)this.findViewById(R.id.mpin_reg_card_txtAccountNumber);
        continueButton = (Button)this.findViewById(R.id.mpin_reg_card_btn_continue);
        dobLabel = (TextView)this.findViewById(R.id.mpin_reg_card_lblDOB);
        orLabel = (TextView)this.findViewById(R.id.mpin_reg_card_lbl_or);

        this.orLabel.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.orLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        this.orLabel.setText(ResourceHelper.getString(this.getResources(),R.string.MPIN_LBL_OR));
        this.orLabel.setTextColor(this.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        this.helpText = (TextView)this.findViewById(R.id.txt_help_top);

        this.continueButton.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.dobLabel.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.usernameLayout.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.usernameLayout.getEditText().setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.accountLayout.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.accountLayout.getEditText().setTypeface(AppUtils.getRegularFont(this.getAssets()));

        this.helpText.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        this.helpText.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_STEP1_HELP));
        this.continueButton.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_BTN_CONTINUE));
        this.dobLabel.setText(ResourceHelper.getString(this.getResources(),R.string.MPIN_LBL_DOB));
        this.dobLabel.setTextColor(this.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.button_text_size));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.help_text_size));
        usernameLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.textbox_text_size));
        accountLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.textbox_text_size));
        dobLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.textbox_lable_text_size));


        this.usernameLayout.setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_USERNAME));
        this.accountLayout.setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_ACNO));

        dobLayout = (TextInputLayout)this.findViewById(R.id.mpin_reg_card_txtDOB);
        dobLayout.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        dobLayout.getEditText().setTypeface(AppUtils.getRegularFont(this.getAssets()));
        dobLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.textbox_text_size));
        dobLayout.getEditText().setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_DOB));
        // The DOB field stays enabled but is not focusable, so a tap reaches onClick and opens the
        // picker instead of the keyboard; it can be filled only through onDateSet.
        dobLayout.getEditText().setEnabled(true);
        dobLayout.getEditText().setFocusable(false);
        dobLayout.getEditText().setFocusableInTouchMode(false);
    }

    private void setupListeners(){
        continueButton.setOnClickListener(this);
        dobLayout.getEditText().setOnClickListener(this);
    }

    /**
     * Opens at the date already in the field, or at today when the field is empty; setMaxDate
     * blocks future dates.
     */
    private void showDatePicker(){
        Calendar dateTime = Calendar.getInstance();
        if(!dobLayout.getEditText().getText().toString().isEmpty()){
            dateTime.setTime(AppUtils.parseDate(this.dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy"));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datePickerTheme,this, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));

        // Below API 21 the calendar view is hidden, leaving the spinner pickers.
        if (Build.VERSION.SDK_INT < 21) {
            dialog.getDatePicker().setCalendarViewShown(false);
        }
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Sends the username, account number and parsed date of birth with the product type code;
     * either of the first two may be empty. Nothing is sent if no service client is returned. A
     * ServiceException shows its message; a SessionException goes to the app's session-expired
     * handling.
     */
    public void submitCardRequest() {
        try {
            BankingRequests serviceClient = this.getApp().getBankingRequests(false);
            if(serviceClient != null){
                ServiceRequest regRequest = new ServiceRequest();
                regRequest.setMobileGroupId(ApiConfig.getProductTypeCode());
                regRequest.setUserName(usernameLayout.getEditText().getText().toString());
                regRequest.setAccountNumber(accountLayout.getEditText().getText().toString());
                regRequest.setDateOfBirth(AppUtils.parseDate(this.dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy"));

                this.getApp().showProgress(this);
                CardLookupTask lookupTask = new CardLookupTask(serviceClient);
                lookupTask.execute(regRequest);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this, e.getMessage());
        } catch (SessionException e) {
            this.getApp().onSessionExpired();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpin_registration_card_step1);
        this.forgotMpin = getIntent().getBooleanExtra("FORGOT_MPIN", false);
        this.fromFingerprint = getIntent().getBooleanExtra("FROM_FINGERPRINT", false);
        setupViews();
        setupListeners();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(year, month, dayOfMonth);
        calendar.setTimeZone(TimeZone.getDefault());

        dobLayout.getEditText().setText(AppUtils.formatDate(calendar.getTime(), "dd-MMM-yyyy"));

    }

    @Override
    public void onClick(View v) {
        if(v.equals(this.continueButton)){
            // At least one of username or account number is needed; when both are empty, the user
            // is told and focus moves to username.
            if(usernameLayout.getEditText().getText().toString().isEmpty() && accountLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_ERR_USERNAME));
                this.usernameLayout.getEditText().requestFocus();
            }
            else if(dobLayout.getEditText().getText().toString().isEmpty()){
                // A missing date fires the field's click, which opens the picker through this same
                // method.
                dobLayout.getEditText().performClick();
            }
            else{
                submitCardRequest();
            }
        }
        else if(v.equals(this.dobLayout.getEditText())){
            showDatePicker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the matching cards in the background and acts on the reply on the UI thread.
     */
    private class CardLookupTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult> {
        BankingRequests serviceClient = null;

        public CardLookupTask(BankingRequests serviceClient) {
            this.serviceClient = serviceClient;
        }

        @Override
        protected ApiResult doInBackground(ServiceRequest ... params) {
            return requestCards(params);

        }

        @Override
        protected void onProgressUpdate(ApiResult ... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleCardsResult(response);
        }

        protected void reportProgress(ApiResult ... values){


        }



        /**
         * Only the first request is sent. A JSONException is reported and yields null, which ends
         * in the no-cards message.
         */
        protected ApiResult requestCards(ServiceRequest ... params){
            ApiResult response = null;
            try {
                response = this.serviceClient.getCardsForMPin(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return response;
        }

        /**
         * The details are read again from the on-screen fields, not from the sent request, so step
         * 2 gets whatever the fields hold when the reply arrives.
         */
        protected void handleCardsResult(ApiResult response){
            ArrayList cardList = null;
            TransactionRequest request = null;

            if(response != null && response.isSuccess()){
                if(response.getItems() != null){
                    cardList = response.getItems();
                    request = new TransactionRequest();
                    // The entered values are carried in TransactionRequest fields as they stand:
                    // the account number as payee name, the username as secondary token and the
                    // date of birth as transaction date.
                    request.setPayeeName(accountLayout.getEditText().getText().toString());
                    request.setSecondaryToken(usernameLayout.getEditText().getText().toString());
                    request.setPaymentTypeId(ApiConfig.getProductTypeCode());
                    request.setTransactionDate(AppUtils.parseDate(dobLayout.getEditText().getText().toString(), "dd-MMM-yyyy"));
                }
                else if(response.getCode() != null && !response.getCode().isEmpty()){
                    // cardList stays null on this path, so the no-cards message below is shown
                    // after this one.
                    AppUtils.showMessage(mPinRegistrationCardStep1Activity.this,
                            response.getCode());
                }
            }

            // A missing or empty list and a null or failed reply all end in the no-cards message.
            if(cardList != null && cardList.size() > 0){
                openCardStep2(cardList, request);
            }
            else{
                AppUtils.showMessage(mPinRegistrationCardStep1Activity.this,
                        ResourceHelper.getString(mPinRegistrationCardStep1Activity.this.getResources(),R.string.MPIN_ERR_NO_CARDS));
            }

            // Releases the pending request registered in submitCardRequest, whatever the outcome.
            getApp().hideProgress();

        }
    }

}
