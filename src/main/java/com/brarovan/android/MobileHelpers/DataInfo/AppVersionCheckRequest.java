/*
 * Request body for an app version check: three integer ids, each 0 by default, that buildPayload
 * turns into one string in a fixed order (group id, app version id, device type id).
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class AppVersionCheckRequest extends BaseDataInfo
{
    private Integer mobileGroupId = 0;

    public Integer getMobileGroupId()
    {
        return mobileGroupId;
    }

    /**
     * The constructor body runs after every field initializer, wherever the fields are declared,
     * so these zeros are what a new object holds even if the initializers below change.
     */
    public AppVersionCheckRequest()
    {
        mobileGroupId = 0;
        mobileAppVersionId = 0;
        deviceTypeId = 0;
    }

    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        // The order of these adds fixes the field order of the payload. Each id must be non-null
        // because toString is called on it. The operation argument does not change the result.
        tokens.add(getMobileGroupId().toString());
        tokens.add(getMobileAppVersionId().toString());
        tokens.add(getDeviceTypeId().toString());

        return AppUtils.joinWithAmpersand(tokens);
    }


    /**
     * A null stored here makes buildPayload throw NullPointerException.
     */
    public void setMobileGroupId(Integer mobileGroupId)
    {
        this.mobileGroupId = mobileGroupId;
    }


    private Integer mobileAppVersionId = 0;

    public Integer getMobileAppVersionId()
    {
        return mobileAppVersionId;
    }

    public void setMobileAppVersionId(Integer mobileAppVersionId)
    {
        this.mobileAppVersionId = mobileAppVersionId;
    }


    private Integer deviceTypeId = 0;

    public Integer getDeviceTypeId()
    {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId)
    {
        this.deviceTypeId = deviceTypeId;
    }

}
