/*
 * Holds the fields of a payment or transfer: payee and beneficiary, reference, sort and branch
 * codes, type, status and payment-type ids, currency, amount code, dates, and session and token
 * values. The constructor sets every string to empty, every Integer to 0 and both dates to
 * AppUtils.getMinDate(), so buildPayload can call toString() and format the date without null
 * checks. buildPayload ignores the operation and sends fourteen values in a fixed order to
 * AppUtils.joinWithAmpersand. valueDate, narrative, bankName, sessionId, token and requestId are
 * kept on the object but are not part of that payload.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Request Body for Transactions
 */
public class TransactionRequest extends BaseDataInfo {

    //region Attributes
    String payeeName;
    String beneficiaryAccount;
    String referenceText;
    String sortCode;
    Integer transactionTypeId, statusId;
    Date transactionDate;
    String description;
    String currency;
    String narrative;
    Date valueDate;
    String bankName;
    Integer amountCode, paymentTypeId;
    String branchCode;
    String sessionId, token, secondaryToken, requestId;
    //endregion

    //region Constructor
    public TransactionRequest() {
        this.payeeName = "";
        this.beneficiaryAccount = "";
        this.referenceText = "";
        this.sortCode = "";
        this.transactionTypeId = 0;
        this.statusId = 0;
        // Both dates start at AppUtils.getMinDate() rather than null. Unless setTransactionDate is
        // called first, that minimum date is what buildPayload formats.
        this.transactionDate = AppUtils.getMinDate();
        this.description = "";
        this.currency = "";
        this.narrative = "";
        this.valueDate = AppUtils.getMinDate();
        this.bankName = "";
        this.amountCode = 0;
        this.paymentTypeId = 0;
        this.branchCode = "";
        this.sessionId = "";
        this.token = "";
        this.secondaryToken = "";
        this.requestId = "";
        // The scheme code is kept through the setter inherited from BaseDataInfo and, like the
        // other fields, starts empty.
        this.setSchemeCode("");
    }
    //endregion

    //region Getters and Setters
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public String buildPayload(ServiceOperation operation) {
        // The positions are fixed, and the receiver reads each value by its place. For example,
        // type 2, description "rent" and sort code "112233" start the list with "2", "rent",
        // "112233". Inserting or moving an add shifts every later value.
        ArrayList<String> data = new ArrayList<String>();

        // The Integer ids and codes go through toString(), so a null passed to
        // setTransactionTypeId, setStatusId, setPaymentTypeId or setAmountCode throws
        // NullPointerException when the payload is built.
        data.add(this.getTransactionTypeId().toString());
        data.add(this.getDescription());
        data.add(this.getSortCode());
        data.add(this.getSecondaryToken());
        data.add(this.getStatusId().toString());
        data.add(this.getTransactionTypeId().toString());
        data.add(this.getPaymentTypeId().toString());
        data.add(this.getBeneficiaryAccount());
        data.add(this.getReferenceText());
        data.add(this.getBranchCode());
        data.add(this.getCurrency());
        data.add(this.getAmountCode().toString());
        data.add(this.getPayeeName());
        // The transaction date is always the final value and is written in the form produced by
        // AppUtils.toCompactDateString. valueDate is never included.
        data.add(AppUtils.toCompactDateString(this.getTransactionDate()));

        return AppUtils.joinWithAmpersand(data);
    }


    public void setTransactionTypeId(Integer transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getPayeeName() {
        return this.payeeName;
    }

    public void setValueDate(Date valueDate) {
        this.valueDate = valueDate;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getBeneficiaryAccount() {
        return this.beneficiaryAccount;
    }

    public void setAmountCode(Integer amountCode) {
        this.amountCode = amountCode;
    }

    public void setBeneficiaryAccount(String beneficiaryAccount) {
        this.beneficiaryAccount = beneficiaryAccount;
    }

    public String getReferenceText() {
        return this.referenceText;
    }

    public void setPaymentTypeId(Integer paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setReferenceText(String referenceText) {
        this.referenceText = referenceText;
    }

    public String getSortCode() {
        return this.sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public Integer getTransactionTypeId() {
        return this.transactionTypeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getStatusId() {
        return this.statusId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Date getTransactionDate() {
        return this.transactionDate;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    public String getDescription() {
        return this.description;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getNarrative() {
        return this.narrative;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Date getValueDate() {
        return this.valueDate;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBankName() {
        return this.bankName;
    }

    public void setSecondaryToken(String secondaryToken) {
        this.secondaryToken = secondaryToken;
    }

    public Integer getAmountCode() {
        return this.amountCode;
    }

    public Integer getPaymentTypeId() {
        return this.paymentTypeId;
    }

    public String getBranchCode() {
        return this.branchCode;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getToken() {
        return this.token;
    }

    public String getSecondaryToken() {
        return this.secondaryToken;
    }

    //endregion
}
