package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.AuthTokens;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ActivationRequest;
import com.brarovan.android.MobileHelpers.DataInfo.AgreementAccount;
import com.brarovan.android.MobileHelpers.DataInfo.CardAlertSetting;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount;
import com.brarovan.android.MobileHelpers.DataInfo.CurrencyConversionInfo;
import com.brarovan.android.MobileHelpers.DataInfo.PasswordRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScheduleFrequency;
import com.brarovan.android.MobileHelpers.DataInfo.SchemeCodeData;
import com.brarovan.android.MobileHelpers.DataInfo.TopupFeeOption;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {

    private String endpointUrl = "";
    private String sessionKey = "";

    public static int successCode;
    public static int scaRequiredCode = 900;

    public static int pendingCode = 993;
    public static int pendingCode2 = 904;

    public ApiResult getQuickConversion(CurrencyConversionInfo convInfo) throws JSONException {
        JSONObject objConvInfo = new JSONObject();
        objConvInfo.put("ConversionInformation", convInfo.getConversionInformation());
        objConvInfo.put("ConversionChargePercent", String.format("%.2f", convInfo.getConversionChargePercent()));
        objConvInfo.put("ConversionRate", String.format("%.2f", convInfo.getConversionRate()));
        objConvInfo.put("FromAmount", String.format("%.2f", convInfo.getFromAmount()));
        objConvInfo.put("FromCurrency", convInfo.getFromCurrency());
        objConvInfo.put("SchemeCode", convInfo.getSchemeCode());
        objConvInfo.put("ToAmount", String.format("%.2f", convInfo.getToAmount()));
        objConvInfo.put("ToCurrency", convInfo.getToCurrency());
        String hashString = convInfo.buildPayload(ServiceOperation.GetQuickMoneyConversion);
        objConvInfo.put("HashDataString", hashString);
        String computedHash = computeHash(hashString);
        objConvInfo.put("Hash", computedHash);

        JSONObject body = new JSONObject();
        body.put("objMoneyConversionInfo", objConvInfo);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "Currency_GetQuickConvertedAmount", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;
        CurrencyConversionInfo result = null;

        exc = responseObj.getException();
        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("Currency_GetQuickConvertedAmountResult") && !wrapper.isNull("Currency_GetQuickConvertedAmountResult")) {
                JSONObject reqData = wrapper.getJSONObject("Currency_GetQuickConvertedAmountResult");

                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == successCode) {

                    if (reqData.has("ResultObject") && !reqData.isNull("ResultObject")) {
                        JSONObject convertedInfo = reqData.getJSONObject("ResultObject");
                        result = new CurrencyConversionInfo();
                        result.updateFromJson(convertedInfo);
                    }
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else {
                    if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                        code = reqData.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setConversionInfo(result);
        res.setCode(code);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        return res;
    }

    public ApiResult reAuthenticateWithMPin(ActivationRequest pinData) throws JSONException{

        JSONObject body = new JSONObject();
        JSONObject objAuthInfo = pinData.toJson();

        String hashData =  pinData.buildPayload(ServiceOperation.ReAuthenticateWithMPin);
        objAuthInfo.put("HashDataString", hashData);

        String computedHash = computeHash(hashData);

        objAuthInfo.put("Hash", computedHash);

        body.put("objReAuthenticateWithMPinInfo", objAuthInfo);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "ReAuthenticateWithMPin", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("ReAuthenticateWithMPinResult") && !wrapper.isNull("ReAuthenticateWithMPinResult")) {
                JSONObject reqData = wrapper.getJSONObject("ReAuthenticateWithMPinResult");
                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == successCode) {
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.getString("ErrorDescription");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setCode(code);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        res.setIndex(-1);
        return res;

    }

    public ApiResult reAuthenticate(PasswordRequest pwData) throws JSONException{

        JSONObject body = new JSONObject();
        JSONObject objAuthInfo = pwData.toJson();

        String hashData =  pwData.buildPayload(ServiceOperation.ReAuthenticate);
        objAuthInfo.put("HashDataString", hashData);

        String computedHash = computeHash(hashData);

        objAuthInfo.put("Hash", computedHash);

        body.put("objReAuthenticationInfo", objAuthInfo);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "ReAuthenticate", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("ReAuthenticateResult") && !wrapper.isNull("ReAuthenticateResult")) {
                JSONObject reqData = wrapper.getJSONObject("ReAuthenticateResult");
                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == successCode) {
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.getString("ErrorDescription");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setCode(code);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        res.setIndex(-1);
        return res;

    }

    public ApiResult regenerateSca(ScaInfo scaInfo) throws JSONException {

        JSONObject body = new JSONObject();
        JSONObject objScaInfo = scaInfo.toJson();

        String hashData =  scaInfo.buildPayload(ServiceOperation.RegenerateSCA);
        objScaInfo.put("HashDataString", hashData);

        String computedHash = computeHash(hashData);

        objScaInfo.put("Hash", computedHash);

        body.put("objSCAInfo", objScaInfo);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "RegenerateSCA", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;
        ScaInfo regeneratedSca = null;
        int responseCode = -1;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("RegenerateSCAResult") && !wrapper.isNull("RegenerateSCAResult")) {
                JSONObject reqData = wrapper.getJSONObject("RegenerateSCAResult");

                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode")) {
                    responseCode = reqData.getInt("ResponseCode");
                }

                if ( responseCode == successCode ) {

                    if (reqData.has("SCAInfo") && !reqData.isNull("SCAInfo")) {
                        regeneratedSca = new ScaInfo();
                        if (reqData.has("RequestID") && !reqData.isNull("RequestID")) {
                            regeneratedSca.setScaDescription(reqData.getString("RequestID"));
                        }
                        JSONObject scaData = reqData.getJSONObject("SCAInfo");
                        regeneratedSca.updateFromJson(scaData);
                    }
                } else if (responseCode == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.getString("ErrorDescription");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setCode(code);
        res.setDataInfo((BaseDataInfo) regeneratedSca);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        res.setIndex(responseCode);
        return res;

    }


    public ApiResult regenerateScaWithToken(ScaInfo scaInfo, AuthTokens authTokens) throws JSONException {

        JSONObject body = new JSONObject();
        JSONObject objScaInfo = scaInfo.toJson();

        String hashData =  scaInfo.buildPayload(ServiceOperation.RegenerateSCA);
        objScaInfo.put("HashDataString", hashData);

        if (authTokens == null) {
            body.put("objReqInfo", buildRequestHeader());

            String computedHash = computeHash(hashData);

            objScaInfo.put("Hash", computedHash);

        } else {
            // Request header and payload are signed with the given token's security key
            JSONObject reqInfo = new JSONObject();
            try {
                reqInfo.put("Token", authTokens.getAuthToken());
                ArrayList<String> tokenDataList = new ArrayList();
                tokenDataList.add(authTokens.getAuthToken());

                String hashDataStr = AppUtils.joinWithAmpersand(tokenDataList);
                reqInfo.put("HashDataString", hashDataStr);
                reqInfo.put("Hash", signConcat(hashDataStr, authTokens.getAuthSecurityKey()));
                reqInfo.put("RequestHashType", "SHA256");
                body.put("objReqInfo", reqInfo);

                objScaInfo.put("Hash", signConcat(hashData, authTokens.getAuthSecurityKey()));

            } catch (JSONException jsonExc) {

            }
        }

        body.put("objSCAInfo", objScaInfo);

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "RegenerateSCA", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;
        ScaInfo regeneratedSca = null;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("RegenerateSCAResult") && !wrapper.isNull("RegenerateSCAResult")) {
                JSONObject reqData = wrapper.getJSONObject("RegenerateSCAResult");

                if (reqData.has("SCAInfo") && !reqData.isNull("SCAInfo")) {
                    regeneratedSca = new ScaInfo();
                    JSONObject scaData = reqData.getJSONObject("SCAInfo");
                    regeneratedSca.updateFromJson(scaData);
                    code = reqData.getString("ErrorDescription");
                }

                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getString("ResponseCode").equals(String.valueOf(successCode))) {

                    if (reqData.has("ResultObject") && !reqData.isNull("ResultObject")) {

                    }
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getString("ResponseCode").equals(String.valueOf(pendingCode))) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.has("ResultObject") && !reqData.isNull("ResultObject") ? reqData.getJSONObject("ResultObject").getString("ResultMessage").replace("{{DOUBLEQUOTE}}", "\"") : reqData.getString("ErrorDescription");
                }

                if (message.isEmpty() && reqData.has("ResponseCode") && !reqData.isNull("ResponseCode")) {
                    message = reqData.getString("ResponseCode");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setCode(code);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        res.setDataInfo(regeneratedSca);
        return res;

    }

    public ApiResult getSmsAlerts(CardHolderAccount holderData) throws JSONException {

        JSONObject body = new JSONObject();
        JSONObject objBenInfo = holderData.toJson(ServiceOperation.CardHolder_GetSMSAlertsInfo);

        String hashData =  holderData.buildPayload(ServiceOperation.CardHolder_GetSMSAlertsInfo);
        objBenInfo.put("HashDataString", hashData);

        String computedHash = computeHash(hashData);

        objBenInfo.put("Hash", computedHash);

        body.put("objSMSAlertsSearchInfo", objBenInfo);
        body.put("objRequestInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "CardHolder_GetSMSAlertsInfo", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;
        ArrayList result = null;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("CardHolder_GetSMSAlertsInfoResult") && !wrapper.isNull("CardHolder_GetSMSAlertsInfoResult")) {
                JSONObject reqData = wrapper.getJSONObject("CardHolder_GetSMSAlertsInfoResult");

                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == successCode) {

                    if (reqData.has("ResultObject") && !reqData.isNull("ResultObject")) {
                        ArrayList<CardAlertSetting> tempList = new ArrayList<>();
                        result = tempList;
                        JSONArray reqArray = reqData.getJSONArray("ResultObject");
                        for (int i = 0; i < reqArray.length(); i++) {
                            JSONObject reqItem = reqArray.getJSONObject(i);
                            CardAlertSetting item = new CardAlertSetting();
                            item.populateFromJson(reqItem);
                            tempList.add(item);
                        }

                    }
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.getString("ErrorDescription");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setCode(code);
        res.setItems(result);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        return res;
    }

    public ApiResult getSchemeFees(AgreementAccount agreementAccount) throws JSONException {

        JSONObject body = new JSONObject();
        JSONObject objData = agreementAccount.toJson();

        String hashData =  agreementAccount.buildPayload(ServiceOperation.GetFees);
        objData.put("HashDataString", hashData);

        String computedHash = computeHash(hashData);

        objData.put("Hash", computedHash);

        body.put("objSchemeDisplayFeesSearchInfo", objData);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "GetSchemeFeesToDisplay", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;
        ArrayList result = null;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("GetSchemeFeesToDisplayResult") && !wrapper.isNull("GetSchemeFeesToDisplayResult")) {
                JSONObject reqData = wrapper.getJSONObject("GetSchemeFeesToDisplayResult");

                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == successCode) {

                    if (reqData.has("ResultObject") && !reqData.isNull("ResultObject")) {
                        ArrayList<TopupFeeOption> tempList = new ArrayList<>();
                        result = tempList;
                        JSONArray reqArray = reqData.getJSONArray("ResultObject");
                        for (int i = 0; i < reqArray.length(); i++) {
                            JSONObject reqItem = reqArray.getJSONObject(i);
                            TopupFeeOption item = new TopupFeeOption();
                            item.populateFromJson(reqItem);
                            tempList.add(item);
                        }

                    }
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.getString("ErrorDescription");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setCode(code);
        res.setItems(result);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        return res;

    }


    public ApiResult getScheduleFrequency(SchemeCodeData schemeCodeData) throws JSONException {

        JSONObject body = new JSONObject();
        JSONObject objSearchData = schemeCodeData.toJson(ServiceOperation.SO_GetScheduleFrequency);

        String hashData =  schemeCodeData.buildPayload(ServiceOperation.SO_GetScheduleFrequency);
        objSearchData.put("HashDataString", hashData);

        String computedHash = computeHash(hashData);

        objSearchData.put("Hash", computedHash);

        body.put("objSearchInfo", objSearchData);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().invoke(endpointUrl, "SO_GetScheduleFrequency", body);

        boolean success;
        String code = "";
        String message = "";
        Exception exc = null;
        ArrayList result = null;

        exc = responseObj.getException();

        success = responseObj.getException() == null;

        if (success) {
            JSONObject wrapper = responseObj.getResponse();

            if (wrapper != null && wrapper.has("SO_GetScheduleFrequencyResult") && !wrapper.isNull("SO_GetScheduleFrequencyResult")) {
                JSONObject reqData = wrapper.getJSONObject("SO_GetScheduleFrequencyResult");

                if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == successCode) {

                    if (reqData.has("ResultObject") && !reqData.isNull("ResultObject")) {
                        ArrayList<ScheduleFrequency> tempList = new ArrayList<>();
                        result = tempList;
                        JSONArray reqArray = reqData.getJSONArray("ResultObject");
                        for (int i = 0; i < reqArray.length(); i++) {
                            JSONObject reqItem = reqArray.getJSONObject(i);
                            ScheduleFrequency item = new ScheduleFrequency();
                            item.populateFromJson(reqItem);
                            tempList.add(item);
                        }

                    }
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == pendingCode) {
                    message = ("" + pendingCode);
                    success = false;
                } else if (reqData.has("ErrorDescription") && !reqData.isNull("ErrorDescription") && !reqData.getString("ErrorDescription").isEmpty()) {
                    code = reqData.getString("ErrorDescription");
                }
            }
        } else {
            exc = responseObj.getException();
        }

        ApiResult res = new ApiResult();
        res.setItems(result);
        res.setCode(code);
        res.setMessage(message);
        res.setException(exc);
        res.setSuccess(success);
        return res;

    }
}
