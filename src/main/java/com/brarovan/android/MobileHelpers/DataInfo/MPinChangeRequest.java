/*
 * Carries the data for an MPIN change: card holder and registration ids, device and application
 * ids, the holder's name, and the current and new MPIN. buildPayload always emits the same seven
 * values in a fixed order, whatever the operation, and passes them to AppUtils.joinWithAmpersand.
 * fromJson fills the same fields, and the inherited scheme code, from a JSON object. Because
 * fromJson only overwrites keys that are present and non-null, values set earlier stay in place
 * when the response leaves a key out.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Body for MPIN Change
 */
public class MPinChangeRequest extends BaseDataInfo {

    //region Attributes
    Integer cardHolderId;
    String deviceId;
    Integer mPinRegistrationId;
    String applicationId;
    String cardHolderName;
    String currentMPin;
    String newMPin;
    //endregion

    //region Constructor
    public MPinChangeRequest() {
        // The defaults keep the two Integer ids non-null for the toString() calls in buildPayload.
        // Passing null to setCardHolderId or setMPinRegistrationId brings back a
        // NullPointerException there.
        this.cardHolderId = 0;
        this.deviceId = "";
        this.mPinRegistrationId = 0;
        this.applicationId = "";
        this.currentMPin = "";
        this.cardHolderName = "";
        this.newMPin = "";
        this.setSchemeCode("");
    }
    //endregion

    //region Getters and Setters
    public Integer getCardHolderId() {
        return this.cardHolderId;
    }

    @Override
    public String buildPayload(ServiceOperation operation) {
        // The operation argument is not read. The receiver reads each value by its position, so
        // reordering these adds changes the meaning of the payload. For example, card holder 5,
        // registration 9 and device "d1" start the list with "5", "9", "d1".
        ArrayList<String> data = new ArrayList<String>();

        data.add(this.getCardHolderId().toString());
        data.add(this.getMPinRegistrationId().toString());
        data.add(this.getDeviceId());
        data.add(this.getApplicationId());
        data.add(this.getCardHolderName());
        data.add(this.getCurrentMPin());
        data.add(this.getNewMPin());

        return AppUtils.joinWithAmpersand(data);
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Each key is checked with has and isNull, so a missing or JSON-null key leaves the current
     * value unchanged. If getInt or getString cannot convert a value, the JSONException is caught
     * below. Keys later in this sequence are then not read, while earlier ones keep their new
     * values.
     */
    public void fromJson(JSONObject resultJson) {
        try {
            // Populate Values from Response
            if (resultJson.has("CardHolderID") && !resultJson.isNull("CardHolderID"))
                this.cardHolderId = resultJson.getInt("CardHolderID");

            if (resultJson.has("DeviceID") && !resultJson.isNull("DeviceID"))
                this.deviceId = resultJson.getString("DeviceID");

            if (resultJson.has("MPinRegistrationID") && !resultJson.isNull("MPinRegistrationID"))
                this.mPinRegistrationId = resultJson.getInt("MPinRegistrationID");

            if (resultJson.has("ApplicationID") && !resultJson.isNull("ApplicationID"))
                this.applicationId = resultJson.getString("ApplicationID");

            if (resultJson.has("CurrentMPin") && !resultJson.isNull("CurrentMPin"))
                this.currentMPin = resultJson.getString("CurrentMPin");

            if (resultJson.has("CardHolderName") && !resultJson.isNull("CardHolderName"))
                this.cardHolderName = resultJson.getString("CardHolderName");

            if (resultJson.has("NewMPin") && !resultJson.isNull("NewMPin"))
                this.newMPin = resultJson.getString("NewMPin");

            // The scheme code is stored through setSchemeCode, not through a field of this class.
            if (resultJson.has("SchemeCode") && !resultJson.isNull("SchemeCode"))
                this.setSchemeCode(resultJson.getString("SchemeCode"));

        } catch (JSONException e) {
            // Do Nothing;
        }
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public Integer getMPinRegistrationId() {
        return this.mPinRegistrationId;
    }

    public void setMPinRegistrationId(Integer mPinRegistrationId) {
        this.mPinRegistrationId = mPinRegistrationId;
    }

    public void setCurrentMPin(String currentMPin) {
        this.currentMPin = currentMPin;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setNewMPin(String newMPin) {
        this.newMPin = newMPin;
    }

    public String getCardHolderName() {
        return this.cardHolderName;
    }

    public String getCurrentMPin() {
        return this.currentMPin;
    }

    public String getNewMPin() {
        return this.newMPin;
    }
    //endregion
}
