/*
 * Loads a selected account's transactions from the banking service and shows them in three tabs
 * (all, credit and debit), each a TransactionListFragment created by StatementPagerAdapter.
 * setupView reads the arguments, builds the tabs and pager, then calls onSelectionStarted, which
 * builds a ServiceRequest and runs StatementLoadTask. The task fetches off the main thread, and
 * handleResponse stores the result in statements and rebuilds the pager adapter so the tabs
 * receive the new list. Opened normally, it asks for the latest 15 transactions and its button
 * opens HistoricalMonthsFragment; opened from the month view, it asks for up to 50 in that
 * calendar month and the button closes the fragment.
 */
package com.brarovan.android.statement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.otpview.OtpAuthDialog2.OtpCallback;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class StatementFragment extends BaseAccountFragment implements TabLayout.OnTabSelectedListener,View.OnClickListener {

    //region private Field
    Context context = null;
    View rootView = null;
    /**
     * Shared by the request flow and the pager: it is reset to an empty list before each request,
     * replaced by the service result, and handed to the tab fragments by each new pager adapter.
     */
    ArrayList statements = null;

    // Tab Controller
    ViewPager viewPager;
    TabLayout tabLayout;
    boolean isFromMonthView = false;
    /**
     * Set only when the arguments carry STATEMENT_MONTH; onSelectionStarted needs it non-null
     * whenever isFromMonthView is true.
     */
    Date statementMonth = null;

    // Pager adapter
    StatementPagerAdapter pagerAdapter;
    TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    Button historyButton;
    //endregion

    //region Protected Method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();

        // Inflate and return the layout
        rootView = inflater.inflate(R.layout.fragment_statement, container, false);

        // Return the layout
        return rootView;
    }

    @Override
    protected void setupView(View rootView, Bundle savedInstanceState) {


        // Check for getting the specific month value
        if (!getArguments().getString("STATEMENT_MONTH","").isEmpty()) {
            statementMonth = AppUtils.parseDate( getArguments().getString("STATEMENT_MONTH"),"dd-MM-yyyy");
        }

        // Check for the intent parameters
        isFromMonthView = getArguments().getBoolean("ISFROMMONTHVIEW", false);

        // Hide the header when opened from the month view
        if (isFromMonthView) {
            getApp().setScreenMode(AppConstants.ScreenName.NONE);
        }

        // Initialize the tablayout control
        tabLayout = (TabLayout) rootView.findViewById(R.id.stmt_tabFilter);
        // Clears tabs left from an earlier setup so there are exactly three, in the order all,
        // credit, debit; TransactionListFragment filters by that position (0, 1, 2), so reordering
        // them changes which filter each tab applies.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_ALL)), true);
        tabLayout.addTab(tabLayout.newTab().setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_CREDIT)));
        tabLayout.addTab(tabLayout.newTab().setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_DEBIT)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(getResources().getColor(R.color.VIEW_BORDER_COLOR), getResources().getColor(R.color.white));
        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.APPLICATION_BUTTON_SELECTED_COLOR));

        // Set the background for the tab layout
        if (Build.VERSION.SDK_INT <= 21) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.APPLICATION_BUTTON_COLOR));
        } else {
            tabLayout.setBackgroundResource(R.drawable.drawable_statement_tab);
        }

        // Initializing viewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.stmt_pagerFilter);

        // Creating TabPagerAdapter adapter
        pagerAdapter = new StatementPagerAdapter(getFragmentManager(), tabLayout.getTabCount(), statements, selectedAccount,isFromMonthView, statementMonth);
        viewPager.setAdapter(pagerAdapter);
        // Detaches the listener from any earlier setup before adding a new one, so listeners do
        // not stack; with setOnTabSelectedListener below, swipes move the tab bar and tab taps
        // move the pager.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setOnTabSelectedListener(this);

        // Initialize the history button
        historyButton = (Button)rootView.findViewById(R.id.stmt_btnMoreStatement);
        historyButton.setTypeface(AppUtils.getFont(getActivity().getAssets(), false));
        historyButton.setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_HISTORICAL));
        historyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        historyButton.setOnClickListener(this);

        // Replaces the label set above with a back label when opened from a month, and locks the
        // account selector so the account cannot change while one month is shown.
        if (isFromMonthView) {
            historyButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));

            // Disable the account selector control
            setAccountSelectorEnabled(false);
        } else {
            historyButton.setText(ResourceHelper.getString(getResources(), R.string.STATEMENT_LBL_HISTORICAL));

            // Enable the account selector control
            setAccountSelectorEnabled(true);
        }

        // Start the operation to load the statements
        onSelectionStarted();
    }

    @Override
    protected void loadData() {

    }

    // Account type selector has been changed
    @Override
    protected void onAccountChanged() {
        // Start the operation to load the statements
        onSelectionStarted();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(historyButton)) {
            // The same button either closes this month view or opens the months list, depending on
            // how this fragment was opened.
            if (isFromMonthView) {
                // Close the fragment
                getApp().closeFragment(this);
            } else {
                // Open the historical details
                HistoricalMonthsFragment historicalMonths = new HistoricalMonthsFragment();
                historicalMonths.setSelectedAccount(selectedAccount);

                Bundle guaArgs = buildArguments();
                guaArgs.putString("strMenuTitle",ResourceHelper.getString(getResources(), R.string.STATEMENT_TITLE_HISTORICAL));
                historicalMonths.setArguments(guaArgs);
                getApp().showFragment(historicalMonths);
            }
        }
    }
    //endregion

    //region On Selection Started
    //load the operation to load the statements
    public void onSelectionStarted() {
        //initializing service
        try {
            // Initialize the statements
            statements = new ArrayList();

            //Get the online service
            final BankingRequests service = getApp().getBankingRequests(true);
            // With no service, no request or progress indicator starts and the tabs keep their
            // current adapter.
            if (service != null) {

                // Initialize the request
                final ServiceRequest rqModel = new ServiceRequest();

                //add parameters
                String m_strAccountNo = selectedAccount.getAccountNumberText(false);
                rqModel.setAccountNumber(m_strAccountNo);
                rqModel.setCardHolderId(getApp().getCardHolderId());
                // By default the request asks for the 15 latest transactions; the month branch
                // raises this to 50 and also bounds it by dates.
                Integer nCount = 15;
                if (isFromMonthView) {
                    // Get the selected month
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(statementMonth);
                    // Example for a 30-day month: the from date is day 1; adding one month gives
                    // day 1 of the next month, and subtracting one day gives day 30, the last day
                    // of the selected month; for February the same steps give day 28 or 29.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    rqModel.setFromDate(cal.getTime());

                    // Get the last day of month
                    cal.add(Calendar.MONTH, 1);
                    cal.add(Calendar.DATE, -1);
                    rqModel.setToDate(cal.getTime());

                    // Update the count
                    nCount = 50;
                }

                rqModel.setLastNTransactions(nCount);
                rqModel.setSortCode(selectedAccount.getSortCode());

                //Call the service
                new StatementLoadTask(service).execute(new ServiceRequest[]{rqModel});
            }
        } catch (ServiceException fe) {
            AppUtils.showMessage(getApp().getHomeActivity(), fe.getMessage());
        }
        catch (SessionException exc1) {
            // Log out of the session
            getApp().onSessionExpired();
        }
    }
    //endregion

    //region ON TAB SELECTED
    //Overriden method when Tab changes
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    //endregion



    //region StatementLoadTask
    private class StatementLoadTask extends AsyncTask {
        private BankingRequests statementService = null;
        public StatementLoadTask(BankingRequests service) {
            super();
            // Progress appears as soon as the task is built, on the calling thread, before execute
            // starts the background work.
            getApp().showProgress((Context) getApp().getHomeActivity());
            // Set the local instance
            statementService = service;
        }

        @Override
        protected ApiResult doInBackground(Object[] objects) {
            // Only the first request in the array is sent.
            return fetchStatements((ServiceRequest[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Display the statements information
            handleResponse((ApiResult)o);
        }

        protected ApiResult fetchStatements(ServiceRequest... params) {
            // Initialize the response
            ApiResult response = null;

            try {
                // Get the statements
                response = statementService.getAccountStatement(params[0]);
            } catch (JSONException e) {
                // A JSON failure leaves response null, which handleResponse treats as no data: the
                // tabs are rebuilt with the empty list and progress is hidden.
                getApp().handleException(e);
            }

            // Return the response
            return response;
        }

        // Handle the response
        private void handleResponse(ApiResult response) {
            // Check for the response object
            if (response != null && response.isSuccess()) {
                // When the result carries SCA info, the list is not taken from this response; the
                // OTP dialog's callback supplies the statements and rebuilds the pager again.
                // Execution still falls through to the rebuild and hideProgress below, so the tabs
                // show the empty list while the dialog is open.
                if (response.getScaInfo() != null) {
                    showOtpPinDialog(new OtpCallback() {
                        @Override
                        public void onResult(ArrayList list) {
                            statements = list;

                            // Refresh the viewPager
                            pagerAdapter = new StatementPagerAdapter(getFragmentManager(), tabLayout.getTabCount(), statements, selectedAccount,isFromMonthView, statementMonth);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.removeOnPageChangeListener(pageChangeListener);
                            pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
                            viewPager.addOnPageChangeListener(pageChangeListener);
                        }
                    },response.getScaInfo());
                } else if (response.getItems() != null) {
                    // On a plain success, the returned items become the list every tab receives.
                    statements = response.getItems();
                } else if (response.getCode() != null && !response.getCode().isEmpty()) {
                    // A success with no items but a code shows that code as a message, and
                    // statements stays empty.
                    AppUtils.showMessage(getApp().getHomeActivity(), response.getCode());
                }
            } else if (response != null && (""+BankingRequests.sessionEndedCode).equals(response.getMessage())) {
                // Log out of the session
                getApp().onSessionExpired();
            }

            // Refresh the viewPager
            pagerAdapter = new StatementPagerAdapter(getFragmentManager(), tabLayout.getTabCount(), statements, selectedAccount,isFromMonthView, statementMonth);
            // Reached after every branch above, including a null response, so the tabs are rebuilt
            // with the current statements and progress is cleared.
            viewPager.setAdapter(pagerAdapter);
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
            viewPager.addOnPageChangeListener(pageChangeListener);

            // Hide the progress indicator
            getApp().hideProgress();
        }
    }
    //endregion
}
