package com.brarovan.android.statement;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.otpview.OtpAuthDialog2;
import com.brarovan.android.pending.PendingTransactionsFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatementJobsTest extends AppTestSupport {
    private HomeActivity home;

    /** Logs in and opens the drawer's menu item with this id; returns the screen it shows. */
    private Fragment openMenu(MenuItem2 id) {
        // Every call logs in afresh and replaces home.
        home = logIn();
        ContisMobileApp app = (ContisMobileApp) home.getApplication();
        // The loop does not stop at the first match; if no item matches, nothing opens and screen
        // returns whatever fragment the content container already holds.
        for (MenuState item : app.getLeftMenuItems()) {
            if (item.getScreenId() == id.getId()) app.openMenuItem(item, true);
        }
        return screen();
    }

    /** The screen shown, once the fragment transactions asked for have run. */
    private Fragment screen() {
        // Fragment commits run later on the main thread; without this, findFragmentById could
        // still return the previous screen.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    /** Counts the statement's list loads from now on: each load sets a new pager adapter. */
    private static AtomicInteger loads(Fragment statement) {
        // Only adapter changes after registration are counted, so call this before idling, right
        // after the screen opens.
        AtomicInteger count = new AtomicInteger();
        ((ViewPager) statement.getView().findViewById(R.id.stmt_pagerFilter)).addOnAdapterChangeListener((pager, from, to) -> count.incrementAndGet());
        return count;
    }

    /** The transaction list view of the statement's tab at this position (a shown or neighbouring tab). */
    private static View tab(Fragment statement, int position) {
        ViewPager pager = statement.getView().findViewById(R.id.stmt_pagerFilter);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static List<String> rows(View tab) {
        List<String> out = new ArrayList<>();
        ListView list = tab.findViewById(R.id.stmt_listview);
        // A hidden list or one with no adapter yields an empty list, so an empty expectation
        // matches a tab that shows its no-transactions label instead.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter with no view to reuse, and only its
            // description is read.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.stmt_itemDesc)).getText().toString());
        }
        return out;
    }

    /** Descriptions of account 5001's transactions, newest first: credits, debits or (null) all, in the month if given. */
    private List<String> expected(Boolean credit, Date month) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject t : server.transactions("5001")) {
            // A null credit skips this filter; otherwise only transactions whose IsCredit equals
            // it are kept.
            if (credit != null && t.getBoolean("IsCredit") != credit) continue;
            // Dates are compared as MM-yyyy strings, so any two days of the same month and year
            // match.
            if (month != null && !AppUtils.formatDate(date(t), "MM-yyyy").equals(AppUtils.formatDate(month, "MM-yyyy"))) continue;
            out.add(t.getString("Description"));
        }
        return out;
    }

    private static Date date(JSONObject t) {
        return AppUtils.parseJsonDate(t.optString("TransactionDate"));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Date monthsAgo(int months) {
        Calendar month = Calendar.getInstance();
        // Calendar clamps the day, so 31st of a month minus one month gives the last day of the
        // month before; zero months returns now.
        month.add(Calendar.MONTH, -months);
        return month.getTime();
    }

    /** Opens the historical months and picks the month this many months back; returns its statement. */
    private Fragment openMonth(Fragment statement, int index) {
        AtomicInteger loads = loads(statement);
        // The first load must finish before the more-statements button is tapped.
        idleUntil(() -> loads.get() == 1);
        statement.getView().findViewById(R.id.stmt_btnMoreStatement).performClick();
        GridView months = screen().getView().findViewById(R.id.stmt_lstGridMonths);
        // Twelve months are offered; item 0 is the current month, as later tests use it, and item
        // 11 reads the month eleven back as abbreviated month, newline, year.
        assertEquals(12, months.getAdapter().getCount());
        String last = ((TextView) months.getAdapter().getView(11, null, months).findViewById(R.id.nav_item_name)).getText().toString();
        assertEquals(AppUtils.formatDate(monthsAgo(11), "MMM") + "\n" + AppUtils.formatDate(monthsAgo(11), "yyyy"), last);
        shadowOf(months).performItemClick(index);
        return screen();
    }

    @Test
    public void statementTabsListTransactionsNewestFirstAndSwitchAccount() throws Exception {
        Fragment statement = openMenu(MenuItem2.Statement);
        AtomicInteger loads = loads(statement);
        // Tab 0 lists all transactions, tab 1 credits only and tab 2 debits only, matching
        // expected(null), expected(true) and expected(false).
        idleUntil(() -> loads.get() == 1);
        View all = tab(statement, 0);
        assertEquals(expected(null, null), rows(all));

        TabLayout tabs = statement.getView().findViewById(R.id.stmt_tabFilter);
        ViewPager pager = statement.getView().findViewById(R.id.stmt_pagerFilter);
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(expected(true, null), rows(tab(statement, 1)));
        tabs.getTabAt(2).select();
        assertEquals(expected(false, null), rows(tab(statement, 2)));
        tabs.getTabAt(0).select();

        ListView list = all.findViewById(R.id.stmt_listview);
        // Tapping the top row opens a dialog whose message is the newest transaction's description
        // and whose title is its date in dd-MMM-yyyy.
        shadowOf(list).performItemClick(0);
        JSONObject newest = server.transactions("5001").get(0);
        assertEquals(newest.getString("Description"), message(latestDialog()));
        assertEquals(AppUtils.formatDate(date(newest), "dd-MMM-yyyy"), ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        latestDialog().dismiss();

        // Picking the second account triggers the second load; that account has no transactions
        // here, so tab 0 shows the no-transaction label with an empty argument.
        pickAccount(statement, 1);
        idleUntil(() -> loads.get() == 2);
        assertEquals(((ContisMobileApp) home.getApplication()).getAccounts().get(1).getDisplayAccountNumber(),
                ((TextView) statement.getView().findViewById(R.id.acc_lblAccountNo)).getText().toString());
        TextView none = tab(statement, 0).findViewById(R.id.stmt_lblNoTransactions);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(home.getString(R.string.STATEMENT_LBL_NO_TRANSACTION, ""), none.getText().toString());
    }

    @Test
    public void historicalMonthShowsOnlyThatMonthWithBackAndLockedAccount() throws Exception {
        // Index 0 is the current month, so expectations filter by today's month.
        Fragment month = openMonth(openMenu(MenuItem2.Statement), 0);
        AtomicInteger loads = loads(month);
        idleUntil(() -> loads.get() == 1);
        View all = tab(month, 0);
        List<String> expected = expected(null, new Date());
        assertEquals(expected, rows(all));
        if (expected.isEmpty()) {
            assertEquals(home.getString(R.string.STATEMENT_LBL_NO_TRANSACTION_ACC, "", AppUtils.formatDate(new Date(), "MMM-yyyy")),
                    ((TextView) all.findViewById(R.id.stmt_lblNoTransactions)).getText().toString());
        }
        // The account picker is disabled while a past month is shown.
        assertFalse(month.getView().findViewById(R.id.account_selection_view).isEnabled());
        TextView back = month.getView().findViewById(R.id.stmt_btnMoreStatement);
        assertEquals(home.getString(R.string.COMMON_BTN_BACK), back.getText().toString());
        back.performClick();
        assertTrue(screen() instanceof HistoricalMonthsFragment);
    }

    @Test
    public void olderMonthNeedsTheOneTimeCodeAndAWrongCodeIsRefused() throws Exception {
        // Index 1 is the month before, which asks for a one-time code before loading.
        Fragment month = openMonth(openMenu(MenuItem2.Statement), 1);
        AtomicInteger loads = loads(month);
        Dialog otp = otpDialog(OtpAuthDialog2.class);
        String code = server.lastOtp();
        // Keeps the first seven digits and changes the eighth, 0 to 1 and any other digit to 0;
        // the code is taken to be eight digits, one per OTP box.
        typeOtp(otp, code.substring(0, 7) + (code.charAt(7) == '0' ? '1' : '0'));
        TextView error = otp.findViewById(R.id.txtErrorMessage);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // the data allows 3 attempts: the error names the 2 left
        assertEquals(home.getString(R.string.otp_verify_error_2, "2"), error.getText().toString());

        // One load had already been counted before the code; the wrong code adds none, and the
        // right one brings the count to 2.
        assertEquals(1, loads.get());
        typeOtp(otp, code);
        idleUntil(() -> loads.get() == 2);
        assertFalse(otp.isShowing());
        View all = tab(month, 0);
        List<String> expected = expected(null, monthsAgo(1));
        // The previous month must have data, so the row comparison cannot pass on two empty lists.
        assertFalse(expected.isEmpty());
        assertEquals(expected, rows(all));
    }

    @Test
    public void aWesternZoneOffsetShiftsALocalTimeBackwards() {
        // 1,700,000,000,000 ms with -0500 becomes 1,700,000,000,000 minus 5 × 3,600,000 =
        // 1,699,982,000,000 ms.
        assertEquals(1_700_000_000_000L - 5 * 3_600_000L, AppUtils.parseJsonDateWithOffset("/Date(1700000000000-0500)/").getTime());
    }

    @Test
    public void pendingTransactionsGroupedByMonthWithNetAmounts() throws Exception {
        // one date as a server in a western time zone writes it
        server.file("statement").getJSONArray("Authorisations").getJSONObject(0).put("TransactionDate", "/Date(" + System.currentTimeMillis() + "-0500)/");
        Fragment pending = openMenu(MenuItem2.Pending_Transactions);
        assertTrue(pending instanceof PendingTransactionsFragment);
        ExpandableListView list = pending.getView().findViewById(R.id.pen_trans_listview);
        idleUntil(() -> list.getExpandableListAdapter() != null);

        // the data's authorisations of account 5001 by month, newest first, with their net amounts
        Map<String, Long> net = new LinkedHashMap<>();
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = server.file("statement").getJSONArray("Authorisations");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("AccountID").equals("5001")) items.add(all.getJSONObject(i));
        }
        // Sorted newest first; the LinkedHashMap below then keeps months in first-seen order,
        // matching the screen's group order.
        items.sort((a, b) -> date(b).compareTo(date(a)));
        for (JSONObject t : items) {
            String key = AppUtils.formatDate(date(t), "MMM-yy");
            // Credits add and debits subtract, e.g. a 500 credit and a 200 debit in one month net
            // to 300.
            long amount = t.getBoolean("IsCredit") ? t.getLong("Amount") : -t.getLong("Amount");
            net.put(key, net.getOrDefault(key, 0L) + amount);
        }
        String currency = ((ContisMobileApp) home.getApplication()).getAccountCurrency();
        assertEquals(net.size(), list.getExpandableListAdapter().getGroupCount());
        int group = 0;
        for (Map.Entry<String, Long> month : net.entrySet()) {
            View header = list.getExpandableListAdapter().getGroupView(group++, true, null, list);
            assertEquals(month.getKey(), ((TextView) header.findViewById(R.id.pen_trans_item_title)).getText().toString());
            // The header shows the absolute net, so a month with more debits than credits still
            // shows a positive amount.
            assertEquals(CurrencyFormatter.formatAmount(Math.abs(month.getValue()), currency),
                    ((TextView) header.findViewById(R.id.pen_trans_item_amount)).getText().toString());
        }

        // a row tap (first row under the first header) shows its date and description
        list.performItemClick(null, 1, 0);
        assertEquals(items.get(0).getString("Description"), message(latestDialog()));
        // Pending rows title the dialog with dd-MM-yyyy, unlike the statement's dd-MMM-yyyy.
        assertEquals(AppUtils.formatDate(date(items.get(0)), "dd-MM-yyyy"), ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        latestDialog().dismiss();

        pickAccount(pending, 1);
        TextView none = pending.getView().findViewById(R.id.pen_trans_lblNoTransactions);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        // The second account has no authorisations, so the label is filled with "Pending " and the
        // list is not shown.
        assertEquals(home.getString(R.string.STATEMENT_LBL_NO_TRANSACTION, "Pending "), none.getText().toString());
        assertNotEquals(View.VISIBLE, list.getVisibility());
    }
}
