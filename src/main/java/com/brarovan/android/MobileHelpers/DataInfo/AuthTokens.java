/*
 * Carries an auth token and a security key, both filled from a server JSON object.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokens extends BaseDataInfo {
	private String authSecurityKey = "";
	private String authToken = "";

	public String getAuthSecurityKey() {
		return authSecurityKey;
	}

	public void setAuthSecurityKey(String authSecurityKey) {
		this.authSecurityKey = authSecurityKey;
	}

	/**
	 * Copies each key only when it is present and non-null, so a missing key keeps the earlier
	 * value, which is empty by default. A JSONException stops parsing and keeps whatever was
	 * already set.
	 */
	public void parseJson(JSONObject jsonObject) {
		try {
			if (jsonObject.has("AuthSecurityKey")
					&& !jsonObject.isNull("AuthSecurityKey")) {
				setAuthSecurityKey(jsonObject.getString("AuthSecurityKey"));
			}
			if (jsonObject.has("AuthToken") && !jsonObject.isNull("AuthToken")) {
				setAuthToken(jsonObject.getString("AuthToken"));
			}
		} catch (JSONException e) {

		}
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
