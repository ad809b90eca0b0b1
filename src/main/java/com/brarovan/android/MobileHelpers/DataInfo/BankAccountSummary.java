/*
 * Holds one bank account's number, sort code and numeric ids, plus a scheme code kept through the
 * inherited accessors. Each field starts as an empty string or zero, and toJson renders the values
 * as a JSONObject in which every id is a decimal string.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAccountSummary extends BaseDataInfo {


    private String accountNumber = "";
    private Integer cardHolderId = 0;
    private Integer userId = 0;
    private Integer bankAccountTypeId = 0;
    private String  sortCode = "";

    /**
     * Repeats the field defaults and also sets the inherited scheme code to an empty string, so a
     * new summary starts with every value cleared.
     */
    public BankAccountSummary(){

        this.accountNumber = "";
        this.cardHolderId = 0;
        this.userId = 0;
        this.bankAccountTypeId = 0;
        this.setSchemeCode("");
        this.sortCode = "";
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setBankAccountTypeId(Integer bankAccountTypeId) {
        this.bankAccountTypeId = bankAccountTypeId;
    }

    public Integer getBankAccountTypeId() {
        return bankAccountTypeId;
    }

    public String getSortCode() {
        return sortCode;
    }

    /**
     * Builds a new object on each call. Each Integer id is turned into text with toString, so each
     * must be non-null or a NullPointerException escapes. A JSONException from put is caught, and
     * the keys added before it are returned.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("AccountNumber", this.getAccountNumber());
            jo.put("CardHolderID", this.getUserId().toString());
            jo.put("UserID", this.getCardHolderId().toString());
            jo.put("BankAccountTypeID", this.getBankAccountTypeId().toString());
            jo.put("SchemeCode", this.getSchemeCode());
            jo.put("SortCode", this.getSortCode());


        } catch (JSONException e) {

        }
        return jo;
    }
}
