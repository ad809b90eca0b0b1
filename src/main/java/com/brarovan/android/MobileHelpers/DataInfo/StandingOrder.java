/*
 * Models a standing order: source and destination accounts, amount, schedule, envelope, status and
 * payee fields. loadFromJson fills the fields from a JSON object, and toJson writes most of them
 * back as string values. buildPayload lists a fixed subset, in a fixed order, for
 * AppUtils.joinWithAmpersand. AppUtils.getMinDate() marks a date as unset: the constructor starts
 * all four dates there, and toJson leaves out any date still equal to it. getFrequencyDay rewrites
 * the stored day for four-weekly orders, and toJson and buildPayload both send that rewritten
 * value rather than the raw field.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class StandingOrder extends BaseDataInfo {

    // region Properties

    /**
     * ID number used when creating or amending an existing standing order. 0 represents a new one
     */
    Integer standingOrderReferenceId = 0;

    /**
     * User's ID number
     */
    Integer cardHolderId = 0;

    /**
     * User's account number
     */
    String accountNumber = "";

    /**
     * ID number of one of the user's accounts
     */
    Integer accountId = 0;

    /**
     * Description entered by the user
     */
    String description = "";

    /**
     * The value of the standing order
     */
    double amount = 0;

    /**
     * Indicates whether the whole balance of the account is to be transferred or just the amount
     * given in the field "Amount"
     */
    boolean fullBalanceTransfer = false;

    /**
     * Indicates whether the standing order should immediately be set as active or not
     */
    boolean standingOrderActive = false;

    /**
     * Method by which the funds are transferred
     */
    Integer transferMethodId = 0;

    /**
     * ID number of the envelope used in the standing order
     */
    Integer envelopeReferenceId = 0;

    /**
     * Name of the envelope used in the standing order
     */
    String envelopeName = "";

    /**
     * Destination account to which the funds are transferred
     */
    String toAccountNumber = "";

    /**
     * The type of account (UK bank account or international account)
     */
    Integer standingOrderAccountTypeId = 0;

    /**
     * Frequency at which the funds will be transferred.
     */
    Integer frequency = 0;

    /**
     * Day of week or day of month the standing order transfer will happen. Dependent on "Frequency"
     */
    String frequencyDay = "";

    /**
     * First day on which the standing order will take effect
     */
    Date startDate;

    /**
     * Last day on which the standing order will take effect
     */
    Date endDate;

    /**
     * Next time the transfer is scheduled to happen
     */
    Date nextExecutionDate;

    /**
     * Date the funds were last transferred
     */
    Date lastExecutionDate;

    /**
     * Filled from the FailureReason key and written back by toJson; buildPayload does not send it.
     */
    String failureReason = "";

    /**
     * Read from and written to the Reference key; like failureReason, it is not part of
     * buildPayload.
     */
    String reference = "";

    /**
     * Account ID from which the money is being transferred
     */
    Integer fromAccountId = 0;

    /**
     * ID of the account to which the money is being transferred
     */
    Integer toAccountId = 0;

    /**
     * Sent as BankDetailID in toJson, and in buildPayload directly after the destination account
     * number.
     */
    Integer bankDetailId = 0;

    /**
     * Provided in case destination account is Building Society
     */
    String buildingSocietyReference = "";

    /**
     * Only loadFromJson and the setter fill this; neither toJson nor buildPayload includes it.
     */
    String bankDetailsAccountNumberWithBankName = "";

    /**
     * ID of the user
     */
    Integer userId = 0;

    /**
     * The ID of the payee account in the users contact list
     */
    Integer userDetailId = 0;

    /**
     * Bank region of the transfer (UK, international or none)
     */
    Integer transferType = 0;

    /**
     * Name of the transfer method
     */
    String transferMethodName = "";

    /**
     * Sort code of the source account
     */
    private String fromSortCode;

    /**
     * Sort code of the destination account
     */
    private String toSortCode;

    /**
     * Provided in case destination account is Building Society
     */
    private String bankBuildingSocietyReference;

    // endregion

    public StandingOrder() {
        // Most fields already have declaration initialisers and are simply set again here. The
        // three private strings at the end have no initialiser, so this is where they get ""
        // instead of null.
        super();

        cardHolderId = 0;
        accountNumber = "";
        standingOrderReferenceId = 0;
        accountId = 0;
        description = "";
        amount = 0;
        fullBalanceTransfer = false;
        standingOrderActive = false;
        transferMethodId = 0;
        envelopeReferenceId = 0;
        envelopeName = "";
        toAccountNumber = "";
        standingOrderAccountTypeId = 0;
        frequency = 0;
        frequencyDay = "";
        // The four dates start at AppUtils.getMinDate(), the value toJson compares against to
        // decide whether to write a date at all.
        startDate = AppUtils.getMinDate();
        endDate = AppUtils.getMinDate();
        nextExecutionDate = AppUtils.getMinDate();
        lastExecutionDate = AppUtils.getMinDate();
        failureReason = "";
        reference = "";
        fromAccountId = 0;
        toAccountId = 0;
        bankDetailId = 0;
        buildingSocietyReference = "";
        bankDetailsAccountNumberWithBankName = "";
        userId = 0;
        userDetailId = 0;
        transferType = 0;
        transferMethodName = "";
        setSchemeCode("");

        fromSortCode = "";
        toSortCode = "";
        bankBuildingSocietyReference = "";
    }

    public Integer getUserDetailId() {

        return userDetailId;
    }

    public Integer getTransferType() {

        return transferType;
    }

    public String getTransferMethodName() {

        return transferMethodName;
    }

    public String getToSortCode() {

        return toSortCode;
    }

    public String getFromSortCode() {

        return fromSortCode;
    }

    public String getFrequencyDay() {
        // Rewrites only four-weekly orders whose stored text is an integer above 7. That number is
        // divided by 32 and then halved until it reaches 1, and count ends one higher than the
        // number of halvings. So "32" gives "1", "64" gives "2" and "128" gives "3". Values from 8
        // to 31 divide to 0, skip the loop and give "1".
        if (getFrequency() == AppConstants.PaymentFrequency.FourWeekly.getCode()) {
            // If the text is not an integer, parseInt throws and the exception is swallowed. The
            // stored string is then returned unchanged, just as it is for values up to 7 and for
            // every other frequency.
            try {
                Integer freqDay = Integer.parseInt(frequencyDay);
                if (freqDay > 7) {
                    Integer weekNum = freqDay / 32;
                    int count = 1;
                    while (weekNum != 1 && weekNum > 0) {
                        weekNum = weekNum / 2;
                        count = count + 1;
                    }
                    return String.format("%d", count);
                }
            } catch (Exception ex) {
            }
        }
        return frequencyDay;
    }

    public String getBankBuildingSocietyReference() {

        return bankBuildingSocietyReference;
    }

    public JSONObject toJson() {
        // Non-date values are written as strings. The amount is rounded to a whole number by
        // "%.0f", so 12.5 becomes "13" and 12.4 becomes "12", and the flags become "1" or "0".
        // toJson writes fewer keys than loadFromJson reads: the account, user and user-detail IDs,
        // the transfer type and method name, and the combined bank-details text are read but never
        // written.
        JSONObject json = new JSONObject();
        try {
            json.put("AccountNumber", getAccountNumber());
            // The amount field keeps its decimals; only the serialised form is rounded.
            // buildPayload rounds in the same way.
            json.put("Amount", String.format("%.0f", getAmount()));
            json.put("BankDetailID", getBankDetailId().toString());
            json.put("BuildingSocietyReference", getBuildingSocietyReference());
            json.put("CardHolderID", getCardHolderId().toString());
            json.put("Description", getDescription());

            // A date still equal to the getMinDate sentinel counts as unset, and its key is left
            // out. equals is called on each date, so none of the four may be null.
            if (!getEndDate().equals(AppUtils.getMinDate())) {
                json.put("EndDate", AppUtils.toJsonDate(getEndDate()));
            }

            json.put("EnvelopeName", getEnvelopeName());
            // This is the same key that loadFromJson reads, so the envelope ID survives a round
            // trip.
            json.put("EnvelopReferenceID", getEnvelopeReferenceId().toString());
            json.put("FailureReason", getFailureReason());
            json.put("Frequency", getFrequency().toString());
            // Goes through getFrequencyDay, so a four-weekly order sends the derived week count,
            // not the stored value.
            json.put("FrequencyDay", getFrequencyDay().toString());
            json.put("IsFullBalanceTransfer", isFullBalanceTransfer() ? "1" : "0");
            json.put("IsStandingOrderActive", isStandingOrderActive() ? "1" : "0");

            if (!getLastExecutionDate().equals(AppUtils.getMinDate())) {
                json.put("LastExecutionDate", AppUtils.toJsonDate(getLastExecutionDate()));
            }
            if (!getNextExecutionDate().equals(AppUtils.getMinDate())) {
                json.put("NextExecutionDate", AppUtils.toJsonDate(getNextExecutionDate()));
            }

            json.put("Reference", getReference());
            json.put("StandingOrderAccountTypeID", getStandingOrderAccountTypeId().toString());
            json.put("StandingOrderReferenceID", getStandingOrderReferenceId().toString());

            if (!getStartDate().equals(AppUtils.getMinDate())) {
                json.put("StartDate", AppUtils.toJsonDate(getStartDate()));
            }

            json.put("ToAccountNumber", getToAccountNumber());
            json.put("TransferMethodID", getTransferMethodId().toString());
            json.put("FromSortCode", getFromSortCode());
            json.put("ToSortCode", getToSortCode());
            json.put("BankBuildingSocietyReference", getBankBuildingSocietyReference());


        } catch (JSONException e) {
        }

        return json;
    }

    // region Getters/Setters

    public Integer getCardHolderId() {

        return cardHolderId;
    }

    /**
     * The operation argument is never consulted, so every operation gets the same list. The
     * reference ID leads only when it is above 0. A new order (ID 0) therefore sends 16 values,
     * while an existing one sends 17 with everything shifted one place. Dates, failure reason,
     * reference and both sort codes are not sent.
     */
    @Override
    public String buildPayload(ServiceOperation operation) {
        ArrayList<String> params = new ArrayList<>();

        if (getStandingOrderReferenceId() > 0) {
            params.add(getStandingOrderReferenceId().toString());
        }

        params.add(getCardHolderId().toString());
        params.add(getAccountNumber());
        params.add(getDescription());
        params.add(String.format("%.0f", getAmount()));
        params.add(isFullBalanceTransfer() ? "1" : "0");
        params.add(isStandingOrderActive() ? "1" : "0");
        params.add(getTransferMethodId().toString());
        params.add(getEnvelopeReferenceId().toString());
        params.add(getEnvelopeName());
        params.add(getToAccountNumber());
        params.add(getBankDetailId().toString());
        params.add(getBuildingSocietyReference());
        params.add(getBankBuildingSocietyReference());
        params.add(getStandingOrderAccountTypeId().toString());
        params.add(getFrequency().toString());
        params.add(getFrequencyDay());


        // The order of the add calls fixes each value's position in the joined string, so
        // inserting or reordering entries moves every later value.
        return AppUtils.joinWithAmpersand(params);
    }

    public void setAmount(double a) {

        amount = a;
    }

    public void setCardHolderId(Integer id) {

        cardHolderId = id;
    }

    public void setAccountNumber(String n) {

        accountNumber = n;
    }

    public void setStartDate(Date d) {

        startDate = d;
    }

    public void loadFromJson(JSONObject json) {
        // A key is copied only when it is present and not JSON null, so missing keys keep their
        // current values, which are the constructor defaults on a new object. The first
        // JSONException, such as a value that cannot be read as an int, double or boolean, ends
        // the pass and leaves every later field unchanged.
        try {
            if (json.has("CardHolderID") && !json.isNull("CardHolderID")) {
                this.cardHolderId = json.getInt("CardHolderID");
            }
            if (json.has("AccountNumber") && !json.isNull("AccountNumber")) {
                this.accountNumber = json.getString("AccountNumber");
            }
            if (json.has("StandingOrderReferenceID") && !json.isNull("StandingOrderReferenceID")) {
                this.standingOrderReferenceId = json.getInt("StandingOrderReferenceID");
            }
            if (json.has("AccountID") && !json.isNull("AccountID")) {
                this.accountId = json.getInt("AccountID");
            }
            if (json.has("Description") && !json.isNull("Description")) {
                this.description = json.getString("Description");
            }
            if (json.has("Amount") && !json.isNull("Amount")) {
                // Amount is read as a double with its decimals intact; only toJson and
                // buildPayload round it.
                this.amount = json.getDouble("Amount");
            }
            if (json.has("IsFullBalanceTransfer") && !json.isNull("IsFullBalanceTransfer")) {
                this.fullBalanceTransfer = json.getBoolean("IsFullBalanceTransfer");
            }
            if (json.has("IsStandingOrderActive") && !json.isNull("IsStandingOrderActive")) {
                this.standingOrderActive = json.getBoolean("IsStandingOrderActive");
            }
            if (json.has("TransferMethodID") && !json.isNull("TransferMethodID")) {
                this.transferMethodId = json.getInt("TransferMethodID");
            }
            if (json.has("EnvelopReferenceID") && !json.isNull("EnvelopReferenceID")) {
                this.envelopeReferenceId = json.getInt("EnvelopReferenceID");
            }
            if (json.has("EnvelopeName") && !json.isNull("EnvelopeName")) {
                this.envelopeName = json.getString("EnvelopeName");
            }
            if (json.has("ToAccountNumber") && !json.isNull("ToAccountNumber")) {
                this.toAccountNumber = json.getString("ToAccountNumber");
            }
            if (json.has("StandingOrderAccountTypeID") && !json.isNull("StandingOrderAccountTypeID")) {
                // The account type sets both standingOrderAccountTypeId and a derived
                // transferType. A UK bank account maps to the UK region, an international account
                // to the International region, and any other code to None.
                this.standingOrderAccountTypeId = json.getInt("StandingOrderAccountTypeID");
                this.transferType = json.getInt("StandingOrderAccountTypeID");
                transferType = (transferType == AppConstants.PayeeAccountType.UKBankAccount.getCode()) ?
                        AppConstants.BankRegion.UK.getCode() :
                        ((transferType == AppConstants.PayeeAccountType.InternationalAccount.getCode()) ?
                                AppConstants.BankRegion.International.getCode() :
                                AppConstants.BankRegion.None.getCode()
                        );
            }
            if (json.has("Frequency") && !json.isNull("Frequency")) {
                this.frequency = json.getInt("Frequency");
            }
            if (json.has("FrequencyDay") && !json.isNull("FrequencyDay")) {
                this.frequencyDay = json.getString("FrequencyDay");
            }
            if (json.has("StartDate") && !json.isNull("StartDate")) {
                // Each date goes through AppUtils.parseJsonDate. An absent date keeps its current
                // value, which on a new object is the min-date sentinel that toJson skips.
                this.startDate = AppUtils.parseJsonDate(json.getString("StartDate"));
            }
            if (json.has("EndDate") && !json.isNull("EndDate")) {
                this.endDate = AppUtils.parseJsonDate(json.getString("EndDate"));
            }
            if (json.has("NextExecutionDate") && !json.isNull("NextExecutionDate")) {
                this.nextExecutionDate = AppUtils.parseJsonDate(json.getString("NextExecutionDate"));
            }
            if (json.has("LastExecutionDate") && !json.isNull("LastExecutionDate")) {
                this.lastExecutionDate = AppUtils.parseJsonDate(json.getString("LastExecutionDate"));
            }
            if (json.has("FailureReason") && !json.isNull("FailureReason")) {
                this.failureReason = json.getString("FailureReason");
            }
            if (json.has("Reference") && !json.isNull("Reference")) {
                this.reference = json.getString("Reference");
            }
            if (json.has("FromAccountId") && !json.isNull("FromAccountId")) {
                this.fromAccountId = json.getInt("FromAccountId");
            }
            if (json.has("ToAccountId") && !json.isNull("ToAccountId")) {
                this.toAccountId = json.getInt("ToAccountId");
            }
            if (json.has("BankDetailID") && !json.isNull("BankDetailID")) {
                this.bankDetailId = json.getInt("BankDetailID");
            }
            if (json.has("BuildingSocietyReference") && !json.isNull("BuildingSocietyReference")) {
                this.buildingSocietyReference = json.getString("BuildingSocietyReference");
            }
            if (json.has("BankDetailsAccountNumberWithBankName") && !json.isNull("BankDetailsAccountNumberWithBankName")) {
                this.bankDetailsAccountNumberWithBankName = json.getString("BankDetailsAccountNumberWithBankName");
            }
            if (json.has("UserID") && !json.isNull("UserID")) {
                this.userId = json.getInt("UserID");
            }
            if (json.has("UserDetailID") && !json.isNull("UserDetailID")) {
                this.userDetailId = json.getInt("UserDetailID");
            }
            // This runs after the StandingOrderAccountTypeID block, so an explicit TransferType
            // key overrides the region derived there. Keep this order if either block moves.
            if (json.has("TransferType") && !json.isNull("TransferType")) {
                this.transferType = json.getInt("TransferType");
            }
            if (json.has("TransferMethodName") && !json.isNull("TransferMethodName")) {
                this.transferMethodName = json.getString("TransferMethodName");
            }
            if (json.has("FromSortCode") && !json.isNull("FromSortCode")) {
                this.fromSortCode = json.getString("FromSortCode");
            }
            if (json.has("ToSortCode") && !json.isNull("ToSortCode")) {
                this.toSortCode = json.getString("ToSortCode");
            }
            if (json.has("BankBuildingSocietyReference") && !json.isNull("BankBuildingSocietyReference")) {
                this.bankBuildingSocietyReference = json.getString("BankBuildingSocietyReference");
            }
        } catch (JSONException e) {
        }
    }

    public void setFullBalanceTransfer(boolean b) {

        fullBalanceTransfer = b;
    }

    public String getAccountNumber() {

        return accountNumber;
    }

    /**
     * An ID of 0 marks a new order: buildPayload then leaves the ID out, and the payload is one
     * value shorter.
     */
    public void setStandingOrderReferenceId(Integer id) {

        standingOrderReferenceId = id;
    }

    public void setDescription(String d) {

        description = d;
    }

    public void setEndDate(Date d) {

        endDate = d;
    }

    public void setStandingOrderActive(boolean b) {

        standingOrderActive = b;
    }

    public Integer getStandingOrderReferenceId() {

        return standingOrderReferenceId;
    }

    public void setAccountId(Integer entityId) {

        accountId = entityId;
    }

    public void setEnvelopeName(String n) {

        envelopeName = n;
    }

    public void setNextExecutionDate(Date d) {

        nextExecutionDate = d;
    }

    public Integer getAccountId() {

        return accountId;
    }

    public void setTransferMethodId(Integer id) {

        transferMethodId = id;
    }

    public void setToAccountNumber(String s) {

        toAccountNumber = s;
    }

    public void setLastExecutionDate(Date d) {

        lastExecutionDate = d;
    }

    public String getDescription() {

        return description;
    }

    public void setEnvelopeReferenceId(Integer entityId) {

        envelopeReferenceId = entityId;
    }

    public void setFrequencyDay(String d) {

        frequencyDay = d;
    }

    public double getAmount() {

        return amount;
    }

    public void setStandingOrderAccountTypeId(Integer id) {

        standingOrderAccountTypeId = id;
    }

    public void setFailureReason(String r) {

        failureReason = r;
    }

    /**
     * Changing the frequency changes what getFrequencyDay returns for the same stored day, since
     * only four-weekly orders are converted.
     */
    public void setFrequency(Integer entityId) {

        frequency = entityId;
    }

    public void setReference(String r) {

        reference = r;
    }

    public boolean isFullBalanceTransfer() {

        return fullBalanceTransfer;
    }

    public void setFromAccountId(Integer id) {

        fromAccountId = id;
    }

    public void setBuildingSocietyReference(String r) {

        buildingSocietyReference = r;
    }

    public boolean isStandingOrderActive() {

        return standingOrderActive;
    }

    public Integer getTransferMethodId() {

        return transferMethodId;
    }

    public void setToAccountId(Integer id) {

        toAccountId = id;
    }

    public void setBankDetailsAccountNumberWithBankName(String n) {

        bankDetailsAccountNumberWithBankName = n;
    }

    public Integer getEnvelopeReferenceId() {

        return envelopeReferenceId;
    }

    public void setBankDetailId(Integer id) {

        bankDetailId = id;
    }

    public void setTransferMethodName(String n) {

        transferMethodName = n;
    }

    public String getEnvelopeName() {

        return envelopeName;
    }

    public void setUserId(Integer id) {

        userId = id;
    }

    public void setToSortCode(String c) {

        toSortCode = c;
    }

    public String getToAccountNumber() {

        return toAccountNumber;
    }

    public void setUserDetailId(Integer id) {

        userDetailId = id;
    }

    public void setFromSortCode(String c) {

        fromSortCode = c;
    }

    public Integer getStandingOrderAccountTypeId() {

        return standingOrderAccountTypeId;
    }

    public void setTransferType(Integer id) {

        transferType = id;
    }

    public void setBankBuildingSocietyReference(String r) {

        bankBuildingSocietyReference = r;
    }

    public Integer getFrequency() {

        return frequency;
    }

    public Date getStartDate() {

        return startDate;
    }

    public Date getEndDate() {

        return endDate;
    }

    public Date getNextExecutionDate() {

        return nextExecutionDate;
    }

    public Date getLastExecutionDate() {

        return lastExecutionDate;
    }

    public String getFailureReason() {

        return failureReason;
    }

    public String getReference() {

        return reference;
    }

    public Integer getFromAccountId() {

        return fromAccountId;
    }

    public Integer getToAccountId() {

        return toAccountId;
    }

    public Integer getBankDetailId() {

        return bankDetailId;
    }

    public String getBuildingSocietyReference() {

        return buildingSocietyReference;
    }

    public String getBankDetailsAccountNumberWithBankName() {

        return bankDetailsAccountNumberWithBankName;
    }

    public Integer getUserId() {

        return userId;
    }

    // endregion
}
