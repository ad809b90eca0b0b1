/*
 * Loads an account's pending transactions from the banking service and shows them in an expandable
 * list grouped by month, newest first. setupView binds the views and calls onSelectionStarted,
 * which builds a ServiceRequest from the selected account and starts LoadPendingTask.
 * onAccountChanged makes the same call. The task fetches authorisations off the UI thread, then in
 * onPostExecute stores the items in transactions and calls applyMenuTarget, which sorts, groups
 * and binds them or shows the empty label. The views must be bound before the task finishes,
 * because applyMenuTarget uses them directly.
 */
package com.brarovan.android.pending;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.PendingTransactionAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PendingTransactionsFragment extends BaseAccountFragment {

    Context context = null;
    View rootView = null;
    ExpandableListView transactionListView = null;
    TextView noTransactionsLabel = null;
    /**
     * Month labels in the order the groups appear. The index of a key is the adapter's group
     * position, which onChildClick relies on.
     */
    List<String> monthKeys = null;
    PendingTransactionAdapter adapter = null;
    /**
     * Raw list holding TransactionData items, replaced by the service result. It is reset to empty
     * before each load, so a load that returns no items ends with the empty label.
     */
    ArrayList transactions = null;
    /**
     * Maps each month label to its transactions, kept in the same newest-first order as the sorted
     * source list.
     */
    private HashMap<String, ArrayList<TransactionData>> transactionsByMonth;

    public PendingTransactionsFragment() {

    }

    /**
     * Rebuilds monthKeys and transactionsByMonth from transactions on every call and binds a new
     * adapter, so groups from a previous account do not carry over. A null or empty list only
     * switches visibility to the no-transactions label.
     */
    private void applyMenuTarget() {

        if(transactions != null && transactions.size() > 0) {

            monthKeys = new ArrayList<String>();
            transactionsByMonth = new HashMap<String, ArrayList<TransactionData>>();
            // Sorting newest first before grouping makes both the month keys and each month's list
            // come out newest first. For example, three transactions, two in a later month and one
            // in an earlier month, give keys [later, earlier] with two children and one child.
            Collections.sort(transactions, new DateComparator());

            for (int i = 0; i < transactions.size(); i++) {
                TransactionData data = (TransactionData)transactions.get(i);
                // The key includes the two-digit year, so the same month in different years forms
                // separate groups.
                String month = AppUtils.formatDate(data.getDate(), "MMM-yy");

                ArrayList<TransactionData> mTransactions = new ArrayList<TransactionData>();
                if(transactionsByMonth.containsKey(month)) {
                    mTransactions = transactionsByMonth.get(month);
                    // The fetched list is the same object that is put back below, so the map keeps
                    // exactly one entry per month.
                    transactionsByMonth.remove(month);
                } else {
                    monthKeys.add(month);
                }

                mTransactions.add(data);
                transactionsByMonth.put(month, mTransactions);
            }

            adapter = new PendingTransactionAdapter(getActivity(), monthKeys,
                    transactionsByMonth, getApp());
            transactionListView.setAdapter(adapter);

            noTransactionsLabel.setVisibility(View.GONE);
            transactionListView.setVisibility(View.VISIBLE);

            transactionListView.setOnGroupExpandListener(
                    new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int i) {
                        }
                    });

            transactionListView.setOnGroupCollapseListener(
                    new ExpandableListView.OnGroupCollapseListener() {
                        @Override
                        public void onGroupCollapse(int i) {
                        }
                    });

            transactionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int
                        groupPos, int childPos, long id) {
                    // groupPos indexes monthKeys, which matches the adapter's group order because
                    // the adapter was built from these same collections.
                    TransactionData data = transactionsByMonth.get(monthKeys.get(groupPos)).get(childPos);
                    AppUtils.showMessageDialog(getActivity(), AppUtils.formatDate(data.getDate(), "dd-MM-yyyy"), data.getDescription());
                    // Returning false leaves the click unconsumed by this listener.
                    return false;
                }
            });

            transactionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return false;
                }
            });


            // Set after the listener above, so this one is the listener in effect. Consuming every
            // group click keeps groups from collapsing.
            transactionListView.setOnGroupClickListener(
                    new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            return true; // This way the expander cannot be collapsed
                        }
                    });

            // Every group is expanded after binding, so together with the listener above all
            // transactions stay visible at once.
            for(int i=0; i < adapter.getGroupCount(); i++) {
                transactionListView.expandGroup(i);
            }

        } else {
            noTransactionsLabel.setVisibility(View.VISIBLE);
            transactionListView.setVisibility(View.GONE);
        }

    }


    /**
     * Sorts as youngest
     */
    public class DateComparator implements Comparator<Object> {
        @Override
        public int compare(Object _o1, Object _o2) {
            TransactionData o1 = (TransactionData) _o1;
            TransactionData o2 = (TransactionData) _o2;
            // Reversed arguments give descending order: a later date sorts before an earlier one.
            int dateCompareValue = o2.getDate().compareTo(o1.getDate());
            return dateCompareValue;
        }

    }

    /**
     * Starts an asynchronous load for selectedAccount. A ServiceException shows its message and a
     * SessionException triggers the app's session expiry. In either case no task starts and the
     * list is not redrawn.
     */
    public void onSelectionStarted() {
        try {
            transactions = new ArrayList();

            BankingRequests service = getApp().getBankingRequests(true);
            if(service != null){
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.setAccountNumber(selectedAccount.getAccountNumberText(false));
                serviceRequest.setCardHolderId(getApp().getCardHolderId());
                serviceRequest.setSortCode(selectedAccount.getSortCode());
                new LoadPendingTask(service).execute(serviceRequest);
            }
        } catch (ServiceException ex){
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException ex) {
            getApp().onSessionExpired();
        }
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        transactionListView = (ExpandableListView)rootView.findViewById(R.id.pen_trans_listview);
        noTransactionsLabel = (TextView)rootView.findViewById(R.id.pen_trans_lblNoTransactions);

        noTransactionsLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noTransactionsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        noTransactionsLabel.setText(ResourceHelper.getFormattedString(getResources(), R.string.STATEMENT_LBL_NO_TRANSACTION, "Pending "));
        noTransactionsLabel.setVisibility(View.GONE);

        // The list's right edge is known only after layout, so the indicator bounds are set on the
        // first global layout pass. The listener then removes itself so it does not rerun on every
        // layout.
        transactionListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            public void onGlobalLayout() {
                transactionListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                transactionListView.setIndicatorBounds(transactionListView.getRight(), 0);
            }
        });
        // Called only after both views are bound, because completing the load reads them.
        onSelectionStarted();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onAccountChanged() {
        onSelectionStarted();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(com.brarovan.smartcash.R.layout.fragment_pending_transactions, container, false);

        return rootView;
    }

    /**
     * Constructed on the UI thread, where it shows the progress indicator. onPostExecute hides it
     * after every outcome.
     */
    private class LoadPendingTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult> {


        BankingRequests service = null;

        public LoadPendingTask(BankingRequests _service){

            getApp().showProgress((Context) getApp().getHomeActivity());
            service = _service;
        }

        /**
         * A JSONException is passed to the app's handler and yields a null result, which
         * onPostExecute treats as a failure.
         */
        protected ApiResult fetchInBackground(ServiceRequest...serviceRequest) {

            ApiResult result = null;
            try {
                result = service.getAuthorisations(serviceRequest[0]);
            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return result;
        }

        @Override
        protected ApiResult doInBackground(ServiceRequest... serviceRequest) {
            return fetchInBackground(serviceRequest);
        }

        protected void onProgressUpdate(ApiResult... values) {    }

        protected void onPostExecute(ApiResult result) {

            // Only a successful result with items replaces transactions. Otherwise the list stays
            // as onSelectionStarted reset it, so applyMenuTarget below shows the empty label.
            if(result != null && result.isSuccess()){

                if(result.getItems() != null){
                    transactions = result.getItems();
                }
                else{
                    if((result.getCode() != null) && !result.getCode().isEmpty()){
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                    }
                }
            } else {
                // A failed result whose message equals the session-ended code, compared as text,
                // triggers session expiry. Other failures show nothing.
                if(result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                    getApp().onSessionExpired();
                }
            }
            applyMenuTarget();
            getApp().hideProgress();
        }
    }
}
