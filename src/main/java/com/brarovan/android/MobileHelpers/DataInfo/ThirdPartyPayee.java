/*
 * Represents a payee: the card holder's own account, a destination account, a display name, a
 * reference ID and the sort codes of both accounts. buildPayload sends the IDs, account numbers
 * and name as a positional list for AppUtils.joinWithAmpersand. toJson writes the same values plus
 * the two sort codes. The constructor starts every string at "" and each ID at 0, so an unfilled
 * payee serialises without nulls.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class ThirdPartyPayee extends BaseDataInfo {
    // region Properties

    /**
     * User's card holder id.
     */
    private Integer cardHolderId;

    /**
     * Card holder's account number.
     */
    private String accountNumber;

    /**
     * Destination account number.
     */
    private String toAccountNumber;

    /**
     * Display name of the payee.
     */
    private String friendlyName;

    /**
     * Third-party payee's reference id.
     */
    private Integer thirdPartyReferenceId;

    /**
     * Sort code of the source account.
     */
    private String fromSortCode;

    /**
     * Sort code of the destination account.
     */
    private String toSortCode;

    // endregion

    public ThirdPartyPayee() {
        super();

        cardHolderId = 0;
        accountNumber = "";
        toAccountNumber = "";
        friendlyName = "";
        thirdPartyReferenceId = 0;
        setSchemeCode("");
        fromSortCode = "";
        toSortCode = "";
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }
    // region Getters/Setters

    @Override
    public String buildPayload(ServiceOperation operation) {
        // The order is card holder ID, source account, reference ID, destination account, then
        // friendly name. The operation argument is not used. The sort codes are left out here and
        // appear only in toJson. Both IDs and the name must be non-null, since toString is called
        // on them.
        ArrayList<String> params = new ArrayList<>();

        params.add(getCardHolderId().toString());
        params.add(getAccountNumber());
        params.add(getThirdPartyReferenceId().toString());
        params.add(getToAccountNumber());
        params.add(getFriendlyName().toString());

        return AppUtils.joinWithAmpersand(params);

    }

    public void setCardHolderId(Integer id) {

        cardHolderId = id;
    }

    public void setAccountNumber(String n) {

        accountNumber = n;
    }

    public String getAccountNumber() {

        return accountNumber;
    }

    public void setThirdPartyReferenceId(Integer id) {

        thirdPartyReferenceId = id;
    }

    public void setToAccountNumber(String n) {

        toAccountNumber = n;
    }

    public String getToAccountNumber() {

        return toAccountNumber;
    }

    public void setFriendlyName(String n) {

        friendlyName = n;
    }

    public String getFriendlyName() {

        return friendlyName;
    }

    public void setFromSortCode(String c) {

        fromSortCode = c;
    }

    public Integer getThirdPartyReferenceId() {

        return thirdPartyReferenceId;
    }

    public void setToSortCode(String c) {

        toSortCode = c;
    }

    public String getFromSortCode() {

        return fromSortCode;
    }

    public String getToSortCode() {

        return toSortCode;
    }

    // endregion

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // IDs are written as strings, and toString on the friendly name returns the same text. A
        // JSONException from put is caught and ignored, so the keys added before it are still
        // returned.
        try {
            json.put("AccountNumber", getAccountNumber());
            json.put("CardHolderID", getCardHolderId().toString());
            json.put("ToAccountNumber", getToAccountNumber());
            json.put("FriendlyName", getFriendlyName().toString());
            json.put("ThirdPartyReferenceID", getThirdPartyReferenceId().toString());
            json.put("FromSortCode", getFromSortCode());
            json.put("ToSortCode", getToSortCode());
        } catch (JSONException e) {
        }

        return json;
    }
}
