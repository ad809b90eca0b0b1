/*
 * Holds the details of one transfer target: account and bank identifiers, display and SMS options,
 * withdrawal details and status codes. fromJson fills these from a server JSONObject. The
 * initializers and the constructor give every String an empty value and every number zero, and
 * both dates get the value of AppUtils.getMinDate(). fromJson walks a fixed list of keys, applies
 * only those present and not null, and stops at the first value it cannot convert. The remaining
 * methods are accessors.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class TransferAccount extends BaseDataInfo {


    private String  accountNumber = "";
    private Integer cardHolderId = 0;
    private Integer transferLocationId = 0;
    private Integer targetAccountId = 0;
    private Integer bankDetailsId = 0;
    private String  friendlyName = "";
    private String  transferToAccountDetail = "";
    private Integer transferLocationType = 0;
    private Integer luhnCheckAccountId = 0;
    /**
     * fromJson stores the IBAN and the encoded account number and sort code exactly as received;
     * nothing in this class converts them.
     */
    private String  iban = "";
    private String  encBankAccountNumber = "";
    private String  bankAccountNumber = "";
    private String  sortCode = "";
    private String  cardHolderSortCode = "";
    private String  encSortCode = "";
    private Integer bankAccountTypeId = 0;
    private Integer fromAccountId = 0;
    private Integer userId = 0;
    private Integer targetUserId = 0;
    private boolean isRecipientBankAccount = false;
    /**
     * Both dates start at AppUtils.getMinDate() rather than null. fromJson replaces a date only
     * when its key holds a non-null value, so without that key the date keeps this starting value.
     */
    private Date    lastTransferDate = AppUtils.getMinDate();
    private Integer numTransfers = 0;
    /**
     * display is the only flag that starts true, so isDisplay returns true when the JSON has no
     * "Display" key.
     */
    private boolean display = true;
    private boolean smsTransferEnabled = false;
    private String  smsCode = "";
    private String  buildingSocietyReference = "";
    private String  obscuredAccountDetails = "";
    private String  bankName = "";
    private String  bankAddress = "";
    private String  accountHolderAddress = "";
    private String  bic = "";
    private String  bankFriendlyName = "";
    private String  accountHolderName = "";
    private boolean allowDelete = false;
    private String  targetAccountNumber = "";
    private boolean isAccountExists = false;
    /**
     * fromJson does not read amount, reference or recipientName; they change only through
     * setAmount, setReference and setRecipientName.
     */
    private Double  amount = 0.0;
    private String  reference = "";
    private String  ncc = "";
    /**
     * Two JSON keys write country; fromJson reads them in an order that decides which one wins.
     */
    private String  country = "";
    private Double  withdrawalAmount = 0.0;
    private Date    withdrawalDate = AppUtils.getMinDate();
    private Integer withdrawalRequestNumber = 0;
    private String  withdrawalType = "";
    private String  recipientName = "";
    private String  recipientEmailAddress = "";
    /**
     * Both status fields are primitive ints, so unlike the Integer fields they cannot hold null.
     * fromJson stores the same number in each.
     */
    private int beneficiaryStatus = 0;
    private int beneficiaryStatusCode = 0;
    private boolean isTransferable = false;

    /**
     * Resets every field to the value of its initializer and calls AppUtils.getMinDate() again for
     * each date. It does not touch the inherited scheme code, which changes here only through
     * fromJson.
     */
    public TransferAccount(){
        accountNumber = "";
        cardHolderId = 0;
        transferLocationId = 0;
        targetAccountId = 0;
        bankDetailsId = 0;
        friendlyName = "";
        transferToAccountDetail = "";
        transferLocationType = 0;
        luhnCheckAccountId = 0;
        iban = "";
        encBankAccountNumber = "";
        bankAccountNumber = "";
        sortCode = "";
        encSortCode = "";
        bankAccountTypeId = 0;
        fromAccountId  =0;
        userId = 0;
        targetUserId = 0;
        isRecipientBankAccount = false;
        lastTransferDate = AppUtils.getMinDate();
        numTransfers = 0;
        display = true;
        smsTransferEnabled = false;
        smsCode = "";
        buildingSocietyReference = "";
        obscuredAccountDetails = "";
        bankName = "";
        bankAddress = "";
        accountHolderAddress = "";
        bic = "";
        bankFriendlyName = "";
        accountHolderName = "";
        allowDelete = false;
        targetAccountNumber = "";
        isAccountExists = false;
        amount = 0.0;
        cardHolderSortCode = "";
        reference = "";
        ncc = "";
        country = "";
        withdrawalAmount = 0.0;
        withdrawalDate = AppUtils.getMinDate();
        withdrawalRequestNumber = 0;
        withdrawalType = "";
        recipientName = "";
        recipientEmailAddress = "";
        beneficiaryStatus = 0;
        isTransferable = false;
        beneficiaryStatusCode = 0;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getAccountHolderAddress() {
        return accountHolderAddress;
    }

    public String getBic() {
        return bic;
    }

    public String getBankFriendlyName() {
        return bankFriendlyName;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public String getTargetAccountNumber() {
        return targetAccountNumber;
    }

    public boolean isAccountExists() {
        return isAccountExists;
    }

    public Double getAmount() {
        return amount;
    }

    public String getCardHolderSortCode() {
        return cardHolderSortCode;
    }

    public String getReference() {
        return reference;
    }

    public String getNcc() {
        return ncc;
    }

    public String getCountry() {
        return country;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientEmailAddress() {
        return recipientEmailAddress;
    }

    public int getBeneficiaryStatus() {
        return beneficiaryStatus;
    }

    public int getBeneficiaryStatusCode() {
        return beneficiaryStatusCode;
    }

    public boolean isTransferable() {
        return isTransferable;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Changes only beneficiaryStatus. The code copy is set separately through
     * setBeneficiaryStatusCode, so after this call the two can differ.
     */
    public void setBeneficiaryStatus(int beneficiaryStatus) {
        this.beneficiaryStatus = beneficiaryStatus;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, so changing that Date later also changes
     * this field.
     */
    public void setLastTransferDate(Date lastTransferDate) {
        this.lastTransferDate = lastTransferDate;
    }

    /**
     * Reads keys in the order below and copies a value only when its key exists and is not JSON
     * null. A missing key leaves its field unchanged, so calling this on a filled object merges
     * new values over old ones. getInt accepts a number or a numeric string and drops any
     * fraction, so 3.7 gives 3. getBoolean accepts true, false, or those words as strings.
     */
    public void fromJson (JSONObject o) {
        try {
            if (o.has("AccountNumber") && !o.isNull("AccountNumber"))
                this.setAccountNumber(o.getString("AccountNumber"));

            if (o.has("CardHolderID") && !o.isNull("CardHolderID"))
                this.setCardHolderId(o.getInt("CardHolderID"));

            if (o.has("TransferLocationID") && !o.isNull("TransferLocationID"))
                this.setTransferLocationId(o.getInt("TransferLocationID"));

            if (o.has("TargetAccountID") && !o.isNull("TargetAccountID"))
                this.setTargetAccountId(o.getInt("TargetAccountID"));

            // The key is matched exactly as spelled in this string. A response that spells it any
            // other way leaves bankDetailsId at its current value.
            if (o.has("BankDetaiIID") && !o.isNull("BankDetaiIID"))
                this.setBankDetailsId(o.getInt("BankDetaiIID"));

            if (o.has("FriendlyName") && !o.isNull("FriendlyName"))
                this.setFriendlyName(o.getString("FriendlyName"));

            if (o.has("TransferToAccountDetail") && !o.isNull("TransferToAccountDetail"))
                this.setTransferToAccountDetail(o.getString("TransferToAccountDetail"));

            if (o.has("TransferLocationType") && !o.isNull("TransferLocationType"))
                this.setTransferLocationType(o.getInt("TransferLocationType"));

            if (o.has("LuhnCheckAccountID") && !o.isNull("LuhnCheckAccountID"))
                this.setLuhnCheckAccountId(o.getInt("LuhnCheckAccountID"));

            if (o.has("IBAN") && !o.isNull("IBAN"))
                this.setIban(o.getString("IBAN"));

            if (o.has("EncBankAccountNumber") && !o.isNull("EncBankAccountNumber"))
                this.setEncBankAccountNumber(o.getString("EncBankAccountNumber"));

            if (o.has("BankAccountNumber") && !o.isNull("BankAccountNumber"))
                this.setBankAccountNumber(o.getString("BankAccountNumber"));

            if (o.has("SortCode") && !o.isNull("SortCode"))
                this.setSortCode(o.getString("SortCode"));

            if (o.has("EncSortCode") && !o.isNull("EncSortCode"))
                this.setEncSortCode(o.getString("EncSortCode"));

            // The key is matched exactly as spelled here, as with the bank details key above.
            if (o.has("BbankAccountTypeID") && !o.isNull("BbankAccountTypeID"))
                this.setBankAccountTypeId(o.getInt("BbankAccountTypeID"));

            if (o.has("FromAccountID") && !o.isNull("FromAccountID"))
                this.setFromAccountId(o.getInt("FromAccountID"));

            if (o.has("UserID") && !o.isNull("UserID"))
                this.setUserId(o.getInt("UserID"));

            if (o.has("TargetUserID") && !o.isNull("TargetUserID"))
                this.setTargetUserId(o.getInt("TargetUserID"));

            if (o.has("IsRecipientBankAccount") && !o.isNull("IsRecipientBankAccount"))
                this.setRecipientBankAccount(o.getBoolean("IsRecipientBankAccount"));

            // Dates arrive as strings and are converted by AppUtils.parseJsonDate. Whatever that
            // call returns replaces the current date; if the key is absent or null, the date stays
            // as it was.
            if (o.has("LastTransferDate") && !o.isNull("LastTransferDate"))
                this.setLastTransferDate(AppUtils.parseJsonDate(o.getString("LastTransferDate")));

            if (o.has("NumTransfers") && !o.isNull("NumTransfers"))
                this.setNumTransfers(o.getInt("NumTransfers"));

            if (o.has("Display") && !o.isNull("Display"))
                this.setDisplay(o.getBoolean("Display"));

            // The JSON key is "IsSMSTransferEnabled", while the field and its accessors use
            // smsTransferEnabled.
            if (o.has("IsSMSTransferEnabled") && !o.isNull("IsSMSTransferEnabled"))
                this.setSmsTransferEnabled(o.getBoolean("IsSMSTransferEnabled"));

            if (o.has("SMSCode") && !o.isNull("SMSCode"))
                this.setSmsCode(o.getString("SMSCode"));

            if (o.has("BuildingSocietyReference") && !o.isNull("BuildingSocietyReference"))
                this.setBuildingSocietyReference(o.getString("BuildingSocietyReference"));

            if (o.has("ObscuredAccountDetails") && !o.isNull("ObscuredAccountDetails"))
                this.setObscuredAccountDetails(o.getString("ObscuredAccountDetails"));

            if (o.has("BankName") && !o.isNull("BankName"))
                this.setBankName(o.getString("BankName"));

            if (o.has("BankAddress") && !o.isNull("BankAddress"))
                this.setBankAddress(o.getString("BankAddress"));

            if (o.has("AccountHolderAddress") && !o.isNull("AccountHolderAddress"))
                this.setAccountHolderAddress(o.getString("AccountHolderAddress"));

            if (o.has("BIC") && !o.isNull("BIC"))
                this.setBic(o.getString("BIC"));

            if (o.has("BankFriendlyName") && !o.isNull("BankFriendlyName"))
                this.setBankFriendlyName(o.getString("BankFriendlyName"));

            if (o.has("AccountHolderName") && !o.isNull("AccountHolderName"))
                this.setAccountHolderName(o.getString("AccountHolderName"));

            if (o.has("AllowDelete") && !o.isNull("AllowDelete"))
                this.setAllowDelete(o.getBoolean("AllowDelete"));

            if (o.has("TargetAccountNumber") && !o.isNull("TargetAccountNumber"))
                this.setTargetAccountNumber(o.getString("TargetAccountNumber"));

            if (o.has("IsAccountExists") && !o.isNull("IsAccountExists"))
                this.setAccountExists(o.getBoolean("IsAccountExists"));

            if (o.has("SchemeCode") && !o.isNull("SchemeCode"))
                this.setSchemeCode(o.getString("SchemeCode"));

            if(o.has("CardHolderSortCode") && !o.isNull("CardHolderSortCode"))
                this.setCardHolderSortCode(o.getString("CardHolderSortCode"));

            if(o.has("NCC") && !o.isNull("NCC"))
                this.setNcc(o.getString("NCC"));

            // Order matters here: "RecipientISOCountryCode" is read after "Country" and overwrites
            // it. So {"Country":"A","RecipientISOCountryCode":"B"} leaves country as "B". The
            // "Country" value survives only when the second key is missing or null.
            if(o.has("Country") && !o.isNull("Country"))
                this.setCountry(o.getString("Country"));

            if(o.has("RecipientISOCountryCode") && !o.isNull("RecipientISOCountryCode"))
                this.setCountry(o.getString("RecipientISOCountryCode"));

            if(o.has("WithdrawalAmount") && !o.isNull("WithdrawalAmount"))
                this.setWithdrawalAmount(o.getDouble("WithdrawalAmount"));

            if(o.has("WithdrawalDate") && !o.isNull("WithdrawalDate"))
                this.setWithdrawalDate(AppUtils.parseJsonDate(o.getString("WithdrawalDate")));

            if(o.has("WithdrawalRequestNumber") && !o.isNull("WithdrawalRequestNumber"))
                this.setWithdrawalRequestNumber(o.getInt("WithdrawalRequestNumber"));

            if(o.has("WithdrawalType") && !o.isNull("WithdrawalType"))
                this.setWithdrawalType(o.getString("WithdrawalType"));

            if(o.has("RecipientEmailAddress") && !o.isNull("RecipientEmailAddress"))
                this.setRecipientEmailAddress(o.getString("RecipientEmailAddress"));

            // The same status number is stored twice, so "BeneficiaryStatus": 2 sets both fields
            // to 2. A non-numeric string here throws JSONException after all earlier keys have
            // been applied.
            if(o.has("BeneficiaryStatus") && !o.isNull("BeneficiaryStatus")) {
                this.setBeneficiaryStatus(o.getInt("BeneficiaryStatus"));
                this.setBeneficiaryStatusCode(o.getInt("BeneficiaryStatus"));
            }

        } catch (JSONException e) {
            // A JSONException from any getter ends the call here. Fields read before the bad key
            // keep their new values, and later keys are skipped. For example, with
            // {"AccountNumber":"123","NumTransfers":"many","BankName":"X"}, the account number is
            // stored, then getInt fails, and bankName stays unchanged.
            return;
        }
    }

    public void setRecipientBankAccount(boolean recipientBankAccount) {
        isRecipientBankAccount = recipientBankAccount;
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }

    public void setBeneficiaryStatusCode(int beneficiaryStatusCode) {
        this.beneficiaryStatusCode = beneficiaryStatusCode;
    }

    public void setWithdrawalAmount(Double withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public void setTransferLocationId(Integer transferLocationId) {
        this.transferLocationId = transferLocationId;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, just as setLastTransferDate does.
     */
    public void setWithdrawalDate(Date withdrawalDate) {
        this.withdrawalDate = withdrawalDate;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public Integer getTransferLocationId() {
        return transferLocationId;
    }

    public void setTargetAccountId(Integer targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public void setTransferToAccountDetail(String transferToAccountDetail) {
        this.transferToAccountDetail = transferToAccountDetail;
    }

    public void setSmsTransferEnabled(boolean smsTransferEnabled) {
        this.smsTransferEnabled = smsTransferEnabled;
    }

    public Integer getTargetAccountId() {
        return targetAccountId;
    }

    public void setBankDetailsId(Integer bankDetailsId) {
        this.bankDetailsId = bankDetailsId;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public Integer getBankDetailsId() {
        return bankDetailsId;
    }

    public void setTransferLocationType(Integer transferLocationType) {
        this.transferLocationType = transferLocationType;
    }

    public void setEncBankAccountNumber(String encBankAccountNumber) {
        this.encBankAccountNumber = encBankAccountNumber;
    }

    public void setAccountExists(boolean accountExists) {
        isAccountExists = accountExists;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setLuhnCheckAccountId(Integer luhnCheckAccountId) {
        this.luhnCheckAccountId = luhnCheckAccountId;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getTransferToAccountDetail() {
        return transferToAccountDetail;
    }

    public void setBankAccountTypeId(Integer bankAccountTypeId) {
        this.bankAccountTypeId = bankAccountTypeId;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public Integer getTransferLocationType() {
        return transferLocationType;
    }

    public void setFromAccountId(Integer fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public void setEncSortCode(String encSortCode) {
        this.encSortCode = encSortCode;
    }

    public Integer getLuhnCheckAccountId() {
        return luhnCheckAccountId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getIban() {
        return iban;
    }

    public void setTargetUserId(Integer targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setBuildingSocietyReference(String buildingSocietyReference) {
        this.buildingSocietyReference = buildingSocietyReference;
    }

    public String getEncBankAccountNumber() {
        return encBankAccountNumber;
    }

    public void setNumTransfers(Integer numTransfers) {
        this.numTransfers = numTransfers;
    }

    public void setObscuredAccountDetails(String obscuredAccountDetails) {
        this.obscuredAccountDetails = obscuredAccountDetails;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setWithdrawalRequestNumber(Integer withdrawalRequestNumber) {
        this.withdrawalRequestNumber = withdrawalRequestNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getEncSortCode() {
        return encSortCode;
    }

    public Integer getBankAccountTypeId() {
        return bankAccountTypeId;
    }

    public void setAccountHolderAddress(String accountHolderAddress) {
        this.accountHolderAddress = accountHolderAddress;
    }

    public Integer getFromAccountId() {
        return fromAccountId;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setBankFriendlyName(String bankFriendlyName) {
        this.bankFriendlyName = bankFriendlyName;
    }

    public Integer getTargetUserId() {
        return targetUserId;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * account's last transfer date.
     */
    public Date getLastTransferDate() {
        return lastTransferDate;
    }

    public void setTargetAccountNumber(String targetAccountNumber) {
        this.targetAccountNumber = targetAccountNumber;
    }

    public Integer getNumTransfers() {
        return numTransfers;
    }

    public void setCardHolderSortCode(String cardHolderSortCode) {
        this.cardHolderSortCode = cardHolderSortCode;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isSmsTransferEnabled() {
        return smsTransferEnabled;
    }

    public void setNcc(String ncc) {
        this.ncc = ncc;
    }

    public String getSmsCode() {
        return smsCode;
    }

    /**
     * Both country keys in fromJson go through this setter, so the last call wins.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getBuildingSocietyReference() {
        return buildingSocietyReference;
    }

    public void setWithdrawalType(String withdrawalType) {
        this.withdrawalType = withdrawalType;
    }

    public String getObscuredAccountDetails() {
        return obscuredAccountDetails;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setRecipientEmailAddress(String recipientEmailAddress) {
        this.recipientEmailAddress = recipientEmailAddress;
    }
}
