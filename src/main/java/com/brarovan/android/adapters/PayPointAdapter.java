/*
 * Builds one list row per BranchDetails in a supplied list. The site name uses the getFont(true)
 * typeface and the header colour, and the distance and formatted address below it use the regular
 * font. Counts and items come directly from the list handed to the constructor. A row is inflated
 * only when no recycled view is offered, and every field is restyled on each bind.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.BranchDetails;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class PayPointAdapter extends ArrayAdapter{
	
		private Context context;
		private ArrayList items=null;

		public PayPointAdapter(Context context, ArrayList items) {
			// Layout resource 0 is unused because getView inflates its own row. getCount and
			// getItem read the external list, which leaves the superclass's storage empty.
			super(context, 0);
			this.context = context;
			this.items = items;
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
			BranchDetails ppInfo=(BranchDetails)getItem(position);
			
			View v = convertView;
			if(convertView == null)   {
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.adapter_paypoint_item_view, null);
				v.setTag(Integer.valueOf(position));
			}
			
			TextView name=(TextView)v.findViewById(R.id.pp_txt_name);
			name.setTypeface(AppUtils.getFont(context.getAssets(),true));
			// Leading and trailing whitespace is removed from the site name before it is shown.
			name.setText(ppInfo.getSiteName().trim());
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			name.setTextColor(context.getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
			
			TextView distance=(TextView)v.findViewById(R.id.pp_txt_distance);
			distance.setTypeface(AppUtils.getRegularFont(context.getAssets()));
			// Distance is rounded to two decimals in the default locale, so 3.456 becomes "3.46
			// miles". Some locales use a comma as the separator.
			distance.setText(String.format("%.2f miles",ppInfo.getMiles()));
			distance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			distance.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			
			TextView address=(TextView)v.findViewById(R.id.pp_txt_address);
			address.setTypeface(AppUtils.getRegularFont(context.getAssets()));
			address.setText(ppInfo.formatAddress());
			address.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
			address.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
			
			return v;
		}
}
