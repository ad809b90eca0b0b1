package com.brarovan.android.MobileHelpers.service;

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
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.ScaAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and sends banking service requests: logging users in, validating devices
// and IBANs, managing quick balance accounts and registering or deregistering MPins.
public class BankingRequests {
  public static int successCode;
  public static int scaRequiredCode = 900;
  public static int pendingCode = 993;
  public static int pendingCode2 = 904;

  private String endpointUrl = "";
  private String sessionKey = "";

  public ApiResult validateIban(BankDetails bankDetails) throws JSONException {
    final JSONObject request = new JSONObject();

    JSONObject requestPayload = bankDetails.toJson();
    String requestPayloadSignature = bankDetails.buildPayload(ServiceOperation.DirectDebitGetInstructions);
    requestPayload.put("HashDataString", requestPayloadSignature);
    requestPayload.put("Hash", computeHash(requestPayloadSignature));
    request.put("objIBANSearchInfo", requestPayload);
    request.put("objReqInfo", buildRequestHeader());
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "ValidateIBANAndGetDetails", request);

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
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == pendingCode) {
          success = false;
          message = "" + pendingCode;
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
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "Login_1FA", request);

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
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "Login_2FA", request);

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
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "ValidateLoginDevice", request);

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
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == pendingCode) {
          success = false;
          message = "" + pendingCode;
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
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "GetLoginQuickBalanceAccount", request);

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
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == pendingCode) {
          success = false;
          message = "" + pendingCode;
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
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "SaveLoginQuickBalanceAccount", request);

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
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == pendingCode) {
          success = false;
          message = "" + pendingCode;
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
    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "CardHolder_DeregisterMPin", request);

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
        } else if (responseJsonObject.has("ResponseCode") && !responseJsonObject.isNull("ResponseCode") && responseJsonObject.getInt("ResponseCode") == pendingCode) {
          success = false;
          message = "" + pendingCode;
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

    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "CardHolder_LoginMPin", request2);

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
              ((ScaInfo) result).setScaDescription(rawResponse.getString("RequestID"));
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

    ServiceResponse requestResult = new ServiceClient().callService(endpointUrl, "CardHolder_RegisterMpin", objRegisterMPINInfo);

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
        } else if (rawResponse.has("ResponseCode") && !rawResponse.isNull("ResponseCode") && rawResponse.getInt("ResponseCode") == pendingCode) {
          success = false;
          message = "" + pendingCode;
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

}
