package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class RequestIdInfo extends BaseDataInfo {
    
    //Id of the request in question
    private Integer requestId = 0;
    public Integer getRequestId() { return requestId; }
    public void setRequestId(Integer value) { requestId = value; }

    public RequestIdInfo() {}
    
    //Payload parameters
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> parametersList = new ArrayList<String>();
        switch (operation)
        {
            case GetSendMoney:
            case GetRequestMoney:
                parametersList.add(getRequestId().toString());
                break;
        }
        return AppUtils.joinWithAmpersand(parametersList);
    }
}
