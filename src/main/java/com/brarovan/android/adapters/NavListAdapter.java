/*
 * Builds the rows of the navigation menu from MenuState objects, each row showing the state's icon
 * and title in the header text colour. Row views are inflated only when no recycled view is given,
 * and the icon and title are reset on every call.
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

import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.List;

/**
 * Adapter for the navigation menu list.
 * 
 */
public class NavListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private List items = null;

	public NavListAdapter(Context context, List items) {
		// The list is handed to ArrayAdapter, which supplies the row count; the -1 resource id is
		// never used because getView inflates its own layout.
		super(context, -1, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The superclass types the items as String, but they are read here and cast to MenuState.
		MenuState menuState = (MenuState) items.get(position);
		View nRow = convertView;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against parent without attaching gives the row the parent's layout params.
			nRow = inflater.inflate(R.layout.nav_list, parent, false);
			nRow.setTag(position);

		}

		TextView textView = (TextView) nRow.findViewById(R.id.nav_item_name);
		ImageView imageView = (ImageView) nRow.findViewById(R.id.nav_icon);
		imageView.setImageResource(menuState.getIconResId());
		imageView.setColorFilter(context.getResources().getColor(R.color.TEXT_HEADER_COLOR), android.graphics.PorterDuff.Mode.SRC_IN);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		textView.setText(menuState.getTitle());
		textView.setTypeface(AppUtils.getFont(context.getAssets(), true));
		textView.setText(menuState.getTitle());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
		textView.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

		return nRow;
	}
}
