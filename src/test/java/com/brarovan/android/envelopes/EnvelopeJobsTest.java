/*
 * Robolectric tests that drive the envelope screens of the home activity through its widgets and
 * then check both what the screen shows and what the test server holds afterwards. Shown values
 * include balance rows, footer totals and error dialogs; server values include the account's
 * available balance in minor units and the stored envelopes file. Each test logs in and opens a
 * menu item through openMenu, which sets the home field that every view helper reads, so nothing
 * else may run before it. Loads are asynchronous, so each action is followed by idle or by
 * idleUntil with a condition. The row readers, byText and message return empty or null rather than
 * throwing, so they can be polled in those waits.
 */
package com.brarovan.android.envelopes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.envelope.EnvelopeBalancesFragment;
import com.brarovan.android.envelope.BillEntryFragment;
import com.brarovan.android.envelope.EnvelopeCardFragment;
import com.brarovan.android.envelope.EnvelopeDirectDebitFragment;
import com.brarovan.android.envelope.EnvelopeExistingDirectDebitFragment;
import com.brarovan.android.envelope.EnvelopeSuccessFragment;
import com.brarovan.android.envelope.EnvelopesFragment;
import com.brarovan.android.envelope.IncomeEntryFragment;
import com.brarovan.android.standingorder.StandingOrderCreateFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvelopeJobsTest extends AppTestSupport {
    /**
     * Set only by openMenu from logIn(); screen(), view() and every assertion built on them
     * dereference it, so a test that skips openMenu fails with a null pointer.
     */
    private HomeActivity home;

    @Test
    public void envelopeBalancesReserveAndRelease() throws Exception {
        openBalances();
        // Rows read "name|required|reserved"; the total is the sum of the reserved column, 200.00
        // + 0.00 = 200.00.
        assertEquals(Arrays.asList("Rent|£800.00|£200.00", "Electricity|£60.00|£0.00"), rows());
        assertEquals("£200.00", text(R.id.env_lblTotalMoneyValue));

        // Row 1 is Electricity and option 0 is reserve, so £50 moves into it: the total becomes
        // 200 + 50 = 250.
        moveMoney(1, 0, "50");
        idleUntil(() -> rows().contains("Electricity|£60.00|£50.00"));
        assertEquals("£250.00", text(R.id.env_lblTotalMoneyValue));
        // The server keeps balances in minor units, so reserving £50.00 takes 5000 off 120050,
        // leaving 115050.
        assertEquals(120050 - 5000, server.account("12345678").getLong("AvailableBalance"));

        // Row 0 is Rent and option 1 is release: Rent's reserved 200 - 120 = 80, the total 80 + 50
        // = 130, and 12000 returns to the account.
        moveMoney(0, 1, "120");
        idleUntil(() -> rows().contains("Rent|£800.00|£80.00"));
        assertEquals("£130.00", text(R.id.env_lblTotalMoneyValue));
        assertEquals(120050 - 5000 + 12000, server.account("12345678").getLong("AvailableBalance"));
    }

    @Test
    public void envelopeBalancesAmountChecks() throws Exception {
        openBalances();
        // A blank amount gets a different error for reserve and for release; each dialog is
        // dismissed so the next message() reads the new one instead of the old.
        moveMoney(0, 0, "");
        assertEquals(home.getString(R.string.ENV_ERR_RESERVE), message());
        dialog().dismiss();
        moveMoney(0, 1, "");
        assertEquals(home.getString(R.string.ENV_ERR_RELEASE), message());
        dialog().dismiss();
        // £5,000 is above the account's available £1,200.50, and £300 is above the £200 reserved
        // in Rent; both refusals come back after a load, so they are awaited.
        moveMoney(0, 0, "5000");
        idleUntil(() -> message().equals("The amount is more than the available balance."));
        dialog().dismiss();
        moveMoney(0, 1, "300");
        idleUntil(() -> message().equals("The amount is more than the money reserved in this envelope."));
        // After the four refused moves, neither the server balance nor the rows may have changed.
        assertEquals(120050, server.account("12345678").getLong("AvailableBalance"));
        assertEquals(Arrays.asList("Rent|£800.00|£200.00", "Electricity|£60.00|£0.00"), rows());
    }

    private void openBalances() {
        openMenu(MenuItem2.Manage_Envelope_balances);
        // Waits for the fragment and its first rows, since the list fills only after the balances
        // load.
        idleUntil(() -> screen() instanceof EnvelopeBalancesFragment && !rows().isEmpty());
    }

    @Test
    public void envelopesListTotalsAndReset() throws Exception {
        openEnvelopes();
        // The first tab shows income envelopes, and the footer sums them.
        assertEquals(Arrays.asList("Salary|£2,500.00", "Other income|£0.00"), envelopeRows());
        assertEquals("£2,500.00", text(R.id.env_lblFooterValue));
        ((ViewGroup) view(R.id.env_tabview)).getChildAt(1).performClick();
        idleUntil(() -> envelopeRows().contains("Rent|£800.00"));
        assertEquals(Arrays.asList("Rent|£800.00", "Electricity|£60.00", "Bills|£0.00"), envelopeRows());
        // The footer sums the bills, 800 + 60 + 0 = 860, and the second footer shows what income
        // leaves: 2,500 - 860 = 1,640.
        assertEquals("£860.00", text(R.id.env_lblFooterValue));
        assertEquals("£1,640.00", text(R.id.env_lblFooterExpValue));

        // Deleting Rent from its swipe menu asks for confirmation, then resets it: its £200
        // reservation returns to the account (+20000 minor units) and the footer drops to 60.
        swipeMenu(0, "Delete");
        assertEquals(home.getString(R.string.ENV_WARN_RESET_ENVELOPE), message());
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> envelopeRows().contains("Rent|£0.00"));
        assertEquals("£60.00", text(R.id.env_lblFooterValue));
        assertEquals(120050 + 20000, server.account("12345678").getLong("AvailableBalance"));

        view(R.id.account_selection_view).performClick();
        // Picking the second account in the chooser loads a list with no envelopes, so the empty
        // label shows instead.
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(1);
        idleUntil(() -> view(R.id.env_lblNoENV).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.ENV_LBL_NO_ENVELOPE_AVAILABLE), text(R.id.env_lblNoENV));
    }

    @Test
    public void incomeEditedWeekly() throws Exception {
        openEnvelopes();
        // Row 1 of the income tab is the envelope stored with reference id 302.
        openRow(1, IncomeEntryFragment.class);
        type(R.id.env_txtEnvelopeName, "Freelance");
        type(R.id.env_txtEnvelopeAmount, "300");
        input(R.id.env_txtFrequency).performClick();
        // Frequency position 0 makes the day boxes appear; Monday and Wednesday are stored as
        // "1,3" under frequency 2.
        pick(0);
        view(R.id.env_chkMonday).performClick();
        view(R.id.env_chkWednesday).performClick();
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopesFragment && envelopeRows().contains("Freelance|£300.00"));
        // The footer gains the new £300: 2,500 + 300 = 2,800.
        assertEquals("£2,800.00", text(R.id.env_lblFooterValue));
        JSONObject saved = stored(302);
        assertEquals(2, saved.getInt("FundAllocationFrequency"));
        assertEquals("1,3", saved.getString("FundAllocationWeeks"));

        openRow(0, IncomeEntryFragment.class);
        input(R.id.env_txtFrequency).performClick();
        // Position 1 opens a second list for the day, and position 27 in it is stored as day 28,
        // with frequency 3, on Salary (id 302's neighbour, 301).
        pick(1);
        pick(27);
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopesFragment && !envelopeRows().isEmpty());
        assertEquals("3|28", stored(301).getInt("FundAllocationFrequency") + "|" + stored(301).getInt("FundAllocationDay"));
    }

    @Test
    public void envelopeFormChecks() throws Exception {
        openEnvelopes();
        openRow(1, IncomeEntryFragment.class);
        // The checks run in a fixed order: name, blank amount, too large an amount, zero, and then
        // no days chosen for a weekly plan; each save shows only the first failing one.
        type(R.id.env_txtEnvelopeName, "");
        saveExpecting(R.string.ENV_ERR_ENVELOPE_NAME);
        type(R.id.env_txtEnvelopeName, "Freelance");
        saveExpecting(R.string.PAYMENTS_ERR_ENTER_AMOUNT);
        type(R.id.env_txtEnvelopeAmount, "30000000");
        saveExpecting(R.string.COMMON_INVALID_AMOUNT);
        type(R.id.env_txtEnvelopeAmount, "0");
        saveExpecting(R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0);
        type(R.id.env_txtEnvelopeAmount, "300");
        input(R.id.env_txtFrequency).performClick();
        pick(0);
        saveExpecting(R.string.SO_ERR_SELECT_DAYS);
        // None of the refused saves reached the server, so the envelope's limit stays 0.
        assertEquals(0, stored(302).getInt("EnvelopeLimit"));

        view(R.id.env_btnBack).performClick();
        openBills();
        openRow(2, BillEntryFragment.class);
        // On the Bills row the save button starts disabled and is enabled by the "No" choice.
        assertFalse(view(R.id.env_btnSave).isEnabled());
        view(R.id.env_chkNo).performClick();
        assertTrue(view(R.id.env_btnSave).isEnabled());
        saveExpecting(R.string.PAYMENTS_ERR_ENTER_AMOUNT);
    }

    @Test
    public void billSetUpThenReserveLater() throws Exception {
        openEnvelopes();
        openBills();
        openRow(2, BillEntryFragment.class);
        type(R.id.env_txtEnvelopeAmount, "45");
        view(R.id.env_btnPriority).performClick();
        // Priority position 2 is stored as 3, and day position 9 as day 10; the success page
        // echoes both along with the name.
        pick(2);
        pick(9);
        view(R.id.env_chkYes).performClick();
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopeSuccessFragment);
        assertTrue(shows("Bills") && shows("3") && shows("10"));
        // Funding option 0 goes straight back to the list, where Bills now shows £45.00 and the
        // server holds id 313 with those values.
        fundBy(0);
        idleUntil(() -> screen() instanceof EnvelopesFragment && envelopeRows().contains("Bills|£45.00"));
        assertEquals(3, stored(313).getInt("FundAllocationPriority"));
        assertEquals(10, stored(313).getInt("FundAllocationDay"));
    }

    @Test
    public void billPaidByCardWeekly() throws Exception {
        saveElectricity();
        // Option 2 opens the card screen; the frequency shows "Monthly" until position 1 of its
        // list switches it.
        fundBy(2);
        idleUntil(() -> screen() instanceof EnvelopeCardFragment && byText("Monthly") != null);
        byText("Monthly").performClick();
        pick(1);
        // Saving with no day chosen fails first, then a blank release amount fails.
        saveExpecting(R.string.ENV_ERR_SELECT_DAY);
        byText("Monday").performClick();
        ((EditText) view(R.id.env_txtReleaseAmount)).setText("");
        saveExpecting(R.string.COMMON_BLANK_AMOUNT);
        ((EditText) view(R.id.env_txtReleaseAmount)).setText("15");
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopesFragment);
        JSONObject card = stored(312).getJSONObject("PayByCard");
        // The stored card plan has frequency 2, day "1" for Monday, and £15 as 1500 minor units.
        assertEquals("2|1|1500", card.getInt("FundReleaseFrequencyID") + "|" + card.getString("FundReleaseDay") + "|" + card.getLong("ReleaseAmount"));

        openBills();
        openRow(1, BillEntryFragment.class);
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopeSuccessFragment);
        fundBy(2);
        idleUntil(() -> screen() instanceof EnvelopeCardFragment && byText("Weekly") != null);
        // Reopening the card option for the same envelope fills the form from the stored plan,
        // with the amount formatted to two decimals.
        assertEquals("15.00", ((EditText) view(R.id.env_txtReleaseAmount)).getText().toString());
        assertTrue(((CheckBox) byText("Monday")).isChecked());
    }

    @Test
    public void payByCardAfterTheSessionEndedReturnsToLogin() throws Exception {
        saveElectricity();
        // Marking every server session as ended makes the card screen's load start the login
        // activity instead.
        server.sessions.values().forEach(s -> s.ended = true);
        fundBy(2);
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        follow(home, LoginNewActivity.class);
    }

    @Test
    public void billPaidByDirectDebitThenUnbound() throws Exception {
        saveElectricity();
        fundBy(3);
        idleUntil(() -> screen() instanceof EnvelopeDirectDebitFragment && byText("Metro Water") != null);
        ListView list = (ListView) view(R.id.env_lstDirectDebits);
        // Direct debit position 1 binds the instruction whose id, 302, is then stored on
        // Electricity (312).
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleUntil(() -> screen() instanceof EnvelopesFragment);
        assertEquals(302, stored(312).getInt("DirectDebitInstructionID"));

        openBills();
        openRow(1, BillEntryFragment.class);
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopeSuccessFragment);
        // Once a direct debit is bound, the second funding radio of the success page is disabled.
        assertFalse(findGroup(view(R.id.env_lnr_Details)).getChildAt(1).isEnabled());
        fundBy(3);
        // Option 3 now opens the bound instruction instead of the list, and unbinding stores 0 as
        // its id.
        idleUntil(() -> screen() instanceof EnvelopeExistingDirectDebitFragment);
        assertEquals("Metro Water", text(R.id.env_txtCompanyName));
        view(R.id.env_btnUnbind).performClick();
        idleUntil(() -> screen() instanceof EnvelopesFragment);
        assertEquals(0, stored(312).getInt("DirectDebitInstructionID"));
    }

    @Test
    public void billFundedByNewStandingOrder() throws Exception {
        saveElectricity();
        fundBy(1);
        // The standing order form opens already filled with the envelope's name, and that field
        // cannot be edited.
        idleUntil(() -> screen() instanceof StandingOrderCreateFragment && "Electricity".equals(input(R.id.so_txtSelectEnvelope).getText().toString()));
        assertFalse(input(R.id.so_txtSelectEnvelope).isEnabled());
    }

    /** Opens the Electricity bill and saves it as it is: the success page shows. */
    private void saveElectricity() {
        openEnvelopes();
        openBills();
        openRow(1, BillEntryFragment.class);
        view(R.id.env_btnSave).performClick();
        idleUntil(() -> screen() instanceof EnvelopeSuccessFragment);
    }

    private View byText(String text) {
        // Returns null when no fragment or view exists yet, so it can be polled while a screen is
        // still loading.
        return screen() == null || screen().getView() == null ? null : byText(screen().getView(), text);
    }

    private static View byText(View v, String text) {
        // Needs an exact, whole-text match on a shown view; the search is depth-first in child
        // order, and the first hit wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void openBills() {
        // the screen's own load ends first; the tab's load then shows its rows in a new adapter
        idleUntil(() -> screen() instanceof EnvelopesFragment && view(R.id.env_tabview) != null && !envelopeRows().isEmpty());
        // The old adapter is kept so the wait below passes only once the list holds a different
        // adapter, and rows from the old one cannot satisfy it.
        Object shown = ((ListView) view(R.id.env_lstEnvelopes)).getAdapter();
        ((ViewGroup) view(R.id.env_tabview)).getChildAt(1).performClick();
        idleUntil(() -> ((ListView) view(R.id.env_lstEnvelopes)).getAdapter() != shown && envelopeRows().contains("Electricity|£60.00"));
    }

    private void openRow(int row, Class<?> screen) {
        ListView list = (ListView) view(R.id.env_lstEnvelopes);
        // The row index serves both as a laid-out child index and as an adapter position, so this
        // holds only while the list is not scrolled.
        list.performItemClick(list.getChildAt(row), row, row);
        idleUntil(() -> screen.isInstance(screen()));
    }

    /** On the success page: picks the funding option at this position and continues. */
    private void fundBy(int option) {
        ViewGroup details = (ViewGroup) view(R.id.env_lnr_Details);
        // The first radio group found depth-first in the details; option is a child index in that
        // group.
        RadioGroup group = findGroup(details);
        group.getChildAt(option).performClick();
        view(R.id.env_btnContinue).performClick();
        // The pause lets the chosen screen begin loading; callers still wait on the screen they
        // expect.
        idle(200);
    }

    private static RadioGroup findGroup(View v) {
        if (v instanceof RadioGroup) return (RadioGroup) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioGroup found = findGroup(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the given text, ignoring case, so
        // shows("3") is also true for any longer text holding a 3.
        screen().getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private EditText input(int id) {
        // The id must belong to a TextInputLayout; its inner EditText is returned.
        return ((TextInputLayout) view(id)).getEditText();
    }

    private void type(int id, String value) {
        input(id).setText(value);
    }

    private static void pick(int item) {
        // The first pause lets the list dialog appear; the second lets the click's handler run
        // before the next step.
        idle(100);
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(item);
        idle(100);
    }

    /**
     * Taps save and expects the named error in the newest dialog, then dismisses it so later
     * lookups skip it.
     */
    private void saveExpecting(int error) {
        view(R.id.env_btnSave).performClick();
        idle(100);
        assertEquals(home.getString(error), message());
        dialog().dismiss();
    }

    private JSONObject stored(int id) throws Exception {
        JSONArray all = server.file("envelopes").getJSONArray("Envelopes");
        // A linear scan of the server's stored envelopes by reference id; returns null when no
        // entry has that id.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("EnvelopeReferenceID") == id) return all.getJSONObject(i);
        return null;
    }

    private void openMenu(MenuItem2 wanted) {
        home = logIn();
        ContisMobileApp app = (ContisMobileApp) home.getApplication();
        // Waits for the accounts and the left menu, since menu items come from the server after
        // login.
        idleUntil(() -> app.getAccounts() != null && !app.getLeftMenuItems().isEmpty());
        for (MenuState item : app.getLeftMenuItems()) {
            // Opens every loaded menu item whose screen id matches; if none matches, nothing
            // opens.
            if (item.getScreenId() == wanted.getId()) app.openMenuItem(item, true);
        }
    }

    private void openEnvelopes() {
        openMenu(MenuItem2.Manage_Envelopes);
        idleUntil(() -> screen() instanceof EnvelopesFragment && !envelopeRows().isEmpty());
    }

    /** Each envelope row as "name|amount per month". */
    private List<String> envelopeRows() {
        List<String> out = new ArrayList<>();
        View v = view(R.id.env_lstEnvelopes);
        if (!(v instanceof ListView) || v.getVisibility() != View.VISIBLE) return out;
        ListView list = (ListView) v;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.env_lblEnvelopName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.env_lblAmount)).getText());
        }
        return out;
    }

    /** Swipes the row open (drag to the left) and taps its menu button with this title. */
    private void swipeMenu(int row, String title) {
        ListView list = (ListView) view(R.id.env_lstEnvelopes);
        View child = list.getChildAt(row);
        // Starts 10 px from the list's right edge at the row's vertical middle and drags 300 px
        // left over 100 ms, then taps the first view in the row that contains the title, ignoring
        // case.
        float y = child.getTop() + child.getHeight() / 2f, x = list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
        ArrayList<View> found = new ArrayList<>();
        child.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(200);
    }

    /** Opens the row's ⋮ menu, picks reserve (0) or release (1), types the amount and taps OK. */
    private void moveMoney(int row, int option, String amount) {
        ListView list = (ListView) view(R.id.env_lstEnvelopeBal);
        // Each balance row has its own option button, which shows the popup menu in a separate
        // window, out of the fragment's views.
        list.getChildAt(row).findViewById(R.id.env_btnOpenOption).performClick();
        idle(200);
        ListView menu = popupList();
        menu.performItemClick(menu.getChildAt(option), option, option);
        idle(200);
        // The amount prompt is the newest shown dialog that is not a progress dialog.
        Dialog prompt = dialog();
        ((EditText) prompt.findViewById(R.id.alert_txtAmount)).setText(amount);
        ((AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    /** The list of the popup menu that shows in its own window. */
    private static ListView popupList() {
        // Reads the root views of every window that has been added, through reflection; the scan
        // goes newest first so the latest popup's list is found before the activity's own.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                EnvelopeJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView found = findList(roots.get(i));
            if (found != null) return found;
        }
        throw new AssertionError("no popup menu shown");
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        View v = view(R.id.env_lstEnvelopeBal);
        if (!(v instanceof ListView) || v.getVisibility() != View.VISIBLE) return out;
        ListView list = (ListView) v;
        // Only laid-out children are read, so the pause lets the list lay out its rows first; rows
        // below the visible area are left out.
        idle(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.env_lblEnvelopName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.env_lblRequireMoney)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.env_lblReserveMoney)).getText());
        }
        return out;
    }

    private Fragment screen() {
        // The screen is whichever fragment sits in the home content container, or null.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private View view(int id) {
        return screen() == null || screen().getView() == null ? null : screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Newest first, skipping progress dialogs and dialogs no longer showing, so a loading
            // spinner never hides an error or a prompt.
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static String message() {
        Dialog dialog = dialog();
        // Returns "" when no dialog or no message view exists, so message().equals(...) in a wait
        // never throws.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
