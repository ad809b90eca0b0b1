/*
 * Reads one country entry from a JSON response into a code, a name, an IBAN preference and a
 * bank-account setup group value, and exposes them through getters. Codes are passed through
 * AppUtils.padWithZeros with a fixed width before they are stored.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CountryInfo extends BaseDataInfo
{
    private String countryCode = "";

    public CountryInfo()
    {
        countryCode = "";
        countryName = "";
        ibanPreference = "";
        bankAccountSetupGroupValue = 0;
    }


    public String getCountryCode()
    {
        return countryCode;
    }

    public void populateFromJson(JSONObject jsonObj)
    {
        try
        {
            // In org.json, isNull returns true both for a missing key and for an explicit null, so
            // a key passes only when it carries a value. When both Country and CountryISOCode are
            // present, CountryISOCode is read second and its value wins.
            if (!jsonObj.isNull("Country") && jsonObj.has("Country"))
                countryCode = AppUtils.padWithZeros(3, jsonObj.getString("Country"));

            if (!jsonObj.isNull("CountryISOCode") && jsonObj.has("CountryISOCode"))
                countryCode = AppUtils.padWithZeros(3, jsonObj.getString("CountryISOCode"));

            if (!jsonObj.isNull("CountryName") && jsonObj.has("CountryName"))
                countryName = jsonObj.getString("CountryName");

            // The catch takes any Exception, so a failed getInt here also leaves ibanPreference at
            // its prior value, because the read below is never reached.
            if (!jsonObj.isNull("BankAccountSetupGroupValue") && jsonObj.has("BankAccountSetupGroupValue"))
                bankAccountSetupGroupValue = jsonObj.getInt("BankAccountSetupGroupValue");

            if (!jsonObj.isNull("IBANPreference") && jsonObj.has("IBANPreference"))
                ibanPreference = AppUtils.padWithZeros(2, jsonObj.getString("IBANPreference"));

        }
        catch (Exception e)
        {
        }

    }

    private String countryName = "";

    public String getCountryName()
    {
        return countryName;
    }

    private String ibanPreference = "";

    public String getIbanPreference()
    {
        return ibanPreference;
    }

    private Integer bankAccountSetupGroupValue = 0;

    public Integer getBankAccountSetupGroupValue()
    {
        return bankAccountSetupGroupValue;
    }
}
