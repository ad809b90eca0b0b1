/*
 * Carries a card login's identity and reset details between the service and the password flows.
 * populateFromJson fills it from a response. buildPayload picks which fields to send from the
 * ServiceOperation, so one object serves both secure-credential verification and random security
 * question requests. getCardId and getReference are aliases over the login id and the
 * change-password token.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardLoginDetails extends BaseDataInfo {

	/**
	 * Dates start at AppUtils.getMinDate() rather than null, so formatDate in buildPayload has a
	 * value to format unless a setter stores null.
	 */
	private Date cardExpiryDate = AppUtils.getMinDate();
	private String changePasswordToken = "";
	private Date dob = AppUtils.getMinDate();
	private String hashCardNumber = "";
	private boolean autoUserName = false;
	private Integer loginId = 0;
	private String userName = "";
	private Integer mobileGroupId = 0;
	// The e-mail reset proves the user with the change token, not with an OTP: stays empty.
	private String otpCode = "";

	public CardLoginDetails(){
		super();
		
		cardExpiryDate = AppUtils.getMinDate();
		changePasswordToken = "";
		dob = AppUtils.getMinDate();
		hashCardNumber = "";
		autoUserName = false;
		loginId = 0;
		userName = "";
		mobileGroupId = 0;
		setSchemeCode("");
	}
	
	/**
	 * VerifySecureCredential sends eight values in this order: login id, scheme code, token, user
	 * name, hashed card number, birth date, expiry date and auto-username flag. Dates are
	 * eight-digit yyyyMMdd strings and the flag is "1" or "0". RandomSecurityQuestion sends scheme
	 * code, user name, hashed card number and group id. Any other operation adds nothing, so an
	 * empty list is joined. A null operation makes the switch throw NullPointerException.
	 */
	@Override
	public String buildPayload(ServiceOperation operation){
		java.util.ArrayList<String> list = new java.util.ArrayList<String>(); 

	    switch (operation)
	    {
	    	case VerifySecureCredential:
	    		list.add(getLoginId().toString());
	    		list.add(getSchemeCode());
	    		list.add(getChangePasswordToken());
	    		list.add(getUserName());
	    		list.add(getHashCardNumber());
	    		list.add(AppUtils.formatDate(getDob(), "yyyyMMdd"));
	    		list.add(AppUtils.formatDate(getCardExpiryDate(), "yyyyMMdd"));
	    		list.add(isAutoUserName() ? "1" : "0");
	    		break;
	
			case RandomSecurityQuestion:
	    		list.add(getSchemeCode());
	    		list.add(getUserName());
	    		list.add(getHashCardNumber());
	    		list.add(getMobileGroupId().toString());
	    		break;
		
	    }
	    
	    return AppUtils.joinWithAmpersand(list);
	}
	
	public Date getCardExpiryDate() {
		return cardExpiryDate;
	}

	public void setCardExpiryDate(Date value) {
		cardExpiryDate = value;
	}

	public void setLoginId(Integer value) {
		loginId = value;
	}

	public void setChangePasswordToken(String value) {
		changePasswordToken = value;
	}

	/**
	 * CardExpiryDate and DOB arrive as strings and are converted with AppUtils.parseJsonDate
	 * before being stored. IsAutoUserName is assigned directly because there is no setter for it.
	 * Absent or null keys keep the current value. A JSONException from a mistyped value ends
	 * parsing, with the earlier keys already applied.
	 */
	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("CardExpiryDate") && !data.isNull("CardExpiryDate")){
				setCardExpiryDate(AppUtils.parseJsonDate(data.getString("CardExpiryDate")));
			}

			if (data.has("ChangePasswordToken") && !data.isNull("ChangePasswordToken")){
				setChangePasswordToken(data.getString("ChangePasswordToken"));
			}

			if (data.has("DOB") && !data.isNull("DOB")){
				setDob(AppUtils.parseJsonDate(data.getString("DOB")));
			}
			
			if (data.has("HashCardNumber") && !data.isNull("HashCardNumber")){
				setHashCardNumber(data.getString("HashCardNumber"));
			}

			if (data.has("IsAutoUserName") && !data.isNull("IsAutoUserName")){
				autoUserName = data.getBoolean("IsAutoUserName");
			}

			if (data.has("LoginID") && !data.isNull("LoginID")){
				setLoginId(data.getInt("LoginID"));
			}

			if (data.has("UserName") && !data.isNull("UserName")){
				setUserName(data.getString("UserName"));
			}

			if (data.has("MobileGroupId") && !data.isNull("MobileGroupId")){
				setMobileGroupId(data.getInt("MobileGroupId"));
			}

			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
			
		} catch (JSONException e) {
		}
	}

	public String getChangePasswordToken() {
		return changePasswordToken;
	}

	public void setMobileGroupId(Integer mobileGroupId) {
		this.mobileGroupId = mobileGroupId;
	}

	public void setHashCardNumber(String hashCardNumber) {
		this.hashCardNumber = hashCardNumber;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public Date getDob() {
		return dob;
	}

	public void setUserName(String value) {
		userName = value;
	}

	public String getHashCardNumber() {
		return hashCardNumber;
	}

	public boolean isAutoUserName() {
		return autoUserName;
	}

	public Integer getLoginId() {
		return loginId;
	}

	public String getUserName() {
		return userName;
	}

	public Integer getMobileGroupId() {
		return mobileGroupId;
	}

	// The login the verified card belongs to (the reset link's login id)
	public Integer getCardId() {
		return getLoginId();
	}

	// The reference that authorises the password change
	public String getReference() {
		return getChangePasswordToken();
	}

	public String getOtpCode() {
		return otpCode;
	}
	
	
}
