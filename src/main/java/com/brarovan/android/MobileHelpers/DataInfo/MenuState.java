/*
 * Describes one navigation menu entry: a screen id, primary and secondary icon drawables, a title,
 * a badge count, a position and a group index. Setting the screen id also picks both icons from a
 * fixed table of MenuItem2 screens, where each screen and its _HomePage variant share a drawable.
 * getScreenType maps the stored screen id onto a TransactionType code, with NONE for screens that
 * start no transaction. Icons set by setIconResId before setScreenId are replaced for mapped
 * screens, so a custom icon must be set afterwards.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.enums.AppConstants.TransactionType;
import com.brarovan.smartcash.R;

public class MenuState {

    /**
     * Stays 0 until setScreenId runs. getScreenType compares it against MenuItem2 ids, so an unset
     * entry yields NONE unless one of those ids is 0.
     */
    private int screenId = 0;
    /**
     * Drawable resource id, 0 until an icon is chosen. An entry given an unmapped screen id and no
     * explicit icon therefore keeps 0.
     */
    private  int iconResId = 0;
    /**
     * Filled by setScreenId from the same table as iconResId, so for mapped screens the two always
     * match after that call.
     */
    private  int secondaryIconResId = 0;
    private String title = "";
    private int extraValue = 0;
    /**
     * Boxed, while getBadgeCount returns int, so storing null through setBadgeCount makes
     * getBadgeCount throw NullPointerException when it unboxes.
     */
    private Integer badgeCount = 0;
    /**
     * Stored without range checks. This class reads it only in getPosition.
     */
    private int position = 0;
    private  int groupIndex = 0;

    /**
     * Repeats the field initializers. extraValue is left at its initializer value of 0.
     */
    public MenuState() {
        this.screenId = 0;
        this.iconResId = 0;
        this.secondaryIconResId = 0;
        this.title = "";
        this.badgeCount = 0;
        this.position = 0;
        this.groupIndex = 0;
    }

    // Screens without an icon of their own keep the current icons
    public void setScreenId(int screenId) {
        // Each pair of conditions tests a screen and its _HomePage twin, and the first match picks
        // the drawable. For example, on a new entry setScreenId(MenuItem2.Savings.getId()) sets
        // both icons to ica_menu_savings. A later call with an id found nowhere in the table
        // leaves both at ica_menu_savings while the screen id changes. Recent_Transactions shares
        // the statement icon, Push_Notification shares the Notifications icon and Account_Fees
        // uses ica_menu_tandc.
        setIconResId((screenId == MenuItem2.Home.getId() || screenId == MenuItem2.Home_HomePage.getId()) ? R.drawable.ica_menu_home : (screenId == MenuItem2.Converter.getId() || screenId == MenuItem2.Converter_HomePage.getId()) ? R.drawable.ica_menu_converter : (screenId == MenuItem2.RequestMoney.getId() || screenId == MenuItem2.RequestMoney_HomePage.getId()) ? R.drawable.ica_menu_requestmoney : (screenId == MenuItem2.SendMoney.getId() || screenId == MenuItem2.SendMoney_HomePage.getId()) ? R.drawable.ica_menu_sendmoney : (screenId == MenuItem2.Transfer.getId() || screenId == MenuItem2.Transfer_HomePage.getId()) ? R.drawable.ica_menu_transfer : (screenId == MenuItem2.MyCards.getId() || screenId == MenuItem2.MyCards_HomePage.getId()) ? R.drawable.ica_menu_card : (screenId == MenuItem2.Rewards.getId() || screenId == MenuItem2.Rewards_HomePage.getId()) ? R.drawable.ica_menu_reward : (screenId == MenuItem2.Profile.getId() || screenId == MenuItem2.Profile_HomePage.getId()) ? R.drawable.ica_menu_profile : (screenId == MenuItem2.Notifications.getId() || screenId == MenuItem2.Notifications_HomePage.getId()) ? R.drawable.ica_menu_notification : (screenId == MenuItem2.Statement.getId() || screenId == MenuItem2.Statement_HomePage.getId() || screenId == MenuItem2.Recent_Transactions.getId()) ? R.drawable.ica_menu_statement : (screenId == MenuItem2.ContactUs.getId() || screenId == MenuItem2.ContactUs_HomePage.getId()) ? R.drawable.ica_menu_contact : (screenId == MenuItem2.CustomerService.getId() || screenId == MenuItem2.CustomerService_HomePage.getId()) ? R.drawable.ica_menu_customerservice : (screenId == MenuItem2.Help.getId() || screenId == MenuItem2.Help_HomePage.getId()) ? R.drawable.ica_menu_help : (screenId == MenuItem2.PaypointLocator.getId() || screenId == MenuItem2.PaypointLocator_HomePage.getId()) ? R.drawable.ica_menu_paypoint : (screenId == MenuItem2.Manage_Envelopes.getId() || screenId == MenuItem2.Manage_Envelopes_HomePage.getId()) ? R.drawable.ica_menu_envelope : (screenId == MenuItem2.Manage_Envelope_balances.getId() || screenId == MenuItem2.Manage_Envelope_balances_HomePage.getId()) ? R.drawable.ica_menu_envelope_balance : (screenId == MenuItem2.Standing_Orders.getId() || screenId == MenuItem2.Standing_Orders_HomePage.getId()) ? R.drawable.ica_menu_standingorder : (screenId == MenuItem2.Manage_Quick_Balance.getId() || screenId == MenuItem2.Manage_Quick_Balance_HomePage.getId()) ? R.drawable.ica_menu_quickbalance : (screenId == MenuItem2.Account_Fees.getId() || screenId == MenuItem2.Account_Fees_HomePage.getId()) ? R.drawable.ica_menu_tandc : (screenId == MenuItem2.ChangePackage.getId() || screenId == MenuItem2.ChangePackage_HomePage.getId()) ? R.drawable.ica_menu_change_package : (screenId == MenuItem2.Pending_Transactions.getId() || screenId == MenuItem2.Pending_Transactions_HomePage.getId()) ? R.drawable.ica_menu_pending_transaction : (screenId == MenuItem2.Savings.getId() || screenId == MenuItem2.Savings_HomePage.getId()) ? R.drawable.ica_menu_savings : (screenId == MenuItem2.App_Settings.getId() || screenId == MenuItem2.App_Settings_HomePage.getId()) ? R.drawable.ica_menu_settings : (screenId == MenuItem2.Direct_Debit.getId() || screenId == MenuItem2.Direct_Debit_HomePage.getId()) ? R.drawable.ica_menu_direct_debit : (screenId == MenuItem2.Account_Detail.getId() || screenId == MenuItem2.Account_Detail_HomePage.getId()) ? R.drawable.ica_menu_account_details : (screenId == MenuItem2.Push_Notification.getId() || screenId == MenuItem2.Push_Notification_HomePage.getId()) ? R.drawable.ica_menu_notification : getIconResId());
        // Same table as the line above, with the current secondary icon as the fallback. A change
        // to one mapping must be made in both expressions or the two icons will differ.
        setSecondaryIconResId((screenId == MenuItem2.Home.getId() || screenId == MenuItem2.Home_HomePage.getId()) ? R.drawable.ica_menu_home : (screenId == MenuItem2.Converter.getId() || screenId == MenuItem2.Converter_HomePage.getId()) ? R.drawable.ica_menu_converter : (screenId == MenuItem2.RequestMoney.getId() || screenId == MenuItem2.RequestMoney_HomePage.getId()) ? R.drawable.ica_menu_requestmoney : (screenId == MenuItem2.SendMoney.getId() || screenId == MenuItem2.SendMoney_HomePage.getId()) ? R.drawable.ica_menu_sendmoney : (screenId == MenuItem2.Transfer.getId() || screenId == MenuItem2.Transfer_HomePage.getId()) ? R.drawable.ica_menu_transfer : (screenId == MenuItem2.MyCards.getId() || screenId == MenuItem2.MyCards_HomePage.getId()) ? R.drawable.ica_menu_card : (screenId == MenuItem2.Rewards.getId() || screenId == MenuItem2.Rewards_HomePage.getId()) ? R.drawable.ica_menu_reward : (screenId == MenuItem2.Profile.getId() || screenId == MenuItem2.Profile_HomePage.getId()) ? R.drawable.ica_menu_profile : (screenId == MenuItem2.Notifications.getId() || screenId == MenuItem2.Notifications_HomePage.getId()) ? R.drawable.ica_menu_notification : (screenId == MenuItem2.Statement.getId() || screenId == MenuItem2.Statement_HomePage.getId() || screenId == MenuItem2.Recent_Transactions.getId()) ? R.drawable.ica_menu_statement : (screenId == MenuItem2.ContactUs.getId() || screenId == MenuItem2.ContactUs_HomePage.getId()) ? R.drawable.ica_menu_contact : (screenId == MenuItem2.CustomerService.getId() || screenId == MenuItem2.CustomerService_HomePage.getId()) ? R.drawable.ica_menu_customerservice : (screenId == MenuItem2.Help.getId() || screenId == MenuItem2.Help_HomePage.getId()) ? R.drawable.ica_menu_help : (screenId == MenuItem2.PaypointLocator.getId() || screenId == MenuItem2.PaypointLocator_HomePage.getId()) ? R.drawable.ica_menu_paypoint : (screenId == MenuItem2.Manage_Envelopes.getId() || screenId == MenuItem2.Manage_Envelopes_HomePage.getId()) ? R.drawable.ica_menu_envelope : (screenId == MenuItem2.Manage_Envelope_balances.getId() || screenId == MenuItem2.Manage_Envelope_balances_HomePage.getId()) ? R.drawable.ica_menu_envelope_balance : (screenId == MenuItem2.Standing_Orders.getId() || screenId == MenuItem2.Standing_Orders_HomePage.getId()) ? R.drawable.ica_menu_standingorder : (screenId == MenuItem2.Manage_Quick_Balance.getId() || screenId == MenuItem2.Manage_Quick_Balance_HomePage.getId()) ? R.drawable.ica_menu_quickbalance : (screenId == MenuItem2.Account_Fees.getId() || screenId == MenuItem2.Account_Fees_HomePage.getId()) ? R.drawable.ica_menu_tandc : (screenId == MenuItem2.ChangePackage.getId() || screenId == MenuItem2.ChangePackage_HomePage.getId()) ? R.drawable.ica_menu_change_package : (screenId == MenuItem2.Pending_Transactions.getId() || screenId == MenuItem2.Pending_Transactions_HomePage.getId()) ? R.drawable.ica_menu_pending_transaction : (screenId == MenuItem2.Savings.getId() || screenId == MenuItem2.Savings_HomePage.getId()) ? R.drawable.ica_menu_savings : (screenId == MenuItem2.App_Settings.getId() || screenId == MenuItem2.App_Settings_HomePage.getId()) ? R.drawable.ica_menu_settings : (screenId == MenuItem2.Direct_Debit.getId() || screenId == MenuItem2.Direct_Debit_HomePage.getId()) ? R.drawable.ica_menu_direct_debit : (screenId == MenuItem2.Account_Detail.getId() || screenId == MenuItem2.Account_Detail_HomePage.getId()) ? R.drawable.ica_menu_account_details : (screenId == MenuItem2.Push_Notification.getId() || screenId == MenuItem2.Push_Notification_HomePage.getId()) ? R.drawable.ica_menu_notification : this.secondaryIconResId);
        // The id is stored after the icons are chosen. The lookups use the argument, not this
        // field, so this order does not change the icons.
        this.screenId = screenId;
    }

    /**
     * Stores the reference as given; see badgeCount for the null rule.
     */
    public void setBadgeCount(Integer badgeCount) {
        this.badgeCount = badgeCount;
    }

    /**
     * Stored as given; a null title is not replaced with the empty default.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Read by setScreenId as the fallback for screens outside its table.
     */
    public int getIconResId() {
        return this.iconResId;
    }
    /**
     * Overrides the icon picked by setScreenId only if called after it. A later setScreenId with a
     * mapped id replaces this value.
     */
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Same ordering rule as setIconResId: a later setScreenId with a mapped id overwrites it.
     */
    public void setSecondaryIconResId(int secondaryIconResId) {
        this.secondaryIconResId = secondaryIconResId;
    }

    public int getBadgeCount() {
        return this.badgeCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Used by getScreenType for every comparison. Returns the id last passed to setScreenId, or 0.
     */
    public int getScreenId()
    {
        return  this.screenId;
    }

    /**
     * Tests the stored screen id against the branches top to bottom and returns the code of the
     * first match. Only RequestMoney, SendMoney, Transfer, Rewards, the two envelope screens,
     * Standing_Orders, ChangePackage, Savings and Direct_Debit, each with its _HomePage variant,
     * yield a code other than NONE. Every other id, including ones listed nowhere, yields NONE.
     */
    public int getScreenType()
    {
        int type;
         if (getScreenId() == MenuItem2.Home.getId() || getScreenId() == MenuItem2.Home_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.Converter.getId() || getScreenId() == MenuItem2.Converter_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.RequestMoney.getId() || getScreenId() == MenuItem2.RequestMoney_HomePage.getId())
        {
            type = TransactionType.RequestMoney.getCode();
        }
        else if (getScreenId() == MenuItem2.SendMoney.getId() || getScreenId() == MenuItem2.SendMoney_HomePage.getId())
        {
            type = TransactionType.SendMoney.getCode();
        }
        else if (getScreenId() == MenuItem2.Transfer.getId() || getScreenId() == MenuItem2.Transfer_HomePage.getId())
        {
            // Transfer screens report BankTransfer rather than a code named after the screen.
            type = TransactionType.BankTransfer.getCode();
        }
        else if (getScreenId() == MenuItem2.MyCards.getId() || getScreenId() == MenuItem2.MyCards_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.Rewards.getId() || getScreenId() == MenuItem2.Rewards_HomePage.getId())
        {
            type = TransactionType.Rewards.getCode();
        }
        else  if (getScreenId() == MenuItem2.Profile.getId() || getScreenId() == MenuItem2.Profile_HomePage.getId() ||
                  getScreenId() == MenuItem2.Notifications.getId() || getScreenId() == MenuItem2.Notifications_HomePage.getId() ||
                  getScreenId() == MenuItem2.Statement.getId() || getScreenId() == MenuItem2.Statement_HomePage.getId() ||
                  getScreenId() == MenuItem2.Recent_Transactions.getId() ||  getScreenId() == MenuItem2.ContactUs.getId() ||
                  getScreenId() == MenuItem2.ContactUs_HomePage.getId() || getScreenId() == MenuItem2.CustomerService.getId() ||
                  getScreenId() == MenuItem2.CustomerService_HomePage.getId() || getScreenId() == MenuItem2.Help.getId() ||
                  getScreenId() == MenuItem2.Help_HomePage.getId() || getScreenId() == MenuItem2.PaypointLocator.getId() || getScreenId() == MenuItem2.PaypointLocator_HomePage.getId())
        {
            // Profile, Notifications, Statement, Recent_Transactions, ContactUs, CustomerService,
            // Help and PaypointLocator screens are grouped here because all give NONE.
            type =  TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.Manage_Envelopes.getId() || getScreenId() == MenuItem2.Manage_Envelopes_HomePage.getId() ||
                 getScreenId() == MenuItem2.Manage_Envelope_balances.getId() || getScreenId() == MenuItem2.Manage_Envelope_balances_HomePage.getId())
        {
            // Manage_Envelopes and Manage_Envelope_balances share EnvelopeFunction, though
            // setScreenId gives them different icons.
            type = TransactionType.EnvelopeFunction.getCode();
        }
        else if (getScreenId() == MenuItem2.Standing_Orders.getId() || getScreenId() == MenuItem2.Standing_Orders_HomePage.getId())
        {
            type = TransactionType.StandingOrders.getCode();
        }
        // Quick Balance Screen
        else if (getScreenId() == MenuItem2.Manage_Quick_Balance.getId() || getScreenId() == MenuItem2.Manage_Quick_Balance_HomePage.getId() ||
                 getScreenId() == MenuItem2.Account_Fees.getId() || getScreenId() == MenuItem2.Account_Fees_HomePage.getId())
        {
            // Account_Fees sits in this branch with Quick Balance and also gets NONE.
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.ChangePackage.getId() || getScreenId() == MenuItem2.ChangePackage_HomePage.getId())
        {
            // ChangePackage screens report OfferPackages.
            type = TransactionType.OfferPackages.getCode();
        }
        else if (getScreenId() == MenuItem2.Pending_Transactions.getId() || getScreenId() == MenuItem2.Pending_Transactions_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.Savings.getId() || getScreenId() == MenuItem2.Savings_HomePage.getId())
        {
            type = TransactionType.Savings.getCode();
        }
        else if (getScreenId() == MenuItem2.App_Settings.getId() || getScreenId() == MenuItem2.App_Settings_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem2.Direct_Debit.getId() || getScreenId() == MenuItem2.Direct_Debit_HomePage.getId())
        {
            type = TransactionType.DirectDebit.getCode();
        }
        else
        {
            // Reached by Account_Detail, Push_Notification and any id not listed above. All of
            // these get NONE, so a new screen defaults to no transaction type.
            type = TransactionType.NONE.getCode();
            if (getScreenId() == MenuItem2.Push_Notification.getId() || getScreenId() == MenuItem2.Push_Notification_HomePage.getId())
                type = TransactionType.NONE.getCode();
        }
        return  type;
    }

    /**
     * Stored without checks and read back only by getGroupIndex.
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getPosition() {
        return this.position;
    }

    public int getGroupIndex() {
        return groupIndex;
    }
}
