/*
 * Feeds an expandable list of pending transactions. Each group is a name from groupNames, and its
 * children are the TransactionData list stored under that same name in childrenByGroup. Every
 * group-based lookup first turns the group index into its name and then fetches the list from the
 * map, so each group name needs a matching map entry. Child rows show the day, a two-line
 * description and an unsigned amount, marking credits with a suffix and colour. Group headers show
 * the name and the net of credits minus debits, recoloured when negative.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingTransactionAdapter extends BaseExpandableListAdapter {

	private Context context;
    /**
     * Supplies the account currency used to format both child and header amounts, and the
     * resources and display metrics used to size headers.
     */
    private ContisMobileApp app=null;

    private List<String> groupNames;
    private HashMap<String, ArrayList<TransactionData>> childrenByGroup;
    
    public PendingTransactionAdapter(Context context, List<String> groupNames,
                                     HashMap<String, ArrayList<TransactionData>> childrenByGroup,
                                     ContisMobileApp app) {
        this.context=context;
        this.groupNames=groupNames;
        this.childrenByGroup=childrenByGroup;
        this.app=app;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: the index gives the group name, then the name gives that group's
        // transaction list. A name absent from the map makes HashMap.get return null here.
        ArrayList transactionList = this.childrenByGroup.get(this.groupNames.get(groupPosition));
        return transactionList.get(childPosition);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group, which fits hasStableIds returning false.
        return childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	
    	TransactionData txData = (TransactionData) getChild(groupPosition, childPosition);
    	
		View v = convertView;
		
		if(convertView == null)   {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_pending_trans_item_detail, null);
			v.setTag(Integer.valueOf(groupPosition));
		}
		
		TextView dateText = (TextView)v.findViewById(R.id.pen_trans_itemDate);
		// Only the day-of-month part of the date is rendered, via the "dd" pattern.
		dateText.setText((CharSequence) AppUtils.formatDate(txData.getDate(),"dd"));
		dateText.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.sub_heading_text_size));
		dateText.setTextColor(context.getResources().getColor(R.color.APP_TABLE_CELL_TITLE_COLOR));
		
		TextView descText = (TextView)v.findViewById(R.id.pen_trans_itemDesc);
		descText.setText((CharSequence) txData.getDescription());
		descText.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		descText.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		descText.setLines(2);
		
		String amount = txData.getFormattedAmount(app.getAccountCurrency());
		// Every minus sign is stripped so amounts show as magnitudes. Direction is shown instead
		// by the credit colour and the " Cr." suffix below.
		amount = amount.replace("-", "");
		TextView amountText = (TextView)v.findViewById(R.id.pen_trans_itemAmount);
		
		amountText.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		amountText.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		// Credits override the default label colour set just above and gain a " Cr." suffix.
		// Debits keep the default colour and get no suffix.
		if(txData.isCredit()) {
			amountText.setTextColor(Color.parseColor("#4CAF50"));
			amount=amount+ " Cr.";
		}
		amountText.setText((CharSequence) amount);
		
        return v;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList transactionList = this.childrenByGroup.get(this.groupNames.get(groupPosition));
        return transactionList.size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        View v = convertView;
		
		if(convertView == null)   {
			
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_pending_trans_item_header, null);
			v.setTag(Integer.valueOf(groupPosition));
		} 
		
		TextView pendingTxnTitle = v.findViewById(R.id.pen_trans_item_title);
		pendingTxnTitle.setTypeface(AppUtils.getFont(context.getAssets(),true));
		pendingTxnTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		pendingTxnTitle.setTextColor(0xFFFFFFFF);
		
		pendingTxnTitle.setText((CharSequence) groupName);
		
		// The header total is recomputed from the group's children on every bind: credits add
		// their amount's long value and debits subtract it. For example, a credit of 500 and a
		// debit of 1200 give -700.
		Long totalAmount = new Long(0L);
		
		for(int i=0;i<this.childrenByGroup.get(groupName).size();i++) {
			TransactionData tData = this.childrenByGroup.get(groupName).get(i);
			if(tData.isCredit()) {
				totalAmount = totalAmount+tData.getAmount().longValue();
			} else {
				totalAmount = totalAmount-tData.getAmount().longValue();
			}
		}
		
		TextView pendingTxnAmount = v.findViewById(R.id.pen_trans_item_amount);
		pendingTxnAmount.setTypeface(AppUtils.getFont(context.getAssets(),true));
		pendingTxnAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
		pendingTxnAmount.setTextColor(0xFFFFFFFF);
		
		// A negative net replaces the header colour, because the minus sign itself is removed
		// before display.
		if(totalAmount<0) {
			pendingTxnAmount.setTextColor(Color.parseColor("#F44336"));
		}

		String amount = CurrencyFormatter.formatAmount(totalAmount.longValue(), app.getAccountCurrency());
		// As with child rows the sign is stripped, so -700 and 700 render the same text and differ
		// only in colour.
		amount = amount.replace("-", "");
		pendingTxnAmount.setText((CharSequence) amount);
		
		// Forces each header to the full display width and to a height taken from the _35sdp
		// dimension, replacing whatever layout params inflation left.
		v.setLayoutParams(new AbsListView.LayoutParams(
            AppUtils.getDisplayMetrics(app).widthPixels, (int)app.getResources().getDimension(R.dimen._35sdp)));
        
        
        return v;
    }
 
    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever groups or children are inserted or removed.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All child rows report as selectable, so child click handling can fire.
        return true;
    }
 
}
