/*
 * Lists the withdraw methods of the selected account, keeping only those whose bank account type
 * id equals paymentType. The first setupView loads them, from the app's per-account cache if
 * present or else through LoadWithdrawMethodsTask. Picking a method takes one of two paths. For
 * the UK region code, WithdrawTask first validates the method against paymentMethod and opens
 * PaymentDetailFragment only on success. For any other type, the detail opens directly. Both the
 * list's item click and the adapter's ItemClickListener callback use this same branch. As in the
 * other payment screens, building the view again sets shouldPopBack so that loadData pops the back
 * stack.
 */
package com.brarovan.android.payment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.WithdrawMethodAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ItemClickListener;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class PaymentWithdrawMethodsFragment extends BaseAccountFragment
        implements View.OnClickListener, ItemClickListener {

    Context context = null;
    View rootView = null;

    ListView withdrawList = null;
    TextView emptyLabel = null;
    TextView titleLabel = null;
    Button backButton = null;
    /**
     * Holds only the filtered methods that are shown. Both click handlers index into it, so it
     * must stay in step with the adapter.
     */
    ArrayList<WithdrawMethod> withdrawMethods = new ArrayList<WithdrawMethod>();

    /**
     * Used as a filter value and compared with the UK region code, so it must be set before the
     * view is built.
     */
    private int paymentType = -1;
    private TransferAccount paymentMethod = null;
    boolean isFirstView = true;
    boolean shouldPopBack = false;

    // Uses the cached withdraw methods of the account, or loads them from the service.
    private void onSelectionStarted() {
        // The cache is looked up per selected account. Filtering keeps each item whose type id
        // equals paymentType; for example, type ids 1, 2 and 1 with paymentType 1 keep two items.
        if (getApp().getWithdrawMethods(selectedAccount) != null) {
            ArrayList<WithdrawMethod> list = getApp().getWithdrawMethods(selectedAccount);
            this.withdrawMethods = new ArrayList<WithdrawMethod>();
            for (WithdrawMethod item : list) {
                if (item.getBankAccountTypeId() == paymentType) {
                    withdrawMethods.add(item);
                }
            }
            if (this.withdrawMethods != null && this.withdrawMethods.size() > 0) {
                withdrawList.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                WithdrawMethodAdapter withdrawMethodAdapter =
                        new WithdrawMethodAdapter(getApp(), this.withdrawMethods);
                withdrawList.setAdapter(withdrawMethodAdapter);
                withdrawMethodAdapter.setListener(this);
                withdrawMethodAdapter.notifyDataSetChanged();
            } else {
                withdrawList.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
            }
        }
        else {
            // The cache is missing here, so the methods are fetched from the service.
            try {
                BankingRequests apiClient = getApp().getBankingRequests(true);
                if (apiClient != null) {
                    BankAccountSummary param = new BankAccountSummary();
                    // Integer.valueOf throws NumberFormatException unless the card holder id is a
                    // decimal integer string. The card holder id field itself is sent as 0.
                    param.setUserId(Integer.valueOf(getApp().getCardHolderId()));
                    param.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    param.setCardHolderId(Integer.valueOf(0));
                    param.setSortCode(selectedAccount.getSortCode());
                    new LoadWithdrawMethodsTask(apiClient).execute(param);
                }
            }
            catch (ServiceException exception) {
                AppUtils.showMessage(getApp().getHomeActivity(), exception.getMessage());
            }
            catch (SessionException sessionException) {
                getApp().onSessionExpired();
            }
        }
    }

    /**
     * The progress indicator is shown in the constructor and hidden at the end of
     * handleMethodsResult.
     */
    private class LoadWithdrawMethodsTask
            extends AsyncTask<BankAccountSummary, ApiResult, ApiResult> {

        BankingRequests apiClient = null;

        public LoadWithdrawMethodsTask(BankingRequests apiClient) {
            getApp().showProgress(getApp().getHomeActivity());
            this.apiClient = apiClient;
        }

        protected ApiResult fetchWithdrawMethods(BankAccountSummary... params) {
            ApiResult result = null;
            try {
                // Asks the service for the account's withdraw method charges. A JSONException goes
                // to the app's handler and leaves the result null.
                result = apiClient.getWithdrawMethodCharges(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(BankAccountSummary... params) {
            return fetchWithdrawMethods(params);
        }

        protected void handleMethodsResult(ApiResult response) {
            // Reset first, so any failed, empty or session-expired response ends with the empty
            // label. The fetched items are kept only in this field, not written to the app's cache
            // here.
            withdrawMethods = new ArrayList<WithdrawMethod>();
            if (response != null && response.isSuccess()) {
                // A non-empty code on a successful response is treated as an error and shown as
                // the message text.
                if (response.getCode().isEmpty()) {
                    if (response.getItems() != null) {
                        ArrayList<WithdrawMethod> items = response.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            WithdrawMethod wm = items.get(i);
                            if (wm.getBankAccountTypeId() == paymentType) {
                                withdrawMethods.add(wm);
                            }
                        }
                    }
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
                }
            } else if (response != null && ("" + BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                getApp().onSessionExpired();
            }

            if (withdrawMethods != null && withdrawMethods.size() > 0) {
                withdrawList.setVisibility(View.VISIBLE);
                emptyLabel.setVisibility(View.GONE);
                WithdrawMethodAdapter withdrawMethodAdapter =
                        new WithdrawMethodAdapter(getApp(), withdrawMethods);
                withdrawList.setAdapter(withdrawMethodAdapter);
                // The outer fragment is the listener, because inside this inner class `this` would
                // be the task.
                withdrawMethodAdapter.setListener(PaymentWithdrawMethodsFragment.this);
                withdrawMethodAdapter.notifyDataSetChanged();
            } else {
                withdrawList.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);
            }

            getApp().hideProgress();
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleMethodsResult(response);
        }

        protected void onProgress(ApiResult... result) {

        }

        @Override
        protected void onProgressUpdate(ApiResult... result) {
            onProgress(result);
        }
    }

    /**
     * Checks the chosen method against the payment method passed to execute, then opens the detail
     * screen. The progress indicator is shown in the constructor and hidden at the end of
     * handleWithdrawResult.
     */
    private class WithdrawTask
            extends AsyncTask<TransferAccount, ApiResult, ApiResult> {

        BankingRequests apiClient = null;
        WithdrawMethod selectedMethod = null;

        public WithdrawTask(BankingRequests apiClient, WithdrawMethod method) {
            getApp().showProgress(getApp().getHomeActivity());
            this.apiClient = apiClient;
            this.selectedMethod = method;
        }

        protected ApiResult fetchWithdraw(TransferAccount... params) {
            ApiResult result = null;
            try {
                // params[0] is paymentMethod from startWithdraw. The method id comes from the
                // WithdrawMethod given to the constructor.
                result = apiClient.validateWithdrawalMethod(params[0], selectedMethod.getWithdrawMethodId());
            } catch (JSONException e) {
                getApp().handleException(e);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(TransferAccount... params) {
            return fetchWithdraw(params);
        }

        protected void handleWithdrawResult(ApiResult response) {
            if (response != null && response.isSuccess()) {
                if (response.getCode().isEmpty()) {
                    // The detail screen opens only on success with an empty code. Every other
                    // outcome leaves the user on this list.
                    openWithdrawDetail(selectedMethod);
                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
                }
            } else if (response != null && ("" + BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                getApp().onSessionExpired();
            }

            getApp().hideProgress();
        }

        @Override
        protected void onPostExecute(ApiResult response) {
            handleWithdrawResult(response);
        }

        protected void onProgress(ApiResult... result) {

        }

        @Override
        protected void onProgressUpdate(ApiResult... result) {
            onProgress(result);
        }
    }

    public void setPaymentType(int typeVal) {
        this.paymentType = typeVal;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        withdrawList = (ListView) view.findViewById(R.id.payment_lstWithdrawMethods);
        // The list background is set to white in code, independent of the layout.
        withdrawList.setBackgroundColor(Color.WHITE);
        emptyLabel = (TextView) view.findViewById(R.id.payment_lblNoWithdrawMethods);
        emptyLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        emptyLabel.setText(ResourceHelper.getString(getResources(), R.string.COMMON_ERROR_NO_WITHDRAW_METHOD));
        emptyLabel.setVisibility(View.GONE);

        titleLabel = (TextView) view.findViewById(R.id.txt_help_top);
        titleLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        titleLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_TITLE_PAYMENT_METHOD));

        // Tapping a row uses the same UK or non-UK branch as onItemClick(int) below.
        withdrawList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                WithdrawMethod method = withdrawMethods.get(position);
                if (paymentType == AppConstants.BankRegion.UK.getCode()) {
                    startWithdraw(method);
                }
                else {
                    openWithdrawDetail(method);
                }
            }

        });

        backButton = (Button) view.findViewById(R.id.payment_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.button_text_size));
        backButton.setOnClickListener(this);

        // Load only on the first view; when built again, loadData pops this fragment.
        if (isFirstView){
            isFirstView = false;
            // The cache lookup or service call runs only while isFirstView is still true.
            onSelectionStarted();
        }
        else {
            shouldPopBack = true;
        }
    }

    public void setPaymentMethod(TransferAccount trAccountInfo) {
        paymentMethod = trAccountInfo;
    }

    /**
     * Callback from WithdrawMethodAdapter with a row index into withdrawMethods.
     */
    @Override
    public void onItemClick(int index) {
        WithdrawMethod method = withdrawMethods.get(index);
        if (paymentType == AppConstants.BankRegion.UK.getCode()) {
            startWithdraw(method);
        }
        else {
            openWithdrawDetail(method);
        }
    }

    @Override
    protected void loadData() {
        if (shouldPopBack) {
            // Pops the fragment manager's back stack when setupView has run more than once.
            getFragmentManager().popBackStack();
        }
    }

    public void onClick (View v) {
        if (v.equals(backButton)) {
            getApp().closeFragment(this);
        }
    }
    /**
     * Passes paymentMethod, the selected account, paymentType and the chosen method on to
     * PaymentDetailFragment.
     */
    private void openWithdrawDetail(WithdrawMethod method) {
        PaymentDetailFragment fragment = new PaymentDetailFragment();
        fragment.setPaymentInfo(paymentMethod);
        fragment.setSelectedAccount(selectedAccount);
        fragment.setPaymentType(paymentType);
        fragment.setTransferMethod(method);
        fragment.setArguments(buildArguments());
        getApp().showFragment(fragment, false);
    }

    // UK payments validate the chosen method with the service before continuing.
    private void startWithdraw(WithdrawMethod method) {
        // If getting the client fails with a ServiceException, the message is shown and no
        // validation runs. A SessionException triggers the app's session-expired handling instead.
        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {
                new WithdrawTask(apiClient, method).execute(paymentMethod);
            }
        }
        catch (ServiceException exception) {
            AppUtils.showMessage(getApp().getHomeActivity(), exception.getMessage());
        }
        catch (SessionException sessionException) {
            getApp().onSessionExpired();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_payment_withdraw_methods_list, container, false);
        return rootView;
    }
}
