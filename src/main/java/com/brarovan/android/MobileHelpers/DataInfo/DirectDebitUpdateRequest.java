/*
 * Describes a change to a direct debit instruction: the instruction id, the customer account
 * number, the sort code and a reason code. buildPayload and toJson carry the same four values. The
 * JSON uses Customer-prefixed keys for the account and sort code and writes the instruction id as
 * a string.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class DirectDebitUpdateRequest extends BaseDataInfo {

	private String accountNumber = "";
	private String sortCode = "";
	private Integer instructionId = 0;
	private String reasonCode = "";

	public DirectDebitUpdateRequest() {
		accountNumber = "";
		sortCode = "";
		instructionId = 0;
		reasonCode = "";
		setSchemeCode("");
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Ignores op. The order is instruction id, account number, sort code, reason code.
	 * instructionId and reasonCode must be non-null, because toString is called on them.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		params.add(getInstructionId().toString());
		params.add(getAccountNumber());
		params.add(getSortCode());
		params.add(getReasonCode().toString());

		return AppUtils.joinWithAmpersand(params);
	}

	public void setInstructionId(Integer instructionId) {
		this.instructionId = instructionId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public Integer getInstructionId() {
		return instructionId;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("DirectDebitInstructionID",
					getInstructionId().toString());
			jsonObject.put("CustomerAccountNumber", getAccountNumber());
			jsonObject.put("CustomerSortCode", getSortCode());
			// reasonCode is already a String, so toString returns the same text. A null reason
			// code throws NullPointerException here.
			jsonObject.put("DirectDebitInstructionReasonCode", getReasonCode()
					.toString());
		} catch (JSONException e) {

		}

		return jsonObject;
	}
}
