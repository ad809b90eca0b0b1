/*
 * Supplies one ViewPager page per AccountInfo. Each page shows the friendly name, the account
 * number with an optional virtual-account suffix, a status label and the ledger and available
 * balances, and it opens an AccountDetailsFragment when tapped. Pages are built fresh in
 * instantiateItem with no recycling. The page view itself serves as the key object, so destroyItem
 * removes it and isViewFromObject compares by identity. Resources, fonts and fragment navigation
 * all go through the application object captured in the constructor, which must be a
 * ContisMobileApp.
 */
package com.brarovan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.accountdetails.AccountDetailsFragment;
import com.brarovan.smartcash.R;

import java.util.List;

public class AccountPagerAdapter extends PagerAdapter {


    /**
     * Untyped list of AccountInfo; getCount, getPageTitle and instantiateItem cast its elements by
     * position.
     */
    List items;
    private ContisMobileApp app = null;

    public AccountPagerAdapter(Context context, List<AccountInfo> m) {
        items = m;

        // The application context is cast to ContisMobileApp; if it is null, app stays null, yet
        // instantiateItem and the holder use app for inflation, resources and fonts.
        if (app == null && context.getApplicationContext() != null) {
            app = (ContisMobileApp) context.getApplicationContext();
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView done there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the account's friendly name, the same text the page shows in its name
        // view.
        AccountInfo card = (AccountInfo) items.get(position);
        return card.getFriendlyName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This local shadows the field: this.items is the list, while items below is the single
        // account at this position.
        AccountInfo items = (AccountInfo) this.items.get(position);

        // Inflated against the container for layout params but not attached; the explicit addView
        // below attaches it exactly once, since adding a view that already has a parent throws.
        View view = LayoutInflater.from(app).inflate(R.layout.adapter_account_list, container, false);
        AccountPageHolder holder = new AccountPageHolder(view);

        holder.currentBalanceView.setText(items.getLedgerBalanceSpannable());
        holder.availableBalanceView.setText(items.getAvailableBalanceSpannable());
        holder.currentBalanceLabel.setText(ResourceHelper.getString(app.getResources(), R.string.HOME_LBL_CURRENT_BAL));
        holder.availableBalanceLabel.setText(ResourceHelper.getString(app.getResources(), R.string.HOME_LBL_AVAILABLE_BAL));

        // Example: if the base text is "12345678" and the user account type is 1, the displayed
        // text becomes "12345678 | " followed by the virtual-account label.
        String newAccNo = items.getAccountNumberWithSuffix(true, " | ");

        // account type 1 is a virtual account
        if (items.getUserAccountType() == 1) {
            newAccNo += " | " + ResourceHelper.getString(app.getResources(), R.string.AD_LBL_ACCOUNT_TYPE_VIRTUAL);
        }
        holder.accountNumberView.setText(newAccNo);

        // The label is upper-cased for display; only status LIVE, ignoring case, stays white, and
        // any other status is shown in the error colour.
        holder.statusView.setText(items.getStatus().toUpperCase());
        if (!items.getStatus().equalsIgnoreCase("LIVE")) {
            holder.statusView.setTextColor(app.getResources().getColor(R.color.TEXT_ERROR_COLOR));
        } else {
            holder.statusView.setTextColor(app.getResources().getColor(R.color.white));
        }
        holder.accountNameView.setText(items.getFriendlyName());
        // The position stored in the tag lets the click handler know which page was tapped without
        // keeping a reference to the account.
        view.setTag(position);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the page position back from the tag, takes the entry at that index from
                // the app's getAllTransactions list, and hands it to a new details fragment shown
                // through the app.
                int position = (int) view.getTag();
                AccountInfo accountInfo = (AccountInfo) app.getAccounts().get(position);
                AccountDetailsFragment fsDetails = new AccountDetailsFragment();
                fsDetails.setSelectedAccount(accountInfo);
                app.showFragment(fsDetails);
            }
        });

        (container).addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == obj;
    }

    /**
     * Non-static so it can use app for fonts and sizes; every view is set to white here, and
     * instantiateItem then overrides the status colour.
     */
    private class AccountPageHolder {

        TextView accountNumberView;
        TextView statusView;
        TextView accountNameView;
        TextView currentBalanceLabel;
        TextView currentBalanceView;
        TextView availableBalanceLabel;
        TextView availableBalanceView;

        /**
         * Finds each view by id and sets its font and dip size from integer resources; the two
         * balance labels use the regular font, while the other views use getFont(..., true).
         */
        public AccountPageHolder(View row) {

            accountNumberView = (TextView) row.findViewById(R.id.home_txtAccountNumber);
            accountNumberView.setTypeface(AppUtils.getFont(app.getAssets(), true));
            accountNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.button_text_size));
            accountNumberView.setTextColor(Color.WHITE);

            statusView = (TextView) row.findViewById(R.id.home_txtAccountStatus);
            statusView.setTypeface(AppUtils.getFont(app.getAssets(), true));
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.textbox_lable_text_size));
            statusView.setTextColor(Color.WHITE);

            currentBalanceLabel = (TextView) row.findViewById(R.id.home_lblCurrentBalance);
            currentBalanceLabel.setTypeface(AppUtils.getRegularFont(app.getAssets()));
            currentBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.textbox_lable_text_size));
            currentBalanceLabel.setTextColor(Color.WHITE);

            availableBalanceLabel = (TextView) row.findViewById(R.id.home_lblAvailableBalance);
            availableBalanceLabel.setTypeface(AppUtils.getRegularFont(app.getAssets()));
            availableBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.textbox_lable_text_size));
            availableBalanceLabel.setTextColor(Color.WHITE);

            currentBalanceView = (TextView) row.findViewById(R.id.home_txtCurrentBalance);
            currentBalanceView.setTypeface(AppUtils.getFont(app.getAssets(), true));
            currentBalanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.lable_text_size));
            currentBalanceView.setTextColor(Color.WHITE);

            availableBalanceView = (TextView) row.findViewById(R.id.home_txtAvailableBalance);
            availableBalanceView.setTypeface(AppUtils.getFont(app.getAssets(), true));
            availableBalanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.lable_text_size));
            availableBalanceView.setTextColor(Color.WHITE);

            accountNameView = (TextView) row.findViewById(R.id.home_txtAccountName);
            accountNameView.setTypeface(AppUtils.getFont(app.getAssets(), true));
            accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, app.getResources().getInteger(R.integer.button_text_size));
            accountNameView.setTextColor(Color.WHITE);
        }
    }
}
