package com.brarovan.android.statement;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.TransactionAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ExpandableHeightListView;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

// Fragment showing the transactions of one statement tab (all, credit or debit)
public class TransactionListFragment extends BaseAccountFragment {
    //region private field
    Context context = null;
    View rootView = null;
    ExpandableHeightListView listView = null;
    TextView noTransactionsLabel = null;

    ArrayList allStatements = null;
    ArrayList filteredStatements = null;
    int tabPosition = 0;
    boolean isFromMonthView = false;
    Date statementMonth = null;
    //endregion

    //region protected methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();

        // Inflate and return the layout
        rootView = inflater.inflate(R.layout.fragment_tab_statement, container, false);

        // Return the layout
        return rootView;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {
        // Get the fragment parameters
        tabPosition = getArguments().getInt("TAB_POSITION", 0);
        isFromMonthView = getArguments().getBoolean("IS_FROM_MONTHVIEW", false);
        if(!getArguments().getString("STATEMENT_MONTH","").isEmpty())
        {
            statementMonth = AppUtils.parseDate(getArguments().getString("STATEMENT_MONTH"),"dd-MM-yyyy");
        }

        // Hide the header when opened from the month view
        if (isFromMonthView) {
            getApp().setScreenMode(AppConstants.ScreenName.NONE);
        }

        // Get the parcelable list of statements
        allStatements = getArguments().getParcelableArrayList("LIST_OF_STATEMENTS");

        // Initialize the list view
        listView = (ExpandableHeightListView)rootView.findViewById(R.id.stmt_listview);
        listView.setExpanded(true);

        // Initialize the no transactions label
        noTransactionsLabel = (TextView)rootView.findViewById(R.id.stmt_lblNoTransactions);
        noTransactionsLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noTransactionsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        noTransactionsLabel.setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_NO_TRANSACTION));
        noTransactionsLabel.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));
        noTransactionsLabel.setVisibility(View.GONE);

        // Load the listview
        onSelectionStarted();

        // Add list item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(filteredStatements != null)
                {
                    TransactionData transaction = (TransactionData)filteredStatements.get(position);
                    AppUtils.showMessageDialog(
                            getApp().getHomeActivity(), AppUtils.formatDate(transaction.getDate(), "dd-MMM-yyyy"), transaction.getDescription());
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }
    //endregion

    //region private methods
    private void onSelectionStarted() {
        // Check for the fragment state
        if (!isFragmentReady()) {
            return;
        }

        // Initialize the string filter based on the current tab type
        String filterString = "";
        if (tabPosition == 1) {
            filterString = ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_CREDIT) + " ";
        } else if (tabPosition == 2) {
            filterString = ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_DEBIT) + " ";
        }

        // Check for the transaction informations
        if (allStatements != null && allStatements.size() > 0) {
            // Initialize the filtered list of statements
            filteredStatements = new ArrayList();

            if (tabPosition == 0) {
                // Copy all elements
                filteredStatements.addAll(allStatements);
            } else if (tabPosition == 1) {
                for (int i = 0; i < allStatements.size(); i++) {
                    TransactionData transaction = (TransactionData)allStatements.get(i);
                    if (transaction.isCredit()) {
                        filteredStatements.add(transaction);
                    }
                }

                // Initialize the filter string
                filterString = ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_CREDIT) + " ";
            } else if (tabPosition == 2) {
                for (int i = 0; i < allStatements.size(); i++) {
                    TransactionData transaction = (TransactionData)allStatements.get(i);
                    if (!transaction.isCredit()) {
                        filteredStatements.add(transaction);
                    }
                }

                // Initialize the filter string
                filterString = ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_DEBIT) + " ";
            }
        }

        // Refresh the no transactions label
        String strSelectedDate = "";
        if (isFromMonthView) {
            if(statementMonth!=null){
                strSelectedDate = AppUtils.formatDate(statementMonth,"MMM-yyyy");
            }
            noTransactionsLabel.setText(ResourceHelper.getFormattedString(
                    getResources(), R.string.STATEMENT_LBL_NO_TRANSACTION_ACC, filterString, strSelectedDate));
        } else {
            noTransactionsLabel.setText(ResourceHelper.getFormattedString(
                    getResources(), R.string.STATEMENT_LBL_NO_TRANSACTION, filterString));
        }

        // Check for the transactions
        if (filteredStatements != null && filteredStatements.size() > 0) {
            // Sort the list by date, newest first
            Collections.sort(filteredStatements, new TransactionDateComparator());

            // Bind the filtered transactions to the list
            TransactionAdapter lvAdapter = new TransactionAdapter(getActivity(),filteredStatements, selectedAccount.getCurrencyCode());
            listView.setAdapter(lvAdapter);
            lvAdapter.notifyDataSetChanged();
        } else {
            // Hide the list view
            noTransactionsLabel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
    //endregion

    //region inner class
    // Date based comparator for the transaction data
    public class TransactionDateComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            // Convert the object to transaction data
            TransactionData data1 = (TransactionData)o1;
            TransactionData data2 = (TransactionData)o2;

            return data2.getDate().compareTo(data1.getDate());
        }
    }
    //endregion
}
