package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.PaymentRequest2;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawalRequestInfo;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;
import com.brarovan.android.support.ServiceResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class BankingRequests {

    private String endpointUrl = "";
    private String sessionKey = "";
    public static int successCode;
    public static int scaRequiredCode = 900;
    public static int pendingCode = 993;
    public static int pendingCode2 = 904;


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


        String hashDataString = tcAccount.buildHashData(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);
        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objReqInfo", this.buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.send(endpointUrl, "ValidateTransferLocation", requestObject);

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
                    if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == pendingCode){
                        status = false;
                        messageCode = "" + pendingCode;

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


        String hashDataString = tcAccount.buildHashData(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);

        JSONObject transactionObject = transactionInfo.toJson();


        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objTransTranInfo", transactionObject);
        requestObject.put("objReqInfo", this.buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.send(endpointUrl, "ThirdPartySetupAndTransfer", requestObject);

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
                                scaInfo.setScaDescription(result.getString("RequestID"));
                            }
                            scaInfo.updateFromJson(result.getJSONObject("SCAInfo"));
                        }
                    }else if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == pendingCode){
                        status = false;
                        messageCode = "" + pendingCode;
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

        String hashDataString = tcAccount.buildHashData(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);

        JSONObject withdrawalInfo = withdrawInfo.toJson();

        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objBankWithdrawInfo", withdrawalInfo);
        requestObject.put("objReqInfo", this.buildRequestHeader());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.send(endpointUrl, "BankSetupAndWithdraw", requestObject);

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
                                scaInfo.setScaDescription(result.getString("RequestID"));
                            }
                            scaInfo.updateFromJson(result.getJSONObject("SCAInfo"));
                        }
                    }else if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == pendingCode){
                        status = false;
                        messageCode = "" + pendingCode;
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

        String hashDataString = tcAccount.buildHashData(ServiceOperation.ValidateTransferLocation);
        String hash = this.computeHash(hashDataString);
        cardAccountInfo.put("HashDataString", hashDataString);
        cardAccountInfo.put("Hash", hash);

        requestObject.put("objTransferLocationInfo", cardAccountInfo);
        requestObject.put("objReqInfo", this.buildRequestHeader());
        requestObject.put("WithdrawalMethodId", withdrawalMethod.toString());

        ServiceClient client = new ServiceClient();
        ServiceResponse response = client.send(endpointUrl, "ValidateWithdrawalMethod", requestObject);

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
                    if (result.has("ResponseCode") && !result.isNull("ResponseCode") && result.getInt("ResponseCode") == pendingCode){
                        status = false;
                        messageCode = "" + pendingCode;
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
}
