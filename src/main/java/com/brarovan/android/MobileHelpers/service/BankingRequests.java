package com.brarovan.android.MobileHelpers.service;

import android.content.Context;
import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.CallbackRequest;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MaintenanceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ErrorReport;
import com.brarovan.android.MobileHelpers.DataInfo.Announcement;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitPayment;
import com.brarovan.android.MobileHelpers.DataInfo.BankDetails;
import com.brarovan.android.MobileHelpers.DataInfo.LoginRequest;
import com.brarovan.android.MobileHelpers.DataInfo.AuthTokens;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceTokenRequest;
import com.brarovan.android.MobileHelpers.DataInfo.QuickBalanceAccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.QuickBalanceAccountsRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MPinChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MobileLoginRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.LoyaltyRetailer;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyRequestInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.PackageChangeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.PushRegistration;
import com.brarovan.android.MobileHelpers.DataInfo.RequestIdInfo;
import com.brarovan.android.MobileHelpers.DataInfo.SchemeCodeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.SingleValueRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ActivationRequest;
import com.brarovan.android.MobileHelpers.DataInfo.AgreementAccount;
import com.brarovan.android.MobileHelpers.DataInfo.CardAlertSetting;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount;
import com.brarovan.android.MobileHelpers.DataInfo.CurrencyConversionInfo;
import com.brarovan.android.MobileHelpers.DataInfo.PasswordRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ScheduleFrequency;
import com.brarovan.android.MobileHelpers.DataInfo.SchemeCodeData;
import com.brarovan.android.MobileHelpers.DataInfo.TopupFeeOption;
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
import com.brarovan.android.MobileHelpers.DataInfo.PaymentRequest2;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawalRequestInfo;
import com.brarovan.android.MobileHelpers.DataInfo.VisaATMLocationData;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.CardPhoto;
import com.brarovan.android.MobileHelpers.DataInfo.PrimaryPhotoSetting;
import com.brarovan.android.MobileHelpers.DataInfo.LocationSearchRequest;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction2;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopePayment;
import com.brarovan.android.MobileHelpers.DataInfo.FundRelease;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopeBinding;
import com.brarovan.android.MobileHelpers.DataInfo.LoginResponse;
import com.brarovan.android.MobileHelpers.DataInfo.CardCharges;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount2;
import com.brarovan.android.MobileHelpers.DataInfo.AppVersionCheckRequest;
import com.brarovan.android.MobileHelpers.DataInfo.AccountTransferInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardDetailsInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardStatusChangeInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CurrencyConversionInfo2;
import com.brarovan.android.MobileHelpers.DataInfo.CountryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.DataInfo.BeneficiaryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.DataInfo.FeatureAccess;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {
    public static int successCode;
     public static int scaRequiredCode = 900;
     public static int sessionEndedCode = 993;
     public static int otpAttemptsExceededCode = 904;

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

        ApiResult logoutResult = new ApiResult();
        logoutResult.setResponse((MaintenanceInfo) null);
        logoutResult.setCode(responseCode);
        logoutResult.setException(exception);
        logoutResult.setSuccess(isSuccess);
        return logoutResult;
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

                    } else if (getAnnouncementToDisplayJson.has("ResponseCode") && !getAnnouncementToDisplayJson.isNull("ResponseCode") && getAnnouncementToDisplayJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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

                            app.saveSettingsVersion();
                        }

                    } else if (mobileSettingsJson.has("ResponseCode") && !mobileSettingsJson.isNull("ResponseCode") && mobileSettingsJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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

                    } else if (paymentDetailJson.has("ResponseCode") && !paymentDetailJson.isNull("ResponseCode") && paymentDetailJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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

                    } else if (instructionsJson.has("ResponseCode") && !instructionsJson.isNull("ResponseCode") && instructionsJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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
                    } else if (enquiryJson.has("ResponseCode") && !enquiryJson.isNull("ResponseCode") && enquiryJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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

    public ApiResult postError(ErrorReport request) throws JSONException {
        String responseCode = "";
        String message = "";
        int successCode = this.successCode;
        boolean isSuccess = false;
        Exception exception = null;
        ServiceResponse result;
        JSONObject jsonResponse;

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonErrorInfo = new JSONObject();
        jsonErrorInfo.put("CardHolderID", request.getCardHolderId().toString());
        jsonErrorInfo.put("DeviceInfo", request.getDeviceInfo());
        jsonErrorInfo.put("ErrorDetails", request.getErrorDetails());
        jsonErrorInfo.put("ErrorMessage", request.getErrorMessage());
        if (!request.getGeneratedDate().equals(AppUtils.getMinDate())) {
            jsonErrorInfo.put("GeneratedDate",  AppUtils.toJsonDate(request.getGeneratedDate()));
        }
        jsonErrorInfo.put("MemoryInfo", request.getMemoryInfo());
        jsonErrorInfo.put("MobileNumber", request.getMobileNumber());
        jsonErrorInfo.put("Version",request.getAppVersion());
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
                    } else if (postErrorJson.has("ResponseCode") && !postErrorJson.isNull("ResponseCode") && postErrorJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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

                    } else if (cardHolderJson.has("ResponseCode") && !cardHolderJson.isNull("ResponseCode") && cardHolderJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
                    } else if (cardHolderJson.has("ErrorDescription") && !cardHolderJson.isNull("ErrorDescription") && !cardHolderJson.getString("ErrorDescription").isEmpty()) {
                        responseCode = cardHolderJson.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult cardHolderResult = new ApiResult();
        cardHolderResult.setResponse(cardHolderInfo);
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

                    } else if (lookupResultJson.has("ResponseCode") && !lookupResultJson.isNull("ResponseCode") && lookupResultJson.getInt("ResponseCode") == sessionEndedCode) {
                        isSuccess = false;
                        message = "" + sessionEndedCode;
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

    // Builds and sends banking service requests: logging users in, validating devices
    // and IBANs, managing quick balance accounts and registering or deregistering MPins.

  public ApiResult validateIban(BankDetails bankDetails) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject requestPayload = bankDetails.toJson();
    String requestPayloadSignature = bankDetails.buildPayload(ServiceOperation.DirectDebitGetInstructions);
    requestPayload.put("HashDataString", requestPayloadSignature);
    requestPayload.put("Hash", computeHash(requestPayloadSignature));
    request.put("objIBANSearchInfo", requestPayload);
    request.put("objReqInfo", buildRequestHeader());
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "ValidateIBANAndGetDetails", request);

    boolean success = false;
    String message = "";
    String error = "";
    Exception requestError = null;
    BankDetails result = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("ValidateIBANAndGetDetailsResult")
              && !rawResponse.isNull("ValidateIBANAndGetDetailsResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("ValidateIBANAndGetDetailsResult");
        if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == successCode) {
          if (responseJsonObject.has("ResultObject") && !responseJsonObject.isNull("ResultObject")) {
            result = new BankDetails();
            result.parseJson(responseJsonObject.getJSONObject("ResultObject"));
          }
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == sessionEndedCode) {
          success = false;
          message = "" + sessionEndedCode;
        } else if (responseJsonObject.has("ErrorDescription") && !responseJsonObject.isNull("ErrorDescription") && !responseJsonObject.getString("ErrorDescription").isEmpty()) {
          error = responseJsonObject.getString("ErrorDescription");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setResponse(result);
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);

    return baseResult;
  }

  public ApiResult loginOneFactor(LoginRequest loginInfo) throws JSONException {
    final JSONObject request = new JSONObject();

    request.put("requestInfo", loginInfo.toJson());
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "Login_1FA", request);

    boolean success = false;
    String message = "";
    String error = "";
    Exception requestError = null;
    AuthTokens result = null;
    ScaInfo scaInfo = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("Login_1FAResult") && !rawResponse.isNull("Login_1FAResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("Login_1FAResult");
        if (responseJsonObject.has("SCAInfo") && !responseJsonObject.isNull("SCAInfo")) {
          scaInfo = new ScaInfo();
          scaInfo.updateFromJson(responseJsonObject.getJSONObject("SCAInfo"));
          success = false;
          error = responseJsonObject.getString("ErrorDescription");
        }
        if (responseJsonObject.has("ResultObject") && !responseJsonObject.isNull("ResultObject")) {
          result = new AuthTokens();
          result.parseJson(responseJsonObject.getJSONObject("ResultObject"));
        }
        if (responseJsonObject.has("ErrorDescription") && !responseJsonObject.isNull("ErrorDescription")) {
          error = responseJsonObject.getString("ErrorDescription");
        }
        if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode")) {
          message = responseJsonObject.getString("ResponseCode");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setResponse(result);
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);
    baseResult.setScaInfo(scaInfo);

    return baseResult;
  }

  public ApiResult loginTwoFactor(AuthTokens authTokens, ScaAuthInfo scaAuthInfo) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject objReqInfo = new JSONObject();
    try {
      objReqInfo.put("Token", authTokens.getAuthToken());
      ArrayList<String> signingData5 = new ArrayList<>();
      signingData5.add(authTokens.getAuthToken());
      String requestPayloadSignature5 = AppUtils.joinWithAmpersand(signingData5);
      objReqInfo.put("HashDataString", requestPayloadSignature5);
      objReqInfo.put("Hash", signConcat(requestPayloadSignature5, authTokens.getAuthSecurityKey()));
      objReqInfo.put("RequestHashType", "SHA256");
    } catch (JSONException jex) {
    }

    JSONObject objAuthorizeInfo = scaAuthInfo.toJson();
    String requestPayloadSignature5 = scaAuthInfo.buildPayload(ServiceOperation.Authorize);
    objAuthorizeInfo.put("HashDataString", requestPayloadSignature5);
    objAuthorizeInfo.put("Hash", signConcat(requestPayloadSignature5, authTokens.getAuthSecurityKey()));

    request.put("objReqInfo", objReqInfo);
    request.put("objAuthorizeInfo", objAuthorizeInfo);
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "Login_2FA", request);

    boolean success = false;
    String message = "";
    String error = "";
    Exception requestError = null;
    CardHolder result = null;
    ScaInfo scaInfo = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("Login_2FAResult") && !rawResponse.isNull("Login_2FAResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("Login_2FAResult");
        if (responseJsonObject.has("Status") && !responseJsonObject.isNull("Status") && responseJsonObject.getBoolean("Status")) {
          result = new CardHolder();
          result.fromJson(responseJsonObject);
        } else {
          if (responseJsonObject.has("FailureReason") && !responseJsonObject.isNull("FailureReason")) {
            error = responseJsonObject.getString("FailureReason");
          }
          if (responseJsonObject.has("SCAInfo") && !responseJsonObject.isNull("SCAInfo")) {
            scaInfo = new ScaInfo();
            scaInfo.updateFromJson(responseJsonObject.getJSONObject("SCAInfo"));
          }
          if (responseJsonObject.has("FailureReasonCode") && !responseJsonObject.isNull("FailureReasonCode")) {
            message = responseJsonObject.getString("FailureReasonCode");
          }
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setResponse(result);
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);
    baseResult.setScaInfo(scaInfo);

    return baseResult;
  }

  public ApiResult validateLoginDevice(DeviceTokenRequest deviceTokenRequest) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject requestPayload = deviceTokenRequest.toJson();
    String requestPayloadSignature = deviceTokenRequest.buildPayload(ServiceOperation.GetQuickBalanceDevices);
    requestPayload.put("HashDataString", requestPayloadSignature);
    requestPayload.put("Hash", computeHash(requestPayloadSignature));
    request.put("objLoginDeviceInfo", requestPayload);
    request.put("objReqInfo", buildRequestHeader());
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "ValidateLoginDevice", request);

    boolean success = false;
    String message = "";
    String error = "";
    Exception requestError = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("ValidateLoginDeviceResult")
              && !rawResponse.isNull("ValidateLoginDeviceResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("ValidateLoginDeviceResult");
        if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == successCode) {
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == sessionEndedCode) {
          success = false;
          message = "" + sessionEndedCode;
        } else if (responseJsonObject.has("ErrorDescription") && !responseJsonObject.isNull("ErrorDescription") && !responseJsonObject.getString("ErrorDescription").isEmpty()) {
          error = responseJsonObject.getString("ErrorDescription");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);

    return baseResult;
  }

  public ApiResult getQuickBalanceAccounts(QuickBalanceAccountInfo quickBalanceAccountInfo) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject requestPayload = quickBalanceAccountInfo.toJson();
    String requestPayloadSignature = quickBalanceAccountInfo.buildPayload(ServiceOperation.GetSavedAccountsForQuickBalance);
    requestPayload.put("HashDataString", requestPayloadSignature);
    requestPayload.put("Hash", computeHash(requestPayloadSignature));
    request.put("objLoginQuickBalanceAccountInfo", requestPayload);
    request.put("objReqInfo", buildRequestHeader());
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "GetLoginQuickBalanceAccount", request);

    boolean success = false;
    String message = "";
    String error = "";
    ArrayList<QuickBalanceAccountInfo> result = null;
    Exception requestError = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("GetLoginQuickBalanceAccountResult")
              && !rawResponse.isNull("GetLoginQuickBalanceAccountResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("GetLoginQuickBalanceAccountResult");
        if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == successCode) {
          if (responseJsonObject.has("ResultObject") && !responseJsonObject.isNull("ResultObject")) {
            JSONArray jArray = responseJsonObject.getJSONArray("ResultObject");
            result = new ArrayList<>();
            if (jArray != null && jArray.length() > 0) {
              for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.getJSONObject(i);
                QuickBalanceAccountInfo hold = new QuickBalanceAccountInfo();
                hold.fromJson(jsonObj);
                result.add(hold);
              }
            }
          }
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == sessionEndedCode) {
          success = false;
          message = "" + sessionEndedCode;
        } else if (responseJsonObject.has("ErrorDescription") && !responseJsonObject.isNull("ErrorDescription") && !responseJsonObject.getString("ErrorDescription").isEmpty()) {
          error = responseJsonObject.getString("ErrorDescription");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setItems(result);
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);

    return baseResult;
  }

  public ApiResult saveQuickBalanceAccounts(QuickBalanceAccountsRequest quickBalanceAccountsRequest) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject requestPayload = quickBalanceAccountsRequest.toJson();
    String requestPayloadSignature = quickBalanceAccountsRequest.buildPayload(ServiceOperation.SaveQuickBalanceAccounts);
    requestPayload.put("HashDataString", requestPayloadSignature);
    requestPayload.put("Hash", computeHash(requestPayloadSignature));
    request.put("objLoginQuickBalanceAccountSaveInfo", requestPayload);
    request.put("objReqInfo", buildRequestHeader());
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "SaveLoginQuickBalanceAccount", request);

    boolean success = false;
    String message = "";
    String error = "";
    Exception requestError = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("SaveLoginQuickBalanceAccountResult")
              && !rawResponse.isNull("SaveLoginQuickBalanceAccountResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("SaveLoginQuickBalanceAccountResult");
        if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == successCode) {
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == sessionEndedCode) {
          success = false;
          message = "" + sessionEndedCode;
        } else if (responseJsonObject.has("ErrorDescription") && !responseJsonObject.isNull("ErrorDescription") && !responseJsonObject.getString("ErrorDescription").isEmpty()) {
          error = responseJsonObject.getString("ErrorDescription");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);

    return baseResult;
  }

  public ApiResult deregisterMpin(MPinChangeRequest request2) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject objMPinInfo = new JSONObject();
    objMPinInfo.put("CardHolderID", request2.getCardHolderId().toString());
    objMPinInfo.put("MPinRegistrationID", request2.getMPinRegistrationId().toString());
    objMPinInfo.put("DeviceID", request2.getDeviceId());
    objMPinInfo.put("ApplicationID", request2.getApplicationId());
    objMPinInfo.put("CardHolderName", request2.getCardHolderName());
    objMPinInfo.put("CurrentMPin", request2.getCurrentMPin());
    objMPinInfo.put("NewMPin", request2.getNewMPin());
    String objMPinInfoPayload = request2.buildPayload(ServiceOperation.RegisterMpin);
    objMPinInfo.put("HashDataString", objMPinInfoPayload);
    objMPinInfo.put("Hash", computeHash(objMPinInfoPayload));

    request.put("objMPinInfo", objMPinInfo);
    request.put("objRequestInfo", buildRequestHeader());
    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "CardHolder_DeregisterMPin", request);

    boolean success = false;
    String message = "";
    String error = "";
    Exception requestError = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null && rawResponse.has("CardHolder_DeregisterMPinResult")
              && !rawResponse.isNull("CardHolder_DeregisterMPinResult")) {
        JSONObject responseJsonObject = rawResponse.getJSONObject("CardHolder_DeregisterMPinResult");
        if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == successCode) {
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == sessionEndedCode) {
          success = false;
          message = "" + sessionEndedCode;
        } else if (responseJsonObject.has("ErrorDescription") && !responseJsonObject.isNull("ErrorDescription") && !responseJsonObject.getString("ErrorDescription").isEmpty()) {
          error = responseJsonObject.getString("ErrorDescription");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);

    return baseResult;
  }

  public ApiResult loginMpin(MobileLoginRequest request) throws JSONException {
    final JSONObject request2 = request.toJson();
    String requestPayloadSignature5 = request.buildPayload(ServiceOperation.RegisterMpin);
    request2.put("HashDataString", requestPayloadSignature5);
    request2.put("Hash", computeHash(requestPayloadSignature5));

    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "CardHolder_LoginMPin", request2);

    boolean success = false;
    int responseCode = -1;
    String message = "";
    String error = "";
    Exception requestError = null;
    BaseDataInfo result = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null) {
        if (rawResponse.has("Status") && !rawResponse.isNull("Status") && rawResponse.getBoolean("Status")) {
          result = new CardHolder();
          ((CardHolder) result).fromJson(rawResponse);
        } else if (rawResponse.has("ResponseCode") && !rawResponse.isNull("ResponseCode") && rawResponse.getInt("ResponseCode") == scaRequiredCode) {
          responseCode = rawResponse.getInt("ResponseCode");
          if (rawResponse.has("SCAInfo") && !rawResponse.isNull("SCAInfo")) {
            result = new ScaInfo();
            if (rawResponse.has("RequestID") && !rawResponse.isNull("RequestID")) {
              ((ScaInfo) result).setRequestId(rawResponse.getString("RequestID"));
            }
            ((ScaInfo) result).updateFromJson(rawResponse.getJSONObject("SCAInfo"));
          }
        } else {
          if (rawResponse.has("FailureReason") && !rawResponse.isNull("FailureReason")) {
            error = rawResponse.getString("FailureReason");
          }
          if (rawResponse.has("FailureReasonCode") && !rawResponse.isNull("FailureReasonCode")) {
            message = rawResponse.getString("FailureReasonCode");
          }
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setResponse(result);
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);
    baseResult.setIndex(responseCode);

    return baseResult;
  }

  public ApiResult registerMpin(TransactionRequest transactionRequest) throws JSONException {
    JSONObject objRegisterMPINInfo = new JSONObject();

    objRegisterMPINInfo.put("AppName", transactionRequest.getBeneficiaryAccount());
    objRegisterMPINInfo.put("AppVersion", transactionRequest.getReferenceText());
    objRegisterMPINInfo.put("ApplicationID", transactionRequest.getSortCode());
    objRegisterMPINInfo.put("CardHolderID", transactionRequest.getTransactionTypeId().toString());
    objRegisterMPINInfo.put("CardID", transactionRequest.getStatusId().toString());
    objRegisterMPINInfo.put("DeviceID", transactionRequest.getDescription());
    objRegisterMPINInfo.put("DeviceInformation", transactionRequest.getCurrency());
    objRegisterMPINInfo.put("DeviceName", transactionRequest.getNarrative());
    if (!transactionRequest.getValueDate().equals(AppUtils.getMinDate()))
      objRegisterMPINInfo.put("ExpiryDate", AppUtils.toJsonDate(transactionRequest.getValueDate()));
    if (!transactionRequest.getTransactionDate().equals(AppUtils.getMinDate()))
      objRegisterMPINInfo.put("DOB", AppUtils.toJsonDate(transactionRequest.getTransactionDate()));
    objRegisterMPINInfo.put("AccountNumber", transactionRequest.getPayeeName());
    objRegisterMPINInfo.put("MPin", transactionRequest.getBankName());
    objRegisterMPINInfo.put("MobileAppVersionID", transactionRequest.getAmountCode());
    objRegisterMPINInfo.put("MobileGroupId", transactionRequest.getPaymentTypeId());
    objRegisterMPINInfo.put("MobileOSVersion", transactionRequest.getBranchCode());
    objRegisterMPINInfo.put("PIN", transactionRequest.getSessionId());
    objRegisterMPINInfo.put("Password", transactionRequest.getToken());
    objRegisterMPINInfo.put("UserName", transactionRequest.getSecondaryToken());
    objRegisterMPINInfo.put("Token", transactionRequest.getRequestId());

    String objRegisterMPINInfoPayload = transactionRequest.buildPayload(ServiceOperation.RegisterMpin);
    objRegisterMPINInfo.put("HashDataString", objRegisterMPINInfoPayload);
    objRegisterMPINInfo.put("Hash", computeHash(objRegisterMPINInfoPayload));

    ServiceResponse requestResult = new ServiceClient().call(endpointUrl, "CardHolder_RegisterMpin", objRegisterMPINInfo);

    boolean success = false;
    String message = "";
    String error = "";
    MPinChangeRequest result = null;
    Exception requestError = null;

    success = (requestResult.getException() == null);

    if (success) {
      JSONObject rawResponse = requestResult.getResponse();
      if (rawResponse != null) {
        if (rawResponse.has("ResponseCode") && !rawResponse.isNull("ResponseCode") && rawResponse.getInt("ResponseCode") == successCode) {
          if (rawResponse.has("ResultObject") && !rawResponse.isNull("ResultObject")) {
            JSONObject responseJsonObject = rawResponse.getJSONObject("ResultObject");
            result = new MPinChangeRequest();
            result.fromJson(responseJsonObject);
          }
        } else if (rawResponse.has("ResponseCode") && !rawResponse.isNull("ResponseCode") && rawResponse.getInt("ResponseCode") == sessionEndedCode) {
          success = false;
          message = "" + sessionEndedCode;
        } else if (rawResponse.has("ErrorDescription") && !rawResponse.isNull("ErrorDescription") && !rawResponse.getString("ErrorDescription").isEmpty()) {
          error = rawResponse.getString("ErrorDescription");
        }
      }
    } else {
      requestError = requestResult.getException();
    }

    ApiResult baseResult = new ApiResult();
    baseResult.setResponse(result);
    baseResult.setCode(error);
    baseResult.setMessage(message);
    baseResult.setException(requestError);
    baseResult.setSuccess(success);

    return baseResult;
  }

    public ApiResult getLoyaltyRetailers(SchemeCodeInfo requestObject) throws JSONException {

        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonSearch = requestObject.toJson();

        String requestData = requestObject.buildPayload(ServiceOperation.GetSchemeLoyaltyRetailers);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objSearchInfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.call(endpointUrl, "Scheme_GetLoyaltyRetailers", jsonRequest);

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

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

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
        ServiceResponse svcResult = sc.call(endpointUrl, "UpdatePushToken", jsonRequest);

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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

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
        ServiceResponse svcResult = sc.call(endpointUrl, "Account_SendMoney", jsonRequest);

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
                            ocaInfo.setRequestId(jsonResult.getString("RequestID"));
                        }

                        ocaInfo.updateFromJson(jsonResult.getJSONObject("SCAInfo"));

                        objResult = ocaInfo;
                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setResponse(objResult);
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

        jsonSearch.put("RecipientCardHolderID", requestObject.getRecipientCardHolderId());

        String requestData = requestObject.buildPayload(ServiceOperation.GetRequestMoney);
        jsonSearch.put("HashDataString", requestData);
        jsonSearch.put("Hash", this.computeHash(requestData));

        jsonRequest.put("objRequestMoneySearchinfo", jsonSearch);
        jsonRequest.put("objReqInfo", this.buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse svcResult = sc.call(endpointUrl, "Account_GetRequestMoney", jsonRequest);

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

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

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
        ServiceResponse svcResult = sc.call(endpointUrl, "Card_RetrivePIN", jsonRequest);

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

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");

                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setResponse(objResult);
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
        ServiceResponse svcResult = sc.call(endpointUrl, "Agreement_ChangePackage", jsonRequest);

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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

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
        ServiceResponse svcResult = sc.call(endpointUrl, "Account_PayMoneyRequest", jsonRequest);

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
                            objResult.setRequestId(jsonResult.getString("RequestID"));
                        }

                        objResult.updateFromJson(jsonResult.getJSONObject("SCAInfo"));

                    }

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {

                    code = jsonResult.getString("ErrorDescription");
                }
            }

        } else {

            exception = svcResult.getException();
        }

        ApiResult result = new ApiResult();
        result.setResponse(objResult);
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
        ServiceResponse svcResult = sc.call(endpointUrl, "QuickBalanceAccount_GetInfo", jsonRequest);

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

                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {

                    success = false;
                    message += sessionEndedCode;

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

    public ApiResult getQuickConversion(CurrencyConversionInfo convInfo) throws JSONException {
        JSONObject objConvInfo = new JSONObject();
        objConvInfo.put("ConversionInformation", convInfo.getConversionInformation());
        objConvInfo.put("ConversionChargePercent", String.format(Locale.US, "%.2f", convInfo.getConversionChargePercent()));
        objConvInfo.put("ConversionRate", String.format(Locale.US, "%.2f", convInfo.getConversionRate()));
        objConvInfo.put("FromAmount", String.format(Locale.US, "%.2f", convInfo.getFromAmount()));
        objConvInfo.put("FromCurrency", convInfo.getFromCurrency());
        objConvInfo.put("SchemeCode", convInfo.getSchemeCode());
        objConvInfo.put("ToAmount", String.format(Locale.US, "%.2f", convInfo.getToAmount()));
        objConvInfo.put("ToCurrency", convInfo.getToCurrency());
        String hashString = convInfo.buildPayload(ServiceOperation.GetQuickMoneyConversion);
        objConvInfo.put("HashDataString", hashString);
        String computedHash = computeHash(hashString);
        objConvInfo.put("Hash", computedHash);

        JSONObject body = new JSONObject();
        body.put("objMoneyConversionInfo", objConvInfo);
        body.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "Currency_GetQuickConvertedAmount", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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
        res.setResponse(result);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "ReAuthenticateWithMPin", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "ReAuthenticate", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "RegenerateSCA", body);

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
                            regeneratedSca.setRequestId(reqData.getString("RequestID"));
                        }
                        JSONObject scaData = reqData.getJSONObject("SCAInfo");
                        regeneratedSca.updateFromJson(scaData);
                    }
                } else if (responseCode == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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
        res.setResponse((BaseDataInfo) regeneratedSca);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "RegenerateSCA", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getString("ResponseCode").equals(String.valueOf(sessionEndedCode))) {
                    message = ("" + sessionEndedCode);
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
        res.setResponse(regeneratedSca);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "CardHolder_GetSMSAlertsInfo", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "GetSchemeFeesToDisplay", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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

        com.brarovan.android.support.ServiceResponse responseObj = new ServiceClient().call(endpointUrl, "SO_GetScheduleFrequency", body);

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
                } else if (reqData.has("ResponseCode") && !reqData.isNull("ResponseCode") && reqData.getInt("ResponseCode") == sessionEndedCode) {
                    message = ("" + sessionEndedCode);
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

    // Sends requests to the mobile web service and wraps each reply in an ApiResult.

    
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

        serviceResult = serviceClient.call(endpointUrl, "Profile_GetRandomSecurityQuestion", paramsObject);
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
                    } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                        responseCode = sessionEndedCode + "";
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

        serviceResult = serviceClient.call(endpointUrl, "Profile_ChangePasswordByEmail", paramsObject);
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
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                            responseCode = sessionEndedCode + "";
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

        serviceResult = serviceClient.call(endpointUrl, "GetPaypointLocatorDetails", paramsObject);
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
                    } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                        responseCode = sessionEndedCode + "";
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

        serviceResult = serviceClient.call(endpointUrl, "SO_InsertStandingOrder", paramsObject);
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
                                    scaInfo.setRequestId(responseObject.getString("RequestID"));
                                }

                                scaInfo.updateFromJson(responseObject.getJSONObject("SCAInfo"));
                                response = scaInfo;
                            }
                        } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                            responseCode = sessionEndedCode + "";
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
            serviceResult = serviceClient.call(endpointUrl, "SO_ActivateStandingOrder", paramsObject);
            resultTag = "SO_ActivateStandingOrderResult";
        } else {
            serviceResult = serviceClient.call(endpointUrl, "SO_DeactivateStandingOrder", paramsObject);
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
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                            responseCode = sessionEndedCode + "";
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

        serviceResult = serviceClient.call(endpointUrl, "Account_DeleteThirdParty", paramsObject);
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
                        if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                            responseCode = sessionEndedCode + "";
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

        serviceResult = serviceClient.call(endpointUrl, "GetTokenInfoList", paramsObject);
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
                    } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                        responseCode = sessionEndedCode + "";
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

        serviceResult = serviceClient.call(endpointUrl, "Account_WithdrawMoney", paramsObject);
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
                                    scaInfo.setRequestId(responseObject.getString("RequestID"));
                                }

                                scaInfo.updateFromJson(responseObject.getJSONObject("SCAInfo"));
                                response = scaInfo;
                            }
                        } else if(responseObject.has("ResponseCode") && (!responseObject.isNull("ResponseCode")) && (responseObject.getInt("ResponseCode") == sessionEndedCode)){
                            responseCode = sessionEndedCode + "";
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


    public ApiResult validateTransferLocation(TransferAccount tcAccount) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject cardAccountInfo = new JSONObject();

        cardAccountInfo.put("AccountNumber", tcAccount.getAccountNumber());
        cardAccountInfo.put("CardHolderID", tcAccount.getCardHolderId().toString());
        cardAccountInfo.put("TransferLocationID", tcAccount.getTransferLocationId().toString());
        cardAccountInfo.put("TargetAccountID", tcAccount.getTargetAccountId().toString());
        cardAccountInfo.put("BankDetaiIID", tcAccount.getBankDetailsId().toString());
        cardAccountInfo.put("FriendlyName", tcAccount.getFriendlyName());
        cardAccountInfo.put("TransferToAccountDetail", tcAccount.getTransferToAccountDetail());
        cardAccountInfo.put("TransferLocationType", tcAccount.getTransferLocationType().toString());
        cardAccountInfo.put("LuhnCheckAccountID", tcAccount.getLuhnCheckAccountId().toString());
        cardAccountInfo.put("IBAN", tcAccount.getIban());
        cardAccountInfo.put("EncBankAccountNumber", tcAccount.getEncBankAccountNumber());
        cardAccountInfo.put("BankAccountNumber", tcAccount.getBankAccountNumber());
        cardAccountInfo.put("SortCode", tcAccount.getSortCode());
        cardAccountInfo.put("EncSortCode", tcAccount.getEncSortCode());
        cardAccountInfo.put("BbankAccountTypeID", tcAccount.getBankAccountTypeId().toString());
        cardAccountInfo.put("FromAccountID", tcAccount.getFromAccountId().toString());
        cardAccountInfo.put("UserID", tcAccount.getUserId().toString());
        cardAccountInfo.put("TargetUserID", tcAccount.getTargetUserId().toString());
        if(!tcAccount.getLastTransferDate().equals(AppUtils.getMinDate())){
            cardAccountInfo.put("LastTransferDate", AppUtils.toJsonDate(tcAccount.getLastTransferDate()));
        }

        cardAccountInfo.put("NumTransfers", tcAccount.getNumTransfers().toString());
        cardAccountInfo.put("Display", tcAccount.isDisplay() ? "1" : "0");
        cardAccountInfo.put("IsSMSTransferEnabled", tcAccount.isSmsTransferEnabled() ? "1" : "0");
        cardAccountInfo.put("SMSCode", tcAccount.getSmsCode());
        cardAccountInfo.put("BuildingSocietyReference", tcAccount.getBuildingSocietyReference());
        cardAccountInfo.put("ObscuredAccountDetails", tcAccount.getObscuredAccountDetails());
        cardAccountInfo.put("BankName", tcAccount.getBankName());
        cardAccountInfo.put("BankAddress", tcAccount.getBankAddress());
        cardAccountInfo.put("AccountHolderAddress", tcAccount.getAccountHolderAddress());
        cardAccountInfo.put("BIC", tcAccount.getBic());
        cardAccountInfo.put("BankFriendlyName", tcAccount.getBankFriendlyName());
        cardAccountInfo.put("AccountHolderName", tcAccount.getAccountHolderName());
        cardAccountInfo.put("AllowDelete", tcAccount.isAllowDelete() ? "1" : "0");
        cardAccountInfo.put("TargetAccountNumber", tcAccount.getTargetAccountNumber());
        cardAccountInfo.put("IsAccountExists", tcAccount.isAccountExists() ? "1" : "0");
        cardAccountInfo.put("SchemeCode", tcAccount.getSchemeCode());
        cardAccountInfo.put("CardHolderSortCode", tcAccount.getCardHolderSortCode());
        cardAccountInfo.put("NCC", tcAccount.getNcc());
        cardAccountInfo.put("RecipientISOCountryCode", tcAccount.getCountry());
        cardAccountInfo.put("RecipientEmailAddress", tcAccount.getRecipientEmailAddress());


        String hashDataString = tcAccount.buildPayload(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);
        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objReqInfo", this.buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.call(endpointUrl, "ValidateTransferLocation", requestObject);

        boolean status = response.getException() == null;
        Exception exception = response.getException();
        String messageCode = "";
        String messageDescription = "";

        if(status) {
            JSONObject json = response.getResponse();
            if (json != null && json.has("ValidateTransferLocationResult") &&
                    !json.isNull("ValidateTransferLocationResult")) {
                JSONObject result = json.getJSONObject("ValidateTransferLocationResult");

                if (!result.has("ResponseCode") || result.isNull("ResponseCode") ||
                        (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") != successCode)) {
                    if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == sessionEndedCode){
                        status = false;
                        messageCode = "" + sessionEndedCode;

                    }else  if (result.has("ErrorDescription") && !result.isNull("ErrorDescription") && !result.getString("ErrorDescription").isEmpty()) {
                        messageDescription = result.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = response.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setCode(messageDescription);
        apiResult.setMessage(messageCode);
        apiResult.setException(exception);
        apiResult.setSuccess(status);

        return apiResult;
    }

    public ApiResult thirdPartySetupAndTransfer(TransferAccount tcAccount, PaymentRequest2 transactionInfo) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject cardAccountInfo = new JSONObject();

        cardAccountInfo.put("AccountNumber", tcAccount.getAccountNumber());
        cardAccountInfo.put("CardHolderID", tcAccount.getCardHolderId().toString());
        cardAccountInfo.put("TransferLocationID", tcAccount.getTransferLocationId().toString());
        cardAccountInfo.put("TargetAccountID", tcAccount.getTargetAccountId().toString());
        cardAccountInfo.put("BankDetaiIID", tcAccount.getBankDetailsId().toString());
        cardAccountInfo.put("FriendlyName", tcAccount.getFriendlyName());
        cardAccountInfo.put("TransferToAccountDetail", tcAccount.getTransferToAccountDetail());
        cardAccountInfo.put("TransferLocationType", tcAccount.getTransferLocationType().toString());
        cardAccountInfo.put("LuhnCheckAccountID", tcAccount.getLuhnCheckAccountId().toString());
        cardAccountInfo.put("IBAN", tcAccount.getIban());
        cardAccountInfo.put("EncBankAccountNumber", tcAccount.getEncBankAccountNumber());
        cardAccountInfo.put("BankAccountNumber", tcAccount.getBankAccountNumber());
        cardAccountInfo.put("SortCode", tcAccount.getSortCode());
        cardAccountInfo.put("EncSortCode", tcAccount.getEncSortCode());
        cardAccountInfo.put("BbankAccountTypeID", tcAccount.getBankAccountTypeId().toString());
        cardAccountInfo.put("FromAccountID", tcAccount.getFromAccountId().toString());
        cardAccountInfo.put("UserID", tcAccount.getUserId().toString());
        cardAccountInfo.put("TargetUserID", tcAccount.getTargetUserId().toString());
        if(!tcAccount.getLastTransferDate().equals(AppUtils.getMinDate())){
            cardAccountInfo.put("LastTransferDate", AppUtils.toJsonDate(tcAccount.getLastTransferDate()));
        }

        cardAccountInfo.put("NumTransfers", tcAccount.getNumTransfers().toString());
        cardAccountInfo.put("Display", tcAccount.isDisplay() ? "1" : "0");
        cardAccountInfo.put("IsSMSTransferEnabled", tcAccount.isSmsTransferEnabled() ? "1" : "0");
        cardAccountInfo.put("SMSCode", tcAccount.getSmsCode());
        cardAccountInfo.put("BuildingSocietyReference", tcAccount.getBuildingSocietyReference());
        cardAccountInfo.put("ObscuredAccountDetails", tcAccount.getObscuredAccountDetails());
        cardAccountInfo.put("BankName", tcAccount.getBankName());
        cardAccountInfo.put("BankAddress", tcAccount.getBankAddress());
        cardAccountInfo.put("AccountHolderAddress", tcAccount.getAccountHolderAddress());
        cardAccountInfo.put("BIC", tcAccount.getBic());
        cardAccountInfo.put("BankFriendlyName", tcAccount.getBankFriendlyName());
        cardAccountInfo.put("AccountHolderName", tcAccount.getAccountHolderName());
        cardAccountInfo.put("AllowDelete", tcAccount.isAllowDelete() ? "1" : "0");
        cardAccountInfo.put("TargetAccountNumber", tcAccount.getTargetAccountNumber());
        cardAccountInfo.put("IsAccountExists", tcAccount.isAccountExists() ? "1" : "0");
        cardAccountInfo.put("SchemeCode", tcAccount.getSchemeCode());
        cardAccountInfo.put("NCC", tcAccount.getNcc());
        cardAccountInfo.put("RecipientISOCountryCode", tcAccount.getCountry());
        cardAccountInfo.put("RecipientEmailAddress", tcAccount.getRecipientEmailAddress());
        cardAccountInfo.put("CardHolderSortCode", tcAccount.getCardHolderSortCode());


        String hashDataString = tcAccount.buildPayload(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);

        JSONObject transactionObject = transactionInfo.toJson();


        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objTransTranInfo", transactionObject);
        requestObject.put("objReqInfo", this.buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.call(endpointUrl, "ThirdPartySetupAndTransfer", requestObject);

        boolean status = response.getException() == null;
        Exception exception = response.getException();
        String messageCode = "";
        String messageDescription = "";
        int resultIndex = -1;
        ScaInfo scaInfo = null;

        if(status) {
            JSONObject json = response.getResponse();
            if (json != null && json.has("ThirdPartySetupAndTransferResult") &&
                    !json.isNull("ThirdPartySetupAndTransferResult")) {
                JSONObject result = json.getJSONObject("ThirdPartySetupAndTransferResult");

                if (!result.has("ResponseCode") || result.isNull("ResponseCode") ||
                        (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") != successCode)) {
                    if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == scaRequiredCode){
                        resultIndex = result.getInt("ResponseCode");
                        if (result.has("SCAInfo") && !result.isNull("SCAInfo")) {
                            scaInfo = new ScaInfo();
                            if(result.has("RequestID") && !result.isNull("RequestID")) {
                                scaInfo.setRequestId(result.getString("RequestID"));
                            }
                            scaInfo.updateFromJson(result.getJSONObject("SCAInfo"));
                        }
                    }else if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == sessionEndedCode){
                        status = false;
                        messageCode = "" + sessionEndedCode;
                    } else  if (result.has("ErrorDescription") && !result.isNull("ErrorDescription") && !result.getString("ErrorDescription").isEmpty()) {
                        messageDescription = result.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = response.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setScaInfo(scaInfo);
        apiResult.setCode(messageDescription);
        apiResult.setMessage(messageCode);
        apiResult.setException(exception);
        apiResult.setSuccess(status);
        apiResult.setIndex(resultIndex);

        return apiResult;
    }

    public ApiResult bankSetupAndWithdraw(TransferAccount tcAccount, WithdrawalRequestInfo withdrawInfo) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject cardAccountInfo = new JSONObject();

        cardAccountInfo.put("AccountNumber", tcAccount.getAccountNumber());
        cardAccountInfo.put("CardHolderID", tcAccount.getCardHolderId().toString());
        cardAccountInfo.put("TransferLocationID", tcAccount.getTransferLocationId().toString());
        cardAccountInfo.put("TargetAccountID", tcAccount.getTargetAccountId().toString());
        cardAccountInfo.put("BankDetaiIID", tcAccount.getBankDetailsId().toString());
        cardAccountInfo.put("FriendlyName", tcAccount.getFriendlyName());
        cardAccountInfo.put("TransferToAccountDetail", tcAccount.getTransferToAccountDetail());
        cardAccountInfo.put("TransferLocationType", tcAccount.getTransferLocationType().toString());
        cardAccountInfo.put("LuhnCheckAccountID", tcAccount.getLuhnCheckAccountId().toString());
        cardAccountInfo.put("IBAN", tcAccount.getIban());
        cardAccountInfo.put("EncBankAccountNumber", tcAccount.getEncBankAccountNumber());
        cardAccountInfo.put("BankAccountNumber", tcAccount.getBankAccountNumber());
        cardAccountInfo.put("SortCode", tcAccount.getSortCode());
        cardAccountInfo.put("EncSortCode", tcAccount.getEncSortCode());
        cardAccountInfo.put("BbankAccountTypeID", tcAccount.getBankAccountTypeId().toString());
        cardAccountInfo.put("FromAccountID", tcAccount.getFromAccountId().toString());
        cardAccountInfo.put("UserID", tcAccount.getUserId().toString());
        cardAccountInfo.put("TargetUserID", tcAccount.getTargetUserId().toString());
        cardAccountInfo.put("RecipientEmailAddress", tcAccount.getRecipientEmailAddress());
        if(!tcAccount.getLastTransferDate().equals(AppUtils.getMinDate())){
            cardAccountInfo.put("LastTransferDate", AppUtils.toJsonDate(tcAccount.getLastTransferDate()));
        }

        cardAccountInfo.put("NumTransfers", tcAccount.getNumTransfers().toString());
        cardAccountInfo.put("Display", tcAccount.isDisplay() ? "1" : "0");
        cardAccountInfo.put("IsSMSTransferEnabled", tcAccount.isSmsTransferEnabled() ? "1" : "0");
        cardAccountInfo.put("SMSCode", tcAccount.getSmsCode());
        cardAccountInfo.put("BuildingSocietyReference", tcAccount.getBuildingSocietyReference());
        cardAccountInfo.put("ObscuredAccountDetails", tcAccount.getObscuredAccountDetails());
        cardAccountInfo.put("BankName", tcAccount.getBankName());
        cardAccountInfo.put("BankAddress", tcAccount.getBankAddress());
        cardAccountInfo.put("AccountHolderAddress", tcAccount.getAccountHolderAddress());
        cardAccountInfo.put("BIC", tcAccount.getBic());
        cardAccountInfo.put("BankFriendlyName", tcAccount.getBankFriendlyName());
        cardAccountInfo.put("AccountHolderName", tcAccount.getAccountHolderName());
        cardAccountInfo.put("AllowDelete", tcAccount.isAllowDelete() ? "1" : "0");
        cardAccountInfo.put("TargetAccountNumber", tcAccount.getTargetAccountNumber());
        cardAccountInfo.put("IsAccountExists", tcAccount.isAccountExists() ? "1" : "0");
        cardAccountInfo.put("SchemeCode", tcAccount.getSchemeCode());
        cardAccountInfo.put("CardHolderSortCode", tcAccount.getCardHolderSortCode());
        cardAccountInfo.put("NCC", tcAccount.getNcc());
        cardAccountInfo.put("RecipientISOCountryCode", tcAccount.getCountry());

        String hashDataString = tcAccount.buildPayload(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);

        JSONObject withdrawalInfo = withdrawInfo.toJson();

        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objBankWithdrawInfo", withdrawalInfo);
        requestObject.put("objReqInfo", this.buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.call(endpointUrl, "BankSetupAndWithdraw", requestObject);

        boolean status = response.getException() == null;
        Exception exception = response.getException();
        String messageCode = "";
        String messageDescription = "";
        int resultIndex = -1;
        ScaInfo scaInfo = null;

        if(status) {
            JSONObject json = response.getResponse();
            if (json != null && json.has("BankSetupAndWithdrawResult") &&
                    !json.isNull("BankSetupAndWithdrawResult")) {
                JSONObject result = json.getJSONObject("BankSetupAndWithdrawResult");

                if (!result.has("ResponseCode") || result.isNull("ResponseCode") ||
                        (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") != successCode)) {
                    if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == scaRequiredCode){
                        resultIndex = result.getInt("ResponseCode");
                        if (result.has("SCAInfo") && !result.isNull("SCAInfo")) {
                            scaInfo = new ScaInfo();
                            if(result.has("RequestID") && !result.isNull("RequestID")) {
                                scaInfo.setRequestId(result.getString("RequestID"));
                            }
                            scaInfo.updateFromJson(result.getJSONObject("SCAInfo"));
                        }
                    }else if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == sessionEndedCode){
                        status = false;
                        messageCode = "" + sessionEndedCode;
                    } else if (result.has("ErrorDescription") && !result.isNull("ErrorDescription") && !result.getString("ErrorDescription").isEmpty()) {
                        messageDescription = result.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = response.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setScaInfo(scaInfo);
        apiResult.setCode(messageDescription);
        apiResult.setMessage(messageCode);
        apiResult.setException(exception);
        apiResult.setSuccess(status);
        apiResult.setIndex(resultIndex);

        return apiResult;
    }

    public ApiResult validateWithdrawalMethod(TransferAccount tcAccount, Integer withdrawalMethod) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject cardAccountInfo = new JSONObject();

        cardAccountInfo.put("AccountNumber", tcAccount.getAccountNumber());
        cardAccountInfo.put("CardHolderID", tcAccount.getCardHolderId().toString());
        cardAccountInfo.put("TransferLocationID", tcAccount.getTransferLocationId().toString());
        cardAccountInfo.put("TargetAccountID", tcAccount.getTargetAccountId().toString());
        cardAccountInfo.put("BankDetaiIID", tcAccount.getBankDetailsId().toString());
        cardAccountInfo.put("FriendlyName", tcAccount.getFriendlyName());
        cardAccountInfo.put("TransferToAccountDetail", tcAccount.getTransferToAccountDetail());
        cardAccountInfo.put("TransferLocationType", tcAccount.getTransferLocationType().toString());
        cardAccountInfo.put("LuhnCheckAccountID", tcAccount.getLuhnCheckAccountId().toString());
        cardAccountInfo.put("IBAN", tcAccount.getIban());
        cardAccountInfo.put("EncBankAccountNumber", tcAccount.getEncBankAccountNumber());
        cardAccountInfo.put("BankAccountNumber", tcAccount.getBankAccountNumber());
        cardAccountInfo.put("SortCode", tcAccount.getSortCode());
        cardAccountInfo.put("EncSortCode", tcAccount.getEncSortCode());
        cardAccountInfo.put("BbankAccountTypeID", tcAccount.getBankAccountTypeId().toString());
        cardAccountInfo.put("FromAccountID", tcAccount.getFromAccountId().toString());
        cardAccountInfo.put("UserID", tcAccount.getUserId().toString());
        cardAccountInfo.put("TargetUserID", tcAccount.getTargetUserId().toString());
        if(!tcAccount.getLastTransferDate().equals(AppUtils.getMinDate())) {
            cardAccountInfo.put("LastTransferDate", AppUtils.toJsonDate(tcAccount.getLastTransferDate()));
        }

        cardAccountInfo.put("NumTransfers", tcAccount.getNumTransfers().toString());
        cardAccountInfo.put("Display", tcAccount.isDisplay() ? "1" : "0");
        cardAccountInfo.put("IsSMSTransferEnabled", tcAccount.isSmsTransferEnabled() ? "1" : "0");
        cardAccountInfo.put("SMSCode", tcAccount.getSmsCode());
        cardAccountInfo.put("BuildingSocietyReference", tcAccount.getBuildingSocietyReference());
        cardAccountInfo.put("ObscuredAccountDetails", tcAccount.getObscuredAccountDetails());
        cardAccountInfo.put("BankName", tcAccount.getBankName());
        cardAccountInfo.put("BankAddress", tcAccount.getBankAddress());
        cardAccountInfo.put("AccountHolderAddress", tcAccount.getAccountHolderAddress());
        cardAccountInfo.put("BIC", tcAccount.getBic());
        cardAccountInfo.put("BankFriendlyName", tcAccount.getBankFriendlyName());
        cardAccountInfo.put("AccountHolderName", tcAccount.getAccountHolderName());
        cardAccountInfo.put("AllowDelete", tcAccount.isAllowDelete() ? "1" : "0");
        cardAccountInfo.put("TargetAccountNumber", tcAccount.getTargetAccountNumber());
        cardAccountInfo.put("IsAccountExists", tcAccount.isAccountExists() ? "1" : "0");
        cardAccountInfo.put("SchemeCode", tcAccount.getSchemeCode());
        cardAccountInfo.put("NCC", tcAccount.getNcc());
        cardAccountInfo.put("RecipientISOCountryCode", tcAccount.getCountry());
        cardAccountInfo.put("CardHolderSortCode", tcAccount.getCardHolderSortCode());
        cardAccountInfo.put("RecipientEmailAddress", tcAccount.getRecipientEmailAddress());

        String hashDataString = tcAccount.buildPayload(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);

        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objReqInfo", this.buildRequestHeader());
        requestObject.put("WithdrawalMethodId", withdrawalMethod.toString());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.call(endpointUrl, "ValidateWithdrawalMethod", requestObject);

        boolean status = response.getException() == null;
        Exception exception = response.getException();
        String messageCode = "";
        String messageDescription = "";

        if(status) {
            JSONObject json = response.getResponse();
            if (json != null && json.has("ValidateWithdrawalMethodResult") &&
                    !json.isNull("ValidateWithdrawalMethodResult")) {
                JSONObject result = json.getJSONObject("ValidateWithdrawalMethodResult");

                if (!result.has("ResponseCode") || result.isNull("ResponseCode") ||
                        (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") != successCode)) {
                    if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == sessionEndedCode){
                        status = false;
                        messageCode = "" + sessionEndedCode;
                    } else if (result.has("ErrorDescription") && !result.isNull("ErrorDescription") && !result.getString("ErrorDescription").isEmpty()) {
                        messageDescription = result.getString("ErrorDescription");
                    }
                }
            }
        } else {
            exception = response.getException();
        }

        ApiResult apiResult = new ApiResult();
        apiResult.setCode(messageDescription);
        apiResult.setMessage(messageCode);
        apiResult.setException(exception);
        apiResult.setSuccess(status);

        return apiResult;
    }

    /**
     * manage envelope operation
     *
     * @param data: input parameters for operation
     * @return ApiResult instance that contains resultset
     */
    public ApiResult manageEnvelope(Envelope data) throws JSONException {
        ApiResult result = null;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = data.toJson();
        String payloadStr = data.buildPayload(ServiceOperation.ManageEnvelope);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objAccountEnvelopeMinInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Envelope_ManageEnvelope", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        Envelope item = null;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Envelope_ManageEnvelopeResult") && !data2.isNull("Envelope_ManageEnvelopeResult")) {
                    data2 = data2.getJSONObject("Envelope_ManageEnvelopeResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                        if (data2.has("ResultObject") && !data2.isNull("ResultObject")) {
                            data2 = data2.getJSONObject("ResultObject");
                            item = new Envelope();
                            item.fromJson(data2);
                        }
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setResponse(item);
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Check if customer can has "THIRD PARTY TRANSFERS"
     *
     * @param data - input data
     * @return ApiResult
     * @throws JSONException - exception
     */
    public ApiResult isAllowThirdPartyTransfer(final BankAccountSummary data) throws JSONException {
        ApiResult result = null;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = data.toJson();
        String payloadStr = data.buildPayload(ServiceOperation.GetTransferLocationList);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objTransferLocationSearchInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "IsAllowThirdPartyTransfer", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("IsAllowThirdPartyTransferResult") && !data2.isNull("IsAllowThirdPartyTransferResult")) {
                    data2 = data2.getJSONObject("IsAllowThirdPartyTransferResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setMessage(code);
        result.setCode(errorMessage);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Update photo
     *
     * @param data data info contains data need for call.
     * @return operation result object
     * @throws JSONException Exception thrown by JSON operation if any
     */
    public ApiResult updatePhoto(CardPhoto data) throws JSONException {
        ApiResult result = null;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = data.toJson();
        String payloadStr = data.buildPayload(ServiceOperation.Profile_UpdatePhoto);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objUserPhotoInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Profile_UpdatePhoto", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Profile_UpdatePhotoResult") && !data2.isNull("Profile_UpdatePhotoResult")) {
                    data2 = data2.getJSONObject("Profile_UpdatePhotoResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Get photo
     *
     * @param data data info contains data need for call.
     * @return operation result object
     * @throws JSONException Exception thrown by JSON operation if any
     */
    public ApiResult getPhoto(PrimaryPhotoSetting data) throws JSONException {
        ApiResult result = null;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = data.toJson();
        String payloadStr = data.buildPayload(ServiceOperation.Profile_GetPhoto);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objSearchInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Profile_GetPhoto", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        CardPhoto image = null;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Profile_GetPhotoResult") && !data2.isNull("Profile_GetPhotoResult")) {
                    data2 = data2.getJSONObject("Profile_GetPhotoResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                        if (data2.has("ResultObject") && !data2.isNull("ResultObject")) {
                            image = new CardPhoto();
                            image.fromJson(data2.getJSONObject("ResultObject"));
                        }
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setResponse(image);
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Get atm location
     *
     * @param locationSearchRequest - location search request
     * @return API result
     */
    public ApiResult getAtmLocations(final LocationSearchRequest locationSearchRequest) throws JSONException {
        ApiResult result;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        message.put("objSearchInfo", locationSearchRequest.toJson());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Visa_GetATMLocations", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        ArrayList<VisaATMLocationData> items = null;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Visa_GetATMLocationsResult") && !data2.isNull("Visa_GetATMLocationsResult")) {
                    data2 = data2.getJSONObject("Visa_GetATMLocationsResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                        if (data2.has("ResultObject") && !data2.isNull("ResultObject")) {
                            items = new ArrayList<>();
                            data2 = data2.getJSONObject("ResultObject");
                            if (data2.has("Locations") && !data2.isNull("Locations")) {
                                JSONArray itemsArray = data2.getJSONArray("Locations");
                                if (itemsArray != null) {

                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        JSONObject item = itemsArray.getJSONObject(i);
                                        VisaATMLocationData locationData = new VisaATMLocationData();
                                        locationData.parseJson(item);
                                        items.add(locationData);
                                    }
                                }
                            }
                        }
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setItems(items);
        result.setMessage(code);
        result.setCode(errorMessage);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Pay by direct debit
     *
     * @param directDebitInstruction - instructions
     * @return API result
     */
    public ApiResult payByDirectDebit(final DirectDebitInstruction2 directDebitInstruction) throws JSONException {
        ApiResult result;
        ServiceResponse apiResponse;
        ArrayList<Envelope> arrayList = null;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = directDebitInstruction.toJson(ServiceOperation.Envelope_PayByDirectDebit);
        String payloadStr = directDebitInstruction.buildPayload(ServiceOperation.Envelope_PayByDirectDebit);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objAccountEnvelopeDirectDebitInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Envelope_PayByDirectDebit", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Envelope_PayByDirectDebitResult") && !data2.isNull("Envelope_PayByDirectDebitResult")) {
                    data2 = data2.getJSONObject("Envelope_PayByDirectDebitResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setItems(arrayList);
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Reserve envelope fund
     *
     * @param envelopePayment - payment info
     * @return API result
     */
    public ApiResult reserveEnvelopeFund(final EnvelopePayment envelopePayment) throws JSONException {
        ApiResult result;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = envelopePayment.toJson();
        String payloadStr = envelopePayment.buildPayload(ServiceOperation.EnvelopeReleaseMoney);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objAccountEnvelopeFundMinInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Envelope_ReserveEnvelopeFund", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Envelope_ReserveEnvelopeFundResult") && !data2.isNull("Envelope_ReserveEnvelopeFundResult")) {
                    data2 = data2.getJSONObject("Envelope_ReserveEnvelopeFundResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Pay by card
     *
     * @param fundRelease - card payment info
     * @return API result
     */
    public ApiResult payByCard(FundRelease fundRelease) throws JSONException {
        ApiResult result;
        ServiceResponse apiResponse;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = fundRelease.toJson();
        String payloadStr = fundRelease.buildPayload(ServiceOperation.EnvelopePayByCard);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objAccountEnvelopePayByCardMinInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Envelope_PayByCard", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Envelope_PayByCardResult") && !data2.isNull("Envelope_PayByCardResult")) {
                    data2 = data2.getJSONObject("Envelope_PayByCardResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    /**
     * Get envelopes
     *
     * @param envelopeBinding - binding
     * @return API result
     */
    public ApiResult getEnvelopes(final EnvelopeBinding envelopeBinding) throws JSONException {
        ApiResult result;
        ServiceResponse apiResponse;
        ArrayList<Envelope> items = null;
        JSONObject message = new JSONObject();
        // build payload and hash string
        JSONObject apiData = envelopeBinding.toJson();
        String payloadStr = envelopeBinding.buildPayload(ServiceOperation.GetEnvelopes);
        apiData.put("HashDataString", payloadStr);
        apiData.put("Hash", computeHash(payloadStr));
        message.put("objAccountEnvelopeSearchMinInfo", apiData);
        message.put("objReqInfo", buildRequestHeader());
        // execute operation
        ServiceClient caller = new ServiceClient();
        apiResponse = caller.call(endpointUrl, "Envelope_GetEnvelopes", message);
        // parse result
        String errorMessage = "";
        Exception exception = apiResponse.getException();
        String code = "";
        boolean success = true;
        if (apiResponse.getException() == null) {
            JSONObject data2 = apiResponse.getResponse();
            if (data2 != null) {
                if (data2.has("Envelope_GetEnvelopesResult") && !data2.isNull("Envelope_GetEnvelopesResult")) {
                    data2 = data2.getJSONObject("Envelope_GetEnvelopesResult");
                    if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == successCode) {
                        if (data2.has("ResultObject") && !data2.isNull("ResultObject")) {
                            items = new ArrayList<>();
                            JSONArray itemsArray = data2.getJSONArray("ResultObject");
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject item = itemsArray.getJSONObject(i);
                                Envelope locationData = new Envelope();
                                locationData.fromJson(item);
                                items.add(locationData);
                            }
                        }
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == sessionEndedCode) {
                        code = "" + sessionEndedCode;
                        success = false;
                    } else if (data2.has("ErrorDescription") && !data2.isNull("ErrorDescription") && !data2.getString("ErrorDescription").isEmpty()) {
                        errorMessage = data2.getString("ErrorDescription");
                    }
                }
            }
        } else {
            success = false;
            exception = apiResponse.getException();
        }
        // create combined result and return
        result = new ApiResult();
        result.setItems(items);
        result.setCode(errorMessage);
        result.setMessage(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

    public ApiResult getAgreement(CardHolderAccount2 accountInfo) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject info = accountInfo.toJson();
        String strToHash = accountInfo.buildPayload(ServiceOperation.GetAgreement);
        info.put("HashDataString", strToHash);
        info.put("Hash", computeHash(strToHash));
        wrapper.put("objAgreementSearchInfo", info);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Agreement_GetAgreement", wrapper);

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
                        if (getAgreementResult.has("ResponseCode") && !getAgreementResult.isNull("ResponseCode") && getAgreementResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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

    public ApiResult verifyAppVersion(AppVersionCheckRequest version) throws JSONException {
        JSONObject wrapper = new JSONObject();
        JSONObject the_json = new JSONObject();
        the_json.put("MobileGroupId", version.getMobileGroupId().toString());
        the_json.put("MobileAppVersionID", version.getMobileAppVersionId().toString());
        the_json.put("DeviceTypeID", version.getDeviceTypeId().toString());
        the_json.put("SchemeCode", version.getSchemeCode());

        String strToHash = version.buildPayload(ServiceOperation.VerifyAppVersion);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objAppVersionInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Application_VerifyAppVersion", wrapper);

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
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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

        String strToHash = info.buildPayload(ServiceOperation.Authorize);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objAuthorizeInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Authorize", wrapper);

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
                        if (code == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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
        String strToHash = info.buildPayload(ServiceOperation.DeleteBankAccount);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objBankDetailSearchMinInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Account_DeleteBankAccount", wrapper);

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

                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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

        String strToHash = cardInfo.buildPayload(ServiceOperation.Card_Activate);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Card_Activate", wrapper);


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
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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

        String strToHash = info.buildPayload(ServiceOperation.ChangeCardStatus);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Card_ChangeStatus", wrapper);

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
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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


        String strToHash = info.buildPayload(ServiceOperation.ConvertCurrency);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        wrapper.put("objMoneyConversionInfo", the_json);
        wrapper.put("objReqInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "Currency_GetConvertedAmount", wrapper);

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
                        if (getConvertedAmountResult.has("ResponseCode") && !getConvertedAmountResult.isNull("ResponseCode") && getConvertedAmountResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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

        String strToHash = info.buildPayload(ServiceOperation.GetTemporaryToken);
        the_json.put("HashDataString", strToHash);
        the_json.put("Hash", computeHash(strToHash));

        // This request is sent without the common request header
        wrapper.put("objDeviceInfo", the_json);

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "GetTemporaryToken", wrapper);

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
                        if (getConvertedAmountResult.has("ResponseCode") && !getConvertedAmountResult.isNull("ResponseCode") && getConvertedAmountResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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
            JSONObject the_json = info.toJson(ServiceOperation.CardHolder_UpdateSMSAlerts);
            String strToHash = info.buildPayload(ServiceOperation.CardHolder_UpdateSMSAlerts);
            the_json.put("HashDataString", strToHash);
            the_json.put("Hash", computeHash(strToHash));
            arr.put(the_json);
        }
        wrapper.put("objSMSAlertsSearchInfo", arr);
        wrapper.put("objRequestInfo", buildRequestHeader());

        ServiceClient sc = new ServiceClient();
        ServiceResponse out = sc.call(endpointUrl, "CardHolder_UpdateSMSAlerts", wrapper);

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
                        if (verifyAppVersionResult.has("ResponseCode") && !verifyAppVersionResult.isNull("ResponseCode") && verifyAppVersionResult.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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
        ServiceResponse out = sc.call(endpointUrl, "Scheme_GetBankPaymentRecipientCountryList", wrapper);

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
                        if (resultObj.has("ResponseCode") && !resultObj.isNull("ResponseCode") && resultObj.getInt("ResponseCode") == sessionEndedCode) {
                            isSuccessful = false;
                            responseCode = sessionEndedCode + "";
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

    // password
    public ApiResult changePassword(AccessChangeRequest requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = new JSONObject();
        requestData.put("UserName", requestInfo.getAccountNumber());
        requestData.put("Password", requestInfo.getSortCode());
        requestData.put("SchemeCode", requestInfo.getSchemeCode());
        requestData.put("NewPassword", requestInfo.getCardNumber());
        requestData.put("NewUserName", requestInfo.getMobileNumber());
        requestData.put("ChangePasswordToken", requestInfo.getReference());
        requestData.put("LoginID", requestInfo.getLoginType().toString());

        String hashString = requestInfo.buildPayload(ServiceOperation.ChangeAccessDetail);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "ChangePassword", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("ChangePasswordResult") && !responseData.isNull("ChangePasswordResult")) {

                JSONObject responseObj = responseData.getJSONObject("ChangePasswordResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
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
        requestData.put("UserName", gRequest.getAccountNumber());
        postData.put("objCredentialInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "GetSchemeMobileMenuToDisplay", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        ArrayList jMenus = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("GetSchemeMobileMenuToDisplayResult") && !responseData.isNull("GetSchemeMobileMenuToDisplayResult")) {

                JSONObject responseObj = responseData.getJSONObject("GetSchemeMobileMenuToDisplayResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    if (responseObj.has("ResultObject") && !responseObj.isNull("ResultObject")) {

                        JSONArray menuArray = responseObj.getJSONArray("ResultObject");

                        AppDatabase dbManager = AppDatabase.getInstance(gContext);
                        dbManager.saveAppMenus(menuArray);
                        jMenus = dbManager.loadAppMenus();
                        gContext.saveMenuVersion();
                        gContext.setAppDatabase(dbManager);
                    }

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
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
        String hashString = gDDInfo.buildPayload(ServiceOperation.DirectDebitCancelInstruction);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objDirectDebitSearchInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objRequestInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "DirectDebit_InstructionCancel", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("DirectDebit_InstructionCancelResult") && !responseData.isNull("DirectDebit_InstructionCancelResult")) {

                JSONObject responseObj = responseData.getJSONObject("DirectDebit_InstructionCancelResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult getAccountInfo(ServiceRequest gRequest) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = gRequest.toJson(ServiceOperation.GetCardHolderDetail);

        // Hash details
        String hashString = gRequest.buildPayload(ServiceOperation.GetCardHolderDetail);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "Account_GetInfo", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        ArrayList<AccountInfo> jAccounts = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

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
                            accountItem.updateFromJson(accountObj);
                            if (accountItem.isMainAccount()) { // primary accounts go to the front
                                jAccounts.add(0, accountItem);
                            } else {
                                jAccounts.add(accountItem);
                            }
                        }
                    }

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult deleteLoginDevice(DeviceTokenRequest requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = requestInfo.toJson();

        // Hash details
        String hashString = requestInfo.buildPayload(ServiceOperation.GetQuickBalanceDevices);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objLoginDeviceInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "DeleteLoginDevice", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("DeleteLoginDeviceResult") && !responseData.isNull("DeleteLoginDeviceResult")) {

                JSONObject responseObj = responseData.getJSONObject("DeleteLoginDeviceResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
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
        String hashString = requestInfo.buildPayload(ServiceOperation.ChangeMPin);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objMPinInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objRequestInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "CardHolder_ChangeMPin", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("CardHolder_ChangeMPinResult") && !responseData.isNull("CardHolder_ChangeMPinResult")) {

                JSONObject responseObj = responseData.getJSONObject("CardHolder_ChangeMPinResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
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
        String hashString = gRequest.buildPayload(ServiceOperation.RequestMoney);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objRequestMoneyInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "Account_RequestMoney", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        MoneyTransfer jMoney = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("Account_RequestMoneyResult") && !responseData.isNull("Account_RequestMoneyResult")) {

                JSONObject responseObj = responseData.getJSONObject("Account_RequestMoneyResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    if (responseObj.has("ResultObject") && !responseObj.isNull("ResultObject")) {

                        jMoney = new MoneyTransfer();
                        JSONObject resultObj = responseObj.getJSONObject("ResultObject");
                        jMoney.readJson(resultObj);
                    }

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setResponse(jMoney);
        response.setCode(jMessage);
        response.setMessage(jStatus);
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
        String hashString = gRequest.buildPayload(ServiceOperation.GetSendMoney);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objSendMoneySearchInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "Account_GetSendMoney", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        ArrayList<MoneyTransfer> jMoneys = null;
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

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
                            moneyItem.readJson(resultObj);
                            moneyItem.setSent(true);
                            jMoneys.add(moneyItem);
                        }
                    }

                } else if (transferObj.has("ResponseCode") && !transferObj.isNull("ResponseCode")
                        && transferObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult rejectMoneyRequest(MoneyRequestInfo requestInfo) throws JSONException {
        ApiResult response;

        JSONObject postData = new JSONObject();

        JSONObject requestData = requestInfo.toJson(ServiceOperation.RejectMoneyRequest);

        String hashString = requestInfo.buildPayload(ServiceOperation.RejectMoneyRequest);
        requestData.put("HashDataString", hashString);
        requestData.put("Hash", computeHash(hashString));

        postData.put("objProcessRequestMoneyInfo", requestData);

        JSONObject headerData = buildRequestHeader();
        postData.put("objReqInfo", headerData);

        ServiceClient client = new ServiceClient();
        ServiceResponse rawResponse = client.call(endpointUrl, "Account_RejectMoneyRequest", postData);
        String jMessage = "";
        String jStatus = "";
        Exception jException = rawResponse.getException();
        boolean jValidStatus = (rawResponse.getException() == null);
        if(jValidStatus) {

            JSONObject responseData = rawResponse.getResponse();

            if (responseData != null && responseData.has("Account_RejectMoneyRequestResult") && !responseData.isNull("Account_RejectMoneyRequestResult")) {

                JSONObject responseObj = responseData.getJSONObject("Account_RejectMoneyRequestResult");

                if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == successCode) {

                    // success: nothing to read from the response

                } else if (responseObj.has("ResponseCode") && !responseObj.isNull("ResponseCode")
                        && responseObj.getInt("ResponseCode") == sessionEndedCode) {

                    jStatus = "" + sessionEndedCode;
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
        response.setCode(jMessage);
        response.setMessage(jStatus);
        response.setException(jException);
        response.setSuccess(jValidStatus);

        return response;
    }

    public ApiResult verifySecureCredential(CardLoginDetails details) throws JSONException {

        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject secureInfo = new JSONObject();
        secureInfo.put("LoginID", details.getLoginId().toString());
        secureInfo.put("SchemeCode", details.getSchemeCode());
        secureInfo.put("ChangePasswordToken", details.getChangePasswordToken());
        secureInfo.put("HashCardNumber", details.getHashCardNumber());
        secureInfo.put("DOB", AppUtils.toJsonDate(details.getDob()));
        secureInfo.put("CardExpiryDate", AppUtils.toJsonDate(details.getCardExpiryDate()));
        String hashKey = details.buildPayload(ServiceOperation.VerifySecureCredential);
        secureInfo.put("HashDataString", hashKey);
        secureInfo.put("Hash", computeHash(hashKey));
        serviceRequest.put("objsecureCredInfo", secureInfo);
        serviceRequest.put("objReqInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "Profile_VerifySecureCredential", serviceRequest);

        String error = "";
        String message = "";
        Exception ex = null;
        CardLoginDetails data = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("Profile_VerifySecureCredentialResult") && !jsonObj.isNull("Profile_VerifySecureCredentialResult")) {
                    JSONObject accountObj = jsonObj.getJSONObject("Profile_VerifySecureCredentialResult");
                    if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == successCode) {
                        if (accountObj.has("ResultObject") && !accountObj.isNull("ResultObject")) {
                            JSONObject object = accountObj.getJSONObject("ResultObject");
                            data = new CardLoginDetails();
                            data.populateFromJson(object);
                        }
                    } else if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (accountObj.has("ErrorDescription") && !accountObj.isNull("ErrorDescription") && !accountObj.getString("ErrorDescription").isEmpty()) {
                            error = accountObj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setResponse(data);

        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }

    public ApiResult setSecurityAnswers(SecurityAnswer info) throws JSONException {
        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject secureInfo = new JSONObject();
        secureInfo.put("Answer", info.getAnswer());
        secureInfo.put("QuestionID", info.getQuestionIdEncoded());
        secureInfo.put("CardHolderID", info.getCardHolderId().toString());
        String hashKey = info.buildPayload(ServiceOperation.SetSecurityQuestion);
        secureInfo.put("HashDataString", hashKey);
        secureInfo.put("Hash", computeHash(hashKey));
        serviceRequest.put("objInfo", secureInfo);
        serviceRequest.put("objReqInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "SetSecurityAnswers", serviceRequest);

        String error = "";
        String message = "";
        Exception ex = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("SetSecurityAnswersResult") && !jsonObj.isNull("SetSecurityAnswersResult")) {
                    JSONObject accountObj = jsonObj.getJSONObject("SetSecurityAnswersResult");
                    if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == successCode) {
                        // Success carries no result object
                    } else if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (accountObj.has("ErrorDescription") && !accountObj.isNull("ErrorDescription") && !accountObj.getString("ErrorDescription").isEmpty()) {
                            error = accountObj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }

    public ApiResult updateStandingOrder(StandingOrder info) throws JSONException {
        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject secureInfo = info.toJson();
        String hashKey = info.buildPayload(ServiceOperation.GetStandingOrdres);
        secureInfo.put("HashDataString", hashKey);
        secureInfo.put("Hash", computeHash(hashKey));
        serviceRequest.put("objStandingOrderMinInfo", secureInfo);
        serviceRequest.put("objReqInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "SO_UpdateStandingOrder", serviceRequest);

        String error = "";
        String message = "";
        int index = -1;
        Exception ex = null;
        ScaInfo data = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("SO_UpdateStandingOrderResult") && !jsonObj.isNull("SO_UpdateStandingOrderResult")) {
                    JSONObject obj = jsonObj.getJSONObject("SO_UpdateStandingOrderResult");
                    if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == successCode) {
                        // Success carries no result object
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == scaRequiredCode ) {
                        // System requires SCA authentication
                        index = obj.getInt("ResponseCode");
                        if (obj.has("SCAInfo") && !obj.isNull("SCAInfo")) {
                            data = new ScaInfo();
                            if (obj.has("RequestID") && !obj.isNull("RequestID")) {
                                data.setRequestId(obj.getString("RequestID"));
                            }
                            data.updateFromJson(obj.getJSONObject("SCAInfo"));
                        }
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (obj.has("ErrorDescription") && !obj.isNull("ErrorDescription") && !obj.getString("ErrorDescription").isEmpty()) {
                            error = obj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setCode(error);
        msgResult.setResponse((BaseDataInfo) data);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);
        msgResult.setIndex(index);

        return msgResult;
    }

    public ApiResult deleteStandingOrder(StandingOrderReference info) throws JSONException {
        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject secureInfo = info.toJson();
        String hashKey = info.buildPayload(ServiceOperation.DeleteStandingOrder);
        secureInfo.put("HashDataString", hashKey);
        secureInfo.put("Hash", computeHash(hashKey));
        serviceRequest.put("objStandingOrderSearchMinInfo", secureInfo);
        serviceRequest.put("objReqInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "SO_DeleteStandingOrder", serviceRequest);

        String error = "";
        String message = "";
        Exception ex = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("SO_DeleteStandingOrderResult") && !jsonObj.isNull("SO_DeleteStandingOrderResult")) {
                    JSONObject obj = jsonObj.getJSONObject("SO_DeleteStandingOrderResult");
                    if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == successCode) {
                        // Success carries no result object
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (obj.has("ErrorDescription") && !obj.isNull("ErrorDescription") && !obj.getString("ErrorDescription").isEmpty()) {
                            error = obj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }


    public ApiResult getTransferLocationByToAccount(ThirdPartyPayee info) throws JSONException {
        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject payeeInfo = info.toJson();
        String hashKey = info.buildPayload(ServiceOperation.GetStandingOrdres);
        payeeInfo.put("HashDataString", hashKey);
        payeeInfo.put("Hash", computeHash(hashKey));
        serviceRequest.put("objThirdPartyAccountInfo", payeeInfo);
        serviceRequest.put("objReqInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "GetTransferLocationByToAccount", serviceRequest);

        String error = "";
        String message = "";
        Exception ex = null;
        TransferAccount data = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("GetTransferLocationByToAccountResult") && !jsonObj.isNull("GetTransferLocationByToAccountResult")) {
                    JSONObject accountObj = jsonObj.getJSONObject("GetTransferLocationByToAccountResult");
                    if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == successCode) {
                        if (accountObj.has("ResultObject") && !accountObj.isNull("ResultObject")) {
                            JSONObject object = accountObj.getJSONObject("ResultObject");
                            data = new TransferAccount();
                            data.fromJson(object);
                        }
                    } else if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (accountObj.has("ErrorDescription") && !accountObj.isNull("ErrorDescription") && !accountObj.getString("ErrorDescription").isEmpty()) {
                            error = accountObj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setResponse(data);

        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }

    public ApiResult updateTokenStatus(TokenCardLink info) throws JSONException {
        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject tokenObj = info.toJson(ServiceOperation.UpdateTokenStatus);
        String hashKey = info.buildPayload(ServiceOperation.UpdateTokenStatus);
        tokenObj.put("HashDataString", hashKey);
        tokenObj.put("Hash", computeHash(hashKey));
        serviceRequest.put("objTokenSearchInfo", tokenObj);
        serviceRequest.put("objRequestInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "UpdateTokenStatus", serviceRequest);

        String error = "";
        String message = "";
        Exception ex = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("UpdateTokenStatusResult") && !jsonObj.isNull("UpdateTokenStatusResult")) {
                    JSONObject obj = jsonObj.getJSONObject("UpdateTokenStatusResult");
                    if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == successCode) {
                        // Success carries no result object
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (obj.has("ErrorDescription") && !obj.isNull("ErrorDescription") && !obj.getString("ErrorDescription").isEmpty()) {
                            error = obj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }

    public ApiResult setupThirdPartyAccount(TransferAccount info) throws JSONException {
        ApiResult msgResult = new ApiResult();

        JSONObject serviceRequest = new JSONObject();
        JSONObject transferAccount = new JSONObject();
        transferAccount.put("AccountNumber", info.getAccountNumber());
        transferAccount.put("SchemeCode", info.getSchemeCode());
        transferAccount.put("CardHolderID", info.getCardHolderId().toString());
        transferAccount.put("TransferLocationID", info.getTransferLocationId().toString());
        transferAccount.put("TargetAccountID", info.getTargetAccountId().toString());
        transferAccount.put("BankDetaiIID", info.getBankDetailsId().toString());
        transferAccount.put("FriendlyName", info.getFriendlyName());
        transferAccount.put("TransferToAccountDetail", info.getTransferToAccountDetail());
        transferAccount.put("TransferLocationType", info.getTransferLocationType().toString());
        transferAccount.put("LuhnCheckAccountID", info.getLuhnCheckAccountId().toString());
        transferAccount.put("IBAN", info.getIban());
        transferAccount.put("EncBankAccountNumber", info.getEncBankAccountNumber());
        transferAccount.put("BankAccountNumber", info.getBankAccountNumber());
        transferAccount.put("SortCode", info.getSortCode());
        transferAccount.put("EncSortCode", info.getEncSortCode());
        transferAccount.put("BbankAccountTypeID", info.getBankAccountTypeId().toString());
        transferAccount.put("FromAccountID", info.getFromAccountId().toString());
        transferAccount.put("UserID", info.getUserId().toString());
        transferAccount.put("TargetUserID", info.getTargetUserId().toString());
        transferAccount.put("RecipientEmailAddress", info.getRecipientEmailAddress());
        if (!info.getLastTransferDate().equals(AppUtils.getMinDate())) {
            transferAccount.put("LastTransferDate", AppUtils.toJsonDate(info.getLastTransferDate()));
        }
        transferAccount.put("NumTransfers", info.getNumTransfers().toString());
        transferAccount.put("Display", info.isDisplay() == true ? "1" : "0");
        transferAccount.put("IsSMSTransferEnabled", info.isSmsTransferEnabled() == true ? "1" : "0");
        transferAccount.put("SMSCode", info.getSmsCode());
        transferAccount.put("BuildingSocietyReference", info.getBuildingSocietyReference());
        transferAccount.put("ObscuredAccountDetails", info.getObscuredAccountDetails());
        transferAccount.put("BankName", info.getBankName());
        transferAccount.put("BankAddress", info.getBankAddress());
        transferAccount.put("AccountHolderAddress", info.getAccountHolderAddress());
        transferAccount.put("BIC", info.getBic());
        transferAccount.put("BankFriendlyName", info.getBankFriendlyName());
        transferAccount.put("AccountHolderName", info.getAccountHolderName());
        transferAccount.put("AllowDelete", info.isAllowDelete() == true ? "1" : "0");
        transferAccount.put("TargetAccountNumber", info.getTargetAccountNumber());
        transferAccount.put("IsAccountExists", info.isAccountExists() == true ? "1" : "0");
        transferAccount.put("CardHolderSortCode", info.getCardHolderSortCode());
        transferAccount.put("NCC", info.getNcc());
        transferAccount.put("RecipientISOCountryCode", info.getCountry());

        String hashKey = info.buildPayload(ServiceOperation.GetTransferLocationList);
        transferAccount.put("HashDataString", hashKey);
        transferAccount.put("Hash", computeHash(hashKey));
        serviceRequest.put("objTransferLocationInfo", transferAccount);
        serviceRequest.put("objReqInfo", buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse result = client.call(endpointUrl, "ThirdPartyAccountSetupAndGetDetails", serviceRequest);

        String error = "";
        String message = "";
        Exception ex = null;
        TransferAccount data = null;
        boolean success = false;
        ex = result.getException();

        if (result.getException() == null) {
            success = true;
            JSONObject jsonObj = result.getResponse();
            if (jsonObj != null) {
                if (jsonObj.has("ThirdPartyAccountSetupAndGetDetailsResult") && !jsonObj.isNull("ThirdPartyAccountSetupAndGetDetailsResult")) {
                    JSONObject obj = jsonObj.getJSONObject("ThirdPartyAccountSetupAndGetDetailsResult");
                    if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == successCode) {
                        if (obj.has("ResultObject") && !obj.isNull("ResultObject")) {
                            data = new TransferAccount();
                            data.fromJson(obj.getJSONObject("ResultObject"));
                        }
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == sessionEndedCode) {
                        message = sessionEndedCode + "";
                        success = false;
                    } else {
                        if (obj.has("ErrorDescription") && !obj.isNull("ErrorDescription") && !obj.getString("ErrorDescription").isEmpty()) {
                            error = obj.getString("ErrorDescription");
                        }
                    }

                }
            }
        } else {
            ex = result.getException();
        }

        msgResult.setResponse(data);
        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }

    public ApiResult getTransferLocationList(BankAccountSummary bankAccount) throws JSONException {

        JSONObject req = new JSONObject();

        JSONObject param = bankAccount.toJson();

        String hashStringData = bankAccount.buildPayload(ServiceOperation.GetTransferLocationList);
        param.put("HashDataString", hashStringData);
        param.put("Hash", computeHash(hashStringData));

        req.put("objTransferLocationSearchInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "GetTransferLocationList", req);

        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        ArrayList<TransferAccount> items = null;

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("GetTransferLocationListResult") && !jsonResult.isNull("GetTransferLocationListResult")) {
                jsonResult = jsonResult.getJSONObject("GetTransferLocationListResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {
                        items = new ArrayList<>();
                        JSONArray list = jsonResult.getJSONArray("ResultObject");
                        for (int k = 0; k < list.length(); k++) {
                            JSONObject t = list.getJSONObject(k);
                            TransferAccount transferAccount = new TransferAccount();
                            transferAccount.fromJson(t);
                            items.add(transferAccount);
                        }
                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setItems(items);
        aResult.setMessage(failcode);
        aResult.setCode(failDescription);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;

    }

    public ApiResult unbindDirectDebit(DirectDebitInstruction2 directDebitInstruction) throws JSONException {
        JSONObject req = new JSONObject();
        JSONObject param = directDebitInstruction.toJson(ServiceOperation.Envelope_PayByDirectDebit);
        String hashStringData = directDebitInstruction.buildPayload(ServiceOperation.Envelope_PayByDirectDebit);
        param.put("HashDataString", hashStringData);
        param.put("Hash", computeHash(hashStringData));

        req.put("objAccountEnvelopeDirectDebitInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "Envelope_UnbindDirectDebit", req);
        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("Envelope_UnbindDirectDebitResult") && !jsonResult.isNull("Envelope_UnbindDirectDebitResult")) {
                jsonResult = jsonResult.getJSONObject("Envelope_UnbindDirectDebitResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    // success carries no result data
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();

        aResult.setCode(failDescription);
        aResult.setMessage(failcode);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;
    }

    public ApiResult releaseEnvelopeFund(EnvelopePayment envelopePayment) throws JSONException {
        JSONObject req = new JSONObject();

        JSONObject param = envelopePayment.toJson();
        String hashStringData = envelopePayment.buildPayload(ServiceOperation.EnvelopeReleaseMoney);
        param.put("HashDataString", hashStringData);
        param.put("Hash", computeHash(hashStringData));

        req.put("objAccountEnvelopeFundMinInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "Envelope_ReleaseEnvelopeFund", req);

        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("Envelope_ReleaseEnvelopeFundResult") && !jsonResult.isNull("Envelope_ReleaseEnvelopeFundResult")) {
                jsonResult = jsonResult.getJSONObject("Envelope_ReleaseEnvelopeFundResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    // success carries no result data
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();

        aResult.setCode(failDescription);
        aResult.setMessage(failcode);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;
    }

    public ApiResult deleteEnvelope(EnvelopeBinding envelopeBinding) throws JSONException {
        JSONObject req = new JSONObject();

        JSONObject param = envelopeBinding.toJson();
        String hashStringData = envelopeBinding.buildPayload(ServiceOperation.DeleteEnvelope);
        param.put("HashDataString", hashStringData);
        param.put("Hash", computeHash(hashStringData));

        req.put("objAccountEnvelopeSearchMinInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "Envelope_DeleteEnvelope", req);

        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("Envelope_DeleteEnvelopeResult") && !jsonResult.isNull("Envelope_DeleteEnvelopeResult")) {
                jsonResult = jsonResult.getJSONObject("Envelope_DeleteEnvelopeResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    // success carries no result data
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();

        aResult.setCode(failDescription);
        aResult.setMessage(failcode);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;
    }

    public ApiResult authorizeStatement(ScaAuthInfo scaAuthInfo) throws JSONException {
        JSONObject req = new JSONObject();

        JSONObject param = scaAuthInfo.toJson();
        String hashStringData = scaAuthInfo.buildPayload(ServiceOperation.Authorize);
        param.put("HashDataString", hashStringData);
        param.put("Hash", computeHash(hashStringData));

        req.put("objAuthorizeInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "Account_GetStatement_Authorize", req);

        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        ArrayList<TransactionData> items = null;
        int code = -1;
        ScaInfo scaInfo = null;

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("Account_GetStatement_AuthorizeResult") && !jsonResult.isNull("Account_GetStatement_AuthorizeResult")) {
                jsonResult = jsonResult.getJSONObject("Account_GetStatement_AuthorizeResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode")) {
                    code = jsonResult.getInt("ResponseCode");
                }
                if (jsonResult.has("SCAInfo") && !jsonResult.isNull("SCAInfo")) {
                    scaInfo = new ScaInfo();
                    scaInfo.updateFromJson(jsonResult.getJSONObject("SCAInfo"));
                }

                if (code == successCode) {
                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {
                        items = new ArrayList<>();
                        JSONArray list = jsonResult.getJSONArray("ResultObject");
                        for (int k = 0; k < list.length(); k++) {
                            JSONObject t = list.getJSONObject(k);
                            TransactionData transfer = new TransactionData();
                            transfer.parseJson(t);
                            items.add(transfer);
                        }
                    }
                } else if (code == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setMessage(failcode);
        aResult.setCode(failDescription);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        aResult.setIndex(code);
        aResult.setScaInfo(scaInfo);
        aResult.setItems(items);

        return aResult;

    }

    public ApiResult findTransferLocationByBankDetail(AccountTransferInfo accountTransferInfo) throws JSONException {

        JSONObject req = new JSONObject();

        JSONObject param = accountTransferInfo.toJson();

        String hashStringData = accountTransferInfo.buildPayload(ServiceOperation.GetStandingOrdres);
        param.put("HashDataString", hashStringData);

        param.put("Hash", computeHash(hashStringData));

        req.put("objBankDetailSearchInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "GetTransferLocationByBankDetail", req);
        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        TransferAccount transferAccount = null;

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("GetTransferLocationByBankDetailResult") && !jsonResult.isNull("GetTransferLocationByBankDetailResult")) {
                jsonResult = jsonResult.getJSONObject("GetTransferLocationByBankDetailResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {
                        JSONObject t = jsonResult.getJSONObject("ResultObject");
                        transferAccount = new TransferAccount();
                        transferAccount.fromJson(t);
                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setResponse(transferAccount);
        aResult.setMessage(failcode);
        aResult.setCode(failDescription);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;

    }

    public ApiResult updateBeneficiaryStatuses(ArrayList<BeneficiaryInfo> arrBeneficiaryInfo) throws JSONException {

        JSONObject req = new JSONObject();

        JSONArray objArr = new JSONArray();

        for (int i = 0; i < arrBeneficiaryInfo.size(); i++) {
            BeneficiaryInfo beneficiaryInfo = arrBeneficiaryInfo.get(i);
            JSONObject beneficiaryInfoJSON = beneficiaryInfo.toJson();
            String hashStringData = beneficiaryInfo.buildPayload(ServiceOperation.Account_UpdateBeneficiaryStatus);
            beneficiaryInfoJSON.put("HashDataString", hashStringData);
            beneficiaryInfoJSON.put("Hash", computeHash(hashStringData));
            objArr.put(beneficiaryInfoJSON);
        }

        req.put("objBeneficiaryStatusUpdateInfo", objArr);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "Account_UpdateBeneficiaryStatus", req);

        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        int code = -1;
        ScaInfo scaInfo = null;

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("Account_UpdateBeneficiaryStatusResult") && !jsonResult.isNull("Account_UpdateBeneficiaryStatusResult")) {
                jsonResult = jsonResult.getJSONObject("Account_UpdateBeneficiaryStatusResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    // success carries no result data
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == scaRequiredCode) {
                    code = jsonResult.getInt("ResponseCode");
                    if (jsonResult.has("SCAInfo") && !jsonResult.isNull("SCAInfo")) {
                        scaInfo = new ScaInfo();
                        if (jsonResult.has("RequestID") && !jsonResult.isNull("RequestID")) {
                            scaInfo.setRequestId(jsonResult.getString("RequestID"));
                        }
                        scaInfo.updateFromJson(jsonResult.getJSONObject("SCAInfo"));
                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        // the cast selects the base-type overload
        aResult.setScaInfo(scaInfo);
        aResult.setMessage(failcode);
        aResult.setCode(failDescription);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        aResult.setIndex(code);
        return aResult;
    }

    public ApiResult getInternationalSetupCountries() throws JSONException {
        JSONObject req = new JSONObject();

        req.put("objRequestInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "Account_BankAccountSetupCountriesForInternational", req);

        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        ArrayList<CountryInfo> items = null;

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("Account_BankAccountSetupCountriesForInternationalResult") && !jsonResult.isNull("Account_BankAccountSetupCountriesForInternationalResult")) {
                jsonResult = jsonResult.getJSONObject("Account_BankAccountSetupCountriesForInternationalResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {
                        items = new ArrayList<>();
                        JSONArray list = jsonResult.getJSONArray("ResultObject");
                        for (int k = 0; k < list.length(); k++) {
                            JSONObject t = list.getJSONObject(k);
                            CountryInfo countryInfo = new CountryInfo();
                            countryInfo.populateFromJson(t);
                            items.add(countryInfo);
                        }
                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setItems(items);
        aResult.setMessage(failcode);
        aResult.setCode(failDescription);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;
    }

    public ApiResult getSchemeFaq(AccessChangeRequest accessChangeRequest, ContisMobileApp application) throws JSONException {
        JSONObject req = new JSONObject();

        JSONObject param = new JSONObject();
        param.put("SchemeCode", accessChangeRequest.getSchemeCode());

        req.put("objCredentialInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().call(endpointUrl, "GetSchemeMobileFAQToDisplay", req);
        String failDescription = "";
        Exception exception = result.getException();
        boolean issuccess = result.getException() == null;
        String failcode = "";
        ArrayList items = null;

        if (issuccess) {
            JSONObject jsonResult = result.getResponse();
            if (jsonResult != null && jsonResult.has("GetSchemeMobileFAQToDisplayResult") && !jsonResult.isNull("GetSchemeMobileFAQToDisplayResult")) {
                jsonResult = jsonResult.getJSONObject("GetSchemeMobileFAQToDisplayResult");
                if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == successCode) {
                    if (jsonResult.has("ResultObject") && !jsonResult.isNull("ResultObject")) {
                        items = new ArrayList<>();
                        JSONArray list = jsonResult.getJSONArray("ResultObject");

                        AppDatabase db = AppDatabase.getInstance(application);
                        db.saveFaqs(list);
                        items = db.loadFaqs();

                        application.saveFaqVersion();

                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == sessionEndedCode) {
                    failcode = "" + sessionEndedCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setItems(items);
        aResult.setMessage(failcode);
        aResult.setCode(failDescription);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;

    }

    public ApiResult getEnvelopeDirectDebitInstructions(DirectDebitUpdateRequest objSearchInfo) throws JSONException {
        ApiResult ret = new ApiResult();

        ArrayList<DirectDebitInstruction3> objList = null;
        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "DirectDebit_GetInstructionForEnvelope";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();

        JSONObject jData = objSearchInfo.toJson();
        String hashData = objSearchInfo.buildPayload(ServiceOperation.EnvGetDirectDebit);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);
        jObj.put("objDirectDebitSearchInfo", jData);
        jObj.put("objRequestInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getResponse();
            if (obj != null){
                if (obj.has(context + "Result") && !obj.isNull(context + "Result")) {
                    JSONObject response = obj.getJSONObject(context + "Result");

                    if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == successCode){
                        if (response.has("ResultObject") && !response.isNull("ResultObject")) {
                            objList = new ArrayList<>();
                            JSONArray jArr2 = response.getJSONArray("ResultObject");
                            for(int x = 0; x < jArr2.length();x ++){
                                JSONObject jMyObj = jArr2.getJSONObject(x);
                                DirectDebitInstruction3 o = new DirectDebitInstruction3();
                                o.loadFromJson(jMyObj);
                                objList.add(o);
                            }
                        }
                    }else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == sessionEndedCode){
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (response.has("ErrorDescription") && !response.isNull("ErrorDescription") && !response.getString("ErrorDescription").isEmpty()){
                            code = response.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setItems(objList);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

    public ApiResult getCardsForMPin(ServiceRequest objReq) throws JSONException {
        ApiResult ret = new ApiResult();
        ArrayList<CardInfo> objList = null;
        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "CardHolder_GetCardsForMPin";
        ServiceClient ws = new ServiceClient();
        JSONObject jData = objReq.toJson(ServiceOperation.GetCardsForMPin);
        String hashData = objReq.buildPayload(ServiceOperation.GetCardsForMPin);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context, jData);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getResponse();
            if (jResponse != null){
                if (jResponse.has("ResponseCode") && !jResponse.isNull("ResponseCode") && jResponse.getInt("ResponseCode") == successCode) {
                    if (jResponse.has("ResultObject") && !jResponse.isNull("ResultObject")){
                        objList = new ArrayList<>();
                        JSONArray jArr = jResponse.getJSONArray("ResultObject");
                        for(int x = 0; x < jArr.length();x ++){
                            JSONObject jMyObj = jArr.getJSONObject(x);
                            CardInfo o = new CardInfo();
                            o.populateFromJson(jMyObj);
                            objList.add(o);
                        }
                    }
                } else if (jResponse.has("ResponseCode") && !jResponse.isNull("ResponseCode") && jResponse.getInt("ResponseCode") == sessionEndedCode){
                    message = String.valueOf(sessionEndedCode);
                    success = false;
                } else {
                    if (jResponse.has("ErrorDescription") && !jResponse.isNull("ErrorDescription") && !jResponse.getString("ErrorDescription").isEmpty()){
                        code = jResponse.getString("ErrorDescription");
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setItems(objList);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;

    }

    public ApiResult saveLoginDevice(DeviceTokenRequest objDeviceLogin) throws JSONException {
        ApiResult ret = new ApiResult();

        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String operation = "SaveLoginDevice";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();

        JSONObject jData = objDeviceLogin.toJson();
        String hashData = objDeviceLogin.buildPayload(ServiceOperation.GetQuickBalanceDevices);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);
        jObj.put("objLoginDeviceInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,operation,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getResponse();
            if (obj != null) {
                if (obj.has(operation + "Result") && !obj.isNull(operation + "Result")) {
                    JSONObject response = obj.getJSONObject(operation + "Result");

                    if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == successCode) {
                        //do nothing!
                    } else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == sessionEndedCode) {
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (response.has("ErrorDescription") && !response.isNull("ErrorDescription") && !response.getString("ErrorDescription").isEmpty()) {
                            code = response.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }


        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

    public ApiResult receiveMoney(MoneyRequestInfo objSendMoney) throws JSONException {
        ApiResult ret = new ApiResult();
        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "Account_ReceiveMoney";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();
        JSONObject jData = objSendMoney.toJson(ServiceOperation.ReceiveMoney);
        String hashData = objSendMoney.buildPayload(ServiceOperation.ReceiveMoney);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);
        jObj.put("objSendMoneyInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getResponse();
            if (obj != null) {
                if (obj.has(context + "Result") && !obj.isNull(context + "Result")) {
                    JSONObject response = obj.getJSONObject(context + "Result");

                    if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == successCode) {
                        //do nothing!
                    } else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == sessionEndedCode) {
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (response.has("ErrorDescription") && !response.isNull("ErrorDescription") && !response.getString("ErrorDescription").isEmpty()){
                            code = response.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

    public ApiResult getStandingOrders(StandingOrderReference objReference) throws JSONException {
        ApiResult ret = new ApiResult();
        ArrayList<StandingOrder> objList = null;

        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "SO_GetAccountStandingOrders";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();

        JSONObject jData = objReference.toJson();
        String hashData = objReference.buildPayload(ServiceOperation.GetStandingOrdres);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);
        jObj.put("objStandingOrderSearchMinInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getResponse();
            if (obj != null) {
                if (obj.has(context + "Result") && !obj.isNull(context + "Result")) {
                    JSONObject response = obj.getJSONObject(context + "Result");

                    if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == successCode){
                        if (response.has("ResultObject") && !response.isNull("ResultObject")) {
                            JSONArray jArr2 = response.getJSONArray("ResultObject");
                            objList = new ArrayList<>();

                            if (jArr2 != null && jArr2.length() > 0){
                                for (int i = 0; i < jArr2.length(); i++){
                                    JSONObject jMyObj = jArr2.getJSONObject(i);
                                    StandingOrder o = new StandingOrder();
                                    o.loadFromJson(jMyObj);
                                    objList.add(o);
                                }
                            }
                        }
                    } else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == sessionEndedCode) {
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (response.has("ErrorDescription") && !response.isNull("ErrorDescription") && !response.getString("ErrorDescription").isEmpty()){
                            code = response.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setItems(objList);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

    public ApiResult setupBankAccount(TransferAccount obj) throws JSONException {

        ApiResult ret = new ApiResult();
        TransferAccount objFinal = null;

        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "BankSetupAndGetDetail";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();

        JSONObject jData = new JSONObject();
        jData.put("AccountNumber", obj.getAccountNumber());
        jData.put("SchemeCode", obj.getSchemeCode());
        jData.put("CardHolderID", obj.getCardHolderId().toString());
        jData.put("TransferLocationID", obj.getTransferLocationId().toString());
        jData.put("TargetAccountID", obj.getTargetAccountId().toString());
        jData.put("BankDetaiIID", obj.getBankDetailsId().toString());
        jData.put("FriendlyName", obj.getFriendlyName());
        jData.put("TransferToAccountDetail", obj.getTransferToAccountDetail());
        jData.put("TransferLocationType", obj.getTransferLocationType().toString());
        jData.put("LuhnCheckAccountID", obj.getLuhnCheckAccountId().toString());
        jData.put("IBAN", obj.getIban());
        jData.put("EncBankAccountNumber", obj.getEncBankAccountNumber());
        jData.put("BankAccountNumber", obj.getBankAccountNumber());
        jData.put("SortCode", obj.getSortCode());
        jData.put("EncSortCode", obj.getEncSortCode());
        jData.put("BbankAccountTypeID", obj.getBankAccountTypeId().toString());
        jData.put("FromAccountID", obj.getFromAccountId().toString());
        jData.put("UserID", obj.getUserId().toString());
        jData.put("TargetUserID", obj.getTargetUserId().toString());

        if (!obj.getLastTransferDate().equals(AppUtils.getMinDate())){
            jData.put("LastTransferDate", AppUtils.toJsonDate(obj.getLastTransferDate()));
        }

        jData.put("NumTransfers", obj.getNumTransfers().toString());
        jData.put("Display", (obj.isDisplay()) ? "1" : "0");
        jData.put("IsSMSTransferEnabled", (obj.isSmsTransferEnabled()) ? "1" : "0");
        jData.put("SMSCode", obj.getSmsCode());
        jData.put("BuildingSocietyReference", obj.getBuildingSocietyReference());
        jData.put("ObscuredAccountDetails", obj.getObscuredAccountDetails());

        jData.put("BankName", obj.getBankName());
        jData.put("BankAddress", obj.getBankAddress());
        jData.put("AccountHolderAddress", obj.getAccountHolderAddress());
        jData.put("BIC", obj.getBic());
        jData.put("BankFriendlyName", obj.getBankFriendlyName());
        jData.put("AccountHolderName", obj.getAccountHolderName());
        jData.put("AllowDelete", (obj.isAllowDelete()) ? "1" : "0");
        jData.put("TargetAccountNumber", obj.getTargetAccountNumber());
        jData.put("IsAccountExists", (obj.isAccountExists()) ? "1" : "0");
        jData.put("CardHolderSortCode", obj.getCardHolderSortCode());

        jData.put("NCC", obj.getNcc());
        jData.put("RecipientISOCountryCode", obj.getCountry());

        String hashData = obj.buildPayload(ServiceOperation.GetTransferLocationList);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);

        jData.put("RecipientEmailAddress", obj.getRecipientEmailAddress());

        jObj.put("objTransferLocationInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getResponse();
            if (jResponse != null){
                if (jResponse.has(context + "Result") && !jResponse.isNull(context + "Result")) {
                    JSONObject jMyResponse = jResponse.getJSONObject(context + "Result");
                    if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == successCode) {
                        if (jMyResponse.has("ResultObject") && !jMyResponse.isNull("ResultObject")){
                            JSONObject jMyObj = jMyResponse.getJSONObject("ResultObject");
                            objFinal = new TransferAccount();
                            objFinal.fromJson(jMyObj);
                        }
                    } else if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == sessionEndedCode) {
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (jMyResponse.has("ErrorDescription") && !jMyResponse.isNull("ErrorDescription") && !jMyResponse.getString("ErrorDescription").isEmpty()){
                            code = jMyResponse.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setResponse(objFinal);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

    public ApiResult getRecipientList(BankAccountSummary obj) throws JSONException {
        ApiResult ret = new ApiResult();
        ArrayList<TransferAccount> objList = null;


        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "GetBankAccountRecipientList";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();

        JSONObject jData = obj.toJson();
        String hashData = obj.buildPayload(ServiceOperation.GetTransferLocationList);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);

        jObj.put("objTransferLocationSearchInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getResponse();
            if (jResponse != null){
                if (jResponse.has(context + "Result") && !jResponse.isNull(context + "Result")) {
                    JSONObject jMyResponse = jResponse.getJSONObject(context + "Result");
                    if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == successCode) {
                        if (jMyResponse.has("ResultObject") && !jMyResponse.isNull("ResultObject")){
                            objList = new ArrayList<>();
                            JSONArray jArr = jMyResponse.getJSONArray("ResultObject");
                            for(int x = 0; x < jArr.length(); x ++){
                                JSONObject jMyObj = jArr.getJSONObject(x);
                                TransferAccount o = new TransferAccount();
                                o.fromJson(jMyObj);
                                objList.add(o);
                            }

                        }
                    } else if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == sessionEndedCode) {
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (jMyResponse.has("ErrorDescription") && !jMyResponse.isNull("ErrorDescription") && !jMyResponse.getString("ErrorDescription").isEmpty()){
                            code = jMyResponse.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setItems(objList);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

    public ApiResult getEnvelopePayByCard(EnvelopeBinding obj) throws JSONException {
        ApiResult ret = new ApiResult();
        FundRelease objFinal = null;

        String code = "";
        String message = "";
        Exception exp = null;
        boolean success = false;
        String context = "Envelope_GetPayByCard";
        ServiceClient ws = new ServiceClient();
        JSONObject jObj = new JSONObject();

        JSONObject jData = obj.toJson();
        String hashData = obj.buildPayload(ServiceOperation.EnvelopePayByCard);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);
        jObj.put("objAccountEnvelopeSearchInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.call(endpointUrl,context, jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getResponse();
            if (jResponse != null){
                if (jResponse.has(context + "Result") && !jResponse.isNull(context + "Result")) {
                    JSONObject jMyObj = jResponse.getJSONObject(context + "Result");

                    if (jMyObj.has("ResponseCode") && !jMyObj.isNull("ResponseCode") && jMyObj.getInt("ResponseCode") == successCode) {
                        if (jMyObj.has("ResultObject") && !jMyObj.isNull("ResultObject")) {
                            JSONObject jMr = jMyObj.getJSONObject("ResultObject");
                            objFinal = new FundRelease();
                            objFinal.readJson(jMr);
                        }
                    } else if(jMyObj.has("ResponseCode") && !jMyObj.isNull("ResponseCode") && jMyObj.getInt("ResponseCode") == sessionEndedCode) {
                        message = String.valueOf(sessionEndedCode);
                        success = false;
                    } else {
                        if (jMyObj.has("ErrorDescription") && !jMyObj.isNull("ErrorDescription") && !jMyObj.getString("ErrorDescription").isEmpty()){
                            code = jMyObj.getString("ErrorDescription");
                        }
                    }
                }
            }
        }else{
            exp = result.getException();
        }

        ret.setResponse(objFinal);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }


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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "Card_GetInfo", requestBody);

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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "GetWithdrawMethodChargeList", requestBody);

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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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
        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "Account_GetStatement", requestBody);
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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "Account_GetAuthorisations", requestBody);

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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "Agreement_GetPackages", requestBody);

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
                            packageChangeInfo.readJson(jsonInnerObject);
                            items.add(packageChangeInfo);
                        }
                    }
                } else {
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "Card_RetriveCVV2", requestBody);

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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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
        returnObject.setResponse(cardInfo);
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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "GetOwnCardAccountList", requestBody);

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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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

        ServiceResponse apiResult = new ServiceClient().call(this.endpointUrl, "Account_GetFeatures", requestBody);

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
                    if (jsonObject.has("ResponseCode") && !jsonObject.isNull("ResponseCode") && jsonObject.getInt("ResponseCode") == sessionEndedCode) {
                        errorMessage = sessionEndedCode + "";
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
