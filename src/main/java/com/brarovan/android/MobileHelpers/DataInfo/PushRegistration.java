/*
 * Holds the values for registering a device for push messages and offers them in two forms.
 * buildPayload passes six values in a fixed order to AppUtils.joinWithAmpersand, and toJson writes
 * them under named keys. Both read through the getters and call toString on every value except the
 * push token, so each of those fields must be non-null when either method runs.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.enums.AppConstants.Platform;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class PushRegistration extends BaseDataInfo {
    public Integer getCardHolderId() {
        return cardHolderId;
    }

    @Override
    public String buildPayload(ServiceOperation operation)
    {
        // The add order fixes the order of values in the joined string. Unlike toJson, this always
        // includes the push token, even when it is empty.
        ArrayList<String> params = new ArrayList<>();
        params.add(getCardHolderId().toString());
        params.add(getDeviceId().toString());
        params.add(getDeviceTypeId().toString());
        params.add(getLoginId().toString());
        params.add(getMobileGroupId().toString());
        params.add(getPushToken());

        return  AppUtils.joinWithAmpersand(params);
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * deviceTypeId starts as the Android platform code, both here and again in the constructor,
     * rather than zero like the other ids.
     */
    private Integer cardHolderId, deviceTypeId = Platform.Android.getCode(), loginId, mobileGroupId;
    private String deviceId, pushToken;

    /// Intitialize the push registration properties
    public PushRegistration()
    {
        this.cardHolderId = 0;
        this.deviceId = "";
        this.deviceTypeId = Platform.Android.getCode();
        this.loginId = 0;
        this.mobileGroupId = 0;
        this.pushToken = "";
        this.setSchemeCode("");
    }

    /// <returns>The serialize JSON object</returns>
    public JSONObject toJson(ServiceOperation operation) {
        JSONObject payload = new JSONObject();
        try {
            // Ids are stored as strings, so the default cardHolderId of 0 is written as "0".
            payload.put("CardHolderID", getCardHolderId().toString());
            payload.put("DeviceID", getDeviceId().toString());
            payload.put("DeviceTypeID", getDeviceTypeId().toString());
            payload.put("LoginID", getLoginId().toString());
            payload.put("MobileGroupID", getMobileGroupId().toString());
            // A null or empty token leaves the PushToken key out, so the constructor's empty
            // default gives an object with only the five id keys.
            if (getPushToken() != null && !getPushToken().isEmpty())
            {
                payload.put("PushToken", getPushToken());
            }
        }
        catch (JSONException e)
        {
        }
        return  payload;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setMobileGroupId(Integer mobileGroupId) {
        this.mobileGroupId = mobileGroupId;
    }

    public Integer getLoginId() {
        return loginId;
    }

    public Integer getMobileGroupId() {
        return mobileGroupId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
