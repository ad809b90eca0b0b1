/*
 * Second card step of mPIN registration. The user picks one card from cardList and an expiry month
 * and year from list dialogs, then types the ATM PIN. Continue checks the fields in order and
 * fills the shared registrationData with card, expiry, PIN, app and device values. It then runs
 * SubmitCardTask, which fetches a temporary token off the UI thread. On success the PIN is
 * AES-encrypted with the returned security key, the token becomes the request id and the next mPIN
 * screen starts. The static cardList and registrationData must be set before this screen is used.
 */
package com.brarovan.android.Activities.mPIN;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.DataInfo.LoginResponse;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionRequest;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class mPinRegistrationCardStep2Activity extends FingerprintActivity implements View.OnClickListener {

    /**
     * Raw list whose elements are cast to CardInfo wherever they are read. It is static, so every
     * instance shares it, and it must be non-null before onCreate because setupViews calls size()
     * on it.
     */
    public static ArrayList cardList;
    /**
     * Static request, filled first by buildRegistrationData and then by handleResult, and finally
     * handed to the next screen. It must be non-null before Continue is pressed.
     */
    public static TransactionRequest registrationData;

    Button continueButton = null;
    TextInputLayout atmPinLayout = null;
    TextView helpText = null;
    TextView expiryDateLabel = null;
    TextView cardNoLabel = null;
    TextInputLayout expiryMonthLayout = null;
    TextInputLayout expiryYearLayout = null;
    TextInputLayout cardNoLayout = null;
    /**
     * Index into cardList of the chosen card. It stays -1 until a card is picked from the dialog,
     * or is set to 0 when there is only one card.
     */
    private int selectedCardIndex = -1;
    /**
     * Position of the chosen month in the month dialog, used by computeExpiryDate. It is -1 until
     * a month is picked.
     */
    private int selectedMonthIndex = -1;

    /**
     * Both flags are read from the launching Intent in onCreate and passed unchanged to the next
     * screen.
     */
    boolean fromFingerprint = false;
    boolean forgotMpin = false;


    /**
     * Leaves the static cardList and registrationData as they were.
     */
    public mPinRegistrationCardStep2Activity() {

    }

    /**
     * Stores the arguments in the static fields, not in instance fields, so any later instance of
     * this activity sees them too.
     */
    public mPinRegistrationCardStep2Activity(ArrayList cards, TransactionRequest model) {
        cardList = cards;
        registrationData = model;
    }

    /**
     * Must run after setContentView, because it looks views up by id, and after forgotMpin is
     * read, because the title depends on it.
     */
    private void setupViews()  {
        if(forgotMpin){
            getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_FORGOT_MPIN));
        }else{
            getSupportActionBar().setTitle(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_REG_TITLE));
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        atmPinLayout = (TextInputLayout)findViewById(R.id.mpin_reg_card2_txtATMPIN);
        atmPinLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        atmPinLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        atmPinLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.textbox_text_size));
        atmPinLayout.setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_ATM_PIN));

        continueButton = (Button)findViewById(R.id.mpin_reg_card_btn_continue);
        continueButton.setTypeface(AppUtils.getRegularFont(getAssets()));
        continueButton.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_BTN_CONTINUE));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.button_text_size));

        helpText = (TextView)findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getAssets()));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.help_text_size));
        helpText.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_STEP2_DC_HELP));

        expiryDateLabel = (TextView)findViewById(R.id.mpin_reg_card2_lblExpiryDate);
        expiryDateLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.lable_text_size));
        expiryDateLabel.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_EXPIRY_DATE));
        expiryDateLabel.setTextColor(this.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        cardNoLabel = (TextView)findViewById(R.id.mpin_reg_card2_lblCardNo);
        cardNoLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        cardNoLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.lable_text_size));
        cardNoLabel.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_CARD_NO));
        cardNoLabel.setTextColor(this.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        expiryMonthLayout = (TextInputLayout)findViewById(R.id.mpin_reg_card2_spnExpiryMonth);
        expiryMonthLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryMonthLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryMonthLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.textbox_text_size));
        expiryMonthLayout.getEditText().setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_EXPIRY_MONTH));
        // Enabled but not focusable, so a tap fires onClick and opens the month list instead of
        // raising the keyboard. The year and card fields are set up the same way.
        expiryMonthLayout.getEditText().setEnabled(true);
        expiryMonthLayout.getEditText().setFocusable(false);
        expiryMonthLayout.getEditText().setFocusableInTouchMode(false);
        expiryMonthLayout.getEditText().setOnClickListener(this);


        expiryYearLayout = (TextInputLayout)findViewById(R.id.mpin_reg_card2_spnExpiryYear);
        expiryYearLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryYearLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        expiryYearLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.textbox_text_size));
        expiryYearLayout.getEditText().setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_EXPIRY_YEAR));
        expiryYearLayout.getEditText().setEnabled(true);
        expiryYearLayout.getEditText().setFocusable(false);
        expiryYearLayout.getEditText().setFocusableInTouchMode(false);
        expiryYearLayout.getEditText().setOnClickListener(this);

        cardNoLayout = (TextInputLayout)findViewById(R.id.mpin_reg_card2_spnCardNo);
        cardNoLayout.setTypeface(AppUtils.getRegularFont(getAssets()));
        cardNoLayout.getEditText().setTypeface(AppUtils.getRegularFont(getAssets()));
        cardNoLayout.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getResources().getInteger(R.integer.textbox_text_size));
        cardNoLayout.getEditText().setHint(ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_CARD_NO));
        cardNoLayout.getEditText().setEnabled(true);
        cardNoLayout.getEditText().setFocusable(false);
        cardNoLayout.getEditText().setFocusableInTouchMode(false);

        // With exactly one card there is nothing to choose: the field is disabled, index 0 is
        // selected and that card's obscured number is shown.
        if(cardList.size() == 1){
            cardNoLayout.getEditText().setEnabled(false);
            CardInfo card = (CardInfo)cardList.get(0);
            selectedCardIndex = 0;
            cardNoLayout.getEditText().setText(card.getObscuredCardNumber());
        }
        else{
            // With several cards, performClick opens the card list at once and starts the card,
            // month, year dialog chain. An empty cardList also takes this branch and shows a list
            // with no items.
            cardNoLayout.getEditText().setOnClickListener(this);
            cardNoLayout.getEditText().performClick();
        }
    }

    private void bindListeners()  {
        continueButton.setOnClickListener(this);
    }
    /**
     * Copies the chosen card, the ATM PIN, the expiry date and the app and device values into the
     * shared registrationData through the setters shown, then submits. selectedCardIndex must
     * already be valid; onClick calls this only after the card field has text.
     */
    private void buildRegistrationData(){
        CardInfo card = (CardInfo)cardList.get(selectedCardIndex);
        registrationData.setTransactionTypeId(card.getCardHolderId());
        registrationData.setStatusId(card.getCardId());
        // The ATM PIN is held here as typed until handleResult replaces it with the encrypted
        // value.
        registrationData.setSessionId(atmPinLayout.getEditText().getText().toString());
        Date expiryDate = computeExpiryDate();
        registrationData.setValueDate(expiryDate);
        registrationData.setBeneficiaryAccount(ApiConfig.getProductCode());
        registrationData.setReferenceText(com.brarovan.android.support.DeviceInfo.getVersion());
        registrationData.setSortCode(AppUtils.getInstallId(getApplicationContext()));
        registrationData.setDescription(AppUtils.getDeviceId(getApplicationContext()));
        registrationData.setCurrency(com.brarovan.android.support.DeviceInfo.getDeviceDescription());
        registrationData.setNarrative(com.brarovan.android.support.DeviceInfo.getDeviceName());
        registrationData.setAmountCode(ApiConfig.getMobileAppVersionId());
        registrationData.setPaymentTypeId(ApiConfig.getProductTypeCode());
        registrationData.setBranchCode(com.brarovan.android.support.DeviceInfo.getOsVersion());
        submitCardRegistration();
    }
    /**
     * Only the class of the constructed mPinRegistrationMPINActivity is used as the Intent target;
     * the request is not put in the extras. Registration type 0 is sent by both this screen and
     * the internet banking screen.
     */
    private void startMpinActivity(TransactionRequest request){
        Intent intent = new Intent();
        intent.setClass(this, new mPinRegistrationMPINActivity(request).getClass());
        intent.putExtra("FORGOT_MPIN", this.forgotMpin);
        intent.putExtra("FROM_FINGERPRINT", this.fromFingerprint);
        intent.putExtra("MPIN_REGISTRATION_TYPE", 0);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first gap. An empty picker field reopens its dialog;
        // an empty or wrongly sized ATM PIN shows a message and focuses the PIN box.
        if(v.equals(continueButton)){
            if(cardNoLayout.getEditText().getText().toString() == null || cardNoLayout.getEditText().getText().toString().isEmpty()){
                cardNoLayout.getEditText().performClick();
                return;
            }
            if(expiryMonthLayout.getEditText().getText().toString() == null || expiryMonthLayout.getEditText().getText().toString().isEmpty()) {
                expiryMonthLayout.getEditText().performClick();
                return;
            }
            if(expiryYearLayout.getEditText().getText().toString() == null || expiryYearLayout.getEditText().getText().toString().isEmpty()){
                expiryYearLayout.getEditText().performClick();
                return;
            }
            if(atmPinLayout.getEditText().getText().toString().isEmpty()){
                AppUtils.showMessage(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_ERR_ATM_PIN));
                atmPinLayout.requestFocus();
                return;
            }
            // PIN length must be 4 to 12 characters inclusive: "123" fails here and "1234" passes.
            if(!(atmPinLayout.getEditText().getText().toString().isEmpty()) && (atmPinLayout.getEditText().getText().toString().length() < 4 || atmPinLayout.getEditText().getText().toString().length() > 12) ){
                AppUtils.showMessage(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_ERR_LEN_ATM_PIN));
                atmPinLayout.requestFocus();
                return;
            }

            buildRegistrationData();
        }
        else if(v.equals(cardNoLayout.getEditText())){
            // Items are built in cardList order, so the dialog position which maps back to the
            // same CardInfo.
            ArrayList<String> items = new ArrayList<String>();
            for(int i = 0; i < cardList.size(); i++){
                CardInfo card = (CardInfo)cardList.get(i);
                items.add(card.getObscuredCardNumber());
            }
            AppUtils.showListDialog(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_CARD_NO), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CardInfo card = (CardInfo)cardList.get(which);
                    cardNoLayout.getEditText().setText(card.getObscuredCardNumber());
                    selectedCardIndex = which;
                    // Picking a card opens the month dialog, and picking a month opens the year
                    // dialog, so one tap leads the user through all three pickers.
                    expiryMonthLayout.getEditText().performClick();
                }
            });
        }
        else if(v.equals(expiryMonthLayout.getEditText())){
            AppUtils.showListDialog(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_EXPIRY_MONTH), AppUtils.getMonthNames(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    expiryMonthLayout.getEditText().setText(AppUtils.getMonthNames().get(which));
                    selectedMonthIndex = which;
                    expiryYearLayout.getEditText().performClick();
                }
            });
        }
        else if(v.equals(expiryYearLayout.getEditText())){
            AppUtils.showListDialog(this, ResourceHelper.getString(this.getResources(), R.string.MPIN_HNT_EXPIRY_YEAR), AppUtils.getYearRange(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the year text is kept; computeExpiryDate parses it back with
                    // Integer.parseInt.
                    expiryYearLayout.getEditText().setText(AppUtils.getYearRange().get(which));
                    atmPinLayout.getEditText().requestFocus();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The layout must be set and the extras read before setupViews, which finds the views and
        // chooses the title from forgotMpin.
        setContentView(R.layout.mpin_registration_card_step2);
        forgotMpin = this.getIntent().getBooleanExtra("FORGOT_MPIN", false);
        fromFingerprint = this.getIntent().getBooleanExtra("FROM_FINGERPRINT", false);
        setupViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    // Last day of the selected expiry month
    private Date computeExpiryDate(){
        // Builds day 1 of the month after the selected one, then steps back one day. Months are
        // counted from 0 as Calendar does. For example, month index 1 gives endMonth 2; day 1 of
        // that month minus one day is the last day of the second month, 28 or 29 depending on the
        // year.
        int endDay = 1;
        int endMonth = selectedMonthIndex + 1;
        int endYear = Integer.parseInt(expiryYearLayout.getEditText().getText().toString());
        // Month index 11 gives 12, which wraps to month 0 of the next year. Going back one day
        // then gives 31 December of the selected year.
        if(endMonth == 12){
            endMonth = 0;
            endYear += 1;
        }

        Calendar now = Calendar.getInstance();
        // set fixes the fields only down to the seconds; the milliseconds keep the value from the
        // current time.
        now.set(endYear, endMonth, endDay, 0, 0, 0);
        now.add(Calendar.DAY_OF_MONTH, -1);
        return now.getTime();
    }
    /**
     * Starts the token request. If getBankingRequests returns null, nothing happens and no
     * progress is shown. A ServiceException shows its message, and a SessionException goes to the
     * app's session-expiry handling.
     */
    public void submitCardRegistration(){
        try{
            BankingRequests client = this.getApp().getBankingRequests(false);
            if(client != null){
                DeviceInfo model = new DeviceInfo();
                model.setTemporaryToken(AppUtils.getDeviceId(getApplicationContext()));
                model.setDeviceData("Android");
                model.setSchemeCode(ApiConfig.getSchemeCode());
                // Progress is shown before the task starts and is hidden by handleResult once it
                // finishes.
                this.getApp().showProgress(this);
                new SubmitCardTask(client).execute(model);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(this, ex.getMessage());
        } catch (SessionException ex) {
            this.getApp().onSessionExpired();
        }
    }


    /**
     * Fetches a temporary token on a worker thread and completes the registration step on the UI
     * thread in onPostExecute.
     */
    private class SubmitCardTask extends AsyncTask<DeviceInfo, ApiResult, ApiResult> {

        BankingRequests client = null;

        public SubmitCardTask(BankingRequests client) {
            this.client = client;
        }

        @Override
        protected ApiResult doInBackground(DeviceInfo... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(ApiResult... result) {
            publishProgressUpdate(result);
        }

        /**
         * Runs on the worker thread. A JSONException is passed to the app's handler and leaves the
         * result null, which handleResult reports with the generic message.
         */
        private ApiResult requestInBackground(DeviceInfo... params) {
            ApiResult result = null;
            try {
                result = this.client.getTemporaryToken(params[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return result;
        }

        private void publishProgressUpdate(ApiResult... result) {
        }

        /**
         * Runs on the UI thread. A successful result with a response stores the token, encrypts
         * the PIN and moves on. A successful result without a response shows its code if one is
         * present, and otherwise shows nothing. A failed or null result shows the generic message.
         */
        private void handleResult(ApiResult result) {
            if(result != null && result.isSuccess()){
                if(result.getResponse() != null){
                    LoginResponse model = (LoginResponse)result.getResponse();
                    registrationData.setRequestId(model.getToken());
                    try{
                        // The AES key for the PIN is the security key from the token response, so
                        // the PIN can only be encrypted once this response arrives. A failure
                        // while encrypting or while starting the next screen shows the generic
                        // message.
                        String encryptedSessionId = AesCipher.encrypt(atmPinLayout.getEditText().getText().toString(), model.getSecurityKey());
                        registrationData.setSessionId(encryptedSessionId);
                        startMpinActivity(registrationData);
                    }
                    catch(Exception ex){
                        AppUtils.showMessage(mPinRegistrationCardStep2Activity.this, "Something went wrong. Please try later.");
                    }

                }
                else if(result.getCode() != null && !result.getCode().isEmpty()){
                    AppUtils.showMessage(mPinRegistrationCardStep2Activity.this, result.getCode());
                }
            }
            else{
                AppUtils.showMessage(mPinRegistrationCardStep2Activity.this, "Something went wrong. Please try later.");
            }
            // Runs after every branch, including after startMpinActivity, so the progress
            // indicator closes however the request ended.
            getApp().hideProgress();
        }
    }
}
