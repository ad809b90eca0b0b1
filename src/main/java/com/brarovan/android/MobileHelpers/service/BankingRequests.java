package com.brarovan.android.MobileHelpers.service;

import android.content.Context;
import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.CallbackRequest;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MaintenanceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionSearchRequest;
import com.brarovan.android.MobileHelpers.DataInfo.Announcement;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitPayment;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {
    public static int successCode;
     public static int scaRequiredCode = 900;
     public static int pendingCode = 993;
     public static int pendingCode2 = 904;

    private String endpointUrl = "";
    private String sessionKey = "";
    private String secretKey = "";

    public BankingRequests(String baseUrl, String sessionToken, String apiKey) {
        this.endpointUrl = baseUrl;
        this.sessionKey = sessionToken;
        this.secretKey = apiKey;
    }

    // Hashes the payload together with the secret key.
    private String computeHash(String payload) {
        return AppUtils.sha256Hex(payload + this.secretKey);
    }

    private String signConcat(String partA, String partB) {
        return AppUtils.sha256Hex(partA + partB);
    }

    private JSONObject buildRequestHeader() {
        JSONObject requestHeader = new JSONObject();
        try {
            requestHeader.put("Token", this.sessionKey);
            ArrayList<String> elements = new ArrayList<>();
            elements.add(this.sessionKey);
            String payload = AppUtils.joinWithAmpersand(elements);

            requestHeader.put("HashDataString", payload);
            requestHeader.put("Hash", computeHash(payload));
            requestHeader.put("RequestHashType", "SHA256");
        } catch (JSONException e) {
        }
        return requestHeader;
    }

    public ApiResult logout() throws JSONException {
        String responseCode = "";
        boolean isSuccess = false;
        Exception exception = null;
        JSONObject jsonResponse;

        JSONObject requestJson = buildRequestHeader();
        ServiceResponse result = new ServiceClient().call(this.endpointUrl, "Logout", requestJson);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("LogoutResult")) {
                    JSONObject logoutJson = jsonResponse.getJSONObject("LogoutResult");
                    if (logoutJson.has("ResponseCode") && !logoutJson.isNull("ResponseCode")) {
                        int responseCodeValue = logoutJson.getInt("ResponseCode");
                        if (responseCodeValue != successCode) {
                            responseCode = logoutJson.getString("ErrorDescription");
                        }

                    } else {
                        responseCode = logoutJson.getString("ErrorDescription");
                    }


                }

            }
        } else {
            exception = result.getException();
        }

        ApiResult maintenanceResult = new ApiResult();
        maintenanceResult.setMaintenanceInfo((MaintenanceInfo) null);
        maintenanceResult.setCode(responseCode);
        maintenanceResult.setException(exception);
        maintenanceResult.setSuccess(isSuccess);
        return maintenanceResult;
    }

    public ApiResult getAnnouncementsToDisplay(AccessChangeRequest request) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        ArrayList<Announcement> announcementsList = null;
        Exception exception = null;
        ServiceResponse result = null;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSettingsRequest = new JSONObject();
        jsonSettingsRequest.put("SchemeCode", request.getSchemeCode());
        jsonSettingsRequest.put("UserName", request.getAccountNumber());
        jsonRequest.put("objCredentialInfo", jsonSettingsRequest);
        jsonRequest.put("objReqInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "GetAnnouncementToDisplay", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("GetAnnouncementToDisplayResult") && !jsonResponse.isNull("GetAnnouncementToDisplayResult")) {
                    JSONObject getAnnouncementToDisplayJson = jsonResponse.getJSONObject("GetAnnouncementToDisplayResult");
                    if (getAnnouncementToDisplayJson.has("ResponseCode") && !getAnnouncementToDisplayJson.isNull("ResponseCode") && getAnnouncementToDisplayJson.getInt("ResponseCode") == successCode) {
                        if (getAnnouncementToDisplayJson.has("ResultObject") && !getAnnouncementToDisplayJson.isNull("ResultObject")) {
                            announcementsList = new ArrayList<>();
                            JSONArray jsonAray = getAnnouncementToDisplayJson.getJSONArray("ResultObject");
                            for (int i = 0; i < jsonAray.length(); i++) {
                                JSONObject announcementJson = jsonAray.getJSONObject(i);
                                Announcement announcement = new Announcement();
                                announcement.readJson(announcementJson);
                                announcementsList.add( announcement);
                            }
                        }

                    } else if (getAnnouncementToDisplayJson.has("ResponseCode") && !getAnnouncementToDisplayJson.isNull("ResponseCode") && getAnnouncementToDisplayJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (getAnnouncementToDisplayJson.has("ErrorDescription") && !getAnnouncementToDisplayJson.isNull("ErrorDescription") && !getAnnouncementToDisplayJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = getAnnouncementToDisplayJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult announcementResult = new ApiResult();
        announcementResult.setItems(announcementsList);
        announcementResult.setCode(responseCode);
        announcementResult.setMessage(message);
        announcementResult.setException(exception);
        announcementResult.setSuccess(isSuccess);
        return announcementResult;
    }

    public ApiResult getMobileSettings(AccessChangeRequest request, ContisMobileApp app) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        ArrayList items = null;
        Exception exception = null;
        ServiceResponse result;
        JSONObject responseJson;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSettingsRequest = new JSONObject();
        jsonSettingsRequest.put("SchemeCode", request.getSchemeCode());
        jsonSettingsRequest.put("LanguageId", "1");
        jsonRequest.put("objSchemeSettingValueInfo", jsonSettingsRequest);
        jsonRequest.put("objReqInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "Application_GetMobileSettings", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            responseJson = result.getResponse();
            if (responseJson != null) {
                if (responseJson.has("Application_GetMobileSettingsResult") && !responseJson.isNull("Application_GetMobileSettingsResult")) {
                    JSONObject mobileSettingsJson = responseJson.getJSONObject("Application_GetMobileSettingsResult");
                    if (mobileSettingsJson.has("ResponseCode") && !mobileSettingsJson.isNull("ResponseCode") && mobileSettingsJson.getInt("ResponseCode") == successCode) {
                        if (mobileSettingsJson.has("ResultObject") && !mobileSettingsJson.isNull("ResultObject")) {
                            items = new ArrayList<>();
                            JSONArray jsonArray = mobileSettingsJson.getJSONArray("ResultObject");

                            AppDatabase database = AppDatabase.getInstance(app);
                            database.saveSchemeSettings(jsonArray);

                            items = database.loadSchemeSettings();

                            app.saveMenuVersion();
                        }

                    } else if (mobileSettingsJson.has("ResponseCode") && !mobileSettingsJson.isNull("ResponseCode") && mobileSettingsJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (mobileSettingsJson.has("ErrorDescription") && !mobileSettingsJson.isNull("ErrorDescription") && !mobileSettingsJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = mobileSettingsJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult mobileSettingsResult = new ApiResult();
        mobileSettingsResult.setItems(items);
        mobileSettingsResult.setCode(responseCode);
        mobileSettingsResult.setMessage(message);
        mobileSettingsResult.setException(exception);
        mobileSettingsResult.setSuccess(isSuccess);
        return mobileSettingsResult;
    }

    public ApiResult getDirectDebitPaymentDetail(DirectDebitInstruction directDebitPaymentRequest) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        ArrayList items = null;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonDebitRequest = directDebitPaymentRequest.toJson();
        String hashPayload = directDebitPaymentRequest.buildPayload(ServiceOperation.DirectDebit_GetPaymentDetail);
        jsonDebitRequest.put("HashDataString", hashPayload);
        jsonDebitRequest.put("Hash", computeHash(hashPayload));
        jsonRequest.put("objDirectDebitSearchInfo", jsonDebitRequest);
        jsonRequest.put("objRequestInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "DirectDebit_GetPaymentDetail", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("DirectDebit_GetPaymentDetailResult") && !jsonResponse.isNull("DirectDebit_GetPaymentDetailResult")) {
                    JSONObject paymentDetailJson = jsonResponse.getJSONObject("DirectDebit_GetPaymentDetailResult");
                    if (paymentDetailJson.has("ResponseCode") && !paymentDetailJson.isNull("ResponseCode") && paymentDetailJson.getInt("ResponseCode") == successCode) {
                        if (paymentDetailJson.has("ResultObject") && !paymentDetailJson.isNull("ResultObject")) {
                            items = new ArrayList<>();
                            JSONArray jsonArray = paymentDetailJson.getJSONArray("ResultObject");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject paymentJson = jsonArray.getJSONObject(i);
                                DirectDebitPayment payment = new DirectDebitPayment();
                                payment.loadFromJson( paymentJson);
                                items.add( payment);
                            }
                        }

                    } else if (paymentDetailJson.has("ResponseCode") && !paymentDetailJson.isNull("ResponseCode") && paymentDetailJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (paymentDetailJson.has("ErrorDescription") && !paymentDetailJson.isNull("ErrorDescription") && !paymentDetailJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = paymentDetailJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult paymentDetailResult = new ApiResult();
        paymentDetailResult.setItems(items);
        paymentDetailResult.setCode(responseCode);
        paymentDetailResult.setMessage(message);
        paymentDetailResult.setException(exception);
        paymentDetailResult.setSuccess(isSuccess);
        return paymentDetailResult;
    }

    public ApiResult getDirectDebitInstructions(DirectDebitUpdateRequest request) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        ArrayList items = null;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonDirectDebitRequest = request.toJson();
        String hashPayload = request.buildPayload(ServiceOperation.DirectDebitGetInstructions);
        jsonDirectDebitRequest.put("HashDataString", hashPayload);
        jsonDirectDebitRequest.put("Hash", computeHash(hashPayload));
        jsonRequest.put("objDirectDebitSearchInfo", jsonDirectDebitRequest);
        jsonRequest.put("objRequestInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "DirectDebit_GetInstructions", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("DirectDebit_GetInstructionsResult") && !jsonResponse.isNull("DirectDebit_GetInstructionsResult")) {
                    JSONObject instructionsJson = jsonResponse.getJSONObject("DirectDebit_GetInstructionsResult");
                    if (instructionsJson.has("ResponseCode") && !instructionsJson.isNull("ResponseCode") && instructionsJson.getInt("ResponseCode") == successCode) {
                        if (instructionsJson.has("ResultObject") && !instructionsJson.isNull("ResultObject")) {
                            items = new ArrayList();
                            JSONArray jsonArray = instructionsJson.getJSONArray("ResultObject");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject instructionJson = jsonArray.getJSONObject(i);
                                DirectDebitInstruction3 instruction = new DirectDebitInstruction3();
                                instruction.loadFromJson(instructionJson);
                                items.add( instruction);
                            }
                        }

                    } else if (instructionsJson.has("ResponseCode") && !instructionsJson.isNull("ResponseCode") && instructionsJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (instructionsJson.has("ErrorDescription") && !instructionsJson.isNull("ErrorDescription") && !instructionsJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = instructionsJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult instructionsResult = new ApiResult();
        instructionsResult.setItems(items);
        instructionsResult.setCode(responseCode);
        instructionsResult.setMessage(message);
        instructionsResult.setException(exception);
        instructionsResult.setSuccess(isSuccess);
        return instructionsResult;
    }

    public ApiResult enquireCardHolder(CallbackRequest request) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonCallbackRequest = request.toJson();
        String hashPayload = request.buildPayload(ServiceOperation.Enquiry);
        jsonCallbackRequest.put("HashDataString", hashPayload);
        jsonCallbackRequest.put("Hash", computeHash(hashPayload));
        jsonRequest.put("objEnquiryInfo", jsonCallbackRequest);
        jsonRequest.put("objReqInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "CardHolder_Enquiry", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("CardHolder_EnquiryResult") && !jsonResponse.isNull("CardHolder_EnquiryResult")) {
                    JSONObject enquiryJson = jsonResponse.getJSONObject("CardHolder_EnquiryResult");
                    if (enquiryJson.has("ResponseCode") && !enquiryJson.isNull("ResponseCode") && enquiryJson.getInt("ResponseCode") == successCode) {
                    } else if (enquiryJson.has("ResponseCode") && !enquiryJson.isNull("ResponseCode") && enquiryJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (enquiryJson.has("ErrorDescription") && !enquiryJson.isNull("ErrorDescription") && !enquiryJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = enquiryJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult enquiryResult = new ApiResult();
        enquiryResult.setCode(responseCode);
        enquiryResult.setMessage(message);
        enquiryResult.setException(exception);
        enquiryResult.setSuccess(isSuccess);
        return enquiryResult;
    }

    public ApiResult postError(TransactionSearchRequest request) throws JSONException {
        String responseCode = "";
        String message = "";
        int successCode = this.successCode;
        boolean isSuccess = false;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonErrorInfo = new JSONObject();
        jsonErrorInfo.put("CardHolderID", request.getTransactionType().toString());
        jsonErrorInfo.put("DeviceInfo", request.getAccountNumber());
        jsonErrorInfo.put("ErrorDetails", request.getSortCode());
        jsonErrorInfo.put("ErrorMessage", request.getCurrencyCode());
        if (!request.getDate().equals(AppUtils.getMinDate())) {
            jsonErrorInfo.put("GeneratedDate",  AppUtils.toJsonDate(request.getDate()));
        }
        jsonErrorInfo.put("MemoryInfo", request.getDescription());
        jsonErrorInfo.put("MobileNumber", request.getStatus());
        jsonErrorInfo.put("Version",request.getChannel());
        String hashPayload = request.buildPayload(ServiceOperation.PostError);
        jsonErrorInfo.put("HashDataString", hashPayload);
        jsonErrorInfo.put("Hash", computeHash(hashPayload));
        jsonRequest.put("objInfo", jsonErrorInfo);
        jsonRequest.put("objReqInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "Application_PostError", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("Application_PostErrorResult") && !jsonResponse.isNull("Application_PostErrorResult")) {
                    JSONObject postErrorJson = jsonResponse.getJSONObject("Application_PostErrorResult");
                    if (postErrorJson.has("ResponseCode") && !postErrorJson.isNull("ResponseCode") && postErrorJson.getInt("ResponseCode") == successCode) {
                    } else if (postErrorJson.has("ResponseCode") && !postErrorJson.isNull("ResponseCode") && postErrorJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (postErrorJson.has("ErrorDescription") && !postErrorJson.isNull("ErrorDescription") && !postErrorJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = postErrorJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult postErrorResult = new ApiResult();
        postErrorResult.setCode(responseCode);
        postErrorResult.setMessage(message);
        postErrorResult.setException(exception);
        postErrorResult.setSuccess(isSuccess);
        return postErrorResult;
    }

    public ApiResult getCardHolderDetail(ServiceRequest request) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        CardHolder cardHolderInfo = null;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonCardHolderRequest = request.toJson(ServiceOperation.GetCardHolderDetail);
        String hashPayload = request.buildPayload(ServiceOperation.GetCardHolderDetail);
        jsonCardHolderRequest.put("HashDataString", hashPayload);
        jsonCardHolderRequest.put("Hash", computeHash(hashPayload));
        jsonRequest.put("objCardHolderSearchInfo", jsonCardHolderRequest);
        jsonRequest.put("objReqInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "CardHolder_GetInfo", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("CardHolder_GetInfoResult") && !jsonResponse.isNull("CardHolder_GetInfoResult")) {
                    JSONObject cardHolderJson = jsonResponse.getJSONObject("CardHolder_GetInfoResult");
                    if (cardHolderJson.has("ResponseCode") && !cardHolderJson.isNull("ResponseCode") && cardHolderJson.getInt("ResponseCode") == successCode) {
                        if (cardHolderJson.has("ResultObject") && !cardHolderJson.isNull("ResultObject")) {
                            JSONObject cardHolderDataJson = cardHolderJson.getJSONObject("ResultObject");
                            cardHolderInfo = new CardHolder();
                            cardHolderInfo.fromJson(cardHolderDataJson);
                        }

                    } else if (cardHolderJson.has("ResponseCode") && !cardHolderJson.isNull("ResponseCode") && cardHolderJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (cardHolderJson.has("ErrorDescription") && !cardHolderJson.isNull("ErrorDescription") && !cardHolderJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = cardHolderJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult cardHolderResult = new ApiResult();
        cardHolderResult.setCardHolder(cardHolderInfo);
        cardHolderResult.setCode(responseCode);
        cardHolderResult.setMessage(message);
        cardHolderResult.setException(exception);
        cardHolderResult.setSuccess(isSuccess);
        return cardHolderResult;
    }

    public ApiResult lookupAccounts(ServiceRequest request, Context context) throws JSONException {
        String responseCode = "";
        String message = "";
        boolean isSuccess = false;
        ArrayList items = null;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearchInfo = request.toJson(ServiceOperation.AccountSearchInfo);
        String hashPayload = request.buildPayload(ServiceOperation.AccountSearchInfo);
        jsonSearchInfo.put("HashDataString", hashPayload);
        jsonSearchInfo.put("Hash", computeHash(hashPayload));
        jsonRequest.put("objGetInfo", jsonSearchInfo);
        jsonRequest.put("objReqInfo", buildRequestHeader());
        result = new ServiceClient().call(this.endpointUrl, "CardHolder_Lookup_GetInfo", jsonRequest);
        exception = result.getException();
        if (result.getException() == null) {
            isSuccess = true;
            jsonResponse = result.getResponse();
            if (jsonResponse != null) {
                if (jsonResponse.has("CardHolder_Lookup_GetInfoResult") && !jsonResponse.isNull("CardHolder_Lookup_GetInfoResult")) {
                    JSONObject lookupResultJson = jsonResponse.getJSONObject("CardHolder_Lookup_GetInfoResult");
                    if (lookupResultJson.has("ResponseCode") && !lookupResultJson.isNull("ResponseCode") && lookupResultJson.getInt("ResponseCode") == successCode) {
                        if (lookupResultJson.has("ResultObject") && !lookupResultJson.isNull("ResultObject")) {
                            items = new ArrayList<>();
                            JSONArray jsonArray = lookupResultJson.getJSONArray("ResultObject");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject accountJson = jsonArray.getJSONObject(i);
                                CardHolder cardHolder = new CardHolder();
                                cardHolder.fromJson(accountJson);
                                items.add(cardHolder);
                            }
                        } else {
                            responseCode = ResourceHelper.getString(context.getResources(), R.string.COMMON_ERROR_NO_ACCOUNTS);
                        }

                    } else if (lookupResultJson.has("ResponseCode") && !lookupResultJson.isNull("ResponseCode") && lookupResultJson.getInt("ResponseCode") == pendingCode) {
                        isSuccess = false;
                        message = "" + pendingCode;
                    } else if (lookupResultJson.has("ErrorDescription") && !lookupResultJson.isNull("ErrorDescription") && !lookupResultJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = lookupResultJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult lookupResult = new ApiResult();
        lookupResult.setItems(items);
        lookupResult.setCode(responseCode);
        lookupResult.setMessage(message);
        lookupResult.setException(exception);
        lookupResult.setSuccess(isSuccess);
        return lookupResult;
    }

}
