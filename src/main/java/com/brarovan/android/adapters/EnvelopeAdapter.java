/*
 * Turns a list of Envelope objects into rows showing each envelope's name and its limit, formatted
 * in the account's currency. Every getView call inflates a fresh row instead of reusing
 * convertView, so all styling is applied from scratch each time. Each row carries its position as
 * its tag. The swipe icon on the first row is tinted with the main theme colour, and all later
 * rows use the table border colour.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

/**
 * Adapter listing envelopes with their limits.
 */
public class EnvelopeAdapter extends ArrayAdapter {

	private Context context = null;	
	/**
	 * Raw list of Envelope objects read directly by getCount and getItem; super(context, 0) leaves
	 * the ArrayAdapter's own storage empty, so it is not consulted.
	 */
	private ArrayList items = null;
	private AccountInfo dataInfo = null;
	private boolean selected = false;
	private BaseAccountFragment listener = null;
		
	public EnvelopeAdapter(Context context, ArrayList items,	AccountInfo dataInfo, BaseAccountFragment listener) {
		super(context, 0);
		this.context = context;
		this.items = items;
		this.dataInfo = dataInfo;
		this.listener = listener;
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

    	final Envelope envelope = (Envelope) getItem(position);
    	View nRow = null;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nRow = vi.inflate(R.layout.adapter_envelopes_view, null);        
           
        nRow.setTag(position);
        
        TextView lblName = (TextView) nRow.findViewById(R.id.env_lblEnvelopName);
        lblName.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        lblName.setText(envelope.getEnvelopeName());
        lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        lblName.setTextColor(context.getResources().getColor(R.color.APP_THEME_COLOR_2_1));
        
        TextView lblAmount = (TextView) nRow.findViewById(R.id.env_lblAmount);
        lblAmount.setTypeface(AppUtils.getFont(context.getAssets(), true));
        // The limit is converted to double and formatted with the currency code from the
        // AccountInfo given at construction, so every row uses that one currency.
        lblAmount.setText(CurrencyFormatter.formatAmount(envelope.getEnvelopeLimit().doubleValue(), dataInfo.getCurrencyCode()));
        lblAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
        lblAmount.setTextColor(context.getResources().getColor(R.color.APP_THEME_COLOR_1));
		
		ImageView imgTwoArrows = (ImageView) nRow.findViewById(R.id.img_swipe);
		imgTwoArrows.setImageResource(R.drawable.ic_two_arrow);
        // Only position 0 gets the theme colour; rows 1 and 2, for example, both get the border
        // colour.
        imgTwoArrows.setColorFilter(position == 0 ? context.getResources().getColor(R.color.APP_THEME_COLOR_1) : context.getResources().getColor(R.color.APP_TABLE_CELL_BORDER_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);
        imgTwoArrows.setScaleType(ImageView.ScaleType.FIT_CENTER);
 
        return nRow;
    }
  
}
