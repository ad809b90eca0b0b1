/*
 * Lets the user view and save push-alert settings for the selected account, then registers or
 * clears the device's push token. setupView binds the back and save buttons and calls
 * onSelectionStarted, which starts LoadAlertsTask. That task's result fills alerts, and
 * refreshList shows them under a header row. Saving runs as a chain: onClick validates amounts,
 * applyMenuTarget starts CheckAlertsTask to send the settings, and on success that task calls
 * saveAlerts. saveAlerts runs SavePushAlertTask to update the push token, and its success dialog
 * navigates home. Every step shares the alerts list, and each load replaces it.
 */
package com.brarovan.android.pushalert;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.CardAlertSetting;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolderAccount;
import com.brarovan.android.MobileHelpers.DataInfo.PushRegistration;
import com.brarovan.android.MobileHelpers.enums.AppConstants.Platform;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.LookupTables;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.PushAlertAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class PushAlertFragment extends BaseAccountFragment implements View.OnClickListener
{

    /**
     * Context and root view captured in onCreateView.
     */
    Context context = null;
    View rootView = null;

    /**
     * Raw list holding CardAlertSetting items. It is reset to empty before each load and passed as
     * the same object to the adapter and to CheckAlertsTask.
     */
    ArrayList alerts = null;
    ListView alertListView = null;
    Button backButton = null;
    Button saveButton = null;

    /**
     * Builds a new adapter on every call, passing this fragment as its last argument. The header
     * is added at most once, only when there are alerts, and before setAdapter, which older
     * platform versions require for header views.
     */
    private void refreshList()
    {
        PushAlertAdapter adapter = new PushAlertAdapter(getActivity(), alerts, selectedAccount, this);
        if(alertListView.getHeaderViewsCount() == 0 && alerts.size() > 0)
        {
            alertListView.addHeaderView(createHeaderView());
        }
        alertListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the column titles for alert name, amount and on/off. The amount title embeds the
     * currency code looked up from the selected account's currency code. refreshList adds the
     * header only once, so the title keeps the account used when it was first created.
     */
    private View createHeaderView()
    {
        LayoutInflater inflater = (LayoutInflater) getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.header_push_alert, null);
        headerView.setTag("LIST_HEADER_VIEW");

        TextView textAlertNameView = (TextView) headerView.findViewById(R.id.pa_txtAlertNameTitle);
        textAlertNameView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        textAlertNameView.setText(ResourceHelper.getString(getResources(), R.string.PUSH_LBL_ALERTNAME));
        textAlertNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        textAlertNameView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        String currencyCode = (String) LookupTables.getCurrencyCodes().get(selectedAccount.getCurrencyCode());
        TextView textAmountView = (TextView) headerView.findViewById(R.id.pa_txtAmountTitle);
        textAmountView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        textAmountView.setText(ResourceHelper.getFormattedString(getResources(),R.string.PUSH_AMOUNT, currencyCode));
        textAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        textAmountView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        TextView isEnabledView = (TextView) headerView.findViewById(R.id.pa_txtOnOffTitle);
        isEnabledView.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        isEnabledView.setText(ResourceHelper.getString(getResources(),R.string.PUSH_LBL_SWITCH));
        isEnabledView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        isEnabledView.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));

        return headerView;
    }

    /**
     * Leaves the screen by navigating home. The back button and the dialogs that end a save or a
     * failed load all use it.
     */
    private void goBack() {
        getApp().navigateHome();
    }

    /**
     * Resets alerts and starts LoadAlertsTask with the card holder id, account number, session
     * token and sort code. A ServiceException shows its message and a SessionException triggers
     * session expiry; neither starts a task.
     */
    public void onSelectionStarted() {
        try {
            alerts = new ArrayList();
            BankingRequests service = getApp().getBankingRequests(true);
            if(service != null){
                CardHolderAccount cardHolderAccount = new CardHolderAccount();
                cardHolderAccount.setCardHolderId(getApp().getCardHolderId());
                cardHolderAccount.setAccountNumber(selectedAccount.getAccountNumberText(false));
                cardHolderAccount.setAccessToken(getApp().getSessionId());
                cardHolderAccount.setSortCode(selectedAccount.getSortCode());
                new LoadAlertsTask(service).execute(cardHolderAccount);
            }
        } catch (ServiceException ex){
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }

    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        // Falls back to the app's selected account when none is set yet, because both the load
        // request and the header read selectedAccount.
        if(selectedAccount == null) {
            selectedAccount = getApp().getSelectedAccount();
        }
        alertListView = (ListView) rootView.findViewById(R.id.pa_lstPushAlert);
        backButton = (Button) rootView.findViewById(R.id.pa_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        saveButton = (Button) rootView.findViewById(R.id.pa_btnSave);
        saveButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        saveButton.setText(ResourceHelper.getString(getResources(), R.string.ENV_BTN_SAVE));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        onSelectionStarted();
    }

    public void setAlerts(ArrayList<CardAlertSetting> _alerts) {
        this.alerts = _alerts;
    }

    /**
     * Second step of a save. It sends the device token only when _hasActiveAlert is true and an
     * empty token otherwise, so turning off every push alert sends the registration with no token.
     */
    public void saveAlerts(final boolean _hasActiveAlert)
    {
        try {
            BankingRequests service = getApp().getBankingRequests(true);

            if(service != null){
                PushRegistration request = new PushRegistration();
                request.setDeviceTypeId(Platform.Android.getCode());
                request.setCardHolderId(getApp().getCardHolderId());
                request.setDeviceId(AppUtils.getDeviceId(getApp()));
                request.setMobileGroupId(ApiConfig.getProductTypeCode());
                request.setPushToken((_hasActiveAlert)?getApp().getDeviceToken():"");

                new SavePushAlertTask(service).execute(request);
            }
        } catch (ServiceException ex){
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }

    }




    @Override
    protected void loadData() {
    }

    @Override
    protected void onAccountChanged() {
        onSelectionStarted();
    }



    @Override
    public void onClick(View view) {
        if(view.equals(backButton))
        {
            goBack();
        }
        else if(view.equals(saveButton))
        {
            // Clears focus from the list before the alerts are read.
            alertListView.clearFocus();

            // Blocks the save when any alert has an amount limit and push on but an amount of zero
            // or less. For example, amount 0 with push on fails, while the same alert with push
            // off passes. The scan stops at the first failing alert.
            boolean alertsChecked = true;
            for(int i = 0; i < alerts.size(); i++)
            {
                CardAlertSetting alert = (CardAlertSetting) alerts.get(i);
                if(( alert.hasAmountLimit() && alert.isMobilePush() && alert.getAmount() <= 0))
                {
                    alertsChecked = false;
                    break;
                }
            }

            if(alertsChecked)
            {
                // Valid settings start the save chain through CheckAlertsTask.
                applyMenuTarget();
            }
            else
            {
                // The error dialog leaves the screen open, so the user can correct the amount and
                // save again.
                AppUtils.showMessageDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.ENV_ERROR_AMOUNT_GREATE_THAN_ZERO));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(com.brarovan.smartcash.R.layout.fragment_pushalert_list, container, false);

        return rootView;
    }


    /**
     * First step of a save. It sends the current alerts list through CheckAlertsTask, which moves
     * on to saveAlerts on success. Service and session errors are handled as in
     * onSelectionStarted.
     */
    public void applyMenuTarget() {
        try {
            BankingRequests service = getApp().getBankingRequests(true);

            if(service != null){
                new CheckAlertsTask(service).execute(alerts);
            }
        } catch (ServiceException ex){
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Sends the push registration in the background. Its constructor runs on the UI thread and
     * shows the progress indicator.
     */
    private class SavePushAlertTask extends AsyncTask<PushRegistration, ApiResult, ApiResult> {


        BankingRequests service = null;

        public SavePushAlertTask(BankingRequests _service){

            getApp().showProgress((Context) getApp().getHomeActivity());
            service = _service;
        }

        protected ApiResult saveInBackground(PushRegistration...serviceRequest) {

            ApiResult result = null;
            try {
                result = service.updatePushToken(serviceRequest[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(PushRegistration... serviceRequest) {
            return saveInBackground(serviceRequest);
        }

        protected void onProgressUpdate(ApiResult... values) {    }

        /**
         * isProcessed records that the progress indicator was already hidden before the success
         * dialog, so the step below does not hide it again.
         */
        protected void onPostExecute(ApiResult result) {
            boolean isProcessed = false;
            if(result != null && result.isSuccess()){
                // A non-empty code on a successful result is shown as a message and the screen
                // stays open. Only a null or empty code counts as a completed save.
                if(result.getCode() != null && !result.getCode().isEmpty()){
                    if((result.getCode() != null) && !result.getCode().isEmpty()){
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                }
                else{
                    isProcessed = true;
                    getApp().hideProgress();
                    // The dialog's button navigates home, ending the save flow.
                    AppUtils.showConfirmDialog(getApp().getHomeActivity(), "",
                                               ResourceHelper.getString(getResources(), R.string.PUSH_LBL_SUCCESS),
                                               new DialogInterface.OnClickListener() {

                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which)
                                                   {
                                                       goBack();
                                                   }
                                               });

                }

            } else {
                // Only a failed result whose message equals the session-ended code, compared as
                // text, triggers session expiry.
                if(result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                    getApp().onSessionExpired();
                }
            }

            if(!isProcessed)
            {
                getApp().hideProgress();
            }
        }
    }

    private class CheckAlertsTask extends AsyncTask<ArrayList<CardAlertSetting>, ApiResult, ApiResult> {


        BankingRequests service = null;
        /**
         * Set in the background step and read in onPostExecute after that step finishes. It tells
         * saveAlerts whether any alert has push on.
         */
        boolean hasActiveAlert = false;

        public CheckAlertsTask(BankingRequests _service){

            getApp().showProgress((Context) getApp().getHomeActivity());
            service = _service;
        }

        protected ApiResult checkInBackground(ArrayList<CardAlertSetting>...serviceRequest) {

            ApiResult result = null;
            try {
                // Stops at the first push-enabled alert. An empty list leaves hasActiveAlert
                // false.
                for(CardAlertSetting alert: serviceRequest[0])
                {
                    if(alert.isMobilePush())
                    {
                        hasActiveAlert = true;
                        break;
                    }
                }
                // The settings are sent whether or not any alert is active.
                result = service.updateSmsAlerts(serviceRequest[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(ArrayList<CardAlertSetting>... serviceRequest) {
            return checkInBackground(serviceRequest);
        }

        protected void onProgressUpdate(ApiResult... values) {    }

        protected void onPostExecute(ApiResult result) {

            // When the chain continues to saveAlerts, the progress indicator stays up for the next
            // task, and isProcessed skips hiding it here.
            boolean isProcessed = false;

            if(result != null && result.isSuccess()){
                // A null or empty code means success and continues the chain. A non-empty code is
                // shown as a message and ends it.
                if((result.getCode() == null) || result.getCode().isEmpty()) {
                    isProcessed = true;
                    saveAlerts(hasActiveAlert);
                } else if((result.getCode() != null) && !result.getCode().isEmpty()){
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if(result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                    getApp().onSessionExpired();
                }
            }

            if(!isProcessed)
            {
                getApp().hideProgress();
            }
        }
    }


    private class LoadAlertsTask extends AsyncTask<CardHolderAccount, ApiResult, ApiResult> {


        BankingRequests service = null;

        public LoadAlertsTask(BankingRequests _service){

            getApp().showProgress((Context) getApp().getHomeActivity());
            service = _service;
        }

        protected ApiResult loadInBackground(CardHolderAccount...serviceRequest) {

            ApiResult result = null;
            try {
                result = service.getSmsAlerts(serviceRequest[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(CardHolderAccount... serviceRequest) {
            return loadInBackground(serviceRequest);
        }

        protected void onProgressUpdate(ApiResult... values) {    }

        /**
         * Items from a successful result replace alerts. Otherwise alerts stays the empty list set
         * by onSelectionStarted, so refreshList shows no rows and adds no header.
         */
        protected void onPostExecute(ApiResult result) {
            if(result != null && result.isSuccess()){

                if(result.getItems() != null){
                    alerts = result.getItems();
                }
                else{
                    if((result.getCode() != null) && !result.getCode().isEmpty()){
                        // A result code with no items appears in a dialog whose button leaves the
                        // screen.
                        AppUtils.showConfirmDialog(getApp().getHomeActivity(), "",
                                         result.getCode(),
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 goBack();
                                             }
                         });

                    }
                }
            } else {
                if(result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                    getApp().onSessionExpired();
                }
            }
            getApp().hideProgress();
            // Runs after every outcome, including failures, so the list always reflects the
            // current alerts.
            refreshList();
        }
    }
}
