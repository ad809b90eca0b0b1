/*
 * Holds the four values needed to pay an envelope by direct debit and writes them either as an
 * ampersand-joined payload or as a JSON object. Both writers act only for
 * ServiceOperation.Envelope_PayByDirectDebit; any other operation yields an empty parameter list
 * or an empty object. Values come in through the setters and start at zero or empty strings.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class DirectDebitInstruction2 extends BaseDataInfo {
	
	private Integer envelopeReferenceId = 0;
	private Integer directDebitInstructionId = 0;
	private String customerAccountNumber = "";
	private String customerSortCode = "";

	public Integer getEnvelopeReferenceId() {
		return this.envelopeReferenceId;
	}

	@Override
	public String buildPayload(ServiceOperation operation) {
		ArrayList<String> parameters = new ArrayList<String>();

		// Order matters: envelope reference id, instruction id, customer account number, customer
		// sort code, matching the JSON keys written by toJson.
		switch (operation) {
		case Envelope_PayByDirectDebit:
			parameters.add(this.getEnvelopeReferenceId().toString());
			parameters.add(this.getDirectDebitInstructionId().toString());
			parameters.add(this.getCustomerAccountNumber());
			parameters.add(this.getCustomerSortCode());
			break;

		default:
			break;
		}

		return AppUtils.joinWithAmpersand(parameters);
	}

	public void setEnvelopeReferenceId(Integer val) {
		this.envelopeReferenceId = val;
	}

	public void setCustomerAccountNumber(String val) {
		this.customerAccountNumber = val;
	}

	public Integer getDirectDebitInstructionId() {
		return this.directDebitInstructionId;
	}

	/**
	 * Ids are written as strings, so envelope 7 becomes "7"; for any other operation the returned
	 * object has no keys.
	 */
	public JSONObject toJson(ServiceOperation operation) {
		JSONObject json = new JSONObject();

		try {
			switch (operation) {
			case Envelope_PayByDirectDebit:
				json.put("EnvelopeReferenceID", this.getEnvelopeReferenceId()
						.toString());
				json.put("DirectDebitInstructionID", this
						.getDirectDebitInstructionId().toString());
				json.put("CustomerAccountNumber",
						this.getCustomerAccountNumber());
				json.put("CustomerSortCode", this.getCustomerSortCode());
				break;

			default:
				break;
			}
		} catch (JSONException ex) {
		}

		return json;
	}

	public void setDirectDebitInstructionId(Integer val) {
		this.directDebitInstructionId = val;
	}

	public void setCustomerSortCode(String val) {
		this.customerSortCode = val;
	}

	public String getCustomerAccountNumber() {
		return this.customerAccountNumber;
	}

	public String getCustomerSortCode() {
		return this.customerSortCode;
	}
}
