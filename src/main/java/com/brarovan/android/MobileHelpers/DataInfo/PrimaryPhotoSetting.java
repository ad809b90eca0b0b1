/*
 * Sends a card holder's primary-photo choice, either as an ampersand-joined payload or as a JSON
 * object.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class PrimaryPhotoSetting extends BaseDataInfo {
	
	private boolean isPrimaryImage = false;
	private Integer cardHolderId = 0;

	public PrimaryPhotoSetting() {
		this.isPrimaryImage = false;
		this.cardHolderId = 0;
	}

	public Integer getCardHolderId() {
		return this.cardHolderId;
	}

	@Override
	public String buildPayload(ServiceOperation operation) {
		ArrayList<String> parameters = new ArrayList<String>();
		parameters.add(this.getCardHolderId().toString());
		// The payload spells the flag True/False while toJson uses 1/0; holder 7 marked primary
		// gives "7" then "True".
		parameters.add(this.isPrimaryImage ? "True" : "False");

		return AppUtils.joinWithAmpersand(parameters);
	}

	public void setCardHolderId(Integer val) {
		this.cardHolderId = val;
	}

	public void setPrimaryImage(boolean value){
		this.isPrimaryImage = value;
	}

	/**
	 * The holder id is sent as a string, so holder 7 becomes "7".
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("IsPrimaryImage", (this.isPrimaryImage ? "1" : "0"));
			json.put("CardHolderID", this.cardHolderId.toString());
		} catch (JSONException ex) {
		}

		return json;
	}
}
