/*
 * Holds a bank account's card holder ID, account number, town, postcode and sort code, plus the
 * inherited scheme code, and writes them out as a JSONObject through toJson. The constructor
 * starts each string at "" and the ID at 0, so a fresh instance serialises without nulls.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAccountDetails extends BaseDataInfo {

    // region Properties
    private Integer cardHolderId;
    private String accountNumber;
    private String town;
    private String postcode;
    private String sortCode;

    // endregion

    public BankAccountDetails() {
        super();

        cardHolderId = 0;
        accountNumber = "";
        town = "";
        postcode = "";
        setSchemeCode("");
        sortCode = "";
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }
    // region Getters/Setters

    public void setCardHolderId(Integer id) {

        cardHolderId = id;
    }

    public void setAccountNumber(String value) {

        accountNumber = value;
    }

    public String getAccountNumber() {

        return accountNumber;
    }

    public void setPostcode(String p) {

        postcode = p;
    }

    public String getTown() {

        return town;
    }

    public void setSortCode(String c) {

        sortCode = c;
    }

    public String getPostcode() {

        return postcode;
    }

    public String getSortCode() {

        return sortCode;
    }

    // endregion

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The card holder ID is written as text through toString, so cardHolderId must be non-null
        // here. A JSONException from put is caught and ignored, and the keys added before it are
        // still returned.
        try {
            json.put("AccountNumber", getAccountNumber());
            json.put("CardHolderID", getCardHolderId().toString());
            json.put("SchemeCode", getSchemeCode());
            json.put("Postcode", getPostcode());
            json.put("Town", getTown());
            json.put("SortCode", getSortCode());
        } catch (JSONException e) {
        }

        return json;
    }
}
