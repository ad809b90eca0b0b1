/*
 * Renders each AccountInfo in a supplied list as a quick-balance card. The card shows account
 * number and sort code labels, the ledger balance, the available balance, and a bar whose width
 * reflects available balance as a share of ledger balance. A sort code counts as valid when it is
 * non-empty and not "000000". That choice decides both the account-number label and what the
 * sort-code slot shows. Each bind rebuilds every field and the bar from the account, so recycled
 * rows carry nothing over.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class QuickBalanceAdapter extends ArrayAdapter {
	
	private Context context;
	private ArrayList items=null;

	public QuickBalanceAdapter(Context context, ArrayList items) {
		// The layout resource given to the superclass goes unused, because getView inflates it
		// itself and getCount and getItem read the external list.
		super(context, R.layout.fragment_quickbalance_account_detail_view);
		this.context=context;
		this.items=items;
	}

	
	@Override
	public int getCount() {
		return this.items.size();
	}

	
	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountInfo account=(AccountInfo)getItem(position);
		
		View v = convertView;
		if(convertView == null)   {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.fragment_quickbalance_account_detail_view, null);
		} 
			// The tag is refreshed on every bind, not only on first inflation.
			v.setTag(Integer.valueOf(position));
			
			TextView accNumberTextView=null;
			// An all-zero sort code is treated the same as a missing one.
			boolean validSortCode=!account.getSortCode().isEmpty() && !account.getSortCode().equalsIgnoreCase("000000");;

			accNumberTextView=(TextView)v.findViewById(R.id.qb_lblAccNo);
			accNumberTextView.setTypeface(AppUtils.getRegularFont(context.getAssets()));
			if(validSortCode){
				String str=ResourceHelper.getFormattedString(context.getResources(),R.string.COMMON_LBL_ACCOUNT_NUMBER,AppUtils.maskString(account.getAccountNumberText(true)));
				  SpannableStringBuilder ss1 =   new SpannableStringBuilder(str);
				  // The bold span starts where the masked number begins, which assumes the
				  // formatted label ends with that number. A 20-character label ending in an
				  // 8-character value gets bold on characters 12 to 20.
				  int start1=str.length()-(AppUtils.maskString(account.getAccountNumberText(true))).length();
				  ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				  accNumberTextView.setText(ss1);
			}else{
				// Without a valid sort code, a generic account label replaces the number, and the
				// masked number moves to the sort-code slot below.
				accNumberTextView.setText(ResourceHelper.getString(context.getResources(),R.string.COMMON_HNT_ACCOUNT));
			}
			accNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			accNumberTextView.setTextColor(context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));	
			
			TextView accBalanceTextView=null;;
		  
		  	accBalanceTextView=(TextView)v.findViewById(R.id.qb_lblAccBalance);
		  	accBalanceTextView.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		  	accBalanceTextView.setText(ResourceHelper.getString(context.getResources(),R.string.HOME_LBL_CURRENT_BAL));
		  	accBalanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		  	accBalanceTextView.setTextColor(context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
		  	
		  	TextView accSortCodeTextView=null;
		  	accSortCodeTextView=(TextView)v.findViewById(R.id.qb_lblAccNoValue);
			// Text size depends on content: the label size when the slot shows a sort code, and
			// the sub-heading size when it shows the masked account number.
			int size=0;
		  	if(validSortCode) {
				accSortCodeTextView.setTypeface(AppUtils.getFont(context.getAssets(), false));
				String str = ResourceHelper.getFormattedString(context.getResources(), R.string.COMMON_LBL_SORT_CODE, account.getSortCode());
				SpannableStringBuilder ss1 = new SpannableStringBuilder(str);
				int start1 = str.length() - (account.getSortCode()).length();
				ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				accSortCodeTextView.setText(ss1);
				size=context.getResources().getInteger(R.integer.lable_text_size);
			}else{
				accSortCodeTextView.setTypeface(AppUtils.getFont(context.getAssets(), true));
			    accSortCodeTextView.setText(AppUtils.maskString(account.getAccountNumberText(true)));
				size=context.getResources().getInteger(R.integer.sub_heading_text_size);
			}
		  	accSortCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			accSortCodeTextView.setTextColor(context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));	
			
			TextView accBalanceValueTextView=null;
		  
		  	accBalanceValueTextView=(TextView)v.findViewById(R.id.qb_lblAccBalanceValue);
		  	accBalanceValueTextView.setTypeface(AppUtils.getFont(context.getAssets(),true));
		  	accBalanceValueTextView.setText(account.getFormattedLedgerBalance());
		  	accBalanceValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.sub_heading_text_size));
		  	accBalanceValueTextView.setTextColor(context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
		  	
		  	TextView accAvailableBalTextView=null;
		    
		  	accAvailableBalTextView=(TextView)v.findViewById(R.id.qb_lblAvailableBal);
		  	accAvailableBalTextView.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		  	accAvailableBalTextView.setText(ResourceHelper.getFormattedString(context.getResources(),
					 R.string.HOME_LBL_AVAILABLE_BALANCE,account.getFormattedAvailableBalance()));
		  	accAvailableBalTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		  	accAvailableBalTextView.setTextColor(context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
		  	
		  	// The bar is drawn only for a positive ledger balance, which also keeps the percentage
		  	// from dividing by zero. Otherwise the graph container is simply emptied.
		  	if(account.getLedgerBalance()>0) {
		  		// Usable width is the display width less a _5sdp margin on each side. With a 1080
		  		// px display and 10 px margins, that is 1060.
		  		float screenWidth = AppUtils.getDisplayMetrics(context).widthPixels 
			  				- context.getResources().getDimension(R.dimen._5sdp) * 2;

				float layoutHeight = context.getResources().getDimension(R.dimen._10sdp);
				float layoutWidth = screenWidth;
				// Bar width is the available balance as a whole percentage of the ledger balance
		  		layoutWidth = (int) ((layoutWidth*(account.getAvailableBalance()*100/account.getLedgerBalance()))/100.0F);
		  		
		  		// With 1060 px usable, an available balance of 250 and a ledger balance of 1000,
		  		// the percentage is 25 and the bar is 265 px wide.
		  		LinearLayout linear = (LinearLayout) v.findViewById(R.id.qb_lnr_graph);
			    // Old bars are removed first, so a recycled row never holds more than one bar.
			    linear.removeAllViews();
		            
				LinearLayout layout = new LinearLayout(context);
		        LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams((int)layoutWidth, (int)layoutHeight);
				layout.setBackgroundColor(context.getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
				linear.addView(layout, layoutParam);
		  	} else {
		  		((LinearLayout) v.findViewById(R.id.qb_lnr_graph)).removeAllViews();
		  	}
		return v;
	}

}
