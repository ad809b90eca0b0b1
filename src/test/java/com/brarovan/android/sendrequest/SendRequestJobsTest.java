/*
 * Runs end-to-end send-money, request-money and notification flows on the home screen against the
 * shared test server, then reads balances back from the server's accounts. Each test logs in and
 * opens a menu entry through the app's own openMenuItem. It then types into and clicks views
 * inside the current content fragment and waits for the next fragment class or dialog. Every view
 * helper resolves through screen(), so it works only while home holds the activity now shown; home
 * is replaced after a re-login. Contacts is an in-memory contacts provider registered to test
 * contact picking.
 */
package com.brarovan.android.sendrequest;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.notification.NotificationDetailsFragment;
import com.brarovan.android.notification.NotificationListFragment;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.sendreceive.SendReceiveDetailFragment;
import com.brarovan.android.sendreceive.SendReceiveSuccessFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendRequestJobsTest extends AppTestSupport {

    /**
     * Reassigned at each login; screen, view and every helper built on them read whatever activity
     * it holds at the time.
     */
    private HomeActivity home;

    @Test
    public void sendMoneyToAHolderFoundByEmail() throws Exception {
        home = logIn();
        open(MenuItem2.SendMoney);
        type(R.id.sr_txtUsername, "alice.brown@example.com");
        click(R.id.sr_btnSearch);
        idleUntil(() -> view(R.id.sr_lnrUserView).isShown());
        // A successful search fills and shows the user panel, and its button text is compared
        // whole.
        assertEquals("Alice Brown ****6789 - 040004", text(R.id.sr_btnSelectUser));
        type(R.id.sr_txtAmount, "12.50");
        pickReason(R.id.sendmoney_btnGift);
        assertEquals("Gifts", text(R.id.sr_txtReason));
        type(R.id.sr_txtDesc, "Dinner on Friday");
        click(R.id.sr_btnContinue);
        idleUntil(() -> screen() instanceof SendReceiveDetailFragment);
        assertTrue(shows(screen().getView(), "****6789 - 040004"));
        assertTrue(shows(screen().getView(), "£12.50"));

        click(R.id.sr_btnContinue);
        // The code typed is the server's last issued one, so the dialog submits the value the
        // server will check.
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        idleUntil(() -> screen() instanceof SendReceiveSuccessFragment);
        assertTrue(shows(screen().getView(), "Transaction reference: SM8001"));

        click(R.id.sr_btnContinue);
        idleUntil(() -> screen() instanceof HomeFragment && shows(screen().getView(), "£1,188.00"));
        // The account starts at 120050 pence, so sending 1250 leaves 118800, which the home screen
        // shows as £1,188.00.
        assertEquals(118800, server.account("12345678").getLong("AvailableBalance"));
        assertTrue(shows(screen().getView(), "£1,188.00"));
    }

    @Test
    public void sendMoneyBooksTheAmountToThePenny() throws Exception {
        home = logIn();
        open(MenuItem2.SendMoney);
        type(R.id.sr_txtUsername, "alice.brown@example.com");
        click(R.id.sr_btnSearch);
        idleUntil(() -> view(R.id.sr_lnrUserView).isShown());
        type(R.id.sr_txtAmount, "1.15");
        pickReason(R.id.sendmoney_btnGift);
        click(R.id.sr_btnContinue);
        idleUntil(() -> screen() instanceof SendReceiveDetailFragment);
        assertTrue(shows(screen().getView(), "£1.15"));
        click(R.id.sr_btnContinue);
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        idleUntil(() -> screen() instanceof SendReceiveSuccessFragment);
        // 1.15 must be booked as exactly 115 pence; a conversion that lost a penny would leave a
        // different balance from 120050 - 115.
        assertEquals(120050 - 115, server.account("12345678").getLong("AvailableBalance"));
    }

    @Test
    public void requestMoneyByMobileReachesTheOtherHoldersNotifications() throws Exception {
        home = logIn();
        open(MenuItem2.RequestMoney);
        click(R.id.sr_txtSelectUserType);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        idle(100);
        type(R.id.sr_txtUsername, "07700 900456");
        // In request mode, Continue runs the lookup and shows the user panel.
        click(R.id.sr_btnContinue);
        idleUntil(() -> view(R.id.sr_lnrUserView).isShown());
        type(R.id.sr_txtAmount, "9");
        pickReason(R.id.sendmoney_btnTaxi);
        click(R.id.sr_btnContinue);
        idleUntil(() -> screen() instanceof SendReceiveDetailFragment);
        assertEquals("Your request will be sent to Alice Brown (07700 900456 - ****6789 - 040004).", text(R.id.txt_help_top));
        click(R.id.sr_btnContinue);
        idleUntil(() -> screen() instanceof SendReceiveSuccessFragment);
        assertTrue(shows(screen().getView(), "Transaction reference: RM8001"));

        // the request waits in Alice Brown's notifications
        home.confirmLogout();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // follow(home, LoginNewActivity.class) picks up the login screen that logout opened; the
        // second login sees the request from the receiving side.
        home = logIn(follow(home, LoginNewActivity.class), "abrown", "Secret#2025");
        open(MenuItem2.Notifications);
        idleUntil(() -> ((ListView) view(R.id.ntf_lstNotification)).getAdapter() != null);
        assertTrue(rows().toString(), rows().contains("RM8001 Request from John Smith £9.00"));
    }

    @Test
    public void notificationsReceiveMoneyPayAndRejectRequests() throws Exception {
        home = logIn();
        open(MenuItem2.Notifications);
        idleUntil(() -> ((ListView) view(R.id.ntf_lstNotification)).getAdapter() != null);
        // The varargs rows(...) builds the expected list: one incoming payment and two requests,
        // in server order.
        assertEquals(rows("SM7001 Alice Brown £25.00", "RM7002 Request from Alice Brown £18.00", "RM7003 Request from Alice Brown £12.00"), rows());

        openRow(0);
        assertTrue(shows(screen().getView(), "Sent from: Alice Brown"));
        click(R.id.ntf_requested_btnConfirm);
        // The wait checks both the screen class and the row count, because the list comes back
        // before its reload finishes.
        idleUntil(() -> screen() instanceof NotificationListFragment && rows().size() == 2);

        openRow(0);
        click(R.id.ntf_requested_btnPay);
        typeOtp(otpDialog(OtpDialog.class), server.lastOtp());
        idleUntil(() -> message().equals("You have paid request RM7002."));
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After payment the list drops to one row, leaving only the request still to reject.
        idleUntil(() -> screen() instanceof NotificationListFragment && rows().size() == 1);

        openRow(0);
        click(R.id.ntf_requested_btnReject);
        AlertDialog reason = (AlertDialog) latestDialog();
        ((EditText) reason.findViewById(R.id.alert_txtDescription)).setText("I already paid you in cash");
        reason.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> message().equals("You have rejected request RM7003."));
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> screen() instanceof NotificationListFragment && view(R.id.ntf_lblNoNotification).isShown());
        assertEquals("You have no notifications.", text(R.id.ntf_lblNoNotification));

        // 120050 + 2500 received - 1800 paid = 120750 pence; rejecting the 1200 request moves
        // nothing.
        assertEquals(120050 + 2500 - 1800, server.account("12345678").getLong("AvailableBalance"));

        // Home, opened from the drawer, reads the accounts again
        open(MenuItem2.Home);
        idleUntil(() -> screen() instanceof HomeFragment && shows(screen().getView(), "Money request paid to Alice Brown"));
        // £1,207.50 is the same 120750 pence, read again when Home reloads the accounts.
        assertTrue(shows(screen().getView(), "£1,207.50"));
        assertTrue(shows(screen().getView(), "Money request paid to Alice Brown"));
    }

    @Test
    public void sendMoneyChecksItsInputsAndPicksAContact() throws Exception {
        home = logIn();
        open(MenuItem2.SendMoney);
        click(R.id.sr_btnContinue);
        // Validation reports one field at a time, in order. Each message must be dismissed before
        // the next click, because message() reads only the latest dialog that is showing.
        assertEquals("Please enter the e-mail of the person.", message());
        dismiss();
        type(R.id.sr_txtUsername, "nobody@example.com");
        click(R.id.sr_btnSearch);
        idleUntil(() -> message().equals("No customer was found with these details."));
        dismiss();
        // A failed search keeps the user panel hidden.
        assertEquals(View.GONE, view(R.id.sr_lnrUserView).getVisibility());

        type(R.id.sr_txtUsername, "alice.brown@example.com");
        click(R.id.sr_btnSearch);
        idleUntil(() -> view(R.id.sr_lnrUserView).isShown());
        click(R.id.sr_btnContinue);
        assertEquals("Please enter an amount.", message());
        dismiss();
        type(R.id.sr_txtAmount, "5");
        click(R.id.sr_btnContinue);
        assertEquals("Please choose or enter a reason.", message());
        dismiss();

        // The permission is granted and the provider registered before the first contact tap. With
        // no rows the app reports that there are no contacts instead of opening a list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Contacts contacts = new Contacts();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        click(R.id.sr_btnSelectContact);
        idleUntil(() -> message().equals("There are no contacts on this device to choose from."));
        dismiss();
        contacts.add("Alice Brown", "alice.brown@example.com");
        click(R.id.sr_btnSelectContact);
        idleUntil(() -> popup() != null && popup().isShowing());
        ListView list = popup().getContentView().findViewById(R.id.contact_listview);
        // One contact with one e-mail gives one row; picking it fills the username without running
        // a search, so the panel stays hidden.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("alice.brown@example.com", text(R.id.sr_txtUsername));
        assertEquals(View.GONE, view(R.id.sr_lnrUserView).getVisibility());
    }

    // ---- helpers ----

    private static ContisMobileApp app() {
        return (ContisMobileApp) RuntimeEnvironment.getApplication();
    }

    /** Opens the screen of a menu item as the drawer does. */
    private void open(MenuItem2 id) {
        // Copied, so addAll never adds to the list the app returned. Left-menu items come first,
        // and the first item whose screen id matches is opened.
        List<MenuState> items = new ArrayList<>(app().getLeftMenuItems());
        items.addAll(app().getMenuItems());
        for (MenuState item : items) {
            if (item.getScreenId() == id.getId()) {
                app().openMenuItem(item, true);
                // The 300 ms idle lets the fragment transaction commit before a caller reads
                // screen().
                idle(300);
                return;
            }
        }
        // No match fails the test at once instead of carrying on against the old screen.
        throw new AssertionError("no menu item " + id);
    }

    private Fragment screen() {
        // The home_content_fragment container holds the current screen; each call looks it up
        // again, so it follows replacements.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Each click idles 100 ms so that posted handlers and fragment changes run before the next
        // step reads views.
        idle(100);
    }

    private void pickReason(int button) {
        // The reason button opens a popup, and the chosen button is looked up in that popup's
        // content view, not in the screen.
        click(R.id.sr_btnReason);
        popup().getContentView().findViewById(button).performClick();
        idle(100);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String message() {
        Dialog dialog = latestDialog();
        // Returns an empty string when there is no dialog, the dialog is hidden or it has no
        // message view. idleUntil(() -> message().equals(...)) can therefore poll before any
        // dialog exists.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void dismiss() {
        // Needs some dialog to have been shown; it dismisses the latest one, then idles so the
        // next screen state settles.
        latestDialog().dismiss();
        idle(100);
    }

    private void openRow(int position) {
        ListView list = (ListView) view(R.id.ntf_lstNotification);
        // The position is passed as the row id too; the wait holds until the details fragment
        // replaces the list.
        list.performItemClick(null, position, position);
        idleUntil(() -> screen() instanceof NotificationDetailsFragment);
    }

    /** Each notification row as "name amount". */
    private List<String> rows() {
        ListView list = (ListView) view(R.id.ntf_lstNotification);
        List<String> out = new ArrayList<>();
        // The loop condition yields an empty list while the list is hidden or has no adapter, so
        // rows() can be polled before a load ends without throwing.
        for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, not the one on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.ntf_item_lbl_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.ntf_item_lbl_amount)).getText());
        }
        return out;
    }

    private static List<String> rows(String... rows) {
        return java.util.Arrays.asList(rows);
    }

    /** Does any text view under the root show this text (or contain it)? */
    private static boolean shows(View root, String text) {
        // Depth-first search where any TextView, EditText included, matches by substring, so
        // "£12.50" matches a view reading "Amount: £12.50".
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The device's contacts, as Android's contacts provider serves them (names and e-mail addresses). */
    static class Contacts extends ContentProvider {
        /**
         * Each entry is {id, name, email}, with the id as a 1-based position string: the first add
         * gets "1", the second "2".
         */
        private final List<String[]> people = new ArrayList<>();

        void add(String name, String email) {
            people.add(new String[]{String.valueOf(people.size() + 1), name, email});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Contact list queries get id, display name and HAS_PHONE_NUMBER "0" for every person.
            // Any other URI is answered as the e-mail lookup.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] p : people) c.addRow(new Object[]{p[0], p[1], "0"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE});
            // Matches args[0] against the stored ids, so this branch expects the contact id as the
            // first selection argument. The type value 1 is the platform's home e-mail type.
            for (String[] p : people) if (p[0].equals(args[0])) c.addRow(new Object[]{p[2], "1"});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as ready; the write methods below change nothing and return
            // null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
