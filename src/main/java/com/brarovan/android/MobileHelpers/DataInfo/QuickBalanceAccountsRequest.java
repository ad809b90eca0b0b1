/*
 * Collects a card holder's account and the lists of account numbers and sort codes to save for
 * quick balance. buildPayload joins the account-number list with commas and sends it as the third
 * value, after the card holder id and account number. toJson sends both lists as JSON arrays
 * together with the sort code. The lists start null and are raw ArrayLists, so any element type is
 * accepted, and the payload uses each element's toString().
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import android.text.TextUtils;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Body for Save Quick Balance Accounts
 */
public class QuickBalanceAccountsRequest extends BaseDataInfo {

    //region Attributes
    private Integer cardHolderId;
    private String accountNumber;
    private ArrayList quickBalanceAccountNumbers;
    private ArrayList quickBalanceSortCodes;
    private String sortCode;
    //endregion

    //region Constructor
    public QuickBalanceAccountsRequest() {
        this.cardHolderId = 0;
        this.accountNumber = "";
        // The lists stay null until their setters are called, which is why buildPayload checks for
        // null before joining.
        this.quickBalanceAccountNumbers = null;
        this.quickBalanceSortCodes = null;
        this.sortCode = "";
    }
    //endregion

    //region Getters and Setters
    public Integer getCardHolderId() {
        return this.cardHolderId;
    }

    @Override
    public String buildPayload(ServiceOperation operation) {
        ArrayList<String> data = new ArrayList<String>();
        String accountNumbersList = "";
        String sotCodesList = "";

        // A null or empty list leaves an empty third value. A list such as "11111111", "22222222"
        // becomes "11111111,22222222" through TextUtils.join.
        if (this.getQuickBalanceAccountNumbers() != null && !this.getQuickBalanceAccountNumbers().isEmpty())
            accountNumbersList = TextUtils.join(",", this.getQuickBalanceAccountNumbers());

        if (this.getQuickBalanceSortCodes() != null && !this.getQuickBalanceSortCodes().isEmpty())
            sotCodesList = TextUtils.join(",", this.getQuickBalanceSortCodes());

        // Only SaveQuickBalanceAccounts fills the list. Other operations pass an empty list to
        // joinWithAmpersand.
        switch (operation) {
            case SaveQuickBalanceAccounts:
                data.add(this.getCardHolderId().toString());
                data.add(this.getAccountNumber());
                data.add(accountNumbersList);

                break;

            default:
                break;
        }

        return AppUtils.joinWithAmpersand(data);
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setQuickBalanceAccountNumbers(ArrayList quickBalanceAccountNumbers) {
        this.quickBalanceAccountNumbers = quickBalanceAccountNumbers;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public void setQuickBalanceSortCodes(ArrayList quickBalanceSortCodes) {
        this.quickBalanceSortCodes = quickBalanceSortCodes;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public ArrayList getQuickBalanceAccountNumbers() {
        return this.quickBalanceAccountNumbers;
    }

    public ArrayList getQuickBalanceSortCodes() {
        return this.quickBalanceSortCodes;
    }

    public String getSortCode() {
        return this.sortCode;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("AccountNumber", this.getAccountNumber());
            json.put("CardHolderID", this.getCardHolderId().toString());
            // Each list becomes its own JSON array in list order. Pairing an account number with a
            // sort code by index only holds if the caller keeps the two lists the same length and
            // order.
            json.put("QuickBalanceAccountNumbers", new JSONArray(this.getQuickBalanceAccountNumbers()));
            json.put("QuickBalanceSortCodes", new JSONArray(this.getQuickBalanceSortCodes()));
            json.put("SortCode", this.getSortCode());
        } catch (JSONException e) {

        }

        return json;
    }
    //endregion
}
