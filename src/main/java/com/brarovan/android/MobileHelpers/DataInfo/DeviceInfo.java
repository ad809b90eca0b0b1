/*
 * Holds a device's id, detail text, temporary token, nickname and data string, and builds the
 * token string for device-related service operations. Which fields go into each payload depends on
 * the operation passed in.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class DeviceInfo extends BaseDataInfo
{
    /**
     * These fields are package-private, so classes in the same package can read and set them
     * without going through the accessors.
     */
    Integer deviceId = 0;
    String deviceDetail = "";
    String temporaryToken = "";
    String deviceNickname = "";
    String deviceData = "";

    public DeviceInfo()
    {
        deviceId = 0;
        deviceDetail = "";
        temporaryToken = "";
        deviceNickname = "";
        deviceData = "";
    }

    public Integer getDeviceId()
    {
        return deviceId;
    }

    /**
     * GetDeviceDetail sends the id then the detail, UpdateDeviceData sends the temporary token
     * then the id, and GetTemporaryToken sends only the token. Any other operation adds nothing.
     * The nickname and device data never go into the payload.
     */
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        switch (operation)
        {
            case GetDeviceDetail:
                tokens.add(this.getDeviceId().toString());
                tokens.add(this.getDeviceDetail());
                break;

            case UpdateDeviceData:
                tokens.add(this.getTemporaryToken());
                tokens.add(this.getDeviceId().toString());
                break;

            case GetTemporaryToken:
                tokens.add(this.getTemporaryToken());
                break;

            default:
                break;
        }

        return AppUtils.joinWithAmpersand(tokens);
    }

    public void setTemporaryToken(String temporaryToken)
    {
        this.temporaryToken = temporaryToken;
    }

    public String getDeviceDetail()
    {
        return deviceDetail;
    }

    public void setDeviceData(String deviceData)
    {
        this.deviceData = deviceData;
    }

    public String getTemporaryToken()
    {
        return temporaryToken;
    }

    public String getDeviceData()
    {
        return deviceData;
    }
}
