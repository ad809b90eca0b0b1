/*
 * Shows a confirmation screen for a savings request built by SavingsAmountFragment and submits it
 * through the banking service when Save is pressed. setRequest must be called before the view is
 * set up, because setupView calls bindViews, which calls populateDetails, which reads the
 * request's amount and currency. Save calls onSelectionStarted, which starts SavingsSubmitTask
 * with the stored request. The task calls withdrawMoney off the main thread and then opens an OTP
 * dialog, shows a code from the result, confirms success, or routes to session expiry. Both
 * success dialogs send the user home when dismissed.
 */
package com.brarovan.android.savings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.PaymentRequest;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.smartcash.R;

import org.json.JSONException;

public class SavingsDetailFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View view = null;

    TextView titleView6;
    ScrollView detailsScroll;
    LinearLayout detailsLayout, bottomLayout;
    Button backButton, saveButton;

    /**
     * Set by setRequest before the view is built, read by populateDetails and sent by
     * onSelectionStarted.
     */
    PaymentRequest request = null;

    /**
     * Finds the views, styles the two buttons and then fills the detail rows. titleView6 must
     * already be assigned, because populateDetails writes to it.
     */
    private void bindViews(View view){
        detailsScroll = (ScrollView) view.findViewById(R.id.save_scr_Details);
        detailsLayout = (LinearLayout) view.findViewById(R.id.save_lnr_Details);
        bottomLayout = (LinearLayout) view.findViewById(R.id.save_bottomView);
        backButton = (Button) view.findViewById(R.id.save_btnBack);
        backButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        saveButton = (Button) view.findViewById(R.id.save_btnContinue);
        saveButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        populateDetails();
    }

    /**
     * Listeners are attached after bindViews, so both button fields are already assigned.
     */
    private void applyMenuTarget(){
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * Builds rows into detailsLayout for the account name, the masked account number with an
     * optional sort code, and the amount. Label columns take 40% of the screen width and value
     * columns 60%, so a 1080-pixel screen gives 432 and 648 pixels.
     */
    private void populateDetails(){
        titleView6.setText(ResourceHelper.getString(getResources(),R.string.NOTIFICATIONS_LBL_RECIEVE_MONEY));
        // Clearing first stops rows from piling up if the details are built again.
        detailsLayout.removeAllViews();


        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getApp());
        int screenWidth = displayMetrics.widthPixels;
        int layoutSpacing = (int) getResources().getDimension(R.dimen._5sdp);

        LinearLayout.LayoutParams vertLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row shares the same margin on all four sides, taken from the _5sdp dimension.
        vertLayoutParams.setMargins(layoutSpacing,layoutSpacing,layoutSpacing,layoutSpacing);

        LinearLayout.LayoutParams horLabelLayoutParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.4),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams horValueLayoutParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.6),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // This row gets no children, so it adds only its margins above the first filled row.
        LinearLayout paySendLayout = new LinearLayout(getContext());
        paySendLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout.addView(paySendLayout, vertLayoutParams);

        LinearLayout savingToLayout = new LinearLayout(getContext());
        savingToLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView savigToLabel = new TextView(getContext());
        // Labels use getFont with true and values use it with false, so the two columns get
        // different typefaces.
        savigToLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        savigToLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        savigToLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        savigToLabel.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_LBL_SAVING_TO));

        savingToLayout.addView(savigToLabel, horLabelLayoutParams);

        TextView savingToValue = new TextView(getContext());
        savingToValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        savingToValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        savingToValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // Shows the app's own account name, taken from the app rather than from the request.
        savingToValue.setText(getApp().getAccountName());
        savingToLayout.addView(savingToValue, horValueLayoutParams);

        detailsLayout.addView(savingToLayout, vertLayoutParams);


        LinearLayout accNoLayout = new LinearLayout(getContext());
        accNoLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView accNoLabel = new TextView(getContext());
        accNoLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        accNoLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        accNoLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        accNoLabel.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_LBL_ACC_NO));

        accNoLayout.addView(accNoLabel, horLabelLayoutParams);

        TextView accNoValue = new TextView(getContext());
        accNoValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        accNoValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        accNoValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        // A sort code of all zeros is treated as absent
        String fullAccNoStr = "";
        // The sort code is appended after " - " only when it is non-empty and not all zeros; in
        // both branches the account number is masked the same way.
        if(!getApp().getSortCode().equalsIgnoreCase("000000") && !getApp().getSortCode().isEmpty()){
            fullAccNoStr = AppUtils.maskString(getApp().getAccountNumber());

            fullAccNoStr += " - " + getApp().getSortCode();
        }
        else{
            fullAccNoStr = AppUtils.maskString(getApp().getAccountNumber());
        }
        accNoValue.setText(fullAccNoStr);
        accNoLayout.addView(accNoValue, horValueLayoutParams);

        detailsLayout.addView(accNoLayout, vertLayoutParams);

        LinearLayout amtLayout = new LinearLayout(getContext());
        amtLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView amtLabel = new TextView(getContext());
        amtLabel.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        amtLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        amtLabel.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        amtLabel.setText(ResourceHelper.getString(getResources(), R.string.SAVINGS_LBL_AMOUNT));

        amtLayout.addView(amtLabel, horLabelLayoutParams);

        TextView amtValue = new TextView(getContext());
        amtValue.setTypeface(AppUtils.getFont(getApp().getAssets(), false));
        amtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        amtValue.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The request holds the amount in cents as set by SavingsAmountFragment, and
        // CurrencyFormatter receives that value together with the request's currency code.
        amtValue.setText(CurrencyFormatter.formatAmount(request.getAmount(), request.getCurrencyCode()));
        amtLayout.addView(amtValue, horValueLayoutParams);

        detailsLayout.addView(amtLayout, vertLayoutParams);

        titleView6.setText(ResourceHelper.getFormattedString(getResources(),R.string.SAVINGS_LBL_CONFIRM_TITLE,ApiConfig.getProductCode()));

    }

    public void onSelectionStarted() {
        try{
            // Passes true to getBankingRequests, whereas the rewards load passes false; a null
            // result means nothing is submitted.
            BankingRequests request = getApp().getBankingRequests(true);
            if(request != null){
                // The local request is the service client, while this.request is the
                // PaymentRequest field that becomes params[0] in the task.
                new SavingsDetailFragment.SavingsSubmitTask(request).execute(this.request);
            }

        }
        catch (ServiceException svcEx){
            // Service errors are shown as a message, and a SessionException hands off to the app's
            // session-expired handling.
            AppUtils.showMessage(getApp().getHomeActivity(),svcEx.getMessage());
        }
        catch (SessionException exp) {
            getApp().onSessionExpired();
        }
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // This first title is replaced twice by populateDetails, which runs through bindViews.
        titleView6 = (TextView) view.findViewById(R.id.txt_help_top);
        titleView6.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        titleView6.setText(ResourceHelper.getString(getResources(),R.string.NOTIFICATIONS_LBL_SENT_REQUEST_TITLE));
        // bindViews runs before applyMenuTarget because the listeners need the buttons bound
        // first.
        bindViews(view);
        applyMenuTarget();
    }

    public void setRequest(PaymentRequest selectedrequest){
        this.request = selectedrequest;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        if(v.equals(backButton)){
            // Back closes only this fragment through closeFragment, unlike the success dialogs,
            // which navigate home.
            getApp().closeFragment(this);
        }
        else if(v.equals(saveButton)){
            // Save submits the stored request through a new task.
            onSelectionStarted();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();
        // Kept in the view field; setupView receives the inflated view to find its children.
        view = inflater.inflate(R.layout.fragment_savings_detail, container, false);

        return view;
    }

    /**
     * Takes a PaymentRequest in and gives an ApiResult or null back; the Integer progress type is
     * declared but no progress is published here.
     */
    private class SavingsSubmitTask extends AsyncTask<PaymentRequest, Integer, ApiResult> {
        BankingRequests request = null;
        public SavingsSubmitTask(BankingRequests request){
            // Progress is shown in the constructor, on the caller's thread, and hidden at the end
            // of handleResponse.
            getApp().showProgress(getApp().getHomeActivity());
            this.request = request;
        }

        @Override
        protected ApiResult doInBackground(PaymentRequest... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResponse(result);
        }

        protected ApiResult sendRequest(PaymentRequest... params){
            ApiResult refRes = null;
            try{
                // Only the first PaymentRequest is sent. A JSONException goes to the app's handler
                // and leaves a null result, which handleResponse treats as a failure and answers
                // only by hiding progress.
                refRes = this.request.withdrawMoney(params[0]);
            }
            catch(JSONException ex){
                getApp().handleException(ex);
            }
            return refRes;
        }

        protected void handleResponse(final ApiResult params){
            if (params != null && params.isSuccess()) {
                // A successful result whose index equals scaRequiredCode and that carries a
                // response needs a one-time code. The response is cast to ScaInfo and passed to
                // showOtpDialog, and the success dialog appears only once the listener reports a
                // reference ID.
                if(params.getIndex() == BankingRequests.scaRequiredCode && params.getResponse() != null ){
                    showOtpDialog(new OtpDialog.OtpResultListener() {
                        @Override
                        public void onResult(String strReferenceID) {
                            AppUtils.showConfirmDialog(getApp().getHomeActivity(),
                                    "",
                                    ResourceHelper.getString(getResources(),R.string.SAVINGS_LBL_SUCCESS),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getApp().navigateHome();
                                        }
                                    });
                        }
                    },(ScaInfo) params.getResponse());
                }
                else if(params.getCode() != null && !params.getCode().isEmpty()){
                    // A success carrying a non-empty code shows that code as a message and stays
                    // on this screen.
                    if(params.getCode() != null){
                        if(!params.getCode().isEmpty()){
                            AppUtils.showMessage(getApp().getHomeActivity(),params.getCode());
                        }
                    }
                }
                else{
                    // A plain success shows a confirmation with an empty title, and dismissing it
                    // navigates home.
                    AppUtils.showConfirmDialog(getApp().getHomeActivity(),
                            "",
                            ResourceHelper.getString(getResources(),R.string.SAVINGS_LBL_SUCCESS),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getApp().navigateHome();
                                }
                            });
                }
            }
            else if (params != null && (BankingRequests.sessionEndedCode + "").equals(params.getMessage())) {
                // A failure whose message matches the session-ended code as a string ends the
                // session; other failures, including a null result, only hide the progress.
                getApp().onSessionExpired();
            }
            // Runs on every branch, but on the OTP branch it runs as soon as the dialog is opened,
            // not after the code is entered.
            getApp().hideProgress();
        }
    }

}
