/*
 * Holds whether one feature is allowed for an account, filled from JSON by readJson, and formats
 * that account for display with getDisplayAccount.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class FeatureAccess extends BaseDataInfo {

	int featureId;
	boolean allowed;
	String accountNumber;
	String sortCode;
	
	public FeatureAccess() {
		featureId = 0;
		allowed = false;
		accountNumber = "";
		sortCode = "";
	}
	
	public int getFeatureId() {
		return featureId;
	}

	/**
	 * Missing or null keys leave the constructor defaults, so readJson never sets sortCode to
	 * null; a conversion failure stops the remaining keys.
	 */
	public void readJson(JSONObject source) {
		try{
			if (source.has("FeatureID") && !source.isNull("FeatureID"))
			{
				this.featureId = source.getInt("FeatureID");
			}
			
			if (source.has("IsAllowed") && !source.isNull("IsAllowed"))
			{
				this.allowed = source.getBoolean("IsAllowed");
			}
			
			if (source.has("AccountNumber") && !source.isNull("AccountNumber"))
			{
				this.accountNumber = source.getString("AccountNumber");
			}
			
			if (source.has("SortCode") && !source.isNull("SortCode")) {
				this.sortCode = source.getString("SortCode");
			}
	
		} catch(JSONException jex) {
				
		}
	}

	public boolean isAllowed() {
		return allowed;
	}

	public String getAccountNumber() {
		return accountNumber;
	}
	
	public String getSortCode() {
		return sortCode;
	}
	
	/**
	 * A sort code of "000000" or "" counts as absent and only the account, padded by
	 * AppUtils.padWithZeros(8, ...), is returned; otherwise " - " and the sort code follow, e.g.
	 * "123456" gives the padded account then " - 123456".
	 */
	public String getDisplayAccount(){
		if(this.getSortCode().equals("000000") || this.getSortCode().isEmpty())
			return AppUtils.padWithZeros(8, getAccountNumber());
		else
			return AppUtils.padWithZeros(8, getAccountNumber())+" - "+this.getSortCode();
	}
	
	
}
