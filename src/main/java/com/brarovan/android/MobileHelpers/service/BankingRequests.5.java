package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardLoginDetails;
import com.brarovan.android.MobileHelpers.DataInfo.SecurityAnswer;
import com.brarovan.android.MobileHelpers.DataInfo.BranchDetails;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountDetails;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrderReference;
import com.brarovan.android.MobileHelpers.DataInfo.ThirdPartyPayee;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceTokenInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TokenCardLink;
import com.brarovan.android.MobileHelpers.DataInfo.PaymentRequest;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Sends requests to the mobile web service and wraps each reply in an ApiResult.
public class BankingRequests {
    public static int successCode = 0;
    public static int scaRequiredCode = 900;
    public static int pendingCode = 993;
    public static int pendingCode2 = 904;

    private String endpointUrl = "";
    private String sessionKey = "";

    
    public ApiResult getRandomSecurityQuestion (CardLoginDetails objLoginDetails) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject securityQuestionInfo = new JSONObject();

        securityQuestionInfo.put("HashCardNumber", objLoginDetails.getHashCardNumber());
        securityQuestionInfo.put("UserName", objLoginDetails.getUserName());
        securityQuestionInfo.put("DOB", AppUtils.toJsonDate(objLoginDetails.getDob()));
        securityQuestionInfo.put("SchemeCode", objLoginDetails.getSchemeCode());
        securityQuestionInfo.put("MobileGroupId", objLoginDetails.getMobileGroupId().toString());

        String hashDataString = objLoginDetails.buildPayload(ServiceOperation.RandomSecurityQuestion);
        securityQuestionInfo.put("HashDataString", hashDataString);
        securityQuestionInfo.put("Hash", computeHash(hashDataString));

        paramsObject.put("objsecureCredInfo", securityQuestionInfo);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        String responseCode = "";
        Exception error =  null;
        String errorDescription  = "";
        boolean success = false;
        ApiResult apiResult = null;
        SecurityAnswer response = null;

        serviceResult = serviceClient.callService(endpointUrl, "Profile_GetRandomSecurityQuestion", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("Profile_GetRandomSecurityQuestionResult") && (!jObject.isNull("Profile_GetRandomSecurityQuestionResult"))){
                    JSONObject responseObject = jObject.getJSONObject("Profile_GetRandomSecurityQuestionResult");
                    if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode"))
                            && (responseObject.getInt("ResponseCode") == successCode)) {

                        if(responseObject.has("ResultObject") && (!responseObject.isNull("ResultObject"))){
                            JSONObject resultObject = responseObject.getJSONObject("ResultObject");
                            response = new SecurityAnswer();
                            response.populateFromJson(resultObject);
                        }
                    } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                        responseCode = pendingCode + "";
                        success = false;
                    } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                            && (!responseObject.getString("ErrorDescription").isEmpty())){
                        errorDescription = responseObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        apiResult = new ApiResult();
        apiResult.setResponse(response);
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);

        return apiResult;
    }

    public ApiResult changePasswordByEmail (SecurityAnswer objSecurityQuestion) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject securityQuestionInfo = new JSONObject();

        securityQuestionInfo.put("Answer", objSecurityQuestion.getAnswer());
        securityQuestionInfo.put("QuestionID", objSecurityQuestion.getQuestionIdEncoded());
        securityQuestionInfo.put("CardHolderID", objSecurityQuestion.getCardHolderId());

        String hashDataString = objSecurityQuestion.buildPayload(ServiceOperation.ChangePasswordByEmail);
        securityQuestionInfo.put("HashDataString", hashDataString);
        securityQuestionInfo.put("Hash", computeHash(hashDataString));

        paramsObject.put("objSecurityQuestionInfo", securityQuestionInfo);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        String responseCode = "";
        Exception error =  null;
        String errorDescription  = "";
        boolean success = false;
        ApiResult apiResult = null;

        serviceResult = serviceClient.callService(endpointUrl, "Profile_ChangePasswordByEmail", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("Profile_ChangePasswordByEmailResult") && (!jObject.isNull("Profile_ChangePasswordByEmailResult"))){
                    JSONObject responseObject = jObject.getJSONObject("Profile_ChangePasswordByEmailResult");
                    if(!responseObject.has("ResponseCode") || (responseObject.isNull("ResponseCode")) || (responseObject.getInt("ResponseCode") != successCode)) {
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                            responseCode = pendingCode + "";
                            success = false;
                        } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                                && (!responseObject.getString("ErrorDescription").isEmpty())){
                            errorDescription = responseObject.getString("ErrorDescription");
                        }
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        apiResult = new ApiResult();
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);

        return apiResult;
    }

    public ApiResult getPaypointLocatorDetails (BankAccountDetails objBankAccountDetails) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        paramsObject.put("objSitelocatorSearchInfo", objBankAccountDetails.toJson());
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        String responseCode = "";
        Exception error =  null;
        String errorDescription  = "";
        boolean success = false;
        ApiResult apiResult = null;
        ArrayList<BranchDetails> response = null;

        serviceResult = serviceClient.callService(endpointUrl, "GetPaypointLocatorDetails", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("GetPaypointLocatorDetailsResult") && (!jObject.isNull("GetPaypointLocatorDetailsResult"))){
                    JSONObject responseObject = jObject.getJSONObject("GetPaypointLocatorDetailsResult");
                    if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode"))
                            && (responseObject.getInt("ResponseCode") == successCode)) {

                        if(responseObject.has("ResultObject") && (!responseObject.isNull("ResultObject"))){
                            response = new ArrayList<>();
                            JSONArray jsonArray = responseObject.getJSONArray("ResultObject");
                            for (int index=0; index<jsonArray.length(); index++) {
                                JSONObject branchObject = jsonArray.getJSONObject(index);
                                BranchDetails branchDetails = new BranchDetails();
                                branchDetails.loadFromJson(branchObject);
                                response.add(branchDetails);
                            }
                        }
                    } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                        responseCode = pendingCode + "";
                        success = false;
                    } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                            && (!responseObject.getString("ErrorDescription").isEmpty())){
                        errorDescription = responseObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        apiResult = new ApiResult();
        apiResult.setCode(errorDescription);
        apiResult.setItems(response);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);

        return apiResult;
    }

    public ApiResult insertStandingOrder (StandingOrder objStandingOrder) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject standingOrderInfo = objStandingOrder.toJson();
        String hashDataString = objStandingOrder.buildPayload(ServiceOperation.GetTransferLocationList);
        standingOrderInfo.put("HashDataString", hashDataString);
        standingOrderInfo.put("Hash", computeHash(hashDataString));

        paramsObject.put("objStandingOrderMinInfo", standingOrderInfo);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        Exception error =  null;
        String errorDescription  = "";
        String responseCode = "";
        boolean success = false;
        ScaInfo response = null;
        int errorCode = -1;

        serviceResult = serviceClient.callService(endpointUrl, "SO_InsertStandingOrder", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("SO_InsertStandingOrderResult") && (!jObject.isNull("SO_InsertStandingOrderResult"))){
                    JSONObject responseObject = jObject.getJSONObject("SO_InsertStandingOrderResult");
                    if(!responseObject.has("ResponseCode") || (responseObject.isNull("ResponseCode")) || (responseObject.getInt("ResponseCode") != successCode)){
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == scaRequiredCode)){
                            errorCode = responseObject.getInt("ResponseCode");
                            if(responseObject.has("SCAInfo") && (!responseObject.isNull("SCAInfo"))) {
                                ScaInfo scaInfo = new ScaInfo();
                                if(responseObject.has("RequestID") && (!responseObject.isNull("RequestID"))){
                                    scaInfo.setScaDescription(responseObject.getString("RequestID"));
                                }

                                scaInfo.updateFromJson(responseObject.getJSONObject("SCAInfo"));
                                response = scaInfo;
                            }
                        } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                            responseCode = pendingCode + "";
                            success = false;
                        } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                                && (!responseObject.getString("ErrorDescription").isEmpty())){
                            errorDescription = responseObject.getString("ErrorDescription");
                        }
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setResponse((BaseDataInfo) response);
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);
        apiResult.setIndex(errorCode);

        return apiResult;
    }

    public ApiResult toggleStandingOrder (StandingOrderReference objStandingOrderReference) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject standingOrderInfo = objStandingOrderReference.toJson();
        String hashDataString = objStandingOrderReference.buildPayload(ServiceOperation.ToggleStandingOrderStatus);
        standingOrderInfo.put("HashDataString", hashDataString);
        standingOrderInfo.put("Hash", computeHash(hashDataString));

        paramsObject.put("objStandingOrderSearchMinInfo", standingOrderInfo);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        Exception error =  null;
        String errorDescription  = "";
        String responseCode = "";
        boolean success = false;
        String resultTag = "";

        if(objStandingOrderReference.isEnabled()){
            serviceResult = serviceClient.callService(endpointUrl, "SO_ActivateStandingOrder", paramsObject);
            resultTag = "SO_ActivateStandingOrderResult";
        } else {
            serviceResult = serviceClient.callService(endpointUrl, "SO_DeactivateStandingOrder", paramsObject);
            resultTag = "SO_DeactivateStandingOrderResult";
        }
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has(resultTag) && (!jObject.isNull(resultTag))){
                    JSONObject responseObject = jObject.getJSONObject(resultTag);
                    if(!responseObject.has("ResponseCode") || (responseObject.isNull("ResponseCode")) || (responseObject.getInt("ResponseCode") != successCode)) {
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                            responseCode = pendingCode + "";
                            success = false;
                        } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                                && (!responseObject.getString("ErrorDescription").isEmpty())){
                            errorDescription = responseObject.getString("ErrorDescription");
                        }
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);

        return apiResult;
    }

    public ApiResult deleteThirdPartyAccount (ThirdPartyPayee objThirdPartyPayee) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject thirdPartyPayeeInfo = objThirdPartyPayee.toJson();
        String hashDataString = objThirdPartyPayee.buildPayload(ServiceOperation.DeleteThirdPartyAccount);
        thirdPartyPayeeInfo.put("HashDataString", hashDataString);
        thirdPartyPayeeInfo.put("Hash", computeHash(hashDataString));

        paramsObject.put("objThirdPartyAccountMinInfo", thirdPartyPayeeInfo);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        Exception error =  null;
        String errorDescription  = "";
        String responseCode = "";
        boolean success = false;

        serviceResult = serviceClient.callService(endpointUrl, "Account_DeleteThirdParty", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("Account_DeleteThirdPartyResult") && (!jObject.isNull("Account_DeleteThirdPartyResult"))){
                    JSONObject responseObject = jObject.getJSONObject("Account_DeleteThirdPartyResult");
                    if(!responseObject.has("ResponseCode") || (responseObject.isNull("ResponseCode")) || (responseObject.getInt("ResponseCode") != successCode)) {
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                            responseCode = pendingCode + "";
                            success = false;
                        } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                                && (!responseObject.getString("ErrorDescription").isEmpty())){
                            errorDescription = responseObject.getString("ErrorDescription");
                        }
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);

        return apiResult;
    }

    public ApiResult getTokenInfoList (TokenCardLink objTokenCardLink) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject tokenCardLinkInfo = objTokenCardLink.toJson(ServiceOperation.GetTokenInfoList);
        String hashDataString = objTokenCardLink.buildPayload(ServiceOperation.GetTokenInfoList);
        tokenCardLinkInfo.put("HashDataString", hashDataString);
        tokenCardLinkInfo.put("Hash", computeHash(hashDataString));

        paramsObject.put("objTokenSearchInfo", tokenCardLinkInfo);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        String responseCode = "";
        Exception error =  null;
        String errorDescription  = "";
        boolean success = false;
        ApiResult apiResult = null;
        ArrayList<DeviceTokenInfo> response = null;

        serviceResult = serviceClient.callService(endpointUrl, "GetTokenInfoList", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("GetTokenInfoListResult") && (!jObject.isNull("GetTokenInfoListResult"))){
                    JSONObject responseObject = jObject.getJSONObject("GetTokenInfoListResult");
                    if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode"))
                            && (responseObject.getInt("ResponseCode") == successCode)) {

                        if(responseObject.has("ResultObject") && (!responseObject.isNull("ResultObject"))){
                            response = new ArrayList<>();
                            JSONArray jsonArray = responseObject.getJSONArray("ResultObject");
                            for (int index=0; index<jsonArray.length(); index++) {
                                JSONObject tokenObject = jsonArray.getJSONObject(index);
                                DeviceTokenInfo deviceTokenInfo = new DeviceTokenInfo();
                                deviceTokenInfo.fromJson(tokenObject);
                                response.add(deviceTokenInfo);
                            }
                        }
                    } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                        responseCode = pendingCode + "";
                        success = false;
                    } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                            && (!responseObject.getString("ErrorDescription").isEmpty())){
                        errorDescription = responseObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        apiResult = new ApiResult();
        apiResult.setItems(response);
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);

        return apiResult;
    }

    public ApiResult withdrawMoney (PaymentRequest objPaymentRequest) throws JSONException {
        JSONObject paramsObject =  new JSONObject();

        JSONObject paymentRequest = objPaymentRequest.toJson();
        String hashDataString = objPaymentRequest.buildPayload(ServiceOperation.WithdrawMoney);
        paymentRequest.put("HashDataString", hashDataString);
        paymentRequest.put("Hash", computeHash(hashDataString));

        paramsObject.put("objInfo", paymentRequest);
        paramsObject.put("objReqInfo", buildRequestHeader());

        ServiceClient serviceClient = new ServiceClient();
        ServiceResponse serviceResult = null;

        Exception error =  null;
        String errorDescription  = "";
        String responseCode = "";
        boolean success = false;
        int errorCode = -1;
        ScaInfo response = null;

        serviceResult = serviceClient.callService(endpointUrl, "Account_WithdrawMoney", paramsObject);
        if (serviceResult.getException() == null)
            success = true;
        else
            error = serviceResult.getException();

        if(success){
            JSONObject jObject = serviceResult.getResponse();

            if(jObject != null){
                if(jObject.has("Account_WithdrawMoneyResult") && (!jObject.isNull("Account_WithdrawMoneyResult"))){
                    JSONObject responseObject = jObject.getJSONObject("Account_WithdrawMoneyResult");
                    if(!responseObject.has("ResponseCode") || (responseObject.isNull("ResponseCode")) || (responseObject.getInt("ResponseCode") != successCode)){
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == scaRequiredCode)){
                            errorCode = responseObject.getInt("ResponseCode");
                            if(responseObject.has("SCAInfo") && (!responseObject.isNull("SCAInfo"))) {
                                ScaInfo scaInfo = new ScaInfo();
                                if(responseObject.has("RequestID") && (!responseObject.isNull("RequestID"))){
                                    scaInfo.setScaDescription(responseObject.getString("RequestID"));
                                }

                                scaInfo.updateFromJson(responseObject.getJSONObject("SCAInfo"));
                                response = scaInfo;
                            }
                        } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == pendingCode)){
                            responseCode = pendingCode + "";
                            success = false;
                        } else if(responseObject.has("ErrorDescription") && (!responseObject.isNull("ErrorDescription"))
                                && (!responseObject.getString("ErrorDescription").isEmpty())){
                            errorDescription = responseObject.getString("ErrorDescription");
                        }
                    }
                }
            }
        } else {
            error = serviceResult.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setCode(errorDescription);
        apiResult.setMessage(responseCode);
        apiResult.setException(error);
        apiResult.setSuccess(success);
        apiResult.setIndex(errorCode);
        apiResult.setResponse((BaseDataInfo) response);

        return apiResult;
    }

}
