/*
 * Shows beneficiaries (TransferAccount entries) as a list of section headers and payment rows laid
 * out per bank region, and lets the user mark beneficiaries for a trust change. Each account
 * carries two trust values: getBeneficiaryStatus is the stored level and drives the trusted badge,
 * while getBeneficiaryStatusCode is a working copy that the constructor resets to the stored level
 * and toggleTrust flips. A long press on a payment row sets selectionMode and tells the listener;
 * after that, taps toggle eligible accounts in and out of the selected list, and outside selection
 * mode taps go to listener.onPaymentClicked. Each toggle and the long press call
 * notifyDataSetChanged so getView redraws icons from the current mode and codes.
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

import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.enums.AppConstants.BankRegion;
import com.brarovan.android.MobileHelpers.enums.AppConstants.DeviceTrustLevel;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class PaymentAdapter extends ArrayAdapter {

    /**
     * Receives selection-start and tap callbacks; while null those events are dropped.
     */
    private PaymentListener listener = null;
    private Context context = null;
    /**
     * Caller's list, kept by reference and read by getCount, getItem and getPayment; the
     * superclass list is not used.
     */
    private ArrayList<TransferAccount> payments = null;
    private boolean loaded = false;
    private ContisMobileApp app = null;
    /**
     * When true, taps toggle trust instead of opening a payment and each payment row shows a
     * selection icon; turned on by a long press or setSelectionMode.
     */
    private boolean selectionMode = false;
    /**
     * Accounts toggled by toggleTrust, each with its working code flipped away from its stored
     * status; membership is checked and removed through the list's equals-based contains and
     * remove.
     */
    private ArrayList<TransferAccount> selected = new ArrayList<TransferAccount>();

    public PaymentAdapter(Context context, ArrayList<TransferAccount> paymentList, ContisMobileApp app) {
        super(context, 0);
        this.payments = paymentList;
        this.context  = context;
        this.app = app;

        // Starts every account's working trust code equal to its stored status so a new selection
        // begins with no pending changes; this changes the caller's objects in place.
        for(int i = 0; i<  paymentList.size(); i++) {
            TransferAccount temp = (TransferAccount) paymentList.get(i);
            temp.setBeneficiaryStatusCode(temp.getBeneficiaryStatus());
        }
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Outside selection mode every row reports enabled; inside it none do.
     */
    public boolean isItemEnabled(int position) {
        return !selectionMode;
    }

    public TransferAccount getPayment(int position) {
        return (TransferAccount) payments.get(position);
    }

    /**
     * Returns the live list, not a copy, so the caller sees later toggles and any change it makes
     * is seen by toggleTrust.
     */
    public ArrayList<TransferAccount> getSelected() {
        return selected;
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    /**
     * Replaces the list reference; toggleTrust then adds to and removes from the given list
     * directly.
     */
    public void setSelected(ArrayList<TransferAccount> selected) {
        this.selected = selected;
    }

    /**
     * Does not redraw; callers need notifyDataSetChanged before rows show or hide the selection
     * icon.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public Object getItem(int position) {
        return payments.get(position);
    }

    @Override
    public View getView(int position, final View view, ViewGroup parent) {

        View convertVIew = view;
        boolean isSection = false;
        final TransferAccount payment = getPayment(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PaymentViewHolder holder;

        // An account whose isTransferable returns true is drawn as a header carrying only its
        // friendly name; every other account gets the full payment row with tap and long-press
        // handlers.
        isSection = payment.isTransferable();

        if(isSection) {
            // Header and payment rows use different layouts, and the incoming view is not reused;
            // each call inflates a new row.
            convertVIew = inflater.inflate(R.layout.layout_payment_section, null);
            TextView paymentListSectionName = (TextView) convertVIew.findViewById(R.id.lbl_payment_section);
            paymentListSectionName.setTypeface(AppUtils.getFont(context.getAssets(), true));
            paymentListSectionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
            paymentListSectionName.setTextColor(context.getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            paymentListSectionName.setText(payment.getFriendlyName());

        } else {
            convertVIew = inflater.inflate(R.layout.adapter_payment_item, null);
            // The holder applies fonts, sizes and colours as it is built, so every new row starts
            // styled before its text is filled.
            holder = new PaymentViewHolder(convertVIew);
            convertVIew.setTag(holder);

            // The layout is chosen by comparing getBankAccountTypeId with the BankRegion codes; an
            // id matching none of them leaves the name and account fields as inflated.
            if(payment.getBankAccountTypeId().intValue() == BankRegion.None.getCode()){

                // For region None the sort-code row depends on an app-wide flag; INVISIBLE rather
                // than GONE keeps the row's space so the layout does not shift.
                if(app.isSortCodeRequired()){
                    holder.sortCodeLabel.setVisibility(View.VISIBLE);
                    holder.sortCodeLabel.setText(ResourceHelper.getFormattedString(context.getResources(), R.string.PAYMENTS_LBL_SORTCODE, payment.getSortCode()));
                    holder.sortCodeValue.setVisibility(View.VISIBLE);
                    holder.sortCodeValue.setText(payment.getSortCode());
                }else{
                    holder.sortCodeLabel.setVisibility(View.INVISIBLE);
                    holder.sortCodeLabel.setText("");
                    holder.sortCodeValue.setVisibility(View.INVISIBLE);
                    holder.sortCodeValue.setText("");
                }
                // Region None rows show the friendly name and target account number, while UK and
                // International rows use the account holder name and bank account number.
                holder.nameLabel.setText(payment.getFriendlyName());
                // The round badge shows up to two initials from the name, as produced by
                // AppUtils.getInitials.
                holder.nameRoundLabel.setText(AppUtils.getInitials(payment.getFriendlyName(), 2));
                holder.accountLabel.setText(ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_ACNO));
                holder.accountValue.setText(payment.getTargetAccountNumber());

            } else if(payment.getBankAccountTypeId().intValue() == BankRegion.UK.getCode()){

                holder.nameLabel.setText(payment.getAccountHolderName());
                holder.nameRoundLabel.setText(AppUtils.getInitials(payment.getAccountHolderName(), 2));
                holder.sortCodeLabel.setVisibility(View.VISIBLE);
                holder.sortCodeLabel.setText(ResourceHelper.getFormattedString(context.getResources(), R.string.PAYMENTS_LBL_SORTCODE, payment.getSortCode()));
                holder.sortCodeValue.setVisibility(View.VISIBLE);
                holder.sortCodeValue.setText(payment.getSortCode());
                holder.accountLabel.setText(ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_ACNO));
                holder.accountValue.setText(payment.getBankAccountNumber());

            } else if(payment.getBankAccountTypeId().intValue() == BankRegion.International.getCode()){ //International

                holder.nameLabel.setText(payment.getAccountHolderName());
                holder.nameRoundLabel.setText(AppUtils.getInitials(payment.getAccountHolderName(), 2));

                // row the next filled field goes to; only rows 0 and 1 are shown
                int index = 1;

                // Both detail rows are made visible up front, even when fewer than two fields end
                // up filled.
                holder.sortCodeLabel.setVisibility(View.VISIBLE);
                holder.sortCodeValue.setVisibility(View.VISIBLE);

                // Example: account number, IBAN and BIC present puts the account number in row 0
                // and IBAN in row 1, and BIC is dropped; with no account number the first filled
                // field in the order sort code, IBAN, BIC, NCC takes row 0 instead.
                if(payment.getBankAccountNumber() != null && !payment.getBankAccountNumber().isEmpty()) {
                    setRowText(holder, payment.getBankAccountNumber(), ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_ACNO), 0);
                } else {
                    index = 0;
                }
                if(payment.getSortCode() != null && !payment.getSortCode().isEmpty()) {
                    setRowText(holder, payment.getSortCode(), ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_SORTCODE), index);
                    index++;
                }
                if(payment.getIban() != null && !payment.getIban().isEmpty()) {
                    setRowText(holder, payment.getIban(), ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_IBANNO), index);
                    index++;
                }
                if(payment.getBic() != null && !payment.getBic().isEmpty()) {
                    setRowText(holder, payment.getBic(), ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_BIC), index);
                    index++;
                }
                if(payment.getNcc() != null && !payment.getNcc().isEmpty()) {
                    // NCC is the last field, so index is not advanced after it.
                    setRowText(holder, payment.getNcc(), ResourceHelper.getString(context.getResources(), R.string.PAYMENTS_LBL_NCC), index);
                }
            }

            // Only the first row's swipe arrow is tinted in the theme colour; all other rows use
            // the cell border colour.
            holder.swipeIcon.setColorFilter((position == 0) ? context.getResources().getColor(R.color.APP_THEME_COLOR_1) : context.getResources().getColor(R.color.APP_TABLE_CELL_BORDER_COLOR), PorterDuff.Mode.SRC_IN);

            // The trusted badge follows the stored status, so it stays unchanged while a toggle is
            // pending.
            if(payment.getBeneficiaryStatus() == DeviceTrustLevel.Trusted.getLevel()){

                holder.trustedIcon.setVisibility(View.VISIBLE);

            }else{

                holder.trustedIcon.setVisibility(View.GONE);

            }

            if(selectionMode){

                holder.selectionIcon.setVisibility(View.VISIBLE);

                // The selection mark follows the working code instead: a tick in the theme colour
                // for Trusted, a hint-coloured outline dot otherwise, so a pending toggle shows
                // here at once.
                if(payment.getBeneficiaryStatusCode() == DeviceTrustLevel.Trusted.getLevel()){

                    holder.selectionIcon.setColorFilter(context.getResources().getColor(R.color.APP_THEME_COLOR_1), PorterDuff.Mode.SRC_IN);
                    holder.selectionIcon.setImageResource(R.drawable.right_mark);

                } else{

                    holder.selectionIcon.setColorFilter(context.getResources().getColor(R.color.EDITTEXT_HINT_COLOR), PorterDuff.Mode.SRC_IN);
                    holder.selectionIcon.setImageResource(R.drawable.dot_outline);

                }

            } else {

                holder.selectionIcon.setVisibility(View.GONE);
            }

            // A tap goes through toggleTrust, which picks between toggling and opening the payment
            // from the current selectionMode.
            convertVIew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTrust(payment);
                }
            });

            // A long press switches the whole list into selection mode; returning true consumes
            // the press so the tap handler does not also fire.
            convertVIew.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    if(listener != null) {
                        listener.onSelectionStarted();
                    }
                    PaymentAdapter.this.notifyDataSetChanged();
                    return true;
                }
            });

        }
        return convertVIew;
    }

    /**
     * Maps a field to one of the two detail rows: mode 0 is the account row, mode 1 the sort-code
     * row, and any other mode writes nothing.
     */
    private void setRowText(PaymentViewHolder holder, String value, String label, int mode) {

        switch(mode) {
            case 0 : holder.accountLabel.setText(label);
                     holder.accountValue.setText(value);
                     break;
            case 1 : holder.sortCodeLabel.setText(label);
                     holder.sortCodeValue.setText(value);
                     break;
        }
    }

    private void toggleTrust(TransferAccount payment) {

        // In selection mode only accounts whose last transfer date differs from
        // AppUtils.getMinDate and whose stored status is not PermenentUntrusted can be toggled;
        // taps on other accounts do nothing.
        if(selectionMode && !payment.getLastTransferDate().equals(AppUtils.getMinDate()) && payment.getBeneficiaryStatus() != DeviceTrustLevel.PermenentUntrusted.getLevel()){
            // Example: stored Trusted with code Trusted; the first tap flips the code to Untrusted
            // and adds the account, the second resets the code to Trusted and removes it. Any code
            // other than Trusted flips to Trusted.
            if(selected.contains(payment)) {
                payment.setBeneficiaryStatusCode(payment.getBeneficiaryStatus());
                selected.remove(payment);
            } else {
                DeviceTrustLevel d = (payment.getBeneficiaryStatusCode() == DeviceTrustLevel.Trusted.getLevel() ? DeviceTrustLevel.Untrusted : DeviceTrustLevel.Trusted);
                payment.setBeneficiaryStatusCode(d.getLevel());
                selected.add(payment);
            }
            PaymentAdapter.this.notifyDataSetChanged();
        } else if(!selectionMode && listener != null) {
            listener.onPaymentClicked(payment);
        }
    }

    /**
     * Looks up a payment row's views and applies their fonts, sizes and colours once, reading the
     * adapter's context; text, visibility and the selection icon's image and tint are set per row
     * in getView.
     */
    private class PaymentViewHolder {

        TextView nameLabel = null;
        TextView nameRoundLabel = null;
        ImageView selectionIcon = null;
        ImageView swipeIcon = null;
        ImageView trustedIcon = null;
        TextView accountLabel = null;
        TextView accountValue = null;
        TextView sortCodeLabel = null;
        TextView sortCodeValue = null;

        public PaymentViewHolder(View row) {

            nameLabel = (TextView) row.findViewById(R.id.payment_lblName);
            nameLabel.setTypeface(AppUtils.getFont(context.getAssets(), true));
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
            nameLabel.setTextColor(context.getResources().getColor(R.color.TEXT_HEADER_COLOR));

            nameRoundLabel = (TextView) row.findViewById(R.id.payment_lblNameRound);
            nameRoundLabel.setTypeface(AppUtils.getFont(context.getAssets(), true));
            nameRoundLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.medium_text_size));
            nameRoundLabel.setTextColor(context.getResources().getColor(R.color.white));


            accountLabel = (TextView) row.findViewById(R.id.payment_lblAccNoOrIBAN);
            accountLabel.setTypeface(AppUtils.getRegularFont(context.getAssets()));
            accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
            accountLabel.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));

            sortCodeLabel = (TextView) row.findViewById(R.id.payment_lblSortCodeOrBIC);
            sortCodeLabel.setTypeface(AppUtils.getRegularFont(context.getAssets()));
            sortCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.tiny_text_size));
            sortCodeLabel.setTextColor(context.getResources().getColor(R.color.TEXT_SUB_DESC_COLOR));


            accountValue = (TextView) row.findViewById(R.id.payment_lblAccNoOrIBANValue);
            accountValue.setTypeface(AppUtils.getFont(context.getAssets(), true));
            accountValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            accountValue.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));

            sortCodeValue = (TextView) row.findViewById(R.id.payment_lblSortCodeOrBICValue);
            sortCodeValue.setTypeface(AppUtils.getFont(context.getAssets(), true));
            sortCodeValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getInteger(R.integer.small_text_size));
            sortCodeValue.setTextColor(context.getResources().getColor(R.color.TEXT_DESC_COLOR));

            swipeIcon = (ImageView) row.findViewById(R.id.img_swipe);
            swipeIcon.setImageResource(R.drawable.ic_two_arrow);
            swipeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            trustedIcon = (ImageView) row.findViewById(R.id.img_trusted);
            trustedIcon.setImageResource(R.drawable.ic_trusted);
            trustedIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            trustedIcon.setColorFilter(context.getResources().getColor(R.color.APP_THEME_COLOR_1), PorterDuff.Mode.SRC_IN);

            // The selection icon gets no styling here because getView picks its image and tint
            // from the trust code.
            selectionIcon = (ImageView) row.findViewById(R.id.imgTrustedSelection);

        }
    }

    public interface PaymentListener {

        /**
         * Called after a long press turns selection mode on, before the list is redrawn.
         */
        public void onSelectionStarted();

        /**
         * Called for a tap outside selection mode, with the tapped account.
         */
        public void onPaymentClicked(TransferAccount payment);

    }
}
