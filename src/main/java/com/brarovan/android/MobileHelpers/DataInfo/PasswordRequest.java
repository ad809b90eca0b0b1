/*
 * Wraps a single password for a request. buildPayload sends it as the only element of the joined
 * list for any operation, and toJson places it under "Password". The field starts empty, so an
 * unset password is sent as an empty string.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class PasswordRequest extends BaseDataInfo {
    private String password;

    public PasswordRequest() {
        this.password = "";
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String buildPayload(ServiceOperation op) {
        ArrayList<String> p = new ArrayList<String>();
        p.add(this.getPassword());

        return AppUtils.joinWithAmpersand(p);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();

        try {
            jSONObject.put("Password", this.getPassword());
        } catch (JSONException ex) {
        }

        return jSONObject;
    }


}
