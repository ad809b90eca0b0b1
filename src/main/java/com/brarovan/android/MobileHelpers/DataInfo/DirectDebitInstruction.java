/*
 * Identifies a direct debit instruction by its id, payment reference id, account number and sort
 * code, and encodes them as a payload or as a JSON object. Both encodings carry the same four
 * values but in different orders, and both turn the ids into strings.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class DirectDebitInstruction extends BaseDataInfo {

	private String accountNumber = "";
	private String sortCode = "";
	private Integer instructionId = 0;
	private Integer paymentReferenceId = 0;

	public DirectDebitInstruction() {
		accountNumber = "";
		sortCode = "";
		instructionId = 0;
		paymentReferenceId = 0;
		setSchemeCode("");
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Ignores op. The order is payment reference id, instruction id, account number, sort code.
	 * Every value must be non-null, because toString is called on each.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		params.add(getPaymentReferenceId().toString());
		params.add(getInstructionId().toString());
		params.add(getAccountNumber().toString());
		params.add(getSortCode().toString());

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

	public Integer getPaymentReferenceId() {
		return paymentReferenceId;
	}

	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();

		try {
			// The ids are written as strings, so instruction 7 appears as the text "7".
			jsonObject.put("DirectDebitInstructionID",
					getInstructionId().toString());
			jsonObject.put("DirectDebitPaymentReferenceID",
					getPaymentReferenceId().toString());
			jsonObject.put("AccountNumber", getAccountNumber());
			jsonObject.put("SortCode", getSortCode());
		} catch (JSONException e) {

		}

		return jsonObject;
	}
}
