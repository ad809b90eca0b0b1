/*
 * Carries the values for an activation call and serialises them in two forms. buildPayload joins
 * the PIN, device id and application id in that fixed order, ignoring the operation, and toJson
 * puts the same three under named keys. Fields start empty, so unset values are sent as empty
 * strings.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class ActivationRequest extends BaseDataInfo {

    private String applicationId;
    private String deviceId;
    private String mPin;

    public ActivationRequest() {
        applicationId = "";
        deviceId = "";
        mPin = "";
    }

    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String buildPayload(ServiceOperation op) {
        // The list is positional, so reordering these adds would change which value the receiver
        // reads as which.
        ArrayList<String> p = new ArrayList<String>();
        p.add(this.getMPin());
        p.add(this.getDeviceId());
        p.add(this.getApplicationId());

        return AppUtils.joinWithAmpersand(p);
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMPin() {
        return mPin;
    }

    public void setMPin(String mPin) {
        this.mPin = mPin;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();

        try {
            jSONObject.put("ApplicationID", this.getApplicationId());
            jSONObject.put("DeviceID", this.getDeviceId());
            jSONObject.put("MPin", this.getMPin());

        } catch (JSONException ex) {
        }

        return jSONObject;
    }
}
