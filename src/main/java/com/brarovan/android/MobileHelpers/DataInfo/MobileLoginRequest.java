/*
 * Gathers the app, device and MPIN details for a mobile login. The constructor sets empty strings
 * and zeros, and takes the default login type and device type from AppConstants (MPIN login and
 * the Android platform). buildPayload sends eight values in a fixed order to
 * AppUtils.joinWithAmpersand and leaves out the MPIN, login type, device name and device type.
 * toJson puts all twelve fields into a JSON object under the service's key names.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Body for Mobile Login
 */
public class MobileLoginRequest extends BaseDataInfo {

    //region Attributes
    String appName;
    String appVersion;
    String applicationId;
    String deviceId;
    String deviceInformation;
    String mPin;
    Integer mobileAppVersionId;
    Integer mobileGroupId;
    String mobileOsVersion;
    Integer loginTypeId;
    private String deviceName;
    private Integer deviceTypeId;
    //endregion

    //region Constructor
    public MobileLoginRequest() {
        this.appName = "";
        this.appVersion = "";
        this.applicationId = "";
        this.deviceId = "";
        this.deviceInformation = "";
        this.mPin = "";
        this.mobileAppVersionId = 0;
        this.mobileGroupId = 0;
        this.mobileOsVersion = "";
        // These two defaults come from enum codes rather than literals. setLoginTypeId and
        // setDeviceTypeId replace them for other login methods or platforms.
        this.loginTypeId = AppConstants.LoginMethod.MPinLogin.getCode();
        this.setSchemeCode("");
        this.deviceName = "";
        this.deviceTypeId = AppConstants.Platform.Android.getCode();
    }
    //endregion

    //region Getters and Setters

    public String getAppName() {
        return this.appName;
    }

    @Override
    public String buildPayload(ServiceOperation operation) {
        // The operation is not read, so every operation gets the same eight values. The positions
        // are fixed: for example, device "d1", application "a1" and group 3 start the list with
        // "d1", "a1", "3", and the mobile app version id always comes last.
        ArrayList<String> data = new ArrayList<String>();

        data.add(this.getDeviceId());
        data.add(this.getApplicationId());
        // mobileGroupId and mobileAppVersionId go through toString(), so a null passed to their
        // setters throws NullPointerException here.
        data.add(this.getMobileGroupId().toString());
        data.add(this.getAppName());
        data.add(this.getAppVersion());
        data.add(this.getMobileOsVersion());
        data.add(this.getDeviceInformation());
        data.add(this.getMobileAppVersionId().toString());


        return AppUtils.joinWithAmpersand(data);
    }

    public void setMobileAppVersionId(Integer mobileAppVersionId) {
        this.mobileAppVersionId = mobileAppVersionId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setMobileGroupId(Integer mobileGroupId) {
        this.mobileGroupId = mobileGroupId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setLoginTypeId(Integer loginTypeId) {
        this.loginTypeId = loginTypeId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceInformation() {
        return this.deviceInformation;
    }

    public void setDeviceInformation(String deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public String getMPin() {
        return this.mPin;
    }

    public void setMPin(String mPin) {
        this.mPin = mPin;
    }

    public Integer getMobileAppVersionId() {
        return this.mobileAppVersionId;
    }

    public void setMobileOsVersion(String mobileOsVersion) {
        this.mobileOsVersion = mobileOsVersion;
    }

    public Integer getMobileGroupId() {
        return this.mobileGroupId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMobileOsVersion() {
        return this.mobileOsVersion;
    }

    public Integer getLoginTypeId() {
        return this.loginTypeId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public Integer getDeviceTypeId() {
        return this.deviceTypeId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("AppName", this.getAppName());
            json.put("AppVersion", this.getAppVersion());
            json.put("ApplicationID", this.getApplicationId());
            json.put("DeviceID", this.getDeviceId());
            json.put("DeviceInformation", this.getDeviceInformation());
            json.put("MPin", this.getMPin());
            // MobileAppVersionID, MobileGroupId and DeviceTypeID are sent as strings through
            // toString(), while LoginTypeID is put as an Integer and stays a JSON number. The key
            // names, including the casing of MobileGroupId, must match what the service reads.
            json.put("MobileAppVersionID", this.getMobileAppVersionId().toString());
            json.put("MobileGroupId", this.getMobileGroupId().toString());
            json.put("MobileOSVersion", this.getMobileOsVersion());
            json.put("LoginTypeID", this.getLoginTypeId());
            json.put("DeviceName", this.getDeviceName());
            json.put("DeviceTypeID", this.getDeviceTypeId().toString());
        } catch (JSONException e) {

        }

        return json;
    }

    //endregion
}
