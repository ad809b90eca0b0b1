/*
 * Carries a card holder's account identity and turns it into two request shapes: buildPayload for
 * an ordered parameter list and toJson for a JSON body. The payload uses only the card holder ID
 * and account number, while toJson also sends the sort code.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardHolderAccount2 extends BaseDataInfo {

	private String accountNumber;
	private Integer cardHolderId;
	private String sortCode;
	
	public CardHolderAccount2() {
		accountNumber = "";
		cardHolderId = 0;
		this.setSchemeCode("");
		sortCode = "";
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * The operation argument is not consulted, so every operation gets the same list: with ID 42
	 * and account "12345678", joinWithAmpersand receives ["42", "12345678"] in that order.
	 */
	@Override
	public String buildPayload(ServiceOperation operation) {
		ArrayList<String> parameters = new ArrayList<String>();
		
		parameters.add(this.getCardHolderId().toString());
		parameters.add(this.getAccountNumber());
		
		return AppUtils.joinWithAmpersand(parameters);
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}
	
	public String getSortCode() {
		return sortCode;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("SortCode", this.getSortCode());
			json.put("AccountNumber", this.getAccountNumber());
			json.put("CardHolderID", this.getCardHolderId().toString());
		} catch (JSONException jex) {}
		
		return json;
	}
}
