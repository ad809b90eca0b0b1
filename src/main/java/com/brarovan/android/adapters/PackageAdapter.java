/*
 * Renders each PackageChangeInfo in a supplied list as a row showing its display name beside a
 * tinted right-arrow icon. Counts and items are read straight from the list given to the
 * constructor, so the rows reflect whatever that list holds when the list view asks. A row is
 * inflated only when no recycled view is offered, and every field is restyled on each bind.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.PackageChangeInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class PackageAdapter extends ArrayAdapter {
	private Context context;
	private ArrayList items = null;
	
	public PackageAdapter(Context context, ArrayList items) {
		// Resource id 0 goes unused because getView inflates its own layout. The superclass's
		// internal list stays empty, since getCount and getItem are overridden.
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
		PackageChangeInfo pckInfo=(PackageChangeInfo)getItem(position);

		View v = convertView;

		if(convertView == null)   {

			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_package_item_view, null);
			v.setTag(Integer.valueOf(position));
		}

		TextView title=(TextView)v.findViewById(R.id.cp_txtPackageName);
		
		title.setTypeface(AppUtils.getRegularFont(context.getAssets()));
		title.setText(pckInfo.getPackageDisplayName());
		// The integer resource is read as a dp value, so the text scales with screen density.
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		title.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
		
		ImageView rightArrow = (ImageView)v.findViewById(R.id.cp_imgRightArrow);
		rightArrow.setImageResource(R.drawable.ic_arrow_right);
		rightArrow.setColorFilter(context.getResources().getColor(R.color.APPLICATION_TF_BORDER_COLOR), PorterDuff.Mode.SRC_IN);
		rightArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return v;
	}
}
