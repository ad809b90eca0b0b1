package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceTokenRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MPinChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyRequestInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.RequestIdInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {

    public static int successCode = 0;
    public static int scaRequiredCode = 900;
    public static int pendingCode = 993;
    public static int pendingCode2 = 904;

    private String endpointUrl = "";
    private String sessionKey = "";

    // password
    public ApiResult changePassword(AccessChangeRequest requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = new JSONObject();
        requestData.put("UserName", requestInfo.getUserName());
        requestData.put("Password", requestInfo.getPassword());
        requestData.put("SchemeCode", requestInfo.getSchemeCode());
        requestData.put("NewPassword", requestInfo.getNewPassword());
        requestData.put("NewUserName", requestInfo.getNewUserName());
        requestData.put("ChangePasswordToken", requestInfo.getChangePasswordToken());
        requestData.put("LoginID", requestInfo.getLoginId().toString());

        String hashString = requestInfo.getHashDataString(ServiceOperation.ChangeAccessDetail);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "ChangePassword", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("ChangePasswordResult") && !responseData.isNull("ChangePasswordResult")) {

                JSONObject responseObj = responseData.getJSONObject("ChangePasswordResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    // menu
    public ApiResult getSchemeMenu(AccessChangeRequest gRequest, ContisMobileApp gContext) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = new JSONObject();
        requestData.put("SchemeCode", gRequest.getSchemeCode());
        requestData.put("UserName", gRequest.getUserName());
        postData.put("objCredentialInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "GetSchemeMobileMenuToDisplay", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        ArrayList jMenus = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("GetSchemeMobileMenuToDisplayResult") && !responseData.isNull("GetSchemeMobileMenuToDisplayResult")) {

                JSONObject responseObj = responseData.getJSONObject("GetSchemeMobileMenuToDisplayResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    if (responseObj.has("ResultObject") && !responseObj.isNull("ResultObject")) {

                        JSONArray menuArray = responseObj.getJSONArray("ResultObject");

                        AppDatabase dbManager = AppDatabase.getInstance(gContext);
                        dbManager.saveAppMenus(menuArray);
                        jMenus = dbManager.loadAppMenus();
                        gContext.saveCacheVersion();
                        gContext.setAppDatabase(dbManager);
                    }

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setItems(jMenus);
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    // direct debit
    public ApiResult cancelDirectDebit(DirectDebitUpdateRequest gDDInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = gDDInfo.toJson();

        // Hash details
        String hashString = gDDInfo.getHashDataString(ServiceOperation.DirectDebitCancelInstruction);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objDirectDebitSearchInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objRequestInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "DirectDebit_InstructionCancel", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("DirectDebit_InstructionCancelResult") && !responseData.isNull("DirectDebit_InstructionCancelResult")) {

                JSONObject responseObj = responseData.getJSONObject("DirectDebit_InstructionCancelResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult getCardHolderDetail2(ServiceRequest gRequest) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = gRequest.toJson(ServiceOperation.GetCardHolderDetail);

        // Hash details
        String hashString = gRequest.getHashDataString(ServiceOperation.GetCardHolderDetail);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "Account_GetInfo", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        ArrayList<AccountInfo> jAccounts = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("Account_GetInfoResult") && !responseData.isNull("Account_GetInfoResult")) {

                JSONObject responseObj = responseData.getJSONObject("Account_GetInfoResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    if (responseObj.has("ResultObject") && !responseObj.isNull("ResultObject")) {

                        jAccounts = new ArrayList<>();
                        JSONArray accountArray = responseObj.getJSONArray("ResultObject");

                        for (int i = 0; i < accountArray.length(); i++) {

                            JSONObject accountObj = accountArray.getJSONObject(i);
                            AccountInfo accountItem = new AccountInfo();
                            accountItem.fromJson(accountObj);
                            if (accountItem.isPrimary()) { // primary accounts go to the front
                                jAccounts.add(0, accountItem);
                            } else {
                                jAccounts.add(accountItem);
                            }
                        }
                    }

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setItems(jAccounts);
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult deleteLoginDevice(DeviceTokenRequest requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = requestInfo.toJson();

        // Hash details
        String hashString = requestInfo.getHashDataString(ServiceOperation.GetQuickBalanceDevices);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objLoginDeviceInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "DeleteLoginDevice", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("DeleteLoginDeviceResult") && !responseData.isNull("DeleteLoginDeviceResult")) {

                JSONObject responseObj = responseData.getJSONObject("DeleteLoginDeviceResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    // MPin
    public ApiResult changeMPin(MPinChangeRequest requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = new JSONObject();
        requestData.put("CardHolderID", requestInfo.getCardHolderId().toString());
        requestData.put("MPinRegistrationID", requestInfo.getMPinRegistrationId().toString());
        requestData.put("DeviceID", requestInfo.getDeviceId());
        requestData.put("ApplicationID", requestInfo.getApplicationId());
        requestData.put("CardHolderName", requestInfo.getCardHolderName());
        requestData.put("CurrentMPin", requestInfo.getCurrentMPin());
        requestData.put("NewMPin", requestInfo.getNewMPin());

        // Hash details
        String hashString = requestInfo.getHashDataString(ServiceOperation.ChangeMPin);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objMPinInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objRequestInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "CardHolder_ChangeMPin", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("CardHolder_ChangeMPinResult") && !responseData.isNull("CardHolder_ChangeMPinResult")) {

                JSONObject responseObj = responseData.getJSONObject("CardHolder_ChangeMPinResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    // money transfer
    public ApiResult requestMoney(MoneyTransfer gRequest) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = gRequest.toJson(ServiceOperation.RequestMoney);

        // Hash details
        String hashString = gRequest.getHashDataString(ServiceOperation.RequestMoney);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objRequestMoneyInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "Account_RequestMoney", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        MoneyTransfer jMoney = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("Account_RequestMoneyResult") && !responseData.isNull("Account_RequestMoneyResult")) {

                JSONObject responseObj = responseData.getJSONObject("Account_RequestMoneyResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    if (responseObj.has("ResultObject") && !responseObj.isNull("ResultObject")) {

                        jMoney = new MoneyTransfer();
                        JSONObject resultObj = responseObj.getJSONObject("ResultObject");
                        jMoney.fromJson(resultObj);
                    }

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setMoneyTransfer(jMoney);
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult getSendMoney(RequestIdInfo gRequest) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = new JSONObject();
        requestData.put("RecipientCardHolderID", gRequest.getRecipientCardHolderId());

        // Hash details
        String hashString = gRequest.getHashDataString(ServiceOperation.GetSendMoney);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objSendMoneySearchInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "Account_GetSendMoney", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        ArrayList<MoneyTransfer> jMoneys = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("Account_GetSendMoneyResult") && !responseData.isNull("Account_GetSendMoneyResult")) {

                JSONObject transferObj = responseData.getJSONObject("Account_GetSendMoneyResult");

                if (transferObj.has("ResponseCode") && !transferObj.isNull("ResponseCode")
                        && transferObj.getInt("ResponseCode") == successCode) {

                    jMoneys = new ArrayList<>();

                    if (transferObj.has("ResultObject") && !transferObj.isNull("ResultObject")) {

                        JSONArray transferArray = transferObj.getJSONArray("ResultObject");

                        for (int i = 0; i < transferArray.length(); i++) {
                            JSONObject resultObj = transferArray.getJSONObject(i);
                            MoneyTransfer moneyItem = new MoneyTransfer();
                            moneyItem.fromJson(resultObj);
                            moneyItem.setSent(true);
                            jMoneys.add(moneyItem);
                        }
                    }

                } else if (transferObj.has("ResponseCode") && !transferObj.isNull("ResponseCode")
                        && transferObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (transferObj.has("ErrorDescription") && !transferObj.isNull("ErrorDescription")
                        && !transferObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  transferObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setItems(jMoneys);
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult rejectMoneyRequest(MoneyRequestInfo requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = requestInfo.toJson(ServiceOperation.RejectMoneyRequest);

        String hashString = requestInfo.getHashDataString(ServiceOperation.RejectMoneyRequest);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objProcessRequestMoneyInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.callService(endpointUrl, "Account_RejectMoneyRequest", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResult();

            if (responseData != null && responseData.has("Account_RejectMoneyRequestResult") && !responseData.isNull("Account_RejectMoneyRequestResult")) {

                JSONObject responseObj = responseData.getJSONObject("Account_RejectMoneyRequestResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == pendingCode) {

                    jStatus = "" + pendingCode;
                    jValidStatus = false;

                } else if (responseObj.has("ErrorDescription") && !responseObj.isNull("ErrorDescription")
                        && !responseObj.getString("ErrorDescription").isEmpty()) {

                    jMessage =  responseObj.getString("ErrorDescription");
                }
            }
        }
        else
        {
            jException = rawResponse.getException();
        }

        response = new ApiResult();
        response.setErrorMessage(jMessage);
        response.setResponseCode(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }
}
