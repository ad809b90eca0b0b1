/*
 * Shows the selected account's details as a list of label and value rows. onCreateView inflates
 * the layout and then calls onSelectionStarted, which sets the screen title, rebuilds the row list
 * from selectedAccount in applyMenuTarget and binds that list to the ListView through
 * AccountDetailAdapter. Rows are built once per view creation; setupView and loadData add nothing
 * here.
 */
package com.brarovan.android.accountdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.AccountDetailAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class AccountDetailsFragment extends BaseAccountFragment {

    ListView detailsList;
    ArrayList<AccountDetailsFragment.DetailItem> details;
    View rootView = null;

    private void onSelectionStarted() {

        getApp().setScreenTitle(ResourceHelper.getString(getResources(), R.string.AD_ACCOUNT_TITLE));
        // rootView must already hold the inflated layout, which onCreateView assigns just before
        // calling this method.
        detailsList = (ListView) rootView.findViewById(R.id.home_listAccountItems);
        // Must run before the adapter is created, because it assigns the details list the adapter
        // is built from.
        applyMenuTarget();
        //Creating the  Adapter instance
        AccountDetailAdapter accountAdapter = new AccountDetailAdapter(getActivity(), details);
        //add the adapter to listview
        detailsList.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
    }

    private void applyMenuTarget() {

        // A fresh list on each call, so calling again replaces the rows rather than adding
        // duplicates.
        details = new ArrayList<AccountDetailsFragment.DetailItem>();

        // The name row is skipped only when the name is empty, while the account number and both
        // balance rows below are always added.
        if (!selectedAccount.getFriendlyName().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_ACCOUNT_NAME), selectedAccount.getFriendlyName()));
        }

        details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_ACCOUNT_NUMBER), selectedAccount.getDisplayAccountNumber()));

        details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_AVAILABLE_BALANCE), selectedAccount.getFormattedAvailableBalance()));

        details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_CURRENT_BALANCE), selectedAccount.getFormattedLedgerBalance()));

        // Status is read once into a local and shown upper-cased, so "active" is displayed as
        // "ACTIVE".
        String status = selectedAccount.getStatus();
        if (status != null && !status.isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_ACCOUNT_STATUS), status.toUpperCase()));
        }

        // Each optional field below adds a row only when it is non-null and non-empty, and rows
        // appear on screen in this fixed order.
        if (selectedAccount.getIban() != null && !selectedAccount.getIban().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_IBAN), selectedAccount.getIban()));
        }

        if (selectedAccount.getBic() != null && !selectedAccount.getBic().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_BIC), selectedAccount.getBic()));
        }

        if (selectedAccount.getMaxBalance() != null && !selectedAccount.getMaxBalance().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_MAX_BAL_LIMIT), selectedAccount.getMaxBalance()));
        }

        if (selectedAccount.getMaxIndividualPurchase() != null && !selectedAccount.getMaxIndividualPurchase().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_MAX_INDIVIDUAL_LIMIT), selectedAccount.getMaxIndividualPurchase()));
        }

        if (selectedAccount.getMaxDailyAtm() != null && !selectedAccount.getMaxDailyAtm().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_MAX_DAILY_LIMIT), selectedAccount.getMaxDailyAtm()));
        }

        if (selectedAccount.getMaxYearlyAtm() != null && !selectedAccount.getMaxYearlyAtm().isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_MAX_YEARLY_LIMIT), selectedAccount.getMaxYearlyAtm()));
        }

        // Only a positive points total adds a row: 150 shows as "150", while zero or a negative
        // total is left out.
        if (selectedAccount.getTotalPointsEarned() > 0) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_REWARDS_POINTS), String.valueOf(selectedAccount.getTotalPointsEarned())));
        }

        // A resource id of zero or less leaves typeText empty, so the emptiness check below drops
        // the type row; the null check also covers a null string returned for a valid id.
        int typeId = selectedAccount.getAccountTypeLabelResId();
        String typeText = "";
        if (typeId > 0) {
            typeText = ResourceHelper.getString(getResources(), typeId);
        }
        if (typeText != null && !typeText.isEmpty()) {
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_ACCOUNT_TYPE), typeText));
        }

        if (selectedAccount.getBankAddress() != null && !selectedAccount.getBankAddress().isEmpty()) {
            // Four spellings of a break tag become spaces so the address reads as one line, e.g.
            // "1 High St<br/>Town" becomes "1 High St Town"; other spellings such as "<Br/>" are
            // left as they are.
            String address = selectedAccount.getBankAddress().replace("<BR/>", " ").replace("<BR />", " ").replace("<br/>", " ").replace("<br />", " ");
            details.add(new DetailItem(ResourceHelper.getString(getResources(), R.string.AD_LBL_BANK_ADDRESS), address));
        }
    }

    /**
     * Holds one row's label and value for the adapter; the constructor overwrites the empty-string
     * defaults with whatever it is given.
     */
    public class DetailItem {

        String label = "";
        String value = "";

        public DetailItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_account_details, container, false);
        onSelectionStarted();
        return rootView;
    }
}
