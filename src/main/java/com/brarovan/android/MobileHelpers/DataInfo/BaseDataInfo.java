/*
 * Base for the data classes: stores the shared schemeCode and supplies a buildPayload that returns
 * an empty string for every operation unless a subclass overrides it.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;

public class BaseDataInfo {
    private String schemeCode = "";

    public String getSchemeCode() {
        return this.schemeCode;
    }

    public BaseDataInfo() {

    }

    public String buildPayload(ServiceOperation operation) {
        return "";
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }
}
