/*
 * Shows a modal dialog that collects an eight-digit one-time code, sends it to the banking service
 * for checking and reports success to a registered OnVerifiedListener. onCreate binds and styles
 * the views, starts an expiry countdown built from the ScaInfo times, and starts SMS retrieval so
 * that a received code is checked without typing. Both typed and received codes go through
 * verifyOtp, which encrypts the code with the key from setAuthInfo and runs VerifyOtpTask in the
 * background. VerifyOtpTask and ResendOtpTask replace otpInfo with the server's newer ScaInfo, so
 * later attempt counts come from the last reply. setAuthInfo must be called before any code is
 * verified, and cancel releases the SMS receiver.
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

import com.brarovan.android.MobileHelpers.DataInfo.AuthTokens;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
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

public class OtpAuthDialog extends Dialog implements View.OnClickListener, OtpEventListener {

    public final int mode = 1;
    public Activity activity;
    private ContisMobileApp app;
    private ImageView cancelButton;
    /**
     * Custom code-entry view; it calls back into onOtpComplete once every field is filled.
     */
    private OTPView otpView;
    private TextView titleView, subTitleView, resendView, expiresView, errorView;
    private CountDownTimer expiryTimer = null;
    /**
     * Set by setupTextViews from the ScaInfo times and read only once, when startCountdown builds
     * the timer.
     */
    private long remainingMillis = 0;
    /**
     * Cleared by cancel, so a reply that arrives after cancellation notifies nobody.
     */
    private OnVerifiedListener listener;
    /**
     * Supplies the key that encrypts the code and the tokens sent with both requests; it stays
     * null until setAuthInfo is called.
     */
    private AuthTokens authInfo;
    /**
     * Starts as the constructor argument and is replaced by the ScaInfo in a verify or resend
     * reply, so remaining attempt and resend counts always come from the latest server answer.
     */
    private ScaInfo otpInfo;
    /**
     * Opaque values that the dialog never reads; they are passed unchanged to
     * OnVerifiedListener.onVerified.
     */
    private String primaryRef = "", secondaryRef = "";
    /**
     * One receiver instance is reused each time listening restarts, so it must be unregistered
     * before it is registered again on the activity.
     */
    private SMSRetrieverBroadcast smsReceiver = new SMSRetrieverBroadcast();

    public OtpAuthDialog(Activity activity, ContisMobileApp app, ScaInfo otpInfo) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.app = app;
        this.otpInfo = otpInfo;
    }

    /**
     * Must run after setContentView, because every later setup step uses the view fields assigned
     * here.
     */
    private void bindViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        otpView = findViewById(R.id.otpView);
        titleView = findViewById(R.id.txtTitle);
        subTitleView = findViewById(R.id.txtSubTitle);
        resendView = findViewById(R.id.txtResend);
        expiresView = findViewById(R.id.txtExpires);
        errorView = findViewById(R.id.txtErrorMessage);

        titleView.setText(ResourceHelper.getString(this.activity.getResources(), R.string.otp_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.getResources().getInteger(R.integer.large_text_size));
        titleView.setTextColor(this.activity.getResources().getColor(R.color.APP_THEME_COLOR_2));

        // The subtitle text comes from the server through ScaInfo, not from resources.
        subTitleView.setText(otpInfo.getAdditionalData());
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.getResources().getInteger(R.integer.small_text_size));
        subTitleView.setTextColor(this.activity.getResources().getColor(android.R.color.black));

        errorView.setText("");
        // Unlike the other views, the error text size is first converted by AppUtils.dimenToPixels
        // and then passed to the single-argument setTextSize.
        errorView.setTextSize(AppUtils.dimenToPixels(this.app.getResources(), this.activity.getResources().getInteger(R.integer.small_text_size)));
        errorView.setTextColor(this.activity.getResources().getColor(android.R.color.black));
        // Stays hidden until showError makes it visible after a failed attempt.
        errorView.setVisibility(View.GONE);

        resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.getResources().getInteger(R.integer.small_text_size));
        resendView.setTextColor(this.activity.getResources().getColor(android.R.color.black));

        expiresView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.activity.getResources().getInteger(R.integer.lable_text_size));
        expiresView.setTextColor(this.activity.getResources().getColor(android.R.color.black));
    }

    private void applyFonts() {
        titleView.setTypeface(AppUtils.getFont(activity.getAssets(), true));
        subTitleView.setTypeface(AppUtils.getRegularFont(activity.getAssets()));
        resendView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
        expiresView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
        errorView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
    }

    /**
     * Wires the click and code-entry callbacks, builds the styled resend and expiry texts and
     * starts the countdown when time remains.
     */
    private void setupTextViews() {
        cancelButton.setOnClickListener(this);
        otpView.setOnEventListener(this);

        String resendText = ResourceHelper.getString(this.activity.getResources(), R.string.otp_resend);
        SpannableString resendSpannable = new SpannableString(resendText);
        // Tapping the span calls resendOtp, and the underline is turned off so the span is marked
        // only by the theme colour applied below.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                resendOtp();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The span covers the text from "Resend OTP" to the end of the resource string, so only
        // that phrase is clickable.
        resendSpannable.setSpan(clickableSpan, resendText.indexOf("Resend OTP"), resendText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendSpannable.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.APP_THEME_COLOR_2)), resendText.indexOf("Resend OTP"), resendText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendView.setText(resendSpannable);
        // LinkMovementMethod is required, or taps on the ClickableSpan are never delivered.
        resendView.setMovementMethod(LinkMovementMethod.getInstance());
        // The resend link is built here but kept hidden.
        resendView.setVisibility(View.GONE);

        String expiresText = ResourceHelper.getString(this.activity.getResources(), R.string.otp_expires);
        SpannableString expiresSpannable = new SpannableString(expiresText);
        // The bold span covers the text between the "OTP expires in " prefix and " minutes", which
        // is where the time sits.
        expiresSpannable.setSpan(new StyleSpan(Typeface.BOLD), "OTP expires in ".length(), expiresText.indexOf(" minutes"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expiresSpannable.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.TEXT_ERROR_COLOR)), "OTP expires in ".length(), expiresText.indexOf(" minutes"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expiresView.setText(expiresSpannable);
        expiresView.setMovementMethod(LinkMovementMethod.getInstance());

        // The start time comes from ScaInfo unless it equals AppUtils.getMinDate(), which marks no
        // start time; then the current time is used.
        Calendar calendar = Calendar.getInstance();
        if (!otpInfo.getStartDateTime().equals(AppUtils.getMinDate())) {
            calendar.setTime(otpInfo.getStartDateTime());
        }

        // Example: expiry 10:05:00 and start 10:00:00 give 300000 ms, so the countdown runs for
        // five minutes; zero or a negative value hides the expiry line and starts no timer.
        remainingMillis = otpInfo.getExpiryDateTime().getTime() - calendar.getTime().getTime();
        if (remainingMillis > 0) {
            expiresView.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            expiresView.setVisibility(View.GONE);
        }
    }

    /**
     * Method to call verify API
     */
    private void verifyOtp(String otp) {
        // Any length other than eight is rejected before a request is sent; OK clears the fields
        // and refocuses the first one, and the other button leaves the input unchanged.
        if (otp.length() != 8) {
            AppUtils.showOkCancelDialog(this.activity, "", ResourceHelper.getString(this.activity.getResources(), R.string.fp_incorrect_otp), new DialogInterface.OnClickListener() {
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
        } else {
            // The keyboard is hidden before the request so the progress indicator and any reply
            // dialog stay in view.
            hideKeyboard();
            try {
                BankingRequests restClient = app.getBankingRequests(false);
                // If no client is returned, nothing is sent and the dialog stays open without a
                // message.
                if (restClient != null) {
                    ScaAuthInfo scaInfo = new ScaAuthInfo();
                    scaInfo.setScaReferenceNumber(otpInfo.getScaReferenceNumber());

                    try {
                        // The plain code never leaves the device: it is AES-encrypted with the
                        // session key, and a null authInfo or a failed encryption ends in the
                        // generic message below.
                        String password = AesCipher.encrypt(otp, authInfo.getAuthSecurityKey());
                        scaInfo.setScaIdentification(password);

                        // The task's constructor shows the progress indicator, and onPostExecute
                        // hides it again.
                        VerifyOtpTask task = new VerifyOtpTask(restClient);
                        task.execute(scaInfo);
                    } catch (Exception e) {
                        this.app.handleException(e);

                        String errorMessage = "Something went wrong. Please try later.";
                        AppUtils.showMessage(activity, errorMessage);
                    }
                }
            } catch (ServiceException e) {
                AppUtils.showMessage(this.app, e.getMessage());
            } catch (SessionException e) {
                app.onSessionExpired();
            }
        }
    }

    /**
     * Cancels the timer
     */
    private void cancelTimer() {
        // Nulling the field makes a second call harmless, since both dismiss and onVerified call
        // this.
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    /**
     * Method to start countdown timer
     */
    private void startCountdown() {
        // Ticks every second from remainingMillis down to zero.
        expiryTimer = new CountDownTimer(remainingMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                {
                    String messagePattern = ResourceHelper.getString(activity.getResources(), R.string.otp_expires);
                    // Minutes and seconds are each taken modulo 60: 125000 ms gives 2 and 5, which
                    // are formatted into the otp_expires pattern.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
                    // The otp_expires resource doubles as the format pattern here; the text is
                    // rebuilt and restyled every tick because a new string needs new spans.
                    String expiresText = String.format(Locale.getDefault(), messagePattern, minutes, seconds);
                    SpannableString expiresSpannable = new SpannableString(expiresText);
                    expiresSpannable.setSpan(new StyleSpan(Typeface.BOLD), "OTP expires in ".length(), expiresText.indexOf(" minutes"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    expiresSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR)), "OTP expires in ".length(), expiresText.indexOf(" minutes"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    expiresView.setText(expiresSpannable);
                    expiresView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            public void onFinish() {
                // When time runs out, clicking the cancel button routes through onClick to cancel,
                // which unregisters the SMS receiver and closes the dialog.
                cancelButton.performClick();
            }
        };
        expiryTimer.start();
    }

    /**
     * Method to resend otp for the given reference
     */
    private void resendOtp() {
        try {
            BankingRequests restClient = this.app.getBankingRequests(false);
            if (restClient != null) {
                // Only the reference number and type of the current code are sent; the reply may
                // carry a replacement ScaInfo.
                ScaInfo scaInfo = new ScaInfo();
                scaInfo.setScaReferenceNumber(otpInfo.getScaReferenceNumber());
                scaInfo.setScaType(otpInfo.getScaType());

                // Progress is shown here rather than in the ResendOtpTask constructor, and
                // runOnResendOtpResult hides it.
                app.showProgress(this.activity);
                ResendOtpTask task = new ResendOtpTask(restClient);
                task.execute(scaInfo);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(this.app, e.getMessage());
        } catch (SessionException e) {
            app.onSessionExpired();
        }
    }

    /**
     * Method to start listening to sms broadcast
     */
    private void startSmsListening() {
        // Retrieval is started before the receiver is registered, and the listener is set first so
        // no broadcast reaches a receiver without a callback.
        startSmsRetriever();
        smsReceiver.setListener(new SmsRetrieveListener() {
            @Override
            public void onTimeout() {
                unregisterSmsReceiver();
            }

            @Override
            public void onOtpReceived(String code) {
                // The receiver is unregistered before verification, so one message can trigger
                // only one check; a failed check registers it again through startSmsListening.
                unregisterSmsReceiver();
                verifyOtp(code);
            }
        });

        registerSmsReceiver();
    }

    /**
     * Starts an sms retriever
     */
    private void startSmsRetriever() {
        // Success and failure of the retriever start are ignored; listening depends only on the
        // broadcast arriving.
        SmsRetrieverClient client = SmsRetriever.getClient(activity);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Register the sms receiver
     */
    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registered on the activity, so it must be released with unregisterReceiver on the same
        // activity.
        activity.registerReceiver(this.smsReceiver, intentFilter);
    }

    /**
     * Unregister the sms receiver
     */
    private void unregisterSmsReceiver() {
        // The receiver may already be unregistered, for example after a timeout, so the exception
        // from unregisterReceiver is swallowed.
        try {
            if (smsReceiver != null) {
                activity.unregisterReceiver(this.smsReceiver);
            }
        } catch (Exception ex) {
            // the receiver may not be registered
        }
    }

    /**
     * Method to hide the keyboard
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            // Uses the code view's window token, so it requires otpView to be bound.
            inputManager.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
        }
    }

    @Override
    public void onOtpChanged(View view) {

    }

    @Override
    public void onOtpComplete(View view) {
        // Fired by OTPView once all digits are entered; the length check inside verifyOtp still
        // applies.
        verifyOtp(otpView.getCode());
    }

    public void setAuthInfo(AuthTokens authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Only replaces the stored info; views already set up in onCreate are not rebuilt.
     */
    public void setOtpInfo(ScaInfo otp) {
        this.otpInfo = otp;
    }

    public void setListener(OnVerifiedListener listener) {
        this.listener = listener;
    }

    public void setPrimaryRef(String ref) {
        this.primaryRef = ref;
    }

    /**
     * Restarts the SMS retriever, clears the entered digits and shows the message in the error
     * colour, leaving the dialog open for another try.
     */
    public void showError(String message, boolean showResendButton) {
        startSmsRetriever();

        this.otpView.clear();

        errorView.setTextColor(this.activity.getResources().getColor(R.color.TEXT_ERROR_COLOR));
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);

        this.otpView.focusFirstField();
    }

    /**
     * Method to be called on verified sucessfully
     */
    public void onVerified(String token, boolean showSplash, BaseDataInfo score) {
        // Clears the code and stops the countdown before notifying, so the listener gets a dialog
        // that will not close itself on expiry.
        otpView.clear();

        cancelTimer();

        if (this.listener != null) {
            this.listener.onVerified(this, primaryRef, secondaryRef, score);
        }
    }

    public void setSecondaryRef(String ref) {
        this.secondaryRef = ref;
    }

    @Override
    public void cancel() {
        // The listener is dropped first so that a verify reply still in flight cannot report
        // success after cancellation.
        this.listener = null;
        unregisterSmsReceiver();
        // Dialog.cancel also dismisses, so the overridden dismiss stops the countdown too.
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Stops the countdown so onFinish cannot click cancel on a dialog that is already closed.
        cancelTimer();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(cancelButton)) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_auth_dialog);

        // Without ScaInfo there is nothing to show, so the dialog cancels itself and skips view
        // setup; onStart then finds otpView null and returns.
        if (otpInfo == null) {
            AppUtils.cancelOnceShown(this);
            return;
        }

        bindViews();
        applyFonts();
        setupTextViews();
        startSmsListening();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guards the case where onCreate returned early without binding views.
        if (otpView == null) {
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
     * @brief Interface definition for a callback to be invoked when otp is verified sucessfully
     */
    public interface OnVerifiedListener {
        /**
         * Receives the dialog itself, so the caller decides whether to dismiss it, along with the
         * two stored references and the server response.
         */
        void onVerified(Dialog dialog, String primaryRef, String secondaryRef, BaseDataInfo score);
    }

    /**
     * To handle verify otp request to server
     */
    private class VerifyOtpTask extends AsyncTask<ScaAuthInfo, Void, ApiResult> {
        BankingRequests client;

        VerifyOtpTask(BankingRequests client) {
            this.client = client;
            app.showProgress(activity);
        }

        @Override
        protected ApiResult doInBackground(ScaAuthInfo... params) {
            ApiResult result = null;
            try {
                // Runs on a worker thread; a JSON error is reported to the app and yields null,
                // which onPostExecute treats as a generic failure.
                result = client.loginTwoFactor(authInfo, params[0]);
            } catch (JSONException e) {
                app.handleException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            runOnVerifyOtpResult(result);
        }

        private void runOnVerifyOtpResult(ApiResult result) {
            app.hideProgress();

            if (result != null) {
                if (result.isSuccess()) {
                    // A successful call with an empty code means verified; a non-empty code
                    // carries a server message that decides the branch below.
                    if (result.getCode() == null || result.getCode().isEmpty()) {
                        onVerified("", false, result.getResponse());
                    } else {
                        // Too many failed attempts end the session once the user confirms the
                        // dialog.
                        if (result.getIndex() == BankingRequests.otpAttemptsExceededCode) {
                            AppUtils.showConfirmDialog(activity, "", result.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    app.onSessionExpired();
                                }
                            });
                        } else if (result.getCode().startsWith("OTP verification failed,")) {
                            // After a wrong code, listening restarts so a resent or corrected SMS
                            // can be picked up.
                            startSmsListening();

                            if (result.getScaInfo() != null) {
                                otpInfo = result.getScaInfo();
                            }

                            String msg = ResourceHelper.getString(activity.getResources(), R.string.otp_verify_error);
                            // Example: 1 remaining attempt gives otp_verify_error_1, 2 or 3 give
                            // otp_verify_error_2 with the count inserted, and more gives the
                            // generic otp_verify_error.
                            if (otpInfo.getRemainingFailAttempt() == 1) {
                                msg = ResourceHelper.getString(activity.getResources(), R.string.otp_verify_error_1);
                            } else if (otpInfo.getRemainingFailAttempt() <= 3) {
                                msg = ResourceHelper.getFormattedString(activity.getResources(), R.string.otp_verify_error_2, otpInfo.getRemainingFailAttempt().toString());
                            }

                            showError(msg, false);
                        } else {
                            // Any other server message closes the dialog through the cancel button
                            // once confirmed.
                            AppUtils.showConfirmDialog(activity, "", result.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelButton.performClick();
                                }
                            });
                        }
                    }
                } else { // Failed
                    // The session-ended code arrives as the message text, so it is compared as a
                    // string.
                    if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                        app.onSessionExpired();
                    } else {
                        showError("Something went wrong. Please try later.", false);
                    }
                }
            } else {
                showError("Something went wrong. Please try later.", false);
            }
        }
    }

    /**
     * To resend the OTP to server
     */
    private class ResendOtpTask extends AsyncTask<ScaInfo, Void, ApiResult> {
        BankingRequests client;

        ResendOtpTask(BankingRequests client) {
            this.client = client;
        }

        @Override
        protected ApiResult doInBackground(ScaInfo... params) {
            ApiResult result = null;
            try {
                result = client.regenerateScaWithToken(params[0], authInfo);
            } catch (JSONException e) {
                app.handleException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            runOnResendOtpResult(result);
        }

        private void runOnResendOtpResult(ApiResult result) {
            app.hideProgress();

            if (result != null) {
                if (result.isSuccess()) {
                    // A null response means nothing new was issued; the code field then explains
                    // why, or shows nothing if it is empty.
                    if (result.getResponse() == null) {
                        if (result.getIndex() == BankingRequests.otpAttemptsExceededCode) {
                            AppUtils.showConfirmDialog(activity, "", result.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    app.onSessionExpired();
                                }
                            });
                        } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                            AppUtils.showMessage(activity, result.getCode());
                        }
                    } else { // Set OTP info from the result for later use in handling Verify OTP result
                        // The new ScaInfo is kept so later verify replies use its counts.
                        otpInfo = (ScaInfo) result.getResponse();

                        // Zero resends left ends the session.
                        if (otpInfo.getRemainingResendCount() == 0) {
                            app.onSessionExpired();
                        }
                    }
                } else { // Failed
                    // Failures other than an ended session are ignored, and the user sees no
                    // message.
                    if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                        app.onSessionExpired();
                    }
                }
            }
        }
    }
}
