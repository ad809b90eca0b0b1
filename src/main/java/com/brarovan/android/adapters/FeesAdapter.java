/*
 * Lists TopupFeeOption entries, each row showing the option's description beside its display
 * charge, both in the same regular font, size and colour. A recycled convertView is reused, and a
 * row is inflated only when none is passed. Text and styling are reapplied on every call, so a
 * reused row shows its new option.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.TopupFeeOption;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

/**
 * Adapter listing top-up fee options.
 */
public class FeesAdapter extends ArrayAdapter {

	private Context context = null;	
	/**
	 * Source for getCount and getItem; super(context, 0) leaves the ArrayAdapter's own list empty,
	 * so the items must be read from this field.
	 */
	private ArrayList items = null;
		
	public FeesAdapter(Context context, ArrayList items) {
		super(context, 0);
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

    	TopupFeeOption option = (TopupFeeOption) getItem(position);
    	View nRow = convertView;    	

        if (convertView == null) {            
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nRow = vi.inflate(R.layout.adapter_fees_item_view, null);
            nRow.setTag(position);
        }
        
        TextView lblName = (TextView) nRow.findViewById(R.id.fees_txt_name);
        lblName.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        lblName.setText(option.getDescription());
        lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        lblName.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        
        TextView lblValue = (TextView) nRow.findViewById(R.id.fees_txt_value);
        lblValue.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        // The charge is shown as ready-made text from the option, and no currency formatting is
        // done here.
        lblValue.setText(option.getDisplayTopupCharge());
        lblValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        lblValue.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        
        return nRow;
    }
  
}
