/*
 * Lists the saved payment recipients for the selected account in tabs by bank region, and lets the
 * user start a payment, delete a recipient from a swipe menu, or submit status changes for several
 * selected recipients at once. Setup either goes straight to a payment form for virtual-card
 * accounts or runs the third-party transfer check. That check builds the tabs and, when the
 * balance is positive, loads the recipients for the current tab. Each server call runs in an
 * AsyncTask inner class that shows the app's progress indicator in its constructor and hides it in
 * onPostExecute, unless it starts a follow-up load that hides it instead. The tasks share the
 * selectedType, beneficiaries and adapter fields, so every reload after a delete or status update
 * queries the currently selected tab.
 */
package com.brarovan.android.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.AccountTransferInfo;
import com.brarovan.android.MobileHelpers.DataInfo.BankAccountSummary;
import com.brarovan.android.MobileHelpers.DataInfo.BeneficiaryInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ThirdPartyPayee;
import com.brarovan.android.MobileHelpers.DataInfo.TransferAccount;
import com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.CardType;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.PaymentAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenu;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuCreator;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuItem;
import com.brarovan.android.customclass.swipemenulistview.SwipeMenuListView;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Serves as the click listener for its own buttons and as the adapter's listener for row taps and
 * the start of multi-selection.
 */
public class PaymentListFragment extends BaseAccountFragment implements View.OnClickListener,PaymentAdapter.PaymentListener {
    Context context = null;
    View rootView = null;
    SwipeMenuListView paymentsList = null;
    TextView noAccountsLabel = null;
    Button newPaymentButton = null;
    Button cancelButton = null;
    Button submitButton = null;
    /**
     * Recipients for the current tab, in display order; swipe-menu positions index straight into
     * this list, so it must match what the adapter shows. The load tasks replace it rather than
     * changing it in place.
     */
    ArrayList<TransferAccount> beneficiaries = new ArrayList<TransferAccount>();
    /**
     * -1 means no tab has been chosen yet, and buildTabs then picks a default; otherwise it holds
     * an AppConstants.BankRegion code, the same value stored as each tab view's tag.
     */
    private int selectedType = -1;
    /**
     * Becomes true only when the third-party transfer check returns success with an empty code;
     * while false, applyMenuTarget hides the new payment button on the own-bank tab.
     */
    private boolean accountsLoaded = false;
    private final String bankKey = "bank";
    private final String ukBankKey = "ukbank";
    private final String internationalBankKey = "internationalbank";
    LinearLayout tabLayout = null;
    LinearLayout beneficiaryButtonsLayout=null;
    /**
     * buildTabs sets this to true before reading it, so the tab count and own-bank tab there do
     * not depend on its initial value.
     */
    private boolean thirdPartyEnabled = false;
    private boolean needsRefresh = true;
    /**
     * Rebuilt by each refreshList call that has recipients; stays null until the first non-empty
     * list is shown.
     */
    PaymentAdapter adapter = null;

    /**
     * selectedAccount comes from the base fragment and must already be set when this runs, because
     * the final branch and the swipe menu's delete path both dereference it.
     */
    @Override
    protected void setupView(View view, Bundle arguments) {
        paymentsList = (SwipeMenuListView) view.findViewById(R.id.payment_lstPayments);
        paymentsList.setBackgroundColor(Color.WHITE);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Rows whose position lies outside the current list get an empty menu, which keeps
                // the get() below in range.
                if (beneficiaries.size() > menu.getPosition()) {
                    TransferAccount beneficiary = beneficiaries.get(menu.getPosition());
                    // create "make payment" item
                    SwipeMenuItem paymentItem = new SwipeMenuItem(getApp());

                    // Item order matters: the click listener treats index 0 as make payment and
                    // index 1 as delete.
                    paymentItem.setBackground(new ColorDrawable(getResources().getColor(R.color.APP_THEME_COLOR_2_1)));
                    // set item width
                    paymentItem.setWidth(dpToPx(90));
                    paymentItem.setTitle(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_MAKE_PAYMENT));
                    // set item title fontsize
                    paymentItem.setTitleSize(getResources().getInteger(R.integer.normal_text_size));
                    // set item title font color
                    paymentItem.setTitleColor(Color.WHITE);
                    paymentItem.setTitleTypeface(AppUtils.getRegularFont(getResources().getAssets()));
                    // add to menu
                    menu.addMenuItem(paymentItem);
                    // Internal accounts, such as the own-account target built by selectOwnAccount,
                    // get only the payment item; every other recipient also gets a red delete item
                    // at index 1.
                    if (beneficiary.getTransferLocationType() != AppConstants.PayeeAccountType.InternalAccount.getCode())
                    {
                        SwipeMenuItem deleteItem = new SwipeMenuItem(getApp());
                        deleteItem.setBackground(new ColorDrawable(Color.RED));
                        deleteItem.setWidth(dpToPx(90));
                        deleteItem.setTitle(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_DELETE));
                        deleteItem.setTitleSize(getResources().getInteger(R.integer.normal_text_size));
                        deleteItem.setTitleColor(Color.WHITE);
                        deleteItem.setTitleTypeface(AppUtils.getRegularFont(getResources().getAssets()));
                        menu.addMenuItem(deleteItem);
                    }

                }

            }

        };
        paymentsList.setMenuCreator(creator);
        paymentsList.setSwipeDirection(-1);
        paymentsList.setSwipeDirection(1);
        paymentsList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the tapped item in the order it was added, so case 1
                // can only fire on rows that received a delete item.
                switch (index) {
                    case 0:
                        TransferAccount toupdate = beneficiaries.get(position);
                        selectBeneficiary(toupdate);
                        break;

                    case 1:
                        final TransferAccount beneficiary = beneficiaries.get(position);
                        String msg=ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_DELTE_WARN);
                        // Deletion runs only after the user confirms; the cancel listener
                        // deliberately does nothing.
                        AppUtils.showOkCancelDialog(getApp().getHomeActivity(), "", msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // submitPayment sends the delete request matching the current tab
                                // and reloads the list when it succeeds.
                                submitPayment(beneficiary);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        break;
                }
                return false;
            }
        });

        noAccountsLabel = (TextView) view.findViewById(R.id.payment_lblNoAccounts);
        noAccountsLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noAccountsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        noAccountsLabel.setText(ResourceHelper.getString(getResources(),R.string.PAYMENTS_LBL_NO_RECIPIENT_AVAILABLE));
        // Stays hidden until refreshList finds an empty list; its text is later swapped by
        // applyMenuTarget or the balance error paths.
        noAccountsLabel.setVisibility(View.GONE);

        setAccountTitle(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAYMENT_FROM));

        newPaymentButton = (Button) view.findViewById(R.id.payment_btnNewPayment);
        newPaymentButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        newPaymentButton.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_BTN_NEW_PAYMENT));
        newPaymentButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        newPaymentButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.payment_btnCancel);
        cancelButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        cancelButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        cancelButton.setOnClickListener(this);

        submitButton = (Button) view.findViewById(R.id.payment_btnSubmit);
        submitButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        submitButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_SUBMIT));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));
        submitButton.setOnClickListener(this);

        tabLayout = (LinearLayout) view.findViewById(R.id.payment_tabview);
        beneficiaryButtonsLayout =(LinearLayout) view.findViewById(R.id.llBeneficiaryButtons);
        // Virtual-card accounts skip the recipient list and open a payment to the user's own
        // account; all other accounts start the balance and permission check that builds the tabs.
        if (selectedAccount.getUserAccountType() == CardType.Virtual.getCode()) {
            selectOwnAccount();
        }
        else
            refreshTabs();
    }

    /**
     * Converts density-independent pixels using the current display density; for example 90 dp at
     * density 2.0 gives 180 px, and the cast drops any fractional pixel.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * Removes and recreates every tab, so it can run again after each balance check without
     * duplicating views.
     */
    private void buildTabs() {
        thirdPartyEnabled=true;
        {
            tabLayout.removeAllViews();
            boolean ukenabled = getApp().isUkTransferEnabled(getCurrentMenuItem(), selectedAccount);
            // With thirdPartyEnabled forced to true the count starts at 3; without UK transfers it
            // drops to 1, leaving only the own-bank tab.
            int tabscount = thirdPartyEnabled ? 3 : 2;
            if (!ukenabled && tabscount>2)
                tabscount=tabscount-2;

            DisplayMetrics metrics= AppUtils.getDisplayMetrics(getApp());
            // Integer split of the screen width, e.g. 1080 px across 3 tabs gives 360 px each, or
            // the full 1080 px for a single tab.
            int w =(int)(metrics.widthPixels/tabscount);

            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            TabClickListener listener = new TabClickListener();
            if (thirdPartyEnabled) {
                // A fresh selection, such as after onAccountChanged sets -1, defaults to the
                // own-bank tab, region None.
                if (selectedType<0)
                    selectedType = AppConstants.BankRegion.None.getCode();
                String bankName = getResources().getString(R.string.app_name);
                LinearLayout tabMine = createTab(ResourceHelper.getFormattedString(getResources(),R.string.PAYMENTS_LBL_PAY_TO_YOUR_BANK, bankName), R.drawable.ic_bank_transfer, w, (selectedType== AppConstants.BankRegion.International.getCode()));
                // The tag carries the region code that TabClickListener parses and
                // updateTabSelection compares against selectedType.
                tabMine.setTag(AppConstants.BankRegion.None.getCode());
                tabMine.setClickable(true);
                tabMine.setOnClickListener(listener);
                tabLayout.addView(tabMine);
            }
            else
            {
                if (selectedType<0)
                    selectedType= AppConstants.BankRegion.UK.getCode();
            }
            // The UK and international tabs are added together, and only when UK transfers are
            // enabled for the current menu item and account.
            if (ukenabled)
            {
                LinearLayout tabBank = createTab(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAY_TO_UK_BANK), R.drawable.ic_bank_transfer_uk, w,(selectedType== AppConstants.BankRegion.UK.getCode()));
                tabBank.setTag(AppConstants.BankRegion .UK.getCode());
                tabBank.setClickable(true);
                tabBank.setOnClickListener(listener);
                tabLayout.addView(tabBank);

                LinearLayout tabInternational = createTab(ResourceHelper.getString(getResources(), R.string.PAYMENTS_LBL_PAY_TO_INTERNATIONAL_BANK), R.drawable.ic_bank_transfer_international, w, (selectedType == AppConstants.BankRegion.International.getCode()));
                tabInternational.setTag(AppConstants.BankRegion.International.getCode());
                tabInternational.setClickable(true);
                tabInternational.setOnClickListener(listener);
                tabLayout.addView(tabInternational);
            }
            // Colours and the selected state are finally set from selectedType, whatever isDefault
            // flags createTab received; applyMenuTarget then sets the button and empty-label text
            // for that tab.
            updateTabSelection();
            applyMenuTarget();
        }

    }


    /**
     * Builds a vertical tab of w pixels by 60 dp: the icon takes weight 5 and the title weight 2
     * of a weight sum of 7. The TAG_IMAGEVIEW and TAG_TITLE tags let updateTabSelection find both
     * children to recolour, and both start grey.
     */
    private LinearLayout createTab(String text, int icon, int w, boolean isDefault) {
        LinearLayout tab = new LinearLayout(getApp());
        LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(w, 0, 5);
        p.gravity= Gravity.CENTER_HORIZONTAL;
        tab.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(getApp());
        iv.setImageResource(icon);
        getResources().getColor(R.color.APP_THEME_COLOR_1);
        iv.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
        iv.setTag("TAG_IMAGEVIEW");
        tab.addView(iv,p);

        LinearLayout.LayoutParams p2=new LinearLayout.LayoutParams(w, 0, 2);
        TextView title = new TextView(getApp());
        title.setTypeface(AppUtils.getRegularFont(getApp().getAssets()));
        title.setText(text);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        title.setTextColor(Color.GRAY);
        title.setTag("TAG_TITLE");
        tab.addView(title,p2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, AppUtils.dpToPx(getResources(), 60));
        tab.setLayoutParams(lp);
        tab.setWeightSum(7);
        tab.setBackgroundResource(R.drawable.drawable_tab_selector);
        tab.setClickable(true);
        tab.setGravity(Gravity.CENTER_HORIZONTAL);
        tab.setSelected(isDefault);
        tab.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen._2sdp));
        return tab;
    }

    /**
     * With needsRefresh set, the tabs are built only after the asynchronous permission check
     * returns; otherwise tabs and list are rebuilt at once from the current fields.
     */
    private void refreshTabs() {
        if (needsRefresh) {
            refreshAccountBalance(true);
        } else {
            buildTabs();
            refreshList();
        }
    }

    /**
     * Makes a new adapter over the current beneficiaries on each call, so selection state held by
     * the previous adapter does not carry over. For a null or empty list, the list goes INVISIBLE,
     * keeping its layout space, and the empty label shows whatever text was last set.
     */
    private void refreshList() {
        int visibility = View.VISIBLE;
        if (beneficiaries != null && beneficiaries.size() > 0) {
            adapter = new PaymentAdapter(getActivity(), beneficiaries,getApp());
            paymentsList.setAdapter(adapter);
            adapter.setListener(this);

            adapter.notifyDataSetChanged();
            noAccountsLabel.setVisibility(View.GONE);
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
            noAccountsLabel.setVisibility(View.VISIBLE);

        }
        paymentsList.setVisibility(visibility);
    }

    @Override
    public void onPaymentClicked(TransferAccount beneficiary) {
        selectBeneficiary(beneficiary);
    }

    /**
     * Called by the adapter when multi-selection begins; swaps the new payment button for the
     * cancel and submit pair until resetSelection restores it.
     */
    @Override
    public void onSelectionStarted() {
        beneficiaryButtonsLayout.setVisibility(View.VISIBLE);
        newPaymentButton.setVisibility(View.GONE);
    }

    /**
     * International payments need the withdraw methods that the app caches per account. When none
     * are cached, they are fetched first and LoadBeneficiariesTask opens the form afterwards;
     * otherwise the form opens at once. beneficiary is null for a new payment.
     */
    public void selectBeneficiary(TransferAccount beneficiary) {
        if (selectedType == AppConstants.BankRegion.International.getCode() && getApp().getWithdrawMethods(selectedAccount) == null)
         {
            loadBeneficiaryDetails(beneficiary);
         }
        else
            openPaymentForm(beneficiary);
    }

    private void openPaymentForm(TransferAccount beneficiary) {
        // An international payment with no recipient, or with transfer location id 0, goes to the
        // description fragment, shown with the extra false flag; every other case opens a
        // region-specific form.
        if (isInternationalSelected() &&(beneficiary==null || beneficiary.getTransferLocationId()==0)) {
            PaymentNccDescFragment fragment = new PaymentNccDescFragment();
            fragment.setSelectedAccount(selectedAccount);
            fragment.setPaymentMethod(beneficiary);
            fragment.setPaymentType(selectedType);
            fragment.setArguments(buildArguments());
            getApp().showFragment(fragment, false);
        } else {
            BaseAccountFragment fragment = null;
            // An international payment to an existing recipient uses its own form; UK and own-bank
            // payments share PaymentEditFragment, and the payment type passed in tells them apart.
            if (selectedType == AppConstants.BankRegion.International.getCode())
            {
                fragment = new InternationalPaymentFragment();
                fragment.setSelectedAccount(selectedAccount);
                ((InternationalPaymentFragment)fragment). setPayment(beneficiary);
                ((InternationalPaymentFragment)fragment). setPaymentType(selectedType);
            }
            else {
                fragment = new PaymentEditFragment();
                fragment.setSelectedAccount(selectedAccount);
                ((PaymentEditFragment) fragment).setPayment(beneficiary);
                ((PaymentEditFragment) fragment).setPaymentType(selectedType);

            }
            fragment.setArguments(buildArguments());
            getApp().showFragment(fragment);
        }
    }

    private boolean isInternationalSelected() {
        return selectedType == AppConstants.BankRegion.International.getCode();
    }

    @Override
    protected void loadData() {


    }

    /**
     * Sends isAllowThirdPartyTransfer for the selected account. RefreshBalanceTask then builds the
     * tabs and, when checkBalance is true, loads recipients only if the available balance is
     * positive. A null api does nothing and shows no progress.
     */
    public void refreshAccountBalance(boolean checkBalance) {
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                BankAccountSummary summary = new BankAccountSummary();
                summary.setUserId(getApp().getCardHolderId());
                summary.setAccountNumber(selectedAccount.getAccountNumberText(false));
                summary.setSchemeCode(getApp().getSchemeCode());
                summary.setSortCode(selectedAccount.getSortCode());
                RefreshBalanceTask balanceTask = new RefreshBalanceTask(api, checkBalance);
                balanceTask.execute(summary);

            }
        } catch (ServiceException e) {
            // Service errors only show their message; a session error hands control to the app's
            // session-expiry handling. The other request methods below follow the same pattern.
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {

            getApp().onSessionExpired();
        }
    }

    @Override
    protected void onAccountChanged() {
        // Clearing the tab choice makes buildTabs fall back to the own-bank tab for the new
        // account.
        selectedType = -1;
        if (selectedAccount.getUserAccountType() == CardType.Virtual.getCode()) {
            selectOwnAccount();
        }
        else
            refreshAccountBalance(true);
    }

    @Override
    public void onClick(View view) {
        // A fraud warning must be confirmed first; confirming calls selectBeneficiary with null,
        // which opens an empty form for the current tab.
        if (view.equals(newPaymentButton)) {
            String bankName = ResourceHelper.getString(getResources(), R.string.app_name);
            String msg =ResourceHelper. getFormattedString(getResources(), R.string.fraud_alert_msg, bankName, bankName);
            AppUtils.showConfirmDialog(getActivity(), "", msg,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectBeneficiary((TransferAccount) null);
                }
            });

        } else if (view.equals(cancelButton)) {
            resetSelection();
        } else if (view.equals(submitButton)) {
            // An empty selection sends nothing and only shows the no-change message.
            if (adapter.getSelected().size() > 0)
                submitRecipients();
            else
                AppUtils.showMessage(getApp().getHomeActivity(),ResourceHelper.getString(getResources(),R.string.no_change));
        }
    }

    /**
     * On the own-bank tab, while third-party transfers are not confirmed, the new payment button
     * is hidden and the empty label gets the third-party text. Every other state shows the button
     * with the generic text. Only the label's text changes here; refreshList controls its
     * visibility.
     */
    public void applyMenuTarget()
    {
        TextView lbl ;
        if (!accountsLoaded &&selectedType== AppConstants.BankRegion.None.getCode())
        {
            newPaymentButton.setVisibility(View.GONE);
            lbl=noAccountsLabel ;
            lbl.setText(ResourceHelper.getString(getResources(),R.string.PAYMENTS_LBL_NO_RECIPIENT_AVAILABLE_THIRDPARTY));
        }
        else
        {
            newPaymentButton.setVisibility(View.VISIBLE);
            lbl=noAccountsLabel ;
            lbl.setText(ResourceHelper.getString(getResources(),R.string.PAYMENTS_LBL_NO_RECIPIENT_AVAILABLE));
        }

    }

    /**
     * Builds a transfer target from the first account in the app's list, named after the
     * cardholder and typed InternalAccount, under region None, then routes it through
     * selectBeneficiary. Because None is not international, this opens PaymentEditFragment.
     * Expects getAccounts() to hold at least one entry.
     */
    public void selectOwnAccount() {
        AccountInfo account = (AccountInfo) getApp().getAccounts().get(0);
        TransferAccount toAccount = new TransferAccount();
        toAccount.setTargetAccountNumber(account.getAccountNumberText(false));
        toAccount.setSortCode(account.getSortCode());
        toAccount.setFriendlyName(getApp().getCardHolder().getFirstName() + " " + getApp().getCardHolder().getLastName());
        toAccount.setTransferLocationType(AppConstants.PayeeAccountType.InternalAccount.getCode());
        selectedType = AppConstants.BankRegion.None.getCode();
        selectBeneficiary(toAccount);
    }

    /**
     * Leaves selection mode with an empty selection, restores the new payment button, and rebuilds
     * the list through refreshList, which also replaces the adapter.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.setSelectionMode(false);
            adapter.setSelected(new ArrayList<TransferAccount>());
        }
        beneficiaryButtonsLayout.setVisibility(View.GONE);
        newPaymentButton.setVisibility(View.VISIBLE);
        refreshList();
    }

    /**
     * The tab whose Integer tag equals the boxed selectedType is marked selected, and its icon and
     * title turn white; the others use the theme colour. setSelected drives each tab's background
     * selector.
     */
    public void updateTabSelection() {
        int sel = getResources().getColor(R.color.APP_THEME_COLOR_1);
        int dsel = Color.WHITE;
        int len = tabLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            LinearLayout layout = (LinearLayout) tabLayout.getChildAt(i);
            int color = sel;
            if (layout .getTag().equals(selectedType)) {
                color = dsel;
                layout.setSelected(true);
            } else
                layout.setSelected(false);
            if (layout.findViewWithTag("TAG_IMAGEVIEW") !=null)
                ((ImageView) layout.findViewWithTag("TAG_IMAGEVIEW")).setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
            if (layout.findViewWithTag("TAG_TITLE") !=null)
                ((TextView) layout.findViewWithTag("TAG_TITLE")).setTextColor( color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must be non-null here because its context is read directly.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_payment_list, container, false);
        return rootView;

    }

    /**
     * Fetches withdraw-method charges for the selected account and passes the recipient through,
     * so the payment form opens for it once the methods are cached.
     */
    private void loadBeneficiaryDetails(TransferAccount beneficiary) {
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                BankAccountSummary summary = new BankAccountSummary();
                summary.setUserId(getApp().getCardHolderId());
                summary.setAccountNumber(selectedAccount.getAccountNumberText(false));
                summary.setSchemeCode(getApp().getSchemeCode());
                summary.setCardHolderId(0);
                summary.setSortCode(selectedAccount.getSortCode());
                LoadBeneficiariesTask loadTask = new LoadBeneficiariesTask(api,beneficiary);
                loadTask.execute(summary);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * type is a BankRegion code; LoadPaymentsTask uses it to choose between the third-party payee
     * list and the recipient list.
     */
    private void loadPayments(int type) {
        try {

            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {
                BankAccountSummary bankSummary = new BankAccountSummary();
                bankSummary.setUserId(getApp().getCardHolderId());
                bankSummary.setAccountNumber(selectedAccount.getAccountNumberText(false));
                bankSummary.setSchemeCode(getApp().getSchemeCode());
                bankSummary.setCardHolderId(1);
                bankSummary.setBankAccountTypeId(type);
                bankSummary.setSortCode(selectedAccount.getSortCode());
                LoadPaymentsTask loadPaymentsTask = new LoadPaymentsTask(api);
                loadPaymentsTask.execute(bankSummary);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Deletes a recipient. On the own-bank tab it removes a third-party payee identified by its
     * transfer location id; on other tabs it removes a bank account by its bank details id, with
     * selectedType as the transfer type. Both tasks reload the current tab when they succeed.
     */
    private void submitPayment(TransferAccount beneficiary) {
        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null) {

                if (selectedType == AppConstants.BankRegion.None.getCode()) {
                    ThirdPartyPayee payee = new ThirdPartyPayee();
                    payee.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    payee.setCardHolderId(getApp().getCardHolderId());
                    payee.setFriendlyName(beneficiary.getFriendlyName());
                    payee.setSchemeCode(getApp().getSchemeCode());
                    payee.setThirdPartyReferenceId(beneficiary.getTransferLocationId());
                    payee.setToAccountNumber(beneficiary.getBankAccountNumber());
                    payee.setToSortCode(beneficiary.getSortCode());
                    payee.setFromSortCode(selectedAccount.getSortCode());
                    SendTransferTask loadPaymentsTask = new SendTransferTask(api);
                    loadPaymentsTask.execute(payee);
                }
                else
                {
                    AccountTransferInfo transfer=new AccountTransferInfo();
                    transfer.setAccountNumber(selectedAccount.getAccountNumberText(false));
                    transfer.setCardHolderId(getApp().getCardHolderId());
                    transfer.setBankReferenceId(beneficiary.getBankDetailsId());
                    transfer.setSchemeCode(getApp().getSchemeCode());
                    transfer.setTransferTypeId(selectedType);
                    transfer.setSortCode(selectedAccount.getSortCode());
                    SendPaymentTask loadPaymentsTask = new SendPaymentTask(api);
                    loadPaymentsTask.execute(transfer);
                }
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Turns each selected row into a BeneficiaryInfo that carries its status code. The own-bank
     * tab uses the transfer location id as reference and other tabs the bank details id. The whole
     * batch goes in one request.
     */
    private void submitRecipients() {

        try {
            BankingRequests api = getApp().getBankingRequests(true);
            if (api != null && adapter != null) {
                ArrayList<BeneficiaryInfo> beneficiariesIncategory = new ArrayList<BeneficiaryInfo>();
                ArrayList<TransferAccount> selected =adapter.getSelected();
                for (int i=0;i<selected.size();i++) {

                    BeneficiaryInfo beneficiary = new BeneficiaryInfo();
                    beneficiary.setCardHolderId(getApp().getCardHolderId());
                    beneficiary.setBeneficiaryStatus(selected.get(i).getBeneficiaryStatusCode());
                    if (selectedType == AppConstants.BankRegion.None.getCode())
                        beneficiary.setThirdPartyReferenceId(selected.get(i).getTransferLocationId());
                    else
                        beneficiary.setBankReferenceId(selected.get(i).getBankDetailsId());
                    beneficiariesIncategory.add(beneficiary);

                }

                SubmitRecipientsTask loadPaymentsTask = new SubmitRecipientsTask(api);
                loadPaymentsTask.execute(beneficiariesIncategory);
            }
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
    }

    /**
     * Switching tabs clears any selection, recolours the tabs and resets button and label state
     * before loading. With a zero or negative balance, no request is sent and the label shows the
     * balance error.
     */
    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer region code set in buildTabs, read back through its string
            // form.
            selectedType = Integer.parseInt(v.getTag().toString());
            resetSelection();
            updateTabSelection();
            applyMenuTarget();
            if (selectedAccount.getAvailableBalance() > 0)
                loadPayments(selectedType);
            else
            {
                noAccountsLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NEGATIVE_BAL));

            }

        }
    }

    /**
     * Loads the recipients for one region and replaces the shared beneficiaries list.
     */
    private class LoadPaymentsTask extends AsyncTask<BankAccountSummary, ApiResult, ApiResult> {
        BankingRequests api = null;

        public LoadPaymentsTask(BankingRequests api) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(BankAccountSummary... params) {
            // The list is replaced before the request, so a failed or message-only response leaves
            // an empty list on screen.
            beneficiaries = new ArrayList<TransferAccount>();
            ApiResult result = null;
            try {
                // Region None asks for the third-party transfer locations; other regions ask for
                // the recipient list, with the region code carried in the summary.
                if (params[0].getBankAccountTypeId().intValue() == AppConstants.BankRegion.None.getCode())
                    result = api.getTransferLocationList(params[0]);
                else
                    result = api.getRecipientList(params[0]);
            } catch (JSONException e) {
                // A JSON failure goes to the app's handler, and the null result then falls through
                // to the redraw below.
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {

            if (result != null && result.isSuccess()) {
                // An empty code means success with data; a non-empty code is a message for the
                // user, and the list stays empty.
                if (result.getCode() == null || result.getCode().isEmpty()) {
                    if (result.getItems() != null)
                        beneficiaries = result.getItems();
                } else {
                    if (result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
                applyMenuTarget();
            } else {
                // The session-ended case is detected by the result message matching
                // sessionEndedCode as a string.
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            // The list is redrawn and the progress indicator hidden whatever the outcome.
            refreshList();
            getApp().hideProgress();
        }
    }



    /**
     * Sends deleteBankAccount for the given transfer and reloads the current tab when it succeeds.
     */
    private class SendPaymentTask extends AsyncTask<AccountTransferInfo, ApiResult, ApiResult> {
        BankingRequests api = null;

        public SendPaymentTask(BankingRequests api) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(AccountTransferInfo... params) {
            ApiResult result = null;
            try {
                result = api.deleteBankAccount(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {

            // the reload started on success hides the progress itself
            boolean canHide = true;
            if (result != null && result.isSuccess()) {
                if (result.getCode() == null || result.getCode().isEmpty()) {
                    canHide = false;
                    loadPayments(selectedType);
                } else {
                    if (result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            if (canHide)
                getApp().hideProgress();
        }
    }

    /**
     * Sends deleteThirdPartyAccount for the given payee and reloads the current tab when it
     * succeeds.
     */
    private class SendTransferTask extends AsyncTask<ThirdPartyPayee, ApiResult, ApiResult> {
        BankingRequests api = null;

        public SendTransferTask(BankingRequests api) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(ThirdPartyPayee... params) {
            ApiResult result = null;
            try {
                result = api.deleteThirdPartyAccount(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {

            // the reload started on success hides the progress itself
            boolean canHide = true;
            if (result != null && result.isSuccess()) {
                if (result.getCode() == null || result.getCode().isEmpty()) {
                    canHide = false;
                    loadPayments(selectedType);
                } else {
                    if (result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            if (canHide)
                getApp().hideProgress();
        }
    }



    /**
     * Runs the third-party transfer check and then decides whether recipients are loaded.
     */
    private class RefreshBalanceTask extends AsyncTask<BankAccountSummary, ApiResult, ApiResult> {
        BankingRequests api = null;
        boolean checkBalance = false;

        public RefreshBalanceTask(BankingRequests api, boolean checkBalance) {
            this.checkBalance = checkBalance;
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
            // Cleared at construction, so the own-bank tab treats third-party transfers as
            // unavailable until this check succeeds.
            accountsLoaded = false;
        }

        @Override
        protected ApiResult doInBackground(BankAccountSummary... params) {
            ApiResult result = null;
            try {
                result = api.isAllowThirdPartyTransfer(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getCode() == null || result.getCode().isEmpty()) {
                    accountsLoaded = true;
                }
            } else {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }

            // Tabs are built even when the check fails, in which case accountsLoaded stays false.
            buildTabs();
            if (checkBalance) {
                if (selectedAccount.getAvailableBalance() > 0) {
                    newPaymentButton.setEnabled(true);
                    loadPayments(selectedType);
                    // Returning here skips hideProgress, because the LoadPaymentsTask just started
                    // hides the indicator when it finishes.
                    return;
                } else {
                    newPaymentButton.setEnabled(false);
                    // Without a positive balance, new payments are disabled, the list is emptied
                    // and the label shows the balance error.
                    beneficiaries=new ArrayList<TransferAccount>();
                    noAccountsLabel.setText(ResourceHelper.getString(getResources(), R.string.PAYMENTS_ERR_NEGATIVE_BAL));
                    refreshList();
                }
            }
            getApp().hideProgress();
        }
    }


    /**
     * Fetches the withdraw methods needed for international payments and then opens the payment
     * form for the recipient it was given.
     */
    private class LoadBeneficiariesTask extends AsyncTask<BankAccountSummary, ApiResult, ApiResult> {
        BankingRequests api = null;
        TransferAccount beneficiary=null;
        public LoadBeneficiariesTask(BankingRequests api,TransferAccount beneficiary) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
            this.beneficiary=beneficiary;
        }

        @Override
        protected ApiResult doInBackground(BankAccountSummary... params) {
            ApiResult result = null;
            try {
                result = api.getWithdrawMethodCharges(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // This local list holds withdraw methods and is separate from the fragment's recipient
            // field of the same name.
            ArrayList<WithdrawMethod> beneficiaries=new ArrayList<WithdrawMethod>();

            if (result != null && result.isSuccess()) {

                if (result.getCode().isEmpty()) {
                    if (result.getItems() != null) {
                        ArrayList<WithdrawMethod> list = (ArrayList<WithdrawMethod>) result.getItems();
                        for (int i = 0; i < list.size(); i++) {
                            beneficiaries.add(list.get(i));
                        }
                    }

                } else {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }
            } else {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            // Methods are cached only on success with an empty code, yet the form opens on the
            // next line even after a failure.
            if (result != null && result.isSuccess() && result.getCode().isEmpty())
                getApp().setWithdrawMethods(beneficiaries,selectedAccount);
            openPaymentForm(beneficiary);
            getApp().hideProgress();
        }
    }

    /**
     * Sends the status updates for the selected recipients and also serves as the
     * one-time-password dialog's result listener.
     */
    private class SubmitRecipientsTask extends AsyncTask<ArrayList<BeneficiaryInfo> , ApiResult, ApiResult> implements OtpDialog.OtpResultListener {
        BankingRequests api = null;

        SubmitRecipientsTask(BankingRequests api) {
            getApp().showProgress(getApp().getHomeActivity());
            this.api = api;
        }

        @Override
        protected ApiResult doInBackground(ArrayList<BeneficiaryInfo> ... params) {
            ApiResult result = null;
            try {
                result = api.updateBeneficiaryStatuses(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {

            if (result != null && result.isSuccess()) {
                if (result.getCode().isEmpty()) {
                    // An index equal to scaRequiredCode, together with SCA info, means the change
                    // needs confirmation. The task passes itself as the listener, so onResult
                    // performs the reset and reload once the dialog reports back.
                    if (result.getIndex() == BankingRequests .scaRequiredCode && result.getScaInfo() != null)
                    {
                        showOtpDialog(this,result.getScaInfo());
                    }
                    else {

                        resetSelection();
                        loadPayments(selectedType);
                    }
                } else {
                    if (!result.getCode().isEmpty())
                        AppUtils.showMessageDialog(getApp().getHomeActivity(),"", result.getCode());
                }
            } else {
                if (result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                    getApp().onSessionExpired();
            }
            // Progress is hidden in every case, including while the one-time-password dialog is
            // still open.
            getApp().hideProgress();
        }

        /**
         * The message is not used; any result resets the selection and reloads the current tab.
         */
        @Override
        public void onResult(String message) {
            resetSelection();
            loadPayments(selectedType);
        }
    }
}
