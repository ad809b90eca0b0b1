/*
 * Models an SCA challenge returned by the server and the reference sent back to it. updateFromJson
 * copies the reference, type, additional data, start and expiry times, remaining resend count and
 * remaining fail attempts, taking only keys that are present and not null. buildPayload returns
 * just the reference number, and toJson sends the reference and type. Constructor defaults give
 * empty strings, zero counters and AppUtils.getMinDate for both times; these remain when the
 * matching keys are absent.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class ScaInfo extends BaseDataInfo {

    private String scaReferenceNumber;
    private String scaType;
    private String additionalData;
    private Date expiryDateTime;
    private Date startDateTime;
    private Integer remainingResendCount;
    private String requestId;
    private Integer remainingFailAttempt;

    public ScaInfo() {
        scaReferenceNumber = "";
        scaType = "";
        additionalData = "";
        expiryDateTime = AppUtils.getMinDate();
        startDateTime = AppUtils.getMinDate();
        remainingResendCount = 0;
        requestId = "";
        remainingFailAttempt = 0;
    }

    public String getScaReferenceNumber() {
        return scaReferenceNumber;
    }

    @Override
    public String buildPayload(ServiceOperation op) {
        ArrayList<String> p = new ArrayList<String>();
        // Whatever the operation, only the reference number goes into the payload, so it must be
        // set first, either by the parser or by setScaReferenceNumber.
        p.add(this.getScaReferenceNumber());

        return AppUtils.joinWithAmpersand(p);
    }

    public void setRemainingResendCount(Integer remainingResendCount) {
        this.remainingResendCount = remainingResendCount;
    }

    public void setScaReferenceNumber(String scaReferenceNumber) {
        this.scaReferenceNumber = scaReferenceNumber;
    }

    public void setExpiryDateTime(Date expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    /**
     * Fields are filled in key order. A JSONException, such as a non-integer RemainingResendCount,
     * stops the parse there, leaving the earlier fields updated and RemainingFailAttempt
     * unchanged.
     */
    public void updateFromJson(JSONObject jObj) {
        try {
            if (jObj.has("SCAReferenceNumber") && !jObj.isNull("SCAReferenceNumber")) {
                this.setScaReferenceNumber(jObj.getString("SCAReferenceNumber"));
            }
            if (jObj.has("SCAType") && !jObj.isNull("SCAType")) {
                this.setScaType(jObj.getString("SCAType"));
            }
            if (jObj.has("AdditionalData") && !jObj.isNull("AdditionalData")) {
                this.setAdditionalData(jObj.getString("AdditionalData"));
            }
            if (jObj.has("ExpiryDateTime") && !jObj.isNull("ExpiryDateTime")) {
                // Both times are read as strings and converted by
                // AppUtils.parseJsonDateWithOffset, unlike CurrencyConversionInfo, which uses
                // parseJsonDate.
                this.setExpiryDateTime(AppUtils.parseJsonDateWithOffset(jObj.getString("ExpiryDateTime")));
            }
            if (jObj.has("StartDateTime") && !jObj.isNull("StartDateTime")) {
                this.setStartDateTime(AppUtils.parseJsonDateWithOffset  (jObj.getString("StartDateTime")));
            }

            if (jObj.has("RemainingResendCount") && !jObj.isNull("RemainingResendCount")) {
                this.setRemainingResendCount(jObj.getInt("RemainingResendCount"));
            }

            if (jObj.has("RemainingFailAttempt") && !jObj.isNull("RemainingFailAttempt")) {
                this.setRemainingFailAttempt(jObj.getInt("RemainingFailAttempt"));
            }
        } catch (JSONException ex) {

        }
    }

    public String getScaType() {
        return scaType;
    }

    public void setRemainingFailAttempt(Integer remainingFailAttempt) {
        this.remainingFailAttempt = remainingFailAttempt;
    }

    public void setScaType(String scaType) {
        this.scaType = scaType;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public Date getExpiryDateTime() {
        return expiryDateTime;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Integer getRemainingResendCount() {
        return remainingResendCount;
    }

    public Integer getRemainingFailAttempt() {
        return remainingFailAttempt;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    /**
     * Sends the reference and type only; the dates, counters and additional data read from the
     * server are not written by either serialiser.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();

        try {
            jSONObject.put("SCAReferenceNumber", this.getScaReferenceNumber());
            jSONObject.put("SCAType", this.getScaType());
        } catch (JSONException ex) {
        }

        return jSONObject;
    }

}
