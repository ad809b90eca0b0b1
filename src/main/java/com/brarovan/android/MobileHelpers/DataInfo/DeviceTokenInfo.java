/*
 * Holds one device-bound payment token and the device it sits on, filled from a server JSON object
 * and turned back into an ordered value list for a service call. fromJson copies each key it finds
 * into the matching field and leaves the constructor defaults for the rest. buildPayload then
 * reads fields through the getters in a fixed order and hands them to AppUtils.joinWithAmpersand.
 * The display helpers map the one-letter status code to a localized string, the requestor code to
 * a drawable, and the token number to a masked form or a pending text.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import android.content.res.Resources;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenInfo extends BaseDataInfo {
    /**
     * One-letter status codes matched against tokenStatus in getStatusText, each to its own string
     * resource.
     */
    public final String STATUS_DELETED = "D";
    public final String STATUS_ACTIVE = "A";
    public final String STATUS_SUSPENDED = "S";
    public final String STATUS_INACTIVE = "I";
    public final String STATUS_ACTIVATION_IN_PROGRESS = "W";
    public final String STATUS_DELETION_IN_PROGRESS = "X";
    public final String STATUS_RESUMING_IN_PROGRESS = "Y";
    public final String STATUS_SUSPENDING_IN_PROGRESS = "Z";
    /**
     * Six-letter codes matched against tokenRequestorCode, not the base-class scheme code, in
     * getCardImageResource; OTHPAY has no case of its own and reaches the default image like any
     * unlisted code.
     */
    public final String SCHEME_APPLE_PAY = "APLPAY";
    public final String SCHEME_ANDROID_PAY = "ANDPAY";
    public final String SCHEME_SAMSUNG_PAY = "SAMPAY";
    public final String SCHEME_NETFLIX = "NETFLI";
    public final String SCHEME_VISA_CHECKOUT = "VICOUT";
    public final String SCHEME_OTHER = "OTHPAY";
    /**
     * String fields start empty and numeric ones at 0, so the getters and buildPayload have a
     * value even when fromJson never saw the key.
     */
    private String deviceId = "";
    private String deviceImei = "";
    private String deviceName = "";
    private Integer deviceNumber = 0;
    private String deviceSerialNumber = "";
    private String deviceType = "";
    private Integer tokenExpiryDate = 0;
    private Integer tokenId = 0;
    private String tokenNetworkTransactionId = "";
    private Integer tokenPresentationTypeId = 0;
    private String tokenReferenceId = "";
    private Integer tokenRequestorId = 0;
    private String tokenStatus = "";
    private String tokenType = "";
    private String tokenNumber = "";
    private String tokenRequestorCode = "";

    /**
     * Repeats the field defaults and also clears the scheme code kept in BaseDataInfo through
     * setSchemeCode.
     */
    public DeviceTokenInfo() {
        deviceId = "";
        deviceImei = "";
        deviceName = "";
        deviceNumber = 0;
        deviceSerialNumber = "";
        deviceType = "";
        tokenExpiryDate = 0;
        tokenId = 0;
        tokenNetworkTransactionId = "";
        tokenPresentationTypeId = 0;
        tokenReferenceId = "";
        tokenRequestorId = 0;
        tokenStatus = "";
        tokenType = "";
        tokenNumber = "";
        tokenRequestorCode = "";
        setSchemeCode("");
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Looks up the string resource for the current status code. Any code outside the eight
     * constants, including the empty default, gives an empty string. Example: status "S" returns
     * the MYCARD_TOKEN_STATUS_SUSPENDED text from res.
     */
    public String getStatusText(Resources res) {
        String result = "";
        switch (getTokenStatus()) {
            case STATUS_DELETED:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_DELETED);
                break;
            case STATUS_ACTIVE:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_ACTIVE);
                break;
            case STATUS_SUSPENDED:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_SUSPENDED);
                break;
            case STATUS_INACTIVE:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_INACTIVE);
                break;
            case STATUS_ACTIVATION_IN_PROGRESS:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_ACTIVATION_INPRO);
                break;
            case STATUS_DELETION_IN_PROGRESS:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_DELETION_INPRO);
                break;
            case STATUS_RESUMING_IN_PROGRESS:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_RESUMING_INPRO);
                break;
            case STATUS_SUSPENDING_IN_PROGRESS:
                result = res.getString(R.string.MYCARD_TOKEN_STATUS_SUSPENDING_INPRO);
                break;
            // Unknown codes leave result as the empty string.
            default:

                break;

        }
        return result;
    }

    /**
     * Produces fourteen values in a fixed order: token id, requestor id, reference id, type,
     * expiry, status, then device type, id, number, name, IMEI, presentation type id, serial
     * number and network transaction id. Integers go through toString, so an unset id becomes "0".
     * tokenNumber, tokenRequestorCode and the scheme code are not included. The order of the adds
     * is the order in the list handed to AppUtils.joinWithAmpersand, so moving one line changes
     * the position of that value in the result.
     */
    @Override
    public String buildPayload(ServiceOperation operation) {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(getTokenId().toString());
        fields.add(getTokenRequestorId().toString());
        fields.add(getTokenReferenceId().toString());
        fields.add(getTokenType());
        fields.add(getTokenExpiryDate().toString());
        fields.add(getTokenStatus());
        fields.add(getDeviceType());
        fields.add(getDeviceId());
        fields.add(getDeviceNumber().toString());
        fields.add(getDeviceName());
        fields.add(getDeviceImei());
        fields.add(getTokenPresentationTypeId().toString());
        fields.add(getDeviceSerialNumber());
        fields.add(getTokenNetworkTransactionId());
        return AppUtils.joinWithAmpersand(fields);
    }

    public void setDeviceNumber(Integer deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Copies each expected key into its field only when the key is present and not JSON null, so a
     * partial object updates just those fields and keeps earlier values for the rest. getString
     * also turns a non-string value into text, and getInt accepts a number or a numeric string. A
     * value getInt cannot convert raises JSONException, which stops parsing at that key: fields
     * read before it stay set, later keys are not read, and the caller gets no error.
     */
    public void fromJson(JSONObject json) {
        try {
            if (json.has("DeviceID") && !json.isNull("DeviceID")) {
                setDeviceId(json.getString("DeviceID"));
            }
            if (json.has("DeviceIMEI") && !json.isNull("DeviceIMEI")) {
                setDeviceImei(json.getString("DeviceIMEI"));
            }
            if (json.has("DeviceName") && !json.isNull("DeviceName")) {
                setDeviceName(json.getString("DeviceName"));
            }
            if (json.has("DeviceNumber") && !json.isNull("DeviceNumber")) {
                setDeviceNumber(json.getInt("DeviceNumber"));
            }
            if (json.has("DeviceSerialNumber") && !json.isNull("DeviceSerialNumber")) {
                setDeviceSerialNumber(json.getString("DeviceSerialNumber"));
            }
            if (json.has("DeviceType") && !json.isNull("DeviceType")) {
                setDeviceType(json.getString("DeviceType"));
            }
            if (json.has("TokenExpiryDate") && !json.isNull("TokenExpiryDate")) {
                setTokenExpiryDate(json.getInt("TokenExpiryDate"));
            }
            if (json.has("TokenID") && !json.isNull("TokenID")) {
                setTokenId(json.getInt("TokenID"));
            }
            if (json.has("TokenNetworkTrasactionID") && !json.isNull("TokenNetworkTrasactionID")) {
                setTokenNetworkTransactionId(json.getString("TokenNetworkTrasactionID"));
            }
            if (json.has("TokenPresentationTypeID") && !json.isNull("TokenPresentationTypeID")) {
                setTokenPresentationTypeId(json.getInt("TokenPresentationTypeID"));
            }
            if (json.has("TokenReferenceID") && !json.isNull("TokenReferenceID")) {
                setTokenReferenceId(json.getString("TokenReferenceID"));
            }
            if (json.has("TokenRequestorID") && !json.isNull("TokenRequestorID")) {
                setTokenRequestorId(json.getInt("TokenRequestorID"));
            }
            if (json.has("TokenStatus") && !json.isNull("TokenStatus")) {
                setTokenStatus(json.getString("TokenStatus"));
            }
            if (json.has("TokenType") && !json.isNull("TokenType")) {
                setTokenType(json.getString("TokenType"));
            }
            if (json.has("TokenNumber") && !json.isNull("TokenNumber")) {
                setTokenNumber(json.getString("TokenNumber"));
            }
            if (json.has("TokenRequestorCode") && !json.isNull("TokenRequestorCode")) {
                setTokenRequestorCode(json.getString("TokenRequestorCode"));
            }
            // SchemeCode is stored through the base-class setter, not in a field of this class.
            if (json.has("SchemeCode") && !json.isNull("SchemeCode")) {
                setSchemeCode(json.getString("SchemeCode"));
            }
        } catch (JSONException e) {

        }
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setTokenExpiryDate(Integer tokenExpiryDate) {
        this.tokenExpiryDate = tokenExpiryDate;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setTokenId(Integer tokenId) {
        this.tokenId = tokenId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getDeviceNumber() {
        return deviceNumber;
    }

    public void setTokenPresentationTypeId(Integer tokenPresentationTypeId) {
        this.tokenPresentationTypeId = tokenPresentationTypeId;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setTokenRequestorId(Integer tokenRequestorId) {
        this.tokenRequestorId = tokenRequestorId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setTokenNetworkTransactionId(String tokenNetworkTransactionId) {
        this.tokenNetworkTransactionId = tokenNetworkTransactionId;
    }

    public Integer getTokenExpiryDate() {
        return tokenExpiryDate;
    }

    public void setTokenReferenceId(String tokenReferenceId) {
        this.tokenReferenceId = tokenReferenceId;
    }

    public Integer getTokenId() {
        return tokenId;
    }

    public void setTokenStatus(String tokenStatus) {
        this.tokenStatus = tokenStatus;
    }

    public String getTokenNetworkTransactionId() {
        return tokenNetworkTransactionId;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public Integer getTokenPresentationTypeId() {
        return tokenPresentationTypeId;
    }

    public void setTokenNumber(String tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    public String getTokenReferenceId() {
        return tokenReferenceId;
    }

    /**
     * Keeps the first four and last four characters around a fixed mask, and returns input shorter
     * than four characters unchanged. Example: "4111222233334444" gives "4111-****-****-4444". The
     * middle length is not counted, so any input of four or more characters gives the same shape,
     * e.g. "12345" gives "1234-****-****-2345".
     */
    public String maskNumber(String input) {
        if (input.length() < 4) {
            return input;
        }
        return input.substring(0, 4)
                + "-****-****-"
                + input.substring(input.length() - 4);
    }

    public Integer getTokenRequestorId() {
        return tokenRequestorId;
    }

    public void setTokenRequestorCode(String tokenRequestorCode) {
        this.tokenRequestorCode = tokenRequestorCode;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getTokenNumber() {
        return tokenNumber;
    }

    /**
     * Returns the fixed text "Activation Pending" while the token number is null or empty,
     * otherwise the maskNumber form. A non-empty number always takes the second branch, and
     * maskNumber returns non-empty text for it, so result never stays empty.
     */
    public String getMaskedTokenNumber() {
        String result = "";

        if (getTokenNumber() == null || getTokenNumber().isEmpty()) {
            result = "Activation Pending";
        } else if (getTokenNumber() != null && !getTokenNumber().isEmpty()) {
            // Mask token number
            result = maskNumber(getTokenNumber());
        }
        return result;
    }

    public String getTokenRequestorCode() {
        return tokenRequestorCode;
    }

    /**
     * Picks a drawable by tokenRequestorCode. Example: "SAMPAY" gives img_samsung_pay, while an
     * empty code or "OTHPAY" gives img_others_pay.
     */
    public int getCardImageResource() {
        int img;
        switch (getTokenRequestorCode()) {
            case SCHEME_APPLE_PAY:
                img = R.drawable.img_apple_pay;
                break;
            case SCHEME_ANDROID_PAY:
                img = R.drawable.img_android_pay;
                break;
            case SCHEME_SAMSUNG_PAY:
                img = R.drawable.img_samsung_pay;
                break;
            case SCHEME_NETFLIX:
                img = R.drawable.img_netflix_pay;
                break;
            case SCHEME_VISA_CHECKOUT:
                img = R.drawable.img_visacheckout_pay;
                break;
            default:
                img = R.drawable.img_others_pay;
        }
        return img;
    }
}
