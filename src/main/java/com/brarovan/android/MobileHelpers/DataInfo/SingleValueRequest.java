/*
 * Carries one string value and sends it as the only element of the joined payload for any
 * operation; the payload is built from value alone, not from label or sequence.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class SingleValueRequest extends BaseDataInfo {

    private String label = "";
    private String value = "";
    private Integer sequence = 0;

    public SingleValueRequest() {
        label = "";
        value = "";
        sequence = 0;
        // Also resets the inherited scheme code to empty.
        this.setSchemeCode("");
    }

    public String getValue() {
        return value;
    }

    @Override
    public String buildPayload(ServiceOperation op) {
        ArrayList<String> p = new ArrayList<String>();
        p.add(this.getValue());

        return AppUtils.joinWithAmpersand(p);
    }

    public void setValue(String value) {
        this.value = value;
    }

}
