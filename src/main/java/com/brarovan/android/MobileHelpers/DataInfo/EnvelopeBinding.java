/*
 * Links an envelope reference to an account for one card holder and serialises it either by
 * buildPayload into an ordered parameter list or by toJson into a JSON body. Both encode the
 * expense flag as "1" or "0", but only toJson includes the sort code and the bind-to-SO flag.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class EnvelopeBinding extends BaseDataInfo {
	
	String accountNumber;
	Integer cardHolderId;
	Integer envelopeReferenceId;
	boolean expense;
	private String sortCode;
	private boolean envelopeBindToSo;
	
	public EnvelopeBinding() {
		 accountNumber = "";
		 cardHolderId = 0;;
		 envelopeReferenceId = 0;
		 expense = false;
		 this.setSchemeCode("");
		 sortCode = "";
		 setEnvelopeBindToSo(false);
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Order is fixed: envelope reference ID, account number, card holder ID, expense flag; the
	 * operation argument is ignored. For example, reference 7, account "001", holder 3 and expense
	 * true give ["7", "001", "3", "1"].
	 */
	@Override
	public String buildPayload(ServiceOperation operation) {
		ArrayList<String> parameters = new ArrayList<String>();
		
		parameters.add(this.getEnvelopeReferenceId().toString());
		parameters.add(this.getAccountNumber());
		parameters.add(this.getCardHolderId().toString());
		parameters.add(this.isExpense() ? "1" : "0");

		return AppUtils.joinWithAmpersand(parameters);
	}

	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	
	public void setExpense(boolean expense) {
		this.expense = expense;
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	public void setEnvelopeReferenceId(Integer envelopeReferenceId) {
		this.envelopeReferenceId = envelopeReferenceId;
	}
	
	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public void setEnvelopeBindToSo(boolean envelopeBindToSo) {
		this.envelopeBindToSo = envelopeBindToSo;
	}

	public Integer getEnvelopeReferenceId() {
		return envelopeReferenceId;
	}

	public boolean isExpense() {
		return expense;
	}

	public String getSortCode() {
		return sortCode;
	}

	public boolean isEnvelopeBindToSo() {
		return envelopeBindToSo;
	}
	
	/**
	 * Value types differ by key: EnvelopeReferenceID goes in as a JSON number, while CardHolderID
	 * and both flags go in as strings.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("AccountNumber", this.getAccountNumber());
			json.put("CardHolderID", this.getCardHolderId().toString());
			json.put("EnvelopeReferenceID", this.getEnvelopeReferenceId());
			json.put("IsExpense", this.isExpense() ? "1" : "0");
			json.put("SortCode", this.getSortCode());
			json.put("IsEnvelopeBindToSO", this.isEnvelopeBindToSo() ? "1" : "0");
		} catch (JSONException jex) {}
		
		return json;
	}
}
