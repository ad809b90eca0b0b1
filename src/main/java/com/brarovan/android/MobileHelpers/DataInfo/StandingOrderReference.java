/*
 * Holds the identifiers of a standing order reference: its ID, the card holder ID, the account
 * number and a sort code. It turns them into either a positional payload or a JSONObject.
 * buildPayload always sends the first three identifiers in a fixed order, and toJson also carries
 * the sort code.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class StandingOrderReference extends BaseDataInfo {

    // region Properties
    Integer standingOrderReferenceId;
    Integer cardHolderId;
    String accountNumber;
    Integer spareCount;
    boolean spareFlag;
    Integer spareNumber;
    Integer spareTypeCode;
    /**
     * The constructor does not set this, so it starts as false. Neither toJson nor buildPayload
     * writes it.
     */
    boolean enabled;
    private String sortCode;

    // endregion

    public StandingOrderReference() {
        super();

        standingOrderReferenceId = 0;
        cardHolderId = 0;
        accountNumber = "";
        spareCount = 0;
        spareFlag = false;
        spareNumber = 0;
        spareTypeCode = 0;
        setSchemeCode("");
        sortCode = "";
    }

    public Integer getStandingOrderReferenceId() {

        return standingOrderReferenceId;
    }
    // region Getters/Setters

    @Override
    public String buildPayload(ServiceOperation operation) {
        // Unlike StandingOrder.buildPayload, this always sends the reference ID, even when it is
        // 0, and it ignores the operation argument. toString is called on both IDs, so they must
        // be non-null.
        ArrayList<String> params = new ArrayList<>();

        params.add(getStandingOrderReferenceId().toString());
        params.add(getCardHolderId().toString());
        params.add(getAccountNumber());

        return AppUtils.joinWithAmpersand(params);
    }

    public void setStandingOrderReferenceId(Integer id) {

        standingOrderReferenceId = id;
    }

    public void setAccountNumber(String n) {

        accountNumber = n;
    }

    public void setEnabled(boolean e) {

        enabled = e;
    }

    public Integer getCardHolderId() {

        return cardHolderId;
    }

    public void setCardHolderId(Integer id) {

        cardHolderId = id;
    }

    public void setSortCode(String c) {

        sortCode = c;
    }

    public String getAccountNumber() {

        return accountNumber;
    }

    public boolean isEnabled() {

        return enabled;
    }

    public String getSortCode() {

        return sortCode;
    }

    // endregion

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("AccountNumber", getAccountNumber());
            json.put("CardHolderID", getCardHolderId().toString());
            // The reference ID is put as an Integer, so it appears as a JSON number, while
            // CardHolderID appears as a string.
            json.put("StandingOrderReferenceID", getStandingOrderReferenceId());
            json.put("SortCode", getSortCode());
        } catch (JSONException e) {
        }

        return json;
    }
}
