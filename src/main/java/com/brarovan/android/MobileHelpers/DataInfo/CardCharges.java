/*
 * Holds a card scheme's fee, charge and spending-limit settings, filled from one JSON object by
 * readJson and read back through a few getters. The constructor zeroes every number, clears both
 * strings and resets the inherited scheme code, so a field whose key is missing or JSON null keeps
 * that default after readJson. Charges, percents and counts are held as Integer, limits and
 * balances as long, and the Apply settings as boolean flags.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CardCharges extends BaseDataInfo  {

	/**
	 * Package-private like all fields here, so other classes in this package can read them without
	 * getters.
	 */
	Integer atmBalanceCharge;
	/**
	 * The ATM spending limits are longs filled through getLong, so values beyond int range are
	 * kept whole.
	 */
	long atmDailyTransactionSpendLimit;
	long atmMonthlySpendLimit;
	long atmWeeklySpendLimit;
	long atmYearlySpendLimit;
	/**
	 * Abroad, European and local charges each come as a fixed amount and a percent, both whole
	 * numbers, read from separate keys so either can be present without the other.
	 */
	Integer abroadAtmWithdrawCharge;
	Integer abroadAtmWithdrawChargePercent;
	Integer abroadPosCharge;
	Integer abroadPosChargePercent;
	Integer additionalCardCharge;
	Integer additionalCardMonthlyAccountFee;
	String agreementCode;
	/**
	 * Each Apply flag pairs by name with one amount and percent pair and stays false until
	 * readJson finds its key.
	 */
	boolean applyAbroadAtmWithdrawChargeAndPercent;
	boolean applyAbroadPosChargeAndPercent;
	boolean applyEuropeanAtmChargeAndPercent;
	boolean applyEuropeanPosChargeAndPercent;
	boolean applyLocalAtmWithdrawChargeAndPercent;
	boolean applyLocalPosChargeAndPercent;
	Integer cancellationCharge;
	/**
	 * Card limit, like the other limits, is held as a long; it is zero, not unset, when the key is
	 * missing.
	 */
	long cardLimit;
	Integer cardReissueCharge;
	long cashBackDailyLimit;
	long cashBackMonthlyLimit;
	long cashBackWeeklyLimit;
	long cashBackYearlyLimit;
	/**
	 * Currency code is kept exactly as the JSON string; it is empty when the key is missing.
	 */
	String currencyCode;
	long dailySpendLimit;
	Integer declinedAtmCharge;
	Integer declinedPosCharge;
	Integer europeanAtmCharge;
	Integer europeanAtmChargePercent;
	Integer europeanPosCharge;
	Integer europeanPosChargePercent;
	Integer firstLoadFee;
	Integer inactivityFee;
    /**
     * Internal and general transfer charges also come as amount and percent pairs.
     */
    Integer internalTransferMoneyCharge;
    Integer internalTransferMoneyChargePercent;
	Integer localAtmWithdrawCharge;
	Integer localAtmWithdrawChargePercent;
	Integer localPosCharge;
	Integer localPosChargePercent;
	/**
	 * Max balance is a long cap; readJson leaves it 0 when MaxBalance is missing.
	 */
	long maxBalance;
	/**
	 * An Integer count that defaults to 0.
	 */
	Integer maxNoOfAdditionalCards;
	Integer monthlyAccountFee;
	long monthlySpendLimit;
	Integer newCardCharge;
	Integer otherAdditionalCardCharge;
	Integer pinChangeAtAtmCharges;
	/**
	 * POS limits are kept only as a daily-transaction and a yearly value, unlike the four ATM
	 * periods.
	 */
	long posDailyTransactionSpendLimit;
	long posYearlySpendLimit;
	Integer pinReissueCharge;
	long totalLoad;
	long totalYearlySpendLimit;
    Integer transferMoneyCharge;
    Integer transferMoneyChargePercent;
	long weeklySpendLimit;
	Integer withdrawalCharge;
	Integer withdrawalChargePercent;
	Integer yearlyAccountFee;
	/**
	 * Free withdrawal amount is the last field filled by readJson.
	 */
	Integer freeWithdrawalAmount;
	
	/**
	 * Starting every Integer at 0 keeps the getters from returning null for a fresh object or for
	 * keys the JSON lacked; the long fields use 0l literals for the same default.
	 */
	public CardCharges() {
		atmBalanceCharge = 0;
		atmDailyTransactionSpendLimit = 0l;
		atmMonthlySpendLimit = 0l;
		atmWeeklySpendLimit = 0l;
		atmYearlySpendLimit = 0l;
		abroadAtmWithdrawCharge = 0;
		abroadAtmWithdrawChargePercent = 0;
		abroadPosCharge = 0;
		abroadPosChargePercent = 0;
		additionalCardCharge = 0;
		additionalCardMonthlyAccountFee = 0;
		agreementCode = "";
		applyAbroadAtmWithdrawChargeAndPercent = false;
		applyAbroadPosChargeAndPercent = false;
		applyEuropeanAtmChargeAndPercent = false;
		applyEuropeanPosChargeAndPercent = false;
		applyLocalAtmWithdrawChargeAndPercent = false;
		applyLocalPosChargeAndPercent = false;
		cancellationCharge = 0;
		cardLimit = 0l;
		cardReissueCharge = 0;
		cashBackDailyLimit = 0l;
		cashBackMonthlyLimit = 0l;
		cashBackWeeklyLimit = 0l;
		cashBackYearlyLimit = 0l;
		currencyCode = "";
		dailySpendLimit = 0l;
		declinedAtmCharge = 0;
		declinedPosCharge = 0;
		europeanAtmCharge = 0;
		europeanAtmChargePercent = 0;
		europeanPosCharge = 0;
		europeanPosChargePercent = 0;
		firstLoadFee = 0;
		inactivityFee = 0;
        internalTransferMoneyCharge = 0;
        internalTransferMoneyChargePercent = 0;
		localAtmWithdrawCharge = 0;
		localAtmWithdrawChargePercent = 0;
		localPosCharge = 0;
		localPosChargePercent = 0;
		maxBalance = 0l;
		maxNoOfAdditionalCards = 0;
		monthlyAccountFee = 0;
		monthlySpendLimit = 0l;
		newCardCharge = 0;
		otherAdditionalCardCharge = 0;
		pinChangeAtAtmCharges = 0;
		posDailyTransactionSpendLimit = 0l;
		posYearlySpendLimit = 0l;
		pinReissueCharge = 0;
		totalLoad = 0l;
		totalYearlySpendLimit = 0l;
        transferMoneyCharge = 0;
        transferMoneyChargePercent = 0;
		weeklySpendLimit = 0l;
		withdrawalCharge = 0;
		withdrawalChargePercent = 0;
		yearlyAccountFee = 0;
		freeWithdrawalAmount = 0;
		
		// Resets the scheme code inherited from BaseDataInfo; readJson does not read a scheme
		// code, so it stays empty unless set elsewhere.
		this.setSchemeCode("");
	}
	
	/**
	 * Returns the fixed withdrawal charge from WithdrawalCharge, or 0 if that key was missing,
	 * null, or never reached because an earlier key failed to convert.
	 */
	public Integer getWithdrawalCharge() {
		return withdrawalCharge;
	}
	
	/**
	 * Each block copies one key only when it exists and is not JSON null, so a partial object
	 * updates just the fields it names, and a second call layers its object over the values from
	 * the first.
	 */
	public void readJson(JSONObject source) {
		try{
			
			if (source.has("ATMBalanceCharge") && !source.isNull("ATMBalanceCharge")) {
				this.atmBalanceCharge = source.getInt("ATMBalanceCharge");
			}
			
			// getLong accepts a JSON number or a numeric string, so 500 and "500" both store 500.
			if (source.has("ATMDailyTransactionSpendLimit") && !source.isNull("ATMDailyTransactionSpendLimit")) {
				this.atmDailyTransactionSpendLimit = source.getLong("ATMDailyTransactionSpendLimit");
			}
			
			if (source.has("ATMMonthlySpendLimit") && !source.isNull("ATMMonthlySpendLimit")) {
				this.atmMonthlySpendLimit = source.getLong("ATMMonthlySpendLimit");
			}
			
			if (source.has("ATMWeeklySpendLimit") && !source.isNull("ATMWeeklySpendLimit")) {
				this.atmWeeklySpendLimit = source.getLong("ATMWeeklySpendLimit");
			}
			
			if (source.has("ATMYearlySpendLimit") && !source.isNull("ATMYearlySpendLimit")) {
				this.atmYearlySpendLimit = source.getLong("ATMYearlySpendLimit");
			}
			
			// Keys must match exactly, including mixed casing such as "AbroadATMwithdrawCharge";
			// org.json lookups are case-sensitive, so "AbroadATMWithdrawCharge" would be skipped
			// and the field would stay 0.
			if (source.has("AbroadATMwithdrawCharge") && !source.isNull("AbroadATMwithdrawCharge")) {
				this.abroadAtmWithdrawCharge = source.getInt("AbroadATMwithdrawCharge");
			}
			
			if (source.has("AbroadATMwithdrawChargePercent") && !source.isNull("AbroadATMwithdrawChargePercent")) {
				this.abroadAtmWithdrawChargePercent = source.getInt("AbroadATMwithdrawChargePercent");
			}
			
			if (source.has("AbroadPOSCharge") && !source.isNull("AbroadPOSCharge")) {
				this.abroadPosCharge = source.getInt("AbroadPOSCharge");
			}
			
			if (source.has("AbroadPOSChargePercent") && !source.isNull("AbroadPOSChargePercent")) {
				this.abroadPosChargePercent = source.getInt("AbroadPOSChargePercent");
			}
			
			if (source.has("AdditionalCardCharge") && !source.isNull("AdditionalCardCharge")) {
				this.additionalCardCharge = source.getInt("AdditionalCardCharge");
			}
			
			if (source.has("AdditionalCardMonthlyAccountFee") && !source.isNull("AdditionalCardMonthlyAccountFee")) {
				this.additionalCardMonthlyAccountFee = source.getInt("AdditionalCardMonthlyAccountFee");
			}
			
			if (source.has("AgreementCode") && !source.isNull("AgreementCode")) {
				this.agreementCode = source.getString("AgreementCode");
			}
			
			// getBoolean accepts true or false, or those words as strings in any case; a value
			// such as 1 throws and ends the read here.
			if (source.has("ApplyAbroadATMwithdrawChargeAndPercent") && !source.isNull("ApplyAbroadATMwithdrawChargeAndPercent")) {
				this.applyAbroadAtmWithdrawChargeAndPercent = source.getBoolean("ApplyAbroadATMwithdrawChargeAndPercent");
			}
			
			if (source.has("ApplyAbroadPOSChargeAndPercent") && !source.isNull("ApplyAbroadPOSChargeAndPercent")) {
				this.applyAbroadPosChargeAndPercent = source.getBoolean("ApplyAbroadPOSChargeAndPercent");
			}
			
			if (source.has("ApplyEuropeanATMChargeAndPercent") && !source.isNull("ApplyEuropeanATMChargeAndPercent")) {
				this.applyEuropeanAtmChargeAndPercent = source.getBoolean("ApplyEuropeanATMChargeAndPercent");
			}
			
			if (source.has("ApplyEuropeanPOSChargeAndPercent") && !source.isNull("ApplyEuropeanPOSChargeAndPercent")) {
				this.applyEuropeanPosChargeAndPercent = source.getBoolean("ApplyEuropeanPOSChargeAndPercent");
			}
			
			if (source.has("ApplyLocalATMwithdrawChargeAndPercent") && !source.isNull("ApplyLocalATMwithdrawChargeAndPercent")) {
				this.applyLocalAtmWithdrawChargeAndPercent = source.getBoolean("ApplyLocalATMwithdrawChargeAndPercent");
			}
			
			if (source.has("ApplyLocalPOSChargeAndPercent") && !source.isNull("ApplyLocalPOSChargeAndPercent")) {
				this.applyLocalPosChargeAndPercent = source.getBoolean("ApplyLocalPOSChargeAndPercent");
			}
			
			if (source.has("CancellationCharge") && !source.isNull("CancellationCharge")) {
				this.cancellationCharge = source.getInt("CancellationCharge");
			}
			
			// Failures stop the whole read: if CardLimit held "abc", getLong throws, the empty
			// catch at the end swallows it, and CardReissueCharge through FreeWithdrawalAmount
			// keep their previous values while every field above is already updated.
			if (source.has("CardLimit") && !source.isNull("CardLimit")) {
				this.cardLimit = source.getLong("CardLimit");
			}
			
			if (source.has("CardReissueCharge") && !source.isNull("CardReissueCharge")) {
				this.cardReissueCharge = source.getInt("CardReissueCharge");
			}
			
			// getInt, like getLong, accepts a numeric string, and its int result is widened when
			// stored in the long cash-back fields.
			if (source.has("CashBackDailyLimit") && !source.isNull("CashBackDailyLimit")) {
				this.cashBackDailyLimit = source.getInt("CashBackDailyLimit");
			}
			
			if (source.has("CashBackMonthlyLimit") && !source.isNull("CashBackMonthlyLimit")) {
				this.cashBackMonthlyLimit = source.getInt("CashBackMonthlyLimit");
			}
			
			if (source.has("CashBackWeeklyLimit") && !source.isNull("CashBackWeeklyLimit")) {
				this.cashBackWeeklyLimit = source.getInt("CashBackWeeklyLimit");
			}
			
			if (source.has("CashBackYearlyLimit") && !source.isNull("CashBackYearlyLimit")) {
				this.cashBackYearlyLimit = source.getInt("CashBackYearlyLimit");
			}
			
			if (source.has("CurrencyCode") && !source.isNull("CurrencyCode")) {
				this.currencyCode = source.getString("CurrencyCode");
			}
			
			if (source.has("DailySpendLimit") && !source.isNull("DailySpendLimit")) {
				this.dailySpendLimit = source.getInt("DailySpendLimit");
			}
			
			if (source.has("DeclinedATMCharge") && !source.isNull("DeclinedATMCharge")) {
				this.declinedAtmCharge = source.getInt("DeclinedATMCharge");
			}
			
			if (source.has("DeclinedPOSCharge") && !source.isNull("DeclinedPOSCharge")) {
				this.declinedPosCharge = source.getInt("DeclinedPOSCharge");
			}
			
			// getInt keeps only the whole part of a fractional number, so a JSON value of 1.5 is
			// stored as 1.
			if (source.has("EuropeanATMCharge") && !source.isNull("EuropeanATMCharge")) {
				this.europeanAtmCharge = source.getInt("EuropeanATMCharge");
			}
			
			if (source.has("EuropeanATMChargePercent") && !source.isNull("EuropeanATMChargePercent")) {
				this.europeanAtmChargePercent = source.getInt("EuropeanATMChargePercent");
			}
			
			if (source.has("EuropeanPOSCharge") && !source.isNull("EuropeanPOSCharge")) {
				this.europeanPosCharge = source.getInt("EuropeanPOSCharge");
			}
			
			if (source.has("EuropeanPOSChargePercent") && !source.isNull("EuropeanPOSChargePercent")) {
				this.europeanPosChargePercent = source.getInt("EuropeanPOSChargePercent");
			}
			
			if (source.has("FirstLoadFee") && !source.isNull("FirstLoadFee")) {
				this.firstLoadFee = source.getInt("FirstLoadFee");
			}
			
			if (source.has("InactivityFee") && !source.isNull("InactivityFee")) {
				this.inactivityFee = source.getInt("InactivityFee");
			}

            if (source.has("InternalTransferMoneyCharge") && !source.isNull("InternalTransferMoneyCharge")) {
                this.internalTransferMoneyCharge = source.getInt("InternalTransferMoneyCharge");
            }

            if (source.has("InternalTransferMoneyChargePercent") && !source.isNull("InternalTransferMoneyChargePercent")) {
                this.internalTransferMoneyChargePercent = source.getInt("InternalTransferMoneyChargePercent");
            }

			if (source.has("LocalATMwithdrawCharge") && !source.isNull("LocalATMwithdrawCharge")) {
				this.localAtmWithdrawCharge = source.getInt("LocalATMwithdrawCharge");
			}
			
			if (source.has("LocalATMwithdrawChargePercent") && !source.isNull("LocalATMwithdrawChargePercent")) {
				this.localAtmWithdrawChargePercent = source.getInt("LocalATMwithdrawChargePercent");
			}
			
			if (source.has("LocalPOSCharge") && !source.isNull("LocalPOSCharge")) {
				this.localPosCharge = source.getInt("LocalPOSCharge");
			}
			
			if (source.has("LocalPOSChargePercent") && !source.isNull("LocalPOSChargePercent")) {
				this.localPosChargePercent = source.getInt("LocalPOSChargePercent");
			}
			
			if (source.has("MaxBalance") && !source.isNull("MaxBalance")) {
				this.maxBalance = source.getInt("MaxBalance");
			}
			
			// A missing MaxNoOfAdditionalCards leaves the count at 0, which cannot be told apart
			// from an explicit 0 in the JSON.
			if (source.has("MaxNoOfAdditionalCards") && !source.isNull("MaxNoOfAdditionalCards")) {
				this.maxNoOfAdditionalCards = source.getInt("MaxNoOfAdditionalCards");
			}
			
			if (source.has("MonthlyAccountFee") && !source.isNull("MonthlyAccountFee")) {
				this.monthlyAccountFee = source.getInt("MonthlyAccountFee");
			}
			
			if (source.has("MonthlySpendLimit") && !source.isNull("MonthlySpendLimit")) {
				this.monthlySpendLimit = source.getInt("MonthlySpendLimit");
			}
			
			if (source.has("NewCardCharge") && !source.isNull("NewCardCharge")) {
				this.newCardCharge = source.getInt("NewCardCharge");
			}
			
			if (source.has("OtherAdditionalCardCharge") && !source.isNull("OtherAdditionalCardCharge")) {
				this.otherAdditionalCardCharge = source.getInt("OtherAdditionalCardCharge");
			}
			
			// The PIN change key is spelled "PINchangeAtATMCharges" and the reissue key
			// "PinReissueCharge"; both must be matched as written.
			if (source.has("PINchangeAtATMCharges") && !source.isNull("PINchangeAtATMCharges")) {
				this.pinChangeAtAtmCharges = source.getInt("PINchangeAtATMCharges");
			}
			
			if (source.has("POSDailyTransactionSpendLimit") && !source.isNull("POSDailyTransactionSpendLimit")) {
				this.posDailyTransactionSpendLimit = source.getInt("POSDailyTransactionSpendLimit");
			}
			
			if (source.has("POSYearlySpendLimit") && !source.isNull("POSYearlySpendLimit")) {
				this.posYearlySpendLimit = source.getInt("POSYearlySpendLimit");
			}
			
			if (source.has("PinReissueCharge") && !source.isNull("PinReissueCharge")) {
				this.pinReissueCharge = source.getInt("PinReissueCharge");
			}
			
			if (source.has("TotalLoad") && !source.isNull("TotalLoad")) {
				this.totalLoad = source.getInt("TotalLoad");
			}
			
			if (source.has("TotalYearlySpendLimit") && !source.isNull("TotalYearlySpendLimit")) {
				this.totalYearlySpendLimit = source.getInt("TotalYearlySpendLimit");
			}

            // Transfer charge keys are separate from the internal transfer ones above, so each
            // pair can be set on its own.
            if (source.has("TransferMoneyCharge") && !source.isNull("TransferMoneyCharge")) {
                this.transferMoneyCharge = source.getInt("TransferMoneyCharge");
            }

            if (source.has("TransferMoneyChargePercent") && !source.isNull("TransferMoneyChargePercent")) {
                this.transferMoneyChargePercent = source.getInt("TransferMoneyChargePercent");
            }
			
			if (source.has("WeeklySpendLimit") && !source.isNull("WeeklySpendLimit")) {
				this.weeklySpendLimit = source.getInt("WeeklySpendLimit");
			}
			
			// WithdrawalCharge and WithdrawalChargePercent feed the two withdrawal getters, so
			// these reads decide what callers of those getters see.
			if (source.has("WithdrawalCharge") && !source.isNull("WithdrawalCharge")) {
				this.withdrawalCharge = source.getInt("WithdrawalCharge");
			}
			
			if (source.has("WithdrawalChargePercent") && !source.isNull("WithdrawalChargePercent")) {
				this.withdrawalChargePercent = source.getInt("WithdrawalChargePercent");
			}
			
			if (source.has("YearlyAccountFee") && !source.isNull("YearlyAccountFee")) {
				this.yearlyAccountFee = source.getInt("YearlyAccountFee");
			}
			
			// FreeWithdrawalAmount is read last, out of the alphabetical order above, so a
			// conversion failure at any earlier key leaves it at its previous value.
			if (source.has("FreeWithdrawalAmount") && !source.isNull("FreeWithdrawalAmount")) {
				this.freeWithdrawalAmount = source.getInt("FreeWithdrawalAmount");
			}
			
		} catch(JSONException jex) {}	
	}

	/**
	 * Returns the withdrawal percent as a whole number, 0 by default.
	 */
	public Integer getWithdrawalChargePercent() {
		return withdrawalChargePercent;
	}
	
	/**
	 * Returns the free withdrawal amount, 0 when the key was missing or not reached.
	 */
	public Integer getFreeWithdrawalAmount() {
		return freeWithdrawalAmount;
	}
}
