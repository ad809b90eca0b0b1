package com.brarovan.android.MobileHelpers.service;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitUpdateRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.DeviceTokenRequest;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyRequestInfo;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrder;
import com.brarovan.android.MobileHelpers.DataInfo.StandingOrderReference;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.CardInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.DataInfo.AccountEnvelopeSearchInfo;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopePayByCard;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.support.ServiceClient;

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

    public ApiResult getDirectDebitInstructions2(DirectDebitUpdateRequest objSearchInfo) throws JSONException {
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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getJson();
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
                    }else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == pendingCode){
                        message = String.valueOf(pendingCode);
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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context, jData);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getJson();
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
                } else if (jResponse.has("ResponseCode") && !jResponse.isNull("ResponseCode") && jResponse.getInt("ResponseCode") == pendingCode){
                    message = String.valueOf(pendingCode);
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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,operation,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getJson();
            if (obj != null) {
                if (obj.has(operation + "Result") && !obj.isNull(operation + "Result")) {
                    JSONObject response = obj.getJSONObject(operation + "Result");

                    if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == successCode) {
                        //do nothing!
                    } else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == pendingCode) {
                        message = String.valueOf(pendingCode);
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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getJson();
            if (obj != null) {
                if (obj.has(context + "Result") && !obj.isNull(context + "Result")) {
                    JSONObject response = obj.getJSONObject(context + "Result");

                    if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == successCode) {
                        //do nothing!
                    } else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == pendingCode) {
                        message = String.valueOf(pendingCode);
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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject obj = result.getJson();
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
                    } else if (response.has("ResponseCode") && !response.isNull("ResponseCode") && response.getInt("ResponseCode") == pendingCode) {
                        message = String.valueOf(pendingCode);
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
        jData.put("BankDetaiIID", obj.getBankDetailId().toString());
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
        jData.put("RecipientISOCountryCode", obj.getRecipientIsoCountryCode());

        String hashData = obj.buildPayload(ServiceOperation.GetTransferLocationList);
        jData.put("HashDataString",hashData);
        String hash = this.computeHash(hashData);
        jData.put("Hash",hash);

        jData.put("RecipientEmailAddress", obj.getRecipientEmailAddress());

        jObj.put("objTransferLocationInfo", jData);
        jObj.put("objReqInfo", buildRequestHeader());

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getJson();
            if (jResponse != null){
                if (jResponse.has(context + "Result") && !jResponse.isNull(context + "Result")) {
                    JSONObject jMyResponse = jResponse.getJSONObject(context + "Result");
                    if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == successCode) {
                        if (jMyResponse.has("ResultObject") && !jMyResponse.isNull("ResultObject")){
                            JSONObject jMyObj = jMyResponse.getJSONObject("ResultObject");
                            objFinal = new TransferAccount();
                            objFinal.fromJson(jMyObj);
                        }
                    } else if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == pendingCode) {
                        message = String.valueOf(pendingCode);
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

        ret.setTransferAccount(objFinal);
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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context,jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getJson();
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
                    } else if (jMyResponse.has("ResponseCode") && !jMyResponse.isNull("ResponseCode") && jMyResponse.getInt("ResponseCode") == pendingCode) {
                        message = String.valueOf(pendingCode);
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

    public ApiResult getEnvelopePayByCard(AccountEnvelopeSearchInfo obj) throws JSONException {
        ApiResult ret = new ApiResult();
        EnvelopePayByCard objFinal = null;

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

        com.brarovan.android.support.ServiceResponse result  = ws.callService(endpointUrl,context, jObj);
        exp = result.getException();
        success = (result.getException() == null)?true:false;

        if(success){
            JSONObject jResponse = result.getJson();
            if (jResponse != null){
                if (jResponse.has(context + "Result") && !jResponse.isNull(context + "Result")) {
                    JSONObject jMyObj = jResponse.getJSONObject(context + "Result");

                    if (jMyObj.has("ResponseCode") && !jMyObj.isNull("ResponseCode") && jMyObj.getInt("ResponseCode") == successCode) {
                        if (jMyObj.has("ResultObject") && !jMyObj.isNull("ResultObject")) {
                            JSONObject jMr = jMyObj.getJSONObject("ResultObject");
                            objFinal = new EnvelopePayByCard();
                            objFinal.readJson(jMr);
                        }
                    } else if(jMyObj.has("ResponseCode") && !jMyObj.isNull("ResponseCode") && jMyObj.getInt("ResponseCode") == pendingCode) {
                        message = String.valueOf(pendingCode);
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

        ret.setEnvelopePayByCard(objFinal);
        ret.setCode(code);
        ret.setMessage(message);
        ret.setException(exp);
        ret.setSuccess(success);
        return ret;
    }

}
