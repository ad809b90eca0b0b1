package com.brarovan.android.MobileHelpers.service;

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
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setEnvelope(item);
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setCardPhoto(image);
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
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
                    } else if ((data2.has("ResponseCode")) && !data2.isNull("ResponseCode") && data2.getInt("ResponseCode") == pendingCode) {
                        code = "" + pendingCode;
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
        result.setMessage(errorMessage);
        result.setCode(code);
        result.setException(exception);
        result.setSuccess(success);
        return result;
    }

}
