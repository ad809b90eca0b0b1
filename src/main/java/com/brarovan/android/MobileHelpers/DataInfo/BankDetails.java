/*
 * Holds bank account details read from a JSON response and gives them back as getters, a one-line
 * address, a one-value payload and a one-key JSON object. parseJson fills a field only when its
 * key is present and non-null, so any other field stays an empty string. Only the IBAN leaves the
 * object through buildPayload or toJson.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class BankDetails extends BaseDataInfo {

	private String iban = "";
	private String bic = "";
	private String bankAddress = "";
	private String bankCity = "";
	private String bankName = "";
	private String bankState = "";
	private String bankZip = "";
	private String country = "";
	private String isoCountryCode = "";

	public BankDetails() {
		iban = "";
		bic = "";
		bankAddress = "";
		bankCity = "";
		bankName = "";
		bankState = "";
		bankZip = "";
		country = "";
		isoCountryCode = "";
	}

	public String getIban() {
		return iban;
	}

	/**
	 * Ignores op, so every operation gets a payload made of the IBAN alone.
	 */
	@Override
	public String buildPayload(ServiceOperation op) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(iban);
		return AppUtils.joinWithAmpersand(params);
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public void parseJson(JSONObject jsonObject) {
		// A JSONException ends parsing. Fields assigned before the failing key keep their new
		// values, and the rest keep their old ones.
		try {
			if (jsonObject.has("IBAN") && !jsonObject.isNull("IBAN")) {
				iban = jsonObject.getString("IBAN");
			}
			if (jsonObject.has("BIC") && !jsonObject.isNull("BIC")) {
				bic = jsonObject.getString("BIC");
			}
			if( jsonObject.has("BankAddress") && !jsonObject.isNull("BankAddress")) {
				bankAddress = jsonObject.getString("BankAddress");
			}
			if( jsonObject.has("BankCity") && !jsonObject.isNull("BankCity")) {
				bankCity = jsonObject.getString("BankCity");
			}
			if( jsonObject.has("BankName") && !jsonObject.isNull("BankName")) {
				bankName = jsonObject.getString("BankName");
			}
			if( jsonObject.has("BankState") && !jsonObject.isNull("BankState")) {
				bankState = jsonObject.getString("BankState");
			}
			if( jsonObject.has("BankZip") && !jsonObject.isNull("BankZip")) {
				bankZip = jsonObject.getString("BankZip");
			}
			if( jsonObject.has("Country") && !jsonObject.isNull("Country")) {
				country = jsonObject.getString("Country");
			}
			if( jsonObject.has("ISOCountryCode") && !jsonObject.isNull("ISOCountryCode")) {
				// The country code goes through AppUtils.padWithZeros with width 3 before it is
				// stored. The other fields are stored exactly as received.
				isoCountryCode = AppUtils.padWithZeros(3, jsonObject.getString("ISOCountryCode"));
			}
		} catch (JSONException e) {

		}
	}

	public String getBic() {
		return bic;
	}
	
	/**
	 * Starts from bankAddress and appends city, country and zip in that order, each with a leading
	 * space and only when non-empty. For example, address 1 High St, city Leeds, an empty country
	 * and zip LS1 give "1 High St Leeds LS1". An empty address with city Leeds gives a result that
	 * starts with a space.
	 */
	public String getFullAddress()
	{
		String addressString = "";
		addressString += bankAddress;
		
		if( getBankCity() != null && !getBankCity().isEmpty()) {
			addressString = addressString + " " + getBankCity();
		}
		if( getCountry() != null && !getCountry().isEmpty()) {
			addressString = addressString + " " + getCountry();
		}
		if( getBankZip() != null && !getBankZip().isEmpty()) {
			addressString = addressString + " " + getBankZip();
		}

		return addressString;
	}


	public String getBankCity() {
		return bankCity;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankZip() {
		return bankZip;
	}

	public String getCountry() {
		return country;
	}
	
	public String getIsoCountryCode() {
		return isoCountryCode;
	}

	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("IBAN", getIban());
		} catch (JSONException e) {

		}

		return jsonObject;
	}

}
