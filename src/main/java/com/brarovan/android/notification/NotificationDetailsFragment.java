/*
 * Shows one money transfer from a notification and lets the user act on it: for a request to pay,
 * it offers pay, reject or cancel; for incoming money, it offers choosing a receiving account and
 * confirming. setMoneyRequest must supply the transfer before setupView runs, because setupView
 * reads it to pick which accounts to list. setupView chooses the working account into
 * selectedAccount, then builds the rows for the transfer's mode. Each action builds a
 * MoneyRequestInfo and hands it to an AsyncTask, which calls BankingRequests off the UI thread and
 * then shows a message, an OTP dialog or closes the fragment.
 */
package com.brarovan.android.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyRequestInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.enums.AppConstants.TransactionType;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpDialog.OtpResultListener;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class NotificationDetailsFragment extends BaseAccountFragment implements View.OnClickListener {

    /**
     * Context of the parent container, captured in onCreateView; onClick uses it to inflate the
     * reject-reason layout, so it is only set once the view has been created.
     */
    Context context = null;
    View rootView = null;

    /**
     * Title at the top of the screen; setupView finds it and gives it a default title, and both
     * show methods overwrite it, so it must be found before setupViews runs.
     */
    TextView titleView4 = null;
    ScrollView detailsScrollView = null;
    /**
     * Holds the generated detail rows; each show method clears it before adding its own rows.
     */
    LinearLayout detailsContainer = null;
    /**
     * Only one of the two bottom bars is visible at a time: the request view shows
     * requestedBottomView and the received view shows receivedBottomView.
     */
    LinearLayout requestedBottomView = null;
    LinearLayout receivedBottomView = null;

    Button cancelButton = null;
    Button payButton = null;
    Button rejectButton = null;
    Button cancelRequestButton = null;
    Button confirmButton = null;

    /**
     * Transfer being shown, set directly or through setMoneyRequest. Every action reads its
     * transaction reference id, so it must be non-null before any button is pressed.
     */
    public MoneyTransfer moneyRequest = null;

    EditText selectAccountInput = null;
    ImageButton selectAccountButton = null;
    /**
     * Row holding the account input and its button; setupViews detaches it from the inflated
     * layout so showReceiveMoneyDetails can re-add it beside its label.
     */
    LinearLayout selectAccountLayout = null;

    /**
     * Display labels for the account list dialog, built in the same order as accounts so a picked
     * index maps straight to the matching entry in accounts.
     */
    ArrayList accountLabels = null;
    /**
     * AccountInfo entries allowed for the current transaction type, loaded in setupView; the list
     * is raw, so every read casts the element.
     */
    ArrayList accounts = null;

    /**
     * Finds and styles the fixed views, then fills in the details for the transfer's mode. It
     * relies on setupView having already found titleView4 and chosen selectedAccount, because both
     * show methods use them.
     */
    private void setupViews (View view) {

        detailsScrollView = (ScrollView) view.findViewById(R.id.ntf_scr_Details);
        detailsContainer = (LinearLayout) view.findViewById(R.id.ntf_lnr_Details);
        receivedBottomView = (LinearLayout) view.findViewById(R.id.ntf_recieved_bottomView);
        requestedBottomView = (LinearLayout) view.findViewById(R.id.ntf_requested_bottomView);
        //Cancel Button

        cancelButton = (Button) view.findViewById(R.id.ntf_requested_btnBack);
        // Each button gets the regular font, its localized label and the size from the
        // button_text_size integer resource, applied in dip units.
        cancelButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cancelButton.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_BTN_CANCEL));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        payButton = (Button) view.findViewById(R.id.ntf_requested_btnPay);
        payButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        payButton.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_BTN_PAY));
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        rejectButton = (Button) view.findViewById(R.id.ntf_requested_btnReject);
        rejectButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        rejectButton.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_BTN_REJECT));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        cancelRequestButton = (Button) view.findViewById(R.id.ntf_requested_btnCancel);
        cancelRequestButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        // Uses the same label as cancelButton, and onClick treats both alike by closing the
        // fragment.
        cancelRequestButton.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_BTN_CANCEL));
        cancelRequestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        confirmButton = (Button) view.findViewById(R.id.ntf_requested_btnConfirm);
        confirmButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        confirmButton.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_BTN_CONFIRM));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        //SelectAccounts
        selectAccountLayout = (LinearLayout) view.findViewById(R.id.ntf_lnrSelectAccount);
        selectAccountInput = (EditText) view.findViewById(R.id.ntf_txtSelectAccount);
        selectAccountInput.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        selectAccountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        selectAccountInput.setTextColor(getResources().getColor(R.color.APPLICATION_TF_TEXT_COLOR));
        selectAccountInput.setText("");
        selectAccountInput.setHint(ResourceHelper.getString(getResources(), R.string.SR_HNT_SELECT_ACCOUNT));
        // Not focusable, so the field cannot be typed into and a tap only reaches onClick, which
        // opens the account list dialog instead.
        selectAccountInput.setFocusable(false);
        selectAccountInput.setOnClickListener(this);
        selectAccountInput.setVisibility(View.VISIBLE);
        selectAccountButton = (ImageButton) view.findViewById(R.id.ntf_btnSelectAccount);
        selectAccountButton.setOnClickListener(this);
        // After this, the row is detached from its inflated parent. A View can have only one
        // parent, so the later addView in showReceiveMoneyDetails would throw
        // IllegalStateException if it were still attached. In request mode it is never re-added,
        // so no account picker shows there.
        selectAccountButton.setVisibility(View.VISIBLE);
        ((ViewGroup)selectAccountLayout.getParent()).removeView(selectAccountLayout);

        // Without a transfer there is nothing to show, so the fragment closes itself; setupView
        // still goes on to call setClickListeners afterwards.
        if (moneyRequest == null) {

            getApp().closeFragment(this);
        } else {

            // isSendMoney picks the received-money layout, where the user chooses an account and
            // confirms; any other transfer is shown as a request to pay.
            if (moneyRequest.isSendMoney()) {
                showReceiveMoneyDetails();
            } else {
                showRequestMoneyDetails();
            }
        }
    }

    /**
     * Wires the five action buttons to onClick; the account input and its button were already
     * wired in setupViews.
     */
    private void setClickListeners () {
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelRequestButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    /**
     * Builds the received-money view: a header with the reference, then rows for the sender,
     * reason, amount and expiry, an optional message, and a final row pairing a label with the
     * account selector. All detail rows share one LayoutParams with equal margins of the _5sdp
     * dimension on every side.
     */
    private void showReceiveMoneyDetails () {

        titleView4.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_RECIEVE_MONEY));
        // Clearing first means running this again does not stack a second copy of the rows.
        detailsContainer.removeAllViews();
        requestedBottomView.setVisibility(View.GONE);
        receivedBottomView.setVisibility(View.VISIBLE);
        int gapMargin = (int) getResources().getDimension(R.dimen._5sdp);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(gapMargin, gapMargin, gapMargin, gapMargin);
        TextView requestHeadder = new TextView(getContext());
        // setBackground only exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            requestHeadder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        } else {
            requestHeadder.setBackground(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        }
        requestHeadder.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_RECIEVE_MONEY_DETAILS, moneyRequest.getReference()));
        requestHeadder.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        requestHeadder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        requestHeadder.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        detailsContainer.addView(requestHeadder, lp);

        // The transfer's currency code is mapped through LookupTables to a numeric code, which
        // CurrencyFormatter takes alongside the amount converted with intValue.
        String amountText = CurrencyFormatter.formatAmount(moneyRequest.getAmount().intValue(), LookupTables.getCurrencyNumericCode(moneyRequest.getCurrencyCode()));

        TextView lblSentFrom = new TextView(getContext());
        lblSentFrom.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_FROM, moneyRequest.getFromUserName()));
        lblSentFrom.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblSentFrom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblSentFrom.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblSentFrom, lp);

        // The reason code is shown through the expense category names here, while the request view
        // looks up its type among the income category names.
        String strReason = LookupTables.getExpenseCategoryName(moneyRequest.getReason());
        TextView lblReason = new TextView(getContext());
        lblReason.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_REASON, strReason));
        lblReason.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblReason.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblReason.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblReason, lp);

        TextView lblAmount = new TextView(getContext());
        lblAmount.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_AMOUNT_VALUE, amountText));
        lblAmount.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblAmount.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblAmount, lp);

        TextView lblExpiry = new TextView(getContext());
        lblExpiry.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_DETAIL_EXPIRY_DATE, AppUtils.formatDate(moneyRequest.getExpiryDate(), "dd-MM-yyyy")));
        lblExpiry.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        lblExpiry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblExpiry.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        detailsContainer.addView(lblExpiry, lp);

        // The message rows appear only when the message is non-null and non-empty; the first row
        // names the sender, and the message text goes in its own row below.
        if (moneyRequest.getMessage() != null && !moneyRequest.getMessage().isEmpty()) {

            TextView lblMessage = new TextView(getContext());
            lblMessage.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_LEFT_MESSAGE, moneyRequest.getFromUserName()));
            lblMessage.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            lblMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            lblMessage.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            detailsContainer.addView(lblMessage, lp);

            TextView txtMessage = new TextView(getContext());
            txtMessage.setText(moneyRequest.getMessage());
            txtMessage.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            txtMessage.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            detailsContainer.addView(txtMessage, lp);
        }

        // Each child gets width 0 and weight 1 against a weight sum of 2, so the label and the
        // selector split the row in half; in a 300 px row, each gets 150 px.
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        labelLp.setMargins(0, 0, 0, 0);
        LinearLayout temp = new LinearLayout(getContext());
        temp.setGravity(Gravity.CENTER_VERTICAL);
        temp.setOrientation(LinearLayout.HORIZONTAL);
        temp.setWeightSum(2);
        TextView lblSelectAccount = new TextView(getContext());
        lblSelectAccount.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_SELECT_ACCOUNT_TO_RECIEVE));
        lblSelectAccount.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblSelectAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblSelectAccount.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        temp.addView(lblSelectAccount, labelLp);
        selectAccountLayout.setVisibility(View.VISIBLE);
        selectAccountButton.setVisibility(View.VISIBLE);
        selectAccountInput.setVisibility(View.VISIBLE);
        // Prefills the field with the account chosen in setupView, so a user who never opens the
        // list confirms into that account.
        selectAccountInput.setText(selectedAccount.getDisplayAccountNumber());
        temp.addView(selectAccountLayout, labelLp);

        LinearLayout.LayoutParams layoutTemp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutTemp.setMargins(gapMargin, gapMargin, gapMargin, gapMargin);


        detailsContainer.addView(temp, layoutTemp);
    }

    /**
     * Builds the payment-request view in three header-led sections. The first holds who asks for
     * how much, when it was requested and the expiry. The second holds an optional description,
     * the amount and the total. The third holds the request type. The account selector is not
     * added here, so paying uses whichever selectedAccount setupView chose.
     */
    private void showRequestMoneyDetails () {
        titleView4.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_MONEY_REQUEST));
        detailsContainer.removeAllViews();
        requestedBottomView.setVisibility(View.VISIBLE);
        receivedBottomView.setVisibility(View.GONE);
        int gapMargin = (int) getResources().getDimension(R.dimen._5sdp);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(gapMargin, gapMargin, gapMargin, gapMargin);
        TextView reqHeadder = new TextView(getContext());
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            reqHeadder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        } else {
            reqHeadder.setBackground(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        }
        reqHeadder.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_PAYMENT_REQUEST, moneyRequest.getReference()));
        reqHeadder.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        reqHeadder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        reqHeadder.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        detailsContainer.addView(reqHeadder, lp);

        String amountText = CurrencyFormatter.formatAmount(moneyRequest.getAmount().intValue(), LookupTables.getCurrencyNumericCode(moneyRequest.getCurrencyCode()));

        TextView lblPayRequest = new TextView(getContext());
        lblPayRequest.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_REQUEST_PAYMENT, moneyRequest.getFromUserName(), amountText));
        lblPayRequest.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblPayRequest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblPayRequest.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblPayRequest, lp);

        TextView txtRequestedOn = new TextView(getContext());
        // The same timestamp is formatted twice, once with the date pattern and once with the time
        // pattern, filling the string's two placeholders.
        txtRequestedOn.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_MONEY_REQUEST_ON,
                AppUtils.formatDate(moneyRequest.getRequestedOn(), "dd-MM-yyyy"),
                AppUtils.formatDate(moneyRequest.getRequestedOn(), "hh:mm a")));
        txtRequestedOn.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        txtRequestedOn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        txtRequestedOn.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(txtRequestedOn, lp);

        TextView lblExpiry = new TextView(getContext());
        lblExpiry.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_DETAIL_EXPIRY_DATE, AppUtils.formatDate(moneyRequest.getExpiryDate(), "dd-MM-yyyy")));
        lblExpiry.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblExpiry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblExpiry.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblExpiry, lp);

        TextView requestHeadder = new TextView(getContext());
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            requestHeadder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        } else {
            requestHeadder.setBackground(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        }
        requestHeadder.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_YOUR_ORDER));
        requestHeadder.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        requestHeadder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        requestHeadder.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        detailsContainer.addView(requestHeadder, lp);

        // Like the received view, the description row is added only for a non-null, non-empty
        // message.
        if (moneyRequest.getMessage() != null && !moneyRequest.getMessage().isEmpty()) {

            TextView txtMessage = new TextView(getContext());
            txtMessage.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_DESCRIPTION, moneyRequest.getMessage()));
            txtMessage.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
            txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
            txtMessage.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
            detailsContainer.addView(txtMessage, lp);
        }

        TextView lblAmount = new TextView(getContext());
        lblAmount.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_AMOUNT, amountText));
        lblAmount.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblAmount.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblAmount, lp);

        // The total uses the same currency lookup as the amount above, but it is passed to the
        // formatter via longValue.
        String totalAmountText = CurrencyFormatter.formatAmount(moneyRequest.getTotalAmount().longValue(), LookupTables.getCurrencyNumericCode(moneyRequest.getCurrencyCode()));

        TextView lblTotalAmount = new TextView(getContext());
        lblTotalAmount.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_TOTAL_AMOUNT, totalAmountText));
        lblTotalAmount.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblTotalAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblTotalAmount.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblTotalAmount, lp);

        TextView requestedAdditionalHeader = new TextView(getContext());
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            requestedAdditionalHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        } else {
            requestedAdditionalHeader.setBackground(getResources().getDrawable(R.drawable.bottom_corner_dark_colored));
        }
        requestedAdditionalHeader.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_ADDITIONAL_INFO, moneyRequest.getReference()));
        requestedAdditionalHeader.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        requestedAdditionalHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        requestedAdditionalHeader.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        detailsContainer.addView(requestedAdditionalHeader, lp);

        // The request type is looked up among the income category names and shown as the reason
        // type.
        String strReason = LookupTables.getIncomeCategoryName(moneyRequest.getRequestType());
        TextView lblType = new TextView(getContext());
        lblType.setText(ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_REASON_TYPE, strReason));
        lblType.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        lblType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblType.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        detailsContainer.addView(lblType, lp);

    }

    /**
     * Starts paying the request from selectedAccount. A null client from getBankingRequests(true)
     * means nothing is sent. A ServiceException raised while getting the client is shown as a
     * message, and a SessionException ends the session. Once started, the task reports its own
     * outcome.
     */
    public void onSelectionStarted () {

        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {

                MoneyRequestInfo data = new MoneyRequestInfo();
                data.setSchemeCode(ApiConfig.getSchemeCode());
                data.setTransactionReferenceId(moneyRequest.getTransactionReferenceId());
                data.setPayerAccountNumber(selectedAccount.getAccountNumberText(false));
                data.setDeliveryAddressId(1);
                data.setPayerSortCode(selectedAccount.getSortCode());
                // Wrapping data in a MoneyRequestInfo[] matters. Passed to the raw varargs
                // execute, that array becomes params itself, so the cast to MoneyRequestInfo[] in
                // doInBackground succeeds. A plain Object[] holding data would fail that cast with
                // ClassCastException.
                new PayRequestTask(apiClient).execute(new MoneyRequestInfo[]{data});
            }

        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Receives the inflated root, finds the title and picks the working account, and only then
     * builds the views, because setupViews and the show methods read titleView4 and
     * selectedAccount.
     */
    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        titleView4 = (TextView) rootView.findViewById(R.id.txt_help_top);
        titleView4.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        titleView4.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_REQUEST_TITLE));

        accountLabels = new ArrayList();

        // Keeps an account already set on the fragment and falls back to the app's selected
        // account only when none is set.
        if (selectedAccount == null) {
            selectedAccount = getApp().getSelectedAccount();
        }

        // Incoming money lists accounts that may receive money; every other case, including a null
        // transfer, lists accounts that may pay a request.
        int accountQueryCode = (moneyRequest != null && moneyRequest.isSendMoney()) ? TransactionType.ReceiveMoney.getCode() : TransactionType.PayRequestMoney.getCode();

        accounts = getApp().getAccountsForTransaction(accountQueryCode);
        for (int i = 0; i < accounts.size(); i++) {

            AccountInfo temp = (AccountInfo) accounts.get(i);
            accountLabels.add(temp.getDisplayAccountNumber());
        }
        // If the current account is not allowed for this transaction type, the first allowed
        // account replaces it: with allowed accounts [A, B] and current account C, C becomes A.
        // With no allowed accounts, the current one stays.
        if (!getApp().isAccountAllowed(accountQueryCode, selectedAccount)) {

            if (accounts.size() > 0) {
                selectedAccount = (AccountInfo) accounts.get(0);
            }
        }
        // setupViews may close the fragment when moneyRequest is null; the listeners are attached
        // either way.
        setupViews(rootView);
        setClickListeners();
    }

    /**
     * Must be called before the view is set up; setupView and setupViews read the transfer once
     * and do not rebuild if it changes later.
     */
    public void setMoneyRequest (MoneyTransfer obj) {
        moneyRequest = obj;
    }

    /**
     * Dispatches by comparing the clicked view with each stored widget; any other view falls
     * through with no effect.
     */
    @Override
    public void onClick(View view) {

        if (view.equals(cancelButton) || view.equals(cancelRequestButton)) {
            getApp().closeFragment(this);
        } else if (view.equals(payButton)) {

            onSelectionStarted();
        } else if (view.equals(rejectButton)) {

            // The dialog body is inflated with the context saved in onCreateView and no parent,
            // then handed to showCustomDialog as its custom content.
            View layout = LayoutInflater.from(context).inflate(R.layout.alert_description_edittext, null);
            // Final so the OK listener can read the typed reason at the moment OK is pressed
            // rather than when the dialog opens.
            final EditText rejectDesc = (EditText) layout.findViewById(R.id.alert_txtDescription);
            rejectDesc.setHint(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_HNT_REJECT_DESC));

            AppUtils.showCustomDialog(
                    getActivity(),
                    "",
                    ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_REJECT_DESC_TITLE),
                    ResourceHelper.getString(getResources(), R.string.COMMON_BTN_OK),
                    ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The text is sent as typed; an empty reason is passed on unchanged.
                            rejectRequest(rejectDesc.getText().toString());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    layout
            );

        } else if (view.equals(confirmButton)) {

            applyMenuTarget();
        } else if (view.equals(selectAccountInput) || view.equals(selectAccountButton)) {

            // accountLabels and accounts share one order, so the clicked index which selects the
            // matching AccountInfo.
            AppUtils.showListDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SR_HNT_SELECT_ACCOUNT), accountLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    selectedAccount = (AccountInfo) accounts.get(which);
                    selectAccountInput.setText(selectedAccount.getDisplayAccountNumber());
                }
            });

        }
    }

    /**
     * Rejects the request with the given reason, sending the payer account and sort code from
     * selectedAccount. Errors while getting the client are handled as in onSelectionStarted, and
     * RejectRequestTask reports the result.
     */
    public void rejectRequest (String reason) {

        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {

                MoneyRequestInfo data = new MoneyRequestInfo();
                data.setTransactionReferenceId(moneyRequest.getTransactionReferenceId());
                data.setPayerAccountNumber(selectedAccount.getAccountNumberText(false));
                data.setDeliveryAddressId(1);
                data.setRejectReason(reason);
                data.setPayerSortCode(selectedAccount.getSortCode());
                new RejectRequestTask(apiClient).execute(new MoneyRequestInfo[]{data});
            }

        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Nothing to load here: everything shown comes from the transfer set through setMoneyRequest.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Inflates the layout without attaching it, since the container attaches the returned view,
     * and saves the parent's context for the reject dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle saved) {
        this.context = parent.getContext();
        this.rootView = inflater.inflate(R.layout.fragment_notification_details, parent, false);
        return rootView;
    }

    /**
     * Pays a money request and asks for an OTP when the server requires one.
     */
    private class PayRequestTask extends AsyncTask implements OtpResultListener {

        /**
         * Client obtained on the UI thread before execute; the background call uses it directly.
         */
        BankingRequests apiClient = null;

        /**
         * Runs on the calling thread, so the progress indicator appears before the background work
         * starts; handleResult hides it again.
         */
        public PayRequestTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            apiClient = client;
        }

        /**
         * Runs on the background thread and pays only the first element. A JSONException is passed
         * to handleException and leaves the result null, which handleResult treats as neither
         * success nor session end.
         */
        protected ApiResult callApi(MoneyRequestInfo... data) {
            ApiResult result = null;

            try {
                result = this.apiClient.payMoneyRequest(data[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        /**
         * Runs on the UI thread. A success with a non-empty code shows that code as a message. A
         * success without a code opens the OTP dialog when the index equals scaRequiredCode and a
         * ScaInfo response is present. Otherwise it shows the success dialog, which closes the
         * fragment. A failure whose message equals sessionEndedCode as decimal text ends the
         * session.
         */
        protected void handleResult(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode() != null && !result.getCode().isEmpty()) {

                    if (result.getCode() != null && !result.getCode().isEmpty()) {

                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                } else {

                    if (result.getIndex() == BankingRequests.scaRequiredCode && result.getResponse() != null) {

                        showOtpDialog(this, (ScaInfo) result.getResponse());
                    } else {

                        AppUtils.showConfirmDialog(
                                getApp().getHomeActivity(),
                                "",
                                ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_PAY_SUCCESS, moneyRequest.getReference()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        getApp().closeFragment(NotificationDetailsFragment.this);
                                    }
                                }
                        );
                    }
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {

                getApp().onSessionExpired();
            }
            // Progress is hidden on every path, including a null result, balancing the
            // showProgress call in the constructor.
            getApp().hideProgress();
        }

        protected void reportProgress(ApiResult... apiResults) {

        }

        /**
         * Called by the OTP dialog. The string is not inspected, and the same success dialog as
         * the direct path is shown, closing the fragment on OK.
         */
        @Override
        public void onResult(String result) {

            AppUtils.showConfirmDialog(
                    getApp().getHomeActivity(),
                    "",
                    ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_PAY_SUCCESS, moneyRequest.getReference()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            getApp().closeFragment(NotificationDetailsFragment.this);
                        }
                    }
            );
        }

        /**
         * Background entry point; params is the MoneyRequestInfo[] given to execute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return callApi((MoneyRequestInfo[]) params);
        }

        /**
         * Back on the UI thread with the value from doInBackground, which may be null.
         */
        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((ApiResult[]) values);
        }
    }

    /**
     * Follows the same flow as PayRequestTask but calls rejectMoneyRequest and has no OTP step; a
     * success without a code shows the reject confirmation, which closes the fragment.
     */
    private class RejectRequestTask extends AsyncTask {

        BankingRequests apiClient = null;

        public RejectRequestTask(BankingRequests client) {

            getApp().showProgress(getApp().getHomeActivity());
            apiClient = client;
        }

        protected ApiResult callApi(MoneyRequestInfo... data) {
            ApiResult result = null;

            try {
                result = this.apiClient.rejectMoneyRequest(data[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        /**
         * A non-empty code on success is shown as a message and the fragment stays open; a
         * session-ended failure ends the session, and progress is hidden on every path.
         */
        protected void handleResult(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode() != null && !result.getCode().isEmpty()) {

                    if (result.getCode() != null && !result.getCode().isEmpty()) {

                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                } else {

                    AppUtils.showConfirmDialog(
                            getApp().getHomeActivity(),
                            "",
                            ResourceHelper.getFormattedString(getResources(), R.string.NOTIFICATIONS_LBL_REJECT_SUCCESS, moneyRequest.getReference()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    getApp().closeFragment(NotificationDetailsFragment.this);
                                }
                            }
                    );
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {

                getApp().onSessionExpired();
            }
            getApp().hideProgress();
        }

        protected void reportProgress(ApiResult... apiResults) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callApi((MoneyRequestInfo[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((ApiResult[]) values);
        }
    }


    /**
     * Confirms incoming money into selectedAccount as the recipient, with automatic receiving
     * turned off for this request; ConfirmRequestTask reports the outcome.
     */
    public void applyMenuTarget() {

        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {

                MoneyRequestInfo data = new MoneyRequestInfo();
                data.setTransactionReferenceId(moneyRequest.getTransactionReferenceId());
                data.setRecipientAccountNumber(selectedAccount.getAccountNumberText(true));
                data.setApplyAutomaticallyReceive(false);
                data.setRecipientSortCode(selectedAccount.getSortCode());
                new ConfirmRequestTask(apiClient).execute(new MoneyRequestInfo[]{data});
            }

        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Follows the same flow as the other tasks but calls receiveMoney; a success without a code
     * closes the fragment at once, with no confirmation dialog.
     */
    private class ConfirmRequestTask extends AsyncTask {

        BankingRequests apiClient = null;

        public ConfirmRequestTask(BankingRequests client) {
            getApp().showProgress(getApp().getHomeActivity());
            apiClient = client;
        }

        protected ApiResult callApi(MoneyRequestInfo... data) {
            ApiResult result = null;

            try {
                result = this.apiClient.receiveMoney(data[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        protected void handleResult(ApiResult result) {

            // A non-empty code on success is shown as a message and keeps the fragment open, so
            // the user can pick another account and confirm again.
            if (result != null && result.isSuccess()) {
                if (result.getCode() != null && !result.getCode().isEmpty()) {

                    if (result.getCode() != null && !result.getCode().isEmpty()) {

                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                } else {

                    getApp().closeFragment(NotificationDetailsFragment.this);
                }
            } else if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())) {

                getApp().onSessionExpired();
            }
            getApp().hideProgress();
        }

        protected void reportProgress(ApiResult... apiResults) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callApi((MoneyRequestInfo[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((ApiResult[]) values);
        }
    }
}
