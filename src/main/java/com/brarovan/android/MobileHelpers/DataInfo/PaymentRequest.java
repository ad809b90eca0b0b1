/*
 * Carries one payment's card, account, amount, currency, date and sort-code values and renders
 * them two ways. buildPayload gives an ordered list of seven values passed to
 * AppUtils.joinWithAmpersand. toJson gives a JSON object that also carries the reference number,
 * the scheme client account and both sort codes. Both render the amount with no decimal places.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest extends BaseDataInfo {
    double amount = 0;
    String accountNumber = "";
    Integer cardId = 0;
    String clientReferenceNumber = "";
    String currencyCode = "";
    String description = "";
    String hashCardNumber = "";
    String schemeClientAccountNumber = "";
    /**
     * Starts at AppUtils.getMinDate(), which toJson treats as "no date" when deciding whether to
     * write TransactionDate.
     */
    Date transactionDate = AppUtils.getMinDate();
    private String sortCode = "";
    private String schemeClientSortCode = "";

    public PaymentRequest() {
        accountNumber = "";
        amount = 0;
        cardId = 0;
        clientReferenceNumber = "";
        currencyCode = "";
        description = "";
        hashCardNumber = "";
        schemeClientAccountNumber = "";
        transactionDate = AppUtils.getMinDate();
        setSchemeCode("");
        sortCode = "";
        schemeClientSortCode = "";
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Order is card id, account number, hashed card number, compact date, whole amount, currency,
     * description. Sort codes, the reference number and the scheme client account are left out
     * here.
     */
    @Override
    public String buildPayload(ServiceOperation operation) {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(getCardId().toString());
        fields.add(getAccountNumber());
        fields.add(getHashCardNumber());
        fields.add(AppUtils.toCompactDateString(getTransactionDate()));
        // %.0f rounds half up to a whole number with no decimal point: 12.5 becomes "13" and
        // 1250.0 becomes "1250".
        fields.add(String.format("%.0f", getAmount()));
        fields.add(getCurrencyCode());
        fields.add(getDescription());
        return AppUtils.joinWithAmpersand(fields);
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setSchemeClientAccountNumber(String schemeClientAccountNumber) {
        this.schemeClientAccountNumber = schemeClientAccountNumber;
    }

    public String getClientReferenceNumber() {
        return clientReferenceNumber;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setSchemeClientSortCode(String schemeClientSortCode) {
        this.schemeClientSortCode = schemeClientSortCode;
    }

    public String getDescription() {
        return description;
    }

    public String getHashCardNumber() {
        return hashCardNumber;
    }

    public String getSchemeClientAccountNumber() {
        return schemeClientAccountNumber;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public String getSortCode() {
        return sortCode;
    }

    public String getSchemeClientSortCode() {
        return schemeClientSortCode;
    }

    /**
     * CardID goes in as a number, while Amount goes in as the same whole-number text that
     * buildPayload uses. A JSONException from put is caught, and the object built so far is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("CardID", getCardId());
            obj.put("Amount", String.format("%.0f", getAmount()));
            obj.put("AccountNumber", getAccountNumber());
            obj.put("ClientReferenceNumber", getClientReferenceNumber());
            obj.put("CurrencyCode", getCurrencyCode());
            obj.put("HashCardNumber", getHashCardNumber());
            obj.put("Description", getDescription());
            obj.put("SchemeClientAccountNumber", getSchemeClientAccountNumber());
            // This is a reference comparison. TransactionDate is left out only when the field
            // holds the very Date object that this getMinDate call returns, not merely an equal
            // date.
            if (getTransactionDate() != AppUtils.getMinDate()) {
                obj.put("TransactionDate", AppUtils.toJsonDate(getTransactionDate()));
            }
            obj.put("SchemeClientSortCode", getSchemeClientSortCode());
            obj.put("SortCode", getSortCode());
        } catch (JSONException e) {

        }
        return obj;
    }
}
