/*
 * Shows each Date of a list as a two-line label, abbreviated month above four-digit year, for a
 * month picker. Rows are recycled through a holder kept in the view's tag, so only the label text
 * is rewritten on each bind.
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

import java.util.Date;
import java.util.List;

public class StatementMonthsAdapter extends ArrayAdapter {
    
	private final Context context;
	/**
	 * Each element must be a Date or the cast in getView fails.
	 */
	private List dates = null;

	public StatementMonthsAdapter(Context context, List dates) {
		super(context, -1);

		this.context = context;
		this.dates = dates;
	}
     
	@Override
	public int getCount() {
		return dates.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Date name = (Date)dates.get(position);
		
		MonthViewHolder holder = null;
		
		if (convertView == null){
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_statement_months_item, parent, false);
			
			holder = new MonthViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (MonthViewHolder)convertView.getTag();
		}
		
		// "MMM" gives the abbreviated month name and "yyyy" the four-digit year. The line break
		// between them stacks the two on separate lines of the same TextView.
		String month = AppUtils.formatDate(name, "MMM") + "\n" + AppUtils.formatDate(name, "yyyy");
		holder.monthLabel.setText(month);

		return convertView;
	}
	
	/**
	 * Font, size and colour are applied once when the row is inflated; rebinding only replaces the
	 * text.
	 */
	private class MonthViewHolder {
		
		TextView monthLabel;
	
		public MonthViewHolder(View view){
			
			monthLabel = (TextView) view.findViewById(R.id.nav_item_name);
			monthLabel.setTypeface(AppUtils.getFont(context.getAssets(), true));
			monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.button_text_size));
			monthLabel.setTextColor(context.getResources().getColor(R.color.HOME_BUTTON_TINT_COLOR));
		}
	}
}
