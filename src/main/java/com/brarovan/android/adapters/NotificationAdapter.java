/*
 * Lists MoneyTransfer notifications, where each transfer is either money sent to the user or a
 * request for money. getView reuses a recycled row when given one and styles its six labels on
 * every call. It then picks texts by isSendMoney: sent transfers show the send date and a sent-on
 * label, and requests show the request date, a requested-on label and a request-from phrase in the
 * name line. The amount and the expiry date are filled the same way for both kinds.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

/**
 * Adapter listing money transfer notifications (sent money and requests).
 */
public class NotificationAdapter extends ArrayAdapter {

	private Context context = null;	
	private ArrayList items = null;
		
	public NotificationAdapter(Context context, ArrayList items) {
		// The layout id given to ArrayAdapter is not the one rows use: getView inflates its own
		// layout, and getCount and getItem read items instead of the adapter's own empty list.
		super(context, R.layout.fragment_quickbalance_account_detail_view);
		this.context = context;
		this.items = items;
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	MoneyTransfer account = (MoneyTransfer) getItem(position);
    	View nRow = convertView;
    	
        if (convertView == null) {            
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nRow = vi.inflate(R.layout.adapter_notification_item_view, null);          
            nRow.setTag(position);
        }
        
        // Every label is restyled on each call, including on reused rows, so a recycled row never
        // keeps styling from elsewhere.
        TextView lblName = (TextView) nRow.findViewById(R.id.ntf_item_lbl_name);
        lblName.setTypeface(AppUtils.getFont(context.getAssets(), true));
        lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
        lblName.setTextColor(context.getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        
        TextView lblAmount = (TextView) nRow.findViewById(R.id.ntf_item_lbl_amount);
        lblAmount.setTypeface(AppUtils.getFont(context.getAssets(), true));
        lblAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
        lblAmount.setTextColor(context.getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        
        TextView lblRequestDate = (TextView) nRow.findViewById(R.id.ntf_item_lbl_requestOn);
		lblRequestDate.setTypeface(AppUtils.getFont(context.getAssets(), false));
		lblRequestDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		lblRequestDate.setTextColor(context.getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
		
		TextView lblRequestDateValue = (TextView) nRow.findViewById(R.id.ntf_item_lbl_requestOnValue);
		lblRequestDateValue.setTypeface(AppUtils.getFont(context.getAssets(), false));
		lblRequestDateValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		lblRequestDateValue.setTextColor(context.getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
	
		TextView lblExpiryDate = (TextView) nRow.findViewById(R.id.ntf_item_lbl_expDate);
		lblExpiryDate.setTypeface(AppUtils.getFont(context.getAssets(), false));
		lblExpiryDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		lblExpiryDate.setTextColor(context.getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
		
		TextView lblExpiryDateValue = (TextView) nRow.findViewById(R.id.ntf_item_lbl_expDateValue);
		lblExpiryDateValue.setTypeface(AppUtils.getFont(context.getAssets(), false));
		lblExpiryDateValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		lblExpiryDateValue.setTextColor(context.getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
		
		// For a sent transfer with reference R1 from Ann, the name line reads "R1 Ann"; a request
		// reads R1, then the request-from string, then Ann, joined by single spaces.
		if(account.isSendMoney()) {
			// Send and request dates include the time to the second, while the expiry date below
			// shows only the day.
			lblRequestDateValue.setText(AppUtils.formatDate(account.getSendOn(), "dd-MM-yyyy HH:mm:ss"));
	        lblRequestDate.setText(ResourceHelper.getString(context.getResources(), R.string.NOTIFICATIONS_LBL_SENT_ON));
			lblName.setText(account.getReference() + " " + account.getFromUserName());
		} else {
			lblRequestDateValue.setText(AppUtils.formatDate(account.getRequestedOn(), "dd-MM-yyyy HH:mm:ss"));
	        lblRequestDate.setText(ResourceHelper.getString(context.getResources(), R.string.NOTIFICATIONS_LBL_REQUESTED_ON));
			lblName.setText(account.getReference() + " " + ResourceHelper.getString(context.getResources(), R.string.NOTIFICATIONS_LBL_REQUEST_FROM) + " " + account.getFromUserName());
		}			
		
		// The transfer's own currency code is converted to its numeric code through LookupTables
		// before formatting, so each row can show a different currency.
		lblAmount.setText(CurrencyFormatter.formatAmount(account.getAmount().intValue(), LookupTables.getCurrencyNumericCode(account.getCurrencyCode())));
		
		lblExpiryDate.setText(ResourceHelper.getFormattedString(context.getResources(), R.string.NOTIFICATIONS_LBL_EXPIRY_DATE, ""));
		lblExpiryDateValue.setText(AppUtils.formatDate(account.getExpiryDate(), "dd-MM-yyyy"));
 
        return nRow;
    }
  
}
