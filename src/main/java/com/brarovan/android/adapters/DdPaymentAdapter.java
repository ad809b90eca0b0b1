/*
 * Lists direct debit payments, each row showing the date the payment was received and its amount
 * in the account's currency. getView reuses a recycled row when given one and rewrites both fields
 * on every call, so no value from an earlier position stays visible.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitPayment;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class DdPaymentAdapter extends ArrayAdapter{

	//Elements
	private Context context;
	/**
	 * Holds DirectDebitPayment objects; getView casts each element to that type.
	 */
	private ArrayList payments = null;
	private AccountInfo dataInfo = null;
	
	public DdPaymentAdapter(Context context, ArrayList items, AccountInfo info) {
		
		// The superclass holds nothing; getCount and getItem read payments instead.
		super(context, 0);
		this.context = context;
		this.payments = items;
		this.dataInfo = info;
	}
	
	@Override
	public int getCount() {
		return this.payments.size();
	}

	@Override
	public Object getItem(int position) {		
		return this.payments.get(position);
	}

	//Return view custom view each elements.
	public View getView(int pos, View v, ViewGroup parent) {
		
		//Get object from backed collection.
		DirectDebitPayment payment = (DirectDebitPayment)this.getItem(pos); 
		
		// Inflates only when no recycled view is passed; the tag holds the position the row was
		// first created for.
		if(v == null) {
			
			//Get layout inflater to draw view.
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//Detail layout here.		
			v = vi.inflate(R.layout.adapter_dd_payment_view, null);	
			v.setTag(pos);
		}		
		
		//Payment date
		TextView paymentDate = (TextView)v.findViewById(R.id.dd_txtPaymentDate);
		paymentDate.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
		// The received date is shown as day/month/year with slashes.
		paymentDate.setText(AppUtils.formatDate(payment.getPaymentReceiveDate(), "dd/MM/yyyy"));
		paymentDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
		paymentDate.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		//Paid amount.
		TextView paidAmount = (TextView)v.findViewById(R.id.dd_txtPaidAmount);
		paidAmount.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
		// Formatted with the currency code of the account given to the constructor.
		paidAmount.setText(CurrencyFormatter.formatAmount(payment.getAmount(), this.dataInfo.getCurrencyCode()));
		paidAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
		paidAmount.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		return v;
	}
}
