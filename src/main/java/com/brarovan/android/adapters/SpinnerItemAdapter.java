/*
 * Shows each string of a list as a spinner row in the app font, header colour and label text size,
 * reusing recycled views when given one.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.List;

public class SpinnerItemAdapter  extends ArrayAdapter<String> {

private final Context context;
	
	/**
	 * Source for getCount and getView. The -1 resource passed to super is not used by this
	 * getView, which inflates its own layout.
	 */
	private List items = null;
	
	public SpinnerItemAdapter(Context context, List items) {
		super(context, -1);
		this.context = context;
		this.items = items;
	}
     
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String name = (String)items.get(position);
		
		// The tag is set only at inflation, so it holds the position the view was first built for,
		// not the one it now shows. Text, font, size and colour are reapplied on every call, so
		// recycled views show current data.
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_spinner_item, parent, false);
			convertView.setTag(position);
		}
		
		final TextView nameTextView = (TextView) convertView.findViewById(R.id.nav_item_name);
		nameTextView.setTypeface(AppUtils.getFont(context.getAssets(), true));
		nameTextView.setText(name);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		nameTextView.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

		return convertView;
	}
}
