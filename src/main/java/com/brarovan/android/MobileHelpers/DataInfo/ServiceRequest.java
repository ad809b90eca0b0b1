/*
 * Holds the query parameters shared by several account and card lookups and encodes the ones each
 * ServiceOperation needs. buildPayload picks values by operation and passes them to
 * AppUtils.joinWithAmpersand. toJson(op) picks a possibly different set of keyed fields for the
 * same operation. Dates use AppUtils.getMinDate() as an unset marker: toJson leaves out DOB,
 * FromDate and ToDate while they equal it, but buildPayload always includes the statement dates.
 * The sort code appears only in the JSON, and any operation not named in a switch gives an empty
 * payload or an empty JSON object.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class ServiceRequest extends BaseDataInfo {

	/**
	 * Fields without an access modifier can be read and written directly by classes in the same
	 * package, without going through the setters.
	 */
	Integer cardHolderId = 0;
	String accountNumber = "";
	Integer cardId = 0;
	/**
	 * Both statement dates start at the unset marker. toJson compares them with equals against a
	 * fresh getMinDate() result to tell whether a caller set them.
	 */
	Date fromDate = AppUtils.getMinDate();
	Date toDate = AppUtils.getMinDate();
	Integer lastNTransactions = 0;
	String mobileNumber = "";
	String emailAddress = "";
	String userName = "";
	Date dateOfBirth = AppUtils.getMinDate();
	Integer mobileGroupId = 0;
	private String sortCode = "";

	public ServiceRequest() {
		cardHolderId = 0;
		accountNumber = "";
		cardId = 0;
		fromDate = AppUtils.getMinDate();
		toDate = AppUtils.getMinDate();
		lastNTransactions = 0;
		mobileNumber = "";
		emailAddress = "";
		userName = "";
		dateOfBirth = AppUtils.getMinDate();
		mobileGroupId = 0;
		setSchemeCode("");
		sortCode = "";
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	/**
	 * Each operation below selects its own values and order, and anything not listed falls to
	 * default with an empty list.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		switch (op) {

		case GetCardHolderDetail:
		case GetAccounts:
		case GetCards:
		case RetriveCVV2:
		case GetCardsForMPin:
		case AccountSearchInfo:
		case GetAuthorization:
		case Account_GetFeatures:

			// The eight operations above share one payload: card holder id, account number, card
			// id. cardHolderId and cardId must be non-null, because toString is called on them.
			params.add(this.getCardHolderId().toString());
			params.add(accountNumber);
			params.add(getCardId().toString());
			break;
		case GetAccountStatement:
			params.add(this.getAccountNumber());
			// The dates go through AppUtils.toCompactDateString even while still at the unset
			// marker, so an unset range is sent as the marker's compact form rather than left out.
			params.add(AppUtils.toCompactDateString(this.getFromDate()));
			params.add(AppUtils.toCompactDateString(this.getToDate()));
			params.add(this.getLastNTransactions().toString());
			break;
		case GetPackages:
			params.add(this.getCardHolderId().toString());
			// There is no break here, so control falls into default, which adds nothing.
			// GetPackages therefore sends the card holder id and then the account number.
			params.add(accountNumber);

		default:
			break;
		}

		return AppUtils.joinWithAmpersand(params);
	}

	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public JSONObject toJson(ServiceOperation op) {
		JSONObject jsonObject = new JSONObject();
		// A JSONException stops filling the object, and any keys already put stay in it.
		try {

			switch (op) {
			case GetCardHolderDetail:
			case GetAccounts:
			case GetCards:
			case RetriveCVV2:

				jsonObject.put("AccountNumber", this.getAccountNumber());
				jsonObject.put("CardHolderID", getCardHolderId().toString());
				// CardID is put as an Integer, so the JSON gets a number, while CardHolderID on
				// the line above is a string.
				jsonObject.put("CardID", this.getCardId());
				jsonObject.put("SortCode", getSortCode());
				break;

			case GetCardsForMPin:
				jsonObject.put("UserName", this.getUserName());
				jsonObject.put("AccountNumber", this.getAccountNumber());
				// DOB is written only after setDateOfBirth has stored a date other than the unset
				// marker.
				if (!this.getDateOfBirth().equals(AppUtils.getMinDate())) {
					jsonObject.put("DOB",
							AppUtils.toJsonDate(this.getDateOfBirth()));
				}
				jsonObject.put("MobileGroupID", this.getMobileGroupId()
						.toString());
				jsonObject.put("SortCode", getSortCode());
				break;
			// Example: lastNTransactions 10, fromDate set and toDate left unset give
			// AccountNumber, LastNTransactions "10", SortCode and FromDate, with no ToDate key.
			case GetAccountStatement:
				jsonObject.put("AccountNumber", this.getAccountNumber());
				jsonObject.put("LastNTransactions", this
						.getLastNTransactions().toString());
				jsonObject.put("SortCode", getSortCode());
				if (!this.getFromDate().equals(AppUtils.getMinDate())) {
					jsonObject.put("FromDate",
							AppUtils.toJsonDate(this.getFromDate()));
				}
				if (!this.getToDate().equals(AppUtils.getMinDate())) {
					jsonObject.put("ToDate",
							AppUtils.toJsonDate(this.getToDate()));
				}

				break;
			case AccountSearchInfo:
				jsonObject.put("AccountNumber", this.getAccountNumber());
				jsonObject.put("UserName", this.getUserName());
				jsonObject.put("MobileNumber", this.getMobileNumber());
				jsonObject.put("EmailAddress", this.getEmailAddress());
				break;
				
			// In this branch CardHolderID and CardID are put as Integer objects, so both become
			// JSON numbers, while other branches send CardHolderID as a string.
			case GetAuthorization:
				jsonObject.put("AccountNumber", this.getAccountNumber());
				jsonObject.put("CardHolderID", this.getCardHolderId());
				jsonObject.put("CardID", this.getCardId());
				jsonObject.put("EmailAddress", this.getEmailAddress());
				jsonObject.put("SortCode", getSortCode());
				break;
			case GetPackages:
				jsonObject.put("AccountNumber", this.getAccountNumber());
				jsonObject.put("CardHolderID", getCardHolderId().toString());
				jsonObject.put("SortCode", getSortCode());
				break;
			case Account_GetFeatures:
				jsonObject.put("AccountNumber", this.getAccountNumber());
				jsonObject.put("CardHolderID", getCardHolderId().toString());
				jsonObject.put("CardID", this.getCardId().toString());
				jsonObject.put("SortCode", getSortCode());
				break;
			default:
				break;
			}

		} catch (JSONException e) {

		}

		return jsonObject;
	}

	public Integer getCardId() {
		return cardId;
	}
	
	

	public void setLastNTransactions(Integer lastNTransactions) {
		this.lastNTransactions = lastNTransactions;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setDateOfBirth(Date dob) {
		this.dateOfBirth = dob;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setMobileGroupId(Integer mobileGroupId) {
		this.mobileGroupId = mobileGroupId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public Integer getLastNTransactions() {
		return lastNTransactions;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getUserName() {
		return userName;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public Integer getMobileGroupId() {
		return mobileGroupId;
	}

	public String getSortCode() {
		return sortCode;
	}
}
