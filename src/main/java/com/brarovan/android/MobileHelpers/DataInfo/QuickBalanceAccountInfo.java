/*
 * Describes one account saved for quick balance against a card holder's login, with its own
 * account number and sort code. fromJson fills the fields from a service response. buildPayload
 * turns four of the fields into the request for the saved-accounts lookup.
 * getFormattedQuickBalanceAccount builds the text shown for the account. The constructor does not
 * call setSchemeCode, so the scheme code keeps BaseDataInfo's initial value until fromJson or a
 * caller sets it.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick Balance Account details
 */
public class QuickBalanceAccountInfo extends BaseDataInfo {

    //region Attributes
    private Integer cardHolderId;
    private String accountNumber;
    private Integer loginQuickBalanceAccountId;
    private Integer loginId;
    private String quickBalanceAccountNumber;
    private String quickBalanceSortCode;
    //endregion

    //region Constructor
    public QuickBalanceAccountInfo() {
        // Non-null defaults are needed because buildPayload calls toString() on the ids and
        // getFormattedQuickBalanceAccount calls methods on the sort code and account number
        // strings.
        this.cardHolderId = 0;
        this.accountNumber = "";
        this.loginQuickBalanceAccountId = 0;
        this.loginId = 0;
        this.quickBalanceAccountNumber = "";
        this.quickBalanceSortCode = "";
    }
    //endregion

    //region Getters and Setters
    public Integer getCardHolderId() {
        return this.cardHolderId;
    }

    @Override
    public String buildPayload(ServiceOperation operation) {
        ArrayList<String> data = new ArrayList<String>();

        // Only GetSavedAccountsForQuickBalance fills the list, with card holder id, account
        // number, saved-account id and quick balance account number in that order. Any other
        // operation sends an empty list to joinWithAmpersand.
        switch (operation) {
            case GetSavedAccountsForQuickBalance:
                data.add(this.getCardHolderId().toString());
                data.add(this.getAccountNumber());
                data.add(this.getLoginQuickBalanceAccountId().toString());
                data.add(this.getQuickBalanceAccountNumber());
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

    /**
     * Fields are read in this order, and only when the key is present and non-null. A
     * JSONException from a non-numeric id stops the reading at that key, so later keys such as
     * QuickBalanceSortCode keep their previous values.
     */
    public void fromJson(JSONObject resultJson) {
        try {
            // Populate Values from Response
            if (resultJson.has("CardHolderID") && !resultJson.isNull("CardHolderID"))
                this.setCardHolderId(resultJson.getInt("CardHolderID"));

            if (resultJson.has("AccountNumber") && !resultJson.isNull("AccountNumber"))
                this.setAccountNumber(resultJson.getString("AccountNumber"));

            if (resultJson.has("LoginID") && !resultJson.isNull("LoginID"))
                this.setLoginId(resultJson.getInt("LoginID"));

            if (resultJson.has("LoginQuickBalanceAccountID") && !resultJson.isNull("LoginQuickBalanceAccountID"))
                this.setLoginQuickBalanceAccountId(resultJson.getInt("LoginQuickBalanceAccountID"));

            if (resultJson.has("QuickBalanceAccountNumber") && !resultJson.isNull("QuickBalanceAccountNumber"))
                this.setQuickBalanceAccountNumber(resultJson.getString("QuickBalanceAccountNumber"));

            if (resultJson.has("SchemeCode") && !resultJson.isNull("SchemeCode"))
                this.setSchemeCode(resultJson.getString("SchemeCode"));

            // This one assigns the field directly instead of going through
            // setQuickBalanceSortCode. The result is the same because that setter only assigns.
            if (resultJson.has("QuickBalanceSortCode") && !resultJson.isNull("QuickBalanceSortCode"))
                this.quickBalanceSortCode = resultJson.getString("QuickBalanceSortCode");

        } catch (JSONException e) {
            // Do Nothing;
        }
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public void setLoginQuickBalanceAccountId(Integer loginQuickBalanceAccountId) {
        this.loginQuickBalanceAccountId = loginQuickBalanceAccountId;
    }

    public void setQuickBalanceAccountNumber(String quickBalanceAccountNumber) {
        this.quickBalanceAccountNumber = quickBalanceAccountNumber;
    }

    public Integer getLoginQuickBalanceAccountId() {
        return this.loginQuickBalanceAccountId;
    }

    public void setLoginId(Integer loginId) {
        this.loginId = loginId;
    }

    public void setQuickBalanceSortCode(String quickBalanceSortCode) {
        this.quickBalanceSortCode = quickBalanceSortCode;
    }

    public String getQuickBalanceAccountNumber() {
        return this.quickBalanceAccountNumber;
    }

    public String getQuickBalanceSortCode() {
        return this.quickBalanceSortCode;
    }

    public String getFormattedQuickBalanceAccount() {
        String formattedAccount = "";

        // An empty sort code or "000000" counts as no sort code, and only the padded account
        // number is shown. Otherwise the sort code is appended. For example, account "1234" with
        // sort code "112233" gives AppUtils.padWithZeros(8, "1234") followed by " - 112233". A
        // null sort code set through setQuickBalanceSortCode would throw NullPointerException
        // here.
        if (this.getQuickBalanceSortCode().isEmpty() || this.getQuickBalanceSortCode().equalsIgnoreCase("000000"))
            formattedAccount = AppUtils.padWithZeros(8, this.getQuickBalanceAccountNumber());
        else
            formattedAccount = AppUtils.padWithZeros(8, this.getQuickBalanceAccountNumber()) + " - " + this.getQuickBalanceSortCode();

        return formattedAccount;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("AccountNumber", this.getAccountNumber());
            json.put("CardHolderID", this.getCardHolderId().toString());
            // The SortCode key carries the quick-balance sort code, not a separate sort code of
            // the card holder. loginId and the saved-account id are not part of this JSON.
            json.put("SortCode", this.getQuickBalanceSortCode());
        } catch (JSONException e) {

        }

        return json;
    }
    //endregion
}
