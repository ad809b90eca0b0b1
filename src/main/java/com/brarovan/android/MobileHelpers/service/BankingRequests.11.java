package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction2;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopeBinding;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopePayment;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.ScaAuthInfo;
import com.brarovan.android.MobileHelpers.DataInfo.AccountTransferInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BeneficiaryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CountryInfo;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.support.AppDatabase;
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
    private String endpointUrl = "";
    private String sessionKey = "";

    public ApiResult getTransferLocationList(BankAccountSummary bankAccount) throws JSONException {

        JSONObject req = new JSONObject();

        JSONObject param = bankAccount.toJson();

        String hashStringData = bankAccount.buildPayload(ServiceOperation.GetTransferLocationList);
        param.put("HashDataString", hashStringData);
        param.put("Hash", computeHash(hashStringData));

        req.put("objTransferLocationSearchInfo", param);
        req.put("objReqInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "GetTransferLocationList", req);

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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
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
        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "Envelope_UnbindDirectDebit", req);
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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();

        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "Envelope_ReleaseEnvelopeFund", req);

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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();

        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "Envelope_DeleteEnvelope", req);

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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();

        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "Account_GetStatement_Authorize", req);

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
                            transfer.fromJson(t);
                            items.add(transfer);
                        }
                    }
                } else if (code == pendingCode) {
                    failcode = "" + pendingCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "GetTransferLocationByBankDetail", req);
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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
                    issuccess = false;
                } else if (jsonResult.has("ErrorDescription") && !jsonResult.isNull("ErrorDescription") && !jsonResult.getString("ErrorDescription").isEmpty()) {
                    failDescription = jsonResult.getString("ErrorDescription");
                }
            }
        } else {
            exception = result.getException();
        }

        ApiResult aResult = new ApiResult();
        aResult.setTransferAccount(transferAccount);
        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "Account_UpdateBeneficiaryStatus", req);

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
                            scaInfo.setScaDescription(jsonResult.getString("RequestID"));
                        }
                        scaInfo.updateFromJson(jsonResult.getJSONObject("SCAInfo"));
                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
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
        aResult.setScaInfo((BaseDataInfo) scaInfo);
        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        aResult.setIndex(code);
        return aResult;
    }

    public ApiResult getInternationalSetupCountries() throws JSONException {
        JSONObject req = new JSONObject();

        req.put("objRequestInfo", buildRequestHeader());

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "Account_BankAccountSetupCountriesForInternational", req);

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
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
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
        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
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

        ServiceResponse result = new ServiceClient().execute(endpointUrl, "GetSchemeMobileFAQToDisplay", req);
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

                        application.saveConfigVersion();

                    }
                } else if (jsonResult.has("ResponseCode") && !jsonResult.isNull("ResponseCode") && jsonResult.getInt("ResponseCode") == pendingCode) {
                    failcode = "" + pendingCode;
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
        aResult.setMessage(failDescription);
        aResult.setCode(failcode);
        aResult.setException(exception);
        aResult.setSuccess(issuccess);
        return aResult;

    }

}
