/*
 * Bottom-anchored DialogFragment that hosts the fingerprint prompt and is configured through
 * setters before it is shown. onCreate builds the services on API 23 and above, including an
 * AuthenticatorFactory made from the FingerprintManager, so setFingerprintManager has to come
 * first. onCreateView inflates and styles the views, creates the authenticator with this dialog as
 * its AuthCallback, and picks the wording for login or for enabling fingerprint. onResume starts a
 * scan in FINGERPRINT mode and onPause cancels it, so scanning runs only while the dialog is in
 * the foreground. Each outcome is forwarded to LoginCallback together with loginMode, and then the
 * dialog dismisses itself.
 */
package com.brarovan.android.customclass.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.SwirlView;
import com.brarovan.smartcash.R;

/**
 * This class contains the flow for displaying the dialogs for Fingerprint
 */

public class FingerprintDialog extends DialogFragment implements TextView.OnEditorActionListener, FingerprintAuthenticator.AuthCallback {

    FingerprintAuthenticator.AuthenticatorFactory authenticatorFactory;
    FingerprintManager fingerprintManager;
    InputMethodManager inputMethodManager;
    SharedPreferences preferences;
    private FingerprintAuthenticator authenticator;
    private View fingerprintContainer;
    private Button cancelButton;
    /**
     * An empty or null value makes updateState use the default cancel label.
     */
    private String cancelText = "";
    private SwirlView swirlView;
    TextView statusText = null;
    TextView descText = null;
    TextView titleText = null;
    private FingerprintManager.CryptoObject cryptoObject;
    private AuthMode authMode = AuthMode.FINGERPRINT;
    private LoginCallback callback;
    private ContisMobileApp app = null;
    /**
     * True when the dialog signs the user in, false when it enables fingerprint; it drives the
     * texts, the title, the cancel behaviour and the authenticator's hint.
     */
    private boolean loginMode = false;

    /**
     * Only FINGERPRINT changes the views; the other modes leave the inflated layout as it is.
     * Needs authenticator, so it runs at the end of onCreateView.
     */
    private void updateState() {
        switch (authMode) {
            case FINGERPRINT:
                cancelButton.setText(cancelText == null || cancelText.isEmpty() ? ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL) : cancelText);
                fingerprintContainer.setVisibility(View.VISIBLE);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                break;
            case PASSWORD:
                break;
        }

        // In login mode the status line stays blank after an error instead of showing the enable
        // hint again.
        authenticator.setHintHidden(loginMode);
    }

    /**
     * Caches the application context cast to ContisMobileApp on first use; it needs the fragment
     * to be attached to an activity.
     */
    public ContisMobileApp getApp() {

        if(app == null && getActivity().getApplicationContext() != null) {
            app = (ContisMobileApp) getActivity().getApplicationContext();
        }
        return app;
    }

    /**
     * Reached about 2000 ms after the authenticator shows an error that was not caused by cancel.
     */
    @Override
    public void onError(int code, CharSequence msg) {
        callback.onError(code, msg, loginMode);
        dismiss();
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setFingerprintManager(FingerprintManager fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }

    public void setAuthMode(AuthMode authMode) {
        this.authMode = authMode;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setLoginMode (boolean loginMode) { this.loginMode = loginMode; }

    /**
     * Uses the fingerprintManager field as it is at this moment, so the factory keeps whatever
     * value setFingerprintManager supplied before onCreate.
     */
    public void initServices() {
        inputMethodManager = FingerprintUtils.getInputMethodManager(getContext());
        authenticatorFactory = new FingerprintAuthenticator.AuthenticatorFactory(fingerprintManager);
        preferences = FingerprintUtils.getPreferences(getContext());
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(loginMode);
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FingerprintManager exists only from API 23, so the services are built only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initServices();
        }
        // The fragment instance survives configuration changes, which keeps the values passed
        // through the setters.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FingerBottomDialog);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {
            // Anchors the dialog window to the bottom of the screen; if this throws, the window
            // keeps its default position.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        } catch(Exception ex) {

        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Touches outside do not close the dialog; it closes through the cancel button, success or
        // error.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.small_text_size));
        cancelButton.setTextColor(getResources().getColor(R.color.white));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a login dismisses without any callback; cancelling an enable flow
                // reports a failure whose message depends on whether the user is logged in.
                if(!loginMode) {
                    callback.onFailure(ResourceHelper.getString(getResources(), getApp().isLoggedIn() ? R.string.LOGIN_ERR_REG_CANCLED_BY_USER_AFTER_LOGIN : R.string.LOGIN_ERR_REG_CANCLED_BY_USER), loginMode);
                }

                dismiss();
            }
        });

        fingerprintContainer = view.findViewById(R.id.fingerprint_container);
        swirlView = (SwirlView) view.findViewById(R.id.fingerprint_swirl);
        statusText = (TextView)view.findViewById(R.id.fingerprint_status);
        statusText.setTextColor(getResources().getColor(R.color.TEXT_DESC_COLOR));
        statusText.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.medium_text_size));
        descText = (TextView)view.findViewById(R.id.fingerprint_desc);
        descText.setTextColor(getResources().getColor(R.color.TEXT_DESC_COLOR));
        descText.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.medium_text_size));
        descText.setText("");
        titleText = (TextView)view.findViewById(R.id.fingerprint_title);
        titleText.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));
        titleText.setTypeface(AppUtils.getFont(getResources().getAssets(), true));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.normal_text_size));
        // Needs authenticatorFactory from initServices; this dialog receives the authenticator's
        // success and error results.
        authenticator = authenticatorFactory.create(swirlView, statusText, this);
        swirlView.setState(SwirlView.SwirlState.ON);

        // In login mode the instruction goes in descText and the status line starts blank;
        // otherwise the enable hint is shown as the status.
        if(loginMode) {
            statusText.setText("");
            descText.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_PRESS_HOME_TO_LOGIN));
        } else {
            statusText.setText(ResourceHelper.getString(getResources(), R.string.LOGIN_LBL_PRESS_HOME_TO_ENABLE_TOUCHID));
        }

        if(loginMode) {
            String txt = ResourceHelper.getFormattedString(getResources(),
                    R.string.LOGIN_FINGERPRINT_LOGIN_TITLE,
                    AppUtils.getGreeting(),
                    getApp().getRememberedName()
            );
            titleText.setText(txt);
        } else {
            titleText.setText(ResourceHelper.getFormattedString(getResources(),
                    R.string.LOGIN_FINGERPRINT_TITLE,
                    ResourceHelper.getString(getResources(), R.string.app_name)
                    ));
        }
        // Runs only after authenticator exists, since updateState passes loginMode to it.
        updateState();

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the IME GO action and leaves every other action unhandled.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(authenticator != null) {
            // cancel marks the scan as cancelled, so the system's cancellation error neither
            // reaches the callback nor dismisses the dialog.
            authenticator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts a new scan with a new CancellationSignal, pairing with the cancel in
        // onPause.
        if (authMode == AuthMode.FINGERPRINT && authenticator != null) {
            authenticator.authenticate(cryptoObject);
        }
    }

    public enum AuthMode {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD,
    }

}
