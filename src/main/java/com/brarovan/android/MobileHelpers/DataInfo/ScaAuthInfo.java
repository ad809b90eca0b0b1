/*
 * Holds an SCA reference number, an SCA identification string and a numeric reference id for one
 * authentication step. Only the reference number goes into buildPayload, whatever the operation;
 * toJson writes all three values.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class ScaAuthInfo extends BaseDataInfo
{

    public String getScaReferenceNumber()
    {
        return scaReferenceNumber;
    }

    private String scaReferenceNumber = "";

    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        tokens.add(getScaReferenceNumber());

        return AppUtils.joinWithAmpersand(tokens);
    }

    public void setScaReferenceNumber(String scaReferenceNumber)
    {
        this.scaReferenceNumber = scaReferenceNumber;
    }

    private String scaIdentification = "";

    public String getScaIdentification()
    {
        return scaIdentification;
    }


    public void setScaIdentification(String scaIdentification)
    {
        this.scaIdentification = scaIdentification;
    }

    /**
     * referenceId has no setter in this class and starts at 0, but toJson always writes it.
     */
    private Integer referenceId = 0;

    public Integer getReferenceId()
    {
        return referenceId;
    }


    /**
     * ReferenceID goes in as a JSON number, while the two SCA values go in as strings. On
     * JSONException the keys added so far are returned.
     */
    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("SCAReferenceNumber", this.getScaReferenceNumber());
            jo.put("SCAIdentification", this.getScaIdentification());
            jo.put("ReferenceID", this.getReferenceId());
        }
        catch (JSONException e)
        {

        }

        return jo;
    }
}
