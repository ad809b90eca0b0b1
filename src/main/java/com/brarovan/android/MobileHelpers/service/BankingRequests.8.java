package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardAlertSetting;
import com.brarovan.android.MobileHelpers.DataInfo.LoginResponse;
import com.brarovan.android.MobileHelpers.DataInfo.CardCharges;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount2;
import com.brarovan.android.MobileHelpers.DataInfo.CounterTriple;
import com.brarovan.android.MobileHelpers.DataInfo.ScaAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.AccountTransferInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardDetailsInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardStatusChangeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CurrencyConversionInfo2;
import com.brarovan.android.MobileHelpers.DataInfo.CountryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceInfo;
import com.brarovan.android.MobileHelpers.constants.RequestType;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {

    public static int scaRequiredCode = 900;
    public static int successCode = 0;
    public static int pendingCode = 993;
    public static int pendingCode2 = 904;
    private String endpointUrl = "";
    private String sessionKey = "";

    public ApiResult getAgreement(CardHolderAccount2 accountInfo) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject info = accountInfo.toJson();
        String strToHash = accountInfo.buildPayload(RequestType.GetAgreement);
        info.put("HashDataString", strToHash);
        info.put("Hash", computeHash(strToHash));
        wrapper.put("objAgreementSearchInfo", info);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Agreement_GetAgreement", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;
        CardCharges cardCharges = null;

        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }
        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("Agreement_GetAgreementResult") && !result.isNull("Agreement_GetAgreementResult")) {
                    JSONObject getAgreementResult = result.getJSONObject("Agreement_GetAgreementResult");
                    if (getAgreementResult.has("ResponseCode") && !getAgreementResult.isNull("ResponseCode") && getAgreementResult.getInt("ResponseCode") == successCode) {
                        if (getAgreementResult.has("ResultObject") && !getAgreementResult.isNull("ResultObject")) {
                            JSONObject obj = getAgreementResult.getJSONObject("ResultObject");
                            cardCharges = new CardCharges();
                            cardCharges.readJson(obj);
                        }
                    } else {
                        if (getAgreementResult.has("ResponseCode") && !getAgreementResult.isNull("ResponseCode") && getAgreementResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (getAgreementResult.has("ErrorDescription") && !getAgreementResult.isNull("ErrorDescription") && !getAgreementResult.getString("ErrorDescription").isEmpty()) {
                                errors = getAgreementResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setResponse(cardCharges);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);
        return ob;
    }

    public ApiResult verifyAppVersion(CounterTriple version) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = new JSONObject();
        the_json.put("MobileGroupId", version.getCountOne().toString());
        the_json.put("MobileAppVersionID", version.getCountTwo().toString());
        the_json.put("DeviceTypeID", version.getCountThree().toString());
        the_json.put("SchemeCode", version.getSchemeCode());

        String strToHash = version.buildPayload(RequestType.VerifyAppVersion);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objAppVersionInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Application_VerifyAppVersion", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;
        int code = successCode;

        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }
        if (isSuccessful) {
            JSONObject result = out.getResponse();


            if (result != null) {
                if (result.has("Application_VerifyAppVersionResult") && !result.isNull("Application_VerifyAppVersionResult")) {
                    JSONObject verifyAppVersionResult = result.getJSONObject("Application_VerifyAppVersionResult");
                    if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == successCode) {
                        code = verifyAppVersionResult.getInt("ResponseCode");
                    } else {
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (verifyAppVersionResult.has("ErrorDescription") && !verifyAppVersionResult.isNull("ErrorDescription") && !verifyAppVersionResult.getString("ErrorDescription").isEmpty()) {
                                errors = verifyAppVersionResult.getString("ErrorDescription");
                            }
                        }
                    }
                    code = verifyAppVersionResult.getInt("ResponseCode");
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setMessage(code + "");
        ob.setException(exp);
        ob.setSuccess(isSuccessful);
        return ob;
    }

    public ApiResult authorize(ScaAuthInfo info) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = info.toJson();

        String strToHash = info.buildPayload(RequestType.Authorize);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objAuthorizeInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Authorize", wrapper);

        boolean isSuccessful = false;
        String responseCode = "", transactionReferenceNo = "";
        int code = -1;
        String errors = "";
        Exception exp = null;
        ScaInfo scaInfoObject = null;

        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("AuthorizeResult") && !result.isNull("AuthorizeResult")) {
                    JSONObject verifyAppVersionResult = result.getJSONObject("AuthorizeResult");
                    if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode")) {
                        code = verifyAppVersionResult.getInt("ResponseCode");
                    }

                    if (verifyAppVersionResult.has("SCAInfo") && !verifyAppVersionResult.isNull("SCAInfo")) {
                        scaInfoObject = new ScaInfo();
                        JSONObject scaInfo = verifyAppVersionResult.getJSONObject("SCAInfo");
                        scaInfoObject.updateFromJson(scaInfo);
                    }

                    if (code != successCode) {
                        if (code == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (verifyAppVersionResult.has("ErrorDescription") && !verifyAppVersionResult.isNull("ErrorDescription") && !verifyAppVersionResult.getString("ErrorDescription").isEmpty()) {
                                errors = verifyAppVersionResult.getString("ErrorDescription");
                            }
                        }
                    }
                    if (verifyAppVersionResult.has("TransactionReferenceNo") && !verifyAppVersionResult.isNull("TransactionReferenceNo")) {
                        transactionReferenceNo = verifyAppVersionResult.getString("TransactionReferenceNo");
                    }
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);
        ob.setIndex(code);
        ob.setResponse(scaInfoObject);
        ob.setDetail(transactionReferenceNo);

        return ob;
    }

    public ApiResult deleteBankAccount(AccountTransferInfo info) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = info.toJson();
        String strToHash = info.buildPayload(RequestType.DeleteBankAccount);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objBankDetailSearchMinInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Account_DeleteBankAccount", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;
        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("Account_DeleteBankAccountResult") && !result.isNull("Account_DeleteBankAccountResult")) {
                    JSONObject verifyAppVersionResult = result.getJSONObject("Account_DeleteBankAccountResult");
                    if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == successCode) {

                    } else {

                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (verifyAppVersionResult.has("ErrorDescription") && !verifyAppVersionResult.isNull("ErrorDescription") && !verifyAppVersionResult.getString("ErrorDescription").isEmpty()) {
                                errors = verifyAppVersionResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);
        return ob;
    }

    public ApiResult activateCard(CardDetailsInfo cardInfo) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = cardInfo.toJson();

        String strToHash = cardInfo.buildPayload(RequestType.Card_Activate);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Card_Activate", wrapper);


        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;


        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("Card_ActivateResult") && !result.isNull("Card_ActivateResult")) {
                    JSONObject verifyAppVersionResult = result.getJSONObject("Card_ActivateResult");

                    if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == successCode) {

                    } else {
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (verifyAppVersionResult.has("ErrorDescription") && !verifyAppVersionResult.isNull("ErrorDescription") && !verifyAppVersionResult.getString("ErrorDescription").isEmpty()) {
                                errors = verifyAppVersionResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }


        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);


        return ob;
    }

    public ApiResult changeCardStatus(CardStatusChangeInfo info) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = new JSONObject();
        the_json.put("CardID", info.getCardId().toString());
        the_json.put("NewCardStatus", info.getNewCardStatus());
        the_json.put("SchemeCode", info.getSchemeCode());

        String strToHash = info.buildPayload(RequestType.ChangeCardStatus);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Card_ChangeStatus", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;

        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("Card_ChangeStatusResult") && !result.isNull("Card_ChangeStatusResult")) {
                    JSONObject verifyAppVersionResult = result.getJSONObject("Card_ChangeStatusResult");
                    if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == successCode) {

                    } else {
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (verifyAppVersionResult.has("ErrorDescription") && !verifyAppVersionResult.isNull("ErrorDescription") && !verifyAppVersionResult.getString("ErrorDescription").isEmpty()) {
                                errors = verifyAppVersionResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);

        return ob;
    }

    public ApiResult convertCurrency(CurrencyConversionInfo2 info) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = info.toJson();


        String strToHash = info.buildPayload(RequestType.ConvertCurrency);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objMoneyConversionInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Currency_GetConvertedAmount", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;
        CurrencyConversionInfo2 currencyConversionInfo = null;


        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("Currency_GetConvertedAmountResult") && !result.isNull("Currency_GetConvertedAmountResult")) {
                    JSONObject getConvertedAmountResult = result.getJSONObject("Currency_GetConvertedAmountResult");
                    if (getConvertedAmountResult.has("ResponseCode") && !getConvertedAmountResult.isNull("ResponseCode") && getConvertedAmountResult.getInt("ResponseCode") == successCode) {
                        if (getConvertedAmountResult.has("ResultObject") && !getConvertedAmountResult.isNull("ResultObject")) {
                            JSONObject obj2 = getConvertedAmountResult.getJSONObject("ResultObject");
                            currencyConversionInfo = new CurrencyConversionInfo2();
                            currencyConversionInfo.populateFromJson(obj2);
                        }
                    } else {
                        if (getConvertedAmountResult.has("ResponseCode") && !getConvertedAmountResult.isNull("ResponseCode") && getConvertedAmountResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (getConvertedAmountResult.has("ErrorDescription") && !getConvertedAmountResult.isNull("ErrorDescription") && !getConvertedAmountResult.getString("ErrorDescription").isEmpty()) {
                                errors = getConvertedAmountResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setResponse(currencyConversionInfo);
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);

        return ob;
    }

    public ApiResult getTemporaryToken(DeviceInfo info) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = new JSONObject();
        the_json.put("DeviceToken", info.getTemporaryToken());
        the_json.put("DeviceType", info.getDeviceData());
        the_json.put("CardHolderID", info.getDeviceId().toString());

        String strToHash = info.buildPayload(RequestType.GetTemporaryToken);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        // This request is sent without the common request header
        wrapper.put("objDeviceInfo", the_json);

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "GetTemporaryToken", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;
        LoginResponse loginResponse = null;


        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("GetTemporaryTokenResult") && !result.isNull("GetTemporaryTokenResult")) {
                    JSONObject getConvertedAmountResult = result.getJSONObject("GetTemporaryTokenResult");
                    if (getConvertedAmountResult.has("ResponseCode") && !getConvertedAmountResult.isNull("ResponseCode") && getConvertedAmountResult.getInt("ResponseCode") == successCode) {
                        if (getConvertedAmountResult.has("ResultObject") && !getConvertedAmountResult.isNull("ResultObject")) {
                            JSONObject resultObject = getConvertedAmountResult.getJSONObject("ResultObject");
                            loginResponse = new LoginResponse();
                            loginResponse.populateFromJson(resultObject);
                        }
                    } else {
                        if (getConvertedAmountResult.has("ResponseCode") && !getConvertedAmountResult.isNull("ResponseCode") && getConvertedAmountResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (getConvertedAmountResult.has("ErrorDescription") && !getConvertedAmountResult.isNull("ErrorDescription") && !getConvertedAmountResult.getString("ErrorDescription").isEmpty()) {
                                errors = getConvertedAmountResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }


        ApiResult ob = new ApiResult();
        ob.setResponse(loginResponse);
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);

        return ob;
    }

    public ApiResult updateSmsAlerts(ArrayList<CardAlertSetting> alerts) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONArray arr = new JSONArray();
        for (CardAlertSetting info : alerts) {
            JSONObject the_json = info.toJson(RequestType.CardHolder_UpdateSMSAlerts);
            String strToHash = info.buildPayload(RequestType.CardHolder_UpdateSMSAlerts);
            the_json.put("HashDataString", strToHash);
            the_json.put("Hash", computeHash(strToHash));
            arr.put(the_json);
        }
        wrapper.put("objSMSAlertsSearchInfo", arr);
        wrapper.put("objRequestInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "CardHolder_UpdateSMSAlerts", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;

        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("CardHolder_UpdateSMSAlertsResult") && !result.isNull("CardHolder_UpdateSMSAlertsResult")) {
                    JSONObject verifyAppVersionResult = result.getJSONObject("CardHolder_UpdateSMSAlertsResult");
                    if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == successCode) {

                    } else {
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (verifyAppVersionResult.has("ErrorDescription") && !verifyAppVersionResult.isNull("ErrorDescription") && !verifyAppVersionResult.getString("ErrorDescription").isEmpty()) {
                                errors = verifyAppVersionResult.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }


        ApiResult ob = new ApiResult();
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);
        return ob;
    }

    public ApiResult getBankPaymentRecipientCountries() throws JSONException {
        JSONObject wrapper = new JSONObject();
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.send(endpointUrl, "Scheme_GetBankPaymentRecipientCountryList", wrapper);

        boolean isSuccessful = false;
        String responseCode = "";
        String errors = "";
        Exception exp = null;
        ArrayList<CountryInfo> data = null;

        if (out.getException() == null) {
            isSuccessful = true;
        } else {
            exp = out.getException();
        }

        if (isSuccessful) {
            JSONObject result = out.getResponse();
            if (result != null) {
                if (result.has("Scheme_GetBankPaymentRecipientCountryListResult") && !result.isNull("Scheme_GetBankPaymentRecipientCountryListResult")) {
                    JSONObject resultObj = result.getJSONObject("Scheme_GetBankPaymentRecipientCountryListResult");
                    if (resultObj.has("ResponseCode") && !resultObj.isNull("ResponseCode") && resultObj.getInt("ResponseCode") == successCode) {
                        if (resultObj.has("ResultObject") && !resultObj.isNull("ResultObject")) {
                            data = new ArrayList<>();
                            JSONArray arr = resultObj.getJSONArray("ResultObject");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject temp = arr.getJSONObject(i);
                                CountryInfo countryInfo = new CountryInfo();
                                countryInfo.populateFromJson(temp);
                                data.add(countryInfo);
                            }
                        }
                    } else {
                        if (resultObj.has("ResponseCode") && !resultObj.isNull("ResponseCode") && resultObj.getInt("ResponseCode") == pendingCode) {
                            isSuccessful = false;
                            responseCode = pendingCode + "";
                        } else {
                            if (resultObj.has("ErrorDescription") && !resultObj.isNull("ErrorDescription") && !resultObj.getString("ErrorDescription").isEmpty()) {
                                errors = resultObj.getString("ErrorDescription");
                            }
                        }
                    }
                }
            }
        } else {
            exp = out.getException();
        }

        ApiResult ob = new ApiResult();
        ob.setItems(data);
        ob.setCode(errors);
        ob.setMessage(responseCode);
        ob.setException(exp);
        ob.setSuccess(isSuccessful);
        return ob;
    }
}
