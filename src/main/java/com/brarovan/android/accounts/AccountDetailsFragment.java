/*
 * Shows the app's accounts in a list and marks the selected account. When none is selected,
 * setupView falls back to the app's current account, reloads the list through onAccountChanged and
 * only then builds the adapter. onCreateView must run first, because the help text is looked up in
 * rootView rather than in the view passed in.
 */
package com.brarovan.android.accounts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.adapters.AccountsAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

public class AccountDetailsFragment extends BaseAccountFragment {
    Context context = null;
    View rootView = null;
    TextView helpText = null;
    ListView accountsList = null;
    ArrayList accounts = null;

    /**
     * Starts with an empty list so that accounts has a value before onAccountChanged replaces it.
     */
    public AccountDetailsFragment()
    {
        super();
        accounts = new ArrayList();
    }

    @Override
    protected void setupView(View v, Bundle savedInstanceState) {

        accountsList = (ListView) v.findViewById(R.id.dd_lstAccounts);

        if(selectedAccount == null) {
            selectedAccount = getApp().getSelectedAccount();
        }

        helpText = (TextView) rootView.findViewById(R.id.txt_help_top);
        helpText.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.help_text_size));
        helpText.setVisibility(View.GONE);

        accountsList.setBackgroundColor(Color.parseColor("#f9f9f9"));
        accountsList.setScrollingCacheEnabled(false);
        accountsList.setDividerHeight(0);

        // Refreshes the list before the adapter is built, so the adapter gets the current data.
        onAccountChanged();

        // Prepare adapter
        if(accounts!=null && accounts.size() > 0) {
            AccountsAdapter adapter = new AccountsAdapter(getActivity(), accounts, selectedAccount);
            accountsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onAccountChanged() {
        // Replaces the list with whatever the app returns; setupView checks for null before using
        // it.
        accounts = getApp().getAccounts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_account_details_list, container, false);
        return rootView;
    }
}
