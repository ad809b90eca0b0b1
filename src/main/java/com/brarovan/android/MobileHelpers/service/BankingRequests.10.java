package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardLoginDetails;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.SecurityAnswer;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrderReference;
import com.brarovan.android.MobileHelpers.DataInfo.ThirdPartyPayee;
import com.brarovan.android.MobileHelpers.DataInfo.TokenCardLink;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {

    public static int              successCode               = 0;
    public static int              scaRequiredCode           = 900;
    public static int              pendingCode               = 993;
    public static int              pendingCode2              = 904;

    private String                 endpointUrl               = "";
    private String                 sessionKey                = "";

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
        ServiceResponse result = client.send(endpointUrl, "Profile_VerifySecureCredential", serviceRequest);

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
                    } else if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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

        msgResult.setData(data);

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
        ServiceResponse result = client.send(endpointUrl, "SetSecurityAnswers", serviceRequest);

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
                    } else if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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
        ServiceResponse result = client.send(endpointUrl, "SO_UpdateStandingOrder", serviceRequest);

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
                                data.setScaDescription(obj.getString("RequestID"));
                            }
                            data.updateFromJson(obj.getJSONObject("SCAInfo"));
                        }
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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
        msgResult.setData((BaseDataInfo) data);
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
        ServiceResponse result = client.send(endpointUrl, "SO_DeleteStandingOrder", serviceRequest);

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
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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
        ServiceResponse result = client.send(endpointUrl, "GetTransferLocationByToAccount", serviceRequest);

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
                    } else if (accountObj.has("ResponseCode") && !accountObj.isNull("ResponseCode") && accountObj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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

        msgResult.setData(data);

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
        ServiceResponse result = client.send(endpointUrl, "UpdateTokenStatus", serviceRequest);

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
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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
        ServiceResponse result = client.send(endpointUrl, "ThirdPartyAccountSetupAndGetDetails", serviceRequest);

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
                    } else if (obj.has("ResponseCode") && !obj.isNull("ResponseCode") && obj.getInt("ResponseCode") == pendingCode) {
                        message = pendingCode + "";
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

        msgResult.setData(data);
        msgResult.setCode(error);
        msgResult.setMessage(message);
        msgResult.setException(ex);
        msgResult.setSuccess(success);

        return msgResult;
    }

}
