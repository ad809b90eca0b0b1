/*
 * Gathers login credentials and device details. buildPayload sends only the scheme code and the
 * user name. toJson also writes the login type id, MPIN and password, plus the device information
 * as a nested object when it has been set.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class LoginRequest extends BaseDataInfo {

	private Integer loginTypeId = 0;
	private String mPin = "";
	private String password = "";
	private String userName = "";
	/**
	 * Stays null until setMobileInfo is called, and toJson leaves out the MobileInfo key while it
	 * is null.
	 */
	private AppDeviceInfo mobileInfo = null;

	/**
	 * Relies on the field initializers: text fields start empty, loginTypeId starts at 0 and
	 * mobileInfo starts null.
	 */
	public LoginRequest() {
	}

	public Integer getLoginTypeId() {
		return loginTypeId;
	}

	/**
	 * Ignores op and leaves loginTypeId, MPIN and password out of the payload.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();

		params.add(this.getSchemeCode());
		params.add(getUserName());

		return AppUtils.joinWithAmpersand(params);
	}

	public void setMobileInfo(AppDeviceInfo mobileInfo) {
		this.mobileInfo = mobileInfo;
	}

	public void setLoginTypeId(Integer loginTypeId) {
		this.loginTypeId = loginTypeId;
	}

	public void setMPin(String mPin) {
		this.mPin = mPin;
	}

	public String getMPin() {
		return mPin;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("SchemeCode", this.getSchemeCode());
			// Written as a string, so the default id appears as the text "0".
			jsonObject.put("LoginTypeID", this.getLoginTypeId().toString());
			jsonObject.put("MPin", this.getMPin());
			jsonObject.put("UserName", this.getUserName());
			jsonObject.put("Password", this.getPassword());
			if (mobileInfo != null) {
				jsonObject.put("MobileInfo", this.mobileInfo.toJson());
			}
		} catch (JSONException e) {

		}

		return jsonObject;
	}
}
