/*
 * Shows a confirmation screen for a send-money or request-money transfer, and submits it when the
 * user presses Continue. The transfer comes in through setTransfer, and the mode comes from the
 * "IsSendMoney" argument. bindViews closes the fragment when no transfer was set; otherwise
 * populateDetails builds the label/value rows in code. Continue starts SendMoneyTask or
 * RequestMoneyTask, which call BankingRequests in the background and handle the ApiResult on the
 * main thread. Any successful outcome, including one reached through the OTP dialog on the send
 * path, replaces this screen with SendReceiveSuccessFragment carrying a reference.
 */
package com.brarovan.android.sendreceive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class SendReceiveDetailFragment extends BaseAccountFragment implements OnClickListener {

    Context context = null;
    View rootView = null;

    TextView helpText = null;
    ScrollView detailsScroll = null;
    LinearLayout detailsLayout = null;
    LinearLayout bottomView = null;
    Button backButton = null;
    Button continueButton = null;

    /**
     * Has to be set through setTransfer before the view is set up. bindViews closes the fragment
     * while this is null, and every value row and both tasks read from it.
     */
    public MoneyTransfer transfer = null;
    /**
     * Read from the arguments in setupView. It picks the labels, the final help note and which
     * task Continue starts, and it is passed on to the success screen.
     */
    boolean isSendMoney = false;

    /**
     * Used only in the request-money help note. If setReference is never called it stays "", so
     * the bracket in the note begins with " - " directly.
     */
    String reference = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container is dereferenced here, so the fragment is expected to be inflated into a
        // parent view.
        context = container.getContext();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_send_receive_money_detail, container, false);
        return rootView;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        // getArguments() must not be null, so the fragment has to be created with a Bundle. A
        // missing key falls back to request-money mode.
        isSendMoney = getArguments().getBoolean("IsSendMoney", false);

        this.helpText = (TextView) view.findViewById(R.id.txt_help_top);
        this.helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        this.helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.help_text_size));
        // populateDetails overwrites this text, so it stays visible only when the fragment closes
        // for lack of a transfer.
        this.helpText.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_SENT_REQUEST_TITLE));

        // bindViews has to run before setListeners, because setListeners registers on the button
        // fields that bindViews fills.
        bindViews(view);
        setListeners();

    }

    private void bindViews(View view) {
        this.detailsScroll = view.findViewById(R.id.sr_scr_Details);
        this.detailsLayout = view.findViewById(R.id.sr_lnr_Details);
        this.bottomView = view.findViewById(R.id.sr_bottomView);

        this.backButton = view.findViewById(R.id.sr_btnBack);
        this.backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        this.backButton.setText(ResourceHelper.getString(getResources(), R.string.SR_BTN_BACK));
        this.backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));


        this.continueButton = view.findViewById(R.id.sr_btnContinue);
        this.continueButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        this.continueButton.setText(ResourceHelper.getString(getResources(), R.string.SR_BTN_CONFIRM));
        this.continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));


        // Without a transfer there is nothing to confirm. Closing the fragment here also keeps
        // populateDetails from dereferencing a null transfer.
        if(this.transfer == null)
            getApp().closeFragment(this);
        else
            this.populateDetails();

    }

    /**
     * Builds the success screen from the reference it receives plus the base arguments, adding
     * IsSendMoney so that screen uses the same wording for send or request.
     */
    private void showSuccess(String result)
    {

        SendReceiveSuccessFragment successFragment = new SendReceiveSuccessFragment();
        successFragment.setReference(result);

        Bundle bundle = this.buildArguments();
        // SendReceiveSuccessFragment.setupView reads this key, so leaving it out would always show
        // the request-money texts.
        bundle.putBoolean("IsSendMoney", isSendMoney);

        successFragment.setArguments(bundle);
        this.getApp().showFragment(successFragment, false);
    }
    private void setListeners()
    {
        this.continueButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    /**
     * Rebuilds detailsLayout in this order: heading, from row, to row, amount row, reason row,
     * then the description label and the message stacked at full width. It finally replaces the
     * help text. Each row splits the display width 40/60, so on a 1080-pixel-wide screen labels
     * get 432 px and values 648 px.
     */
    private void populateDetails()
    {
        this.helpText.setText(ResourceHelper.getString(getResources(), R.string.NOTIFICATIONS_LBL_RECIEVE_MONEY));

        // Clearing first means a second call does not append a second copy of every row.
        this.detailsLayout.removeAllViews();
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getApp());
        // The width comes from the whole display, not from detailsLayout's own measured width.
        int width =	displayMetrics.widthPixels;
        // The _5sdp dimension is converted to pixels and truncated to an int. It is then used as
        // the margin on all four sides of every child added below.
        int margin = (int)this.getResources().getDimension(R.dimen._5sdp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams((int)(width * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams((int)(width * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT );

        // These child-less horizontal layouts have WRAP_CONTENT height, so they add only their
        // margins and act as gaps between sections.
        LinearLayout lineView = new LinearLayout(this.getContext());
        lineView.setOrientation(LinearLayout.HORIZONTAL);
        this.detailsLayout.addView(lineView, params);

        TextView annotationText = new TextView(this.getContext());
        annotationText.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        annotationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.heading_text_size));
        annotationText.setTextColor(getResources().getColor(R.color.APP_LABEL_HEADER_TEXT_COLOR));
        annotationText.setText(this.isSendMoney ?  ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_MONEY_DETAIL) : ResourceHelper.getString(getResources(), R.string.SR_LBL_REQUEST_MONEY_DETAIL));

        this.detailsLayout.addView(annotationText, params);

        lineView = new LinearLayout(this.getContext());
        lineView.setOrientation(LinearLayout.HORIZONTAL);
        this.detailsLayout.addView(lineView, params);

        LinearLayout fromAccountLayout = new LinearLayout(this.getContext());
        fromAccountLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(this.getContext());
        labelView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        labelView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        labelView.setText(this.isSendMoney ? ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_FROM) : ResourceHelper.getString(getResources(), R.string.SR_LBL_REQUEST_FROM));

        fromAccountLayout.addView(labelView, labelParams);

        TextView valueView = new TextView(this.getContext());
        valueView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        valueView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        String value = "";
        // The from account is padded to the account_length resource with padWithZeros. " - " and
        // the sort code follow unless the sort code is empty or "000000". getFromSortCode() must
        // not return null, or isEmpty throws.
        if(this.transfer.getFromSortCode().isEmpty() || this.transfer.getFromSortCode().equalsIgnoreCase("000000"))
            value = AppUtils.padWithZeros(getResources().getInteger(R.integer.account_length), this.transfer.getFromAccountNumber());
        else
            value = AppUtils.padWithZeros(getResources().getInteger(R.integer.account_length), this.transfer.getFromAccountNumber()) + " - " + this.transfer.getFromSortCode();
        valueView.setText(value);
        fromAccountLayout.addView(valueView, valueParams);

        this.detailsLayout.addView(fromAccountLayout, params);

        LinearLayout toAccountLayout = new LinearLayout(this.getContext());
        toAccountLayout.setOrientation(LinearLayout.HORIZONTAL);

        labelView = new TextView(this.getContext());
        labelView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        labelView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        labelView.setText(this.isSendMoney ? ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_TO_AC) : ResourceHelper.getString(getResources(), R.string.SR_LBL_REQUEST_TO_AC));

        toAccountLayout.addView(labelView, labelParams);

        valueView = new TextView(this.getContext());
        valueView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        valueView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        value = "";
        // The destination account goes through maskString instead of padWithZeros. The sort-code
        // rule is the same as for the from row.
        if(this.transfer.getToSortCode().isEmpty() || this.transfer.getToSortCode().equalsIgnoreCase("000000"))
            value = AppUtils.maskString(this.transfer.getToAccountNumber());
        else
            value = AppUtils.maskString(this.transfer.getToAccountNumber()) + " - " + this.transfer.getToSortCode();
        valueView.setText(value);
        toAccountLayout.addView(valueView, valueParams);

        this.detailsLayout.addView(toAccountLayout, params);

        lineView = new LinearLayout(this.getContext());
        lineView.setOrientation(LinearLayout.HORIZONTAL);
        this.detailsLayout.addView(lineView, params);

        LinearLayout amountLayout = new LinearLayout(this.getContext());
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);

        labelView = new TextView(this.getContext());
        labelView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        labelView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        labelView.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_TRANSFER_AMOUNT));

        amountLayout.addView(labelView, labelParams);

        valueView = new TextView(this.getContext());
        valueView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        valueView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The amount is shown exactly as the transfer formats it; no currency or rounding is
        // applied here.
        valueView.setText(this.transfer.getFormattedAmount());

        amountLayout.addView(valueView, valueParams);

        this.detailsLayout.addView(amountLayout, params);

        LinearLayout reasonLayout = new LinearLayout(this.getContext());
        reasonLayout.setOrientation(LinearLayout.HORIZONTAL);

        labelView = new TextView(this.getContext());
        labelView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        labelView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        labelView.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_TRANSFER_REASON));

        reasonLayout.addView(labelView, labelParams);

        valueView = new TextView(this.getContext());
        valueView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        valueView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        valueView.setText(this.transfer.getReasonDescription());

        reasonLayout.addView(valueView, valueParams);
        this.detailsLayout.addView(reasonLayout, params);

        LinearLayout messageLayout = new LinearLayout(this.getContext());
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);

        labelView = new TextView(this.getContext());
        labelView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        labelView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        labelView.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_TRANSFER_DESCRIPTION));

        // The description label and the message go straight into detailsLayout with full-width
        // params, not into a 40/60 row, so a long message gets the whole width under its label.
        this.detailsLayout.addView(labelView, params);

        valueView = new TextView(this.getContext());
        valueView.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getInteger(R.integer.lable_text_size));
        valueView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        valueView.setText(this.transfer.getMessage());

        this.detailsLayout.addView(valueView, params);


        // In send mode a fixed note is shown. In request mode the note is formatted with "payer
        // (reference - account)", where account is rebuilt by the same rule as the to row. For
        // example, payer "P", reference "R1", masked account "M" and sort code "112233" give "P
        // (R1 - M - 112233)".
        if(isSendMoney)
            this.helpText.setText(ResourceHelper.getString(getResources(), R.string.SR_LBL_SEND_MONEY_NOTE));
        else {
            String accountNo = "";
            if(this.transfer.getToSortCode().isEmpty() || this.transfer.getToSortCode().equalsIgnoreCase("000000"))
                accountNo = AppUtils.maskString(this.transfer.getToAccountNumber());
            else
                accountNo = AppUtils.maskString(this.transfer.getToAccountNumber()) + " - " + this.transfer.getToSortCode();
            String requestAccount = this.transfer.getPayerName() + " (" + reference + " - " + accountNo + ")";

            this.helpText.setText(ResourceHelper.getFormattedString(getResources(), R.string.SR_LBL_REQUEST_MONEY_NOTE, requestAccount));
        }
    }

    /**
     * Nothing has been submitted on this screen yet, so closing it is all that going back needs.
     */
    private void goBack()
    {
        this.getApp().closeFragment(this);
    }

    /**
     * The object is kept by reference and later passed unchanged to sendMoney or requestMoney.
     */
    public void setTransfer(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * This screen loads nothing itself; everything it needs arrives through setTransfer,
     * setReference and the arguments.
     */
    @Override
    protected void loadData()
    {

    }

    @Override
    public void onClick(View v)
    {
        // Clicks are matched against the stored button fields, so only the two buttons registered
        // in setListeners do anything.
        if(v.equals(this.backButton))
        {
            this.goBack();
        }
        else if(v.equals(this.continueButton))
        {
            if(this.isSendMoney)
                this.onSelectionStarted();
            else
                this.applyMenuTarget();
        }
    }

/**
 * Starts the send path. If getBankingRequests(true) returns null, nothing happens and no progress
 * is shown, because the task constructor is never reached. A ServiceException's message is shown
 * to the user, and a SessionException goes to the app's session-expired handling.
 */
public void onSelectionStarted() {

    try {
        BankingRequests api = this.getApp().getBankingRequests(true);
        if(api != null)
            new SendMoneyTask(api).execute(this.transfer);

    } catch (ServiceException serviceExpt) {
        AppUtils.showMessage(this.getApp().getHomeActivity(), serviceExpt.getMessage());
    } catch (SessionException sessionExpt) {
        this.getApp().onSessionExpired();
    }
}

    /**
     * Same flow as onSelectionStarted, but it runs RequestMoneyTask, so the transfer is submitted
     * as a request for money.
     */
    public void applyMenuTarget() {
        try {
            BankingRequests api = this.getApp().getBankingRequests(true);
            if(api != null)
                new RequestMoneyTask(api).execute(this.transfer);

        } catch (ServiceException serviceExpt) {
            AppUtils.showMessage(this.getApp().getHomeActivity(), serviceExpt.getMessage());
        } catch (SessionException sessionExpt) {
            this.getApp().onSessionExpired();
        }
    }

    /**
     * Non-static inner class so it can reach getApp() and showSuccess on the fragment. It shows
     * progress in its constructor, on the calling thread, and every path through
     * handleRequestResult hides it again.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequestMoneyTask extends AsyncTask<MoneyTransfer, Void, ApiResult> {
        BankingRequests api;

        RequestMoneyTask(BankingRequests api) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(MoneyTransfer... params) {
            // Only the network call runs off the main thread; all UI work waits for onPostExecute.
            return fetchRequestResult(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleRequestResult(result);
        }

        /**
         * Only params[0] is sent. A JSONException is passed to the app's handler and null is
         * returned, which handleRequestResult treats as hiding the progress and stopping.
         */
        protected ApiResult fetchRequestResult(MoneyTransfer... params)
        {
            ApiResult response = null;
            try {
                response = api.requestMoney(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return response;
        }

        /**
         * Runs on the main thread. A success carrying a non-empty code shows that code as a
         * message and stays here. A success without a code but with a response goes to the success
         * screen. A failure whose message matches sessionEndedCode ends the session. Any other
         * failure only hides the progress.
         */
        protected void handleRequestResult(ApiResult result)
        {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                if(result.getCode() != null && result.getCode() != null && !result.getCode().isEmpty()) {
                    if(result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                } else {
                    if(result.getResponse() != null) {

                        // The request endpoint's response is assumed to be a MoneyTransfer; any
                        // other type would throw ClassCastException here.
                        MoneyTransfer moneyTransfer = (MoneyTransfer) result.getResponse();
                        showSuccess(moneyTransfer.getReference());


                    }
                }
            } else {
                // Prefixing "" turns the numeric sessionEndedCode into a string so it can be
                // compared with the text message.
                if(("" + BankingRequests.sessionEndedCode).equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            getApp().hideProgress();

        }
    }

    /**
     * Same lifecycle as RequestMoneyTask, but it also acts as the OTP listener, because a send may
     * need strong customer authentication before it completes.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendMoneyTask extends AsyncTask<MoneyTransfer, Void, ApiResult> implements OtpDialog.OtpResultListener {
        BankingRequests api;
        /**
         * Holds the detail string when an OTP is required. onResult shows the message the dialog
         * passes back rather than this field.
         */
        String reference;

        SendMoneyTask(BankingRequests api) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
            reference = "";
        }

        @Override
        protected ApiResult doInBackground(MoneyTransfer... params) {
            return fetchSendResult(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleSendResult(result);
        }

        protected ApiResult fetchSendResult(MoneyTransfer... params)
        {
            ApiResult response = null;
            try {
                response = api.sendMoney(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return response;
        }

        /**
         * Follows the same cases as handleRequestResult, plus one more: a response index equal to
         * scaRequiredCode with an ScaInfo payload opens the OTP dialog instead of finishing.
         */
        protected void handleSendResult(ApiResult result)
        {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if(result.isSuccess())
            {
                if(result.getCode() != null && !result.getCode().isEmpty()) {
                    if(result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                } else {
                    if(result.getResponse() != null) {

                        // Strong customer authentication required: confirm with OTP first
                        if(result.getIndex() == BankingRequests.scaRequiredCode && result.getResponse() != null && result.getResponse() instanceof ScaInfo) {
                            reference = result.getDetail();
                            // The task itself is the listener, so the dialog's outcome comes back
                            // through onResult after this method has already hidden the progress.
                            showOtpDialog(this, (ScaInfo)result.getResponse());
                        } else {
                            // Outside the OTP case, the send response is assumed to be a
                            // MoneyTransfer.
                            MoneyTransfer moneyTransfer = (MoneyTransfer) result.getResponse();

                                // The transfer's own reference wins when it is non-empty;
                                // otherwise a non-empty detail is used. For example, reference ""
                                // with detail "D7" shows "D7", while reference "" with detail null
                                // shows "".
                                if((moneyTransfer.getReference() != null && !moneyTransfer.getReference().isEmpty()) || (result.getDetail() == null || result.getDetail().isEmpty())) {
                                    showSuccess(moneyTransfer.getReference());
                                }else {
                                    showSuccess(result.getDetail());
                                }

                        }
                    }
                }
            }
            else
            {
                if(("" + BankingRequests.sessionEndedCode).equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            // Reached on every non-null result, including right after the OTP dialog opens, so the
            // spinner never stays up behind the dialog.
            getApp().hideProgress();
        }

        /**
         * Called by OtpDialog after authentication. The message it passes becomes the reference
         * shown on the success screen.
         */
        @Override
        public void onResult(String message)
        {
            showSuccess(message);
        }

    }


}// End of class
