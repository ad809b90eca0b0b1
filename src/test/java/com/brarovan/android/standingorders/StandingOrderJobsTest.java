/*
 * Robolectric tests drive the standing-order screens of the home activity from start to finish,
 * using the server files that the base class provides. Each test first calls openStandingOrders,
 * which logs in, stores the activity in home and opens the list through the app's menu entries.
 * Every later helper that reaches a view goes through screen() and home. Steps taken through
 * views, dialogs and popup menus alternate with idleUntil waits, because loading and saving finish
 * later. Results are checked in two places: the list rows read as "name|status|next|amount"
 * strings, and the JSON that the server files hold afterwards.
 */
package com.brarovan.android.standingorders;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.standingorder.StandingOrderCreateFragment;
import com.brarovan.android.standingorder.StandingOrderDetailFragment;
import com.brarovan.android.standingorder.StandingOrderListFragment;
import com.brarovan.android.standingorder.StandingOrderStep2Fragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandingOrderJobsTest extends AppTestSupport {

    /**
     * Set only by openStandingOrders; screen(), view() and every getString call read it, so a test
     * that skips openStandingOrders fails with a null activity.
     */
    private HomeActivity home;

    @Test
    public void listShowsEachOrderThenDeactivateActivateAndDelete() throws Exception {
        openStandingOrders();
        // The expected next payment for the active order is the first of a month. On the 1st the
        // date stays today; on any other day, for example the 17th, the day is set to 1 and one
        // month is added, giving the 1st of the following month.
        Calendar next = Calendar.getInstance();
        if (next.get(Calendar.DAY_OF_MONTH) != 1) {
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);
        }
        // The inactive order shows "No payment scheduled" in place of a next date, and amounts are
        // shown with a pound sign and two decimals.
        assertEquals(Arrays.asList("Rent|ACTIVE|Next: " + new SimpleDateFormat("dd-MMM-yyyy").format(next.getTime()) + "|£450.00",
                "Gym|INACTIVE|No payment scheduled|£29.99"), rows());

        rowMenu(0, "Deactivate");
        assertEquals("Are you sure you want to deactivate this standing order?", message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming only starts the update, so the test waits until the reloaded list still has
        // two rows and the first one has turned INACTIVE.
        idleUntil(() -> rows().size() == 2 && rows().get(0).startsWith("Rent|INACTIVE"));
        assertEquals("Rent|INACTIVE|No payment scheduled|£450.00", rows().get(0));

        rowMenu(0, "Activate");
        assertEquals("Are you sure you want to activate this standing order?", message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Activating again brings back a "Next:" date; only the prefix is checked here because the
        // first assertion already covers the date format.
        idleUntil(() -> rows().size() == 2 && rows().get(0).startsWith("Rent|ACTIVE|Next: "));

        // Deleting removes the second row; the stored StandingOrders array on the server must
        // shrink to one entry as well, not just the list on screen.
        rowMenu(1, "Delete");
        assertEquals(home.getString(R.string.SO_LBL_CONFIRM_DELETE), message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows().size() == 1);
        assertTrue(rows().get(0).startsWith("Rent|"));
        JSONArray stored = server.file("standingorders").getJSONArray("StandingOrders");
        assertEquals(1, stored.length());
    }

    @Test
    public void noOrdersShowsTheEmptyLabel() throws Exception {
        // The server's order array is emptied before the list opens, so the first load already
        // returns no orders and the empty label is shown instead of the list.
        server.file("standingorders").put("StandingOrders", new JSONArray());
        openStandingOrders();
        idleUntil(() -> view(R.id.so_lblNoSO).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.SO_LBL_NO_SO_AVAILABLE), ((TextView) view(R.id.so_lblNoSO)).getText().toString());
    }

    @Test
    public void createToAnExistingPayeeMonthlyUntilFurtherNotice() throws Exception {
        openStandingOrders();
        view(R.id.so_btnNewSO).performClick();
        // The form is filled only after the schedule frequencies have loaded, because the
        // frequency picker used below lists them.
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && app().getScheduleFrequencies() != null);
        type(R.id.so_txtSOName, "Plumber");
        type(R.id.so_txtPaymentRef, "JOB 12");
        openAndPick(R.id.so_txtSelectTransType, "Faster Payment (£0.50)");
        type(R.id.so_txtAmount, "12.50");
        // First payment is one month ahead on the 15th. The month is added before the day is set,
        // so the date always lands on the 15th of next month whatever today's day is.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 15);
        field(R.id.so_txtFirstPaymentDate).performClick();
        idleUntil(() -> latestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) latestDialog()).updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 15);
        ((DatePickerDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        field(R.id.so_txtFrequency).performClick();
        // Choosing Monthly opens a second list for the day of the month, where 15 is picked to
        // match the first payment date.
        pick("Monthly");
        pick("15");
        view(R.id.so_btnNext).performClick();

        idleUntil(() -> screen() instanceof StandingOrderStep2Fragment);
        field(R.id.so_txtPaymentType).performClick();
        pick(home.getString(R.string.SO_RD_UNTIL_FURTHER_NOTICE));
        pick(home.getString(R.string.SO_RD_PAY_EXISTING_PAYEE));
        // The existing payee is picked by its masked account label as the step-2 list shows it.
        pick("31****19 - Acme Plumbing Ltd");
        view(R.id.so_btnNext).performClick();

        idleUntil(() -> screen() instanceof StandingOrderDetailFragment);
        view(R.id.so_btnConfirm).performClick();
        // The one-time code is taken from what the server last issued and typed into the code
        // dialog that confirming opened.
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        assertEquals(home.getString(R.string.SO_LBL_SO_SETUP_DONE), message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A new order is appended, so the list grows to three rows and the new one is expected at
        // index 2, with the chosen first date as its next payment.
        idleUntil(() -> screen() instanceof StandingOrderListFragment && rows().size() == 3);
        assertEquals("Plumber|ACTIVE|Next: " + new SimpleDateFormat("dd-MMM-yyyy").format(first.getTime()) + "|£12.50", rows().get(2));

        openDetail(2);
        // The joined texts are passed as the assertion message so that a failure shows what the
        // detail panel really held: payee name, masked sort code, account number and transaction
        // type.
        assertTrue(texts(view(R.id.so_lnrDetails)).toString(), texts(view(R.id.so_lnrDetails)).containsAll(Arrays.asList("Acme Plumbing", "60**13", "31926819", "Faster Payment")));
        // No alert may still be showing once the detail screen has loaded.
        assertFalse(latestDialog() instanceof AlertDialog && latestDialog().isShowing());
    }

    @Test
    public void createToANewUkPayeeWeeklyWithALastDateRemovesThePayeeWhenTheCodeIsCancelled() throws Exception {
        openStandingOrders();
        view(R.id.so_btnNewSO).performClick();
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && app().getScheduleFrequencies() != null);
        type(R.id.so_txtSOName, "Window cleaner");
        openAndPick(R.id.so_txtSelectTransType, "BACS (free)");
        type(R.id.so_txtAmount, "15");
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 10);
        field(R.id.so_txtFirstPaymentDate).performClick();
        // setDate waits for the picker to show and then confirms the date; step 2 below uses it
        // again for the last payment date.
        setDate(first);
        field(R.id.so_txtFrequency).performClick();
        pick("Weekly");
        ((CheckBox) view(R.id.so_chkMonday)).performClick();
        ((CheckBox) view(R.id.so_chkThursday)).performClick();
        view(R.id.so_btnNext).performClick();

        idleUntil(() -> screen() instanceof StandingOrderStep2Fragment);
        field(R.id.so_txtPaymentType).performClick();
        pick(home.getString(R.string.SO_RD_LAST_PAYMENT_DATE));
        Calendar last = (Calendar) first.clone();
        // The last payment date is three months after the first one.
        last.add(Calendar.MONTH, 3);
        setDate(last);
        field(R.id.so_txtPayto).performClick();
        pick(home.getString(R.string.SO_RD_PAY_NEW_PERSON));
        type(R.id.so_txtPayeeName, "Clear View Windows");
        type(R.id.so_txtTheirSortCode, "309634");
        type(R.id.so_txtTheirAccNo, "44556677");
        view(R.id.so_btnNext).performClick();
        String appName = home.getString(R.string.app_name);
        // A new payee makes Next show the fraud alert, whose text is formatted with the app name
        // in both places.
        assertEquals(home.getString(R.string.fraud_alert_msg, appName, appName), message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> screen() instanceof StandingOrderDetailFragment);
        view(R.id.so_btnConfirm).performClick();
        // The payee is already on the server while the code dialog is open; cancelling the dialog
        // must delete that payee again and create no order, so the order count stays at two.
        OtpDialog code = otpDialog(OtpDialog.class);
        idleUntil(() -> payee("Clear View Windows") != null);
        code.findViewById(R.id.btnCancel).performClick();
        idleUntil(() -> payee("Clear View Windows") == null);
        assertEquals(2, server.file("standingorders").getJSONArray("StandingOrders").length());

        // Confirming again goes through the whole payee-and-code path a second time, this time
        // with the code entered.
        view(R.id.so_btnConfirm).performClick();
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        assertEquals(home.getString(R.string.SO_LBL_SO_SETUP_DONE), message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> screen() instanceof StandingOrderListFragment && rows().size() == 3);
        // The expected next payment is the first date stepped forward one day at a time until it
        // falls on a Monday or Thursday. For example, a first date on a Saturday moves two days to
        // Monday; one already on a Thursday stays as it is.
        Calendar next = (Calendar) first.clone();
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && next.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) next.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("Window cleaner|ACTIVE|Next: " + new SimpleDateFormat("dd-MMM-yyyy").format(next.getTime()) + "|£15.00", rows().get(2));
        JSONObject stored = server.file("standingorders").getJSONArray("StandingOrders").getJSONObject(2);
        // The saved order must point at the payee the server created during the second
        // confirmation.
        assertEquals(payee("Clear View Windows").getInt("BankDetaiIID"), stored.getInt("BankDetailID"));
        assertEquals("44556677", stored.getString("ToAccountNumber"));
        // The two ticked weekdays are stored together as "1,4".
        assertEquals("1,4", stored.getString("FrequencyDay"));
        // Both sides are formatted as yyyy-MM-dd, so any time of day in EndDateMs does not affect
        // the comparison.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()), new SimpleDateFormat("yyyy-MM-dd").format(stored.getLong("EndDateMs")));

        openDetail(2);
        assertTrue(texts(view(R.id.so_lnrDetails)).toString(), texts(view(R.id.so_lnrDetails)).containsAll(Arrays.asList("Clear View Windows", "30**34", "44556677", "BACS")));
        assertFalse(latestDialog() instanceof AlertDialog && latestDialog().isShowing());
    }

    @Test
    public void amendTheAmountAndFrequencyOfAnOrder() throws Exception {
        openStandingOrders();
        openDetail(0);
        view(R.id.so_btnEditDetails).performClick();
        // Editing prefills the form, so the wait lasts until the amount field has text. The
        // transaction type and envelope fields are locked in this mode.
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && field(R.id.so_txtAmount).getText().length() > 0);
        assertEquals("450.00", field(R.id.so_txtAmount).getText().toString());
        assertFalse(field(R.id.so_txtSelectTransType).isEnabled());
        assertFalse(field(R.id.so_txtSelectEnvelope).isEnabled());
        type(R.id.so_txtAmount, "475");
        field(R.id.so_txtFrequency).performClick();
        // Quarterly asks for a day as well; 1 is picked.
        pick("Quarterly");
        pick("1");
        view(R.id.so_btnNext).performClick();

        // Step 2 of an edit fills the payee account from the existing order; the wait lasts until
        // that text is present.
        idleUntil(() -> screen() instanceof StandingOrderStep2Fragment && field(R.id.so_txtSelectAccount).getText().length() > 0);
        assertEquals("55****11 - Sarah Jones", field(R.id.so_txtSelectAccount).getText().toString());
        view(R.id.so_btnNext).performClick();
        // The confirm screen is usable only once its details panel has rows.
        idleUntil(() -> screen() instanceof StandingOrderDetailFragment && ((ViewGroup) view(R.id.so_lnrDetails)).getChildCount() > 0);
        view(R.id.so_btnConfirm).performClick();
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        assertEquals(home.getString(R.string.SO_LBL_SO_SETUP_DONE), message());
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The edited amount replaces the original in the first row, and the row stays ACTIVE.
        idleUntil(() -> screen() instanceof StandingOrderListFragment && rows().size() == 2 && rows().get(0).endsWith("£475.00"));
        assertTrue(rows().get(0).startsWith("Rent|ACTIVE|Next: "));
        JSONObject stored = server.file("standingorders").getJSONArray("StandingOrders").getJSONObject(0);
        assertEquals(8, stored.getInt("Frequency"));
        assertEquals(402, stored.getInt("BankDetailID"));
    }

    @Test
    public void manageAnOrderWhosePayeeIsGoneSaysSo() throws Exception {
        openStandingOrders();
        // A payee is removed from the server after the list has loaded, so Manage then looks up a
        // payee that is no longer there.
        server.file("payments").getJSONArray("BankPayees").remove(1);
        rowMenu(0, "Manage");
        assertEquals("The payee of this standing order could not be found.", message());
    }

    @Test
    public void anotherAccountOnTheNewOrderFormLeavesTheFormUsable() throws Exception {
        openStandingOrders();
        view(R.id.so_btnNewSO).performClick();
        // Waiting for the progress dialog to close keeps the one from the initial load out of the
        // checks below.
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && app().getScheduleFrequencies() != null && shown(ProgressDialog.class) == null);
        view(R.id.account_selection_view).performClick();
        // The second entry in the account picker is chosen, which shows a progress dialog while
        // data reloads.
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(1);
        assertTrue(shown(ProgressDialog.class) != null);
        idleUntil(() -> shown(ProgressDialog.class) == null);
        assertFalse(shown(ProgressDialog.class) != null);
    }

    @Test
    public void stepChecksStopAtTheFirstMissingOrWrongField() throws Exception {
        openStandingOrders();
        view(R.id.so_btnNewSO).performClick();
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && app().getScheduleFrequencies() != null);
        // With nothing entered, the name check fails first.
        next(R.string.SO_ERR_ENTER_SO);
        type(R.id.so_txtSOName, "Gym");
        openAndPick(R.id.so_txtSelectTransType, "Faster Payment (£0.50)");
        type(R.id.so_txtAmount, "0");
        next(R.string.SO_ERR_ENTER_AMOUNT_GREATER_0);
        type(R.id.so_txtAmount, "20");
        field(R.id.so_txtFirstPaymentDate).performClick();
        idleUntil(() -> latestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        field(R.id.so_txtFrequency).performClick();
        pick("Weekly");
        next(R.string.SO_ERR_SELECT_DAYS);
        ((CheckBox) view(R.id.so_chkMonday)).performClick();
        view(R.id.so_btnNext).performClick();

        idleUntil(() -> screen() instanceof StandingOrderStep2Fragment);
        field(R.id.so_txtPaymentType).performClick();
        pick(home.getString(R.string.SO_RD_UNTIL_FURTHER_NOTICE));
        pick(home.getString(R.string.SO_RD_PAY_NEW_PERSON));
        next(R.string.SO_ERR_ENTER_PAYEE_NAME);

        // amending an order whose payee was deleted meanwhile
        view(R.id.so_btnBack).performClick();
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment);
        view(R.id.so_btnBack).performClick();
        idleUntil(() -> screen() instanceof StandingOrderListFragment && rows().size() == 2);
        openDetail(0);
        // The payee is removed only after the detail screen has loaded it, so the edit form opens
        // normally and the missing payee shows up at step 2.
        server.file("payments").getJSONArray("BankPayees").remove(1);
        view(R.id.so_btnEditDetails).performClick();
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && field(R.id.so_txtAmount).getText().length() > 0);
        view(R.id.so_btnNext).performClick();
        idleUntil(() -> screen() instanceof StandingOrderStep2Fragment && field(R.id.so_txtPaymentType).getText().length() > 0);
        next(R.string.SO_ERR_SELECT_ACCOUNT);
    }

    /** Manage on the row's ⋮ menu; waits until the detail screen shows the order with its payee. */
    private void openDetail(int position) throws Exception {
        rowMenu(position, "Manage");
        // The details panel gaining children marks that the order and its payee have loaded.
        idleUntil(() -> screen() instanceof StandingOrderDetailFragment && ((ViewGroup) view(R.id.so_lnrDetails)).getChildCount() > 0);
    }

    /** Taps the row's ⋮ button and the item of the popup menu that opens. */
    private void rowMenu(int position, String title) throws Exception {
        ListView list = (ListView) view(R.id.so_lstSO);
        // ListView children are only the rows on screen, so the position is shifted by the first
        // visible one; rows that are scrolled away cannot be reached this way.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.so_btnOpenOption).performClick();
        // Gives the popup menu time to be added as a window before its views are searched.
        idle(100);
        // The popup is not part of the fragment's views, so the window manager's private list of
        // root views is read by reflection and the most recently added root is taken as the popup.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(windows);
        ListView menu = find((View) roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Menu items are matched by the adapter item's string form, which must equal the title
            // exactly.
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                idle(100);
                return;
            }
        }
        // Reached only when no popup item matched the title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the root itself when it matches, otherwise the first match
     * among its children in order, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Sets the date picker that is open to this day and confirms it. */
    private static void setDate(Calendar day) {
        // The picker is used only once it is actually showing, not just created.
        idleUntil(() -> latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
        ((DatePickerDialog) latestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((DatePickerDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** The card holder's UK or international payee with this name on the server, or null. */
    private JSONObject payee(String name) {
        // Payees are read from the server's payments file and matched exactly on FriendlyName; the
        // first match is returned.
        JSONArray payees = server.file("payments").optJSONArray("BankPayees");
        for (int i = 0; i < payees.length(); i++) {
            if (payees.optJSONObject(i).optString("FriendlyName").equals(name)) return payees.optJSONObject(i);
        }
        return null;
    }

    /** Next on the current step: the message that stops it, dismissed again. */
    private void next(int message) {
        // Clicks Next, asserts the error message and dismisses that dialog so that the form can be
        // edited again.
        view(R.id.so_btnNext).performClick();
        assertEquals(home.getString(message), message());
        // Without dismissing, the next message() or pick() call would find this old dialog still
        // showing.
        latestDialog().dismiss();
        idle(100);
    }

    private static ContisMobileApp app() {
        // The Robolectric application object is cast to the app class to reach its loaded
        // accounts, menus and frequencies.
        return (ContisMobileApp) RuntimeEnvironment.getApplication();
    }

    /** Logs in and opens Standing orders as the drawer does; waits for the list's answer. */
    private void openStandingOrders() {
        // Waits for the accounts after login, because opening the menu entry needs them.
        home = logIn();
        idleUntil(() -> app().getAccounts() != null);
        // Both menu lists are searched, the left-side items first, and the first entry whose
        // screen id is the standing-orders id is opened.
        List<MenuState> items = new ArrayList<>(app().getLeftMenuItems());
        items.addAll(app().getMenuItems());
        for (MenuState item : items) {
            if (item.getScreenId() == MenuItem2.Standing_Orders.getId()) {
                app().openMenuItem(item, true);
                // The list is counted as loaded once it has an adapter or the empty label is
                // shown.
                idleUntil(() -> screen() instanceof StandingOrderListFragment
                        && (((ListView) view(R.id.so_lstSO)).getAdapter() != null || view(R.id.so_lblNoSO).getVisibility() == View.VISIBLE));
                return;
            }
        }
        throw new AssertionError("no Standing_Orders menu item");
    }

    /** Each row as name|status|next|amount. */
    private List<String> rows() {
        ListView list = (ListView) view(R.id.so_lstSO);
        List<String> out = new ArrayList<>();
        // An empty result stands for "no rows shown", both before loading and in the empty state
        // where the list is hidden.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows that are off
            // screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.so_lblName) + "|" + text(row, R.id.so_lblStatus) + "|" + text(row, R.id.so_lblNextPayment) + "|" + text(row, R.id.so_lblAmount));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String message() {
        // Waits for a showing alert and returns the text of its standard message view.
        idleUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private EditText field(int id) {
        // The ids point at TextInputLayout wrappers; reading and typing go through the EditText
        // inside each one.
        return ((TextInputLayout) view(id)).getEditText();
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    /** Opens the field's list (again while its items are still loading) and picks the entry. */
    private void openAndPick(int id, String label) {
        // The list can open empty while its items are still loading, so it is closed and reopened
        // up to 20 times, with 300 ms of real time between tries. If it is still empty after that,
        // pick() fails and lists what it saw.
        for (int attempt = 0; attempt < 20; attempt++) {
            field(id).performClick();
            idleUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
            if (((AlertDialog) latestDialog()).getListView().getAdapter().getCount() > 0) break;
            latestDialog().dismiss();
            try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle(100);
        }
        pick(label);
    }

    /** Picks the entry showing this text in the list dialog that is open. */
    private static void pick(String label) {
        // The wait requires the dialog to have a ListView, which tells a list dialog apart from a
        // message alert.
        idleUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing() && ((AlertDialog) latestDialog()).getListView() != null);
        ListView list = ((AlertDialog) latestDialog()).getListView();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The label is read from a freshly built item view, so off-screen entries are compared
            // too.
            String item = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nav_item_name)).getText().toString();
            seen.add(item);
            if (item.equals(label)) {
                // The click is made without a view, and the position is also passed as the item
                // id.
                list.performItemClick(null, i, i);
                idle(200);
                return;
            }
        }
        // The error lists every label seen, to show what the dialog offered.
        throw new AssertionError("no " + label + " in " + seen);
    }

    private Fragment screen() {
        // Whatever fragment currently sits in the activity's content container; tests tell the
        // steps apart by its class.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private View view(int id) {
        // Searches only the current fragment's view, so it fails when the fragment has no view
        // yet.
        return screen().getView().findViewById(id);
    }
}
