/*
 * Callbacks through which an OTP input view reports edits and a completed code.
 */
package com.brarovan.android.otpview;

import android.view.View;

public interface OtpEventListener {
    public void onOtpChanged(View view);
    public void onOtpComplete(View view);
}
