/*
 * Shows direct debit instructions as rows with the payee name, the amount in the account's
 * currency, the last payment date and a coloured status. getView inflates and fills a row for each
 * position and hands the status code to bindStatus, which compares it with the AccountStatus codes
 * to pick text and colour. The AccountInfo from the constructor is read only for its currency
 * code.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.enums.AppConstants.AccountStatus;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class DdInstructionsAdapter extends ArrayAdapter {

	//Elements
	private Context context;
	/**
	 * Holds DirectDebitInstruction3 objects; getView casts each element to that type.
	 */
	private ArrayList instructions = null;
	private AccountInfo dataInfo = null;
	
	public DdInstructionsAdapter(Context context, ArrayList items, AccountInfo info) {
		
		// The superclass holds nothing; count and items come from instructions.
		super(context, 0);
		this.context = context;
		this.instructions = items;
		this.dataInfo = info;
	}
	
	@Override
	public int getCount() {
		return this.instructions.size();
	}

	@Override
	public Object getItem(int position) {		
		return this.instructions.get(position);
	}

	//Return view custom view each elements.
	public View getView(int pos, View v, ViewGroup parent) {
		
		//Get object from backed collection.
		DirectDebitInstruction3 instruction = (DirectDebitInstruction3)this.getItem(pos); 
		
		//Get layout inflater to draw view.
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Detail layout here.		
		v = vi.inflate(R.layout.adapter_dd_instructions_view, null);	
		// The passed view is replaced by a newly inflated row every time, so no state carries over
		// between positions.
		v.setTag(pos);
		
		//Company name
		TextView companyName = (TextView)v.findViewById(R.id.dd_txtCompanyName);
		companyName.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
		companyName.setText(instruction.getServiceUserName());
		companyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
		companyName.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		//Amount.
		TextView amount = (TextView)v.findViewById(R.id.dd_txtAmount);
		amount.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
		// The amount is formatted with the account's currency code.
		amount.setText(CurrencyFormatter.formatAmount(instruction.getAmount(), this.dataInfo.getCurrencyCode()));
		amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
		amount.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		//Last taken date.
		TextView lastTakenDate = (TextView)v.findViewById(R.id.dd_txtLastTakenDate);
		
		// A last payment equal to AppUtils.getMinDate() counts as no payment yet; the label is
		// then INVISIBLE, which keeps its space in the layout.
		if(!instruction.getLastPaymentDate().equals(AppUtils.getMinDate())) {
			
			lastTakenDate.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
			// Shows the label, a colon and the date as day/month/year with slashes.
			lastTakenDate.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_LBL_DATE_LAST_TAKEN) + ": " + AppUtils.formatDate(instruction.getLastPaymentDate(), "dd/MM/yyyy"));
			lastTakenDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
			lastTakenDate.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			lastTakenDate.setVisibility(View.VISIBLE);
		}
		else {
			
			lastTakenDate.setVisibility(View.INVISIBLE);
		}
		
		//Status.
		TextView status = (TextView)v.findViewById(R.id.dd_txtStatus);
		status.setTypeface(AppUtils.getRegularFont(this.context.getAssets()));
		status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getInteger(R.integer.lable_text_size));
		// Default colour only; bindStatus replaces text and colour for each recognised code.
		status.setTextColor(this.context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		// The status code string is parsed to an integer there, so a non-numeric code throws
		// NumberFormatException.
		this.bindStatus(instruction.getStatusCode(), status);
		
		//Disclosure Image.
		ImageView img = (ImageView)v.findViewById(R.id.dd_imgRightArrow);
		img.setImageResource(R.drawable.ic_arrow_right);
		// Tints the arrow with the border colour; SRC_IN keeps the icon's shape and replaces its
		// colours.
		img.setColorFilter(this.context.getResources().getColor(R.color.APPLICATION_TF_BORDER_COLOR), PorterDuff.Mode.SRC_IN);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		return v;
	}

	//Bind status of instruction.
	private void bindStatus(String code, TextView status) {
		
		//Convert status to int.
		int orgStatus = Integer.parseInt(code);
		
		// Each AccountStatus code is tried in turn. Setup, Active, Amendment, Reinstate and
		// Dormancy use the link colour; Expired, Cancel and Rejected use red. A code matching none
		// leaves the text unset and the colour as getView set it.
		if(orgStatus == AccountStatus.Setup.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_SETUP));
			status.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		}
		else if(orgStatus == AccountStatus.Active.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_ACTIVE));
			status.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		}
		else if(orgStatus == AccountStatus.Amendment.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_AMENDMENT));
			status.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		}
		else if(orgStatus == AccountStatus.Reinstate.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_REINSTATE));
			status.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		}
		else if(orgStatus == AccountStatus.Dormancy.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_DORMANCY));
			status.setTextColor(this.context.getResources().getColor(R.color.APPLICATION_LINK_COLOR));
		}
		else if(orgStatus == AccountStatus.Expired.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_EXPIRED));
			status.setTextColor(Color.RED);
		}
		else if(orgStatus == AccountStatus.Cancel.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_CANCEL));
			status.setTextColor(Color.RED);
		}
		else if(orgStatus == AccountStatus.Rejected.getCode()) {
			
			status.setText(ResourceHelper.getString(this.context.getResources(), R.string.DD_REJECTED));
			status.setTextColor(Color.RED);
		}
	}
}
