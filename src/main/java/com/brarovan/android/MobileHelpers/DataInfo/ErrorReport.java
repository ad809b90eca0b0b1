/*
 * Error report sent to the server, filled through setters, where reportThrowable in the
 * application class builds one from a crash. The constructor gives every field an empty or zero
 * value first. buildPayload serialises seven of the fields in a fixed order; errorMessage is
 * stored but not part of the payload.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class ErrorReport extends BaseDataInfo {

	private Integer cardHolderId = 0;
	private String deviceInfo = "";
	private String errorDetails = "";
	private String errorMessage = "";
	/**
	 * Starts at AppUtils.getMinDate() until setGeneratedDate replaces it, so an unset report still
	 * has a non-null date for buildPayload.
	 */
	private Date generatedDate = AppUtils.getMinDate();
	private String memoryInfo = "";
	private String mobileNumber = "";
	private String appVersion = "";

	public ErrorReport() {
		cardHolderId = 0;
		deviceInfo = "";
		errorDetails = "";
		errorMessage = "";
		generatedDate = AppUtils.getMinDate();
		memoryInfo = "";
		mobileNumber = "";
		appVersion = "";
		// Clears the inherited scheme code as well as this class's own fields.
		setSchemeCode("");
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		// Payload order: card holder id, mobile number, error details, generated date, app
		// version, device info, memory info. Reordering these adds changes the payload layout. A
		// null card holder id throws NullPointerException at toString.
		params.add(getCardHolderId().toString());
		params.add(getMobileNumber());
		params.add(getErrorDetails());
		// The Date goes through AppUtils.toCompactDateString, so the payload carries its string
		// form rather than the Date object.
		params.add(AppUtils.toCompactDateString(getGeneratedDate()));
		params.add(getAppVersion());
		params.add(getDeviceInfo());
		params.add(getMemoryInfo());

		return AppUtils.joinWithAmpersand(params);
	}

	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setGeneratedDate(Date generatedDate) {
		this.generatedDate = generatedDate;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public Date getGeneratedDate() {
		return generatedDate;
	}

	public String getMemoryInfo() {
		return memoryInfo;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getAppVersion() {
		return appVersion;
	}

}
