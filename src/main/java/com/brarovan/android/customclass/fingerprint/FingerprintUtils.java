/*
 * Static accessors that lazily create and cache fingerprint, keyguard and crypto objects in static
 * fields shared by all callers. Each getter builds its object on the first call and returns the
 * cached one afterwards, so the service from the first Context passed in is the one that is kept.
 * When getKeyStore, getCipher or getKeyGenerator fail they return null and leave their field null,
 * so a later call tries again. getInputMethodManager is the only accessor that looks up its
 * service on every call.
 */
package com.brarovan.android.customclass.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.security.keystore.KeyProperties;
import android.view.inputmethod.InputMethodManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * This class contains some utilities for Fingerprint
 */
public class FingerprintUtils {

    private static FingerprintManager fingerprintManager;
    private static KeyguardManager keyguardManager;
    private static KeyStore keyStore;
    private static KeyGenerator keyGenerator;
    private static Cipher cipher;
    private static SharedPreferences preferences;

    public static FingerprintManager getFingerprintManager (Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }

        return fingerprintManager;
    }

    /**
     * Returns the AndroidKeyStore instance without loading it; KeyStore requires load before its
     * entries can be read.
     */
    public static KeyStore getKeyStore() {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            }

            return keyStore;
        } catch (KeyStoreException exc) {
            return null;
        }
    }

    /**
     * One shared AES/CBC/PKCS7Padding Cipher is returned to every caller, so each user must init
     * it with its own key and mode before use.
     */
    public static Cipher getCipher(KeyStore keyStore) {
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            return null;
        }

        return cipher;
    }

    public static KeyguardManager getKeyguardManager (Context context) {
        if (keyguardManager == null) {
            keyguardManager = context.getSystemService(KeyguardManager.class);
        }

        return keyguardManager;
    }

    /**
     * AES generator backed by AndroidKeyStore; callers must init it with a key spec before
     * generating keys.
     */
    public static KeyGenerator getKeyGenerator () {
        try {
            if (keyGenerator == null) {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            return null;
        }

        return keyGenerator;
    }

    /**
     * Looked up from the given Context on each call instead of being cached.
     */
    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Caches the default SharedPreferences from the first Context passed in.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return preferences;
    }
}
