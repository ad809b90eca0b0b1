/*
 * Collects a four-digit mPIN from an on-screen keypad, submits it as a mobile login and sends the
 * user on according to the server reply. onCreate builds the keypad (initViews) and routes every
 * click to this activity (setupListeners). onClick turns each press into a change of pinLength
 * plus a digit, or -1 for delete, and passes it to onDigitEntered. onDigitEntered redraws the four
 * dots, keeps pin in step with pinLength and calls submitLogin once both reach four. submitLogin
 * builds a MobileLoginRequest and runs LoginTask off the UI thread; its reply either starts an OTP
 * step, stores the card holder session on the app object and opens the next screen, or shows the
 * server text. pin and pinLength are shared state that resetDots clears after every reply and on
 * every resume.
 */
package com.brarovan.android.Activities.mPIN;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.Activities.ChangeUsername.ChangeUsernameActivity;
import com.brarovan.android.Activities.ChangeUsername.SecurityQuestionActivity;
import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.MobileLoginRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.support.DeviceInfo;
import com.brarovan.android.otpview.OtpDialog.OtpResultListener;
import com.brarovan.android.base.FingerprintActivity;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class mPINRootActivity extends FingerprintActivity implements View.OnClickListener{
    /**
     * The ten digit keys, delete, forgot-mPIN and the four indicator dots; all are looked up in
     * initViews, so they stay null until onCreate has run it.
     */
    Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9, deleteButton, forgotButton, dot1, dot2, dot3, dot4;
    /**
     * Digits typed so far, kept as text; onDigitEntered builds it and submitLogin sends it as the
     * mPIN.
     */
    public String pin = "";
    /**
     * Number of digits entered, from 0 to 4; onClick changes it before calling onDigitEntered,
     * which then brings pin to the same length.
     */
    public int pinLength = 0;

    private TextView enterPinLabel = null;

    /**
     * Tag put on the dot views so onClick can recognise them and ignore presses on them.
     */
    public static String DOT_TAG = "DOT_BUTTON";

    /**
     * Looks up every keypad view in the activity_mpin_login_root layout and applies fonts,
     * captions and text sizes; it must run after setContentView, or the lookups return null.
     */
    private void initViews(){

        enterPinLabel = (TextView)this.findViewById(R.id.mpin_login_lblEnterPin);

        enterPinLabel.setTypeface(AppUtils.getRegularFont(this.getAssets()));
        enterPinLabel.setText(ResourceHelper.getString(this.getResources(),R.string.MPIN_LBL_ENTER_MPIN));
        enterPinLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));

        button1 = (Button)this.findViewById(R.id.mpin_login_btn1);
        button1.setTypeface(AppUtils.getFont(this.getAssets(),false));
        button1.setText("1");
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button2 = (Button)this.findViewById(R.id.mpin_login_btn2);
        button2.setTypeface(AppUtils.getFont(this.getAssets(),false));
        button2.setText("2");
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button3 = (Button)this.findViewById(R.id.mpin_login_btn3);
        button3.setTypeface(AppUtils.getFont(this.getAssets(),false));
        button3.setText("3");
        button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button4 = (Button)this.findViewById(R.id.mpin_login_btn4);
        button4.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button4.setText("4");
        button4.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button5 = (Button)this.findViewById(R.id.mpin_login_btn5);
        button5.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button5.setText("5");
        button5.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button6 = (Button)this.findViewById(R.id.mpin_login_btn6);
        button6.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button6.setText("6");
        button6.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button7 = (Button)this.findViewById(R.id.mpin_login_btn7);
        button7.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button7.setText("7");
        button7.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button8 = (Button)this.findViewById(R.id.mpin_login_btn8);
        button8.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button8.setText("8");
        button8.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button9 = (Button)this.findViewById(R.id.mpin_login_btn9);
        button9.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button9.setText("9");
        button9.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        button0 = (Button)this.findViewById(R.id.mpin_login_btn0);
        button0.setTypeface(AppUtils.getFont(this.getAssets(), false));
        button0.setText("0");
        button0.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size_1));

        forgotButton = (Button)this.findViewById(R.id.mpin_login_btnForgotMPIN);
        forgotButton.setTypeface(AppUtils.getFont(this.getAssets(), false));
        forgotButton.setText(ResourceHelper.getString(this.getResources(), R.string.MPIN_LBL_FORGOT_MPIN));
        forgotButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.small_text_size));

        deleteButton = (Button)this.findViewById(R.id.mpin_login_btnDelete);
        deleteButton.setTypeface(AppUtils.getFont(this.getAssets(), false));
        deleteButton.setText(ResourceHelper.getString(this.getResources(),R.string.MPIN_LBL_DEL));
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.large_text_size));

        // The dots never show text; their state is shown only by the background that resetDots and
        // onDigitEntered set.
        dot1 = (Button)this.findViewById(R.id.mpin_login_dot1);
        dot1.setTypeface(AppUtils.getFont(this.getAssets(), true));
        dot1.setText("");

        dot2 = (Button)this.findViewById(R.id.mpin_login_dot2);
        dot2.setTypeface(AppUtils.getFont(this.getAssets(), true));
        dot2.setText("");

        dot3 = (Button)this.findViewById(R.id.mpin_login_dot3);
        dot3.setTypeface(AppUtils.getFont(this.getAssets(), true));
        dot3.setText("");

        dot4 = (Button)this.findViewById(R.id.mpin_login_dot4);
        dot4.setTypeface(AppUtils.getFont(this.getAssets(), true));
        dot4.setText("");
    }

    /**
     * Each digit key carries its own value as an Integer tag, which onClick reads back, so a key's
     * tag must match its caption.
     */
    private void setupListeners(){

        this.button0.setTag(0);
        this.button1.setTag(1);
        this.button2.setTag(2);
        this.button3.setTag(3);
        this.button4.setTag(4);
        this.button5.setTag(5);
        this.button6.setTag(6);
        this.button7.setTag(7);
        this.button8.setTag(8);
        this.button9.setTag(9);

        this.button0.setOnClickListener(this);
        this.button1.setOnClickListener(this);
        this.button2.setOnClickListener(this);
        this.button3.setOnClickListener(this);
        this.button4.setOnClickListener(this);
        this.button5.setOnClickListener(this);
        this.button6.setOnClickListener(this);
        this.button7.setOnClickListener(this);
        this.button8.setOnClickListener(this);
        this.button9.setOnClickListener(this);
        this.button0.setOnClickListener(this);
        this.forgotButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);

        this.dot1.setTag(DOT_TAG);
        this.dot2.setTag(DOT_TAG);
        this.dot3.setTag(DOT_TAG);
        this.dot4.setTag(DOT_TAG);
        // Starts from an empty PIN with all dots unselected.
        resetDots();
    }

    /**
     * Empties pin, sets pinLength to 0 and greys out all four dots; it is called at setup, on
     * resume, after a service error and after every login reply, so a failed attempt never leaves
     * digits behind.
     */
    public void resetDots(){

        pinLength = 0;
        pin = "";
        this.dot1.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
        this.dot2.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
        this.dot3.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
        this.dot4.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
    }

    /**
     * Called after onClick has already updated pinLength; value is the pressed digit, or -1 for
     * delete. Example: with pin "12", pressing 3 makes pinLength 3, fills dots 1 to 3 and pin
     * becomes "123"; a delete then makes pinLength 2 and pin is cut back to "12".
     */
    public void onDigitEntered(int value){

        // Fills as many dots as there are digits, from left to right.
        if(pinLength == 1){
            this.dot1.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot2.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
            this.dot3.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
            this.dot4.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
        }
        else if(pinLength == 2){
            this.dot1.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot2.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot3.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
            this.dot4.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
        }
        else if(pinLength == 3){
            this.dot1.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot2.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot3.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot4.setBackgroundResource(R.drawable.drawable_dotoval_deselected);
        }
        else if(pinLength == 4){
            this.dot1.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot2.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot3.setBackgroundResource(R.drawable.drawable_dotoval_selected);
            this.dot4.setBackgroundResource(R.drawable.drawable_dotoval_selected);
        }
        // Deleting the only digit lands here, and everything is cleared rather than the string
        // being cut.
        if(pinLength == 0){
            resetDots();
        }
        else if(pinLength <= 4){

            // a negative value means the last digit was deleted
            if(value < 0){
                // pinLength was already lowered by onClick, so cutting pin to that length drops
                // exactly the last character.
                pin = pin.substring(0, pinLength);
            }
            else{
                pin += value;
            }
        }
        // Both counters are checked, so a submission happens only when the string really holds
        // four digits; the fourth press sends it without any confirm step.
        if(pinLength == 4 && pin.length() == 4){
            submitLogin();
        }
    }

    /**
     * Builds the login request from app config, device info and the entered pin and hands it to
     * LoginTask. If no service client is returned, nothing is sent and the dots stay filled. A
     * ServiceException clears the entry and shows its message; a SessionException goes to the
     * app's session-expired handling.
     */
    public void submitLogin(){

        try {
            BankingRequests serviceClient = this.getApp().getBankingRequests(false);
            if(serviceClient != null){
                MobileLoginRequest loginRequest = new MobileLoginRequest();
                loginRequest.setAppName(ApiConfig.getProductCode());
                loginRequest.setAppVersion(DeviceInfo.getVersion());
                loginRequest.setApplicationId(AppUtils.getInstallId(getApplicationContext()));
                loginRequest.setDeviceId(AppUtils.getDeviceId(this.getApplicationContext()));
                loginRequest.setMPin(pin);
                loginRequest.setMobileAppVersionId(ApiConfig.getMobileAppVersionId());
                loginRequest.setMobileGroupId(ApiConfig.getProductTypeCode());
                loginRequest.setMobileOsVersion(DeviceInfo.getOsVersion());
                loginRequest.setDeviceInformation(DeviceInfo.getDeviceDescription());
                loginRequest.setSchemeCode(ApiConfig.getSchemeCode());
                // Registers this activity with the app before the task starts; handleLoginResult
                // ends with clearPendingRequest.
                this.getApp().showProgress(this);
                LoginTask lookupTask = new LoginTask(serviceClient);
                lookupTask.execute(loginRequest);
            }
        } catch (ServiceException e) {
            this.resetDots();
            AppUtils.showMessage(this, e.getMessage());
        } catch (SessionException e) {
            this.getApp().onSessionExpired();
        }
    }

    @Override
    public void onClick(View v) {
        // Stays 0 only on paths that return early; every path that reaches onDigitEntered sets it.
        int digit = 0;

        if(v.equals(this.deleteButton)){
            // A delete on an empty entry is ignored, so pinLength never drops below 0.
            if(pinLength > 0){
                pinLength--;
                digit = -1;
            }
            else{
                return;
            }
        }
        else if(v.equals(this.forgotButton)){
            // Opens the registration choice screen, flagged as a forgotten mPIN; the current entry
            // is left as it is.
            Intent intent = new Intent();
            intent.setClass(this.getApplicationContext(), mPinRegistrationChoiceActivity.class);
            intent.putExtra("FORGOT_MPIN", true);
            this.startActivity(intent);
            return;
        }
        else if(v.getTag().equals(DOT_TAG)){
            return;
        }
        else if(pinLength < 4){
            pinLength++;
            digit = (Integer)v.getTag();
        }
        else{
            return;
        }

        onDigitEntered(digit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin_login_root);
        this.initViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        // Clears any partial entry whenever the screen comes back, for example on return from the
        // forgot-mPIN flow.
        super.onResume();
        this.resetDots();
    }

    /**
     * Runs the login call in the background and handles the reply on the UI thread; it implements
     * OtpResultListener so it can be passed to showOtp as the listener.
     */
    private class LoginTask extends AsyncTask<MobileLoginRequest, ApiResult, ApiResult> implements OtpResultListener {
        BankingRequests serviceClient = null;

        public LoginTask(BankingRequests serviceClient) {
            this.serviceClient = serviceClient;
        }

        @Override
        protected ApiResult doInBackground(MobileLoginRequest ... params) {
            return requestLogin(params);

        }

        @Override
        protected void onProgressUpdate(ApiResult ... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleLoginResult(response);
        }

        protected void reportProgress(ApiResult ... values){


        }

        /**
         * Sends only the first request. A JSONException is reported to the app and yields null,
         * which handleLoginResult treats like a failure with no message.
         */
        protected ApiResult requestLogin(MobileLoginRequest ... params){
            ApiResult response = null;
            try {
                response = this.serviceClient.loginMpin(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return response;
        }

        @Override
        public void onResult(String otp) {

        }

        public void openSecurityQuestion(){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SecurityQuestionActivity.class);
            startActivity(intent);

        }

        /**
         * The boolean is passed to ChangeUsernameActivity under the SECURITY_ANSWER_REQUIRED key.
         */
        public void openChangeUsername(boolean skipSecuritQuestion){
            Intent intent = new Intent();
            intent.putExtra("SECURITY_ANSWER_REQUIRED", skipSecuritQuestion);
            intent.setClass(getApplicationContext(), ChangeUsernameActivity.class);
            startActivity(intent);

        }

        /**
         * Runs on the UI thread. A successful reply with a payload is either an ScaInfo, when the
         * index equals scaRequiredCode, which opens the OTP dialog, or a CardHolder whose session
         * data is copied to the app. A success with no payload shows the server text, using a
         * confirm dialog for the "235" message. A null or failed reply shows nothing. In every
         * case the entry is cleared and the pending request is released.
         */
        protected void handleLoginResult(ApiResult response){

            if(response != null && response.isSuccess()){
                if(response.getResponse() != null){

                    if (response.getIndex() == BankingRequests.scaRequiredCode && response.getResponse() != null && response.getResponse() instanceof ScaInfo) {
                        ScaInfo sca = (ScaInfo) response.getResponse();
                        showOtp(this, sca);
                    } else {
                    // Any payload that is not a qualifying ScaInfo is treated as a CardHolder.
                    CardHolder holder = (CardHolder)response.getResponse();
                    getApp().setSecurityKey(holder.getSecurityKey());
                    getApp().setToken(holder.getToken());
                    getApp().setMpinEnabled(true);
                    getApp().setCardHolderId(holder.getCardHolderId());
                    getApp().setUserName(holder.getUserName());
                    getApp().setMobileDataVersion(holder.getMobileDataVersion());
                    getApp().setSchemeAccountNumber(holder.getSchemeClientAccountNumber());
                    getApp().setSchemeAccountName(holder.getSchemeClientAccountNumberFullName());
                    getApp().setSchemeSortCode(holder.getSchemeClientSortCode());
                    getApp().setSchemeSupportMultipleSortCode(holder.isSchemeSupportMultipleSortCode());
                    getApp().setSchemeDisplaySortCode(holder.getSchemeClientDisplaySortCode());
                    getApp().setSortCodeHeaderText(holder.getSortCodeHeaderText());
                    getApp().saveRememberedName(holder.getFullName());

                    // Session fields are copied first; only then is the holder stored and the app
                    // marked logged in.
                    getApp().setCardHolder(holder);
                    getApp().setLoggedIn(true);

                    // A user without default credentials who needs a security answer goes straight
                    // to HomeActivity, and this screen closes. Default credentials lead to the
                    // change-username screen with the security flag, and any other case opens
                    // SecurityQuestionActivity; in those two cases this screen stays on the back
                    // stack.
                    if(holder.getIsDefaultCredentials() != true && holder.getIsSecurityAnswerRequired() == true){
                        Intent intent = new Intent();

                        intent.setClass(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else if(holder.getIsDefaultCredentials() == true ){
                        openChangeUsername(holder.getIsSecurityAnswerRequired());
                    }
                    else{
                        openSecurityQuestion();
                    }
                    }
                }
                else if(response.getCode() != null && !response.getCode().isEmpty()){
                    // The reply's message code selects the confirm dialog; its OK marks the user
                    // logged in with a forced re-login, records this activity as current and
                    // closes it.
                    if(response.getMessage().equals("235")){

                        AppUtils.showConfirmDialog(mPINRootActivity.this, "", response.getCode(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApp().setLoggedIn(true);
                                getApp().saveRememberedName("");
                                getApp().saveCredentials("");
                                finish();
                            }
                        });
                    }
                    else{
                        AppUtils.showMessage(mPINRootActivity.this, response.getCode());
                    }
                }
            }
            // Reached for every reply, including the SCA and navigation branches.
            resetDots();
            getApp().hideProgress();
        }
    }
}
