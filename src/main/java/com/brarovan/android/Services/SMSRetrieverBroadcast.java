/*
 * Receives SMS Retriever broadcasts and reports results to a listener set through setListener. A
 * successful retrieval whose text yields a valid code calls onOtpReceived, and a timeout calls
 * onTimeout. Any other status is ignored, and with no listener set every result is dropped.
 */
package com.brarovan.android.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSRetrieverBroadcast extends BroadcastReceiver {
	private SmsRetrieveListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

			// Get SMS message contents
			switch (status.getStatusCode()) {
				case CommonStatusCodes.SUCCESS:
					String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
					String otp = extractOtp(message);

					if (otp.isEmpty() == false) {
						if (this.listener != null) {
							this.listener.onOtpReceived(otp);
						}
					}
					break;
				case CommonStatusCodes.TIMEOUT:
					if (this.listener != null) {
						this.listener.onTimeout();
					}
					break;
			}
		}
	}

	/**
	 * Returns the first run of eight digits, but only when the message also mentions otp or
	 * passcode in any letter case. Otherwise, or on any exception such as a null message, it
	 * returns an empty string. Example: "Your OTP is 12345678" gives 12345678, and a longer run of
	 * digits yields its first eight.
	 */
	private String extractOtp(String message) {
		String extractedOtp = "";

		try {
			Pattern pattern = Pattern.compile("(\\d{8})");
			Matcher matcher = pattern.matcher(message);

			if (matcher.find()) {
				extractedOtp = matcher.group(0);
			}
			// Return only if valid OTP
			if (extractedOtp != null && !extractedOtp.isEmpty()) {
				if (extractedOtp.length() == 8) {
					String lowercaseMsg = message.toLowerCase();

					if (lowercaseMsg.contains("otp") || lowercaseMsg.contains("one time passcode")
						|| lowercaseMsg.contains("passcode")) {

						return extractedOtp;
					}
				}
			}
		} catch (Exception e){
		}
		return "";
	}

	public void setListener(SmsRetrieveListener listener) {
		this.listener = listener;
	}
}
