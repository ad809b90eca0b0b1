/*
 * Describes switching an account to another package and carries it to the service in two forms.
 * readJson fills it from a JSON reply, and buildPayload emits five positional values, for
 * ChangePackage only. toJson writes every field including the sort code, which the payload leaves
 * out. The effective date starts at AppUtils.getMinDate() and the switch interval at zero until a
 * reply supplies them.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageChangeInfo extends BaseDataInfo
{
	/****************************************************************************
	*** Properties
	****************************************************************************/
    
    //Account and its change
    private String accountNumber = "";
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String value) { accountNumber = value; }
    
    private String agreementCode = "";
    public String getAgreementCode() { return agreementCode; }
    public void setAgreementCode(String value) { agreementCode = value; }
    
    private String packageDisplayName = "";
    public String getPackageDisplayName() { return packageDisplayName; }
    public void setPackageDisplayName(String value) { packageDisplayName = value; }
    
    /**
     * toJson always writes this date, so an unset one is sent as the formatted min date.
     */
    private Date packageEffectiveDate = AppUtils.getMinDate();
    public Date getPackageEffectiveDate() { return packageEffectiveDate; }
    public void setPackageEffectiveDate(Date value) { packageEffectiveDate = value; }
    
    /**
     * No setter exists; the interval is filled only by readJson and otherwise stays zero.
     */
    private Integer allowPackageSwitchOnceInDays = 0;
    public Integer getAllowPackageSwitchOnceInDays() { return allowPackageSwitchOnceInDays; }

	//Sort code
	private String sortCode = "";
	public String getSortCode() { return sortCode; }
	public void setSortCode(String value) { sortCode = value; }
    
    /**
     * Repeats the field initializers and clears the inherited scheme code through setSchemeCode.
     */
    public PackageChangeInfo() {
        accountNumber = "";
        agreementCode = "";
        packageDisplayName = "";
        packageEffectiveDate = AppUtils.getMinDate();
        allowPackageSwitchOnceInDays = 0;
        setSchemeCode("");
        sortCode = "";
    }
    
    /****************************************************************************
	*** For Json serialization
	****************************************************************************/
	public void readJson(JSONObject jobject)
	{
		// Each key is copied only when it is present and not JSON null. A JSONException ends
		// reading at the failing key and keeps the earlier fields.
		try
		{
			if(jobject.has("AccountNumber") && !jobject.isNull("AccountNumber"))
				accountNumber = jobject.getString("AccountNumber");
			
			if(jobject.has("AgreementCode") && !jobject.isNull("AgreementCode"))
				agreementCode = jobject.getString("AgreementCode");
			
			if(jobject.has("PackageDisplayName") && !jobject.isNull("PackageDisplayName"))
				packageDisplayName = jobject.getString("PackageDisplayName");
			
			if(jobject.has("PackageEffectiveDate") && !jobject.isNull("PackageEffectiveDate"))
				packageEffectiveDate = AppUtils.parseJsonDate(jobject.getString("PackageEffectiveDate"));
			
			if(jobject.has("AllowPackageSwitchOnceInDays") && !jobject.isNull("AllowPackageSwitchOnceInDays"))
				allowPackageSwitchOnceInDays = jobject.getInt("AllowPackageSwitchOnceInDays");
			
			if(jobject.has("SchemeCode") && !jobject.isNull("SchemeCode"))
				this.setSchemeCode(jobject.getString("SchemeCode"));

			if(jobject.has("SortCode") && !jobject.isNull("SortCode"))
				sortCode = jobject.getString("SortCode");
		}
		catch (JSONException e){ }
	}
    
    //Payload parameters
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> parametersList = new ArrayList<String>();           
        // Only ChangePackage adds values, in this fixed order; any other operation yields the join
        // of an empty list.
        switch(operation)
        {
	        case ChangePackage:            	
	            parametersList.add(getAccountNumber());
	            parametersList.add(getAgreementCode());
	            parametersList.add(getPackageDisplayName());
	            // The date is formatted by AppUtils.toCompactDateString here, whereas toJson uses
	            // AppUtils.toJsonDate.
	            parametersList.add(AppUtils.toCompactDateString(getPackageEffectiveDate()));
	            parametersList.add(getAllowPackageSwitchOnceInDays().toString());
	            break;
        }     
        return AppUtils.joinWithAmpersand(parametersList);
    }

	/**
	 * Takes no operation and writes every field except the scheme code; a JSONException returns
	 * the object filled so far.
	 */
	public JSONObject toJson() {
		JSONObject jobject = new JSONObject();
		try {
		jobject.put("AccountNumber", getAccountNumber());
		jobject.put("AgreementCode", getAgreementCode());
			jobject.put("PackageEffectiveDate", AppUtils.toJsonDate(getPackageEffectiveDate()));
		jobject.put("PackageDisplayName", getPackageDisplayName());
		// The interval is sent as a string, while readJson reads it with getInt.
		jobject.put("AllowPackageSwitchOnceInDays", getAllowPackageSwitchOnceInDays().toString());
			jobject.put("SortCode", getSortCode());
		}
		catch (JSONException e) { }

		return jobject;
	}
}
