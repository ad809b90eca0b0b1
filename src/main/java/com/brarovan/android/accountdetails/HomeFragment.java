/*
 * Runs the home screen. It binds the views, starts a menu-features request and, unless account
 * data is already preloaded, a preload task, then calls onLoadComplete once both finish, matched
 * by the counter loadedCount against expectedLoads. onLoadComplete builds the account pager, the
 * favourites and payments grids, and loads recent transactions for the selected account, from the
 * app cache or from TransactionsTask. showTransactions sorts the shared transactions list newest
 * first and fills the list. It can also draw a pie chart of positive-sign amounts per category,
 * with a legend table. Swiping the pager to another account replaces the selected account and
 * reloads its transactions.
 */
package com.brarovan.android.accountdetails;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.DataInfo.TransactionData;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.AccountPagerAdapter;
import com.brarovan.android.adapters.GridMenuAdapter;
import com.brarovan.android.adapters.TransactionAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ExpandableHeightGridView;
import com.brarovan.android.customclass.ExpandableHeightListView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.graphicalchart.animation.ChartEasing;
import com.brarovan.android.customclass.graphicalchart.charts.PieChart;
import com.brarovan.android.customclass.graphicalchart.data.PieChartData;
import com.brarovan.android.customclass.graphicalchart.data.PieDataSet;
import com.brarovan.android.customclass.graphicalchart.data.PieEntry;
import com.brarovan.android.customclass.graphicalchart.formatter.DecimalValueFormatter;
import com.brarovan.android.otpview.OtpAuthDialog2.OtpCallback;
import com.brarovan.android.fingerprint.FavoriteMenuItemsFragment;
import com.brarovan.android.statement.StatementFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for the settings button and the graph exit button, both registered in
 * bindViews; onClick tells them apart by view identity.
 */
public class HomeFragment extends BaseAccountFragment implements View.OnClickListener {

    ExpandableHeightGridView paymentMenuGrid;
    ImageButton settingsButton;
    TextView noTransactionText;
    ImageButton graphExitButton;
    TextView recentMenuTitle;
    TextView recentTransactionTitle;
    TextView paymentTitle;
    TextView graphTitle;
    // You Linear/Relative Layout Views //
    LinearLayout recentMenuLayout;
    RelativeLayout recentTransactionLayout;
    LinearLayout paymentMenuLayout;
    RelativeLayout graphLayout;
    // You List & Grid Views //
    ExpandableHeightGridView recentMenuGrid;
    ExpandableHeightListView recentTransactionList;
    // You Pie Chart View //
    PieChart expenseChart;
    /**
     * Raw list of TransactionData shared by the chart, the list click handler and the sorter.
     * loadTransactions, the task result, the OTP callback and the cache each replace it rather
     * than mutate it, apart from the in-place sort in showTransactions.
     */
    ArrayList transactions;
    NestedScrollView scrollView;

    /**
     * Taken from the container in onCreateView and later passed to the account pager adapter, so
     * onCreateView must run before setupAccountPager.
     */
    Context context = null;
    LinearLayout accountLayout = null;
    View rootView = null;
    ViewPager accountPager = null;

    /**
     * Number of background loads that have finished since loadData last reset it; MenuListTask
     * always adds one and PreloadTask adds one when it was started.
     */
    private int loadedCount = 0;
    /**
     * Number of loads onLoadComplete waits for: 1 when only the menu request runs, 2 when the
     * preload task also runs.
     */
    private int expectedLoads = 0;

    /**
     * The statement request in flight, if any, kept so a reload or onPause can cancel it before a
     * stale result reaches the views.
     */
    private TransactionsTask transactionTask = null;


    // You PIECHART DRAW Method
    private boolean populateChart() {
        // Returns true only when at least one transaction with a positive sign exists; on false,
        // setupChart hides the graph. On true it has filled the chart and rebuilt the legend
        // table.
        boolean isOk = false;

        // Relies on transactions being non-null; setupChart only calls this after checking that
        // the list is non-empty.
        int count = transactions.size();

        ArrayList<PieEntry> pieChartVals = new ArrayList<PieEntry>();
        TransactionData transaction;
        HashMap<String, Float> mapCat = new HashMap<String, Float>();

        // Groups amounts by localized category label, so categories that resolve to the same text
        // share one slice.
        for (int i = 0; i < count; i++) {
            transaction = (TransactionData) transactions.get(i);
            if (transaction.getSign() > 0) {
                String key = ResourceHelper.getString(getResources(), transaction.getCategory());
                // The amount is treated as minor units: a stored value of 1250 becomes 12.5f. Only
                // the long part is used, so any fraction of a minor unit is dropped.
                Float amountF = Float.valueOf(transaction.getAmount().longValue()) / 100f;
                // Adds to the running total for the label. For example, 12.50 and 7.50 in the same
                // category leave 20.0 in the map.
                if (mapCat.containsKey(key)) {
                    amountF = amountF + mapCat.get(key);
                    mapCat.remove(key);
                }
                mapCat.put(key, amountF);
            }
        }
        if (mapCat.size() > 0) {
            isOk = true;
            //sorting the list as per the key
            List<String> keys = new ArrayList<String>(mapCat
                    .keySet());
            // Sorting the labels alphabetically gives the slices and the legend rows the same
            // stable order on every redraw.
            Collections.sort(keys);

            String key;
            Float amountF;
            for (int i = 0; i < keys.size(); i++) {

                key = keys.get(i);
                amountF = mapCat.get(key);

                // Builds the slice label, for example "Food: " followed by the account's currency
                // symbol and "20.00". String.format uses the default locale, so the decimal
                // separator may differ from a dot.
                key += ": " + CurrencyFormatter.getCurrencySymbol(selectedAccount.getCurrencyCode())
                        + String.format("%.2f", amountF);
                pieChartVals.add(new PieEntry((float) amountF, key));
            }
            // Values and icons are switched off on the data set because the amounts are already
            // part of each label shown in the legend table.
            PieDataSet pds = new PieDataSet(pieChartVals, "");
            pds.setDrawIcons(false);
            pds.setDrawValues(false);

            // Thirteen slice colours; the legend loop below indexes this same list through
            // pds.getColors().
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // slice colours
            colors.add(getResources().getColor(R.color.material_color_red));
            colors.add(getResources().getColor(R.color.material_color_purple));
            colors.add(getResources().getColor(R.color.material_color_green));
            colors.add(getResources().getColor(R.color.material_color_deep_purple));
            colors.add(getResources().getColor(R.color.material_color_orange));
            colors.add(getResources().getColor(R.color.material_color_pink));
            colors.add(getResources().getColor(R.color.material_color_indigo));
            colors.add(getResources().getColor(R.color.material_color_blue));
            colors.add(getResources().getColor(R.color.material_color_teal));
            colors.add(getResources().getColor(R.color.material_color_light_green));
            colors.add(getResources().getColor(R.color.material_color_amber));
            colors.add(getResources().getColor(R.color.material_color_deep_orange));
            colors.add(getResources().getColor(R.color.material_color_deep_brown));


            pds.setColors(colors);
            PieChartData pd = new PieChartData(pds);
            pd.setValueFormatter(new DecimalValueFormatter(2));
            pd.setValueTextSize(getResources().getInteger(R.integer.medium_text_size));
            pd.setValueTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));
            pd.setValueTypeface(AppUtils.getFont(getContext().getAssets(), true));
            // Turns off value drawing again at chart-data level. setUsePercentValues(false) here
            // overrides the true set in setupChart, because this method runs after that setup.
            pd.setDrawValues(false);
            expenseChart.setData(pd);
            expenseChart.highlightValues(null);
            expenseChart.setHighlightPerTapEnabled(false);
            expenseChart.setUsePercentValues(false);
            expenseChart.setExtraOffsets(0, 0, 0, 0);
            expenseChart.invalidate();

            // The legend table is cleared first so that redrawing after an account swipe does not
            // append a second set of rows.
            TableLayout table = rootView.findViewById(R.id.home_childLayout);
            table.removeAllViews();
            // k walks the colour list alongside the slices and wraps to 0 after the last colour,
            // so with 13 colours the 14th legend row reuses the first.
            int k = 0;
            // One legend row per slice, cycling through the colours
            for (int i = 0; i < pieChartVals.size(); i++) {
                PieEntry pieEntry = pieChartVals.get(i);
                // Each legend row is inflated against the table for layout parameters but added
                // manually, so attachToRoot is false.
                TableRow tr = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.graph_row_legend, table, false);
                table.addView(tr);

                LinearLayout llContainer = tr.findViewById(R.id.tv_color);
                llContainer.setBackgroundColor((Integer) pds.getColors().get(k));

                TextView tv = tr.findViewById(R.id.tv_label);
                tv.setTypeface(AppUtils.getFont(getResources().getAssets(), false));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
                tv.setTextColor(Color.BLACK);
                tv.setText(pieEntry.getLabel());

                k++;
                if (k > pds.getColors().size() - 1) {
                    k = 0;
                }
            }

            // The chart's built-in legend is disabled because the table rows built above serve as
            // the legend.
            expenseChart.getLegend().setWordWrapEnabled(true);
            expenseChart.getLegend().setEnabled(false);
        }
        return isOk;
    }


    /**
     * Runs on the main thread once loadedCount reaches expectedLoads. With no accounts it hides
     * progress and shows a dialog whose button logs the user out. Otherwise accounts are prepared
     * and selectedAccount is synced before the pager and loadTransactions read it, and progress is
     * hidden last.
     */
    private void onLoadComplete() {

        // If no accounts were loaded, show an error and sign out
        if (getApp().getAccounts() == null
                || getApp().getAccounts().size() == 0) {
            getApp().hideProgress();
            AppUtils.showConfirmDialog(getApp().getHomeActivity(), "",
                    "Something went wrong please try again later.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Use Signout to force relogin
                            getApp().logout(true);
                        }
                    });

        } else {
            // Account preparation and the menu setup come first, since the pager and grids below
            // read the app's account and menu lists.
            getApp().prepareAccounts();
            getApp().setAcctMenu();
            getApp().showQuickButton();
            syncSelectedAccount();
            setupAccountPager();
            setupRecentMenu();
            setupPaymentMenu();
            loadTransactions();

            getApp().hideProgress();
        }
    }


    /**
     * Called only from showTransactions when the list is non-empty and the chart is enabled for
     * the account. It shows the graph section, configures the chart, then fills it through
     * populateChart. If no positive-sign transaction exists it hides the section again.
     */
    private void setupChart(View view) {

        if (transactions != null &&
                transactions.size() > 0) {
            graphLayout.setVisibility(View.VISIBLE);

            // expenseChart is first assigned here, so populateChart must not run before this
            // method.
            expenseChart = view.findViewById(R.id.home_chartExpense);
            expenseChart.setUsePercentValues(true);
            expenseChart.getDescription().setEnabled(false);

            expenseChart.setExtraOffsets(5, 5, 5, 5);
            expenseChart.setDragDecelerationFrictionCoef(0.95f);
            expenseChart.setCenterTextTypeface(AppUtils.getRegularFont(getContext().getAssets()));
            expenseChart.setDrawHoleEnabled(true);
            expenseChart.setHoleColor(Color.WHITE);
            expenseChart.setTransparentCircleColor(Color.WHITE);
            expenseChart.setTransparentCircleAlpha(110);
            expenseChart.setHoleRadius(45f);
            expenseChart.setTransparentCircleRadius(48f);
            expenseChart.setDrawCenterText(false);

            expenseChart.setRotationAngle(0);
            expenseChart.setRotationEnabled(false);
            expenseChart.setHighlightPerTapEnabled(true);

            // Entry labels are configured and then drawing of them is turned off, since the legend
            // table carries the text; the animation runs only when data exists.
            if (populateChart()) {
                expenseChart.animateChart(1400, ChartEasing.EasingOption.EaseInOutQuad);
                expenseChart.setEntryLabelColor(Color.WHITE);
                expenseChart.setEntryLabelTypeface(AppUtils.getRegularFont(getContext().getAssets()));
                expenseChart.setEntryLabelTextSize(12f);
                expenseChart.setDrawEntryLabels(false);
            } else {
                graphLayout.setVisibility(View.GONE);
            }
        } else {
            graphLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Must run after rootView is inflated, because every field here comes from
     * rootView.findViewById. It styles the section headers, builds the chart title and hides the
     * sections until data arrives.
     */
    private void bindViews() {

        recentMenuGrid = rootView.findViewById(R.id.home_listRecentMenuItem);
        recentTransactionList = rootView.findViewById(R.id.home_listRecentTransaction);
        paymentMenuGrid = rootView.findViewById(R.id.home_listPaymentMenuItem);

        recentMenuGrid.setVerticalScrollBarEnabled(false);
        recentTransactionList.setVerticalScrollBarEnabled(false);
        paymentMenuGrid.setVerticalScrollBarEnabled(false);

        // The two grids and the list are set expanded with scrollbars off, so they do not scroll
        // on their own inside the outer NestedScrollView.
        recentMenuGrid.setExpanded(true);
        recentTransactionList.setExpanded(true);
        paymentMenuGrid.setExpanded(true);

        recentMenuTitle = rootView.findViewById(R.id.home_txtRecentItem);
        recentMenuTitle.setText(ResourceHelper.getString(getResources(), R.string.HOME_LBL_FAV_MENU));
        recentMenuTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        recentMenuTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        recentMenuTitle.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        recentTransactionTitle = rootView.findViewById(R.id.home_txtRecentTransaction);
        recentTransactionTitle.setText(ResourceHelper.getString(getResources(), R.string.HOME_LBL_RECENT_TRANSACTIONS));
        recentTransactionTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        recentTransactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        recentTransactionTitle.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        noTransactionText = rootView.findViewById(R.id.home_txtNoRecentTransaction);
        noTransactionText.setText(ResourceHelper.getFormattedString(getResources(), R.string.STATEMENT_LBL_NO_TRANSACTION, ""));
        noTransactionText.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        noTransactionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        noTransactionText.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        paymentTitle = rootView.findViewById(R.id.home_txtPaymentItem);
        paymentTitle.setText(ResourceHelper.getString(getResources(), R.string.HOME_LBL_PAYMENTS));
        paymentTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        paymentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.textbox_lable_text_size));
        paymentTitle.setTextColor(getResources().getColor(R.color.PAYMENT_COLOR));

        graphTitle = rootView.findViewById(R.id.home_txtGraphTitle);
        graphTitle.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
        graphTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.tiny_8_text_size));
        graphTitle.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));

        // The title covers the same one-calendar-month window that loadTransactions requests, from
        // now back one month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Date endDate = cal.getTime();
        cal.add(Calendar.MONTH, -1);
        Date startDate = cal.getTime();

        CharSequence header = AppUtils.formatDate(startDate, "dd-MMM-yyyy")
                + " - " + AppUtils.formatDate(endDate, "dd-MMM-yyyy");

        String fullText = ResourceHelper.getString(getResources(), R.string.HOME_TITLE_CHART_DATA).toUpperCase() + " " + header;
        SpannableString ss = new SpannableString(fullText);
        // Enlarges the title up to and including the colon found by indexOf(": "). For a title of
        // "ABC: " plus the range, the span covers indices 0 to 4, that is "ABC:".
        ss.setSpan(new RelativeSizeSpan(1.1f), 0, fullText.indexOf(": ") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        graphTitle.setText(ss);

        recentMenuLayout = rootView.findViewById(R.id.home_lnrRecentMenuItem);
        recentTransactionLayout = rootView.findViewById(R.id.home_lnrRecentTransaction);
        paymentMenuLayout = rootView.findViewById(R.id.home_lnrPaymentMenuItem);
        graphLayout = rootView.findViewById(R.id.home_lnrGraphView);
        // now initially gone
        recentMenuLayout.setVisibility(View.GONE);
        recentTransactionLayout.setVisibility(View.GONE);
        noTransactionText.setVisibility(View.GONE);
        paymentMenuLayout.setVisibility(View.GONE);

        settingsButton = rootView.findViewById(R.id.home_btnMenuSettings);
        settingsButton.setColorFilter(getResources().getColor(R.color.TEXT_HEADER_COLOR), Mode.SRC_IN);
        settingsButton.setOnClickListener(this);

        graphExitButton = rootView.findViewById(R.id.home_btnGraphExit);
        graphExitButton.setColorFilter(getResources().getColor(R.color.TEXT_HEADER_COLOR), Mode.SRC_IN);
        graphExitButton.setOnClickListener(this);

        // position indexes the shared transactions list; showTransactions sorts that list in place
        // before building the adapter, so list rows and list indices follow the same newest-first
        // order.
        recentTransactionList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (transactions != null &&
                        transactions.size() > position) {
                    TransactionData data = (TransactionData) transactions.get(position);
                    AppUtils.showMessageDialog(getApp().getHomeActivity(), AppUtils.formatDate(data.getDate(), "dd-MMM-yyyy"), data.getDescription());
                }
            }
        });
    }

    /**
     * Refresh pager
     */
    private void setupAccountPager() {

        // Sets the brand, then, when the account list exists, binds one page per account and
        // returns the pager to the active account index.
        getApp().setBrand(AppConstants.getSmartcashBrandName());
        if (getApp().getAccounts() != null) {

            accountPager.setAdapter(new AccountPagerAdapter(context, getApp().getAccounts()));
            accountPager.setBackgroundColor(0);
            int padding;
            // Multiple pager card setup
            if (getApp().getAccounts().size() > 1) {
                // Apply padding to page displayer based on
                // page margin
                int pageMargin = (int) getResources().getDimension(R.dimen.pad_size);
                padding = pageMargin * 3;
                accountPager.setPageMargin(pageMargin);
                accountPager.setPadding(padding, pageMargin, padding, pageMargin);
            }
            // Single card setup
            else {
                padding = (int) getResources().getDimension(R.dimen.pad_size);
                accountPager.setPageMargin(0);
            }

            // Draw pages into the padding
            accountPager.setClipToPadding(false);

            // Detect page swiping and other events
            accountPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    Log.e("PAGER", "onPageSelected: " + i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // If swiping stopped
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        int index = accountPager.getCurrentItem();
                        if (getApp().getAccounts() != null &&
                                getApp().getAccounts().size() > index) {
                            AccountInfo info = (AccountInfo) getApp().getAccounts().get(index);
                            // Switch to the swiped account and reload its transactions
                            if (!info.getAccountId().equalsIgnoreCase(selectedAccount.getAccountId())) {
                                // The app-level index and selected account are updated before
                                // loadTransactions, because the request and the cache lookup read
                                // selectedAccount.
                                getApp().setActiveAccountIndex(index);
                                getApp().setSelectedAccount(info);
                                selectedAccount = getApp().getSelectedAccount();
                                loadTransactions();
                            }
                        }
                    }
                }
            });
            // Moves to the stored active account with a smooth scroll; the idle callback then
            // finds the same account id and skips reloading.
            accountPager.setCurrentItem(getApp().getActiveAccountIndex(), true);
        }
    }


    /**
     * Refresh recent items
     */
    private void setupRecentMenu() {

        // Shows the grid only for a non-empty favourites list; the click listener is attached in
        // either case.
        List<MenuState> items = getApp().getFavoriteMenuItems();
        if (items != null &&
                items.size() > 0) {


            GridMenuAdapter recentMenuAdapter = new GridMenuAdapter(getApp(), items);
            recentMenuGrid.setAdapter(recentMenuAdapter);
            recentMenuAdapter.notifyDataSetChanged();
            recentMenuLayout.setVisibility(View.VISIBLE);

        } else {
            recentMenuLayout.setVisibility(View.GONE);
        }


        recentMenuGrid.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Re-reads the favourites list at click time and ignores positions beyond its
                // current size.
                if (position < getApp().getFavoriteMenuItems().size()) {

                    try {
                        MenuState item = (MenuState) getApp().getFavoriteMenuItems().get(position);

                        // The three transfer screens open directly through showAccountPicker.
                        // Every other item goes through launchMenuItem, which first loads its
                        // feature access in the background. Any exception is passed to the app
                        // handler.
                        if (item.getScreenId() == MenuItem2.Transfer.getId() ||
                                item.getScreenId() == MenuItem2.Transfer_Footer.getId() ||
                                item.getScreenId() == MenuItem2.Transfer_HomePage.getId()) {
                            showAccountPicker(item);
                        } else {
                            launchMenuItem(item);
                        }
                    } catch (Exception e) {
                        getApp().handleException(e);
                    }
                }
            }
        });

    }


    /**
     * Load statement
     */
    private void loadTransactions() {
        // Cancels any earlier request and resets transactions to an empty list, so the list,
        // clicks and chart never show the previous account's data. A cache hit is shown
        // immediately. Otherwise the last month, capped at 50 transactions, is requested. If no
        // request object or selected account is available, nothing loads and the sections stay
        // hidden.
        try {
            cancelTransactionTask();
            recentTransactionLayout.setVisibility(View.GONE);
            graphLayout.setVisibility(View.GONE);
            transactions = new ArrayList<>();
            if (getApp().getCachedTransactions(selectedAccount) == null) {

                BankingRequests request = getApp().getBankingRequests(true);
                if (request != null && selectedAccount != null) {
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    serviceRequest.setCardHolderId(getApp().getCardHolderId());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    serviceRequest.setToDate(cal.getTime());
                    cal.add(Calendar.MONTH, -1);
                    serviceRequest.setFromDate(cal.getTime());
                    // Caps the request at 50 transactions even within the one-month window.
                    serviceRequest.setLastNTransactions(50);
                    serviceRequest.setCardId(selectedAccount.getCardId());
                    transactionTask = new HomeFragment.TransactionsTask(request);
                    transactionTask.execute(serviceRequest);
                }
            } else {
                transactions = getApp().getCachedTransactions(selectedAccount);
                showTransactions();
            }
        } catch (ServiceException e) {
            // A ServiceException shows its message; a SessionException hands over to the app's
            // session-expiry handling.
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Only a task that has not finished is cancelled. Once cancelled, AsyncTask calls onCancelled
     * instead of onPostExecute, and handleCancelled does nothing, so the stale result is dropped.
     */
    private void cancelTransactionTask() {
        if (transactionTask != null &&
                transactionTask.getStatus() != AsyncTask.Status.FINISHED) {
            transactionTask.cancel(true);
            transactionTask = null;

        }
    }

    /**
     * Sorts transactions in place newest first and builds a fresh adapter. The footer is added
     * only once, because the same list view is reused on every reload. It is added before
     * setAdapter, which older ListView versions require.
     */
    private void showTransactions() {
        if (transactions != null &&
                transactions.size() > 0) {
            Collections.sort(transactions, new DateDescComparator());
            TransactionAdapter adapter = new TransactionAdapter(getApp(), transactions, selectedAccount.getCurrencyCode(), 5);

            // Only add footer for List View
            if (recentTransactionList.getFooterViewsCount() <= 0) {
                recentTransactionList.addFooterView(createFooterView());
            }
            recentTransactionList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recentTransactionLayout.setVisibility(View.VISIBLE);
            recentTransactionList.setVisibility(View.VISIBLE);
            noTransactionText.setVisibility(View.GONE);
            // The chart is drawn only while the app still marks it visible for this account; the
            // graph exit button clears that flag.
            if (getApp().isChartVisible(selectedAccount)) {
                setupChart(rootView);
            } else {
                graphLayout.setVisibility(View.GONE);
            }
        } else {
            // With no transactions, only the "no transaction" text remains visible.
            graphLayout.setVisibility(View.GONE);
            recentTransactionLayout.setVisibility(View.GONE);
            recentTransactionList.setVisibility(View.GONE);
            noTransactionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reversing the comparison of the two dates puts the most recent transaction first.
     */
    private class DateDescComparator implements Comparator<Object> {

        public int compare(Object object1, Object object2) {
            TransactionData transac1 = (TransactionData) object1;
            TransactionData transac2 = (TransactionData) object2;

            return transac2.getDate().compareTo(transac1.getDate());
        }
    }


    //
    // LET'S ADD VIEW MORE BUTTON
    //
    private View createFooterView() {

        // Inflated without a parent. Clicking the whole footer opens the statement screen.
        LayoutInflater mInflater = (LayoutInflater) getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.home_recent_trans_footer, null);

        TextView btnShowMore = view.findViewById(R.id.home_btnShowMore);
        btnShowMore.setTypeface(AppUtils.getFont(getApp().getAssets(), true));
        btnShowMore.setText(ResourceHelper.getString(getResources(), R.string.HOME_LBL_VIEW_MORE));
        btnShowMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.button_text_size));
        btnShowMore.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));


        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle args = new Bundle();
                boolean foundState = false;
                // Looks for a statement-type screen, first in the main menu, then in the left
                // menu, and takes the first match. Failing both, it falls back to the
                // Recent_Transactions id with the localized statement title.
                for (int i = 0; i < getApp().getMenuItems().size(); i++) {
                    MenuState item = (MenuState) getApp().getMenuItems().get(i);
                    if (item.getScreenId() == MenuItem2.Recent_Transactions.getId() ||
                            item.getScreenId() == MenuItem2.Statement.getId() ||
                            item.getScreenId() == MenuItem2.Statement_HomePage.getId()) {
                        args.putInt("MenuID", item.getScreenId());
                        args.putString("strMenuTitle", item.getTitle());
                        foundState = true;
                        break;
                    }
                }

                if (foundState == false) {
                    for (int i = 0; i < getApp().getLeftMenuItems().size(); i++) {
                        MenuState item = (MenuState) getApp().getLeftMenuItems().get(i);
                        if (item.getScreenId() == MenuItem2.Recent_Transactions.getId() ||
                                item.getScreenId() == MenuItem2.Statement.getId() ||
                                item.getScreenId() == MenuItem2.Statement_HomePage.getId()) {
                            args.putInt("MenuID", item.getScreenId());
                            args.putString("strMenuTitle", item.getTitle());
                            foundState = true;
                            break;
                        }
                    }
                }
                if (foundState == false) {
                    args.putInt("MenuID", MenuItem2.Recent_Transactions.getId());
                    args.putString("strMenuTitle", ResourceHelper.getString(getResources(), R.string.MENU_STATEMENT));
                }

                StatementFragment statementFragment = new StatementFragment();
                statementFragment.setArguments(args);
                getApp().showFragment(statementFragment);
            }
        });

        return (view);
    }


    /**
     * Refresh payment items
     */
    private void setupPaymentMenu() {

        // Captured as final so the click listener indexes exactly the list given to the adapter,
        // unlike the favourites grid, which re-reads its list at click time.
        final ArrayList menuItems = getApp().getPaymentMenuItems();
        if (menuItems != null &&
                menuItems.size() > 0) {
            GridMenuAdapter paymentMenuAdapter = new GridMenuAdapter(getApp(), menuItems, true);
            paymentMenuGrid.setAdapter(paymentMenuAdapter);
            paymentMenuAdapter.notifyDataSetChanged();
            paymentMenuLayout.setVisibility(View.VISIBLE);
        } else {
            paymentMenuLayout.setVisibility(View.GONE);
        }


        paymentMenuGrid.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Transfer screens open through showAccountPicker and all others through
                // launchMenuItem, the same routing as the favourites grid.
                if (position < menuItems.size()) {

                    try {
                        MenuState item = (MenuState) menuItems.get(position);

                        if (item.getScreenId() == MenuItem2.Transfer.getId() ||
                                item.getScreenId() == MenuItem2.Transfer_Footer.getId() ||
                                item.getScreenId() == MenuItem2.Transfer_HomePage.getId()) {
                            showAccountPicker(item);
                        } else {
                            launchMenuItem(item);
                        }
                    } catch (Exception e) {
                        getApp().handleException(e);
                    }
                }
            }
        });

    }


    /**
     * Starts MenuListTask, whose completion adds one to loadedCount. A ServiceException shows its
     * message; a SessionException triggers session expiry.
     */
    public void onSelectionStarted() {
        try {
            BankingRequests request = getApp().getBankingRequests(true);
            if (request != null) {
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.setCardHolderId(getApp().getCardHolderId());
                MenuListTask menuTask = new MenuListTask(request);
                menuTask.execute(serviceRequest);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }


    /**
     * Only sets the brand; the views themselves are built in onCreateView and bindViews.
     */
    @Override
    protected void setupView(View v, Bundle savedInstanceState) {

        getApp().setBrand(AppConstants.getSmartcashBrandName());
    }

    /**
     * Delegates to the app's menu opener with the flag set to true.
     */
    public void showAccountPicker(MenuState item) {
        getApp().openMenuItem(item, true);
    }

    /**
     * Launch menu item via downloading children
     *
     * @param root
     */
    public void launchMenuItem(MenuState root) {
        // The task's constructor shows progress before the background feature-access load starts;
        // its result either opens the item or reports that the feature is not available.
        try {
            BankingRequests request = getApp().getBankingRequests(true);
            if (request != null) {
                new MenuActionTask(request, root).execute();
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }


    /**
     * Resets the counters before starting the tasks. Both tasks report back on the main thread,
     * which cannot happen until this method returns, so raising expectedLoads to 2 after
     * MenuListTask starts still counts both completions correctly.
     */
    @Override
    protected void loadData() {

        getApp().setBrand(AppConstants.getSmartcashBrandName());
        // Hide menu options
        getApp().hideQuickButton(); // HIDE MENU OPTION BAR

        // Load menu/account details; onLoadComplete runs once every expected load has finished
        loadedCount = 0;
        expectedLoads = 1;

        onSelectionStarted();

        if (!getApp().isPreloaded()) {
            expectedLoads = 2;
            applyMenuTarget();
        }

    }

    /**
     * The settings button opens FavoriteMenuItemsFragment with IsFromHome set. The screen id and
     * title are found with the same main-menu, left-menu, fallback search as the statement footer.
     * The graph exit button persists the hidden chart state for the selected account.
     */
    @Override
    public void onClick(View view) {

        if (view.equals(settingsButton)) {

            Bundle args = new Bundle();

            boolean foundState = false;


            for (int i = 0; i < getApp().getMenuItems().size(); i++) {
                MenuState item = (MenuState) getApp().getMenuItems().get(i);
                if (item.getScreenId() == MenuItem2.App_Settings.getId() ||
                        item.getScreenId() == MenuItem2.App_Settings_HomePage.getId()) {
                    args.putInt("MenuID", item.getScreenId());
                    args.putString("strMenuTitle", item.getTitle());
                    foundState = true;
                    break;
                }
            }

            if (foundState == false) {
                for (int i = 0; i < getApp().getLeftMenuItems().size(); i++) {
                    MenuState item = (MenuState) getApp().getLeftMenuItems().get(i);
                    if (item.getScreenId() == MenuItem2.App_Settings.getId() ||
                            item.getScreenId() == MenuItem2.App_Settings_HomePage.getId()) {
                        args.putInt("MenuID", item.getScreenId());
                        args.putString("strMenuTitle", item.getTitle());
                        foundState = true;
                        break;
                    }
                }
            }

            if (foundState == false) {
                args.putInt("MenuID", MenuItem2.App_Settings.getId());
                args.putString("strMenuTitle", ResourceHelper.getString(getResources(), R.string.MENU_SETTINGS));
            }

            args.putBoolean("IsFromHome", true);
            FavoriteMenuItemsFragment fragment = new FavoriteMenuItemsFragment();
            fragment.setArguments(args);
            getApp().showFragment(fragment);
        } else if (view.equals(graphExitButton)) {

            getApp().setChartVisible(false, selectedAccount);
            graphLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view before returning, so later setup methods can rely on the fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();


        rootView = inflater.inflate(R.layout.fragment_new_home, container, false);
        accountLayout = rootView.findViewById(R.id.home_lnr_account);
        scrollView = rootView.findViewById(R.id.home_scrollView);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setNestedScrollingEnabled(true);
        accountPager = rootView.findViewById(R.id.home_account_pager);

        bindViews();
        return (rootView);
    }

    /**
     * Cancelling here stops a late statement result from touching the views while the fragment is
     * paused; the next loadTransactions starts a new request.
     */
    @Override
    public void onPause() {
        super.onPause();

        cancelTransactionTask();
    }

    /**
     * Starts PreloadTask; loadData calls this only when the app is not already preloaded and
     * expectedLoads is 2.
     */
    public void applyMenuTarget() {
        try {
            BankingRequests request = getApp().getBankingRequests(true);
            if (request != null) {
                new PreloadTask(request).execute();
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    //
    // Let's call Transaction API data from server
    //
    private class TransactionsTask extends AsyncTask<ServiceRequest, String, ApiResult> {

        /**
         * Statement client supplied by loadTransactions.
         */
        BankingRequests request = null;

        public TransactionsTask(BankingRequests request) {
            this.request = request;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiResult doInBackground(ServiceRequest... params) {
            ApiResult result = null;
            try {
                result = request.getAccountStatement(params[0]);
                // Discard the result if the selected account changed meanwhile
                if (!params[0].getAccountNumber().equalsIgnoreCase(selectedAccount.getAccountNumberText(false)) || !(params[0].getCardId().equals(selectedAccount.getCardId()))) {
                    result.setSuccess(false);
                }
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return (result);

        }

        @Override
        protected void onCancelled(ApiResult result) {
            // Forwards to handleCancelled, which is empty, so a cancelled request leaves the views
            // untouched.
            super.onCancelled(result);
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleResult(result);
        }

        protected void handleCancelled(ApiResult result) {
        }

        /**
         * Does nothing once the task is cancelled. When strong authentication is required, caching
         * and display wait for the OTP callback. Items replace transactions; with no items, a
         * non-empty code is shown and the empty list is kept. A session-ended message expires the
         * session and then caches an empty list. Any other failure shows the current list without
         * caching, so the next load requests it again.
         */
        protected void handleResult(ApiResult result) {

            if (!isCancelled()) {
                if (result != null && result.isSuccess()){

                    if (result.getScaInfo() != null){

                        OtpCallback otpCallback = new OtpCallback() {
                            @Override
                            public void onResult(ArrayList list) {
                                // The OTP callback applies the same access filter and caching as
                                // the direct path below.
                                transactions = list;
                                if (!getApp().hasTransactionAccess()) {
                                    transactions = new ArrayList<>();
                                }
                                getApp().cacheTransactions(transactions, selectedAccount);
                                showTransactions();
                            }
                        };

                        showOtpPinDialog(otpCallback, result.getScaInfo());
                        return;
                    } else {
                        if (result.getItems() != null){
                            transactions = result.getItems();
                        } else {
                            if (result.getCode() != null){
                                if(!result.getCode().isEmpty()){
                                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                                }
                            }
                        }
                    }
                } else {
                    // The session-ended code is compared against the message text as a string.
                    if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                        getApp().onSessionExpired();
                    } else {
                        showTransactions();
                        return;
                    }
                }

                // Without transaction access, an empty list is cached and shown, so the home
                // screen shows the "no transaction" text.
                if (!getApp().hasTransactionAccess()) {
                    transactions = new ArrayList<>();
                }

                getApp().cacheTransactions(transactions, selectedAccount);
                showTransactions();

            }


        }
    }


    //
    // Load menu item children before opening it
    //
    private class MenuActionTask extends AsyncTask<Void, Boolean, Boolean> {


        /**
         * Client and the menu item whose feature access is loaded.
         */
        BankingRequests request = null;
        MenuState menuItem = null;

        /**
         * Load children for menuitem
         *
         * @param request
         * @param menuItem
         */
        public MenuActionTask(BankingRequests request, MenuState menuItem) {

            // Progress is shown in the constructor, on the calling thread, and hidden in
            // handleResult.
            getApp().showProgress((Context) getApp().getHomeActivity());
            this.request = request;
            this.menuItem = menuItem;
        }

        /**
         * Any exception during the feature-access load yields false, which leads to the "feature
         * not available" message.
         */
        protected Boolean runInBackground(Void... params) {
            try {
                // Download children
                return (getApp().loadFeatureAccess(menuItem, getApp().getSelectedAccount()));
            } catch (Exception e) {
                // Eat exception for children download
                return (false);
            }
        }

        protected void handleProgress(Boolean... progress) {

        }

        /**
         * On success the item opens through showAccountPicker; otherwise the message names the
         * item's title. Progress is hidden in both cases.
         */
        protected void handleResult(Boolean success) {
            if (success) {
                showAccountPicker(menuItem);
            } else {
                AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getFormattedString(getResources(),
                        R.string.COMMON_ERR_FEATURE_NOT_AVAILABLE, menuItem.getTitle()));
            }

            getApp().hideProgress();
        }

        /**
         * Each AsyncTask callback forwards to the matching helper method of this class.
         */
        @Override
        protected Boolean doInBackground(Void[] params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Boolean... progress) {
            handleProgress(progress);
        }
    }


    //
    // Preload account information
    //
    private class PreloadTask extends AsyncTask<Void, Boolean, Boolean> {


        /**
         * Client held for the task.
         */
        BankingRequests request = null;

        /**
         * Preload account related params
         *
         * @param request
         */
        public PreloadTask(BankingRequests request) {
            // Progress shown here is hidden by onLoadComplete once every expected load has
            // reported back.
            getApp().showProgress((Context) getApp().getHomeActivity());
            this.request = request;
        }

        /**
         * Always returns false and swallows any preload exception, so a failed preload still
         * counts toward loadedCount.
         */
        protected Boolean preload(Void... params) {
            try {
                // Preload
                getApp().preloadAccountData();
            } catch (Exception e) {
                // Eat exception
            }
            return (false);
        }

        protected void onPreloadProgress(Boolean... progress) {

        }

        /**
         * Counts this load and triggers onLoadComplete when it is the last expected one; the
         * Boolean result is not read.
         */
        protected void onPreloadDone(Boolean result) {

            loadedCount++;
            if (expectedLoads == loadedCount) {
                onLoadComplete();
            }
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            return preload(params);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPreloadDone(result);
        }

        @Override
        protected void onProgressUpdate(Boolean... progress) {
            onPreloadProgress(progress);
        }
    }


    //
    // Load menu information
    //
    private class MenuListTask extends AsyncTask<ServiceRequest, ApiResult, ApiResult> {

        /**
         * Client used to fetch the account features.
         */
        BankingRequests request = null;

        /**
         * Get menu
         *
         * @param request
         */
        public MenuListTask(BankingRequests request) {
            // Progress shown here is hidden by onLoadComplete.
            getApp().showProgress((Context) getApp().getHomeActivity());
            this.request = request;
        }

        /**
         * Returns null on a JSONException; handleMenuResult treats null like a failure.
         */
        protected ApiResult fetchMenuList(ServiceRequest... params) {
            ApiResult result = null;
            try {
                result = request.getAccountFeatures(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return (result);
        }

        protected void handleMenuProgress(ApiResult... progress) {

        }

        /**
         * Stores the features on success, shows a non-empty error code otherwise, and expires the
         * session on the session-ended message. In every case the counter is then bumped, so
         * onLoadComplete can still run after a failed menu load.
         */
        protected void handleMenuResult(ApiResult result) {

            if (result != null && result.isSuccess()) {

                if (result.getItems() != null) {
                    ArrayList stateList = result.getItems(); // FeatureAccess items (Account_GetFeatures)
                    getApp().setFeatures(stateList);

                } else {
                    if (result.getCode() == null || result.getCode().isEmpty()) {

                    } else {
                        AppUtils.showMessage(getActivity(), result.getCode());
                    }
                }
            } else {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage())){
                    getApp().onSessionExpired();
                }
            }

            // Shared with PreloadTask's onPreloadDone; whichever task finishes last calls
            // onLoadComplete.
            loadedCount++;
            if (expectedLoads == loadedCount) {
                onLoadComplete();
            }
        }


        /**
         * Forwards to fetchMenuList on the background thread; onPostExecute and onProgressUpdate
         * likewise forward to their helpers on the main thread.
         */
        @Override
        protected ApiResult doInBackground(ServiceRequest[] params) {
            return fetchMenuList(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            handleMenuResult(result);
        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
            handleMenuProgress(progress);
        }
    }
}
