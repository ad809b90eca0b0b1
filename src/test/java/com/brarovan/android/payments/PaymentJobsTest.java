/*
 * Robolectric tests drive the payment screens from login to a finished payment: each test opens
 * Transfer with openTransfer, fills forms with type and click, and picks from dialogs and lists.
 * They then check the fake server through `server`, including the account balance in pence and the
 * stored payee file, as well as what the dashboard shows. Each helper looks for views only inside
 * the fragment that currently fills home_content_fragment, and dialogs are found through
 * Robolectric's list of shown dialogs. openTransfer must run first because it sets `home`, which
 * every view lookup goes through.
 */
package com.brarovan.android.payments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.payment.InternationalPaymentFragment;
import com.brarovan.android.payment.PaymentDetailFragment;
import com.brarovan.android.payment.PaymentEditFragment;
import com.brarovan.android.payment.PaymentListFragment;
import com.brarovan.android.payment.PaymentNccDescFragment;
import com.brarovan.android.payment.PaymentWithdrawMethodsFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppTestSupport {

    /**
     * Set only by openTransfer. screen(), view(), field() and the string lookups dereference it,
     * so they throw NullPointerException if used before openTransfer.
     */
    private HomeActivity home;

    @Test
    public void hubListsThePayeesOfEachTabAndTheVirtualAccountGoesToTheOwnTransfer() {
        openTransfer();
        assertEquals(Arrays.asList("Alice Brown", "Peter Green"), payees());
        // Only the first payee of the first tab shows the trusted icon.
        assertTrue(trusted(0));
        assertFalse(trusted(1));

        // The hub has three tabs. tab(index, n) taps one and waits until n payees are listed.
        assertEquals(3, ((LinearLayout) view(R.id.payment_tabview)).getChildCount());
        tab(1, 2);
        assertEquals(Arrays.asList("Acme Plumbing Ltd", "Sarah Jones"), payees());
        tab(2, 1);
        assertEquals(Arrays.asList("Hans Becker"), payees());

        click(R.id.account_selection_view);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        idleUntil(() -> screen() instanceof PaymentEditFragment);
        assertEquals("John Smith", field(R.id.payment_bank_txtRecipientName).getText().toString());
        assertEquals("12345678", field(R.id.payment_bank_txtAcNo).getText().toString());
        assertFalse(field(R.id.payment_bank_txtAcNo).isEnabled());
    }

    @Test
    public void payANewPayeeAtThisBank() throws Exception {
        openTransfer();
        newPayment();
        type(R.id.payment_bank_txtRecipientName, "Mary White");
        type(R.id.payment_bank_txtAcNo, "45678901");
        type(R.id.payment_bank_txtAmount, "25");
        click(R.id.payment_btnNext);
        idleUntil(() -> screen() instanceof PaymentDetailFragment);
        assertTrue(shows(screen().getView(), "Mary White"));
        assertTrue(shows(screen().getView(), "45678901"));
        assertTrue(shows(screen().getView(), "£25.00"));

        confirmWithCode();
        // Balances are in pence. 117550 is 120050 minus 2500 for the £25 payment. All four payment
        // tests fit a starting balance of 120050 (£1,200.50).
        assertEquals(117550, server.account("12345678").getLong("AvailableBalance"));
        dashboardShows("£1,175.50", "Payment to Mary White");
    }

    @Test
    public void payANewUkPayeeThroughAWithdrawMethod() throws Exception {
        openTransfer();
        tab(1, 2);
        newPayment();
        idleUntil(() -> !text(R.id.payment_uk_lblPaymentNote).isEmpty());
        assertEquals("Each payment costs £0.50 once your free payments of £500.00 are used.", text(R.id.payment_uk_lblPaymentNote));
        type(R.id.payment_uk_txtRecipientName, "Tom Harris");
        type(R.id.payment_uk_txtSortCode, "309634");
        type(R.id.payment_uk_txtAcNo, "11223344");
        type(R.id.payment_uk_txtAmount, "40");
        click(R.id.payment_btnNext);
        // Index 0 picks Faster Payment, so the balance falls by 4000 plus a 50 fee: 120050 − 4050
        // = 116000.
        assertEquals(Arrays.asList("Faster Payment (£0.50)", "BACS (free)"), withdrawMethods());
        pickWithdrawMethod(0);
        assertTrue(shows(screen().getView(), "Tom Harris"));
        assertTrue(shows(screen().getView(), "309634"));
        assertTrue(shows(screen().getView(), "11223344"));
        assertTrue(shows(screen().getView(), "£40.00"));

        confirmWithCode();
        assertEquals(116000, server.account("12345678").getLong("AvailableBalance"));
        dashboardShows("£1,160.00", "Payment to Tom Harris (Faster Payment)");
    }

    @Test
    public void payANewInternationalPayeeByIban() throws Exception {
        openTransfer();
        tab(2, 1);
        newPayment();
        idleUntil(() -> screen() instanceof PaymentNccDescFragment);
        click(R.id.payment_btnNext);
        idleUntil(() -> screen() instanceof InternationalPaymentFragment && app().getInternationalCountries() != null);
        click(R.id.payment_in_txtCountry);
        assertEquals(Arrays.asList("France", "Germany", "Isle of Man", "United States"), listItems());
        // With the list ordered as asserted above, index 1 is Germany, which switches the option
        // box to IBAN and BIC.
        pick(1);
        assertEquals(home.getString(R.string.PAYMENTS_LBL_IBAN_AND_BIC), ((EditText) view(R.id.payment_in_txtOption)).getText().toString());

        field(R.id.payment_in_txtItem1).requestFocus();
        type(R.id.payment_in_txtItem1, "DE89370400440532013000");
        // Moving focus off the IBAN box starts its lookup; setText alone does not. The wait below
        // lasts until the BIC and bank name have been filled in.
        field(R.id.payment_in_txtRecipientName).requestFocus();
        idleUntil(() -> !field(R.id.payment_in_txtItem2).getText().toString().isEmpty());
        assertEquals("COBADEFFXXX", field(R.id.payment_in_txtItem2).getText().toString());
        assertEquals("Commerzbank", field(R.id.payment_in_txtBankName).getText().toString());
        type(R.id.payment_in_txtRecipientName, "Hans Weber");
        type(R.id.payment_in_txtAddress, "Hauptstrasse 1, Berlin");
        type(R.id.payment_in_txtAmount, "100");
        click(R.id.payment_btnNext);
        // SEPA at index 0 adds a £2.00 fee: 120050 − (10000 + 200) = 109850.
        assertEquals(Arrays.asList("SEPA transfer (£2.00)", "SWIFT payment (£15.00)"), withdrawMethods());
        pickWithdrawMethod(0);
        assertTrue(shows(screen().getView(), "Hans Weber"));
        assertTrue(shows(screen().getView(), "DE89370400440532013000"));
        assertTrue(shows(screen().getView(), "£100.00"));

        confirmWithCode();
        assertEquals(109850, server.account("12345678").getLong("AvailableBalance"));
        dashboardShows("£1,098.50", "Payment to Hans Weber (SEPA)");
    }

    @Test
    public void payAnExistingPayeeChangingOnlyAmountAndReference() throws Exception {
        openTransfer();
        tab(1, 2);
        content(0).performClick();
        idleUntil(() -> screen() instanceof PaymentEditFragment);
        // The list shows this payee as "Acme Plumbing Ltd", but the form's name box holds "Acme
        // Plumbing".
        assertEquals("Acme Plumbing", field(R.id.payment_uk_txtRecipientName).getText().toString());
        for (int id : new int[]{R.id.payment_uk_txtRecipientName, R.id.payment_uk_txtRecipientEmail, R.id.payment_uk_txtSortCode, R.id.payment_uk_txtAcNo, R.id.payment_uk_txtPaymentRef}) {
            assertFalse(field(id).isEnabled());
        }
        assertTrue(field(R.id.payment_uk_txtAmount).isEnabled());
        assertTrue(field(R.id.payment_uk_txtNewPaymentRef).isShown() && field(R.id.payment_uk_txtNewPaymentRef).isEnabled());
        type(R.id.payment_uk_txtAmount, "30");
        type(R.id.payment_uk_txtNewPaymentRef, "March invoice");
        click(R.id.payment_btnNext);
        // Called only to wait for the method list; the names are not checked here. Index 1 is BACS
        // (free), so 120050 − 3000 = 117050.
        withdrawMethods();
        pickWithdrawMethod(1);
        assertTrue(shows(screen().getView(), "March invoice"));
        assertTrue(shows(screen().getView(), "£30.00"));

        // Unlike the new-payee tests, no one-time code is asked for before the processed message.
        click(R.id.payment_btnConfirm);
        processed();
        assertEquals(117050, server.account("12345678").getLong("AvailableBalance"));
        dashboardShows("£1,170.50", "Payment to Acme Plumbing Ltd (BACS)");
    }

    @Test
    public void deleteAPayeeAndChangeTrust() throws Exception {
        openTransfer();
        // Row 1 is the second payee of the first tab. Its Delete button only shows once the row
        // has been slid open.
        swipeOpen(1);
        menuButton(1, home.getString(R.string.PAYMENTS_BTN_DELETE)).performClick();
        idle(100);
        assertEquals(home.getString(R.string.PAYMENTS_LBL_DELTE_WARN), message());
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> payees().size() == 1);
        assertEquals(Arrays.asList("Alice Brown"), payees());
        // The server's stored payee list shrinks to one as well, so the deletion reached the
        // server and not only the screen.
        assertEquals(1, server.file("payments").getJSONArray("ThirdPartyPayees").length());

        content(0).performLongClick();
        idle(100);
        assertTrue(view(R.id.llBeneficiaryButtons).isShown());
        click(R.id.payment_btnSubmit);
        // Submitting with nothing changed gives the no_change message and sends no code.
        assertEquals(home.getString(R.string.no_change), message());
        dialog().dismiss();
        // After the row is tapped, submitting asks for a one-time code. Once the code is entered,
        // the trusted icon goes and the server's stored status for the payee reads 2.
        content(0).performClick();
        click(R.id.payment_btnSubmit);
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        idleUntil(() -> !view(R.id.llBeneficiaryButtons).isShown() && !trusted(0));
        assertFalse(trusted(0));
        assertEquals(2, server.file("payments").getJSONArray("ThirdPartyPayees").getJSONObject(0).getInt("BeneficiaryStatus"));
    }

    @Test
    public void newPayeeAtThisBankFormChecksItsInput() throws Exception {
        openTransfer();
        newPayment();
        // Each Next reports only the first missing or wrong field, in this order: name, account
        // number, amount, then amount above zero.
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_ENTER_NAME), message());
        type(R.id.payment_bank_txtRecipientName, "Nobody");
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_ENTER_AC_NO), message());
        type(R.id.payment_bank_txtAcNo, "99999999");
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_ENTER_AMOUNT), message());
        type(R.id.payment_bank_txtAmount, "0");
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0), message());
        type(R.id.payment_bank_txtAmount, "5");
        click(R.id.payment_btnNext);
        idleUntil(() -> screen() instanceof PaymentDetailFragment);
        click(R.id.payment_btnConfirm);
        // The unknown account number passes the form checks and is refused only after Confirm, by
        // an answer that arrives later, hence the wait.
        idleUntil(() -> message().equals("No account with this number was found at this bank."));
        assertEquals("No account with this number was found at this bank.", message());
    }

    @Test
    public void newUkPayeeFormChecksSortCodeAndAccount() throws Exception {
        openTransfer();
        tab(1, 2);
        newPayment();
        type(R.id.payment_uk_txtRecipientName, "Tom Harris");
        type(R.id.payment_uk_txtRecipientEmail, "tom.harris");
        type(R.id.payment_uk_txtSortCode, "999999");
        type(R.id.payment_uk_txtAcNo, "11223344");
        type(R.id.payment_uk_txtAmount, "40");
        click(R.id.payment_btnNext);
        // The malformed email is caught on the device before anything else. After the email is
        // cleared, the form gets as far as the sort code check, whose message arrives later.
        assertEquals(home.getString(R.string.PAYMENTS_ERR_ENTER_EMAIL), message());
        type(R.id.payment_uk_txtRecipientEmail, "");
        click(R.id.payment_btnNext);
        idleUntil(() -> message().equals("The sort code is not valid."));
        assertEquals("The sort code is not valid.", message());
        type(R.id.payment_uk_txtSortCode, "309634");
        type(R.id.payment_uk_txtAcNo, "1234");
        click(R.id.payment_btnNext);
        idleUntil(() -> message().equals("The account number is not valid."));
        assertEquals("The account number is not valid.", message());
    }

    @Test
    public void internationalFormChecksIbanBicNccAndAcceptsSortCodeAndAccount() throws Exception {
        openTransfer();
        tab(2, 1);
        newPayment();
        idleUntil(() -> screen() instanceof PaymentNccDescFragment);
        click(R.id.payment_btnNext);
        idleUntil(() -> screen() instanceof InternationalPaymentFragment && app().getInternationalCountries() != null);
        click(R.id.payment_in_txtCountry);
        // Index 3 is United States in the country order asserted in the IBAN test.
        pick(3);
        type(R.id.payment_in_txtBankName, "Chase");
        type(R.id.payment_in_txtRecipientName, "Ann Lee");
        type(R.id.payment_in_txtAddress, "1 Main Street, Boston");
        type(R.id.payment_in_txtAmount, "20");
        click(R.id.payment_in_txtOption);
        // The second option, with "12" as its second code, fails the NCC check.
        pick(1);
        type(R.id.payment_in_txtItem1, "123456789");
        type(R.id.payment_in_txtItem2, "12");
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_NCC_CODE_VALID), message());

        click(R.id.payment_in_txtCountry);
        // Back to Germany. First the malformed IBAN is refused, then the BIC of wrong length.
        pick(1);
        type(R.id.payment_in_txtItem1, "XX12");
        type(R.id.payment_in_txtItem2, "COBADEFFXXX");
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_INVALID_IBAN), message());
        type(R.id.payment_in_txtItem1, "DE89370400440532013000");
        type(R.id.payment_in_txtItem2, "1234");
        click(R.id.payment_btnNext);
        assertEquals(home.getString(R.string.PAYMENTS_ERR_INVALID_BIC), message());
        // leaving the IBAN box looked the IBAN up: its bank and BIC come back
        idleUntil(() -> shown(ProgressDialog.class) == null && field(R.id.payment_in_txtItem2).getText().toString().equals("COBADEFFXXX"));
        assertEquals("Commerzbank", field(R.id.payment_in_txtBankName).getText().toString());

        click(R.id.payment_in_txtCountry);
        // Index 2 is Isle of Man, which switches to sort code and account number. These pass and
        // lead to the withdraw methods.
        pick(2);
        assertEquals(home.getString(R.string.PAYMENTS_LBL_SC_AND_ACC), ((EditText) view(R.id.payment_in_txtOption)).getText().toString());
        type(R.id.payment_in_txtBankName, "Isle of Man Bank");
        type(R.id.payment_in_txtItem1, "12345678");
        type(R.id.payment_in_txtItem2, "309634");
        type(R.id.payment_in_txtAmount, "20");
        click(R.id.payment_btnNext);
        assertEquals(Arrays.asList("SEPA transfer (£2.00)", "SWIFT payment (£15.00)"), withdrawMethods());
    }

    @Test
    public void anAccountWithNoAvailableBalanceCannotPay() throws Exception {
        // Set before login, so the account already shows no funds when the payment hub first
        // loads.
        server.account("12345678").put("AvailableBalance", 0);
        openTransfer();
        assertEquals(home.getString(R.string.PAYMENTS_ERR_NEGATIVE_BAL), text(R.id.payment_lblNoAccounts));
        assertTrue(view(R.id.payment_lblNoAccounts).isShown());
        assertFalse(view(R.id.payment_btnNewPayment).isEnabled());
        // payees() returns an empty list when the list is hidden or has no adapter, so this holds
        // in either case.
        assertTrue(payees().isEmpty());
    }

    // ---- helpers ----

    private static ContisMobileApp app() {
        return (ContisMobileApp) RuntimeEnvironment.getApplication();
    }

    /** Logs in and opens Transfer as the drawer does; waits for the payees of the first tab. */
    private void openTransfer() {
        home = logIn();
        idleUntil(() -> app().getAccounts() != null);
        // Both the side menu and the main menu are searched, since the Transfer entry may be in
        // either.
        List<MenuState> items = new ArrayList<>(app().getLeftMenuItems());
        items.addAll(app().getMenuItems());
        for (MenuState item : items) {
            if (item.getScreenId() == MenuItem2.Transfer.getId()) {
                app().openMenuItem(item, true);
                // Returns only once the payee list has an adapter; a test that then needs a given
                // number of rows waits through tab() or payees() itself.
                idleUntil(() -> screen() instanceof PaymentListFragment && ((ListView) view(R.id.payment_lstPayments)).getAdapter() != null);
                return;
            }
        }
        throw new AssertionError("no Transfer menu item");
    }

    /** New payment, then OK on the fraud alert. */
    private void newPayment() {
        click(R.id.payment_btnNewPayment);
        // A fraud alert has to appear and be accepted before any new-payment form opens.
        assertTrue(message().startsWith("Fraud alert"));
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !(screen() instanceof PaymentListFragment));
    }

    /** Confirm on the confirm page, the one-time code, then OK on "being processed": back on the dashboard. */
    private void confirmWithCode() {
        click(R.id.payment_btnConfirm);
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        processed();
    }

    private void processed() {
        // Checked again after the wait so that a mismatch fails here, showing the expected and
        // actual text.
        idleUntil(() -> message().equals(home.getString(R.string.PAYMENTS_LBL_REQUEST_BEING_PROCESSED)));
        assertEquals(home.getString(R.string.PAYMENTS_LBL_REQUEST_BEING_PROCESSED), message());
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits for the dashboard to show some amount in pounds, then idles a further second.
        idleUntil(() -> screen() instanceof HomeFragment && shows(screen().getView(), "£"));
        idle(1000);
    }

    /** Waits for the dashboard's reload after a payment: every text shown. */
    private void dashboardShows(String... texts) {
        // Waits until every text shows, then asserts each one with the text as the failure
        // message, so a failure names the missing text.
        idleUntil(() -> screen() instanceof HomeFragment && Arrays.stream(texts).allMatch(t -> shows(screen().getView(), t)));
        for (String text : texts) {
            assertTrue(text, shows(screen().getView(), text));
        }
    }

    /** Taps the hub's tab and waits for its payees. */
    private void tab(int index, int payees) {
        ((LinearLayout) view(R.id.payment_tabview)).getChildAt(index).performClick();
        idleUntil(() -> payees().size() == payees);
    }

    /** The withdraw methods listed (waits for them). */
    private List<String> withdrawMethods() {
        // Rows are built from the adapter for every position, not just those on screen, and their
        // names are read from the fresh row views.
        idleUntil(() -> screen() instanceof PaymentWithdrawMethodsFragment && ((ListView) view(R.id.payment_lstWithdrawMethods)).getAdapter() != null);
        ListView list = (ListView) view(R.id.payment_lstWithdrawMethods);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.payment_lblWithdrawName)).getText().toString());
        }
        return out;
    }

    private void pickWithdrawMethod(int position) {
        ListView list = (ListView) view(R.id.payment_lstWithdrawMethods);
        // The id passed equals the position, so a listener that reads either value gets the same
        // row.
        list.performItemClick(null, position, position);
        idleUntil(() -> screen() instanceof PaymentDetailFragment);
    }

    /** The items of the list dialog that is open. */
    private static List<String> listItems() {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the nav_item_name view of each row, so this works only for dialogs whose rows
            // use that layout.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nav_item_name)).getText().toString());
        }
        return out;
    }

    private static void pick(int index) {
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, index, index);
        // Waits 200 ms after the pick so the screen can apply it, for example changing the option
        // box when the country changes.
        idle(200);
    }

    /** The payee row's own view (inside its swipe menu row), as laid out in the list. */
    private View content(int position) {
        ListView list = (ListView) view(R.id.payment_lstPayments);
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible position. For example, position 1 with first visible 0 gives child 1. Child 0 of
        // the swipe row is the payee view itself.
        return ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(0);
    }

    /** Slides the row towards the left as a finger does, to open its menu. */
    private void swipeOpen(int position) {
        ListView list = (ListView) view(R.id.payment_lstPayments);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Vertical centre of the row. The finger runs from 10 px inside the right edge to 10 px
        // from the left; with a width of 1000 that is 990, then 500, then 10.
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() - 10, to = 10;
        long t = SystemClock.uptimeMillis();
        // All four events share the same down time t and are 30 ms apart, so the list sees one
        // continuous drag ending in a lift.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, to, y, 0));
        idle(100);
    }

    /** The shown menu button of the row with this title. */
    private View menuButton(int position, String title) {
        ListView list = (ListView) view(R.id.payment_lstPayments);
        // Searched only within that one row, so a button with the same title on another row is not
        // picked up.
        View found = find(list.getChildAt(position - list.getFirstVisiblePosition()), title);
        assertTrue(found != null && found.isShown());
        return found;
    }

    private static View find(View root, String text) {
        // Depth-first search with exact text equality, unlike shows(), which matches substrings.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Fragment screen() {
        // The fragment currently in the main content container. Tests wait on its type to know
        // which page is up.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private View view(int id) {
        // Looks only inside the current fragment's view, so views inside dialogs cannot be found
        // this way.
        return screen().getView().findViewById(id);
    }

    private EditText field(int id) {
        // Form ids name TextInputLayout wrappers; an id that is a plain EditText must be read
        // through view() instead, as the option box is.
        return ((TextInputLayout) view(id)).getEditText();
    }

    private void type(int id, String text) {
        // Sets the text directly with no key events or focus change, so checks tied to focus must
        // be set off by moving focus.
        field(id).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Every click waits 100 ms, giving dialogs and fragment changes started by the click a
        // chance to appear.
        idle(100);
    }

    private View payeeRow(int position) {
        ListView list = (ListView) view(R.id.payment_lstPayments);
        // Builds a new row from the adapter's data rather than reading the laid-out row, so it
        // works for rows that are off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private boolean trusted(int position) {
        return payeeRow(position).findViewById(R.id.img_trusted).getVisibility() == View.VISIBLE;
    }

    /** The names the payee list shows. */
    private List<String> payees() {
        ListView list = (ListView) view(R.id.payment_lstPayments);
        List<String> out = new ArrayList<>();
        // A hidden list or one with no adapter yields an empty list rather than an exception.
        for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) payeeRow(i).findViewById(R.id.payment_lblName)).getText().toString());
        }
        return out;
    }

    /** The newest dialog showing, progress dialogs aside, or null. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Searched from newest to oldest, skipping progress dialogs and dialogs that are no
            // longer showing.
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static String message() {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Returns "" when there is no dialog or it has no message view, never null, so
        // message().equals and startsWith are safe inside waits.
        return message == null ? "" : message.getText().toString();
    }

    /** Does any text view under the root show this text (or contain it)? */
    private static boolean shows(View root, String text) {
        // Matches only views that are shown, and matches substrings, so "£" matches any amount in
        // pounds.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
