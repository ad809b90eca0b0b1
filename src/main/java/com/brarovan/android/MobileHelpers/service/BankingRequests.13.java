package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.PackageChangeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.DataInfo.FeatureAccess;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BankingRequests {

    public static int successCode = 0;
    public static int scaRequiredCode = 900;
    public static int pendingCode = 993;
    public static int pendingCode2 = 904;

    private String endpointUrl = "";
    private String username = "";


 public  ApiResult getCards(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objCardSearchInfo = new org.json.JSONObject();
        objCardSearchInfo = serviceRequest.toJson(ServiceOperation.GetCards);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.GetCards);
        objCardSearchInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objCardSearchInfo.put("Hash", hashData);

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objInfo", objCardSearchInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "Card_GetInfo", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<CardInfo> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();

            if (responseObject != null && responseObject.has("Card_GetInfoResult") && !responseObject.isNull("Card_GetInfoResult")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("Card_GetInfoResult");
                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {

                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {
                        JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        items = new ArrayList<>();
                        if (jsonArr != null && jsonArr.length() > 0) {
                            for (int index = 0; index < jsonArr.length(); index++) {
                                org.json.JSONObject jsonInnerObject = jsonArr.getJSONObject(index);
                                CardInfo cardInfo = new CardInfo();
                                cardInfo.populateFromJson(jsonInnerObject);
                                items.add(cardInfo);
                            }
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setItems(items);
        returnObject.setCode(errorCode);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);

        return returnObject;
    }

    public ApiResult getWithdrawMethodCharges(BankAccountSummary bankAccountSummary) throws JSONException {
        org.json.JSONObject objTransferLocationSearchInfo = new org.json.JSONObject();
        objTransferLocationSearchInfo = bankAccountSummary.toJson();
        String hashDataString = bankAccountSummary.buildPayload(ServiceOperation.GetTransferLocationList);
        objTransferLocationSearchInfo.put("HashDataString", hashDataString);
        objTransferLocationSearchInfo.put("Hash", this.computeHash(hashDataString));

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objTransferLocationSearchInfo", objTransferLocationSearchInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "GetWithdrawMethodChargeList", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<WithdrawMethod> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("GetWithdrawMethodChargeListResult") && !responseObject.isNull("GetWithdrawMethodChargeListResult")) {

                org.json.JSONObject jsonObject = responseObject.getJSONObject("GetWithdrawMethodChargeListResult");
                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {

                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {
                        items = new ArrayList<WithdrawMethod>();

                        org.json.JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            org.json.JSONObject jsonInnerObject = jsonArr.getJSONObject(index);
                            WithdrawMethod withdrawMethod = new WithdrawMethod();
                            withdrawMethod.fromJson(jsonInnerObject);
                            items.add(withdrawMethod);
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setItems(items);
        returnObject.setCode(errorCode);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);

        return returnObject;
    }
    public ApiResult getAccountStatement(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objInfo = new org.json.JSONObject();
        objInfo = serviceRequest.toJson(ServiceOperation.GetAccountStatement);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.GetAccountStatement);
        objInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objInfo.put("Hash", hashData);
        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objInfo", objInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());
        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "Account_GetStatement", requestBody);
        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<TransactionData> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        ScaInfo scaInfo = null;
        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("Account_GetStatementResult") && !responseObject.isNull("Account_GetStatementResult")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("Account_GetStatementResult");

                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == scaRequiredCode) {
                    if (jsonObject.has("SCAInfo") && !jsonObject.isNull("SCAInfo")) {
                        scaInfo = new ScaInfo();
                        org.json.JSONObject scaInfoJson = jsonObject.getJSONObject("SCAInfo");
                        scaInfo.updateFromJson(scaInfoJson);
                    }
                } else if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {
                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {
                        items = new ArrayList<TransactionData>();

                        org.json.JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            org.json.JSONObject jsonInnerObject = jsonArr.getJSONObject(index);
                            TransactionData transactionInfo = new TransactionData();
                            transactionInfo.parseJson(jsonInnerObject);
                            items.add(transactionInfo);
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }

            }
        } else {
            ex = apiResult.getException();
        }
        ApiResult returnObject = new ApiResult();
        returnObject.setItems(items);
        returnObject.setCode(errorCode);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);
        returnObject.setScaInfo(scaInfo);

        return returnObject;
    }

    public ApiResult getAuthorisations(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objInfo = new org.json.JSONObject();
        objInfo = serviceRequest.toJson(ServiceOperation.GetAuthorization);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.GetAuthorization);
        objInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objInfo.put("Hash", hashData);

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objInfo", objInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "Account_GetAuthorisations", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<TransactionData> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("Account_GetAuthorisationsResult") && !responseObject.isNull("Account_GetAuthorisationsResult")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("Account_GetAuthorisationsResult");

                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {
                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {
                        items = new ArrayList<TransactionData>();

                        org.json.JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            org.json.JSONObject jsonInnerObject = jsonArr.getJSONObject(index);

                            TransactionData mTransactionInfo = new TransactionData();
                            mTransactionInfo.parseJson(jsonInnerObject);
                            items.add(mTransactionInfo);
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }

            }
        }
        else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setItems(items);
        returnObject.setCode(errorCode);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);
        return returnObject;
    }

    public ApiResult getPackages(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objPackageSearchInfo = new org.json.JSONObject();
        objPackageSearchInfo = serviceRequest.toJson(ServiceOperation.GetPackages);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.GetPackages);
        objPackageSearchInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objPackageSearchInfo.put("Hash", hashData);

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objPackageSearchInfo", objPackageSearchInfo);
        requestBody.put("objRequestInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "Agreement_GetPackages", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<PackageChangeInfo> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("Agreement_GetPackagesResult") && !responseObject.isNull("Agreement_GetPackagesResult")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("Agreement_GetPackagesResult");

                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {
                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {
                        items = new ArrayList<>();

                        org.json.JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            org.json.JSONObject jsonInnerObject = jsonArr.getJSONObject(index);

                            PackageChangeInfo packageChangeInfo = new PackageChangeInfo();
                            packageChangeInfo.fromJson(jsonInnerObject);
                            items.add(packageChangeInfo);
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }

            }
        } else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setCode(errorCode);
        returnObject.setItems(items);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);
        return returnObject;
    }

    public ApiResult getCardCvv2(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objCardSearchInfo = new org.json.JSONObject();
        objCardSearchInfo = serviceRequest.toJson(ServiceOperation.RetriveCVV2);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.RetriveCVV2);
        objCardSearchInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objCardSearchInfo.put("Hash", hashData);

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objCardSearchInfo", objCardSearchInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "Card_RetriveCVV2", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        CardInfo cardInfo = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("Card_RetriveCVV2Result") && !responseObject.isNull("Card_RetriveCVV2Result")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("Card_RetriveCVV2Result");

                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {
                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {

                        org.json.JSONObject jsonInnerObject = jsonObject.getJSONObject("ResultObject");
                        cardInfo = new CardInfo();
                        cardInfo.populateFromJson(jsonInnerObject);
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setCode(errorCode);
        returnObject.setCardInfo(cardInfo);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);
        return returnObject;
    }

    public ApiResult getCardHolderDetails(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objCardSearchInfo = new org.json.JSONObject();
        objCardSearchInfo = serviceRequest.toJson(ServiceOperation.GetCardHolderDetail);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.GetCardHolderDetail);
        objCardSearchInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objCardSearchInfo.put("Hash", hashData);

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objCardSearchInfo", objCardSearchInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "GetOwnCardAccountList", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<AccountInfo> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null) {
            success = true;
        }

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("GetOwnCardAccountListResult") && !responseObject.isNull("GetOwnCardAccountListResult")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("GetOwnCardAccountListResult");

                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {
                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {
                        items = new ArrayList<>();

                        org.json.JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            org.json.JSONObject jsonInnerObject = jsonArr.getJSONObject(index);
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.updateFromJson(jsonInnerObject);
                            items.add(accountInfo);
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }
            }
        } else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setItems(items);
        returnObject.setCode(errorCode);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);
        return returnObject;
    }

    public  ApiResult getAccountFeatures(ServiceRequest serviceRequest) throws JSONException {
        org.json.JSONObject objInfo = new org.json.JSONObject();
        objInfo = serviceRequest.toJson(ServiceOperation.Account_GetFeatures);
        String hashDataString = serviceRequest.buildPayload(ServiceOperation.Account_GetFeatures);
        objInfo.put("HashDataString", hashDataString);
        String hashData = computeHash(hashDataString);
        objInfo.put("Hash", hashData);

        org.json.JSONObject requestBody = new org.json.JSONObject();
        requestBody.put("objInfo", objInfo);
        requestBody.put("objReqInfo", this.buildRequestHeader());

        ServiceResponse apiResult = new ServiceClient().post(this.endpointUrl, "Account_GetFeatures", requestBody);

        boolean success = false;
        Exception ex = null;
        String errorMessage = "", errorCode = "";
        ArrayList<FeatureAccess> items = null;

        ex = apiResult.getException();
        if (apiResult.getException() == null)
            success = true;

        if (success) {
            org.json.JSONObject responseObject = apiResult.getResponse();
            if (responseObject != null && responseObject.has("Account_GetFeaturesResult") && !responseObject.isNull("Account_GetFeaturesResult")) {
                org.json.JSONObject jsonObject = responseObject.getJSONObject("Account_GetFeaturesResult");
                if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == successCode) {

                    if (jsonObject.has("ResultObject") && !jsonObject.isNull("ResultObject")) {

                        org.json.JSONArray jsonArr = jsonObject.getJSONArray("ResultObject");
                        items = new ArrayList<FeatureAccess>();

                        for (int index = 0; index < jsonArr.length(); index++) {
                            org.json.JSONObject jsonInnerObj = jsonArr.getJSONObject(index);

                            FeatureAccess featureAccess = new FeatureAccess();
                            featureAccess.readJson(jsonInnerObj);
                            items.add(featureAccess);
                        }
                    }

                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == pendingCode) {
                        errorMessage = pendingCode + "";
                        success = false;
                    } else if (jsonObject.has("ErrorDescription") && !jsonObject.isNull("ErrorDescription") && !jsonObject.getString("ErrorDescription").isEmpty()) {
                        errorCode = jsonObject.getString("ErrorDescription");
                    }
                }

            }
        } else {
            ex = apiResult.getException();
        }

        ApiResult returnObject = new ApiResult();
        returnObject.setItems(items);
        returnObject.setCode(errorCode);
        returnObject.setMessage(errorMessage);
        returnObject.setException(ex);
        returnObject.setSuccess(success);

        return returnObject;

    }
}
