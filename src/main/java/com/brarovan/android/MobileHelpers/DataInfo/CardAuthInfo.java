/*
 * Carries card login credentials and turns them into an ampersand-joined payload for a service
 * call. readJson fills the fields from a JSON reply, and buildPayload writes four of them out in a
 * fixed order, whatever operation is passed in.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CardAuthInfo extends BaseDataInfo
{
	/****************************************************************************
	*** Properties
	****************************************************************************/
    
    private String hashCardNumber = "";
    public String getHashCardNumber() { return hashCardNumber; }
    public void setHashCardNumber(String value) { hashCardNumber = value; }
    
    private String password = "";
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }
    
    /**
     * No setter exists, so the PIN is only filled by readJson.
     */
    private String pin = "";
    public String getPin() { return pin; }
    
    private String securityCode = "";
    public String getSecurityCode() { return securityCode; }
    public void setSecurityCode(String value) { securityCode = value; }
    
	/**
	 * secondaryCode is neither read by readJson nor sent by buildPayload.
	 */
	private String secondaryCode = "";
	public String getSecondaryCode() { return secondaryCode; }
	public void setSecondaryCode(String value) { secondaryCode = value; }
	
    public CardAuthInfo() {
        hashCardNumber = "";
        password = "";
        pin = "";
        securityCode = "";
        setSchemeCode("");
    }
    
    /****************************************************************************
	*** For Json serialization
	****************************************************************************/
	public void readJson(JSONObject jobject)
	{
		// Each key is copied only when it is present and not JSON null, so missing keys keep the
		// current values. One try covers all keys, so a JSONException stops reading at the failing
		// key and keeps what was already copied.
		try
		{
			if(jobject.has("HashCardNumber") && !jobject.isNull("HashCardNumber"))
				hashCardNumber = jobject.getString("HashCardNumber");
			
			if(jobject.has("Password") && !jobject.isNull("Password"))
				password = jobject.getString("Password");
			
			if(jobject.has("Pin") && !jobject.isNull("Pin"))
				pin = jobject.getString("Pin");
			
			if(jobject.has("SecurityCode") && !jobject.isNull("SecurityCode"))
				securityCode = jobject.getString("SecurityCode");
			
			if(jobject.has("SchemeCode") && !jobject.isNull("SchemeCode"))
				this.setSchemeCode(jobject.getString("SchemeCode"));
		}
		catch (JSONException e){ }
	}
    
    //Payload parameters
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        // The position of each value is the contract with the service: card hash, security code,
        // password, then PIN, which is not the declaration order.
        ArrayList<String> parametersList = new ArrayList<String>();           
        parametersList.add(getHashCardNumber());
        parametersList.add(getSecurityCode());
        parametersList.add(getPassword());
        parametersList.add(getPin());
        
        return AppUtils.joinWithAmpersand(parametersList);
    }
}
