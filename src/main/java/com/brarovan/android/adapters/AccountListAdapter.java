/*
 * Binds a list of AccountInfo objects to recycled account-selection rows. getView inflates a row
 * only when none is recycled and builds a holder that finds and styles the row's views once. It
 * stores that holder as the row's tag, and on every call fills in the number, title and available
 * balance and tints the icon by status. The adapter serves its count and items from its own list
 * rather than from ArrayAdapter's internal storage.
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

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class AccountListAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList items = null;

    public AccountListAdapter(Context c,
                              ArrayList items) {
        // Resource id 0 and no items go to the superclass; getCount and getItem below read the
        // items field instead, so the list passed here is the one displayed and must not be null.
        super(c, 0);
        this.context = c;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountInfo item = (AccountInfo) getItem(position);
        // A holder is created only for rows inflated here; recycled rows carry it in their tag, so
        // the styling in the holder constructor runs once per row, not once per bind.
        AccountSelectionHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_account_selection, null);
            holder = new AccountSelectionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountSelectionHolder) convertView.getTag();
        }

        holder.accountNumberView.setText(item.getDisplayAccountNumber());
        holder.accountNameView.setText(item.getDisplayTitle());
        holder.balanceView.setText(item.getAvailableBalanceSpannable());

        // The colour is reset before the negative check because a recycled row may still carry the
        // error colour from an earlier account; for example a balance of -5 switches to the error
        // colour, while 0 keeps the primary colour.
        holder.balanceView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        if(item.getAvailableBalance() < 0){
            holder.balanceView.setTextColor(context.getResources().getColor(R.color.TEXT_ERROR_COLOR));
        }

        // Status is compared ignoring case, so "LIVE" and "Live" both get the primary tint, and
        // any other status gets the sub-description colour.
        if (item.getStatus().equalsIgnoreCase("live")) {
            holder.imageView.setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            holder.imageView.setColorFilter(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR), PorterDuff.Mode.SRC_IN);
        }

        return convertView;
    }

    /**
     * Inner, non-static class, so it can read the adapter's context for assets and resources while
     * styling.
     */
    private class AccountSelectionHolder {
        TextView accountNumberView;
        TextView accountNameView;
        TextView balanceView;
        ImageView imageView;

        /**
         * Looks up the row's views by id and applies a fixed font, dip size and colour once; the
         * text and the balance colour are set per bind in getView.
         */
        public AccountSelectionHolder(View row) {
            accountNameView = (TextView) row.findViewById(R.id.acc_txtAccountName);
            accountNameView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
            accountNameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            accountNumberView = (TextView) row.findViewById(R.id.acc_txtAccountNumber);
            accountNumberView.setTypeface(AppUtils.getFont(context.getAssets(), false));
            accountNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            accountNumberView.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));

            balanceView = (TextView) row.findViewById(R.id.acc_txtAccountBalance);
            balanceView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            balanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
            balanceView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            imageView = (ImageView) row.findViewById(R.id.acc_imgAccount);
            imageView.setImageResource(R.drawable.ic_account_balance);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
