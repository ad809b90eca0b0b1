package com.brarovan.android.MobileHelpers.DataInfo;

import com.brarovan.android.MobileHelpers.Common.MenuItem;
import com.brarovan.android.MobileHelpers.Common.Enums.TransactionType;
import com.brarovan.smartcash.R;

public class MenuState {

    private int screenId = 0;
    private  int iconResId = 0;
    private  int secondaryIconResId = 0;
    private String title = "";
    private int extraValue = 0;
    private Integer badgeCount = 0;
    private int position = 0;
    private  int groupIndex = 0;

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
        setIconResId((screenId == MenuItem.Home.getId() || screenId == MenuItem.Home_HomePage.getId()) ? R.drawable.ica_menu_home : (screenId == MenuItem.Converter.getId() || screenId == MenuItem.Converter_HomePage.getId()) ? R.drawable.ica_menu_converter : (screenId == MenuItem.RequestMoney.getId() || screenId == MenuItem.RequestMoney_HomePage.getId()) ? R.drawable.ica_menu_requestmoney : (screenId == MenuItem.SendMoney.getId() || screenId == MenuItem.SendMoney_HomePage.getId()) ? R.drawable.ica_menu_sendmoney : (screenId == MenuItem.Transfer.getId() || screenId == MenuItem.Transfer_HomePage.getId()) ? R.drawable.ica_menu_transfer : (screenId == MenuItem.MyCards.getId() || screenId == MenuItem.MyCards_HomePage.getId()) ? R.drawable.ica_menu_card : (screenId == MenuItem.Rewards.getId() || screenId == MenuItem.Rewards_HomePage.getId()) ? R.drawable.ica_menu_reward : (screenId == MenuItem.Profile.getId() || screenId == MenuItem.Profile_HomePage.getId()) ? R.drawable.ica_menu_profile : (screenId == MenuItem.Notifications.getId() || screenId == MenuItem.Notifications_HomePage.getId()) ? R.drawable.ica_menu_notification : (screenId == MenuItem.Statement.getId() || screenId == MenuItem.Statement_HomePage.getId() || screenId == MenuItem.Recent_Transactions.getId()) ? R.drawable.ica_menu_statement : (screenId == MenuItem.ContactUs.getId() || screenId == MenuItem.ContactUs_HomePage.getId()) ? R.drawable.ica_menu_contact : (screenId == MenuItem.CustomerService.getId() || screenId == MenuItem.CustomerService_HomePage.getId()) ? R.drawable.ica_menu_customerservice : (screenId == MenuItem.Help.getId() || screenId == MenuItem.Help_HomePage.getId()) ? R.drawable.ica_menu_help : (screenId == MenuItem.PaypointLocator.getId() || screenId == MenuItem.PaypointLocator_HomePage.getId()) ? R.drawable.ica_menu_paypoint : (screenId == MenuItem.Manage_Envelopes.getId() || screenId == MenuItem.Manage_Envelopes_HomePage.getId()) ? R.drawable.ica_menu_envelope : (screenId == MenuItem.Manage_Envelope_balances.getId() || screenId == MenuItem.Manage_Envelope_balances_HomePage.getId()) ? R.drawable.ica_menu_envelope_balance : (screenId == MenuItem.Standing_Orders.getId() || screenId == MenuItem.Standing_Orders_HomePage.getId()) ? R.drawable.ica_menu_standingorder : (screenId == MenuItem.Manage_Quick_Balance.getId() || screenId == MenuItem.Manage_Quick_Balance_HomePage.getId()) ? R.drawable.ica_menu_quickbalance : (screenId == MenuItem.Account_Fees.getId() || screenId == MenuItem.Account_Fees_HomePage.getId()) ? R.drawable.ica_menu_tandc : (screenId == MenuItem.ChangePackage.getId() || screenId == MenuItem.ChangePackage_HomePage.getId()) ? R.drawable.ica_menu_change_package : (screenId == MenuItem.Pending_Transactions.getId() || screenId == MenuItem.Pending_Transactions_HomePage.getId()) ? R.drawable.ica_menu_pending_transaction : (screenId == MenuItem.Savings.getId() || screenId == MenuItem.Savings_HomePage.getId()) ? R.drawable.ica_menu_savings : (screenId == MenuItem.App_Settings.getId() || screenId == MenuItem.App_Settings_HomePage.getId()) ? R.drawable.ica_menu_settings : (screenId == MenuItem.Direct_Debit.getId() || screenId == MenuItem.Direct_Debit_HomePage.getId()) ? R.drawable.ica_menu_direct_debit : (screenId == MenuItem.Account_Detail.getId() || screenId == MenuItem.Account_Detail_HomePage.getId()) ? R.drawable.ica_menu_account_details : (screenId == MenuItem.Push_Notification.getId() || screenId == MenuItem.Push_Notification_HomePage.getId()) ? R.drawable.ica_menu_notification : getIconResId());
        setSecondaryIconResId((screenId == MenuItem.Home.getId() || screenId == MenuItem.Home_HomePage.getId()) ? R.drawable.ica_menu_home : (screenId == MenuItem.Converter.getId() || screenId == MenuItem.Converter_HomePage.getId()) ? R.drawable.ica_menu_converter : (screenId == MenuItem.RequestMoney.getId() || screenId == MenuItem.RequestMoney_HomePage.getId()) ? R.drawable.ica_menu_requestmoney : (screenId == MenuItem.SendMoney.getId() || screenId == MenuItem.SendMoney_HomePage.getId()) ? R.drawable.ica_menu_sendmoney : (screenId == MenuItem.Transfer.getId() || screenId == MenuItem.Transfer_HomePage.getId()) ? R.drawable.ica_menu_transfer : (screenId == MenuItem.MyCards.getId() || screenId == MenuItem.MyCards_HomePage.getId()) ? R.drawable.ica_menu_card : (screenId == MenuItem.Rewards.getId() || screenId == MenuItem.Rewards_HomePage.getId()) ? R.drawable.ica_menu_reward : (screenId == MenuItem.Profile.getId() || screenId == MenuItem.Profile_HomePage.getId()) ? R.drawable.ica_menu_profile : (screenId == MenuItem.Notifications.getId() || screenId == MenuItem.Notifications_HomePage.getId()) ? R.drawable.ica_menu_notification : (screenId == MenuItem.Statement.getId() || screenId == MenuItem.Statement_HomePage.getId() || screenId == MenuItem.Recent_Transactions.getId()) ? R.drawable.ica_menu_statement : (screenId == MenuItem.ContactUs.getId() || screenId == MenuItem.ContactUs_HomePage.getId()) ? R.drawable.ica_menu_contact : (screenId == MenuItem.CustomerService.getId() || screenId == MenuItem.CustomerService_HomePage.getId()) ? R.drawable.ica_menu_customerservice : (screenId == MenuItem.Help.getId() || screenId == MenuItem.Help_HomePage.getId()) ? R.drawable.ica_menu_help : (screenId == MenuItem.PaypointLocator.getId() || screenId == MenuItem.PaypointLocator_HomePage.getId()) ? R.drawable.ica_menu_paypoint : (screenId == MenuItem.Manage_Envelopes.getId() || screenId == MenuItem.Manage_Envelopes_HomePage.getId()) ? R.drawable.ica_menu_envelope : (screenId == MenuItem.Manage_Envelope_balances.getId() || screenId == MenuItem.Manage_Envelope_balances_HomePage.getId()) ? R.drawable.ica_menu_envelope_balance : (screenId == MenuItem.Standing_Orders.getId() || screenId == MenuItem.Standing_Orders_HomePage.getId()) ? R.drawable.ica_menu_standingorder : (screenId == MenuItem.Manage_Quick_Balance.getId() || screenId == MenuItem.Manage_Quick_Balance_HomePage.getId()) ? R.drawable.ica_menu_quickbalance : (screenId == MenuItem.Account_Fees.getId() || screenId == MenuItem.Account_Fees_HomePage.getId()) ? R.drawable.ica_menu_tandc : (screenId == MenuItem.ChangePackage.getId() || screenId == MenuItem.ChangePackage_HomePage.getId()) ? R.drawable.ica_menu_change_package : (screenId == MenuItem.Pending_Transactions.getId() || screenId == MenuItem.Pending_Transactions_HomePage.getId()) ? R.drawable.ica_menu_pending_transaction : (screenId == MenuItem.Savings.getId() || screenId == MenuItem.Savings_HomePage.getId()) ? R.drawable.ica_menu_savings : (screenId == MenuItem.App_Settings.getId() || screenId == MenuItem.App_Settings_HomePage.getId()) ? R.drawable.ica_menu_settings : (screenId == MenuItem.Direct_Debit.getId() || screenId == MenuItem.Direct_Debit_HomePage.getId()) ? R.drawable.ica_menu_direct_debit : (screenId == MenuItem.Account_Detail.getId() || screenId == MenuItem.Account_Detail_HomePage.getId()) ? R.drawable.ica_menu_account_details : (screenId == MenuItem.Push_Notification.getId() || screenId == MenuItem.Push_Notification_HomePage.getId()) ? R.drawable.ica_menu_notification : this.secondaryIconResId);
        this.screenId = screenId;
    }

    public void setBadgeCount(Integer badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return this.iconResId;
    }
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSecondaryIconResId(int secondaryIconResId) {
        this.secondaryIconResId = secondaryIconResId;
    }

    public int getBadgeCount() {
        return this.badgeCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getScreenId()
    {
        return  this.screenId;
    }

    public int getScreenType()
    {
        int type;
         if (getScreenId() == MenuItem.Home.getId() || getScreenId() == MenuItem.Home_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.Converter.getId() || getScreenId() == MenuItem.Converter_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.RequestMoney.getId() || getScreenId() == MenuItem.RequestMoney_HomePage.getId())
        {
            type = TransactionType.RequestMoney.getCode();
        }
        else if (getScreenId() == MenuItem.SendMoney.getId() || getScreenId() == MenuItem.SendMoney_HomePage.getId())
        {
            type = TransactionType.SendMoney.getCode();
        }
        else if (getScreenId() == MenuItem.Transfer.getId() || getScreenId() == MenuItem.Transfer_HomePage.getId())
        {
            type = TransactionType.BankTransfer.getCode();
        }
        else if (getScreenId() == MenuItem.MyCards.getId() || getScreenId() == MenuItem.MyCards_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.Rewards.getId() || getScreenId() == MenuItem.Rewards_HomePage.getId())
        {
            type = TransactionType.Rewards.getCode();
        }
        else  if (getScreenId() == MenuItem.Profile.getId() || getScreenId() == MenuItem.Profile_HomePage.getId() ||
                  getScreenId() == MenuItem.Notifications.getId() || getScreenId() == MenuItem.Notifications_HomePage.getId() ||
                  getScreenId() == MenuItem.Statement.getId() || getScreenId() == MenuItem.Statement_HomePage.getId() ||
                  getScreenId() == MenuItem.Recent_Transactions.getId() ||  getScreenId() == MenuItem.ContactUs.getId() ||
                  getScreenId() == MenuItem.ContactUs_HomePage.getId() || getScreenId() == MenuItem.CustomerService.getId() ||
                  getScreenId() == MenuItem.CustomerService_HomePage.getId() || getScreenId() == MenuItem.Help.getId() ||
                  getScreenId() == MenuItem.Help_HomePage.getId() || getScreenId() == MenuItem.PaypointLocator.getId() || getScreenId() == MenuItem.PaypointLocator_HomePage.getId())
        {
            type =  TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.Manage_Envelopes.getId() || getScreenId() == MenuItem.Manage_Envelopes_HomePage.getId() ||
                 getScreenId() == MenuItem.Manage_Envelope_balances.getId() || getScreenId() == MenuItem.Manage_Envelope_balances_HomePage.getId())
        {
            type = TransactionType.EnvelopeFunction.getCode();
        }
        else if (getScreenId() == MenuItem.Standing_Orders.getId() || getScreenId() == MenuItem.Standing_Orders_HomePage.getId())
        {
            type = TransactionType.StandingOrders.getCode();
        }
        // Quick Balance Screen
        else if (getScreenId() == MenuItem.Manage_Quick_Balance.getId() || getScreenId() == MenuItem.Manage_Quick_Balance_HomePage.getId() ||
                 getScreenId() == MenuItem.Account_Fees.getId() || getScreenId() == MenuItem.Account_Fees_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.ChangePackage.getId() || getScreenId() == MenuItem.ChangePackage_HomePage.getId())
        {
            type = TransactionType.OfferPackages.getCode();
        }
        else if (getScreenId() == MenuItem.Pending_Transactions.getId() || getScreenId() == MenuItem.Pending_Transactions_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.Savings.getId() || getScreenId() == MenuItem.Savings_HomePage.getId())
        {
            type = TransactionType.Savings.getCode();
        }
        else if (getScreenId() == MenuItem.App_Settings.getId() || getScreenId() == MenuItem.App_Settings_HomePage.getId())
        {
            type = TransactionType.NONE.getCode();
        }
        else if (getScreenId() == MenuItem.Direct_Debit.getId() || getScreenId() == MenuItem.Direct_Debit_HomePage.getId())
        {
            type = TransactionType.DirectDebit.getCode();
        }
        else
        {
            type = TransactionType.NONE.getCode();
            if (getScreenId() == MenuItem.Push_Notification.getId() || getScreenId() == MenuItem.Push_Notification_HomePage.getId())
                type = TransactionType.NONE.getCode();
        }
        return  type;
    }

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
