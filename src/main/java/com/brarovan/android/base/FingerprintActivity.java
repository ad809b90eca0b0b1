/*
 * Provides a base activity that lets subclasses authenticate with a fingerprint and show OTP
 * dialogs. initFingerprint must run first, because it fills the public keyguard, fingerprint,
 * keystore, key generator, cipher and preference fields that the key and cipher methods read.
 * createFingerprintKey generates a key under one fixed alias, and initCipher or prepareCipher
 * binds that key to the shared cipher. authenticateWithFingerprint then gives that cipher to the
 * fingerprint dialog as its crypto object. The stateSaved flag is set on instance save and cleared
 * on start and resume, and it keeps the dialog fragment from being shown after state is saved.
 */
package com.brarovan.android.base;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.AuthTokens;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.fingerprint.FingerprintDialog;
import com.brarovan.android.customclass.fingerprint.FingerprintUtils;
import com.brarovan.android.customclass.fingerprint.LoginCallback;
import com.brarovan.android.otpview.OtpAuthDialog;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.support.CrashHandler;
import com.brarovan.smartcash.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintActivity extends AppCompatActivity {

    public static final String TAG = "FingerprintActivity";

    /**
     * These stay null until initFingerprint runs. The key and cipher methods use them inside try
     * blocks, so calling those methods earlier ends in their catch branches.
     */
    public KeyguardManager keyguardManager = null;
    public FingerprintManager fingerprintManager = null;
    public FingerprintDialog fingerprintDialog = null;
    public KeyStore keyStore = null;
    public KeyGenerator keyGenerator = null;
    public Cipher cipher = null;
    public SharedPreferences preferences = null;

    private ContisMobileApp app = null;

    /**
     * True between onSaveInstanceState and the next onStart or onResume. A fragment shown in that
     * window would commit after state loss, and the fragment manager rejects that.
     */
    private boolean stateSaved = false;

    public final int defaultState = 1;

    public void showOtp(OtpDialog.OtpResultListener listener, ScaInfo otpInfo) {
        showOtpWithCancel(listener, otpInfo, null);
    }

    /**
     * Builds a fresh OtpDialog for the given SCA info and shows it. The dialog cannot be dismissed
     * by an outside touch or by back, so the outcome arrives through the result listener, or
     * through the cancel listener when one is given.
     */
    public void showOtpWithCancel(OtpDialog.OtpResultListener listener, ScaInfo otpInfo, DialogInterface.OnCancelListener cancelListener) {
        final OtpDialog dialog;

        dialog = new OtpDialog(this, getApp(), otpInfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setResultListener(listener);
        if (cancelListener !=null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // Show the dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    public void showDetailedOtp(OtpAuthDialog.OnVerifiedListener listener, ScaInfo otpInfo, AuthTokens authInfo, String primaryRef, String secondaryRef) {
        showDetailedOtpWithCancel(listener, otpInfo, authInfo, primaryRef, secondaryRef, null);
    }

    /**
     * Clears any progress indicator first so it does not stay over the dialog. Then it fills an
     * OtpAuthDialog with the SCA info, the auth tokens and both reference strings, and shows it as
     * non-cancelable.
     */
    public void showDetailedOtpWithCancel(OtpAuthDialog.OnVerifiedListener listener, ScaInfo otpInfo, AuthTokens authInfo, String primaryRef, String secondaryRef, DialogInterface.OnCancelListener cancelListener) {
        getApp().hideProgress();
        final OtpAuthDialog dialog = new OtpAuthDialog(this,this.getApp(), otpInfo);

        // Populate dialog popup
        dialog.setOtpInfo(otpInfo);
        dialog.setAuthInfo(authInfo);
        dialog.setPrimaryRef(primaryRef);
        dialog.setSecondaryRef(secondaryRef);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setListener(listener);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // Show the dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * With login false (enrolment), a key is generated first so the cipher binds to a new key;
     * with login true, the existing key is reused. If initCipher succeeds, the dialog appears only
     * when it exists, is not already added and state is not saved; otherwise the call does
     * nothing. If the cipher cannot be initialised, a confirm dialog is shown instead.
     */
    public void authenticateWithFingerprint(boolean login, LoginCallback onAuthenticated) {
        if(!login)
            createFingerprintKey();

        if(initCipher()){
            if (fingerprintDialog != null && !fingerprintDialog.isAdded() && !getStateSaved()) {
                fingerprintDialog.setLoginMode(login);
                // In login mode the cancel button offers the PIN fallback; in enrolment mode its
                // text is empty.
                fingerprintDialog.setCancelText(login ? "Login Using mPIN" : "");
                fingerprintDialog.setCancelable(false);
                fingerprintDialog.setCallback(onAuthenticated);
                // The key requires user authentication, so wrapping the cipher here makes it
                // usable only after the fingerprint is accepted.
                fingerprintDialog.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                fingerprintDialog.setAuthMode(FingerprintDialog.AuthMode.FINGERPRINT);
                fingerprintDialog.show(getFragmentManager(), "FingerPrintDialog");
            }
        }
        else{
            // Confirming wipes the saved credentials and the remember-me flag, then generates a
            // fresh key.
            AppUtils.showConfirmDialog(this, "", ResourceHelper.getFormattedString(getResources(), R.string.LOGIN_ERR_FINGERPRINT_CHANGED, ResourceHelper.getString(getResources(), R.string.app_name)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getApp().saveCredentials("");
                    getApp().saveRememberMe(false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        createFingerprintKey();
                    }
                }
            });
        }
    }

    /**
     * Caches the application object on the first call, and returns null only while no application
     * context is available.
     */
    public ContisMobileApp getApp() {
        if(app == null && getApplicationContext()!=null)
            app = (ContisMobileApp) getApplicationContext();
        return app;
    }

    /**
     * Must run before any key, cipher or dialog method. Each call creates a new FingerprintDialog
     * and replaces any earlier one.
     */
    public void initFingerprint(){
        keyguardManager = FingerprintUtils.getKeyguardManager(getApplicationContext());
        fingerprintManager =  FingerprintUtils.getFingerprintManager(getApplicationContext());
        fingerprintDialog = new FingerprintDialog();
        fingerprintDialog.setFingerprintManager(fingerprintManager);
        keyStore = FingerprintUtils.getKeyStore();
        keyGenerator = FingerprintUtils.getKeyGenerator();
        cipher = FingerprintUtils.getCipher(keyStore);
        preferences = FingerprintUtils.getPreferences(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check installs the crash handler only once, even though every activity
        // derived from this class runs onCreate.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home/up button closes this activity instead of navigating to a
            // parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        // HomeActivity keeps its own action bar background; every other subclass gets the shared
        // header drawable.
        if (this.getSupportActionBar()!= null && !this.getClass().equals(HomeActivity.class)) {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.APPLICATION_HEADER_COLOR));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    protected void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateSaved = false;
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view!= null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Loads the keystore, then generates a key under the fixed alias. The key serves encryption
     * and decryption with CBC and PKCS7 padding, and it can be used only after user
     * authentication.
     */
    public void createFingerprintKey() {
        try {
            keyStore.load(null);

            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder( "BraroVanMobileAppFP",
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();

        } catch (Exception e) {
            // Key generation failures are ignored
        }
    }

    /**
     * Binds the stored key to the shared cipher in encrypt mode. Any failure returns false,
     * including a missing key (init then gets null) or a key that can no longer be used, and
     * callers answer false with the credential-reset dialog.
     */
    public boolean initCipher() {
        try {
            keyStore.load(null);

            SecretKey key = (SecretKey) keyStore.getKey( "BraroVanMobileAppFP", null);

            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike initCipher, this generates a missing key first and then reads it again. Only a
     * UserNotAuthenticatedException gives false; every other exception still gives true, so a true
     * result does not by itself mean the cipher was initialised.
     */
    public boolean prepareCipher(){
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("BraroVanMobileAppFP", null);

            if(key == null)
            {
                createFingerprintKey();
                key = (SecretKey) keyStore.getKey("BraroVanMobileAppFP", null);
            }
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }
        catch (Exception e) {
            // The class is compared exactly, so subclasses of UserNotAuthenticatedException fall
            // through to true.
            if(e.getClass().equals(UserNotAuthenticatedException.class)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Returns true only when it showed the credential-reset dialog. With saved credentials, the
     * dialog appears when no fingerprint is enrolled or, failing that, when the cipher cannot bind
     * to the key. Both branches clear the same state on confirmation.
     */
    public boolean handleFingerprintChanged(){
        if(updateFingerprintState() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // hasFingerprintEnrolled calls updateFingerprintState again, so the secure-storage
            // flag is computed a second time here.
            if (getApp().hasSavedCredentials() && !hasFingerprintEnrolled()) {
                AppUtils.showConfirmDialog(this, "", ResourceHelper.getFormattedString(getResources(), R.string.LOGIN_ERR_FINGERPRINT_CHANGED, ResourceHelper.getString(getResources(), R.string.app_name)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getApp().saveCredentials("");
                        getApp().saveRememberMe(false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            createFingerprintKey();
                        }
                    }
                });
                return true;
            }

            else if (getApp().hasSavedCredentials() && !initCipher()) {
                AppUtils.showConfirmDialog(this, "", ResourceHelper.getFormattedString(getResources(), R.string.LOGIN_ERR_FINGERPRINT_CHANGED, ResourceHelper.getString(getResources(), R.string.app_name)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getApp().saveCredentials("");
                        getApp().saveRememberMe(false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            createFingerprintKey();
                        }
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Conditions are evaluated left to right with short-circuiting, so prepareCipher, and any key
     * creation inside it, runs only when permission, API level, manager and hardware all pass. The
     * result is copied into the app's secure-storage flag on every call.
     */
    public boolean updateFingerprintState() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                fingerprintManager != null &&
                fingerprintManager.isHardwareDetected() &&
                prepareCipher()){
            getApp().setSecureStorage(true);
            return true;
        }
        else{
            getApp().setSecureStorage(false);
            return false;
        }
    }

    /**
     * This has side effects: once permission and API level pass, it calls updateFingerprintState,
     * which may create the key and resets the secure-storage flag.
     */
    public boolean hasFingerprintEnrolled(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    updateFingerprintState() &&
                    fingerprintManager != null &&
                    fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * authenticateWithFingerprint reads this before showing the dialog fragment.
     */
    public boolean getStateSaved(){
        return stateSaved;
    }
}
