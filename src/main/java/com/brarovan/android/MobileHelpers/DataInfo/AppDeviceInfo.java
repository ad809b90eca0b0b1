/*
 * Holds a description of the running app and device as seven text fields and three integer ids,
 * each read and written through plain accessors, and turns them into a JSONObject with toJson. The
 * constructor fills every field with an empty string or zero, so a fresh instance serializes
 * without null values until a setter stores one.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDeviceInfo extends BaseDataInfo {

    public String getAppName() {
        return appName;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setMobileAppVersionId(Integer mobileAppVersionId) {
        this.mobileAppVersionId = mobileAppVersionId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setMobileGroupId(Integer mobileGroupId) {
        this.mobileGroupId = mobileGroupId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(String deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setMobileOsVersion(String mobileOsVersion) {
        this.mobileOsVersion = mobileOsVersion;
    }

    public Integer getMobileAppVersionId() {
        return mobileAppVersionId;
    }

    public Integer getMobileGroupId() {
        return mobileGroupId;
    }

    public String getMobileOsVersion() {
        return mobileOsVersion;
    }

    private String appName, appVersion, applicationId, deviceIdentifier, deviceInformation, deviceName, mobileOsVersion;
    /**
     * Boxed ids. toJson calls toString on each, so a setter given null makes toJson throw
     * NullPointerException, which its JSONException handler does not catch.
     */
    private Integer deviceTypeId, mobileAppVersionId, mobileGroupId;

    public  AppDeviceInfo()
    {
         appName = "";
         appVersion = "";
         applicationId = "";
         deviceIdentifier = "";
         deviceInformation = "";
         deviceName = "";
         mobileOsVersion = "";
         deviceTypeId = 0;
         mobileAppVersionId = 0;
         mobileGroupId = 0;
    }

    /**
     * Builds a new object on each call with ten keys whose spelling and casing are fixed here,
     * such as ApplicationID next to MobileGroupId, so a receiver must match them exactly.
     */
    public JSONObject toJson() {
        JSONObject appDeviceInfo = new JSONObject();
        try{
            appDeviceInfo.put("AppName", getAppName());
            appDeviceInfo.put("AppVersion", getAppVersion());
            appDeviceInfo.put("ApplicationID", getApplicationId());
            appDeviceInfo.put("DeviceIdentifier", getDeviceIdentifier());
            appDeviceInfo.put("DeviceInformation", getDeviceInformation());
            appDeviceInfo.put("DeviceName", getDeviceName());
            // The three ids are stored as strings, not numbers: a deviceTypeId of 2 is written as
            // "2".
            appDeviceInfo.put("DeviceTypeID", getDeviceTypeId().toString());
            appDeviceInfo.put("MobileAppVersionID", getMobileAppVersionId().toString());
            appDeviceInfo.put("MobileGroupId", getMobileGroupId().toString());
            appDeviceInfo.put("MobileOSVersion", getMobileOsVersion());
        }
        catch (JSONException ex)
        {
        }

        // If a put throws JSONException, the keys added before it stay and the partly filled
        // object is still returned.
        return appDeviceInfo;
    }
}
