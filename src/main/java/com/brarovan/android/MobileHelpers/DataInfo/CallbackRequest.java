/*
 * Collects the details of a callback request and encodes them in two ways. buildPayload emits six
 * values for AppUtils.joinWithAmpersand, and toJson writes eight keyed fields, including comments
 * and sort code. The callback flag is True or False in the payload but 1 or 0 in the JSON, so the
 * two encodings must not be swapped. Fields start as empty strings, zero or false.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CallbackRequest extends BaseDataInfo {

	private Integer cardHolderId = 0;
	private String accountNumber = "";
	private String name = "";
	private String phoneNumber = "";
	private String emailAddress = "";
	private String comments = "";
	private boolean callBackRequired = false;
	private String sortCode = "";

	public CallbackRequest() {
		cardHolderId = 0;
		accountNumber = "";
		name = "";
		phoneNumber = "";
		emailAddress = "";
		comments = "";
		callBackRequired = false;
		setSchemeCode("");
		sortCode = "";
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	/**
	 * The order is card holder id, account number, name, phone, email, flag. Comments and sort
	 * code are left out. cardHolderId must be non-null, because toString is called on it.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		params.add(getCardHolderId().toString());
		params.add(getAccountNumber());
		params.add(getName());
		params.add(getPhoneNumber());
		params.add(getEmailAddress());
		params.add(isCallBackRequired() ? "True" : "False");

		return AppUtils.joinWithAmpersand(params);
	}

	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setCallBackRequired(boolean callBackRequired) {
		this.callBackRequired = callBackRequired;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getComments() {
		return comments;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public boolean isCallBackRequired() {
		return callBackRequired;
	}

	public String getSortCode() {
		return sortCode;
	}

	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("PhoneNumber", getPhoneNumber());
			jsonObject.put("AccountNumber", getAccountNumber());
			jsonObject.put("Name", getName());
			// A true flag becomes the string "1" and false becomes the string "0".
			jsonObject.put("RequestCallBackRequired", isCallBackRequired() ? "1"
					: "0");
			jsonObject.put("Comments", getComments());
			jsonObject.put("EmailAddress", getEmailAddress());
			// Written as a string, so card holder 42 appears as the text "42" rather than as a
			// JSON number.
			jsonObject.put("CardHolderID", getCardHolderId().toString());
			jsonObject.put("SortCode", getSortCode());
		} catch (JSONException e) {

		}

		return jsonObject;
	}
}
