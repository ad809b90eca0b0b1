package com.brarovan.android.Services;

/**
 * Callbacks through which SMSRetrieverBroadcast reports an extracted code or a retrieval timeout.
 */
public interface SmsRetrieveListener {
	void onTimeout();
	void onOtpReceived(String otp);
}
