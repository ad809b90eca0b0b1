/*
 * Holds the card holder, account and device token details for the device-token service, with every
 * field starting at zero or an empty string so the getters never return null. buildPayload turns
 * chosen fields into an ordered list of strings and passes it to AppUtils.joinWithAmpersand.
 * toJson builds a JSON body from the same data plus the sort code. Setters can be called in any
 * order before either method.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Body for Device Token Service
 */
public class DeviceTokenRequest extends BaseDataInfo {
    //region Attributes
    private Integer cardHolderId;
    private String accountNumber;
    private Integer deviceCode;
    private Integer deviceTypeId;
    private String deviceToken;
    private String sortCode;
    //endregion

    //region Constructor
    public DeviceTokenRequest() {
        // Integer fields start at 0 because buildPayload and toJson call toString() on them. A
        // setter given null would make those calls throw NullPointerException, and the
        // JSONException catch in toJson does not catch that.
        this.cardHolderId = 0;
        this.accountNumber = "";
        this.deviceCode = 0;
        this.deviceTypeId = 0;
        this.deviceToken = "";
        this.setSchemeCode("");
        this.sortCode = "";
    }
    //endregion

    //region Getters and Setters
    public Integer getCardHolderId() {
        return this.cardHolderId;
    }

    @Override
    public String buildPayload(ServiceOperation operation) {
        // The list order is the payload order. For example, card holder 42, account "12345678",
        // device type 1 and token "abc" give the values "42", "12345678", "1", "abc" in that
        // order.
        ArrayList<String> data = new ArrayList<String>();

        // Only GetQuickBalanceDevices and SaveLoginDevice add values. Any other operation passes
        // an empty list to joinWithAmpersand.
        switch (operation) {
            case GetQuickBalanceDevices:
            case SaveLoginDevice:
                data.add(this.getCardHolderId().toString());
                data.add(this.getAccountNumber());
                data.add(this.getDeviceTypeId().toString());
                data.add(this.getDeviceToken());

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

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Integer getDeviceTypeId() {
        return this.deviceTypeId;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public String getSortCode() {
        return this.sortCode;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("AccountNumber", this.getAccountNumber());
            // CardHolderID is sent as a string, while DeviceTypeID is put as an Integer and stays
            // a JSON number, so the receiver sees the two ids with different JSON types.
            json.put("CardHolderID", this.getCardHolderId().toString());
            json.put("DeviceToken", this.getDeviceToken());
            json.put("DeviceTypeID", this.getDeviceTypeId());
            json.put("SortCode", this.getSortCode());
        } catch (JSONException e) {

        }

        return json;
    }
    //endregion
}
