package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class TransactionSearchRequest extends BaseDataInfo {

	private Integer transactionType = 0;
	private String accountNumber = "";
	private String sortCode = "";
	private String currencyCode = "";
	private Date date = AppUtils.getMinDate();
	private String description = "";
	private String status = "";
	private String channel = "";

	public TransactionSearchRequest() {
		transactionType = 0;
		accountNumber = "";
		sortCode = "";
		currencyCode = "";
		date = AppUtils.getMinDate();
		description = "";
		status = "";
		channel = "";
		setSchemeCode("");
	}

	public Integer getTransactionType() {
		return transactionType;
	}

	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		params.add(getTransactionType().toString());
		params.add(getStatus());
		params.add(getSortCode());
		params.add(AppUtils.toCompactDateString(getDate()));
		params.add(getChannel());
		params.add(getAccountNumber());
		params.add(getDescription());

		return AppUtils.joinWithAmpersand(params);
	}

	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public String getChannel() {
		return channel;
	}

}
