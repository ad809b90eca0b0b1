/*
 * Holds the fields for acting on a money request and serialises only the subset each operation
 * needs. ReceiveMoney uses the reference id, recipient account and auto-receive flag;
 * RejectMoneyRequest and PayMoneyRequest share one field set built from the payer side.
 * buildPayload produces a positional list and toJson a keyed object. The sort codes appear only in
 * the JSON form, and any other operation yields an empty list or an empty object.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class MoneyRequestInfo extends BaseDataInfo {

    /**
     * These seven fields have no access modifier, so classes in the same package can read and
     * write them directly, bypassing the setters.
     */
    Integer transactionReferenceId = 0;
    String recipientAccountNumber = "";
    boolean applyAutomaticallyReceive = false;
    String payerAccountNumber = "";
    String deliveryContactName = "";
    Integer deliveryAddressId = 0;
    String rejectReason = "";
    private String recipientSortCode = "";
    private String payerSortCode = "";

    /**
     * Repeats the field initialisers and also clears the inherited scheme code.
     */
    public MoneyRequestInfo() {
        this.transactionReferenceId = 0;
        this.recipientAccountNumber = "";
        this.applyAutomaticallyReceive = false;
        this.payerAccountNumber = "";
        this.deliveryContactName = "";
        this.deliveryAddressId = 0;
        this.rejectReason = "";
        this.setSchemeCode("");
        this.recipientSortCode = "";
        this.payerSortCode = "";
    }

    public Integer getTransactionReferenceId() {
        return transactionReferenceId;
    }

    @Override
    public String buildPayload(ServiceOperation op) {
        ArrayList<String> p = new ArrayList<String>();

        switch (op) {
            case ReceiveMoney:
                // Integer.toString is called on the boxed id, so it must not be set to null before
                // the payload is built; the same holds for deliveryAddressId below.
                p.add(this.getTransactionReferenceId().toString());
                p.add(this.getRecipientAccountNumber());
                // The flag travels as the string "1" or "0", here and in toJson.
                p.add(this.isApplyAutomaticallyReceive() ? "1" : "0");

                break;
            case RejectMoneyRequest:
            // Pay and reject fall through to one field list, so a reject reason is sent even when
            // paying, as an empty string unless set.
            case PayMoneyRequest:

                p.add(this.getTransactionReferenceId().toString());
                p.add(this.getPayerAccountNumber());
                p.add(this.getDeliveryContactName());
                p.add(this.getDeliveryAddressId().toString());
                p.add(this.getRejectReason());

                break;
            default:
                break;
        }

        return AppUtils.joinWithAmpersand(p);
    }

    public void setTransactionReferenceId(Integer transactionReferenceId) {
        this.transactionReferenceId = transactionReferenceId;
    }

    public void setRecipientAccountNumber(String recipientAccountNumber) {
        this.recipientAccountNumber = recipientAccountNumber;
    }

    public void setApplyAutomaticallyReceive(boolean applyAutomaticallyReceive) {
        this.applyAutomaticallyReceive = applyAutomaticallyReceive;
    }

    public String getRecipientAccountNumber() {
        return recipientAccountNumber;
    }

    public JSONObject toJson(ServiceOperation op) {
        JSONObject jSONObject = new JSONObject();

        try {
            // The output is keyed, so these puts need not follow the positional order used in
            // buildPayload.
            switch (op) {
                case ReceiveMoney:
                    jSONObject.put("TransactionReferenceID", this.getTransactionReferenceId());
                    jSONObject.put("RecipientAccountNumber", this.getRecipientAccountNumber());
                    jSONObject.put("IsApplyAutomaticallyReceiveToAccountNumber", (this.isApplyAutomaticallyReceive() ? "1" : "0"));
                    jSONObject.put("RecipientSortCode", this.getRecipientSortCode());
                    break;
                case RejectMoneyRequest:
                case PayMoneyRequest:
                    jSONObject.put("DeliveryAddressID", this.getDeliveryAddressId());
                    jSONObject.put("DeliveryContactName", this.getDeliveryContactName());
                    jSONObject.put("PayerAccountNumber", this.getPayerAccountNumber());
                    jSONObject.put("RejectReason", this.getRejectReason());
                    jSONObject.put("TransactionReferenceID", this.getTransactionReferenceId());
                    // Sort codes are added only here; buildPayload omits them for every operation.
                    jSONObject.put("PayerSortCode", this.getPayerSortCode());
                    break;
                default:
                    break;
            }

        } catch (JSONException ex) {
        }

        return jSONObject;
    }

    public void setDeliveryAddressId(Integer deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public void setPayerAccountNumber(String payerAccountNumber) {
        this.payerAccountNumber = payerAccountNumber;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public boolean isApplyAutomaticallyReceive() {
        return applyAutomaticallyReceive;
    }

    public String getPayerAccountNumber() {
        return payerAccountNumber;
    }

    public void setRecipientSortCode(String recipientSortCode) {
        this.recipientSortCode = recipientSortCode;
    }

    public String getDeliveryContactName() {
        return deliveryContactName;
    }

    public void setPayerSortCode(String payerSortCode) {
        this.payerSortCode = payerSortCode;
    }

    public Integer getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getRecipientSortCode() {
        return recipientSortCode;
    }

    public String getPayerSortCode() {
        return payerSortCode;
    }

}
