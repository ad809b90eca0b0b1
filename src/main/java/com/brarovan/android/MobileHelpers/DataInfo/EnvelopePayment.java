/*
 * Describes a payment into an envelope and serialises it for the service, either as an
 * ampersand-joined payload or as a JSON object. Callers fill it through the setters before calling
 * either writer.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

/**
 * Represents the data-object information communicate via Envelope Payment
 */
public class EnvelopePayment extends BaseDataInfo {
	
	private Integer envelopeReferenceId = 0;
	private Integer cardHolderId = 0;
	private String accountNumber = "";
	private double amount = 0.0;
	private boolean release = false;
	private Integer statusCode = 0;
	private Integer sequenceNumber = 0;
	private String sortCode = "";

	public EnvelopePayment() {
		this.envelopeReferenceId = 0;
		this.cardHolderId = 0;
		this.accountNumber = "";
		this.amount = 0.0;
		this.release = false;
		this.statusCode = 0;
		this.sequenceNumber = 0;
		// The scheme code lives in BaseDataInfo, so it is cleared through its setter.
		this.setSchemeCode("");
		this.sortCode = "";
	}

	public Integer getEnvelopeReferenceId() {
		return this.envelopeReferenceId;
	}

	@Override
	public String buildPayload(ServiceOperation operation) {
		// Payload order is envelope reference id, account number, card holder id, amount; the sort
		// code is not part of it.
		ArrayList<String> parameters = new ArrayList<String>();
		parameters.add(this.getEnvelopeReferenceId().toString());
		parameters.add(this.getAccountNumber());
		parameters.add(this.getCardHolderId().toString());
		// "%.0f" rounds the amount half-up to a whole number, so 12.5 becomes "13" and 12.4
		// becomes "12".
		parameters.add(String.format("%.0f", this.getAmount()));
		return AppUtils.joinWithAmpersand(parameters);
	}

	public void setAmount(double value) {
		this.amount = value;
	}

	public void setEnvelopeReferenceId(Integer val) {
		this.envelopeReferenceId = val;
	}

	public void setAccountNumber(String val) {
		this.accountNumber = val;
	}

	public void setRelease(boolean val) {
		this.release = val;
	}

	public Integer getCardHolderId() {
		return this.cardHolderId;
	}

	public void setCardHolderId(Integer val) {
		this.cardHolderId = val;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getAccountNumber() {
		return this.accountNumber;
	}
	
	public double getAmount() {
		return this.amount;
	}	

	public String getSortCode() {
		return this.sortCode;
	}
	
	/**
	 * Unlike buildPayload this includes the sort code; EnvelopeReferenceID goes in as a JSON
	 * number while CardHolderID and Amount are strings.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("AccountNumber", this.getAccountNumber());
			json.put("CardHolderID", this.getCardHolderId().toString());
			json.put("EnvelopeReferenceID", this.getEnvelopeReferenceId());
			json.put("Amount", String.format("%.0f", this.getAmount()));
			json.put("SortCode", this.getSortCode());
		} catch (JSONException ex) {
		}

		return json;
	}
}
