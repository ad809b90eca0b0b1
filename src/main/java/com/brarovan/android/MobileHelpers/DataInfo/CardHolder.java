/*
 * Holds a card holder's identity, address, contact, credential and scheme sort-code data, filled
 * from a server JSON object by fromJson and read through getters. Every field starts at an empty
 * string, zero, false or AppUtils.getMinDate(), so getters return those defaults for keys the JSON
 * lacked. getAddress, getFullName and getMaskedName build display strings from the stored fields,
 * and getDisplayName returns the masked form, so fromJson should run before these are shown. The
 * scheme code lives in BaseDataInfo and is set through its setSchemeCode.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

/**
 * Holds information about a card holder.
 */
public class CardHolder extends BaseDataInfo {
	
	/**
	 * Fields are package-private, so other classes in this package can read and write them
	 * directly, not only through the getters.
	 */
	String accountNumber = "";
	Integer cardHolderId = 0;
	String title = "";
	String firstName = "";
	String lastName = "";
	String middleName = "";
	String gender = "";
	/**
	 * Defaults to AppUtils.getMinDate() and keeps that value when the JSON has no usable DOB.
	 */
	Date dateOfBirth = AppUtils.getMinDate();
	String buildingNumber = "";
	String buildingName = "";
	String subBuilding = "";
	String subStreet = "";
	String street = "";
	String city = "";
	String district = "";
	String county = "";
	String country = "";
	String postcode = "";
	String emailAddress = "";
	String mobileNumber = "";
	String landlineNumber = "";
	String designRef = "";
	/**
	 * These boxed Booleans are only assigned from non-null JSON values in fromJson, so they stay
	 * non-null unless set directly from within the package.
	 */
	Boolean isDefaultCredentials = false;
	Boolean isSecurityAnswerRequired = false;
	String token = "";
	String securityKey = "";
	Integer mainCardHolderId = 0;
	/**
	 * A primitive boolean, unlike the Boolean credential flags above, so isMain() can never return
	 * null.
	 */
	boolean isMain = false;
	Integer mobileDataVersion = 0;
	String schemeClientAccountNumber = "";
	String schemeClientAccountNumberFullName = "";
	String userName = "";
	String schemeClientSortCode = "";
	String schemeClientDisplaySortCode = "";
	String sortCodeHeaderText = "";
	boolean isSchemeSupportMultipleSortCode = false;
	String sortCode = "";

	/**
	 * Resets every field to the same defaults the initializers already give, so a new instance
	 * reads as empty until fromJson fills it.
	 */
	public CardHolder() {
		this.accountNumber = "";
		this.cardHolderId = 0;
		this.title = "";
		this.firstName = "";
		this.lastName = "";
		this.middleName = "";
		this.gender = "";
		this.dateOfBirth = AppUtils.getMinDate();
		this.buildingNumber = "";
		this.buildingName = "";
		this.subBuilding = "";
		this.subStreet = "";
		this.street = "";
		this.city = "";
		this.district = "";
		this.county = "";
		this.country = "";
		this.postcode = "";
		this.emailAddress = "";
		this.mobileNumber = "";
		this.landlineNumber = "";
		this.designRef = "";
		this.isDefaultCredentials = false;
		this.isSecurityAnswerRequired = false;
		this.token = "";
		this.securityKey = "";
		this.mainCardHolderId = 0;
		this.isMain = false;
		this.mobileDataVersion = 0;
		this.schemeClientAccountNumber = "";
		this.schemeClientAccountNumberFullName = "";
		this.userName = "";
		this.schemeClientSortCode = "";
		this.sortCode = "";
		this.schemeClientDisplaySortCode = "";
		this.isSchemeSupportMultipleSortCode = false;
		this.sortCodeHeaderText = "";
	}

	public Integer getCardHolderId() {
		return this.cardHolderId;
	}

	public void setSortCodeHeaderText(String value) {
		this.sortCodeHeaderText = value;
	}

	/**
	 * With pad8Digits false the stored account number comes back unchanged; with true it goes
	 * through AppUtils.padWithZeros(8, ...), which getMaskedName relies on before cutting off the
	 * first four characters.
	 */
	public String getAccountNumber(boolean pad8Digits) {
		String acctNum = this.accountNumber;
		if (!pad8Digits)
			return acctNum;

		return AppUtils.padWithZeros(8, acctNum);
	}

	/**
	 * Copies each known key into its field only when the key exists and is not JSON null, so
	 * missing or null keys leave the current value in place, and a second call merges its object
	 * over the first. Key names are case-sensitive and must match the server's spelling, such as
	 * Buildingno and Landlinenumber.
	 */
	public void fromJson(JSONObject json) {
		// A JSONException, for example from getInt on a value that is not a number, ends reading
		// at that key: fields set before it keep their new values and the rest keep what they
		// held.
		try {
			if (json.has("AccountNumber") && !json.isNull("AccountNumber"))
				this.accountNumber = json.getString("AccountNumber");

			if (json.has("CardHolderID") && !json.isNull("CardHolderID"))
				this.cardHolderId = json.getInt("CardHolderID");

			if (json.has("Title") && !json.isNull("Title"))
				this.title = json.getString("Title");

			if (json.has("FirstName") && !json.isNull("FirstName"))
				this.firstName = json.getString("FirstName");

			if (json.has("LastName") && !json.isNull("LastName"))
				this.lastName = json.getString("LastName");

			if (json.has("MiddleName") && !json.isNull("MiddleName"))
				this.middleName = json.getString("MiddleName");

			if (json.has("Gender") && !json.isNull("Gender"))
				this.gender = json.getString("Gender");

			// DOB arrives as a string and AppUtils.parseJsonDate turns it into a Date, which
			// replaces the default whatever it is.
			if (json.has("DOB") && !json.isNull("DOB")) {
				String dob = json.getString("DOB");
				this.dateOfBirth = AppUtils.parseJsonDate(dob);
			}

			if (json.has("Buildingno") && !json.isNull("Buildingno"))
				this.buildingNumber = json.getString("Buildingno");

			if (json.has("Buildingname") && !json.isNull("Buildingname"))
				this.buildingName = json.getString("Buildingname");

			if (json.has("Subbuilding") && !json.isNull("Subbuilding"))
				this.subBuilding = json.getString("Subbuilding");

			if (json.has("Substreet") && !json.isNull("Substreet"))
				this.subStreet = json.getString("Substreet");

			if (json.has("Street") && !json.isNull("Street"))
				this.street = json.getString("Street");

			if (json.has("City") && !json.isNull("City"))
				this.city = json.getString("City");

			if (json.has("District") && !json.isNull("District"))
				this.district = json.getString("District");

			if (json.has("County") && !json.isNull("County"))
				this.county = json.getString("County");

			if (json.has("Country") && !json.isNull("Country"))
				this.country = json.getString("Country");

			if (json.has("Postcode") && !json.isNull("Postcode"))
				this.postcode = json.getString("Postcode");

			if (json.has("EmailAddress") && !json.isNull("EmailAddress"))
				this.emailAddress = json.getString("EmailAddress");

			if (json.has("MobileNumber") && !json.isNull("MobileNumber"))
				this.mobileNumber = json.getString("MobileNumber");

			if (json.has("Landlinenumber") && !json.isNull("Landlinenumber"))
				this.landlineNumber = json.getString("Landlinenumber");

			if (json.has("DesignRef") && !json.isNull("DesignRef"))
				this.designRef = json.getString("DesignRef");

			if (json.has("IsDefaultCredentials")
					&& !json.isNull("IsDefaultCredentials"))
				this.isDefaultCredentials = json
						.getBoolean("IsDefaultCredentials");

			if (json.has("IsSecurityAnswerRequired")
					&& !json.isNull("IsSecurityAnswerRequired"))
				this.isSecurityAnswerRequired = json
						.getBoolean("IsSecurityAnswerRequired");

			if (json.has("Token") && !json.isNull("Token"))
				this.token = json.getString("Token");

			if (json.has("SecurityKey") && !json.isNull("SecurityKey"))
				this.securityKey = json.getString("SecurityKey");

			if (json.has("MainCardHolderID")
					&& !json.isNull("MainCardHolderID"))
				this.mainCardHolderId = json.getInt("MainCardHolderID");

			if (json.has("IsMain") && !json.isNull("IsMain"))
				this.isMain = json.getBoolean("IsMain");

			if (json.has("MobileDataVersion")
					&& !json.isNull("MobileDataVersion"))
				this.mobileDataVersion = json.getInt("MobileDataVersion");

			if (json.has("SchemeClientAccountNumber")
					&& !json.isNull("SchemeClientAccountNumber"))
				this.schemeClientAccountNumber = json
						.getString("SchemeClientAccountNumber");

			if (json.has("SchemeClientAccountNumberFullName")
					&& !json.isNull("SchemeClientAccountNumberFullName"))
				this.schemeClientAccountNumberFullName = json
						.getString("SchemeClientAccountNumberFullName");

			if (json.has("UserName") && !json.isNull("UserName"))
				this.userName = json.getString("UserName");

			// SchemeCode has no field here; it goes to the inherited setSchemeCode from
			// BaseDataInfo.
			if (json.has("SchemeCode") && !json.isNull("SchemeCode"))
				this.setSchemeCode(json.getString("SchemeCode"));

			if (json.has("SortCode") && !json.isNull("SortCode"))
				this.sortCode = json.getString("SortCode");

			if (json.has("SchemeClientSortCode")
					&& !json.isNull("SchemeClientSortCode"))
				this.schemeClientSortCode = json.getString("SchemeClientSortCode");

			if (json.has("SchemeClientDisplaySortCode") && !json.isNull("SchemeClientDisplaySortCode")) {
				this.schemeClientDisplaySortCode = json.getString("SchemeClientDisplaySortCode");
			}
			
			if (json.has("IsSchemeSupportMultipleSortCode") && !json.isNull("IsSchemeSupportMultipleSortCode")) {
				this.isSchemeSupportMultipleSortCode = json.getBoolean("IsSchemeSupportMultipleSortCode");
			}			

			if (json.has("SortCodeHeaderText") && !json.isNull("SortCodeHeaderText")) {
				this.setSortCodeHeaderText(json.getString("SortCodeHeaderText"));
			}
				
		} catch (JSONException ex) {
		}
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	public String getMobileNumber() {
		return this.mobileNumber;
	}

	public String getLandlineNumber() {
		return this.landlineNumber;
	}

	public Boolean getIsDefaultCredentials() {
		return this.isDefaultCredentials;
	}

	public Boolean getIsSecurityAnswerRequired() {
		return this.isSecurityAnswerRequired;
	}

	public String getToken() {
		return this.token;
	}

	public String getSecurityKey() {
		return this.securityKey;
	}

	public boolean isMain() {
		return this.isMain;
	}

	public Integer getMobileDataVersion() {
		return this.mobileDataVersion;
	}

	public String getSchemeClientAccountNumber() {
		return this.schemeClientAccountNumber;
	}

	public String getSchemeClientAccountNumberFullName() {
		return this.schemeClientAccountNumberFullName;
	}

	public String getSchemeClientSortCode() {
		return this.schemeClientSortCode;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getSortCode() {
		return this.sortCode;
	}
	
	public String getSchemeClientDisplaySortCode() {
		return this.schemeClientDisplaySortCode;
	}
	
	public boolean isSchemeSupportMultipleSortCode() {
		return this.isSchemeSupportMultipleSortCode;
	}

	public String getSortCodeHeaderText() {
		return this.sortCodeHeaderText;
	}

	/**
	 * Joins, in this fixed order, sub-building, building name, building number, sub-street,
	 * street, district, county and postcode, skipping null or empty parts and trimming the rest;
	 * city and country are not included. For example buildingNumber "12", street "High St" and
	 * postcode "AB1 2CD" give "12, High St, AB1 2CD".
	 */
	public String getAddress() {
		String address = "";

		if (this.subBuilding != null && !this.subBuilding.isEmpty()) {
			address = this.subBuilding.trim() + ", ";
		}

		if (this.buildingName != null && !this.buildingName.isEmpty()) {
			address += this.buildingName.trim() + ", ";
		}

		if (this.buildingNumber != null && !this.buildingNumber.isEmpty()) {
			address += this.buildingNumber.trim() + ", ";
		}

		if (this.subStreet != null && !this.subStreet.isEmpty()) {
			address += this.subStreet.trim() + ", ";
		}

		if (this.street != null && !this.street.isEmpty()) {
			address += this.street.trim() + ", ";
		}

		if (this.district != null && !this.district.isEmpty()) {
			address += this.district.trim() + ", ";
		}

		if (this.county != null && !this.county.isEmpty()) {
			address += this.county.trim() + ", ";
		}

		if (this.postcode != null && !this.postcode.isEmpty()) {
			address += this.postcode.trim() + ", ";
		}

		// Each appended part ends with ", ", so the last separator is stripped; with no parts the
		// result stays "".
		if (address.endsWith(", ")) {
			address = address.substring(0, address.length() - 2);
		}

		return address;
	}

	/**
	 * Middle name and title are left out; with both names empty the result is a single space.
	 */
	public String getFullName() {
		return this.firstName + " " + this.lastName;
	}
	
	/**
	 * Shows the full name, four asterisks and the padded account number from index 4 on; for a
	 * padded "00012345" that is "2345", giving "Ann Lee ****2345".
	 */
	public String getMaskedName() {
		String maskedName = "";
		// The form with the sort code is built first and used only when a sort code is present.
		String toDisplayWithSortCode = this.getFullName() + " ****"
				+ this.getAccountNumber(true).substring(4) + " - "
				+ this.getSortCode();
		// An empty sort code or "000000" counts as no sort code and is left off; otherwise it
		// follows " - ", as in "Ann Lee ****2345 - 112233".
		if (this.getSortCode().isEmpty() || this.getSortCode().equalsIgnoreCase("000000"))
			maskedName = this.getFullName() + " ****"
					+ this.getAccountNumber(true).substring(4);
		else
			maskedName = toDisplayWithSortCode;
		return maskedName;
	}	

	/**
	 * Card holders are always displayed in the masked form, so changing getMaskedName changes this
	 * too.
	 */
	public String getDisplayName() {
		return getMaskedName();
	}
}
