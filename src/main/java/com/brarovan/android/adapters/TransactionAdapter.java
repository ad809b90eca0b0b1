/*
 * Shows a list of TransactionData rows, each with the date, description, id, category icon and an
 * amount coloured by credit or debit. An optional maxCount limits how many rows the list reports,
 * and each position that has not yet been reached slides in once as the list moves down. Rows are
 * styled once through a holder kept in the view tag, and getView rebinds the data and the amount
 * colour on every call.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.smartcash.R;

import java.util.List;

public class TransactionAdapter extends ArrayAdapter {
    private final Context context;
    private List transactions = null;
    /**
     * Passed to getFormattedAmount for each row.
     */
    private String currencyCode = "";
    /**
     * A single Animation instance is loaded once and started on each row that animates.
     */
    private Animation slideIn;
    /**
     * Only grows, so each position slides in at most once and scrolling back up shows rows without
     * animation; -1 lets position 0 animate first.
     */
    private int lastAnimatedPosition = -1;
    /**
     * -1 means no limit; getCount ignores any value of zero or less.
     */
    private int maxCount = -1;

    public TransactionAdapter(Context context, List transactions,
                              String currencyCode) {
        // No resource id is needed because getView inflates its own layout and getCount and
        // getItem read the transactions field.
        super(context, -1);
        this.context = context;
        this.transactions = transactions;
        this.currencyCode = currencyCode;
        this.slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
    }

    /**
     * Same as the constructor above, plus a limit on how many rows are shown.
     */
    public TransactionAdapter(Context context, List transactions, String currencyCode, int maxCount) {
        super(context, -1);
        this.context = context;
        this.transactions = transactions;
        this.currencyCode = currencyCode;
        this.slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        this.maxCount = maxCount;
    }

    /**
     * Finds and styles every text and image view once per inflated row.
     */
    private class TransactionViewHolder {
        TextView dateView;
        TextView descriptionView;
        TextView idView;
        TextView amountView;
        ImageView categoryImageView;
        LinearLayout itemLayout;

        public TransactionViewHolder(View layout) {
            dateView = (TextView) layout.findViewById(R.id.stmt_itemDate);
            dateView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            dateView.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

            descriptionView = (TextView) layout.findViewById(R.id.stmt_itemDesc);
            descriptionView.setTypeface(AppUtils.getRegularFont(context.getAssets()));
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            descriptionView.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));

            idView = (TextView) layout.findViewById(R.id.stmt_itemID);
            idView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            idView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            idView.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

            amountView = (TextView) layout.findViewById(R.id.stmt_itemAmount);
            amountView.setTypeface(AppUtils.getFont(context.getAssets(), true));
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            amountView.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));

            categoryImageView = (ImageView) layout
                    .findViewById(R.id.stmt_itemCategoryImage);
            categoryImageView.setColorFilter(
                    context.getResources().getColor(R.color.TEXT_HEADER_COLOR),
                    PorterDuff.Mode.SRC_IN);

            itemLayout = (LinearLayout) layout.findViewById(R.id.stmt_lnrItemImage);

        }
    }

    private void animateItem(View view, int position) {
        // Example: after positions 0 to 5 have been shown, binding 3 again fails 3 > 5 and does
        // not animate, while binding 6 animates and raises the mark to 6.
        if (position > lastAnimatedPosition) {
            view.startAnimation(slideIn);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getCount() {
        // Example: with maxCount 5, a list of 12 shows 5 rows and a list of 3 shows 3; with -1 or
        // 0, all rows are shown.
        if (maxCount > 0) {
            if (transactions.size() > maxCount) {
                return maxCount;
            }
        }
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransactionData item = (TransactionData) getItem(position);
        TransactionViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so layout parameters from the list are not applied to the
            // row.
            convertView = inflater.inflate(
                    R.layout.adapter_recent_transaction_item, null);

            holder = new TransactionViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (TransactionViewHolder) convertView.getTag();

        // The date uses the dd-MMM-yyyy pattern from AppUtils.formatDate and is upper-cased, so
        // the month abbreviation is shown in capitals.
        String date = AppUtils.formatDate(item.getDate(), "dd-MMM-yyyy").toUpperCase();

        holder.dateView.setText(date);
        holder.descriptionView.setText(item.getDescription());
        holder.idView.setText(item.getId());
        holder.categoryImageView.setImageResource(item.getCategoryImageResId());

        String amount = item.getFormattedAmount(currencyCode);
        // Every minus sign is removed, so debits show without a sign and credit or debit is shown
        // only by colour and the " Cr." suffix. For example, "-12.50" becomes "12.50" in the error
        // colour, and a credit of "12.50" becomes "12.50 Cr." in the success colour.
        amount = amount.replace("-", "");
        TextView amountView = (TextView) convertView.findViewById(R.id.stmt_itemAmount);
        // The colour is set in both branches because a recycled row keeps the colour from the row
        // it showed before.
        if (item.isCredit()) {
            amountView.setTextColor(context.getResources().getColor(R.color.TEXT_SUCCESS_COLOR));
            amount = amount + " Cr.";
        } else {
            amountView.setTextColor(context.getResources().getColor(R.color.TEXT_ERROR_COLOR));
        }
        amountView.setText(amount);

        // Runs after binding, so the slide-in shows the row's new content.
        animateItem(convertView, position);

        return convertView;
    }
}
