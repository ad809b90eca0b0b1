/*
 * Shows a read-only confirmation list for an outgoing payment and, when the user confirms, sends
 * it to the banking service on a background thread. The caller first supplies the payment type,
 * the recipient data and the transfer method through the setters. setupView then binds the views,
 * fills the details list with one of three row layouts chosen by the payment type, and wires the
 * back and confirm buttons. Confirm builds either a PaymentRequest2 for TransferTask or a
 * WithdrawalRequestInfo for PaymentTask. Each task calls the service and then shows a
 * confirmation, an OTP dialog or a message, or hands off to session expiry. The builders,
 * submitPayment and both tasks all read the shared paymentInfo and the inherited selectedAccount.
 */
package com.brarovan.android.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.PaymentRequest2;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawalRequestInfo;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpDialog.OtpResultListener;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * The fragment is the click listener for its own two buttons. onClick tells them apart by
 * comparing the clicked view with the stored button fields, so those fields must hold the same
 * instances that were given the listener.
 */
public class PaymentDetailFragment extends BaseAccountFragment implements View.OnClickListener {
    Context context = null;
    /**
     * Inflated layout that onCreateView creates and returns. Keeping it here holds a reference to
     * the fragment's view.
     */
    View rootView = null;
    /**
     * Header text view. setupView assigns it before calling bindViews, and bindViews needs it
     * because it overwrites the header text.
     */
    TextView titleView5 = null;

    ScrollView detailsScroll = null;
    /**
     * Container that the three row builders fill. Each builder starts with removeAllViews, so
     * building again replaces the rows instead of adding a second copy.
     */
    LinearLayout detailsLayout = null;
    LinearLayout bottomLayout = null;

    Button backButton = null;
    Button confirmButton = null;

    /**
     * Region code compared with the AppConstants.BankRegion codes. It starts at -1 and must be set
     * through setPaymentType before the view is set up. A value matching none of the three codes
     * leaves the details area as inflated. submitPayment still treats such a value as a
     * withdrawal, because only the None code takes the transfer branch.
     */
    private int paymentType = -1;
    /**
     * Recipient and amount data shown by every layout and sent by both tasks. The tasks read it on
     * the background thread, and submitPayment sets its user id just before a task starts. It must
     * therefore be non-null before setupView and submitPayment run.
     */
    private TransferAccount paymentInfo = null;
    /**
     * Chosen transfer method. The UK and International layouts show its charge text and the
     * withdrawal request sends its id. The None-region path never reads it.
     */
    private WithdrawMethod transferMethod = null;

    /**
     * Registers this fragment as click handler of both buttons. It depends on bindViews having
     * looked the buttons up first, which is the order setupView uses; until then both fields are
     * null.
     */
    private void onSelectionStarted() {
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Looks up the layout views and styles both buttons with the app font, localized text and the
     * configured size. It then replaces the header text and fills the details list according to
     * paymentType.
     */
    private void bindViews(View rootView) {
        detailsScroll = (ScrollView) rootView.findViewById(R.id.payment_scr_Details);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.payment_lnr_Details);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.payment_bottomView);

        //configure back button
        backButton = (Button) rootView.findViewById(R.id.payment_btnBack);
        // Buttons and row values pass false to AppUtils.getFont, while row labels pass true.
        backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_BACK));
        // The size comes from an integer resource and is applied in sp units, so it follows the
        // user's font scale setting.
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        //Confirm button
        confirmButton = (Button) rootView.findViewById(R.id.payment_btnConfirm);
        confirmButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        confirmButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_CONFIRM));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        // Replaces the title text set in setupView. The typeface and size applied there stay in
        // effect.
        titleView5.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_CONFIRM_PAYMENT_DETAILS));

        // Exactly one builder runs per call: None builds the shortest list, UK the domestic list
        // and International the longest. If paymentType matches no code, detailsLayout keeps
        // whatever the inflated layout held.
        if(paymentType == AppConstants.BankRegion.None.getCode()) applyMenuTarget();
        else if(paymentType == AppConstants.BankRegion.UK.getCode()) buildUkLayout();
        else if(paymentType == AppConstants.BankRegion.International.getCode()) buildInternationalLayout();
    }

    /**
     * Builds the rows for the None region: source account, recipient name, an optional sort code,
     * target account number and amount, separated by dividers. Unlike the other two builders it
     * shows getTargetAccountNumber rather than getBankAccountNumber, and it has no transfer method
     * row. This matches submitPayment, which sends the target number in a PaymentRequest2.
     */
    private void applyMenuTarget() {
        detailsLayout.removeAllViews();

        //set the view layout
        LinearLayout.LayoutParams lparams = null;
        LinearLayout.LayoutParams subLparams = null;
        LinearLayout.LayoutParams lparams2 = null;

        // getDimension returns pixels for the resource and the cast drops the fraction. For
        // example, 10.8 px becomes a 10 px margin on each side.
        int margin = (int) getResources().getDimension(R.dimen._4sdp);
        // Row params: full width, content height, the same margin on all four sides. This one
        // instance is handed to every row and divider, so changing it after the rows are added
        // would affect all of them at once.
        lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(margin, margin, margin, margin);

        // Value params carry no margin, so a value sits right after its label's right margin.
        lparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right margin only; it is the gap between a label and its value inside one horizontal
        // row.
        subLparams.setMargins(0, 0, (int) getResources().getDimension(R.dimen._5sdp), 0);

        // These four locals are reused for every row. Each is reassigned to a freshly created view
        // before being added, because a view that already has a parent cannot be added to the list
        // again.
        View subView = null;
        LinearLayout subLayout = null;
        TextView subLabel = null;
        TextView subLabelValue = null;

        // An empty horizontal row added first. With no children and content height, it adds only
        // its margins, which space the first real row away from the top.
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, lparams);

        //Payment from
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Every label is built with the same size and color as its value; only the font flag
        // differs between the two views of a row.
        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // A colon is appended in code for this label. Labels such as recipient name and account
        // number are shown exactly as their resource text.
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_FROM) + ":");
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The source account text comes from the inherited selectedAccount, not from paymentInfo.
        subLabelValue.setText(selectedAccount.getDisplayTitle());
        subLayout.addView(subLabelValue, lparams2);

        detailsLayout.addView(subLayout, lparams);

        // Divider: a LinearLayout with no children whose only visible content is its drawable
        // background. It uses the same margins as the data rows.
        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //name
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(paymentInfo.getAccountHolderName());

        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        // The sort code row and the divider before it appear only when the app reports that a sort
        // code is required. Otherwise the recipient name is followed directly by the divider
        // before the account number, so two dividers never touch.
        if (getApp().isSortCodeRequired()) {
            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
            //sort code
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getSortCode());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);
            //sort code
        }
        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //ac number
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_AC_NO));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The target account number is shown as stored. submitPayment passes it through
        // AppUtils.padWithZeros with the argument 8 before sending.
        subLabelValue.setText(paymentInfo.getTargetAccountNumber());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //Amount
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // getAmount is converted to a double before formatting, so it must be non-null here. The
        // currency code comes from the source account, not from the recipient.
        subLabelValue.setText(CurrencyFormatter.formatAmount(paymentInfo.getAmount().doubleValue(), selectedAccount.getCurrencyCode()));
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        // A final divider closes the list under the amount row.
        detailsLayout.addView(subView, lparams);
    }

    /**
     * Builds the domestic rows: source account, recipient name, optional email, sort code, bank
     * account number, optional building society reference, optional payment reference, amount and
     * transfer method. Here the sort code row is always shown, whatever isSortCodeRequired
     * reports. transferMethod must be non-null.
     */
    private void buildUkLayout() {
        detailsLayout.removeAllViews();

        //set the view layout
        LinearLayout.LayoutParams lparams = null;
        LinearLayout.LayoutParams subLparams = null;
        LinearLayout.LayoutParams lparams2 = null;

        int margin = (int) getResources().getDimension(R.dimen._4sdp);
        lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(margin, margin, margin, margin);

        lparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLparams.setMargins(0, 0, (int) getResources().getDimension(R.dimen._5sdp), 0);

        View subView = null;
        LinearLayout subLayout = null;
        TextView subLabel = null;
        TextView subLabelValue = null;

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The same empty spacer row as in the None-region list.
        detailsLayout.addView(subLayout, lparams);

        //Payment from
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_FROM) + ":");
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(selectedAccount.getDisplayTitle());
        subLayout.addView(subLabelValue, lparams2);

        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //name
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(paymentInfo.getAccountHolderName());

        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //email
        if (paymentInfo.getRecipientEmailAddress() != null && !paymentInfo.getRecipientEmailAddress().isEmpty()) {
            // This block runs only when the email is non-null and non-empty, and it adds its
            // divider after the row. When the block is skipped, the divider already added after
            // the name separates the name from the sort code.
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_EMAIL));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getRecipientEmailAddress());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }

        //sort code
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(paymentInfo.getSortCode());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);
        //sort code

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //ac number
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_AC_NO));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The domestic list shows getBankAccountNumber, the field that submitPayment copies into
        // WithdrawalRequestInfo. It does not show the target account number used by the
        // None-region path.
        subLabelValue.setText(paymentInfo.getBankAccountNumber());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        //building society ref number
        if (paymentInfo.getBuildingSocietyReference() != null && !paymentInfo.getBuildingSocietyReference().isEmpty()) {
            // From here on, the optional rows add their divider before the row instead of after
            // it. Whichever of the building society and payment reference rows appear, each is
            // separated from its neighbors by exactly one divider, and the amount block's own
            // leading divider keeps the pattern.
            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getBuildingSocietyReference());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);
        }
        //building society ref number

        //payment reference
        if (paymentInfo.getReference() != null && !paymentInfo.getReference().isEmpty()) {
            // The payment reference row appears only when the reference is non-empty.
            // submitPayment copies the reference into the request whether or not it is empty.
            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getReference());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);
        }
        //payment reference

        //amount
        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(CurrencyFormatter.formatAmount(paymentInfo.getAmount().doubleValue(), selectedAccount.getCurrencyCode()));
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        // TRANSFER METHOD
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_TRANSFER_METHOD));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The text for this row comes from getWithdrawalTypeWithCharge, so a null transferMethod
        // fails here with a NullPointerException.
        subLabelValue.setText(transferMethod.getWithdrawalTypeWithCharge());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);
    }

    /**
     * Builds the international rows. Bank name, bank address, recipient name, email, recipient
     * address, amount and transfer method are always shown. Account number, sort code, IBAN, BIC,
     * NCC, the two reference rows and the contact row appear only when their value is non-null and
     * non-empty.
     */
    private void buildInternationalLayout() {
        detailsLayout.removeAllViews();

        //set the view layout
        LinearLayout.LayoutParams lparams = null;
        LinearLayout.LayoutParams subLparams = null;
        LinearLayout.LayoutParams lparams2 = null;

        int margin = (int) getResources().getDimension(R.dimen._4sdp);
        lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(margin, margin, margin, margin);

        lparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLparams.setMargins(0, 0, (int) getResources().getDimension(R.dimen._5sdp), 0);

        View subView = null;
        LinearLayout subLayout = null;
        TextView subLabel = null;
        TextView subLabelValue = null;

        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(subLayout, lparams);

        //Payment from
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_FROM) + ":");
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(selectedAccount.getDisplayTitle());
        subLayout.addView(subLabelValue, lparams2);

        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //bank name
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BANK_NAME));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // Bank name and bank address are added without a check, so an empty or null value gives a
        // row with a blank value.
        subLabelValue.setText(paymentInfo.getBankName());

        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //bank address
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // This label reuses the bank address hint string and appends a colon and a space itself.
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_HNT_BANK_ADDRESS) + ": ");
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(paymentInfo.getBankAddress());

        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //recipient name
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_NAME));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(paymentInfo.getAccountHolderName());

        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //Recipient email
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_RECIPIENT_EMAIL));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // Unlike the UK list, the email row is always added here, so a null or empty address gives
        // a row whose value is blank.
        subLabelValue.setText(paymentInfo.getRecipientEmailAddress());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //Their account number
        if (paymentInfo.getBankAccountNumber() != null && !paymentInfo.getBankAccountNumber().isEmpty()) {
            // The optional identifier blocks (account number, sort code, IBAN, BIC, NCC) each add
            // their divider after the row. Skipped blocks therefore leave no gap, and the divider
            // after the email still separates it from the next row shown.
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_AC_NUMBER));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getBankAccountNumber());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }
        //Their account number

        //sort code
        if (paymentInfo.getSortCode() != null && !paymentInfo.getSortCode().isEmpty()) {
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THIER_SORT_CODE));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getSortCode());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }
        //sort code

        //Iban
        if (paymentInfo.getIban() != null && !paymentInfo.getIban().isEmpty()) {
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_IBAN_NUMBER));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getIban());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }
        //Iban

        //BIC CODE
        if (paymentInfo.getBic() != null && !paymentInfo.getBic().isEmpty()) {
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BIC_CODE));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getBic());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }
        //BIC CODE

        //NCC CODE
        if (paymentInfo.getNcc() != null && !paymentInfo.getNcc().isEmpty()) {
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_NCC_CODE) + ":");
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getNcc());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }
        //NCC CODE

        //TheirAddress
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_THEIR_ADDRESS));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The recipient address row has no divider after it. Every block that can follow it adds
        // its own divider first, so the list stays evenly separated.
        subLabelValue.setText(paymentInfo.getAccountHolderAddress());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);
        //TheirAddress

        //ref
        if (paymentInfo.getBuildingSocietyReference() != null && !paymentInfo.getBuildingSocietyReference().isEmpty()) {
            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            // The label depends on isDirectDebit, which checks the withdraw methods listed for
            // selectedAccount. When it returns true, the direct-debit reference label with an
            // appended colon is used; otherwise the building society reference label is shown.
            subLabel.setText(isDirectDebit() ? ResourceHelper.getString(getResources(), R.string.DD_LBL_REFERENCE) + ":" : ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_BUILD_SOC_REF));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getBuildingSocietyReference());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);
        }
        //ref

        //payment reference
        if (paymentInfo.getReference() != null && !paymentInfo.getReference().isEmpty()) {
            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_REF));
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getReference());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);
        }
        //payment reference

        //amount
        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_AMOUNT));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(CurrencyFormatter.formatAmount(paymentInfo.getAmount().doubleValue(), selectedAccount.getCurrencyCode()));
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        // TRANSFER METHOD
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        subLabel = new TextView(getContext());
        subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_TRANSFER_METHOD));
        subLayout.addView(subLabel, subLparams);

        subLabelValue = new TextView(getContext());
        subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        subLabelValue.setText(transferMethod.getWithdrawalTypeWithCharge());
        subLayout.addView(subLabelValue, lparams2);
        detailsLayout.addView(subLayout, lparams);

        subView = new LinearLayout(getContext());
        subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
        ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

        detailsLayout.addView(subView, lparams);

        //daytime contact number
        if (paymentInfo.getRecipientName() != null && !paymentInfo.getRecipientName().isEmpty()) {
            // The row labelled as daytime contact number shows getRecipientName, the same value
            // that submitPayment sends as the daytime contact number. It is the last block and
            // adds its own divider after the row, so the list ends with a divider whether or not
            // the row appears.
            subLayout = new LinearLayout(getContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            subLabel = new TextView(getContext());
            subLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_DAYTIME_CONTACT_NO) + ":");
            subLayout.addView(subLabel, subLparams);

            subLabelValue = new TextView(getContext());
            subLabelValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            subLabelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
            subLabelValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            subLabelValue.setText(paymentInfo.getRecipientName());
            subLayout.addView(subLabelValue, lparams2);
            detailsLayout.addView(subLayout, lparams);

            subView = new LinearLayout(getContext());
            subView.setBackgroundResource(R.drawable.bottom_corner_dark_colored);
            ((LinearLayout) subView).setOrientation(LinearLayout.HORIZONTAL);

            detailsLayout.addView(subView, lparams);
        }
    }

    /**
     * Builds the request for the current paymentType and starts the matching background task. The
     * None code sends a PaymentRequest2 through TransferTask; every other value sends a
     * WithdrawalRequestInfo through PaymentTask.
     */
    private void submitPayment() {
        try {
            // The true argument is passed straight to getBankingRequests. A null service ends the
            // method with no progress indicator and no message.
            BankingRequests service=getApp().getBankingRequests(true);
            if (service == null) return;

            if (paymentType == AppConstants.BankRegion.None.getCode()) {
                PaymentRequest2 payment=new PaymentRequest2();

                payment.setCurrencyCode(selectedAccount.getCurrencyCode());
                payment.setFromAccountNumber(selectedAccount.getAccountNumberText(false));
                // The target number goes through AppUtils.padWithZeros with the argument 8 before
                // sending, while the screen showed it as stored.
                payment.setToAccountNumber(AppUtils.padWithZeros(8, paymentInfo.getTargetAccountNumber()));
                payment.setAmount(paymentInfo.getAmount());
                payment.setToSortCode(paymentInfo.getSortCode());

                // The user id is stored on paymentInfo, not on the request. It must be set before
                // execute, because the task later hands paymentInfo to the service along with the
                // request.
                paymentInfo.setUserId(Integer.valueOf(getApp().getCardHolderId()));
                // The request is wrapped in a typed PaymentRequest2 array, so the raw varargs
                // execute receives that array as its whole parameter array. This is what lets
                // doInBackground cast it back to PaymentRequest2[].
                new TransferTask(service).execute(new PaymentRequest2[]{payment});
            }
            else {
                // One request type serves both the UK and the International layouts. Every field
                // is copied whatever the region, so values such as the building society reference
                // or the email are sent as paymentInfo holds them, null included.
                WithdrawalRequestInfo withdrawalInfo = new WithdrawalRequestInfo();

                withdrawalInfo.setAccountNumber(selectedAccount.getAccountNumberText(false));
                withdrawalInfo.setBankAccountNumber(paymentInfo.getBankAccountNumber());
                withdrawalInfo.setBuildingSocietyReference(paymentInfo.getBuildingSocietyReference());
                // The amount travels as a double here, while the PaymentRequest2 path passes
                // paymentInfo.getAmount() unchanged.
                withdrawalInfo.setWithdrawalAmount(paymentInfo.getAmount().doubleValue());
                // The withdrawal date is the device's current time at the moment confirm is
                // tapped.
                withdrawalInfo.setWithdrawalDate(new Date());
                withdrawalInfo.setRecipientEmailAddress(paymentInfo.getRecipientEmailAddress());

                // The method id is sent as a string. A null transferMethod or a null id throws
                // NullPointerException before any task starts, and neither catch below handles
                // that exception.
                withdrawalInfo.setWithdrawalType(transferMethod.getWithdrawMethodId().toString());
                withdrawalInfo.setReferenceNumber(paymentInfo.getReference());
                withdrawalInfo.setCountry(paymentInfo.getCountry());
                // The daytime contact number comes from getRecipientName, the same value the
                // International list shows under the daytime contact label.
                withdrawalInfo.setDayTimeContactNumber(paymentInfo.getRecipientName());

                paymentInfo.setUserId(Integer.valueOf(getApp().getCardHolderId()));

                // Typed WithdrawalRequestInfo array, for the same cast reason as the transfer
                // branch.
                new PaymentTask(service).execute(new WithdrawalRequestInfo[]{withdrawalInfo});
            }
        }
        catch (ServiceException ex) {
            // Service errors are shown as a message on the home activity.
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        }
        catch (SessionException ex) {
            // An expired session goes to the app-wide handler instead of being shown as an error.
            getApp().onSessionExpired();
        }
    }

    /**
     * Only inflates and returns the layout; view lookup and styling happen in setupView.
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from the container, so container must be non-null when this runs.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_payment_detail, container, false);
        return rootView;
    }

    /**
     * Returns true as soon as any withdraw method listed for selectedAccount has id 11, 12 or 15.
     * A null list, an empty list, or a list with none of those ids gives false. Each id is
     * compared with an int literal, so a boxed id is unboxed and a null id would throw
     * NullPointerException.
     */
    private boolean isDirectDebit() {
        ArrayList<WithdrawMethod> list= getApp().getWithdrawMethods(selectedAccount);

        if(list != null) {
            for(WithdrawMethod method: list) {
                if(method.getWithdrawMethodId() == 11 || method.getWithdrawMethodId() == 12 || method.getWithdrawMethodId() == 15)
                    return true;
            }
        }

        return false;
    }

    /**
     * Chooses both the builder in bindViews and the request kind in submitPayment. Set it before
     * the view is set up, because bindViews reads it only at that point.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Styles the header, then calls bindViews before onSelectionStarted, because
     * onSelectionStarted registers listeners on buttons that bindViews looks up. The title text
     * set here is replaced inside bindViews; only the typeface and size set here remain.
     */
    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        //configure the title
        titleView5 = (TextView) rootView.findViewById(R.id.txt_help_top);
        titleView5.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));
        titleView5.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_REQUEST_TITLE));

        bindViews(rootView);
        onSelectionStarted();
    }

    /**
     * Stores the given reference. Later changes to the same object, including the user id set in
     * submitPayment, are part of what the tasks send.
     */
    public void setPaymentInfo(TransferAccount paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Required before setup for the UK and International types, whose layouts and withdrawal
     * request read it.
     */
    public void setTransferMethod(WithdrawMethod transferMethod) {
        this.transferMethod = transferMethod;
    }

    /**
     * Nothing is loaded here; everything the screen shows arrives through the setters before the
     * view is set up.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Back pops the fragment back stack and confirm calls submitPayment. Any other view that
     * reaches this listener is ignored.
     */
    @Override
    public void onClick(View view) {
        if(view.equals(backButton))
            getFragmentManager().popBackStack();
        else if(view.equals(confirmButton))
            submitPayment();
    }

    /**
     * Sends the withdrawal request built for the non-None payment types. The constructor runs on
     * the caller's thread and shows the progress indicator, doInBackground calls the service, and
     * onPostExecute reacts to the result on the main thread. The task is also the OTP listener
     * when the service asks for strong authentication.
     */
    private class PaymentTask extends AsyncTask implements OtpResultListener {
        BankingRequests service = null;

        PaymentTask(BankingRequests service) {
            // Progress starts at construction, before execute, so the task must hide it on
            // completion. handleResponse hides it for both null and non-null results.
            getApp().showProgress((Context) getApp().getHomeActivity());
            this.service = service;
        }

        /**
         * Returns the service result, or null when building or reading the JSON fails.
         */
        protected ApiResult requestPayment(WithdrawalRequestInfo... data) {
            ApiResult response = null;

            try {
                // Reads the outer paymentInfo field on the background thread. Only the first
                // element of the request array is sent.
                response = service.bankSetupAndWithdraw(paymentInfo, data[0]);
            } catch (JSONException ex) {
                // A JSONException goes to the app's handler and leaves response null.
                // handleResponse then only hides the progress indicator.
                getApp().handleException(ex);
            }

            return response;
        }

        /**
         * Success with the SCA index and SCA info opens the OTP dialog with this task as its
         * listener. Success with an empty code shows the processing confirmation, and success with
         * a non-empty code shows that code as a message. A failure ends the session only when its
         * message equals sessionEndedCode as text; for example, a code of 5 is compared with the
         * string "5". Other failures show nothing.
         */
        protected void handleResponse(ApiResult response) {
            // A null result returns early, so hideProgress is called here because the call at the
            // end of the method is skipped.
            if (response == null) { getApp().hideProgress(); return; }
            if (response.isSuccess()) {
                // Both conditions are required. The SCA index without ScaInfo falls through to the
                // code check below.
                if(response.getIndex() == BankingRequests.scaRequiredCode && response.getScaInfo() != null)
                    showOtpDialog(this, response.getScaInfo());
                else if(response.getCode().isEmpty()) AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REQUEST_BEING_PROCESSED),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Navigation home happens only when the confirmation dialog's
                                // click listener fires, not when the dialog is first shown.
                                getApp().navigateHome();
                            }
                        });
                else AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
            } else if ((BankingRequests.sessionEndedCode + "").equals(response.getMessage()))
                getApp().onSessionExpired();

            // Runs after every non-null outcome, including the OTP branch, so the progress
            // indicator is gone while the OTP dialog is open.
            getApp().hideProgress();
        }

        /**
         * Listener method for the OTP dialog that handleResponse opens with this task. The status
         * string is not examined, so every result shows the same processing confirmation and then
         * goes home.
         */
        @Override
        public void onResult(String status) {
            AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REQUEST_BEING_PROCESSED),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().navigateHome();
                        }
                    });
        }

        /**
         * The cast works because submitPayment passes a WithdrawalRequestInfo[] as the whole
         * varargs array. Had execute received separate arguments, the raw AsyncTask would build a
         * plain Object[] and this cast would throw ClassCastException.
         */
        @Override
        protected Object doInBackground(Object[] data) {
            return requestPayment((WithdrawalRequestInfo[]) data);
        }

        /**
         * Runs on the main thread, so the dialog, message and navigation calls in handleResponse
         * happen there.
         */
        @Override
        protected void onPostExecute(Object response) {
            handleResponse((ApiResult) response);
        }
    }

    /**
     * Same life cycle and result handling as PaymentTask, but for the None-region path. It sends a
     * PaymentRequest2 through thirdPartySetupAndTransfer.
     */
    private class TransferTask extends AsyncTask implements OtpResultListener {
        BankingRequests service = null;

        TransferTask(BankingRequests service) {
            // As in PaymentTask, progress appears when the task is created in submitPayment,
            // before any background work starts.
            getApp().showProgress((Context) getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult requestTransfer(PaymentRequest2... data) {
            ApiResult response = null;

            try {
                // Pairs the shared paymentInfo, whose user id submitPayment has just set, with
                // only the first request element.
                response =service.thirdPartySetupAndTransfer(paymentInfo, data[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return response;
        }

        /**
         * Same rules as PaymentTask.handleResponse. The two copies stay consistent only if a
         * change to one is also made to the other.
         */
        protected void handleResponse(ApiResult response) {
            if (response == null) { getApp().hideProgress(); return; }
            if (response.isSuccess()) {
                // A success that needs strong authentication opens the OTP dialog instead of the
                // confirmation; the confirmation then comes from onResult.
                if(response.getIndex() == BankingRequests.scaRequiredCode && response.getScaInfo() != null)
                    showOtpDialog(this, response.getScaInfo());
                else if(response.getCode().isEmpty()) AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REQUEST_BEING_PROCESSED),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getApp().navigateHome();
                            }
                        });
                else AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
            } else if ((BankingRequests.sessionEndedCode + "").equals(response.getMessage()))
                getApp().onSessionExpired();

            getApp().hideProgress();
        }

        /**
         * OTP listener method for this task; it ignores the status and shows the same confirmation
         * as a direct success.
         */
        @Override
        public void onResult(String status) {
            AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_REQUEST_BEING_PROCESSED),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().navigateHome();
                        }
                    });
        }

        @Override
        protected Object doInBackground(Object[] data) {
            // This cast matches the PaymentRequest2[] that submitPayment builds for this task.
            return requestTransfer((PaymentRequest2[]) data);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResponse((ApiResult) response);
        }
    }
}
