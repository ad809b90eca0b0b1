/*
 * Shows a modal dialog where the user enters a one-time code to authorize a pending request
 * described by the ScaInfo passed in, with a live expiry countdown, a clickable resend link and
 * automatic SMS capture. On create it binds and styles the views, starts the countdown from the
 * challenge's expiry time and registers an SMS retriever receiver. A completed code, typed into
 * the OTPView or read from an incoming SMS, goes through verifyOtp, which encrypts it and runs
 * VerifyOtpTask. Both background tasks update the shared otpData, timer and millisLeft on the main
 * thread. Success hands the returned items to the OtpCallback via finishWith, while the cancel
 * button, timer expiry and some server replies cancel the dialog instead.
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class OtpAuthDialog2 extends Dialog implements View.OnClickListener, OtpEventListener {
    public Activity activity;
    public final int requestCode = 1;
    private OTPView otpView;
    private TextView titleView, subTitleView, resendView, expiryView, errorView;
    private ImageView cancelButton;
    /**
     * Current challenge. Resend replies and failed-verify replies replace it, so the expiry,
     * reference number and remaining attempts are read from here rather than from the constructor
     * argument.
     */
    private ScaInfo otpData;
    /**
     * Set through setCallback and cleared by cancel, so a verify result arriving after
     * cancellation is dropped.
     */
    private OtpCallback callback;

    private ContisMobileApp app;
    /**
     * Null whenever no countdown is running, which lets cancelTimer be called repeatedly without
     * effect.
     */
    private CountDownTimer timer = null;
    /**
     * Milliseconds until otpData expires, computed in setupContent and after each resend;
     * startTimer counts down from this value.
     */
    private long millisLeft = 0;

    /**
     * info may be null; onCreate then cancels the dialog once shown instead of building the views.
     */
    public OtpAuthDialog2(Activity activity, ContisMobileApp app, ScaInfo info) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.app = app;
        otpData = info;
    }

    /**
     * Must run after setContentView in onCreate, since each findViewById here needs the inflated
     * layout. The subtitle shows the challenge's additional data, and the error line starts empty
     * and hidden until showError.
     */
    private void initViews() {
        cancelButton = findViewById(R.id.btnCancel);
        otpView = findViewById(R.id.otpView);
        titleView = findViewById(R.id.txtTitle);
        subTitleView = findViewById(R.id.txtSubTitle);
        resendView = findViewById(R.id.txtResend);
        expiryView = findViewById(R.id.txtExpires);
        errorView = findViewById(R.id.txtErrorMessage);

        titleView.setText(ResourceHelper.getString(activity.getResources(), R.string.otp_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.large_text_size));
        titleView.setTextColor(activity.getResources().getColor(R.color.APP_THEME_COLOR_2));
        subTitleView.setText(otpData.getAdditionalData());
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.small_text_size));
        subTitleView.setTextColor(activity.getResources().getColor(android.R.color.black));
        errorView.setText("");
        // Unlike the other views, the error text size goes through AppUtils.dimenToPixels with the
        // default unit rather than an explicit DIP unit.
        errorView.setTextSize(AppUtils.dimenToPixels(app.getResources(), activity.getResources().getInteger(R.integer.small_text_size)));
        errorView.setTextColor(activity.getResources().getColor(android.R.color.black));
        errorView.setVisibility(View.GONE);
        resendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.small_text_size));
        resendView.setTextColor(activity.getResources().getColor(android.R.color.black));
        expiryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.lable_text_size));
        expiryView.setTextColor(activity.getResources().getColor(android.R.color.black));
    }

    private void applyTypefaces() {
        titleView.setTypeface(AppUtils.getFont(activity.getAssets(), true));
        subTitleView.setTypeface(AppUtils.getRegularFont(activity.getAssets()));
        resendView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
        expiryView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
        errorView.setTypeface(AppUtils.getRegularFont(activity.getResources().getAssets()));
    }

    /**
     * Wires the listeners, builds the resend link and the static expiry text, then starts the
     * countdown only if the challenge has not yet expired.
     */
    private void setupContent() {
        cancelButton.setOnClickListener(this);
        otpView.setOnEventListener(this);

        String resendStr = ResourceHelper.getString(activity.getResources(), R.string.otp_resend);
        SpannableString renewSpan = new SpannableString(resendStr);
        ClickableSpan renewClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Only the part from the "Resend OTP" phrase to the end of the resource string is
        // clickable and tinted; updateDrawState above removes the usual link underline.
        renewSpan.setSpan(renewClick, resendStr.indexOf("Resend OTP"), resendStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        renewSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.APP_THEME_COLOR_2)),
                resendStr.indexOf("Resend OTP"), resendStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendView.setText(renewSpan);
        resendView.setMovementMethod(LinkMovementMethod.getInstance());

        String expiresStr = ResourceHelper.getString(activity.getResources(), R.string.otp_expires);
        SpannableString expiresSpan = new SpannableString(expiresStr);
        // Bolds and colours the text between the fixed "OTP expires in " prefix and " minutes",
        // which is the time value. These offsets assume the resource text starts with that prefix.
        expiresSpan.setSpan(new StyleSpan(Typeface.BOLD), "OTP expires in ".length(), expiresStr.indexOf(" minutes"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expiresSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR)),
                "OTP expires in ".length(), expiresStr.indexOf(" minutes"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expiryView.setText(expiresSpan);
        expiryView.setMovementMethod(LinkMovementMethod.getInstance());

        Calendar cal = Calendar.getInstance();
        // Remaining time is the expiry instant minus now, in epoch milliseconds. For example, an
        // expiry 90,000 ms ahead gives millisLeft 90000 and about 90 one-second ticks. An already
        // expired challenge hides the expiry line and starts no timer.
        millisLeft = otpData.getExpiryDateTime().getTime() - cal.getTime().getTime();
        if (millisLeft > 0) {
            expiryView.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            expiryView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops and forgets the countdown; has no effect when none is running.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Assigns a new countdown from millisLeft, ticking each second. The resend path calls
     * cancelTimer first so only one countdown drives expiryView.
     */
    private void startTimer() {
        timer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millis) {
                // Fills the resource's format arguments with the minutes and seconds of the
                // remaining time, each reduced mod 60; for example, 125,000 ms gives 2 and 5.
                String expiresStr = String.format(Locale.getDefault(), ResourceHelper.getString(activity.getResources(), R.string.otp_expires),
                        TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
                SpannableString expiresSpan = new SpannableString(expiresStr);
                expiresSpan.setSpan(new StyleSpan(Typeface.BOLD), "OTP expires in ".length(), expiresStr.indexOf(" minutes"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                expiresSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR)),
                        "OTP expires in ".length(), expiresStr.indexOf(" minutes"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                expiryView.setText(expiresSpan);
                expiryView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onFinish() {
                // Expiry acts like pressing the cancel button, so the dialog is cancelled and the
                // callback cleared.
                cancelButton.performClick();
            }
        };
        timer.start();
    }

    /**
     * Sends only the reference number and SCA type of the current challenge. The progress
     * indicator shown here is hidden in ResendOtpTask.onPostExecute, and nothing happens if
     * getBankingRequests returns null.
     */
    private void resendOtp() {
        try {
            BankingRequests client = app.getBankingRequests(false);
            if (client != null) {
                ScaInfo scaInfo = new ScaInfo();
                scaInfo.setScaReferenceNumber(otpData.getScaReferenceNumber());
                scaInfo.setScaType(otpData.getScaType());

                app.showProgress(activity);
                new ResendOtpTask(client).execute(scaInfo);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(app, e.getMessage());
        } catch (SessionException ex) {
            app.onSessionExpired();
        }
    }

    /**
     * Runs regenerateSca off the main thread and applies the reply back on it.
     */
    private class ResendOtpTask extends AsyncTask<ScaInfo, Void, ApiResult> {
        BankingRequests api;

        ResendOtpTask(BankingRequests api) {
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(ScaInfo... params) {
            ApiResult res = null;
            try {
                ApiResult finalRes = api.regenerateSca(params[0]);
                res = finalRes;
            } catch (JSONException ex) {
                // A JSONException goes to the app's handler and leaves a null result, on which
                // onPostExecute only hides progress.
                app.handleException(ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ApiResult res) {
            app.hideProgress();
            if (res != null) {
                if (res.isSuccess()) {
                    if (res.getResponse() != null) {
                        // A successful reply with a response replaces the whole challenge, then
                        // the countdown restarts from its new expiry.
                        otpData = (ScaInfo) res.getResponse();
                        cancelTimer();
                        millisLeft = otpData.getExpiryDateTime().getTime() - Calendar.getInstance().getTime().getTime();
                        if (millisLeft > 0) {
                            expiryView.setVisibility(View.VISIBLE);
                            startTimer();
                        }
                        // Zero remaining resends ends the session through onSessionExpired.
                        if (otpData.getRemainingResendCount() == 0) {
                            app.onSessionExpired();
                        }
                    } else {
                        // Without a response, the index field marks the attempts-exceeded case.
                        // Its message, carried in the code field, must be confirmed before the
                        // session ends, and any other non-empty code is shown as a plain message.
                        if (res.getIndex() == BankingRequests.otpAttemptsExceededCode) {
                            AppUtils.showConfirmDialog(activity, "", res.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    app.onSessionExpired();
                                }
                            });
                        } else if (res.getCode() != null && !res.getCode().isEmpty()) {
                            AppUtils.showMessage(activity, res.getCode());
                        }
                    }
                } else if (("" + BankingRequests.sessionEndedCode).equals(res.getMessage())) {
                    // A failed reply whose message, compared as a string, equals the session-ended
                    // code ends the session; other failures are silent.
                    app.onSessionExpired();
                }
            }
        }
    }

    /**
     * Entry point for both typed codes from onOtpComplete and codes captured from SMS. A
     * wrong-length code opens a dialog whose positive button clears the fields for re-entry and
     * whose other button does nothing.
     */
    private void verifyOtp(String code) {
        // a complete OTP has exactly 8 digits
        if (code.length() != 8) {
            AppUtils.showOkCancelDialog(activity, "", ResourceHelper.getString(activity.getResources(), R.string.fp_incorrect_otp), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            otpView.clear();
                            otpView.focusFirstField();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }
            );
            return;
        }

        hideKeyboard();

        try {
            BankingRequests client = app.getBankingRequests(false);
            if (client != null) {
                ScaAuthInfo scaAuthInfo = new ScaAuthInfo();
                scaAuthInfo.setScaReferenceNumber(otpData.getScaReferenceNumber());

                try {
                    // The code is AES-encrypted with the app's key before it is sent. An exception
                    // while encrypting or starting the task is reported and no request is made.
                    scaAuthInfo.setScaIdentification(AesCipher.encrypt(code, app.getEncryptionKey()));
                    new VerifyOtpTask(client).execute(scaAuthInfo);
                } catch (Exception e) {
                    app.handleException(e);
                    AppUtils.showMessage(activity, "Something went wrong. Please try later.");
                }
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(app, e.getMessage());
        } catch (SessionException ex) {
            app.onSessionExpired();
        }
    }

    /**
     * Unlike ResendOtpTask, this shows the progress indicator in its constructor, so creating the
     * task is enough to show it.
     */
    private class VerifyOtpTask extends AsyncTask<ScaAuthInfo, Void, ApiResult> {
        BankingRequests api;

        VerifyOtpTask(BankingRequests api) {
            this.api = api;
            app.showProgress(activity);
        }

        @Override
        protected ApiResult doInBackground(ScaAuthInfo... params) {
            ApiResult res = null;
            try {
                res = api.authorizeStatement(params[0]);
            } catch (JSONException ex) {
                app.handleException(ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ApiResult res) {
            app.hideProgress();
            if (res != null) {
                if (res.isSuccess()) {
                    // Success with items means the code was accepted; the items go to the callback
                    // via finishWith.
                    if (res.getItems() != null) {
                        finishWith(res.getItems());
                    } else {
                        if (res.getIndex() == BankingRequests.otpAttemptsExceededCode) {
                            AppUtils.showConfirmDialog(activity, "", res.getCode(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    app.onSessionExpired();
                                }
                            });
                        } else if (res.getCode().startsWith("OTP verification failed,")) {
                            registerSmsListener();
                            if (res.getScaInfo() != null) {
                                otpData = res.getScaInfo();
                            }
                            String msg = ResourceHelper.getString(activity.getResources(), R.string.otp_verify_error);
                            if (otpData.getRemainingFailAttempt() == 1) {
                                msg = ResourceHelper.getString(activity.getResources(), R.string.otp_verify_error_1);
                            } else if (otpData.getRemainingFailAttempt() <= 3) {
                                msg = ResourceHelper.getFormattedString(activity.getResources(), R.string.otp_verify_error_2, otpData.getRemainingFailAttempt().toString());
                            }
                            showError(msg, false);
                        } else {
                            // Any other reply cancels the dialog, at once when the code is empty,
                            // otherwise after the user confirms the message.
                            if (res.getCode().isEmpty()) {
                                cancelButton.performClick();
                            } else {
                                AppUtils.showConfirmDialog(activity, "", res.getCode(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        cancelButton.performClick();
                                    }
                                });
                            }
                        }
                    }
                } else if (("" + BankingRequests.sessionEndedCode).equals(res.getMessage())) {
                    app.onSessionExpired();
                }
            }
        }
    }

    /**
     * One receiver instance is reused across registrations; each registerSmsListener call replaces
     * its listener.
     */
    private SMSRetrieverBroadcast smsReceiver = new SMSRetrieverBroadcast();

    /**
     * Called from onCreate and after each wrong code. The first retrieved code unregisters the
     * receiver and goes to verifyOtp, and a timeout only unregisters it.
     */
    private void registerSmsListener() {
        requestSmsConsent();
        smsReceiver.setListener(new SmsRetrieveListener() {
            @Override
            public void onOtpReceived(String code) {
                unregisterSmsReceiver();
                OtpAuthDialog2.this.verifyOtp(code);
            }

            @Override
            public void onTimeout() {
                unregisterSmsReceiver();
            }
        });
        registerSmsReceiver();
    }

    /**
     * Partial input needs no handling; only a completed code triggers verification.
     */
    @Override
    public void onOtpChanged(View view) {
    }

    @Override
    public void onOtpComplete(View view) {
        String code = otpView.getCode();
        verifyOtp(code);
    }

    /**
     * Starts the Play services SMS retriever. Both listeners are empty, so if it fails to start,
     * manual entry remains the way to supply the code.
     */
    private void requestSmsConsent() {
        Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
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
     * The receiver is registered on the activity, not the dialog, so it must be unregistered
     * through the same activity.
     */
    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        activity.registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * Several paths reach this (SMS received, timeout, finishWith, cancel), and unregistering a
     * receiver that is not registered throws, so the exception is swallowed.
     */
    private void unregisterSmsReceiver() {
        try {
            if (smsReceiver != null) {
                activity.unregisterReceiver(smsReceiver);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Must be set before a verification result arrives, or finishWith has no one to notify.
     */
    public void setCallback(OtpCallback callback) {
        this.callback = callback;
    }

    /**
     * Restarts the SMS retriever, clears the entered digits and shows the message in the error
     * colour with focus back on the first field.
     */
    public void showError(String message, boolean infinite) {
        requestSmsConsent();
        otpView.clear();
        errorView.setTextColor(activity.getResources().getColor(R.color.TEXT_ERROR_COLOR));
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        otpView.focusFirstField();
    }

    public void finishWith(ArrayList data) {
        // Stops SMS listening, clears the fields and closes the dialog before reporting. dismiss
        // already stops the timer, so the following cancelTimer has no effect.
        unregisterSmsReceiver();
        otpView.clear();
        dismiss();
        cancelTimer();

        if (callback != null) {
            callback.onResult(data);
        }
    }

    //region Override Methods
    @Override
    public void cancel() {
        // Clears the callback first so no later result is delivered, then stops SMS listening;
        // Dialog.cancel then dismisses, which stops the timer.
        callback = null;
        unregisterSmsReceiver();

        super.cancel();
    }

    @Override
    public void dismiss() {
        // Every dismissal, including through cancel and finishWith, stops the countdown here.
        cancelTimer();

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button registers this dialog as its click listener.
        if (v.equals(cancelButton)) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_auth_dialog);
        // Without challenge data the dialog is cancelled once shown and no views are bound;
        // onStart checks the same condition before touching otpView.
        if (otpData == null) {
            AppUtils.cancelOnceShown(this);
            return;
        }

        // Views must be bound before styling, content setup and the timer use them.
        initViews();
        applyTypefaces();
        setupContent();
        registerSmsListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (otpData == null) {
            return;
        }

        // Each time the dialog starts, the fields are cleared and the first one is focused.
        otpView.clear();
        otpView.focusFirstField();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //endregion

    //region Utilities
    private void hideKeyboard() {
        // Hides the soft keyboard for whichever view in the activity holds focus, and does nothing
        // when none does.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            View v = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private Activity getActivity() {
        return activity;
    }
    //endregion

    //region Interface OtpCallback
    public interface OtpCallback {
        /**
         * Receives the items returned by a successful verification; it is not called after cancel.
         */
        void onResult(ArrayList data);
    }
    //endregion
}
