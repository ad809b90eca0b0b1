/*
 * Builds one row per settings Option, showing its label and a switch, and forwards taps to the
 * settings fragment's handleSettingClick. Every row is inflated fresh and tagged with its
 * position. The switch carries the same position tag, so toggleSwitch can look the Option back up.
 * The option's rank decides whether the switch is hidden behind a right arrow or shown. A row tap
 * flips a visible switch before reporting; otherwise it reports the Option directly.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.Option;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.fingerprint.SettingsListFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class SettingsAdapter  extends ArrayAdapter  {
   
	private Context context;
	/**
	 * Backing list for getCount and getItem. The ArrayAdapter is built with no items, so the row
	 * count and the rows come only from this list.
	 */
	private ArrayList items = null;
	private SettingsListFragment listener = null;

	public SettingsAdapter(Context context,ArrayList items, SettingsListFragment listener) {
		super(context, R.layout.adapter_settings_view);
		
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Parses the position that getView stored in the switch's tag, fetches that Option and reports
	 * it. A tag that isn't an int string makes parseInt throw.
	 */
	private void toggleSwitch(Switch toggle){
		Option option = (Option)getItem(Integer.parseInt(toggle.getTag().toString()));
		onSettingSelected(option);
	}
	
	private void onSettingSelected(Option selected) {
		listener.handleSettingClick(selected);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Option option = (Option)getItem(position);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no visibility or
		// drawable state carries over from another position.
		View rowView = inflater.inflate(R.layout.adapter_settings_view, null);
		// The row click listener parses this tag to find the Option.
		rowView.setTag(position);
		
		final TextView nameTextView = (TextView) rowView.findViewById(R.id.settings_txtName);
		nameTextView.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		nameTextView.setText(option.getLabel());
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		nameTextView.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Switch toggle = (Switch) v.findViewById(R.id.settings_chkBox);
				
				//Allow click to be performed only if switch is visible
				if(toggle.getVisibility() == View.VISIBLE){				
					Option option = (Option)getItem(Integer.parseInt(v.getTag().toString()));
					// The switch is flipped here because the tap landed on the row, not the
					// switch. It then looks as it would after a direct tap before the Option is
					// reported.
					toggle.setChecked(!toggle.isChecked());
					toggleSwitch(toggle);
				}else{//for other action call it directly
					Option option = (Option)getItem(Integer.parseInt(v.getTag().toString()));
					onSettingSelected(option);					
				}
			}
		});
		
		Switch toggle = (Switch) rowView.findViewById(R.id.settings_chkBox);
		// Same position tag as the row; toggleSwitch parses it.
		toggle.setTag(position);

		//Enable|Disable toggle
		if (option.isEnabled()) {
			toggle.setChecked(true);
		} else {
			toggle.setChecked(false);
		}
		
		//Click listener
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Switch toggle = (Switch) v;
				// A direct tap has already changed the switch's checked state by the platform's
				// own toggle, so only the report is needed.
				toggleSwitch(toggle);
			}
		});

		//Hide toggle for change MPIN, push notification and favorite settings
		if (option.getRank() == AppConstants.AppSetting.APP_SETTINGS_CHANGE_MPIN.getCode() ||
				option.getRank() == AppConstants.AppSetting.APP_SETTINGS_PUSH_NOTIFICATION.getCode() ||
				option.getRank() == AppConstants.AppSetting.APP_SETTINGS_FAVORITE.getCode()) {

			// INVISIBLE keeps the switch's space in the layout. Because it is not VISIBLE, the row
			// click handler takes the branch that reports without flipping it.
			toggle.setVisibility(View.INVISIBLE);
			nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_ic_right_arrow, 0);
		}
		else if(option.getRank() == AppConstants.AppSetting.APP_SETTINGS_DISABLE_MPIN.getCode()||
				option.getRank() == AppConstants.AppSetting.APP_SETTINGS_HELP_ASSIST.getCode() ||
				option.getRank() == AppConstants.AppSetting.APP_SETTINGS_HELP_VISIBILITY_ASSIST.getCode()||
				option.getRank() == AppConstants.AppSetting.APP_SETTINGS_FINGERPRINT.getCode()){
			// Ranks in neither group keep the switch visibility from the freshly inflated layout
			// and get no arrow.
			toggle.setVisibility(View.VISIBLE);
			nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		return rowView;
	}
}
