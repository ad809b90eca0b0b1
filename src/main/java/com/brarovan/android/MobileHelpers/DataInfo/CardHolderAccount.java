/*
 * Identifies a card holder's account for a request. buildPayload joins the card holder id, account
 * number and sort code. toJson(operation) writes the same three values under CardHolderID,
 * AccountNumber and SortCode, and ignores the operation.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardHolderAccount extends BaseDataInfo {
	private String accountNumber = "";
	private String sortCode = "";
	private Integer cardHolderId = 0;
	private String accessToken = "";

	public CardHolderAccount(){
		super();
		
		accountNumber = "";
		sortCode = "";
		cardHolderId = 0;
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * The third element is the sort code, not the scheme code as in AgreementAccount. Id 7,
	 * account "123" and sort code "401122" give ["7", "123", "401122"].
	 */
	@Override
	public String buildPayload(ServiceOperation operation){
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		
		list.add(getCardHolderId().toString());
		list.add(getAccountNumber());
		list.add(getSortCode());
		
		return AppUtils.joinWithAmpersand(list);
	}

	public void setCardHolderId(Integer value) {
		cardHolderId = value;
	}

	public void setAccountNumber(String value) {
		accountNumber = value;
	}

	public void setAccessToken(String value) {
		accessToken = value;
	}

	public String getSortCode() {
		return sortCode;
	}

	public JSONObject toJson(ServiceOperation operation){
		JSONObject json = new JSONObject();
		try {
				// The id is sent as a JSON string, so 7 is written as "7".
				json.put("CardHolderID", getCardHolderId().toString());
				json.put("AccountNumber", getAccountNumber());
				json.put("SortCode", getSortCode());
				
				
		} catch (JSONException e) {}
		
		return json;
	}
	
	public void setSortCode(String value) {
		sortCode = value;
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}
}
