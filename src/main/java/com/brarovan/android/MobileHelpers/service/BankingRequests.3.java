package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.LoyaltyRetailer;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyRequestInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.PackageChangeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.PushRegistration;
import com.brarovan.android.MobileHelpers.DataInfo.RequestIdInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.SchemeCodeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.SingleValueRequest;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {

    public static int successCode;
    public static int scaRequiredCode = 900;
    public static int pendingCode = 993;
    public static int pendingCode2 = 904;

    private String serviceUrl = "";

    public ApiResult getLoyaltyRetailers(SchemeCodeInfo requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = requestObject.toJson();

        String requestData = requestObject.buildPayload(ServiceOperation.GetSchemeLoyaltyRetailers);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objSearchInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "Scheme_GetLoyaltyRetailers", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        Exception exception = null;

        ArrayList<LoyaltyRetailer> objResults = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("Scheme_GetLoyaltyRetailersResult") && !objJSON.isNull("Scheme_GetLoyaltyRetailersResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("Scheme_GetLoyaltyRetailersResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {

                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {

                        objResults = new ArrayList<LoyaltyRetailer>();
                        JSONArray jsonResults = jsonResult.getJSONArray("ResultObject");

                        for (int i = 0; i < jsonResults.length(); i++) {

                            JSONObject jsonResultItem = jsonResults.getJSONObject(i);
                            LoyaltyRetailer objItem = new LoyaltyRetailer();
                            objItem.parseJson(jsonResultItem);

                            objResults.add(objItem);

                        }
                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setItems(objResults);
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);

        return result;

    }

    public ApiResult updatePushToken(PushRegistration requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = requestObject.toJson(ServiceOperation.UpdatePushToken);

        String requestData = requestObject.buildPayload(ServiceOperation.UpdatePushToken);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objMobileTokenInfo", jsonSearch);
        jsonRequest.put("objRequestInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "UpdatePushToken", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        Exception exception = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("UpdatePushTokenResult") && !objJSON.isNull("UpdatePushTokenResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("UpdatePushTokenResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    // success carries no payload
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);

        return result;

    }

    public ApiResult sendMoney(MoneyTransfer requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = requestObject.toJson(ServiceOperation.SendMoney);

        String requestData = requestObject.buildPayload(ServiceOperation.SendMoney);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objSendMoneyInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "Account_SendMoney", jsonRequest);

        boolean success = false;
        String code = "";
        String detail = "";
        String message = "";
        int status = -1;
        Exception exception = null;
        BaseDataInfo objResult = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("Account_SendMoneyResult") && !objJSON.isNull("Account_SendMoneyResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("Account_SendMoneyResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {

                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {

                        objResult = new MoneyTransfer();
                        JSONObject jsonResultObject = jsonResult.getJSONObject("ResultObject");
                        ((MoneyTransfer) objResult).readJson(jsonResultObject);

                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == scaRequiredCode) {

                    status = jsonResult.getInt("ResponseCode");

                    if (jsonResult.has("TransactionReferenceNo") && !jsonResult.isNull("TransactionReferenceNo")) {
                        detail += jsonResult.getString("TransactionReferenceNo");
                    }

                    if (jsonResult.has("SCAInfo") && !jsonResult.isNull("SCAInfo")) {

                        ScaInfo ocaInfo = new ScaInfo();

                        if (jsonResult.has("RequestID") && !jsonResult.isNull("RequestID")) {
                            ocaInfo.setScaDescription(jsonResult.getString("RequestID"));
                        }

                        ocaInfo.updateFromJson(jsonResult.getJSONObject("SCAInfo"));

                        objResult = ocaInfo;
                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setResult(objResult);
        result.setDetail(detail);
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);
        result.setIndex(status);

        return result;

    }

    public ApiResult getRequestMoney(RequestIdInfo requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = new JSONObject();

        jsonSearch.put("RecipientCardHolderID", requestObject.getRequestId());

        String requestData = requestObject.buildPayload(ServiceOperation.GetRequestMoney);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objRequestMoneySearchinfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "Account_GetRequestMoney", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        Exception exception = null;

        ArrayList<MoneyTransfer> objResults = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("Account_GetRequestMoneyResult") && !objJSON.isNull("Account_GetRequestMoneyResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("Account_GetRequestMoneyResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {

                    objResults = new ArrayList<MoneyTransfer>();

                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {

                        JSONArray jsonResults = jsonResult.getJSONArray("ResultObject");

                        for (int i = 0; i < jsonResults.length(); i++) {

                            JSONObject jsonResultItem = jsonResults.getJSONObject(i);
                            MoneyTransfer objItem = new MoneyTransfer();
                            objItem.readJson(jsonResultItem);

                            objResults.add(objItem);

                        }
                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setItems(objResults);
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);

        return result;

    }

    public ApiResult retrievePin(CardAuthInfo requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = new JSONObject();

        jsonSearch.put("HashCardNumber", requestObject.getHashCardNumber());
        jsonSearch.put("SecurityCode", requestObject.getSecurityCode());
        jsonSearch.put("Password", requestObject.getPassword());
        jsonSearch.put("HashCardNumber", requestObject.getHashCardNumber());
        jsonSearch.put("Pin", requestObject.getPin());

        String requestData = requestObject.buildPayload(ServiceOperation.RetrivePIN);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "Card_RetrivePIN", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        Exception exception = null;

        CardAuthInfo objResult = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("Card_RetrivePINResult") && !objJSON.isNull("Card_RetrivePINResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("Card_RetrivePINResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {

                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {

                        JSONObject jsonResultItem = jsonResult.getJSONObject("ResultObject");

                        objResult = new CardAuthInfo();
                        objResult.readJson(jsonResultItem);

                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setResult(objResult);
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);

        return result;

    }

    public ApiResult changePackage(PackageChangeInfo requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = requestObject.toJson();

        String requestData = requestObject.buildPayload(ServiceOperation.ChangePackage);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objPackageInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "Agreement_ChangePackage", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        Exception exception = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("Agreement_ChangePackageResult") && !objJSON.isNull("Agreement_ChangePackageResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("Agreement_ChangePackageResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    // success carries no payload
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);

        return result;

    }

    public ApiResult payMoneyRequest(MoneyRequestInfo requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = requestObject.toJson(ServiceOperation.PayMoneyRequest);

        String requestData = requestObject.buildPayload(ServiceOperation.PayMoneyRequest);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objProcessRequestMoneyInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "Account_PayMoneyRequest", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        int status = -1;
        Exception exception = null;

        ScaInfo objResult = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("Account_PayMoneyRequestResult") && !objJSON.isNull("Account_PayMoneyRequestResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("Account_PayMoneyRequestResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    status = jsonResult.getInt("ResponseCode");
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == scaRequiredCode) {

                    status = jsonResult.getInt("ResponseCode");

                    if (jsonResult.has("SCAInfo") && !jsonResult.isNull("SCAInfo")) {

                        objResult = new ScaInfo();

                        if ((jsonResult.has("RequestID") && !jsonResult.isNull("RequestID"))) {
                            objResult.setScaDescription(jsonResult.getString("RequestID"));
                        }

                        objResult.updateFromJson(jsonResult.getJSONObject("SCAInfo"));

                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");
                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setResult(objResult);
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);
        result.setIndex(status);

        return result;

    }


    public ApiResult getQuickBalanceAccounts(SingleValueRequest requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = new JSONObject();

        jsonSearch.put("DeviceToken", requestObject.getValue());

        String requestData = requestObject.buildPayload(ServiceOperation.GetQuickBalanceAccounts);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objQuickBalanceSearchInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.callService(serviceUrl, "QuickBalanceAccount_GetInfo", jsonRequest);

        boolean success = false;
        String code = "";
        String message = "";
        Exception exception = null;

        ArrayList<AccountInfo> objResults = null;

        if (svcResult.getException() == null) {

            success = true;

            JSONObject objJSON = svcResult.getResponse();

            if ((objJSON != null) && objJSON.has("QuickBalanceAccount_GetInfoResult") && !objJSON.isNull("QuickBalanceAccount_GetInfoResult")) {

                JSONObject jsonResult = objJSON.getJSONObject("QuickBalanceAccount_GetInfoResult");

                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {

                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {

                        JSONArray jsonResults = jsonResult.getJSONArray("ResultObject");
                        objResults = new ArrayList<AccountInfo>();

                        if ((jsonResults != null) && (jsonResults.length() > 0)) {

                            for (int i = 0; i < jsonResults.length(); i++) {

                                JSONObject jsonResultItem = jsonResults.getJSONObject(i);
                                AccountInfo objResult = new AccountInfo();
                                objResult.updateFromJson(jsonResultItem);

                                objResults.add(objResult);

                            }
                        }
                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {

                    success = false;
                    message += pendingCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setItems(objResults);
        result.setCode(code);
        result.setMessage(message);
        result.setException(exception);
        result.setSuccess(success);

        return result;

    }

}
