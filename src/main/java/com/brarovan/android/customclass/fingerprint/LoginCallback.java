package com.brarovan.android.customclass.fingerprint;

/**
 * This interface contains the callback methods used for signalizing the status of the authentication
 * process
 */
public interface LoginCallback {

    void onSuccess(boolean cancelled);
    void onError(int error, CharSequence text, boolean cancelled);
    void onFailure(String desc, boolean cancelled);

}
