/*
 * Lists the fees that apply to the selected account. setupView finds and styles the views, takes
 * the app's selected account when none is set, and then calls onSelectionStarted. That method
 * clears the fees, builds an AgreementAccount request from the card holder, account number, scheme
 * code and sort code, and starts FeeLoadTask; an account change repeats the same load. The task
 * fetches on a background thread, then on the UI thread stores any returned items in fees, binds a
 * new FeesAdapter and hides the progress it showed when it was created.
 */
package com.brarovan.android.fees;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AgreementAccount;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.FeesAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class FeeListFragment extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    TextView helpLabel=null;
    ListView feeList = null;
    TextView noFeesLabel = null;
    /**
     * An untyped list passed straight to FeesAdapter; it is reset to empty at the start of each
     * load.
     */
    ArrayList fees = null;

    public FeeListFragment() {
        fees = new ArrayList();
    }

    public void onSelectionStarted() {
        try {
            // Cleared first, so a failed or empty fetch shows an empty list rather than the
            // previous account's fees.
            fees = new ArrayList();
            BankingRequests service = getApp().getBankingRequests(true);
            if (service != null) {
                AgreementAccount req = new AgreementAccount();
                req.setCardHolderId(Integer.valueOf(getApp().getCardHolderId()));
                req.setAccountNumber(selectedAccount.getAccountNumberText(false));
                req.setSchemeCode(getApp().getSchemeCode());
                req.setSortCode(selectedAccount.getSortCode());
                new FeeLoadTask(service).execute(req);
            }
        }
        catch (ServiceException ce) {
            AppUtils.showMessage(getApp().getHomeActivity(), ce.getMessage());
        }
        catch (SessionException se) {
            getApp().onSessionExpired();
        }
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        feeList = (ListView) view.findViewById(R.id.fees_listFees);
        noFeesLabel = (TextView) view.findViewById(R.id.fees_lblNoFees);
        noFeesLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noFeesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        // The no-fees label starts hidden.
        noFeesLabel.setVisibility(View.GONE);
        // Falls back to the app-wide selection before onSelectionStarted reads selectedAccount for
        // the request.
        if (this.selectedAccount == null) {
            this.selectedAccount = getApp().getSelectedAccount();
        }
        // Looked up through rootView, which onCreateView assigns before setupView runs.
        helpLabel = (TextView) rootView.findViewById(R.id.txt_help_top);
        helpLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        helpLabel.setText(ResourceHelper.getString(getResources(), R.string.FEES_LBL_TERMS_CONDITION));
        // Called last, so feeList and selectedAccount are set before the task's result handler
        // uses them.
        onSelectionStarted();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onAccountChanged() {
        // Switching accounts reloads the fees for the newly selected account.
        onSelectionStarted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_fee_list, container, false);
        return rootView;
    }

    private class FeeLoadTask extends AsyncTask<AgreementAccount, ApiResult, ApiResult> {

        BankingRequests service = null;

        public FeeLoadTask(BankingRequests service) {

            // Progress appears when the task is constructed, and handleResult hides it on every
            // outcome.
            getApp().showProgress((Context)getApp().getHomeActivity());
            this.service = service;
        }

        protected ApiResult doInBackground(AgreementAccount... params) {

            return fetchFees(params);
        }

        protected ApiResult fetchFees(AgreementAccount params[]) {

            ApiResult result = null;
            try {
                AgreementAccount request = params[0];
                // On a JSONException the app handles the error and null comes back, which
                // handleResult treats as a failure.
                result = this.service.getSchemeFees(request);
            }
            catch (JSONException jsonError) {
                getApp().handleException(jsonError);
            }

            return result;
        }

        protected void onPostExecute(ApiResult result) {

            handleResult(result);
        }

        protected void handleResult(ApiResult result) {

            // On success with items, fees is replaced. On success without items, a non-empty code
            // is shown as a message. A failure whose message equals the session-ended code,
            // compared as text, expires the session.
            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    fees = result.getItems();
                }
                else if (result.getCode()!= null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            }
            else {
                if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                    getApp().onSessionExpired();
                }
            }

            // A new adapter is bound after every outcome, so a failed load shows the empty list
            // set when the load started.
            FeesAdapter transactionAdapter = new FeesAdapter(getActivity(), fees);
            feeList.setAdapter(transactionAdapter);
            transactionAdapter.notifyDataSetChanged();
            getApp().hideProgress();
        }

        protected void onProgressUpdate(ApiResult[] results) {

            publishResult(results);
        }

        protected void publishResult(ApiResult results[]) {

        }
    }
}
