/*
 * Holds a transfer between two accounts and turns it into the JSON object the payment service
 * receives. Callers set amount, currency, account numbers and sort codes through setters;
 * reference, description, card ids, hashed card numbers and transaction date have no setters and
 * are sent with their constructor defaults. toJson also derives integer ids from both account
 * numbers, so those numbers must be numeric before it runs.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

/**
 * Payment request between two accounts.
 */
public class PaymentRequest2 extends BaseDataInfo {
	
	private Double amount = 0.0;
	private String clientReferenceNumber = "";
	private String currencyCode = "";
	private String description = "";
	private String fromAccountNumber = "";
	private Integer fromCardId = 0;
	private String fromHashCardNumber = "";
	private String toAccountNumber = "";
	private Integer toCardId = 0;
	private String toHashCardNumber = "";
	private Date transactionDate = AppUtils.getMinDate();
	private String fromSortCode = "";
	private String toSortCode = "";

	public PaymentRequest2() {
		amount = 0.0;
		clientReferenceNumber = "";
		currencyCode = "";
		description = "";
		fromAccountNumber = "";
		fromCardId = 0;
		fromHashCardNumber = "";
		toAccountNumber = "";
		toCardId = 0;
		toHashCardNumber = "";
		transactionDate = AppUtils.getMinDate();
		setSchemeCode("");
		fromSortCode = "";
		toSortCode = "";
	}

	public Double getAmount() {
		return this.amount;
	}

	public void setAmount(Double value) {
		this.amount = value;
	}

	public void setCurrencyCode(String value) {
		this.currencyCode = value;
	}

	public String getClientReferenceNumber() {
		return this.clientReferenceNumber;
	}

	public void setFromAccountNumber(String value) {
		this.fromAccountNumber = value;
	}

	public String getCurrencyCode() {
		return this.currencyCode;
	}

	public void setToAccountNumber(String value) {
		this.toAccountNumber = value;
	}

	public String getDescription() {
		return this.description;
	}

	public void setFromSortCode(String fromSortCode) {
		this.fromSortCode = fromSortCode;
	}

	public String getFromAccountNumber() {
		return this.fromAccountNumber;
	}

	public void setToSortCode(String toSortCode) {
		this.toSortCode = toSortCode;
	}

	public Integer getFromCardId() {
		return this.fromCardId;
	}

	public String getFromHashCardNumber() {
		return this.fromHashCardNumber;
	}

	public String getToAccountNumber() {
		return this.toAccountNumber;
	}

	public Integer getToCardId() {
		return this.toCardId;
	}

	public String getToHashCardNumber() {
		return this.toHashCardNumber;
	}

	public Date getTransactionDate() {
		return this.transactionDate;
	}

	/**
	 * Parses the account number as a decimal int, dropping leading zeros: "00012345" gives 12345.
	 * An empty, non-numeric or over-large value throws NumberFormatException.
	 */
	public Integer getFromAccountNumberId() {
		String myAcct = this.getFromAccountNumber();
		return Integer.parseInt(myAcct);
	}

	public Integer getToAccountNumberId() {
		String myAcct = this.getToAccountNumber();
		return Integer.parseInt(myAcct);
	}

	public String getFromSortCode() {
		return fromSortCode;
	}

	public String getToSortCode() {
		return toSortCode;
	}

	/**
	 * The amount is rounded half-up to a whole number by "%.0f", so 99.5 is sent as "100".
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("Amount", String.format("%.0f", this.getAmount()));
			json.put("ClientReferenceNumber", this.getClientReferenceNumber());
			json.put("CurrencyCode", this.getCurrencyCode());
			json.put("Description", this.getDescription());
			json.put("FromAccountNumber", this.getFromAccountNumber());
			json.put("FromCardID", this.getFromCardId().toString());
			json.put("FromHashCardNumber", this.getFromHashCardNumber());
			json.put("ToAccountNumber", this.getToAccountNumber());
			json.put("ToCardID", this.getToCardId().toString());
			json.put("ToHashCardNumber", this.getToHashCardNumber());
			// These two calls parse the account numbers; a NumberFormatException from them is not
			// a JSONException, so it leaves toJson instead of being absorbed by the catch below.
			json.put("FromAccountNumberID", this.getFromAccountNumberId()
					.toString());
			json.put("ToAccountNumberID", this.getToAccountNumberId()
					.toString());

			// the transaction date is only sent when it has been set
			Date dt = this.getTransactionDate();
			// Date.equals compares millisecond values, so any date other than
			// AppUtils.getMinDate() is sent through AppUtils.toJsonDate.
			if (!dt.equals(AppUtils.getMinDate()))
				json.put("TransactionDate", AppUtils.toJsonDate(dt));
			
			json.put("FromSortCode", this.getFromSortCode());
			json.put("ToSortCode", this.getToSortCode());
			
		} catch (JSONException ex) {
		}

		return json;
	}
}
