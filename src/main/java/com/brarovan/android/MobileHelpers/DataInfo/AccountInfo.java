/*
 * Holds one account's numbers, balances, limits and identifiers. updateFromJson fills them from a
 * server JSON object, and getters and display helpers read them back. Parsing copies only keys
 * that are present and not JSON null, so a partial object updates just those fields and the
 * constructor's empty or zero defaults stay elsewhere. The display helpers combine fields: the
 * account number with the sort code, the friendly name with the upper-cased status, and the
 * account type mapped to a string resource. Balances are formatted by CurrencyFormatter, then
 * partly enlarged with a RelativeSizeSpan.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.brarovan.smartcash.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;

public class AccountInfo extends BaseDataInfo {

    private String accountNumber;

    private String currencyCode;

    private String status;

    private long ledgerBalance;

    private long debitHoldingBalance;

    private long creditHoldingBalance;

    private long availableBalance;

    private String friendlyName;

    private long reservedBalance;

    private long reservedInEnvelopes;

    private int userAccountType;

    /**
     * Compared with "000000" and appended to the account number by getAccountNumberWithSuffix.
     */
    private String sortCode;

    /**
     * Only its emptiness is read, in getAccountNumberWithSuffix; an empty value suppresses the
     * sort code suffix.
     */
    private String displaySortCode;

    private String sortCodeHeaderText;

    private String accountFeatureCode;

    private String bic;

    private String bankAddress;

    private String iban;

    private boolean reachable;

    private String maxBalance;

    private String maxDailyAtm;

    private String maxIndividualPurchase;

    private String maxYearlyAtm;

    private long totalPointsEarned;

    private boolean mainAccount;

    private String accountId;

    /**
     * Boxed Integer; the constructor sets 0 and the parser assigns an int, so the shown code never
     * leaves it null.
     */
    private Integer cardId;

    /**
     * Starts every field at an empty string, zero or false, so helpers such as getDisplayTitle and
     * getAccountNumberWithSuffix can call String methods on them before any JSON has been parsed.
     */
    public AccountInfo() {
        this.accountNumber = "";
        this.currencyCode = "";
        this.status = "";
        this.ledgerBalance = 0;
        this.debitHoldingBalance = 0;
        this.creditHoldingBalance = 0;
        this.availableBalance = 0;
        this.friendlyName = "";
        this.reservedBalance = 0;
        this.reservedInEnvelopes = 0;
        this.userAccountType = 0;
        this.sortCode = "";
        this.displaySortCode = "";
        this.sortCodeHeaderText = "";
        this.accountFeatureCode = "";
        this.bic = "";
        this.bankAddress = "";
        this.iban = "";
        this.reachable = false;
        this.maxBalance = "";
        this.maxDailyAtm = "";
        this.maxIndividualPurchase = "";
        this.maxYearlyAtm = "";
        this.totalPointsEarned = 0;
        this.mainAccount = false;
        this.accountId = "";
        this.cardId = 0;
    }

    public int getUserAccountType() {
        return userAccountType;
    }

    /**
     * Enlarges part of a formatted amount by 1.5x, choosing the range from where the currency
     * symbol sits; the enlarged range always stops 3 or 5 characters before the end of the text.
     */
    public SpannableString applyRelativeSizeSpan(String amount, String currencySymbol) {
        int startIndex = amount.indexOf(currencySymbol);
        SpannableString spanStr = new SpannableString(amount);

        try {
            // A symbol past the middle is treated as trailing. For example, "1.234,56 €" has
            // length 10 and the symbol at index 9, which is greater than 5, so indices 0 to 5
            // ("1.234") are enlarged.
            if (startIndex > (amount.length() / 2)) {
                spanStr.setSpan(new RelativeSizeSpan(1.5f), 0, amount.length()- 5, 0); // set size
            }
            else {
                // A leading symbol starts the span after itself. For example, "£1,234.56" has
                // length 9 and the symbol at index 0, so indices 1 to 6 ("1,234") are enlarged. A
                // missing symbol gives indexOf -1, so the span starts at 0.
                spanStr.setSpan(new RelativeSizeSpan(1.5f), startIndex + 1, amount.length()-3, 0); // set size
            }
        }catch (Exception ex){
            //Do nothing.
        }
        // If setSpan rejects the range, for example when an amount is so short that the end falls
        // before the start, the exception is swallowed and the string comes back with no span.
        return spanStr;
    }

    /**
     * Adds the type label only when getAccountTypeLabelResId maps the type. Type 5 maps to 0 and
     * yields the status alone; type 3 yields the business label, " - ", then the status.
     */
    public String getDisplayLabel(Resources rs) {
        if (getAccountTypeLabelResId() <= 0) {
            return getStatus();
        } else {
            return rs.getString(getAccountTypeLabelResId()) + " - " + getStatus();
        }
    }

    /**
     * When padding is asked for, passes width 8 and the raw number to AppUtils.padWithZeros;
     * otherwise returns the stored number as is.
     */
    public String getAccountNumberText(boolean padZeros) {
        return padZeros ? AppUtils.padWithZeros(8, accountNumber) : accountNumber;
    }

    /**
     * Appends suffix plus sortCode unless sortCode is exactly "000000" or displaySortCode is
     * empty. The test reads displaySortCode but the appended text is sortCode, so both must be
     * filled for the suffix to appear. For example, sortCode "123456", a non-empty displaySortCode
     * and suffix " - " give the number followed by " - 123456".
     */
    public String getAccountNumberWithSuffix(boolean padZeros, String suffix) {
        if (getSortCode().equals("000000") || this.getDisplaySortCode().isEmpty()) {
            return getAccountNumberText(padZeros);
        }

        return getAccountNumberText(padZeros) + suffix + getSortCode();
    }

    public void setUserAccountType(int userAccountType) {
        this.userAccountType = userAccountType;
    }

    public void setLedgerBalance(long ledgerBalance) {
        this.ledgerBalance = ledgerBalance;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Copies each present, non-null key into its field and leaves absent or null keys untouched,
     * so the same object can absorb partial updates. getLong, getInt and getBoolean throw
     * JSONException when a value cannot be converted. The catch then ends the parse, keeping
     * fields already set above that key and skipping all later ones.
     */
    public void updateFromJson(JSONObject jObj) {
        try {
            if (jObj.has("AccountNumber") && !jObj.isNull("AccountNumber")) {
                setAccountNumber(jObj.getString("AccountNumber"));
            }
            if (jObj.has("AvailableBalance") && !jObj.isNull("AvailableBalance")) {
                setAvailableBalance(jObj.getLong("AvailableBalance"));
            }
            if (jObj.has("CreditHoldingBalance") && !jObj.isNull("CreditHoldingBalance")) {
                setCreditHoldingBalance(jObj.getLong("CreditHoldingBalance"));
            }
            if (jObj.has("CurrencyCode") && !jObj.isNull("CurrencyCode")) {
                setCurrencyCode(jObj.getString("CurrencyCode"));
            }
            if (jObj.has("DebitHoldingBalance") && !jObj.isNull("DebitHoldingBalance")) {
                setDebitHoldingBalance(jObj.getLong("DebitHoldingBalance"));
            }
            if (jObj.has("LedgerBalance") && !jObj.isNull("LedgerBalance")) {
                setLedgerBalance(jObj.getLong("LedgerBalance"));
            }
            if (jObj.has("FriendlyName") && !jObj.isNull("FriendlyName")) {
                setFriendlyName(jObj.getString("FriendlyName"));
            }
            if (jObj.has("Status") && !jObj.isNull("Status")) {
                setStatus(jObj.getString("Status"));
            }
            if (jObj.has("ReservedInEnvelopes") && !jObj.isNull("ReservedInEnvelopes")) {
                setReservedInEnvelopes(jObj.getLong("ReservedInEnvelopes"));
            }
            if (jObj.has("UserAccountType") && !jObj.isNull("UserAccountType")) {
                setUserAccountType(jObj.getInt("UserAccountType"));
            }
            if (jObj.has("SortCode") && !jObj.isNull("SortCode")) {
                sortCode = jObj.getString("SortCode");
            }
            if (jObj.has("DisplaySortCode") && !jObj.isNull("DisplaySortCode")) {
                displaySortCode = jObj.getString("DisplaySortCode");
            }
            if (jObj.has("SortCodeHeaderText") && !jObj.isNull("SortCodeHeaderText")) {
                setSortCodeHeaderText(jObj.getString("SortCodeHeaderText"));
            }
            if (jObj.has("AccountFeatrueCode") && !jObj.isNull("AccountFeatrueCode")) {
                setAccountFeatureCode(jObj.getString("AccountFeatrueCode"));
            }
            if (jObj.has("BIC") && !jObj.isNull("BIC")) {
                setBic(jObj.getString("BIC"));
            }
            if (jObj.has("BankAddress") && !jObj.isNull("BankAddress")) {
                setBankAddress(jObj.getString("BankAddress"));
            }
            if (jObj.has("IBAN") && !jObj.isNull("IBAN")) {
                setIban(jObj.getString("IBAN"));
            }
            if (jObj.has("IsReachable") && !jObj.isNull("IsReachable")) {
                setReachable(jObj.getBoolean("IsReachable"));
            }
            if (jObj.has("MaxBalance") && !jObj.isNull("MaxBalance")) {
                setMaxBalance(jObj.getString("MaxBalance"));
            }
            if (jObj.has("MaxDailyATM") && !jObj.isNull("MaxDailyATM")) {
                setMaxDailyAtm(jObj.getString("MaxDailyATM"));
            }
            if (jObj.has("MaxIndividualPurchase") && !jObj.isNull("MaxIndividualPurchase")) {
                setMaxIndividualPurchase(jObj.getString("MaxIndividualPurchase"));
            }
            if (jObj.has("MaxYearlyATM") && !jObj.isNull("MaxYearlyATM")) {
                setMaxYearlyAtm(jObj.getString("MaxYearlyATM"));
            }
            if (jObj.has("TotalPointsEarned") && !jObj.isNull("TotalPointsEarned")) {
                setTotalPointsEarned(jObj.getLong("TotalPointsEarned"));
            }
            if (jObj.has("IsMainAccount") && !jObj.isNull("IsMainAccount")) {
                setMainAccount(jObj.getBoolean("IsMainAccount"));
            }
            if (jObj.has("AccountID") && !jObj.isNull("AccountID")) {
                accountId = jObj.getString("AccountID");
            }
            // getInt's result is boxed into the Integer field; a non-integer CardID throws here,
            // after every earlier key has already been applied.
            if (jObj.has("CardID") && !jObj.isNull("CardID")) {
                cardId = jObj.getInt("CardID");
            }

        } catch (JSONException ex) {
        }
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setReservedInEnvelopes(long reservedInEnvelopes) {
        this.reservedInEnvelopes = reservedInEnvelopes;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setMainAccount(boolean mainAccount) {
        this.mainAccount = mainAccount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Joins the number and the sort code with " - " through getAccountNumberWithSuffix; no
     * currency text is added.
     */
    public String getAccountNumberWithCurrency(boolean padZeros) {
        return getAccountNumberWithSuffix(padZeros, " - ");
    }

    public void setCreditHoldingBalance(long creditHoldingBalance) {
        this.creditHoldingBalance = creditHoldingBalance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLedgerBalance() {
        return ledgerBalance;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setAvailableBalance(long availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setDebitHoldingBalance(long debitHoldingBalance) {
        this.debitHoldingBalance = debitHoldingBalance;
    }

    public long getAvailableBalance() {
        return availableBalance;
    }

    public void setSortCodeHeaderText(String sortCodeHeaderText) {
        this.sortCodeHeaderText = sortCodeHeaderText;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setAccountFeatureCode(String accountFeatureCode) {
        this.accountFeatureCode = accountFeatureCode;
    }

    public void setTotalPointsEarned(long totalPointsEarned) {
        this.totalPointsEarned = totalPointsEarned;
    }

    public long getReservedBalance() {
        return this.reservedBalance;
    }

    public void setMaxBalance(String maxBalance) {
        this.maxBalance = maxBalance;
    }

    /**
     * Passes the raw long balance and the currency code to CurrencyFormatter;
     * getLedgerBalanceSpannable styles this same text.
     */
    public String getFormattedLedgerBalance() {

        return CurrencyFormatter.formatAmount(this.ledgerBalance, this.getCurrencyCode());
    }

    public void setMaxDailyAtm(String maxDailyAtm) {
        this.maxDailyAtm = maxDailyAtm;
    }

    public String getFormattedAvailableBalance() {
        return CurrencyFormatter.formatAmount(this.availableBalance, this.getCurrencyCode());
    }

    public void setMaxIndividualPurchase(String maxIndividualPurchase) {
        this.maxIndividualPurchase = maxIndividualPurchase;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setMaxYearlyAtm(String maxYearlyAtm) {
        this.maxYearlyAtm = maxYearlyAtm;
    }

    public String getDisplaySortCode() {
        return displaySortCode;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public String getMaxBalance() {
        return maxBalance;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getMaxDailyAtm() {
        return maxDailyAtm;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getMaxIndividualPurchase() {
        return maxIndividualPurchase;
    }

    public String getMaxYearlyAtm() {
        return maxYearlyAtm;
    }

    public long getTotalPointsEarned() {
        return totalPointsEarned;
    }

    public boolean isMainAccount() {
        return mainAccount;
    }

    // Server id of the account; the account number identifies it when the server sends none
    public String getAccountId() {
        return accountId.isEmpty() ? accountNumber : accountId;
    }

    // Card the account is reached through (statement requests carry it)
    public Integer getCardId() {
        return cardId;
    }

    /**
     * Always requests padding and the " - " separator; whether the sort code follows is decided in
     * getAccountNumberWithSuffix.
     */
    public String getDisplayAccountNumber() {
        return this.getAccountNumberWithCurrency(true);
    }

    public String getBic() {
        return bic;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getIban() {
        return iban;
    }

    public boolean isReachable() {
        return reachable;
    }

    /**
     * Maps the numeric account type to a label string resource. Types 0, 5 and any value outside
     * 1-4 and 6-9 fall through to 0, which getDisplayLabel treats as no label.
     */
    public int getAccountTypeLabelResId() {
        int accountType = this.getUserAccountType();

        if (accountType == 1) {
            return R.string.AD_LBL_ACCOUNT_TYPE_VIRTUAL;
        } else if (accountType == 2) {
            return R.string.AD_LBL_ACCOUNT_TYPE_PERSONAL_TOPUP;
        } else if (accountType == 3) {
            return R.string.AD_LBL_ACCOUNT_TYPE_BUSINESS;
        } else if (accountType == 4) {
            return R.string.AD_LBL_ACCOUNT_TYPE_MERCHANT_BUSINESS;
        } else if (accountType == 6) {
            return R.string.AD_LBL_ACCOUNT_TYPE_PAY_ON_ORDER;
        } else if (accountType == 7) {
            return R.string.AD_LBL_ACCOUNT_TYPE_JUNIOR;
        } else if (accountType == 8) {
            return R.string.AD_LBL_ACCOUNT_TYPE_NOMINAL_ACCOUNT;
        } else if (accountType == 9) {
            return R.string.AD_LBL_ACCOUNT_TYPE_DIRECT_DEBIT;
        }

        return 0;
    }

    /**
     * Builds "<name> (<STATUS>)" and falls back to the word ACCOUNT when the friendly name is
     * blank after trimming. For example, "Savings" with status "Active" gives "Savings (ACTIVE)",
     * and "  " gives "ACCOUNT (ACTIVE)". A non-blank name is used untrimmed, and toUpperCase
     * follows the device's default locale.
     */
    public String getDisplayTitle() {
        String accountName = this.getFriendlyName();

        if (accountName.trim().isEmpty()) {
            accountName = "ACCOUNT (" + this.getStatus().toUpperCase() + ")";
        } else {
            accountName = accountName + " (" + this.getStatus().toUpperCase() + ")";
        }

        return accountName;
    }

    /**
     * Formats the ledger balance and looks up the symbol for the same currency code.
     * applyRelativeSizeSpan then finds that symbol in the formatted text to place the enlarged
     * range.
     */
    public SpannableString getLedgerBalanceSpannable(){
        String formattedAccountString = this.getFormattedLedgerBalance();
        String currencyTitle = CurrencyFormatter.getCurrencySymbol(this.getCurrencyCode());
        SpannableString resultSpan = applyRelativeSizeSpan(formattedAccountString, currencyTitle);

        return resultSpan;
    }

    /**
     * Same steps as getLedgerBalanceSpannable, applied to the available balance.
     */
    public SpannableString getAvailableBalanceSpannable(){
        String formattedAccountString = this.getFormattedAvailableBalance();
        String currencyTitle = CurrencyFormatter.getCurrencySymbol(this.getCurrencyCode());
        SpannableString resultSpan = applyRelativeSizeSpan(formattedAccountString, currencyTitle);

        return resultSpan;
    }
}
