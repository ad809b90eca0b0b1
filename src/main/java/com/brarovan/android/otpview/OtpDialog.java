/*
 * Shows a modal dialog that collects a one-time code for a strong-customer-authentication
 * reference, counts down to its expiry and sends the code to the banking API for authorization.
 * onCreate inflates the layout, styles the views and builds the resend link and countdown in
 * setupContent. It then arms the SMS Retriever, so a code that arrives by SMS is verified without
 * typing; a completed OTPView entry takes the same verifyOtp path. verifyOtp encrypts the code and
 * runs VerifyTask off the main thread, whose result either finishes the dialog, shows a retry
 * error and re-arms the SMS listener, or ends the session, while ResendTask replaces otpData and
 * restarts the countdown. The timer and the SMS receiver are shared state that cancel and
 * finishWithResult both tear down.
 */
package com.brarovan.android.otpview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.ScaAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.Services.SMSRetrieverBroadcast;
import com.brarovan.android.Services.SmsRetrieveListener;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.support.AesCipher;
import com.brarovan.smartcash.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Acts as its own click listener for the cancel button and as the OTP view's event listener, so
 * both user actions route back into this instance.
 */
public class OtpDialog extends Dialog implements View.OnClickListener, OtpEventListener {

    public final int mode = 1;
    public Activity activity;
    private ContisMobileApp app;
    private ImageView cancelButton;
    private OTPView otpView;
    private TextView errorView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView resendView;
    private TextView expiresView;

    /**
     * Current authentication data; it is replaced by the server's copy after a failed verification
     * or a resend, so later requests and the countdown use the latest reference and expiry.
     */
    private ScaInfo otpData;
    /**
     * Null whenever no countdown is running; cancelTimer resets it so that a new countdown can be
     * created.
     */
    private CountDownTimer timer = null;
    /**
     * Duration handed to the next CountDownTimer, derived from otpData's expiry.
     */
    private long remainingMillis = 0;

    /**
     * Notified only from finishWithResult; cancel clears it first, so a cancelled dialog reports
     * nothing.
     */
    private OtpResultListener resultListener;

    /**
     * One receiver instance is reused for every register and unregister call, so the listener set
     * in startSmsListener replaces the previous one.
     */
    private SMSRetrieverBroadcast smsReceiver = new SMSRetrieverBroadcast();

    /**
     * Only stores its arguments; views are looked up later in onCreate, because findViewById needs
     * the inflated layout.
     */
    public OtpDialog(Activity activity, ContisMobileApp app, ScaInfo otpInfo) {
        super(activity, R.style.DialogTheme);

        this.activity = activity;
        this.app = app;
        this.otpData = otpInfo;

    }

    /**
     * Must run after setContentView. The error line starts empty and hidden; showError later
     * recolours it and makes it visible.
     */
    private void initViews(){
        cancelButton = findViewById(R.id.btnCancel);
        otpView = findViewById(R.id.otpView);
        titleView = findViewById(R.id.txtTitle);
        subTitleView = findViewById(R.id.txtSubTitle);
        resendView = findViewById(R.id.txtResend);
        expiresView = findViewById(R.id.txtExpires);
        errorView = findViewById(R.id.txtErrorMessage);

        titleView.setText(ResourceHelper.getString(activity.getResources(), R.string.otp_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                activity.getResources().getInteger(R.integer.large_text_size));
        titleView.setTextColor(activity.getResources().getColor(R.color.APP_THEME_COLOR_2));

        subTitleView.setText(otpData.getAdditionalData());
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                activity.getResources().getInteger(R.integer.small_text_size));
        subTitleView.setTextColor(activity.getResources().getColor(android.R.color.black));

        errorView.setText("");
        errorView.setTextSize(AppUtils.dimenToPixels(app.getResources(),
                activity.getResources().getInteger(R.integer.small_text_size)));
        errorView.setTextColor(activity.getResources().getColor(android.R.color.black));
        errorView.setVisibility(View.GONE);

        resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                activity.getResources().getInteger(R.integer.medium_text_size));
        resendView.setTextColor(activity.getResources().getColor(android.R.color.black));
        expiresView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                activity.getResources().getInteger(R.integer.lable_text_size));
        expiresView.setTextColor(activity.getResources().getColor(android.R.color.black));
    }

    /**
     * Requires initViews to have filled the view fields first. The title gets the font that
     * AppUtils.getFont returns for the true flag, and the other views get the regular font.
     */
    private void applyTypefaces(){

        titleView.setTypeface(AppUtils.getFont(activity.getAssets(),true));
        subTitleView.setTypeface(AppUtils.getRegularFont(activity.getAssets()));
        resendView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
        expiresView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
        errorView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
    }

    /**
     * Receives both typed codes and codes extracted from an SMS. A code that is not exactly eight
     * characters is rejected locally, with no request, and the dialog's positive action clears the
     * fields and refocuses the first one. Otherwise the keyboard is hidden and the code is
     * encrypted with the app key and sent with the current SCA reference.
     */
    private void verifyOtp(final String code){

        if (code.length() != 8)
        {
            AppUtils.showOkCancelDialog(activity, "",
                    ResourceHelper.getString(activity.getResources(), R.string.fp_incorrect_otp),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            otpView.clear();
                            otpView.focusFirstField();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            return;
        }

        hideKeyboard();
        try{
            // Getting the client can throw ServiceException or SessionException, which are handled
            // below; a null client skips verification without any message.
            BankingRequests apiClient = app.getBankingRequests(false);

            if (apiClient != null){

                ScaAuthInfo scaAuthInfo = new ScaAuthInfo();
                scaAuthInfo.setScaReferenceNumber(otpData.getScaReferenceNumber());
                // If encryption fails, the error goes to the app's exception handler, a generic
                // message is shown and no task starts.
                try {
                    String encrypted = AesCipher.encrypt(code, app.getEncryptionKey());
                    scaAuthInfo.setScaIdentification(encrypted);

                    // The task's constructor shows the progress indicator, so it is visible before
                    // execute queues the background request.
                    VerifyTask verifyTask = new VerifyTask(apiClient);
                    verifyTask.execute(scaAuthInfo);
                }
                catch (Exception e){
                    app.handleException(e);
                    AppUtils.showMessage(activity, "Something went wrong. Please try later.");
                }
            }
        }
        catch (ServiceException serviceException)
        {
            AppUtils.showMessage(app, serviceException.getMessage());
        }
        catch (SessionException e) {
            app.onSessionExpired();
        }
    }

    private void setupContent(){
        cancelButton.setOnClickListener(this);
        otpView.setOnEventListener(this);

        String resendStr = ResourceHelper.getString(activity.getResources(), R.string.otp_resend);

        SpannableString resendSpan = new SpannableString(resendStr);

        ClickableSpan clickResendOTP = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                resendOtp();
            }
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };

        // The clickable, coloured span runs from the first "Resend OTP" in the localized string to
        // the end of the string. indexOf gives -1 if the phrase is absent, and setSpan rejects a
        // negative start.
        int resendOTPIndex=resendStr.indexOf("Resend OTP");
        resendSpan.setSpan(clickResendOTP, resendOTPIndex, resendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.APP_THEME_COLOR_2)), resendOTPIndex, resendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendView.setText(resendSpan);
        // LinkMovementMethod is what routes taps on the ClickableSpan to its onClick.
        resendView.setMovementMethod(LinkMovementMethod.getInstance());

        String expiresString = ResourceHelper.getString(activity.getResources(), R.string.otp_expires);
        SpannableString expiresSpan = new SpannableString(expiresString);

        // The highlight starts after the 15-character prefix "OTP expires in " and ends before "
        // minutes". For example, in a text like "OTP expires in 5:00 minutes" only "5:00" becomes
        // bold and red.
        int startIndex = "OTP expires in ".length();
        int endIndex = expiresString.indexOf(" minutes");

        expiresSpan.setSpan(new StyleSpan(Typeface.BOLD),
                startIndex, endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        expiresSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expiresView.setText(expiresSpan);
        expiresView.setMovementMethod(LinkMovementMethod.getInstance());

        // remaining time in milli seconds
        Calendar calendar = Calendar.getInstance();

        // Remaining time is measured from the server start time, unless that time equals
        // AppUtils.getMinDate(); in that case the device's current time is kept.
        if (!otpData.getStartDateTime().equals(AppUtils.getMinDate()))
            calendar.setTime(otpData.getStartDateTime());

        // For example, a start of 10:00:00 and an expiry of 10:05:00 give 300000 ms. A zero or
        // negative result hides the expiry line and starts no timer.
        remainingMillis = otpData.getExpiryDateTime().getTime() - calendar.getTime().getTime();

        if (remainingMillis > 0){
            expiresView.setVisibility(View.VISIBLE);
            startTimer();
        }
        else {
            expiresView.setVisibility(View.GONE);
        }
    }

    /**
     * A second call finds timer null and does nothing, which lets several teardown paths call it.
     */
    private void cancelTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Ticks once a second from remainingMillis and rebuilds the spanned expiry text on each tick.
     * ResendTask cancels the old timer before calling this, because the field would otherwise be
     * overwritten while the old countdown keeps ticking.
     */
    private void startTimer(){
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms left gives 2 minutes and 5 seconds. The % 60 on minutes
                // makes anything over an hour wrap around.
                String formattedTime  = String.format(Locale.getDefault(),
                        ResourceHelper.getString(activity.getResources(), R.string.otp_expires),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                SpannableString expiresSpan = new SpannableString(formattedTime);

                int startIndex = "OTP expires in ".length();
                int endIndex = formattedTime.indexOf(" minutes");

                expiresSpan.setSpan(new StyleSpan(Typeface.BOLD),
                        startIndex, endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                expiresSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                expiresView.setText(expiresSpan);
                expiresView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onFinish() {
                // Clicking cancel routes through onClick to cancel, so the dialog closes on expiry
                // without reporting a result.
                cancelButton.performClick();
            }
        };
        timer.start();
    }

    /**
     * Asks the server for a new code under the same reference and SCA type. Here the progress
     * indicator is shown before the task starts, and ResendTask hides it when the request
     * finishes.
     */
    private void resendOtp(){
        try {
            BankingRequests apiClient = app.getBankingRequests(false);

            if (apiClient != null){

                ScaInfo scaInfo = new ScaInfo();
                scaInfo.setScaReferenceNumber(otpData.getScaReferenceNumber());
                scaInfo.setScaType(otpData.getScaType());

                app.showProgress(activity);
                ResendTask task = new ResendTask(apiClient);
                task.execute(scaInfo);
            }
        }
        catch (ServiceException serviceException){
            AppUtils.showMessage(app, serviceException.getMessage());
        }
        catch (SessionException e) {
            app.onSessionExpired();
        }
    }

    /**
     * Also called again after a failed verification. Both listener outcomes unregister the
     * receiver first, ending that session; a received code goes to verifyOtp, where it gets the
     * same eight-character check as typed input.
     */
    private void startSmsListener(){
        startSmsRetriever();

        // set sms received event listener
        smsReceiver.setListener(new SmsRetrieveListener() {
            @Override
            public void onTimeout() {
                unregisterSmsReceiver();
            }

            @Override
            public void onOtpReceived(String otpCode) {
                unregisterSmsReceiver();
                verifyOtp(otpCode);
            }
        });

        registerSmsReceiver();
    }

    /**
     * Start the SMS Retriever API
     */
    private void startSmsRetriever() {
        // Starting the retriever is asynchronous, and neither callback acts, so the receiver is
        // registered whether or not the session starts.
        SmsRetrieverClient client = SmsRetriever.getClient(activity);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Starts to receive the message.
     */
    private void registerSmsReceiver(){

        IntentFilter intentFilter = new IntentFilter();
        // Action that Google Play services broadcasts when the SMS Retriever captures a matching
        // message.
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        activity.registerReceiver(smsReceiver, intentFilter);
    }
    /**
     * Stops to receive the message.
     */
    private void unregisterSmsReceiver() {
        // Exceptions are swallowed, so cancel, finishWithResult and the SMS callbacks can all
        // unregister without tracking state; Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered.
        try {
            if (smsReceiver != null)
                activity.unregisterReceiver(smsReceiver);
        }
        catch (Exception e){
        }
    }

    /**
     * Uses the host activity's focused view for the window token; if nothing has focus, the
     * keyboard is left as it is.
     */
    private void hideKeyboard(){

        if (getHostActivity()!=null)
        {
            View view = getHostActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private Activity getHostActivity(){
        return activity;
    }

    /* otp events */
    @Override
    public void onOtpComplete(View view) {

        // The full code read from the view goes through the same validation as an SMS code.
        final String otpCode = otpView.getCode();

        verifyOtp(otpCode);
    }

    @Override
    public void onOtpChanged(View view) {
    }

    /* result interface */
    public interface OtpResultListener{
        void onResult(String userMessage);
    }

    /**
     * Only the success path through finishWithResult calls this listener.
     */
    public void setResultListener(OtpResultListener listener){
        this.resultListener = listener;
    }

    /**
     * Stops the timer and the SMS receiver before dismissing, so neither fires into a closed
     * dialog, then reports the message. super.dismiss is called directly, so the listener is kept
     * and still notified.
     */
    public void finishWithResult(String userMessage){

        cancelTimer();
        unregisterSmsReceiver();

        // dismiss dialog
        super.dismiss();

        if (this.resultListener != null)
            this.resultListener.onResult(userMessage);
    }

    /**
     * Clears the entered digits before finishing, so the code does not remain in the view.
     */
    public void onVerified(String userMessage, boolean verifiedInBackground)
    {
        otpView.clear();
        finishWithResult(userMessage);
    }

    /**
     * Keeps the dialog open for another attempt: it empties the digits, shows the message in the
     * error colour and returns focus to the first field.
     */
    public void showError(String errorMessage, boolean passwordNotVerified)
    {
        // clear fields
        otpView.clear();

        errorView.setTextColor(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR));
        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);

        // focus first digit
        otpView.focusFirstField();
    }

    /**
     * Clears resultListener first so that cancelling reports nothing, then stops the timer and the
     * SMS receiver. It is reached from the cancel button, from the countdown finishing and from
     * confirm dialogs.
     */
    @Override
    public void cancel() {
        resultListener = null;
        cancelTimer();
        unregisterSmsReceiver();
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            cancel();
        }
    }

    /**
     * The window feature must be requested before setContentView. Without otpData the dialog
     * cancels itself once shown and skips all setup, leaving the view fields null; onStart checks
     * the same condition before it touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.otp_auth_dialog);

        if (otpData == null)
        {
            AppUtils.cancelOnceShown(this);
            return;
        }

        initViews();
        applyTypefaces();
        setupContent();

        // start listener
        this.startSmsListener();
    }

    /**
     * Runs on each showing, so every showing starts with empty fields and focus on the first
     * digit.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (otpData == null) {
            return;
        }

        otpView.clear();
        otpView.focusFirstField();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Verify SCA Authorization
     */
    private class VerifyTask extends AsyncTask<ScaAuthInfo, Void, ApiResult> {

        BankingRequests apiClient;

        /**
         * Shows progress when the task is created; onVerifyResult hides it on the main thread.
         */
        VerifyTask(BankingRequests apiClient){
            this.apiClient = apiClient;

            app.showProgress(activity);
        }

        @Override
        protected ApiResult doInBackground(ScaAuthInfo... scaAuthInfo) {

            // On a JSON error, the error goes to the app handler and null is returned;
            // onVerifyResult then only hides progress.
            ApiResult apiResult = null;

            try {
                apiResult = apiClient.authorize(scaAuthInfo[0]);
            } catch (JSONException e) {
                app.handleException(e);
            }

            return apiResult;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {

            onVerifyResult(apiResult);
        }

        /**
         * A successful result with an empty code means the code was verified, and its detail goes
         * to the listener. A non-empty code is a message: with the attempts-exceeded index the
         * user confirms and the session ends; text starting with "OTP verification failed," leads
         * to a retry; any other text closes the dialog after confirmation. A failed result ends
         * the session only when its message equals the session-ended code.
         */
        protected void onVerifyResult(ApiResult apiResult){
            // dismiss progress
            app.hideProgress();

            if (apiResult != null){

                if (apiResult.isSuccess()){
                    // success
                    if (apiResult.getCode() != null
                            && !apiResult.getCode().isEmpty()) {
                        if (apiResult.getIndex() == BankingRequests.otpAttemptsExceededCode)
                            AppUtils.showConfirmDialog(activity, "", apiResult.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    app.onSessionExpired();
                                }
                            });
                        else if (apiResult.getCode().startsWith("OTP verification failed,")){
                            // start sms listener again
                            startSmsListener();

                            // The server's copy replaces otpData so that the remaining-attempt
                            // count read below is current.
                            if (apiResult.getScaInfo() !=  null)
                                otpData = apiResult.getScaInfo();

                            // get error message
                            String errorMessage = ResourceHelper.getString(activity.getResources(), R.string.otp_verify_error);

                            // A count of 1 selects error_1, any other count up to 3 selects
                            // error_2 with the count inserted (for example "2"), and 4 or more
                            // keeps the generic text.
                            if (otpData.getRemainingFailAttempt() == 1)
                                errorMessage = ResourceHelper.getString(activity.getResources(), R.string.otp_verify_error_1);
                            else if (otpData.getRemainingFailAttempt() <= 3)
                                errorMessage = ResourceHelper.getFormattedString(activity.getResources(), R.string.otp_verify_error_2, otpData.getRemainingFailAttempt().toString());

                            // show error
                            showError(errorMessage, false);
                        }
                        else
                            AppUtils.showConfirmDialog(activity, "", apiResult.getCode(),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    cancelButton.performClick();
                                }
                            });
                    }
                    else
                        onVerified(apiResult.getDetail(), false);
                } else {
                    // sessionEndedCode is compared as text because the result carries the message
                    // in string form.
                    if ((BankingRequests.sessionEndedCode + "").equals(apiResult.getMessage()))
                        app.onSessionExpired();
                }
            }
        }
    }

    /**
     * Regenerate SCA
     */
    private class ResendTask extends AsyncTask<ScaInfo, Void, ApiResult> {

        BankingRequests apiClient;

        ResendTask(BankingRequests apiClient){
            this.apiClient = apiClient;
        }

        @Override
        protected ApiResult doInBackground(ScaInfo... scaInfo) {

            // On a JSON error, the error goes to the app handler and null is returned;
            // onResendResult then only hides progress.
            ApiResult apiResult = null;

            try {
                apiResult = apiClient.regenerateSca(scaInfo[0]);
            } catch (JSONException e) {
                app.handleException(e);
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            onResendResult(apiResult);
        }

        /**
         * No response object means the server sent only a message: with the attempts-exceeded
         * index the session ends after confirmation, otherwise any non-empty message is shown. A
         * response object is the new ScaInfo, from which the countdown restarts.
         */
        protected void onResendResult(ApiResult apiResult){
            // dismiss progress
            app.hideProgress();

            if (apiResult != null) {
                // success
                if (apiResult.isSuccess()) {

                    if (apiResult.getResponse() == null) {
                        if (apiResult.getIndex() == BankingRequests.otpAttemptsExceededCode) {
                            AppUtils.showConfirmDialog(activity, "", apiResult.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    app.onSessionExpired();
                                }
                            });
                        }
                        else if (apiResult.getCode() != null && !apiResult.getCode().isEmpty())
                            AppUtils.showMessage(activity, apiResult.getCode());
                    } else {

                        otpData = (ScaInfo) apiResult.getResponse();

                        // restart countdown for the new code
                        cancelTimer();
                        // Same remaining-time computation as setupContent; when the result is not
                        // positive, no new countdown starts after the cancel above.
                        Calendar calendar = Calendar.getInstance();
                        if (!otpData.getStartDateTime().equals(AppUtils.getMinDate()))
                            calendar.setTime(otpData.getStartDateTime());
                        remainingMillis = otpData.getExpiryDateTime().getTime() - calendar.getTime().getTime();
                        if (remainingMillis > 0) {
                            expiresView.setVisibility(View.VISIBLE);
                            startTimer();
                        }

                        // Checked after the new countdown starts, so the session ends once no
                        // resends remain, even though a new code was issued.
                        if (otpData.getRemainingResendCount() == 0)
                            app.onSessionExpired();
                    }
                }
                else if ((BankingRequests.sessionEndedCode + "").equals(apiResult.getMessage())) {
                    app.onSessionExpired();
                }
            }
        }
    }
}
