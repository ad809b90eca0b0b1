/*
 * Renders a list of DirectDebitInstruction3 entries as rows, each showing the instruction's
 * service user name in a bold label, followed by a tinted right arrow. Each getView call inflates
 * a new row rather than reusing convertView, and tags the row with its position. getCount and
 * getItem read the list passed to the constructor, so the ArrayAdapter's own storage stays empty.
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
import com.brarovan.android.MobileHelpers.DataInfo.DirectDebitInstruction3;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

/**
 * Adapter listing direct debit companies for an envelope.
 */
public class EnvelopeDropdownAdapter extends ArrayAdapter {

	private Context context = null;	
	private ArrayList items = null;
	private AccountInfo dataInfo = null;
		
	public EnvelopeDropdownAdapter(Context context, ArrayList items,	AccountInfo dataInfo) {
		super(context, 0);
		this.context = context;
		this.items = items;
		this.dataInfo = dataInfo;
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

    	// Items are cast to DirectDebitInstruction3, so the list must hold only that type, or
    	// getView throws ClassCastException.
    	final DirectDebitInstruction3 company = (DirectDebitInstruction3) getItem(position);
    	View nRow = null;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nRow = vi.inflate(R.layout.adapter_env_dd_view, null);        
           
        nRow.setTag(position);
        
        TextView lblCompName = (TextView) nRow.findViewById(R.id.env_txtCompanyName);
        lblCompName.setTypeface(AppUtils.getFont(context.getAssets(), true));
        lblCompName.setText(company.getServiceUserName());
        lblCompName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        lblCompName.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		ImageView imgArrow = (ImageView) nRow.findViewById(R.id.env_imgRightArrow);
        imgArrow.setImageResource(R.drawable.ic_arrow_right);
        // SRC_IN tinting keeps only the drawable's shape and paints all of its visible pixels in
        // the border colour.
        imgArrow.setColorFilter(context.getResources().getColor(R.color.APPLICATION_TF_BORDER_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);
        imgArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		 
        return nRow;
    }
  
}
