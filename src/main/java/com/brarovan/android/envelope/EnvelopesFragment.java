/*
 * Shows an account's envelopes on two tabs, income and bills to pay, and lets the user open,
 * manage or delete them through a swipe list. setupView binds the views, installs the swipe menu
 * and click handlers, builds the tabs with applyMenuTarget and starts loadEnvelopes. loadEnvelopes
 * runs LoadEnvelopesTask, whose onPostExecute fills the shared envelopes list and totals and then
 * calls refreshList to draw the list, header and footer. The bills footer needs the income total,
 * so opening straight on bills first loads income with reloadPending set and then chains the bills
 * load. Deleting runs DeleteEnvelopeTask, which reloads the current tab on success.
 */
package com.brarovan.android.envelope;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.adapters.EnvelopeAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.MobileHelpers.DataInfo.Envelope;
import com.brarovan.android.MobileHelpers.DataInfo.EnvelopeBinding;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenu;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuCreator;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuItem;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuListView;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class EnvelopesFragment extends BaseAccountFragment {
    /**
     * Taken from the container in onCreateView.
     */
    Context context = null;
    /**
     * Inflated in onCreateView; setupView looks up the help label through this view rather than
     * its own parameter.
     */
    View rootView = null;
    TextView helpTextView = null;
    SwipeMenuListView envelopeListView = null;
    TextView emptyTextView = null;
    /**
     * Rows of the list now shown, in server order; the swipe menu, menu clicks and item clicks all
     * index into it by position. loadEnvelopes replaces it with a fresh list on every load.
     */
    ArrayList<Envelope> envelopes = new ArrayList<Envelope>();
    TextView headerTextView = null;
    TextView headerValueTextView = null;
    TextView footerTextView = null;
    TextView footerValueTextView = null;
    TextView footerExpTextView = null;
    TextView footerExpValueTextView = null;
    LinearLayout footerTotalLayout = null;
    LinearLayout footerExpLayout = null;
    LinearLayout footerLayout = null;
    LinearLayout headerLayout = null;
    LinearLayout tabLayout = null;

    /**
     * Sum of envelope limits from the last income load; kept across bills loads so the bills
     * footer can show money left.
     */
    double totalIncome = 0;
    /**
     * Running sum of envelope limits for whichever tab was loaded last; reset at the start of
     * every load.
     */
    double totalBills = 0;

    int selectedTab = 0; //0 - Income, 1- Bills

    /**
     * Neither menu field is assigned anywhere in the code shown.
     */
    SwipeMenu leftMenu = null;
    SwipeMenu rightMenu = null;

    EnvelopeAdapter envelopeAdapter = null;

    /**
     * Set only in setupView and cleared in LoadEnvelopesTask.onPostExecute, which then starts the
     * second load.
     */
    boolean reloadPending = false; //this variable used if the open tab is bill, due to the fact that bills totals is need 2 calls to income first

    /**
     * A new account invalidates both totals, so the view goes back to the income tab, whose load
     * recomputes totalIncome from zero.
     */
    @Override
    protected void onAccountChanged() {
        selectedTab = 0;
        applyMenuTarget();
        loadEnvelopes(selectedTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = container.getContext();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_envelopes_list, container, false);
        return rootView;
    }


    @Override
    protected void setupView(View view, Bundle SavedInstanceState) {

        envelopeListView = (SwipeMenuListView)view.findViewById(R.id.env_lstEnvelopes);
        emptyTextView = (TextView)view.findViewById(R.id.env_lblNoENV);
        emptyTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        emptyTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_NO_ENVELOPE_AVAILABLE));
        emptyTextView.setVisibility(View.GONE);
        // Falls back to the app-wide selected account when none was handed to this fragment.
        if (selectedAccount==null)
            selectedAccount =  getApp().getSelectedAccount();
        // The caller can open the fragment on a given tab: 0 for income, 1 for bills. Any other
        // value matches neither tab in refreshList or openEnvelopeScreen.
        if (getArguments()!= null && getArguments().containsKey("SELECTED_ENV"))
        {
            selectedTab = getArguments().getInt("SELECTED_ENV", 0);
        }

        helpTextView = (TextView) rootView.findViewById(R.id.txt_help_top);
        helpTextView.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        // Placeholder text; loadEnvelopes replaces it with the income or bills help text.
        helpTextView.setText(ResourceHelper.getString(getResources(), R.string.CHANGEPACKAGE_LBL_PACKAGE_TEXT));

        headerTextView = (TextView)view.findViewById(R.id.env_lblHeaderText);
        headerTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        headerTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

        headerValueTextView = (TextView)view.findViewById(R.id.env_lblHeaderValue);
        headerValueTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        headerValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        headerValueTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

        footerTextView = (TextView)view.findViewById(R.id.env_lblFooterText);
        footerTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        footerTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

        footerValueTextView = (TextView)view.findViewById(R.id.env_lblFooterValue);
        footerValueTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        footerValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        footerValueTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

        footerExpTextView = (TextView)view.findViewById(R.id.env_lblFooterExpText);
        footerExpTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        footerExpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        footerExpTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

        footerExpValueTextView = (TextView)view.findViewById(R.id.env_lblFooterExpValue);
        footerExpValueTextView.setTypeface(AppUtils.getRegularFont(getResources().getAssets()));
        footerExpValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        footerExpValueTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

        footerTotalLayout = (LinearLayout)view.findViewById(R.id.env_lnrFooterTotal);
        footerExpLayout = (LinearLayout)view.findViewById(R.id.env_lnrFooterExp);
        footerLayout = (LinearLayout)view.findViewById(R.id.env_lnrFooter);
        headerLayout = (LinearLayout)view.findViewById(R.id.env_lnrHeader);
        // Stays hidden until refreshList finds at least one envelope.
        footerLayout.setVisibility(View.GONE);
        tabLayout = (LinearLayout)view.findViewById(R.id.env_tabview);
        envelopeListView.setBackgroundColor(Color.WHITE);


        // create menu for swipe
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // The menu is built per row; a position past the current list, possible while a
                // reload has just swapped in an empty list, gets an empty menu.
                if (envelopes.size()> menu.getPosition()) {
                    Envelope env = envelopes.get(menu.getPosition());
                    // create "Manage" item
                    SwipeMenuItem manageItem = new SwipeMenuItem(getApp());
                    // set item background
                    manageItem.setBackground(new ColorDrawable(getResources().getColor(R.color.APP_THEME_COLOR_2_1)));
                    // set item width
                    manageItem.setWidth(AppUtils.dpToPx(getResources(), 90));
                    // set item title
                    manageItem.setTitle(ResourceHelper.getString(getResources(), R.string.ENV_BTN_MANAGE));
                    // set item title fontsize
                    manageItem.setTitleSize(getResources().getInteger(R.integer.normal_text_size));
                    // set item title font color
                    manageItem.setTitleColor(Color.WHITE);
                    manageItem.setTitleTypeface(AppUtils.getRegularFont(getResources().getAssets()));
                    // add to menu
                    menu.addMenuItem(manageItem);

                    //if the envelope limit is positive then add the delete swipe button
                    if (env.getEnvelopeLimit()> 0) {
                        // create "Delete" item
                        SwipeMenuItem deleteItem = new SwipeMenuItem(getApp());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.RED));
                        // set item width
                        deleteItem.setWidth(AppUtils.dpToPx(getResources(), 90));
                        // set item title
                        deleteItem.setTitle(ResourceHelper.getString(getResources(), R.string.ENV_BTN_DELETE));
                        // set item title fontsize
                        deleteItem.setTitleSize(getResources().getInteger(R.integer.normal_text_size));
                        // set item title font color
                        deleteItem.setTitleColor(Color.WHITE);
                        deleteItem.setTitleTypeface(AppUtils.getRegularFont(getResources().getAssets()));
                        // add to menu
                        menu.addMenuItem(deleteItem);
                    }
                }
            }
        };
        // set creator
        envelopeListView.setMenuCreator(creator);
        envelopeListView.setSwipeDirection(-1);
        envelopeListView.setSwipeDirection(1);

        // handle swipe menu item clicks
        envelopeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                Envelope env = null;
                String message = "";
                // index is the item's place within the row's menu, so 0 is manage and 1 is delete,
                // matching the order the creator added them.
                switch (index) {
                    case 0:
                        // manage
                        env  = envelopes.get(position);
                        openEnvelopeScreen(env);
                        break;
                    case 1:
                        // delete
                        env  = envelopes.get(position);
                        message = ResourceHelper.getString(getResources(), R.string.ENV_WARN_RESET_ENVELOPE);
                        // The anonymous dialog listener can only capture a final local, hence this
                        // copy.
                        final Envelope envObject = env;
                        String title = ResourceHelper.getString(getResources(), R.string.MENU_DELETE_ENVELOPE);
                        AppUtils.showOkCancelDialog(getApp().getHomeActivity(), title, message, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the OK button starts the delete; the cancel listener does
                                // nothing.
                                deleteEnvelope(envObject);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                        break;
                }
                return false;
            }
        });

        // Handle item selection
        envelopeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A plain tap opens the same screen as the manage swipe item.
                Envelope cc = envelopes.get(position);
                openEnvelopeScreen(cc);
            }
        });
        // Draws the tabs before the first load so the selected tab is highlighted while the data
        // arrives.
        applyMenuTarget();
        // Bills need totalIncome for the money-left row. With selectedTab 1 and totalIncome 0,
        // this loads tab 0 first; its onPostExecute sees reloadPending and loads tab 1. Otherwise
        // only the selected tab is loaded.
        if (selectedTab == 1 && totalIncome <=0)
        {
            reloadPending = true;
            loadEnvelopes(0);
        }
        else {
            reloadPending = false;
            loadEnvelopes(selectedTab);
        }
    }
    //*********************
    // Set the control values on selection tab/menu changed
    //*********************
    private void applyMenuTarget() {

        // Rebuilds both tabs from scratch, so repeated calls, such as on account change, never
        // stack duplicate tabs.
        tabLayout.removeAllViews();
        // Each of the two tabs gets half the display width.
        int wid = AppUtils.getDisplayMetrics(getApp()).widthPixels/2;

        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        TabClickListener tabClickListener = new TabClickListener();
        LinearLayout smy = createTabLayout(ResourceHelper.getString(getResources(), R.string.ENV_LBL_INCOME), R.drawable.ic_income, wid, selectedTab == 0);
        // The Integer tag is what TabClickListener parses into selectedTab and what
        // onSelectionStarted compares against it.
        smy.setTag(0);
        smy.setClickable(true);
        smy.setOnClickListener(tabClickListener);
        tabLayout.addView(smy);

        LinearLayout stmt = createTabLayout(ResourceHelper.getString(getResources(), R.string.ENV_LBL_BILLS_TO_PAY), R.drawable.ic_expense, wid, selectedTab == 1);
        stmt.setTag(1);
        stmt.setClickable(true);
        stmt.setOnClickListener(tabClickListener);

        tabLayout.addView(stmt);
        // Colours the tab views just built to match selectedTab.
        onSelectionStarted();
    }
    //***********************************
    //* Create tab layout.
    //***********************************
    private LinearLayout createTabLayout(String title, int imId, int width, boolean isSelected) {
        LinearLayout tabLayout = new LinearLayout(getApp());
        // Layout parameter for vertical Linear Layout.
        LinearLayout.LayoutParams verticalLayoutParam = new LinearLayout.LayoutParams(width, 0, 5);
        verticalLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;

        tabLayout.setOrientation(LinearLayout.VERTICAL);

        // Add ImageView
        ImageView imageView = new ImageView(getApp());
        imageView.setImageResource(imId);
        // Grey only until onSelectionStarted recolours it for the selected or unselected state.
        imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        // onSelectionStarted finds the icon and title by these tags to recolour them.
        imageView.setTag("TAG_IMAGEVIEW");
        tabLayout.addView(imageView, verticalLayoutParam);

        verticalLayoutParam = new LinearLayout.LayoutParams(width, 0, 2);

        // Add the tab title text.

        TextView lblTxt = new TextView(getApp());
        lblTxt.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        lblTxt.setText(title);
        lblTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        lblTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        lblTxt.setTextColor(Color.GRAY);
        lblTxt.setTag("TAG_TITLE");
        tabLayout.addView(lblTxt, verticalLayoutParam);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, AppUtils.dpToPx(getResources(), 60));
        tabLayout.setLayoutParams(layoutParams);
        tabLayout.setWeightSum(7);
        tabLayout.setBackgroundResource(R.drawable.drawable_tab_selector);
        tabLayout.setClickable(true);
        tabLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Drives the state of the selector background drawable set above.
        tabLayout.setSelected(isSelected);
        tabLayout.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen._2sdp));
        return tabLayout;
    }

    //*********************
    // TabClickListener
    //********************
    public class TabClickListener implements View.OnClickListener {
        //***************************
        // Handle the click of the Tab
        // *****************************
        @Override
        public void onClick(View v) {

            // The tag is the Integer set in applyMenuTarget, so toString gives "0" or "1".
            selectedTab = Integer.parseInt(v.getTag().toString());
            onSelectionStarted();
            // Switching to bills here does not reload income; the bills footer uses the
            // totalIncome from the last income load.
            loadEnvelopes(selectedTab);
        }
    }
    //*********************
    // On selection started/changed
    //*********************
    public void onSelectionStarted() {

        // Walks the tabs added by applyMenuTarget: the selected one gets white icon and title, the
        // others the theme colour.
        int totalTabs = tabLayout.getChildCount();
        for (int x = 0; x < totalTabs; x++) {
            LinearLayout layout = (LinearLayout) tabLayout.getChildAt(x);
            int color = getResources().getColor(R.color.APP_THEME_COLOR_1);

            // The tag is an Integer and selectedTab is autoboxed to Integer, so equals compares
            // the numbers.
            if (layout.getTag().equals(selectedTab)) {
                color = Color.WHITE;
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
            }
            if (layout.findViewWithTag("TAG_IMAGEVIEW") != null)
                ((ImageView) layout.findViewWithTag("TAG_IMAGEVIEW")).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            if (layout.findViewWithTag("TAG_TITLE") != null)
                ((TextView) layout.findViewWithTag("TAG_TITLE")).setTextColor(color);

        }
    }

    //*********************
    // Load envelopes using tab type
    //*********************
    public void loadEnvelopes(int type)
    {
        try {
            if (type == 0) {
                // The income total is reset only when income itself is reloaded, so a bills load
                // keeps it for the money-left figure.
                totalIncome = 0;
                helpTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_INCOME_HEADER));
            }
            else
                helpTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_HEADER));

            // Reset for every load because onPostExecute sums into it for either tab; for tab 0
            // that sum is copied into totalIncome.
            totalBills = 0;
            // A new list rather than clear(); the old adapter keeps its list until refreshList
            // builds a new adapter.
            envelopes = new ArrayList<Envelope>();
            BankingRequests api = getApp().getBankingRequests(true);
            // Without a request object nothing loads and no progress is shown.
            if (api != null) {
                EnvelopeBinding binding = new EnvelopeBinding();
                binding.setCardHolderId(getApp().getCardHolderId());
                binding.setAccountNumber(selectedAccount.getAccountNumberText(false));
                binding.setSortCode(selectedAccount.getSortCode());
                // The expense flag selects which set the server returns: false for income (tab 0),
                // true for bills.
                if (type == 0)
                    binding.setExpense(false);
                else
                    binding.setExpense(true);

                LoadEnvelopesTask task = new LoadEnvelopesTask(api, type);
                task.execute(binding);
            }

        } catch (ServiceException se) {
            // Service errors are shown as a message; the list keeps its previous contents.
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        }
         catch (SessionException e) {
            // Session errors go to the app's session-expired handling instead of a message.
            getApp().onSessionExpired();
        }
    }

    //****************************************************************
    // Load Envelopes Task, Call server to get the envelopes of a tab
    //****************************************************************
    private class LoadEnvelopesTask extends AsyncTask<EnvelopeBinding, ApiResult, ApiResult> {
        BankingRequests api = null;
        /**
         * Kept so onPostExecute knows whether the sum it builds is the income total.
         */
        int tabIndex = 0;   //hold the index for current tab

        /**
         * Built on the UI thread in loadEnvelopes, so progress appears before the request starts.
         */
        public LoadEnvelopesTask(BankingRequests api, int tabIndex) {
            // Show progress.
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
            this.tabIndex = tabIndex;
        }

        @Override
        protected ApiResult doInBackground(EnvelopeBinding... params) {
            ApiResult result = null;
            try {
                // Runs off the UI thread; a JSON failure is passed to the app's handler and leaves
                // the result null.
                result = api.getEnvelopes(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getItems()!= null) {

                    // Raw list from the result; each element is cast to Envelope below.
                    ArrayList items = result.getItems();

                    for (int x = 0; x < items.size(); x++) {

                        Envelope env = (Envelope)items.get(x);
                        // Limits are summed into totalBills for both tabs. On tab 0, totalIncome
                        // follows the running sum: limits 1000 and 250 leave both at 1250. A
                        // following bills load with limits 300 and 200 sets totalBills to 500 and
                        // leaves totalIncome at 1250.
                        totalBills += env.getEnvelopeLimit();
                        envelopes.add(env);

                        if (tabIndex == 0)
                            totalIncome = totalBills;
                    }
                } else {
                    // A success with no items shows the result code as a message, if one came
                    // back.
                    if (result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                // A failed result whose message equals the session-ended code ends the session;
                // other failures fall through to an empty refresh.
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // In the chained income-then-bills load, the list is not drawn after the income step;
            // the bills task draws it and hides the progress.
            if (reloadPending)
            {
                reloadPending = false;
                loadEnvelopes(selectedTab);
            }
            else {
                //Update the UI
                refreshList();
                getApp().hideProgress();
            }
        }
    }

    //*********************
    // Refresh the envelopes listview
    //*********************
    private void refreshList()
    {
        if (envelopes !=null && envelopes.size()>0) {
            // A new adapter for each refresh, bound to the newly loaded list; it also receives
            // this fragment.
            envelopeAdapter = new EnvelopeAdapter(getActivity(), envelopes, selectedAccount, this);
            envelopeListView.setAdapter(envelopeAdapter);
            envelopeAdapter.notifyDataSetChanged();
            footerLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            envelopeListView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
        else {
            // No envelopes hides the list, header and footer and shows only the empty-state label.
            footerLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            envelopeListView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // Texts and totals are set for the current tab even when the list is empty, though the
        // header and footer are then hidden.
        if (selectedTab ==0)
        {
            headerTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_INCOME));
            headerValueTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_AMOUNT_PER_MONTH));

            footerTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_TOTAL_INCOME));
            footerValueTextView.setText(CurrencyFormatter.formatAmount(totalIncome, selectedAccount.getCurrencyCode()));
            // The money-left row belongs only to the bills tab.
            footerExpLayout.setVisibility(View.GONE);
        }
        else if (selectedTab == 1)
        {
            headerTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_BILLS_TO_PAY));
            headerValueTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_AMOUNT_PER_MONTH));

            footerTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_TOTAL_AMOUNT_BILLS));
            footerValueTextView.setText(CurrencyFormatter.formatAmount(totalBills, selectedAccount.getCurrencyCode()));

            footerExpTextView.setText(ResourceHelper.getString(getResources(), R.string.ENV_LBL_MONEY_LEFT_BILLS));
            // Money left is income minus bills. With income 1250 and bills 1500 it is -250, shown
            // in red; at 0 or above it uses the normal colour.
            if ((totalIncome - totalBills) < 0)
                footerExpValueTextView.setTextColor(Color.RED);
            else
                footerExpValueTextView.setTextColor(getResources().getColor(R.color.APPLICATION_SUB_HEADER_TEXT_COLOR));

            footerExpValueTextView.setText(CurrencyFormatter.formatAmount((totalIncome - totalBills), selectedAccount.getCurrencyCode()));

            footerExpLayout.setVisibility(View.VISIBLE);
            //hide the money left row when there is no income
            if (totalIncome<=0) {

                footerExpLayout.setVisibility(View.GONE);
            }

        }
    }

    //***********************************
    //* Open envelope screen
    //***********************************
    private void openEnvelopeScreen(Envelope envelope)
    {
        // The current tab decides which entry screen opens. Both screens get the account, the
        // envelope and the shared arguments.
        BaseAccountFragment bp = null;
        if (selectedTab == 0) {
            bp = new IncomeEntryFragment();
            ((IncomeEntryFragment)bp).setSelectedAccount(selectedAccount);
            ((IncomeEntryFragment)bp).setEnvelope(envelope);
            ((IncomeEntryFragment)bp).setArguments(buildArguments());
        }
        else if (selectedTab == 1) {
            bp = new BillEntryFragment();
            ((BillEntryFragment)bp).setSelectedAccount(selectedAccount);
            ((BillEntryFragment)bp).setEnvelope(envelope);
            ((BillEntryFragment)bp).setPriorityCount(envelopes.size());

            ((BillEntryFragment)bp).setArguments(buildArguments());
        }
        // bp stays null only when selectedTab is neither 0 nor 1, and then nothing opens.
        if (bp!=null)
            getApp().showFragment(bp);
    }

    @Override
    protected void loadData() {

    }

    //****************************************************************
    // Delete Envelope Task, Call server to do the delete
    //****************************************************************
    private class DeleteEnvelopeTask extends AsyncTask<EnvelopeBinding, ApiResult, ApiResult> {
        BankingRequests api = null;

        /**
         * Constructed on the UI thread in deleteEnvelope, so progress shows before the request.
         */
        public DeleteEnvelopeTask(BankingRequests api) {
            // Show progress.
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(EnvelopeBinding... params) {
            ApiResult result = null;
            try {
                // Off the UI thread; a JSON failure goes to the app handler and leaves result
                // null.
                result = api.deleteEnvelope(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            boolean reload = false;
            if (result != null && result.isSuccess()) {
                // A success with an empty code counts as deleted and triggers a reload of the
                // current tab; a non-empty code is shown to the user instead.
                if (result.getCode() == null || result.getCode().isEmpty()) {

                   reload = true;
                } else {

                    if (result.getCode() != null && !result.getCode().isEmpty())
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());

                }
            } else {
                // As in the load task, a message equal to the session-ended code ends the session.
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            // On reload, the new LoadEnvelopesTask shows progress again and hides it when it
            // finishes; otherwise the list is redrawn and progress hidden here.
            if (reload)
                loadEnvelopes(selectedTab);
            else {
                //Update the UI
                refreshList();
                getApp().hideProgress();
            }
        }
    }

    //*********************
    // delete envelope
    //*********************
    private void deleteEnvelope(Envelope envelope)
    {
        // Sends the envelope's reference id with the cardholder, account, sort code and scheme
        // code to the server; service and session errors are handled as in loadEnvelopes.
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            // Without a request object the delete is skipped silently.
            if (api != null) {
                EnvelopeBinding binding = new EnvelopeBinding();
                binding.setCardHolderId(getApp().getCardHolderId());
                binding.setAccountNumber(selectedAccount.getAccountNumberText(false));
                binding.setEnvelopeReferenceId(envelope.getEnvelopeReferenceId());
                binding.setSchemeCode(getApp().getSchemeCode());
                binding.setExpense(false);
                binding.setSortCode(selectedAccount.getSortCode());
                DeleteEnvelopeTask task = new DeleteEnvelopeTask(api);
                task.execute(binding);
            }
        } catch (ServiceException se) {
            AppUtils.showMessage(getApp().getHomeActivity(), se.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }
}
