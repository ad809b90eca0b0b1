/*
 * Holds the fields of an access-detail change request and turns them into a service payload. The
 * constructor sets the text fields it touches to empty strings and the numbers to zero, so the
 * getters return non-null values unless a setter is later given null. For ChangeAccessDetail,
 * buildPayload reads five of these values in a fixed order and passes them to
 * AppUtils.joinWithAmpersand, and every other operation passes an empty list. The password, token
 * and card-id setters store into other fields, so values set through them reach buildPayload under
 * different field names.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class AccessChangeRequest extends BaseDataInfo {

	private String accountNumber;
	private String sortCode;
	private String cardNumber;
	private String mobileNumber;
	private long createdAt;
	private String email;
	private String phoneNumber;
	private String address;
	private String name;
	private Integer loginType;
	private String reference;
	private long updatedAt;
	private String comments = "";
	private String note = "";
	private Integer platformId = AppConstants.Platform.Android.getCode();
	private int productType;
	private String deviceId = "";
	private String otpCode = "";

	/**
	 * Fields this constructor does not touch (productType, deviceId, otpCode) keep their declared
	 * initial values of zero and the empty string.
	 */
	public AccessChangeRequest() {
		setAccountNumber("");
		setSortCode("");
		setCardNumber("");
		setMobileNumber("");
		setCreatedAt(0);
		setEmail("");
		setPhoneNumber("");
		setAddress("");
		setName("");
		setLoginType(0);
		setReference("");
		setUpdatedAt(0);
		setSchemeCode("");
		setComments("");
		setNote("");
		setPlatformId(AppConstants.Platform.Android.getCode());
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * The order is fixed: account number, sort code, mobile number, card number, scheme code.
	 * After setCurrentPassword and setNewPassword, the second and fourth values are those
	 * passwords, because they are held in sortCode and cardNumber. reference and loginType are not
	 * part of this payload.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		switch (op) {

		case ChangeAccessDetail: {
			params.add(getAccountNumber());
			params.add(getSortCode());
			params.add(getMobileNumber());
			params.add(getCardNumber());
			params.add(getSchemeCode());
			break;
		}

		// Any other operation leaves params empty, so the joiner receives an empty list.
		default:
			break;
		}

		return AppUtils.joinWithAmpersand(params);
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setLoginType(Integer integer) {
		this.loginType = integer;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setPlatformId(Integer code) {
		this.platformId = code;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getReference() {
		return reference;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setNote(String note) {
		this.note = note;
	}

	// For ChangePassword the request carries the current password in sortCode, the new password in
	// cardNumber, the new user name in mobileNumber, the change token in reference and the login id
	// in loginType (the order buildPayload(ChangeAccessDetail) hashes and BankingRequests sends).
	public void setCurrentPassword(String currentPassword) {
		// This overwrites any sort code set earlier. Both uses share one field, so a request can
		// carry a sort code or a current password, but not both.
		setSortCode(currentPassword);
	}

	public void setNewPassword(String newPassword) {
		setCardNumber(newPassword);
	}

	public void setSessionToken(String sessionToken) {
		setReference(sessionToken);
	}

	/**
	 * Stores the Integer unchanged, so a null argument passes straight through to loginType.
	 */
	public void setCardId(Integer loginId) {
		setLoginType(loginId);
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setOtpCode(String otpCode) {
		this.otpCode = otpCode;
	}

}
