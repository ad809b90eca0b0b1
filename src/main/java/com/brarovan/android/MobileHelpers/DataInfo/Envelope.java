/*
 * Models one envelope record: its limit, its reserved amount, its allocation schedule and several
 * flags. The class moves this record between three forms. fromJson copies each present, non-null
 * key from a server JSONObject into the fields. toJson writes most fields back out as a
 * JSONObject, and buildPayload collects eleven of them in a fixed order for
 * AppUtils.joinWithAmpersand. Both outputs render booleans as "1" or "0" and the Double amounts as
 * whole numbers. Because every field has a default, a new envelope can be serialised without
 * reading JSON first.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class Envelope extends BaseDataInfo {

    /**
     * Every Integer starts at zero and every String starts empty. buildPayload and toJson call
     * toString on most of the Integers, so setting one of them to null through a setter makes
     * those calls throw.
     */
    private Integer envelopeReferenceId = 0;
    private Integer cardHolderId        = 0;
    private String  accountNumber       = "";
    private Integer masterEnvelopeId    = 0;
    private String  envelopeName        = "";
    private boolean isEnvelopeNameFixed = false;
    private boolean isExpenseEnvelope   = false;
    /**
     * The limit and the reserved amount are Doubles, but both serializers print them with "%.0f",
     * so no fraction leaves this object: 99.5 becomes "100" and 99.4 becomes "99".
     */
    private Double  envelopeLimit       = 0.0;
    private Integer fundAllocationPriority = 0;
    private Integer fundAllocationDay   = 0;
    private Double  amountReserved      = 0.0;
    private boolean isDeleted = false;
    private Integer accountId           = 0;
    private Integer userId              = 0;
    private String  sortCode            = "";
    private boolean allowFundFromAccount = false;
    private String  fundAllocationWeeks = "";
    private Integer fundAllocationFrequency = 0;
    /**
     * In this class only fromJson assigns userMessage, directDebitInstructionId and
     * serviceUserName after construction; callers can only read them.
     */
    private String  userMessage         = "";
    private Integer directDebitInstructionId = 0;
    private String  serviceUserName     = "";

    /**
     * Resets each field to the value of its initializer and also sets the inherited scheme code to
     * an empty string, so a new envelope starts fully cleared.
     */
    public Envelope(){
        this.envelopeReferenceId = 0;
        this.cardHolderId = 0;
        this.accountNumber = "";
        this.masterEnvelopeId = 0;
        this.envelopeName = "";
        this.isEnvelopeNameFixed = false;
        this.isExpenseEnvelope = false;
        this.envelopeLimit = 0.0;
        this.fundAllocationPriority = 0;
        this.fundAllocationDay = 0;
        this.amountReserved = 0.0;
        this.isDeleted = false;
        this.accountId = 0;
        this.userId = 0;
        this.setSchemeCode("");
        this.sortCode = "";
        this.allowFundFromAccount = false;
        this.fundAllocationWeeks = "";
        this.fundAllocationFrequency = 0;
        this.userMessage = "";
        this.directDebitInstructionId = 0;
        this.serviceUserName = "";
    }

    public Integer getEnvelopeReferenceId() {
        return envelopeReferenceId;
    }

    /**
     * The order of the adds below is the order of the values handed to AppUtils.joinWithAmpersand.
     * Inserting or moving a line shifts the position of every value after it.
     */
    @Override
    public String buildPayload(ServiceOperation requestType) {

        ArrayList<String> params = new ArrayList<>();
        // Each Integer getter is dereferenced with toString, so a null stored through a setter
        // throws NullPointerException here instead of producing an empty entry.
        params.add(getEnvelopeReferenceId().toString());
        params.add(getAccountNumber());
        params.add(getCardHolderId().toString());
        params.add(getMasterEnvelopeId().toString());
        params.add(getEnvelopeName());
        // Flags become "1" for true and "0" for false, the same encoding toJson uses.
        params.add(isEnvelopeNameFixed() ? "1" : "0");
        params.add(isExpenseEnvelope() ? "1" : "0");
        // "%.0f" rounds half up and prints no decimal point, so a limit of 150.5 gives "151". A
        // null Double prints as "null", because Formatter writes null arguments that way.
        params.add(String.format("%.0f", getEnvelopeLimit()));
        params.add(getFundAllocationPriority().toString());
        params.add(getFundAllocationDay().toString());
        params.add(String.format("%.0f", getAmountReserved()));

        //join the params and return
        return AppUtils.joinWithAmpersand(params);
    }

    public void setEnvelopeLimit(Double envelopeLimit) {
        this.envelopeLimit = envelopeLimit;
    }

    public void setEnvelopeReferenceId(Integer envelopeReferenceId) {
        this.envelopeReferenceId = envelopeReferenceId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Copies only keys that exist and are not JSON null; any other key leaves its field at the
     * current value. Repeated calls therefore merge new values over old ones. getInt and getDouble
     * accept a number or a numeric string. getBoolean accepts true, false, or those words as
     * strings in any case.
     */
    public void fromJson (JSONObject o) {
        try {
            if (o.has("EnvelopeReferenceID") && !o.isNull("EnvelopeReferenceID"))
                this.setEnvelopeReferenceId(o.getInt("EnvelopeReferenceID"));

            if (o.has("CardHolderID") && !o.isNull("CardHolderID"))
                this.setCardHolderId(o.getInt("CardHolderID"));

            if (o.has("AccountNumber") && !o.isNull("AccountNumber"))
                this.setAccountNumber(o.getString("AccountNumber"));

            if (o.has("MasterEnvelopeId") && !o.isNull("MasterEnvelopeId"))
                this.setMasterEnvelopeId(o.getInt("MasterEnvelopeId"));

            if (o.has("EnvelopeName") && !o.isNull("EnvelopeName"))
                this.setEnvelopeName(o.getString("EnvelopeName"));

            if (o.has("IsEnvelopeNameFixed") && !o.isNull("IsEnvelopeNameFixed"))
                this.setEnvelopeNameFixed(o.getBoolean("IsEnvelopeNameFixed"));

            if (o.has("IsExpenseEnvelope") && !o.isNull("IsExpenseEnvelope"))
                this.setExpenseEnvelope(o.getBoolean("IsExpenseEnvelope"));

            // getDouble keeps fractions, so 120.75 is stored as is, even though both serializers
            // later round it.
            if (o.has("EnvelopeLimit") && !o.isNull("EnvelopeLimit"))
                this.setEnvelopeLimit(o.getDouble("EnvelopeLimit"));

            if (o.has("FundAllocationPriority") && !o.isNull("FundAllocationPriority"))
                this.setFundAllocationPriority(o.getInt("FundAllocationPriority"));

            if (o.has("FundAllocationDay") && !o.isNull("FundAllocationDay"))
                this.setFundAllocationDay(o.getInt("FundAllocationDay"));

            if (o.has("AmountReserved") && !o.isNull("AmountReserved"))
                this.setAmountReserved(o.getDouble("AmountReserved"));

            if (o.has("IsDeleted") && !o.isNull("IsDeleted"))
                this.setDeleted(o.getBoolean("IsDeleted"));

            if (o.has("AccountID") && !o.isNull("AccountID"))
                this.setAccountId(o.getInt("AccountID"));

            if (o.has("UserID") && !o.isNull("UserID"))
                this.setUserId(o.getInt("UserID"));

            if (o.has("SchemeCode") && !o.isNull("SchemeCode"))
                this.setSchemeCode(o.getString("SchemeCode"));

            if (o.has("SortCode") && !o.isNull("SortCode"))
                this.sortCode = o.getString("SortCode");

            if (o.has("AllowFundFromAccount") && !o.isNull("AllowFundFromAccount"))
                this.allowFundFromAccount = o.getBoolean("AllowFundFromAccount");

            if (o.has("FundAllocationWeeks") && !o.isNull("FundAllocationWeeks"))
                this.fundAllocationWeeks = o.getString("FundAllocationWeeks");

            if (o.has("FundAllocationFrequency") && !o.isNull("FundAllocationFrequency"))
                this.fundAllocationFrequency = o.getInt("FundAllocationFrequency");

            if (o.has("UserMessage") && !o.isNull("UserMessage"))
                this.userMessage = o.getString("UserMessage");

            if (o.has("DirectDebitInstructionID") && !o.isNull("DirectDebitInstructionID"))
                this.directDebitInstructionId = o.getInt("DirectDebitInstructionID");

            if (o.has("ServiceUserName") && !o.isNull("ServiceUserName"))
                this.serviceUserName = o.getString("ServiceUserName");

        } catch (JSONException e) {
            // A JSONException from any getter jumps here and ends the call. Fields read before the
            // bad key keep their new values, and later keys are skipped. For example, with
            // {"EnvelopeName":"Rent","IsEnvelopeNameFixed":"1","EnvelopeLimit":300}, the name is
            // set, then getBoolean rejects "1", and the limit stays unchanged.
            return;
        }
    }

    public void setEnvelopeNameFixed(boolean envelopeNameFixed) {
        isEnvelopeNameFixed = envelopeNameFixed;
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }

    public void setAmountReserved(Double amountReserved) {
        this.amountReserved = amountReserved;
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setEnvelopeName(String envelopeName) {
        this.envelopeName = envelopeName;
    }

    public void setExpenseEnvelope(boolean expenseEnvelope) {
        isExpenseEnvelope = expenseEnvelope;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setMasterEnvelopeId(Integer masterEnvelopeId) {
        this.masterEnvelopeId = masterEnvelopeId;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public Integer getMasterEnvelopeId() {
        return masterEnvelopeId;
    }

    public void setFundAllocationPriority(Integer fundAllocationPriority) {
        this.fundAllocationPriority = fundAllocationPriority;
    }

    public void setFundAllocationWeeks(String fundAllocationWeeks) {
        this.fundAllocationWeeks = fundAllocationWeeks;
    }

    public void setAllowFundFromAccount(boolean allowFundFromAccount) {
        this.allowFundFromAccount = allowFundFromAccount;
    }

    public String getEnvelopeName() {
        return envelopeName;
    }

    public void setFundAllocationDay(Integer fundAllocationDay) {
        this.fundAllocationDay = fundAllocationDay;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public boolean isEnvelopeNameFixed() {
        return isEnvelopeNameFixed;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public boolean isExpenseEnvelope() {
        return isExpenseEnvelope;
    }

    public Double getEnvelopeLimit() {
        return envelopeLimit;
    }

    public void setFundAllocationFrequency(Integer fundAllocationFrequency) {
        this.fundAllocationFrequency = fundAllocationFrequency;
    }

    public Integer getFundAllocationPriority() {
        return fundAllocationPriority;
    }

    public Integer getFundAllocationDay() {
        return fundAllocationDay;
    }

    public Double getAmountReserved() {
        return amountReserved;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getSortCode() {
        return sortCode;
    }

    public boolean isAllowFundFromAccount() {
        return allowFundFromAccount;
    }

    public String getFundAllocationWeeks() {
        return fundAllocationWeeks;
    }

    public Integer getFundAllocationFrequency() {
        return fundAllocationFrequency;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public Integer getDirectDebitInstructionId() {
        return directDebitInstructionId;
    }

    public String getServiceUserName() {
        return serviceUserName;
    }

    /**
     * Builds a new JSONObject on each call with mixed value types. FundAllocationDay,
     * FundAllocationPriority and DirectDebitInstructionID go in as numbers, while the other ids,
     * the flags and the amounts go in as strings. A JSONException from put is caught, and the
     * object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("AccountNumber", this.getAccountNumber());
            // Amounts use the same "%.0f" rounding as buildPayload, so a reserved 42.5 is sent as
            // "43".
            jo.put("AmountReserved", String.format("%.0f", this.getAmountReserved()));
            jo.put("CardHolderID", this.getCardHolderId().toString());
            jo.put("EnvelopeLimit", String.format("%.0f", this.getEnvelopeLimit()));
            jo.put("EnvelopeName", this.getEnvelopeName());
            jo.put("EnvelopeReferenceID", this.getEnvelopeReferenceId().toString());
            // These Integers are put as objects, not strings. org.json's put with a null value
            // removes the key, so a null here drops the key instead of throwing.
            jo.put("FundAllocationDay",this.getFundAllocationDay());
            jo.put("FundAllocationPriority", this.getFundAllocationPriority());
            jo.put("IsDeleted",this.isDeleted() ? "1" : "0");
            jo.put("IsEnvelopeNameFixed",this.isEnvelopeNameFixed() ? "1" : "0");
            jo.put("IsExpenseEnvelope", this.isExpenseEnvelope() ? "1" : "0");
            jo.put("MasterEnvelopeId",this.getMasterEnvelopeId().toString());
            jo.put("SortCode", this.getSortCode());
            jo.put("AllowFundFromAccount", this.isAllowFundFromAccount() ? "1" : "0");
            jo.put("FundAllocationFrequency", this.getFundAllocationFrequency().toString());
            jo.put("FundAllocationWeeks", this.getFundAllocationWeeks());
            jo.put("UserMessage", this.getUserMessage());
            jo.put("DirectDebitInstructionID", this.getDirectDebitInstructionId());
            jo.put("ServiceUserName", this.getServiceUserName());

        } catch (JSONException e) {

        }
        return jo;
    }
}
