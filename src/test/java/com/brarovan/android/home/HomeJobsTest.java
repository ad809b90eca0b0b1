/*
 * Robolectric tests of the dashboard that check what it shows against the test server's data. They
 * cover the account pager, the recent transactions, the spending legend, both account details
 * screens, the drawer and home grid built from the server's Menu file, the announcements badge and
 * list, the avatar photo, and the draggable quick button. Some tests change the server's data
 * first, such as booking transactions or adding a photo, and only then open the dashboard, so the
 * screen loads the changed data. The toolbar button with the logout id returns to the dashboard
 * from another screen, and several tests use it to go back before the next step. Waits poll after
 * each navigation or swipe, since loads finish later.
 */
package com.brarovan.android.home;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.accountdetails.AccountDetailsFragment;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.announcements.AnnouncementsFragment;
import com.brarovan.android.customclass.RoundedLetterView;
import com.brarovan.android.customclass.badge.BadgeView;
import com.brarovan.android.fingerprint.FavoriteMenuItemsFragment;
import com.brarovan.android.statement.StatementFragment;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeTestSupport {

    /**
     * Takes the descriptions of the first count transactions in the order the server lists them,
     * or fewer if there are fewer; later entries are passed over.
     */
    private List<String> newest(String accountId, int count) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject t : server.transactions(accountId)) {
            if (out.size() < count) out.add(t.getString("Description"));
        }
        return out;
    }

    @Test
    public void dashboardShowsAccountsRecentTransactionsAndSpendingChart() throws Exception {
        View dash = dashboard().getView();
        ViewPager pager = pager();
        // One page per account: the main account and the virtual one.
        assertEquals(2, pager.getAdapter().getCount());
        View main = page(pager, 0), virtual = page(pager, 1);
        assertEquals("Main account", text(main, R.id.home_txtAccountName));
        assertEquals("12345678 | 040004", text(main, R.id.home_txtAccountNumber));
        assertEquals("LIVE", text(main, R.id.home_txtAccountStatus));
        assertEquals("£1,250.50", text(main, R.id.home_txtCurrentBalance));
        assertEquals("£1,200.50", text(main, R.id.home_txtAvailableBalance));
        assertEquals("Online shopping", text(virtual, R.id.home_txtAccountName));
        // A virtual account adds its type label after the number and sort code.
        assertEquals("87654321 | 040004 | " + home.getString(R.string.AD_LBL_ACCOUNT_TYPE_VIRTUAL), text(virtual, R.id.home_txtAccountNumber));
        assertEquals("£40.00", text(virtual, R.id.home_txtAvailableBalance));

        // The recent list holds the main account's first five server transactions.
        assertEquals(newest("5001", 5), recent());
        ListView list = dash.findViewById(R.id.home_listRecentTransaction);
        // Tapping position 1 opens a dialog with the transaction's description as its message and
        // its date, formatted dd-MMM-yyyy, as its title.
        list.performItemClick(null, 1, 1);
        JSONObject second = server.transactions("5001").get(1);
        assertEquals(second.getString("Description"), message(latestDialog()));
        assertEquals(AppUtils.formatDate(AppUtils.parseJsonDate(second.getString("TransactionDate")), "dd-MMM-yyyy"),
                text(latestDialog().getWindow().getDecorView(), R.id.alertTitle));
        latestDialog().dismiss();

        // last month's debits of the data by category, with one legend row each
        TableLayout legend = dash.findViewById(R.id.home_childLayout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) rows.add(text(legend.getChildAt(i), R.id.tv_label));
        // One legend row per category, each with its total.
        assertEquals(Arrays.asList("Card purchases: £48.70", "Fees: £5.00", "Transfers: £265.00"), rows);
        View chart = dash.findViewById(R.id.home_lnrGraphView);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The exit button hides the chart.
        dash.findViewById(R.id.home_btnGraphExit).performClick();
        assertEquals(View.GONE, chart.getVisibility());
    }

    @Test
    public void swipingToTheOtherAccountReloadsItsFiveNewestTransactions() throws Exception {
        String[] bought = {"Music stream", "Online books", "Game store", "Cinema tickets", "Phone case", "App store"};
        for (int i = 0; i < bought.length; i++) {
            // Six purchases dated one to six days back (86,400,000 ms is one day), so "Music
            // stream" is the newest and "App store", six days back, is the sixth.
            server.book("5002", bought[i], 100 + i, false, 8)
                    .put("TransactionDate", "/Date(" + (System.currentTimeMillis() - (i + 1) * 86_400_000L) + "+0000)/");
        }
        dashboard();
        // The main account's rows are kept so the swipe back can be compared with them.
        List<String> main = recent();
        swipe(pager(), 1);
        waitFor(() -> recent().contains("Music stream"));
        assertEquals(1, pager().getCurrentItem());
        // Only the five newest purchases show, so "App store" is left out.
        assertEquals(Arrays.asList("Music stream", "Online books", "Game store", "Cinema tickets", "Phone case"), recent());
        // Swiping also changes the app's selected account.
        assertEquals("87654321", app().getSelectedAccount().getAccountNumberText(false));

        swipe(pager(), -1);
        waitFor(() -> recent().equals(main));
        assertEquals(main, recent());
    }

    /** Label/value rows of the account details screen. */
    private List<String> detailRows() {
        ListView list = screen().getView().findViewById(R.id.home_listAccountItems);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.acc_txt_name) + ": " + text(row, R.id.acc_txt_value));
        }
        return rows;
    }

    @Test
    public void tappingAnAccountPageShowsThatAccountsDetails() {
        dashboard();
        // Tapping the second page opens the details of that account and sets the toolbar title.
        page(pager(), 1).performClick();
        assertTrue(screen() instanceof AccountDetailsFragment);
        assertEquals(home.getString(R.string.AD_ACCOUNT_TITLE), ((TextView) home.findViewById(R.id.home_toolbar_title)).getText().toString());
        // the virtual account has no IBAN, BIC, bank address, ATM limits or points: those rows are left out
        assertEquals(Arrays.asList("Account name: Online shopping", "Account number: 87654321 - 040004",
                "Available balance: £40.00", "Current balance: £40.00", "Account status: LIVE",
                "Maximum balance limit: 5,000.00", "Maximum single transaction limit: 500.00", "Account type: Virtual"), detailRows());

        // The main account shows the rows the virtual one leaves out, in this fixed order.
        home.findViewById(R.id.home_toolbar_btnLogout).performClick();
        waitFor(this::dashboardShown);
        page(pager(), 0).performClick();
        assertEquals(Arrays.asList("Account name: Main account", "Account number: 12345678 - 040004",
                "Available balance: £1,200.50", "Current balance: £1,250.50", "Account status: LIVE",
                "IBAN: GB29NWBK60161331926819", "BIC: NWBKGB2L", "Maximum balance limit: 10,000.00",
                "Maximum single transaction limit: 2,500.00", "Maximum daily limit: 500.00", "Maximum yearly limit: 10,000.00",
                "Reward points: 120", "Bank address: 1 Bank Street, London"), detailRows());
    }

    @Test
    public void accountDetailMenuShowsEveryAccountsCard() {
        dashboard();
        tapDrawerItem("Account details");
        // This details screen is a different class from the one opened by tapping a page.
        waitFor(() -> screen() instanceof com.brarovan.android.accounts.AccountDetailsFragment);
        ListView list = screen().getView().findViewById(R.id.dd_lstAccounts);
        assertEquals(2, list.getAdapter().getCount());
        View main = list.getAdapter().getView(0, null, list), virtual = list.getAdapter().getView(1, null, list);
        assertEquals("12345678", text(main, R.id.ad_txtAccountNo));
        assertEquals("040004", text(main, R.id.ad_txtSortCode));
        assertEquals("LIVE", text(main, R.id.ad_txtAccountStatus));
        assertEquals(": Main account", text(main, R.id.ad_txtName));
        assertEquals(": GB29NWBK60161331926819", text(main, R.id.ad_txtIBAN));
        assertEquals(": NWBKGB2L", text(main, R.id.ad_txtBIC));
        assertEquals(": 1 Bank Street, London", text(main, R.id.ad_txtAddress));
        assertEquals(": £1,250.50", text(main, R.id.ad_txtCurrentBal));
        assertEquals(": £1,200.50", text(main, R.id.ad_txtAvailBalance));
        // The main account's type label is hidden, while the virtual account shows its type and
        // hides IBAN, BIC and address labels and values.
        assertEquals(View.GONE, main.findViewById(R.id.ad_lblType).getVisibility());

        assertEquals("87654321", text(virtual, R.id.ad_txtAccountNo));
        assertEquals(": Online shopping", text(virtual, R.id.ad_txtName));
        assertEquals(": Virtual", text(virtual, R.id.ad_txtType));
        assertEquals(": £40.00", text(virtual, R.id.ad_txtAvailBalance));
        for (int id : new int[]{R.id.ad_lblIBAN, R.id.ad_txtIBAN, R.id.ad_lblBIC, R.id.ad_txtBIC, R.id.ad_lblAddress, R.id.ad_txtAddress}) {
            assertEquals(View.GONE, virtual.findViewById(id).getVisibility());
        }
    }

    private static List<String> gridTitles(View dash, int id) {
        AdapterView<?> grid = dash.findViewById(id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Every cell must have an icon drawable, or the test fails here.
            assertNotNull(((ImageView) cell.findViewById(R.id.nav_icon)).getDrawable());
            titles.add(text(cell, R.id.nav_item_name));
        }
        return titles;
    }

    @Test
    public void drawerAndHomeGridShowTheServersMenuAndOpenItsScreens() throws Exception {
        View dash = dashboard().getView();
        JSONArray menu = server.file("app").getJSONArray("Menu");
        List<String> side = new ArrayList<>(), grid = new ArrayList<>();
        for (int i = 0; i < menu.length(); i++) {
            JSONObject item = menu.getJSONObject(i);
            (item.getInt("PageAreaID") == 4 ? side : grid).add(item.getString("PageAreaItemDisplayName"));
        }
        ListView drawer = home.findViewById(R.id.left_nav_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < side.size(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            shown.add(text(row, R.id.nav_item_name));
            assertNotNull(((ImageView) row.findViewById(R.id.nav_icon)).getDrawable());
        }
        assertEquals(side, shown);
        // The drawer holds one more row than the menu's side items.
        assertEquals(side.size() + 1, drawer.getAdapter().getCount()); // and the log-out footer

        // favourites (none saved yet): the first four home items; payments: one per payment screen
        assertEquals(grid.subList(0, 4), gridTitles(dash, R.id.home_listRecentMenuItem));
        assertEquals(Arrays.asList("Payments", "Send money", "Request money", "Standing orders", "Direct debits"),
                gridTitles(dash, R.id.home_listPaymentMenuItem));

        tapDrawerItem("Statement");
        waitFor(() -> screen() instanceof StatementFragment);
        assertTrue(screen() instanceof StatementFragment);
        home.findViewById(R.id.home_toolbar_btnLogout).performClick(); // the home button off the dashboard
        waitFor(this::dashboardShown);

        AdapterView<?> favourites = screen().getView().findViewById(R.id.home_listRecentMenuItem);
        // Position 0 of the favourites grid is Statement, and back from it returns to the
        // dashboard.
        favourites.performItemClick(null, 0, 0); // Statement
        waitFor(() -> screen() instanceof StatementFragment);
        assertTrue(screen() instanceof StatementFragment);
        home.onBackPressed();
        waitFor(() -> screen() instanceof HomeFragment);

        home.onBackPressed();
        // Back on the dashboard asks before logging out; confirming ends every server session and
        // starts the login activity.
        AlertDialog logout = (AlertDialog) latestDialog();
        assertEquals(home.getString(R.string.COMMON_LOGOUT_WARNING), message(logout));
        logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.sessions.values().stream().allMatch(s -> s.ended));
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void announcementsBadgeListAndExpandedText() throws Exception {
        dashboard();
        View button = home.findViewById(R.id.home_toolbar_btnAnnouncement);
        assertEquals(View.VISIBLE, button.getVisibility());
        ViewGroup around = (ViewGroup) button.getParent();
        BadgeView badge = null;
        for (int i = 0; i < around.getChildCount(); i++) {
            // The badge is looked up among the announcement button's siblings; if several match,
            // the last one is used.
            if (around.getChildAt(i) instanceof BadgeView) badge = (BadgeView) around.getChildAt(i);
        }
        JSONArray data = server.file("app").getJSONArray("Announcements");
        assertEquals(3, data.length()); // the third is inactive and ended in 2020: not to be displayed
        // The badge counts the two announcements that are shown, not the three in the data.
        assertEquals("2", badge.getText().toString());

        button.performClick();
        assertTrue(screen() instanceof AnnouncementsFragment);
        ExpandableListView list = screen().getView().findViewById(R.id.ann_listview);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Titles are numbered from 1, so group 1 shows as "2. " and its title.
        assertEquals("2. " + data.getJSONObject(1).getString("Title"),
                text(list.getExpandableListAdapter().getGroupView(1, false, null, list), R.id.ann_item_title));
        // The first announcement starts expanded.
        assertTrue(list.isGroupExpanded(0));
        // Flat position 2 is group 1's header, below group 0's header (0) and its text (1);
        // expanding it collapses group 0.
        list.performItemClick(null, 2, 2); // the second title, below the first one's text
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        assertEquals("Online services may be slow on Sunday between 2am and 4am.",
                text(list.getExpandableListAdapter().getChildView(1, 0, true, null, list), R.id.ann_item_title));
        assertEquals("Our new contactless cards arrive with your next renewal.",
                text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.ann_item_title));
    }

    @Test
    public void avatarShowsTheServersPhoto() throws Exception {
        // Gives the first cardholder a primary photo with id 11, which the avatar must load as a
        // bitmap.
        server.file("cardholders").getJSONArray("Users").getJSONObject(0).put("Photo", new JSONObject()
                .put("PhotoID", 11).put("CardHolderID", 1001).put("IsPrimaryImage", true)
                .put("ImgBase64", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        dashboard();
        RoundedLetterView avatar = home.findViewById(R.id.iv_home_nav_user);
        assertNotNull(ReflectionHelpers.getField(avatar, "mBitmap"));
        assertEquals(Integer.valueOf(11), app().getPrimaryPhoto().getPhotoId());
    }

    private void touch(View view, int action, long downTime, float x, float y) {
        // Each event uses the shared down time and the current time as its event time, and is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void quickButtonOpensFavouritesOnTapAndHidesWhenDroppedOnTheBin() {
        dashboard();
        View drag = home.findViewById(R.id.fab_drag), drop = home.findViewById(R.id.fab_drop);
        assertEquals(View.VISIBLE, drag.getVisibility());
        long down = SystemClock.uptimeMillis();
        // Down and up at one point count as a tap, which opens the favourites screen.
        touch(drag, MotionEvent.ACTION_DOWN, down, 10, 10);
        touch(drag, MotionEvent.ACTION_UP, down, 10, 10);
        assertTrue(screen() instanceof FavoriteMenuItemsFragment);

        home.findViewById(R.id.home_toolbar_btnLogout).performClick();
        waitFor(() -> dashboardShown() && drag.getVisibility() == View.VISIBLE);
        int[] from = new int[2], to = new int[2];
        drag.getLocationInWindow(from);
        drop.getLocationInWindow(to);
        down = SystemClock.uptimeMillis();
        // The drag starts at the button's own window position, is held for 600 ms, and is then
        // moved to the bin's window position; dropping it there hides the button and leaves the
        // dashboard in place.
        touch(drag, MotionEvent.ACTION_DOWN, down, from[0], from[1]);
        idle(600); // held, then dragged
        touch(drag, MotionEvent.ACTION_MOVE, down, to[0], to[1]);
        idle(100);
        touch(drag, MotionEvent.ACTION_UP, down, to[0], to[1]);
        idle(500);
        assertEquals(View.INVISIBLE, drag.getVisibility());
        assertTrue(screen() instanceof HomeFragment);
    }
}
