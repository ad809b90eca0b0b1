/*
 * Parses the service's reply to a login attempt into session fields. These are the account number,
 * card holder id, a failure reason, flags for default credentials and a required security answer,
 * a security key, the session expiry and a token. populateFromJson is the only writer. Outside
 * code reads the security key and token through getters, while the other fields are
 * package-private.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class LoginResponse extends BaseDataInfo {

	String accountNumber = "";
	Integer cardHolderId = 0;
	String failureReason = "";
	boolean defaultCredentials = false;
	boolean securityAnswerRequired = false;
	String securityKey = "";
	Date sessionExpiryDateTime = AppUtils.getMinDate();
	String token = "";
	private String sortCode = "";

	public LoginResponse(){
		super();
		
		accountNumber = "";
		cardHolderId = 0;
		failureReason = "";
		defaultCredentials = false;
		securityAnswerRequired = false;
		securityKey = "";
		sessionExpiryDateTime = AppUtils.getMinDate();
		token = "";
		sortCode = "";
	}
	
	public String getSecurityKey() {
		return securityKey;
	}

	/**
	 * Each key is copied only when present and non-null, so a reply that omits Token leaves token
	 * as "". SessionExpiryDateTime is converted with AppUtils.parseJsonDate. A JSONException stops
	 * reading at the failing key, leaving the later fields at their previous values.
	 */
	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("AccountNumber") && !data.isNull("AccountNumber")){
				accountNumber = data.getString("AccountNumber");
			}

			if (data.has("CardHolderID") && !data.isNull("CardHolderID")){
				cardHolderId = data.getInt("CardHolderID");
			}

			if (data.has("FailureReason") && !data.isNull("FailureReason")){
				failureReason = data.getString("FailureReason");
			}

			if (data.has("IsDefaultCredentials") && !data.isNull("IsDefaultCredentials")){
				defaultCredentials = data.getBoolean("IsDefaultCredentials");
			}

			if (data.has("IsSecurityAnswerRequired") && !data.isNull("IsSecurityAnswerRequired")){
				securityAnswerRequired = data.getBoolean("IsSecurityAnswerRequired");
			}

			if (data.has("SecurityKey") && !data.isNull("SecurityKey")){
				securityKey = data.getString("SecurityKey");
			}

			if (data.has("SessionExpiryDateTime") && !data.isNull("SessionExpiryDateTime")){
				sessionExpiryDateTime = AppUtils.parseJsonDate(data.getString("SessionExpiryDateTime"));
			}

			if (data.has("Token") && !data.isNull("Token")){
				token = data.getString("Token");
			}

			if (data.has("SortCode") && !data.isNull("SortCode")){
				sortCode = data.getString("SortCode");
			}
			
		} catch (JSONException e) { }
	}

	public String getToken() {
		return token;
	}
	
}
