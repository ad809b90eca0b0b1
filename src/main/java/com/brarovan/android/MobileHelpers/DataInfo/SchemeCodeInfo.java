/*
 * Sends only the inherited scheme code, either as the single value given to
 * AppUtils.joinWithAmpersand or as a JSONObject under the key SchemeCode.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class SchemeCodeInfo extends BaseDataInfo {
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> params = new ArrayList<>();
        // getSchemeCode must return non-null here, since toString is called on it.
        params.add(getSchemeCode().toString());
        return  AppUtils.joinWithAmpersand(params);
    }

    public JSONObject toJson(){
        JSONObject payload = new JSONObject();
        try {
            payload.put("SchemeCode", getSchemeCode());
        }
        catch (JSONException e)
        {
        }
        return  payload;
    }
}
