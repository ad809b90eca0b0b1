/*
 * Describes one withdrawal request: the source account, the destination bank details, the amount,
 * date and type, and contact fields. Callers set values through setters and read the JSON form
 * back from toJson. No buildPayload override exists, so the empty-string result from BaseDataInfo
 * applies. The amount is sent as a whole number, and the date is sent only once one has been set.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class WithdrawalRequestInfo extends BaseDataInfo {
    private String accountNumber = "";
    private String bankAccountNumber = "";
    private String description = "";
    private String referenceNumber = "";
    private double withdrawalAmount = 0.00;
    private Date withdrawalDate = AppUtils.getMinDate();
    private Integer withdrawalRequestNumber = 0;
    /**
     * "00" is the default type; getWithdrawalType also falls back to it when the field has been
     * set to null or to an empty string.
     */
    private String withdrawalType = "00";
    private String buildingSocietyReference = "";
    private String country = "";
    private String sortCode = "";
    private String dayTimeContactNumber = "";
    private String recipientEmailAddress = "";

    /**
     * Puts every field back to its initializer default and clears schemeCode in BaseDataInfo
     * through its setter.
     */
    public WithdrawalRequestInfo() {
        this.accountNumber = "";
        this.bankAccountNumber = "";
        this.description = "";
        this.referenceNumber = "";
        this.withdrawalAmount = 0.00;
        this.withdrawalDate = AppUtils.getMinDate();
        this.withdrawalRequestNumber = 0;
        this.withdrawalType = "00";
        this.setSchemeCode("");
        this.sortCode = "";
        this.buildingSocietyReference = "";
        this.country = "";
        this.dayTimeContactNumber = "";
        this.recipientEmailAddress = "";
    }

    public String getBankAccountNumber() {
        return this.bankAccountNumber;
    }

    /**
     * With padWithZeros true, the stored number is passed with a width of 8 to
     * AppUtils.padWithZeros; with false it is returned as stored. Neither branch changes the
     * field.
     */
    public String getAccountNumber(boolean padWithZeros) {
        if (padWithZeros)
            return AppUtils.padWithZeros(8, this.accountNumber);
        else
            return this.accountNumber;
    }

    public void setWithdrawalAmount(double withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setWithdrawalDate(Date withdrawalDate) {
        this.withdrawalDate = withdrawalDate;
    }

    public String getDescription() {
        return this.description;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getReferenceNumber() {
        return this.referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public double getWithdrawalAmount() {
        return this.withdrawalAmount;
    }

    public void setWithdrawalType(String withdrawalType) {
        this.withdrawalType = withdrawalType;
    }

    public Date getWithdrawalDate() {
        return this.withdrawalDate;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public Integer getWithdrawalRequestNumber() {
        return this.withdrawalRequestNumber;
    }

    public void setBuildingSocietyReference(String buildingSocietyReference) {
        this.buildingSocietyReference = buildingSocietyReference;
    }

    /**
     * Keeps the JSON WithdrawalType non-empty: a null or "" type yields "00", and any other value
     * passes through unchanged, so "02" stays "02".
     */
    public String getWithdrawalType() {
        if (this.withdrawalType == null || this.withdrawalType.isEmpty())
            return "00";

        return this.withdrawalType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSortCode() {
        return this.sortCode;
    }

    public void setDayTimeContactNumber(String dayTimeContactNumber) {
        this.dayTimeContactNumber = dayTimeContactNumber;
    }

    public String getBuildingSocietyReference() {
        return this.buildingSocietyReference;
    }

    public void setRecipientEmailAddress(String recipientEmailAddress) {
        this.recipientEmailAddress = recipientEmailAddress;
    }

    public String getCountry() {
        return this.country;
    }

    public String getDayTimeContactNumber() {
        return this.dayTimeContactNumber;
    }

    public String getRecipientEmailAddress() {
        return this.recipientEmailAddress;
    }

    /**
     * The account number is sent unpadded. WithdrawalAmount uses "%.0f", which rounds to a whole
     * number with no decimals, so 150.6 becomes "151" and 150.4 becomes "150". The WithdrawalDate
     * key is omitted while withdrawalDate equals the min-date default.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("AccountNumber", this.getAccountNumber(false));
            jo.put("BankAccountNumber", this.getBankAccountNumber());
            jo.put("Description", this.getDescription());
            jo.put("ReferenceNumber", this.getReferenceNumber());
            jo.put("WithdrawalAmount", String.format("%.0f", this.getWithdrawalAmount()));
            if (!this.getWithdrawalDate().equals(AppUtils.getMinDate()))
                jo.put("WithdrawalDate", AppUtils.toJsonDate(this.getWithdrawalDate()));

            // The Integer request number is widened to long before it is put, so it is written as
            // a JSON number, not a string.
            jo.put("WithdrawalRequestNumber", this.getWithdrawalRequestNumber().longValue());
            jo.put("WithdrawalType", this.getWithdrawalType());
            jo.put("SortCode", this.getSortCode());
            jo.put("BuildingSocietyReference", this.getBuildingSocietyReference());
            jo.put("Country", this.getCountry());
            jo.put("DayTimeContactNumber", this.getDayTimeContactNumber());
            jo.put("RecipientEmailAddress", this.getRecipientEmailAddress());
        } catch (JSONException e) {

        }

        return jo;
    }

}
