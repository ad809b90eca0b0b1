/*
 * Links a token to a card and a card holder, with remarks and a status. It renders these either as
 * a four-value list for AppUtils.joinWithAmpersand or as a JSON object.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenCardLink extends BaseDataInfo {
    private Integer cardHolderId = 0;
    private Integer cardId = 0;
    private String remarks = "";
    private String tokeStatus = "";
    private Integer tokenId = 0;

    public TokenCardLink() {
        cardHolderId = 0;
        cardId = 0;
        remarks = "";
        tokeStatus = "";
        tokenId = 0;
        setSchemeCode("");
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }

    /**
     * Order is card holder id, card id, token id, remarks; the status is written only by toJson.
     */
    @Override
    public String buildPayload(ServiceOperation operation) {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(getCardHolderId().toString());
        fields.add(getCardId().toString());
        fields.add(getTokenId().toString());
        fields.add(getRemarks().toString());
        return AppUtils.joinWithAmpersand(fields);
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Integer getCardId() {
        return cardId;
    }

    /**
     * Every value, numeric ids included, is written as a string, so a card id of 7 goes out as "7"
     * rather than 7. A JSONException is caught, and the object built so far is returned.
     */
    public JSONObject toJson(ServiceOperation operation) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("CardHolderID", getCardHolderId().toString());
            obj.put("CardID", getCardId().toString());
            obj.put("Remarks", getRemarks().toString());
            obj.put("TokeStauts", getTokeStatus().toString());
            obj.put("TokenID", getTokenId().toString());
        } catch (JSONException e) {

        }
        return obj;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public void setTokeStatus(String tokeStatus) {
        this.tokeStatus = tokeStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setTokenId(Integer tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokeStatus() {
        return tokeStatus;
    }

    public Integer getTokenId() {
        return tokenId;
    }
}
