package com.brarovan.android.statement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class StatementPagerAdapter extends FragmentStatePagerAdapter {
    //Integer that represents the number of tabs
    int tabCount;
    ArrayList statements = null;
    boolean isFromMonthView = false;
    Date statementMonth = null;
    // Account passed on to each tab
    AccountInfo navigationListener;

    //Constructor to the class
    public StatementPagerAdapter(FragmentManager fm, int tabCount, ArrayList statements, AccountInfo listener, boolean isFromMonthView, Date statementMonth) {
        super(fm);
        //Initializing tab count
        this.tabCount = tabCount;
        this.statements = statements;
        navigationListener = listener;
        this.isFromMonthView = isFromMonthView;
        this.statementMonth = statementMonth;
    }

    //Overriding method getItem
    @Override
    public Fragment getItem(int position) {
        // Create a bundle to pass the parameters
        Bundle guaArgs = new Bundle();
        guaArgs.putInt("TAB_POSITION", position);
        guaArgs.putParcelableArrayList("LIST_OF_STATEMENTS", statements);
        guaArgs.putBoolean("IS_FROM_MONTHVIEW", isFromMonthView);
        if(statementMonth != null){
            guaArgs.putString("STATEMENT_MONTH",AppUtils.formatDate(statementMonth,"dd-MM-yyyy"));
        }

        // Add the recent transactions menu as navigation item
        guaArgs.putInt("MenuID", MenuItem2.Recent_Transactions.getId());

        // Create the transaction list fragment for this tab
        TransactionListFragment transactionsFragment = new TransactionListFragment();
        transactionsFragment.setSelectedAccount(navigationListener);
        transactionsFragment.setArguments(guaArgs);

        // Return the fragment
        return transactionsFragment;
    }

    //Overridden method getCount to get the number of tabs
    @Override
    public int getCount() {
        return tabCount;
    }
}
