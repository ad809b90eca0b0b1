/*
 * Carries one card holder ID as the single payload value for listing sent or requested money.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class RequestIdInfo extends BaseDataInfo {
    
    //Card holder whose sent and requested money is listed
    private Integer recipientCardHolderId = 0;
    public Integer getRecipientCardHolderId() { return recipientCardHolderId; }
    public void setRecipientCardHolderId(Integer value) { recipientCardHolderId = value; }

    public RequestIdInfo() {}
    
    //Payload parameters
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> parametersList = new ArrayList<String>();
        // GetSendMoney and GetRequestMoney each send just the ID as a decimal string. Any other
        // operation returns the join of an empty list, and a null ID throws on toString.
        switch (operation)
        {
            case GetSendMoney:
            case GetRequestMoney:
                parametersList.add(getRecipientCardHolderId().toString());
                break;
        }
        return AppUtils.joinWithAmpersand(parametersList);
    }
}
