/*
 * Lists CardAlertSetting entries as editable rows, each with a title, an optional threshold amount
 * field and a switch for mobile push. Rows cache their widgets in a ViewHolder. Each bind re-tags
 * the amount field and switch with the current position, so the listeners resolve the setting the
 * row shows now. A switch change, a row tap or leaving the amount field writes into the shared
 * items list, then saveItems hands the whole list to the fragment. Amounts are held in hundredths
 * and shown divided by 100.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.CardAlertSetting;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.customclass.AmountInputFilter;
import com.brarovan.android.pushalert.PushAlertFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class PushAlertAdapter extends ArrayAdapter {
	private Context context;
	private ArrayList items=null;
	private AccountInfo account=null;
	/**
	 * Receives the full list after every edit through setAlerts.
	 */
	private PushAlertFragment saveListener=null;

	public PushAlertAdapter(Context context,ArrayList items,AccountInfo account,PushAlertFragment listener) {
		super(context, 0);
		this.context = context;
		this.items = items;
		this.account=account;
		this.saveListener=listener;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final CardAlertSetting alertSetting=(CardAlertSetting)getItem(position);
		ViewHolder viewHolder = null;
		View v = convertView;
		if(convertView == null)   {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_push_alert, null);
			viewHolder=new ViewHolder(v);
			// Here the view's tag holds the ViewHolder, so row positions are carried on the child
			// widgets instead.
			v.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)v.getTag();
		}

		TextView alertName=viewHolder.alertName;
		alertName.setText(alertSetting.getAlertActionTitle());

		// Stored amounts are in hundredths, so 1250.0 is displayed as formatAmount(12.5). Zero or
		// less leaves the field empty so its hint shows.
		if(alertSetting.getAmount()>0.0){
			 viewHolder.amountText.setText(AppUtils.formatAmount((alertSetting.getAmount()/100)));
		}else{
			viewHolder.amountText.setText("");
		}

		// The account's currency code is mapped through a lookup table to the string placed into
		// the amount hint.
		String currCode = (String) LookupTables.getCurrencyCodes().get(
				account.getCurrencyCode());
		viewHolder.amountText.setHint(ResourceHelper.getFormattedString(
				context.getResources(), R.string.PUSH_AMOUNT,
				currCode));

		// Positions are refreshed on each bind because recycled rows move to new positions. The
		// listeners read these tags rather than the captured position.
		viewHolder.amountText.setTag(Integer.valueOf(position));
		viewHolder.toggle.setTag(Integer.valueOf(position));

		if(alertSetting.isMobilePush()){
			viewHolder.toggle.setChecked(true);
			viewHolder.amountText.setEnabled(true);
		}else{
			viewHolder.toggle.setChecked(false);
			viewHolder.amountText.setEnabled(false);
		}

		// When the amount field is hidden, the title's weight goes from 55 to 80 to take its
		// space. The same params object is passed back to setLayoutParams so the new weight is
		// applied.
		if(alertSetting.hasAmountLimit()){
			viewHolder.amountText.setVisibility(View.VISIBLE);
			((LinearLayout.LayoutParams)viewHolder.alertName.getLayoutParams()).weight=55F;
			viewHolder.alertName.setLayoutParams(viewHolder.alertName.getLayoutParams());
		}else{
			viewHolder.amountText.setVisibility(View.GONE);
			((LinearLayout.LayoutParams)viewHolder.alertName.getLayoutParams()).weight=80F;
			viewHolder.alertName.setLayoutParams(viewHolder.alertName.getLayoutParams());
		}

		final ViewHolder viewHolderTemp=viewHolder;
		// Each bind replaces the previous listener. It enables the amount field to match the new
		// switch state, updates the setting and saves.
		viewHolder.toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchCompat toggle=(SwitchCompat)v;
				viewHolderTemp.amountText.setEnabled(toggle.isChecked());
				int itemPosition=Integer.parseInt(v.getTag().toString());
				CardAlertSetting setting=(CardAlertSetting)getItem(itemPosition);
				setting.setMobilePush(toggle.isChecked());
				items.set(itemPosition, setting);
				PushAlertAdapter.this.saveItems();
			}
		});

		// A tap anywhere on the row flips the switch, but only while the switch is visible. The
		// position comes from the amount field's tag.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SwitchCompat toggle=(SwitchCompat)v.findViewById(R.id.pa_switchOnOff);
				final AppCompatEditText amountText2 =(AppCompatEditText)v
						.findViewById(R.id.pa_txtAmount);
				if(toggle.getVisibility()==View.VISIBLE) {
					toggle.setChecked(!toggle.isChecked());
					amountText2.setEnabled(toggle.isChecked());
					int itemPosition = Integer.parseInt(amountText2.getTag().toString());
					CardAlertSetting setting = (CardAlertSetting) getItem(itemPosition);
					setting.setMobilePush(toggle.isChecked());
					items.set(itemPosition, setting);
					PushAlertAdapter.this.saveItems();
				}
			}
		});

		return v;
	}




	/**
	 * Styles the row's widgets once, at inflation, and gives the amount field a single-entry input
	 * filter. It also acts as that field's focus listener, so an amount is committed when the
	 * field loses focus.
	 */
	private class ViewHolder implements View.OnFocusChangeListener{
		TextView alertName;
		AppCompatEditText amountText;
		AmountInputFilter amountFilter;
		SwitchCompat toggle;

		public ViewHolder(View view){
			this.alertName=view.findViewById(R.id.pa_txtAlertName);
			this.alertName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			this.alertName.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			this.alertName.setTypeface(AppUtils.getRegularFont(context.getAssets()));

			this.amountText=view.findViewById(R.id.pa_txtAmount);
			this.amountText.setTypeface(AppUtils.getRegularFont(context.getAssets()));
			this.amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.textbox_text_size));
			this.amountText.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			this.amountText.setOnFocusChangeListener(this);

			this.amountFilter=new AmountInputFilter();
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = this.amountFilter;
			this.amountText.setFilters(FilterArray);

			this.toggle=view.findViewById(R.id.pa_switchOnOff);
		}


		@Override
		public void onFocusChange(View view, boolean b) {
			AppCompatEditText txt=(AppCompatEditText)view;
			// Nothing is committed when focus is gained or when the field is left empty, so
			// clearing the field keeps the previously stored amount.
			if(!b) {
				if(!txt.getText().toString().isEmpty()) {
					// Amounts are stored in minor units and must fit in an int
					if ((AppUtils.parseAmount(txt.getText().toString())* 100) > Integer.MAX_VALUE) {
						txt.setText("");
					} else {
						// A valid entry is stored times 100, so 12.5 becomes 1250.0. The text is
						// rewritten only when its formatted form differs from what was typed.
						String txtVal = AppUtils.formatAmount(AppUtils.parseAmount(txt.getText().toString()));
						int itemPosition = Integer.parseInt(view.getTag().toString());
						CardAlertSetting setting = (CardAlertSetting) getItem(itemPosition);
						setting.setAmount((AppUtils.parseAmount(txt.getText().toString()) * 100.0));
						items.set(itemPosition, setting);
						PushAlertAdapter.this.saveItems();
						if (!txtVal.equalsIgnoreCase(txt.getText().toString())) {
							txt.setText(txtVal);
						}
					}
				}
			}
		}
	}

	/**
	 * Pushes the whole current list, not just the entry that changed.
	 */
	private void saveItems(){
		this.saveListener.setAlerts(this.items);
	}
}
