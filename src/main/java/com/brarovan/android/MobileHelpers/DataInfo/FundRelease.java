/*
 * Holds the settings of one fund release for an envelope and card holder. readJson fills it from a
 * JSON object, and buildPayload and toJson send a subset back out, both rounding the release
 * amount to a whole number. Account ID, user ID and scheme code are read in but written by neither
 * output method. Numeric IDs start at 0 and strings at empty, so the toString calls in the outputs
 * have values even before readJson.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class FundRelease extends BaseDataInfo {
	
	private Integer envelopeReferenceId;
	private Integer cardHolderId;
	
	private String accountNumber;
	private Integer accountId;
	private Integer fundReleaseFrequencyId;
	
	private String fundReleaseDay;
	/**
	 * Read with getDouble, which also accepts a numeric string such as "25.50".
	 */
	private double releaseAmount;
	
	private Integer userId;
	private String sortCode;
	
	public FundRelease() {
		envelopeReferenceId = 0;
		cardHolderId = 0;
		
		accountNumber = "";
		accountId = 0;
		fundReleaseFrequencyId = 0;
		
		fundReleaseDay = "";
		releaseAmount = 0d;
		userId = 0;
		
		this.setSchemeCode("");
		sortCode = "";
		
	}
	
	public Integer getEnvelopeReferenceId() {
		return envelopeReferenceId;
	}

	/**
	 * Builds six values in a fixed order: envelope reference ID, account number, card holder ID,
	 * frequency ID, release day and rounded amount; the operation argument is not used and the
	 * sort code is left out.
	 */
	@Override
	public String buildPayload(ServiceOperation operation) {

		ArrayList<String> parameters = new ArrayList<String>();

		parameters.add(this.getEnvelopeReferenceId().toString());
		parameters.add(this.getAccountNumber());
		parameters.add(this.getCardHolderId().toString());
		parameters.add(this.getFundReleaseFrequencyId().toString());
		parameters.add(this.getFundReleaseDay());
		// "%.0f" rounds half up to no decimals, so 12.5 becomes "13" and 12.49 becomes "12".
		parameters.add(String.format("%.0f", this.getReleaseAmount()));
		
		return AppUtils.joinWithAmpersand(parameters);
	}

	public void setReleaseAmount(double releaseAmount) {
		this.releaseAmount = releaseAmount;
	}

	public void setEnvelopeReferenceId(Integer envelopeReferenceId) {
		this.envelopeReferenceId = envelopeReferenceId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/**
	 * Only keys present and not JSON null are copied; SchemeCode goes through the inherited setter
	 * rather than a field here. If any value fails conversion, the catch stops the read there, so
	 * later keys such as SortCode keep their earlier values.
	 */
	public void readJson(JSONObject source) {
		try{
			if (source.has("EnvelopeReferenceID") && !source.isNull("EnvelopeReferenceID")) {
				this.envelopeReferenceId = source.getInt("EnvelopeReferenceID");
			}
			
			if (source.has("CardHolderID") && !source.isNull("CardHolderID")) {
				this.cardHolderId = source.getInt("CardHolderID");
			}
			
			if (source.has("AccountNumber") && !source.isNull("AccountNumber")) {
				this.accountNumber = source.getString("AccountNumber");
			}
			
			if (source.has("AccountID") && !source.isNull("AccountID")) {
				this.accountId = source.getInt("AccountID");
			}
			
			if (source.has("FundReleaseFrequencyID") && !source.isNull("FundReleaseFrequencyID")) {
				this.fundReleaseFrequencyId = source.getInt("FundReleaseFrequencyID");
			}
			
			if (source.has("FundReleaseDay") && !source.isNull("FundReleaseDay")) {
				this.fundReleaseDay = source.getString("FundReleaseDay");
			}
			
			if (source.has("ReleaseAmount") && !source.isNull("ReleaseAmount")) {
				this.releaseAmount = source.getDouble("ReleaseAmount");
			}
			
			if (source.has("UserID") && !source.isNull("UserID")) {
				this.userId = source.getInt("UserID");
			}
			
			if (source.has("SchemeCode") && !source.isNull("SchemeCode")) {
				this.setSchemeCode(source.getString("SchemeCode"));
			}
			
			if (source.has("SortCode") && !source.isNull("SortCode")) {
				this.sortCode = source.getString("SortCode");
			}
	
		} catch(JSONException jex) {			
		}
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setFundReleaseDay(String fundReleaseDay) {
		this.fundReleaseDay = fundReleaseDay;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setFundReleaseFrequencyId(Integer fundReleaseFrequencyId) {
		this.fundReleaseFrequencyId = fundReleaseFrequencyId;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public Integer getFundReleaseFrequencyId() {
		return fundReleaseFrequencyId;
	}

	public String getFundReleaseDay() {
		return fundReleaseDay;
	}

	public double getReleaseAmount() {
		return releaseAmount;
	}

	public String getSortCode() {
		return sortCode;
	}
	
	/**
	 * Sends buildPayload's values plus SortCode, with mixed JSON types: EnvelopeReferenceID is a
	 * number, while CardHolderID, FundReleaseFrequencyID and the rounded ReleaseAmount are
	 * strings.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("AccountNumber", this.getAccountNumber());
			json.put("CardHolderID", this.getCardHolderId().toString());
			json.put("ReleaseAmount", String.format("%.0f", this.getReleaseAmount()));
			json.put("EnvelopeReferenceID", this.getEnvelopeReferenceId());
			json.put("FundReleaseDay", this.getFundReleaseDay());
			json.put("FundReleaseFrequencyID", this.getFundReleaseFrequencyId().toString());
			json.put("SortCode", this.getSortCode());
		
		} catch (JSONException jex) {}
		
		return json;
	}
}
