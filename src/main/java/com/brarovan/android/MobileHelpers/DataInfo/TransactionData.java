/*
 * Holds one transaction with a default for every field. parseJson fills it key by key, and the
 * Parcel constructor and writeToParcel move it between screens in one matching field order. The
 * display helpers derive values from the stored fields: a signed, currency-formatted amount from
 * amount and credit, and a category label and icon from the numeric transaction type through
 * categoryOf.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;
import java.util.Locale;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.AppConstants.TransactionType;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.smartcash.R;

/**
 * One line of an account statement or of the pending authorisations
 * (items of Account_GetStatement, Account_GetStatement_Authorize and Account_GetAuthorisations).
 * The amount is the unsigned value in minor units (pence); IsCredit tells money in from money out.
 * Parcelable: the statement passes its list to each tab in a Bundle.
 */
public class TransactionData extends BaseDataInfo implements Parcelable {

	private String id;
	private Date date;
	private String description;
	private Long amount;
	private boolean credit;
	private int transactionType;

	/**
	 * Defaults are an empty id and description, the AppUtils minimum date, a zero amount, a debit
	 * and type NONE. parseJson overwrites only the keys it finds.
	 */
	public TransactionData() {
		id = "";
		date = AppUtils.getMinDate();
		description = "";
		amount = 0L;
		credit = false;
		transactionType = TransactionType.NONE.getCode();
	}

	/**
	 * Reads in exactly the order writeToParcel writes: id, date as epoch milliseconds,
	 * description, amount, credit as an int, type. Changing one side without the other misreads
	 * every later field.
	 */
	protected TransactionData(Parcel in) {
		id = in.readString();
		date = new Date(in.readLong());
		description = in.readString();
		amount = in.readLong();
		// Booleans travel as ints, so any nonzero value reads back as true.
		credit = in.readInt() != 0;
		transactionType = in.readInt();
	}

	/**
	 * Parcelable requires this field: the platform looks it up by the name CREATOR to rebuild
	 * objects and arrays from a Parcel.
	 */
	public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
		@Override
		public TransactionData createFromParcel(Parcel in) {
			return new TransactionData(in);
		}

		@Override
		public TransactionData[] newArray(int size) {
			return new TransactionData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		// getTime is called on date, so date must be non-null when the object is parcelled.
		dest.writeLong(date.getTime());
		dest.writeString(description);
		dest.writeLong(amount);
		dest.writeInt(credit ? 1 : 0);
		dest.writeInt(transactionType);
	}

	/**
	 * A key is read only when it is present and not JSON null, so a missing key keeps the
	 * constructor default. A JSONException, such as a non-numeric Amount, ends the parse: fields
	 * read before it keep their new values and later ones stay as they were.
	 */
	public void parseJson(JSONObject source) {
		try {
			if (source.has("TransactionID") && !source.isNull("TransactionID"))
				this.id = source.getString("TransactionID");

			if (source.has("TransactionDate") && !source.isNull("TransactionDate"))
				this.date = AppUtils.parseJsonDate(source.getString("TransactionDate"));

			if (source.has("Description") && !source.isNull("Description"))
				this.description = source.getString("Description");

			// Math.abs drops the server's sign, so direction comes only from IsCredit. For
			// example, Amount -1250 with IsCredit false is stored as 1250 and getFormattedAmount
			// shows it as -12.50. Math.abs of Long.MIN_VALUE stays negative.
			if (source.has("Amount") && !source.isNull("Amount"))
				this.amount = Math.abs(source.getLong("Amount"));

			if (source.has("IsCredit") && !source.isNull("IsCredit"))
				this.credit = source.getBoolean("IsCredit");

			if (source.has("TransactionType") && !source.isNull("TransactionType"))
				this.transactionType = source.getInt("TransactionType");
		} catch (JSONException e) {
		}
	}

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	// Unsigned amount in minor units
	public Long getAmount() {
		return amount;
	}

	public boolean isCredit() {
		return credit;
	}

	// +1 for money spent (counted in the expense chart), -1 for money received
	public int getSign() {
		return credit ? -1 : 1;
	}

	// Amount formatted in the account currency (ISO numeric code), negative for money spent
	public String getFormattedAmount(String currency) {
		// Credits become positive and debits negative: amount 1250 with credit false gives -1250.
		long signed = credit ? amount : -amount;
		// Locale formatting applies only to codes that CurrencyFormatter.getCurrencyLocales knows.
		// Any other code, or null, falls back to plain two decimals with a dot and no symbol, so
		// -1250 gives "-12.50".
		if (currency != null && CurrencyFormatter.getCurrencyLocales().containsKey(currency)) {
			return CurrencyFormatter.formatAmount(signed, currency);
		}
		return String.format(Locale.UK, "%.2f", signed / 100.0);
	}

	// String resource naming the spending category of this transaction
	public int getCategory() {
		// categoryOf also drives getCategoryImageResId, so a new category number needs a case in
		// both switches to keep the label and icon in step.
		switch (categoryOf(transactionType)) {
			case 1: return R.string.STATEMENT_CAT_CARD_PURCHASE;
			case 2: return R.string.STATEMENT_CAT_TRANSFER;
			case 3: return R.string.STATEMENT_CAT_TOPUP;
			case 4: return R.string.STATEMENT_CAT_FEE;
			default: return R.string.STATEMENT_CAT_OTHER;
		}
	}

	// Drawable resource showing the category of this transaction
	public int getCategoryImageResId() {
		switch (categoryOf(transactionType)) {
			case 1: return R.drawable.ica_menu_card;
			case 2: return R.drawable.ica_menu_transfer;
			case 3: return R.drawable.ica_menu_paypoint;
			case 4: return R.drawable.ica_menu_tandc;
			default: return R.drawable.ica_menu_statement;
		}
	}

	// 1 card purchase, 2 transfer, 3 top-up, 4 fee, 0 other
	private static int categoryOf(int type) {
		// The tests run in order and the first match wins. Any type code not listed in a group
		// returns 0, which both switches treat as other.
		if (type == TransactionType.CardPurchases.getCode()) {
			return 1;
		}
		if (type == TransactionType.BankTransfer.getCode() || type == TransactionType.SendMoney.getCode()
				|| type == TransactionType.RequestMoney.getCode() || type == TransactionType.StandingOrders.getCode()
				|| type == TransactionType.ReceiveMoney.getCode() || type == TransactionType.PayRequestMoney.getCode()
				|| type == TransactionType.AcceptTransfer.getCode() || type == TransactionType.SMSTransfer.getCode()
				|| type == TransactionType.Withdrawfromaccount.getCode() || type == TransactionType.DirectDebit.getCode()) {
			return 2;
		}
		if (type == TransactionType.PayingInBook.getCode() || type == TransactionType.WorldPayTopup.getCode()
				|| type == TransactionType.PayPointTopup.getCode()) {
			return 3;
		}
		if (type == TransactionType.Payyourfees.getCode() || type == TransactionType.AccumulateCharge.getCode()) {
			return 4;
		}
		return 0;
	}
}
