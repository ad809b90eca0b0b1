/*
 * Holds one way of withdrawing funds as read from the server through fromJson, exposing its id,
 * bank account type, charge text and display message through getters. Missing or JSON-null keys
 * keep the empty or zero defaults set by the constructor.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawMethod extends BaseDataInfo {
	
	private String withdrawMethodName = "";
	private String withdrawalTypeWithCharge = "";
	private Integer withdrawMethodId = 0;
	private Integer bankAccountTypeId = 0;
	private String displayMessage = "";

	public WithdrawMethod() {
		this.withdrawMethodName = "";
		this.withdrawalTypeWithCharge = "";
		this.withdrawMethodId = 0;
		this.bankAccountTypeId = 0;
		this.displayMessage = "";
		this.setSchemeCode("");
	}

	public String getWithdrawalTypeWithCharge() {
		return this.withdrawalTypeWithCharge;
	}

	public void fromJson(JSONObject json) {
		// A JSONException stops reading at that key; fields already read keep their new values.
		try {
			if (json.has("WithdrawMethodName")
					&& !json.isNull("WithdrawMethodName"))
				this.withdrawMethodName = json.getString("WithdrawMethodName");

			// The key is spelled WithdrawalTypewithCharge with a lower-case "with"; JSON key
			// lookup is case-sensitive, so it must match exactly.
			if (json.has("WithdrawalTypewithCharge")
					&& !json.isNull("WithdrawalTypewithCharge"))
				this.withdrawalTypeWithCharge = json
						.getString("WithdrawalTypewithCharge");

			if (json.has("WithdrawMethodID")
					&& !json.isNull("WithdrawMethodID"))
				this.withdrawMethodId = json.getInt("WithdrawMethodID");

			if (json.has("BankAccountTypeID")
					&& !json.isNull("BankAccountTypeID"))
				this.bankAccountTypeId = json.getInt("BankAccountTypeID");

			if (json.has("DisplayMessage") && !json.isNull("DisplayMessage"))
				this.displayMessage = json.getString("DisplayMessage");

			// The scheme code is stored in BaseDataInfo through its setter.
			if (json.has("SchemeCode") && !json.isNull("SchemeCode"))
				this.setSchemeCode(json.getString("SchemeCode"));
		} catch (JSONException ex) {
		}
	}

	public Integer getWithdrawMethodId() {
		return this.withdrawMethodId;
	}

	public Integer getBankAccountTypeId() {
		return this.bankAccountTypeId;
	}

	public String getDisplayMessage() {
		return this.displayMessage;
	}
}
