/*
 * Binds a list of DetailItem label/value pairs to two-text rows for an account-details list.
 * getCount and getItem read the list given to the constructor rather than the ArrayAdapter's own
 * storage. getView inflates a row only when no recycled view is passed, then looks up, restyles
 * and refills both text views on every call. The value is drawn in the error colour when the row
 * is the account-status row and its value is anything other than LIVE.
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
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.accountdetails.AccountDetailsFragment.DetailItem;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class AccountDetailAdapter extends ArrayAdapter {

    private Context context = null;
    /**
     * Caller's list, held by reference; every entry must be a DetailItem because getView casts
     * each one.
     */
    private ArrayList items = null;

    public AccountDetailAdapter(Context context, ArrayList objects) {
        // No layout id is given here because getView inflates its own row; the superclass list
        // stays empty, which is why getCount and getItem are overridden.
        super(context, 0);

        this.context = context;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View convertView = view;
        DetailItem item = (DetailItem) getItem(i);

        // Recycled rows skip inflation, but their views are looked up again each time since no
        // holder is kept.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_account_detail_view, null);
            convertView.setTag(Integer.valueOf(i));
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.acc_txt_name);
        txtName.setTypeface(AppUtils.getRegularFont(context.getAssets()));
        txtName.setText(item.getLabel());
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.lable_text_size));
        txtName.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        TextView txtValue = (TextView) convertView.findViewById(R.id.acc_txt_value);
        txtValue.setTypeface(AppUtils.getFont(context.getAssets(), true));
        txtValue.setText(item.getValue());
        txtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.button_text_size));
        txtValue.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // Replaces the colour set above: the label is compared case-insensitively with the
        // account-status string, and any other value than LIVE (ignoring case) gets
        // TEXT_ERROR_COLOR, e.g. "Suspended" is shown in the error colour while "live" keeps the
        // label colour.
        txtValue.setTextColor( ( item.getLabel().equalsIgnoreCase(ResourceHelper.getString(context.getResources(), R.string.AD_ACCOUNT_STATUS)) && !item.getValue().equalsIgnoreCase("LIVE") ) ? context.getResources().getColor(R.color.TEXT_ERROR_COLOR) : context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR) );

        return convertView;
    }

}
