/*
 * Holds one agreement-account record for service calls. The setters fill it. buildPayload flattens
 * the card holder id, account number and scheme code into one string through
 * AppUtils.joinWithAmpersand. toJson builds a JSON object that also carries the agreement code and
 * sort code. The scheme code is kept in BaseDataInfo and is reached only through its accessors.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class AgreementAccount extends BaseDataInfo {

	private String accountNumber = "";
	private String agreementCode = "";
	private Integer cardHolderId = 0;
	private String sortCode = "";

	public AgreementAccount(){
		super();
		
		accountNumber = "";
		agreementCode = "";
		cardHolderId = 0;
		setSchemeCode("");
		sortCode = "";
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}
	
	/**
	 * The order is fixed: id, account, scheme. With id 42, account "12345678" and scheme "AB", the
	 * list is ["42", "12345678", "AB"]. The operation argument is ignored. cardHolderId must be
	 * non-null, or toString throws.
	 */
	@Override
	public String buildPayload(ServiceOperation operation){
		java.util.ArrayList<String> list = new java.util.ArrayList<String>(); 
		
		list.add(getCardHolderId().toString());
		list.add(getAccountNumber());
		list.add(getSchemeCode());
		
		return AppUtils.joinWithAmpersand(list);
	}

	public void setCardHolderId(Integer value) {
		cardHolderId = value;
	}

	public void setAccountNumber(String value) {
		accountNumber = value;
	}

	public String getAgreementCode() {
		return agreementCode;
	}

	public void setAgreementCode(String agreementCode) {
		this.agreementCode = agreementCode;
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

	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
				json.put("AccountNumber", getAccountNumber());
				json.put("CardHolderID", getCardHolderId().toString());
				json.put("SchemeCode", getSchemeCode());
				json.put("AgreementCode", getAgreementCode());
				json.put("SortCode", getSortCode());
				
		} catch (JSONException e) {}
		
		return json;
	}
}
