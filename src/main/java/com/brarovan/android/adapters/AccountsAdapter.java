/*
 * Renders account details as list rows. Each row shows one AccountInfo from the list given to the
 * constructor: account number, sort code, status, and label and value pairs for name, IBAN, BIC,
 * type, bank address and balances. getView inflates and styles a row once and caches its TextViews
 * in a ViewHolder kept as the view tag. On every call it then fills in the values, colours the
 * status and negative balances, and hides pairs whose value is empty. getCount and getItem read
 * the constructor's list, not ArrayAdapter's own storage.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class AccountsAdapter extends ArrayAdapter {
	/**
	 * Used for inflating rows and reading fonts, strings, sizes and colours.
	 */
	private Context context;
	/**
	 * Caches a row's TextViews so recycled rows skip findViewById; a holder is created only when a
	 * row is inflated.
	 */
	public class ViewHolder {
		TextView accountNoView;
		TextView sortCodeView;
		TextView accountStatusView;
		TextView nameLabelView;
		TextView nameView;
		TextView ibanLabelView;
		TextView ibanView;
		TextView bicLabelView;
		TextView bicView;
		TextView typeLabelView;
		TextView typeView;
		TextView addressLabelView;
		TextView addressView;
		TextView currentBalanceLabelView;
		TextView currentBalanceView;
		TextView availableBalanceLabelView;
		TextView availableBalanceView;

	}
	/**
	 * Backing list for the rows; getView casts each element to AccountInfo, so the list must hold
	 * only AccountInfo objects.
	 */
	private ArrayList accounts = null;
	private AccountInfo accountInfo = null;

	/**
	 * The super call passes only the layout, so ArrayAdapter's own item list stays empty and the
	 * overridden getCount and getItem supply the rows.
	 */
	public AccountsAdapter(Context ctx, ArrayList accounts, AccountInfo accountInfo) {
		super(ctx, R.layout.adapter_account_detail_item_view);

		this.context = ctx;
		this.accounts = accounts;
		this.accountInfo = accountInfo;
	}

	/**
	 * Shows or hides a label and its value together: both become GONE, taking no space, for null
	 * or empty text, and VISIBLE otherwise.
	 */
	public void setRowVisibility(TextView labelView, TextView valueView, String textValue) {
		int visibility = View.GONE;

		if (textValue != null && textValue.isEmpty() == false) {
			visibility = View.VISIBLE;
		}
		labelView.setVisibility(visibility);
		valueView.setVisibility(visibility);
	}

	@Override
	public int getCount() {
		return this.accounts.size();
	}

	@Override
	public Object getItem(int i) {
		return this.accounts.get(i);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		AccountInfo accountInfo = (AccountInfo)getItem (i);

		// A new row is inflated and styled once. A recycled view reuses the holder from its tag
		// and keeps the styling it was given when inflated.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied.
			view =  inflater.inflate(R.layout.adapter_account_detail_item_view, null);
			holder = new ViewHolder();

			// Value fields use AppUtils.getFont with true, while labels and the sort code use the
			// regular font; all text shares one dip size taken from R.integer.lable_text_size.
			holder.accountNoView = (TextView) view.findViewById(R.id.ad_txtAccountNo);
			holder.accountNoView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.accountNoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.accountNoView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			
			holder.sortCodeView = (TextView) view.findViewById(R.id.ad_txtSortCode);
			holder.sortCodeView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.sortCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.sortCodeView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			

			holder.accountStatusView = (TextView) view.findViewById(R.id.ad_txtAccountStatus);
			holder.accountStatusView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.accountStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.accountStatusView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			// Label texts are set only at inflation because they are the same for every account.
			holder.nameLabelView = (TextView) view.findViewById(R.id.ad_lblName);
			holder.nameLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.nameLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_ACCOUNT_NAME));
			holder.nameLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.nameLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.nameView = (TextView) view.findViewById(R.id.ad_txtName);
			holder.nameView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.nameView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			

			holder.ibanLabelView = (TextView) view.findViewById(R.id.ad_lblIBAN);
			holder.ibanLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.ibanLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_IBAN));
			holder.ibanLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.ibanLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.ibanView = (TextView) view.findViewById(R.id.ad_txtIBAN);
			holder.ibanView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.ibanView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.ibanView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


			holder.bicLabelView = (TextView) view.findViewById(R.id.ad_lblBIC);
			holder.bicLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.bicLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_BIC));
			holder.bicLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.bicLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.bicView = (TextView) view.findViewById(R.id.ad_txtBIC);
			holder.bicView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.bicView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.bicView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.typeLabelView = (TextView) view.findViewById(R.id.ad_lblType);
			holder.typeLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.typeLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_ACCOUNT_TYPE));
			holder.typeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.typeLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.typeView = (TextView) view.findViewById(R.id.ad_txtType);
			holder.typeView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.typeView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


			holder.addressLabelView = (TextView) view.findViewById(R.id.ad_lblAddress);
			holder.addressLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.addressLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_BANK_ADDRESS));
			holder.addressLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.addressLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.addressView = (TextView) view.findViewById(R.id.ad_txtAddress);
			holder.addressView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.addressView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


			holder.currentBalanceLabelView = (TextView) view.findViewById(R.id.ad_lblCurrentBal);
			holder.currentBalanceLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.currentBalanceLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_CURRENT_BALANCE));
			holder.currentBalanceLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.currentBalanceLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.currentBalanceView = (TextView) view.findViewById(R.id.ad_txtCurrentBal);
			holder.currentBalanceView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.currentBalanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.currentBalanceView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


			holder.availableBalanceLabelView = (TextView) view.findViewById(R.id.ad_lblAvailBalance);
			holder.availableBalanceLabelView.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			holder.availableBalanceLabelView.setText(ResourceHelper.getString(this.context.getResources()
										, R.string.AD_LBL_AVAILABLE_BALANCE));
			holder.availableBalanceLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.availableBalanceLabelView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

			holder.availableBalanceView = (TextView) view.findViewById(R.id.ad_txtAvailBalance);
			holder.availableBalanceView.setTypeface(AppUtils.getFont(this.context.getAssets(), true));
			holder.availableBalanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			holder.availableBalanceView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));


			// Storing the holder here is what lets recycled rows skip all of the setup above.
			view.setTag(holder);

		} else {
			holder = (ViewHolder)view.getTag();
		}
		// A failure in any getter, such as a null status or address, is caught. The row is then
		// returned partly filled and the visibility calls at the end are skipped for it.
		try {
			holder.accountNoView.setText(accountInfo.getAccountNumberText(true));
			holder.sortCodeView.setText(accountInfo.getSortCode());
			// The status is shown upper-cased, and the check below ignores case, so "Live" and
			// "LIVE" both turn green.
			holder.accountStatusView.setText(accountInfo.getStatus().toUpperCase());

			// Both branches set the colour because a recycled row still carries the colour from
			// its last account.
			if(accountInfo.getStatus().equalsIgnoreCase("live"))
			{
				holder.accountStatusView.setTextColor(Color.parseColor("#008B50"));
			}
			else
			{
				holder.accountStatusView.setTextColor(Color.RED);
			}

			// Values get a ": " prefix so they read after their label.
			holder.nameView.setText(": "+accountInfo.getFriendlyName());
			holder.ibanView.setText(": "+accountInfo.getIban());
			holder.bicView.setText(": "+accountInfo.getBic());

			int typeResourceID = accountInfo.getAccountTypeLabelResId();
			String type = "";

			// A resource id of 0 or less means there is no type label, which leaves the value as
			// ": ".
			if (typeResourceID > 0) {
				type = ResourceHelper.getString(this.context.getResources(), typeResourceID);
			}
			holder.typeView.setText(": "+type);

			// Only these four spellings of an HTML line break are replaced with spaces; other
			// variants stay in the text.
			String address = accountInfo.getBankAddress().replace("<BR/>", " ");

			address = address.replace("<BR />", " ");
			address = address.replace("<br/>", " ");
			address = address.replace("<br />", " ");

			holder.addressView.setText(": "+address);

			holder.currentBalanceView.setText(": "+accountInfo.getFormattedLedgerBalance());
			holder.availableBalanceView.setText(": "+accountInfo.getFormattedAvailableBalance());

			// Negative balances are shown red and bold. The spans start at index 1, skipping the
			// colon but covering the space and the amount; for the text ": -5" of length 4 they
			// cover 1 to 4. A later positive balance on a recycled row needs no reset, because the
			// plain setText above replaces the old spans.
			if(accountInfo.getLedgerBalance() < 0) {

				SpannableStringBuilder str = new SpannableStringBuilder(holder.currentBalanceView.getText().toString());
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED); //specify color here
				StyleSpan bss = new StyleSpan(Typeface.BOLD); // this makes bold
				// set the span
				str.setSpan(fcs, 1, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				str.setSpan(bss, 1, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				holder.currentBalanceView.setText(str);
			}
			if(accountInfo.getAvailableBalance() < 0) {
				SpannableStringBuilder str = new SpannableStringBuilder(holder.availableBalanceView.getText().toString());
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED); //specify color here
				StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // this makes bold
				// set the span
				str.setSpan(fcs, 1, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				str.setSpan(bss, 1, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				holder.availableBalanceView.setText(str);
			}
			// Visibility is decided from the raw values, not the prefixed text, so an empty name
			// hides the pair even though its value view would show ": ".
			setRowVisibility(holder.nameLabelView, holder.nameView, accountInfo.getFriendlyName());
			setRowVisibility(holder.bicLabelView, holder.bicView, accountInfo.getBic());
			setRowVisibility(holder.ibanLabelView, holder.ibanView, accountInfo.getIban());

			// The type row shows only when the account type has a label.
			setRowVisibility(holder.typeLabelView, holder.typeView, type);
			// The address check uses the unconverted value, so an address made up only of a
			// line-break tag still counts as non-empty and stays visible.
			setRowVisibility(holder.addressLabelView, holder.addressView, accountInfo.getBankAddress());

		} catch (Exception e) {
			Log.e("EXCEPTION", e.getLocalizedMessage());
		}
		// The row is returned even when binding failed part way through.
		return view;
	}
}
