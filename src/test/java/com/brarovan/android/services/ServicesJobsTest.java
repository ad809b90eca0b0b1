/*
 * Exercises the service screens opened from the drawer against the shared test server: direct
 * debits, package change, fees, contact form, customer support, rewards, savings and the paypoint
 * locator. PlacesGeocoder stands in for the platform geocoder. Before each test the rewards image
 * URL property points at the server and the geocoder gets the server's paypoint list; after each
 * test the property is cleared. Tests read list rows by rendering adapter views and check each
 * outcome both on screen and in the server's stored files. turnThePhoneWhile recreates the
 * activity in the middle of a load and checks the app carries on.
 */
package com.brarovan.android.services;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.contactus.ContactUsFragment;
import com.brarovan.android.directdebit.DirectDebitDetailFragment;
import com.brarovan.android.directdebit.DirectDebitListFragment;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.android.paypoint.PaypointListFragment;
import com.brarovan.android.paypoint.PaypointMapFragment;
import com.brarovan.android.savings.SavingsDetailFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class ServicesJobsTest extends AppTestSupport {
    private HomeActivity home;

    @Before
    public void pointAtTheServer() {
        // The REST path is swapped for the image folder, so "…/CardMobileAPI.svc/rest" becomes
        // "…/images/rewards/" on the same server.
        System.setProperty("cardapi.rewards.url", server.url().replace("/CardMobileAPI.svc/rest", "/images/rewards/"));
        // The geocoder reads this array on every forward lookup, so sites added to the server file
        // show up in searches.
        PlacesGeocoder.places = server.file("services").optJSONArray("Paypoints");
    }

    @After
    public void forgetRewardsImages() {
        // Cleared so that a later test never inherits this server's URL.
        System.clearProperty("cardapi.rewards.url");
    }

    /** Logs in and opens the drawer's menu item with this id; returns the screen it shows. */
    private Fragment openMenu(MenuItem2 id) {
        home = logIn();
        // Logs in on every call, so each test uses this once and then calls open for later
        // screens.
        return open(id);
    }

    private Fragment open(MenuItem2 id) {
        ContisMobileApp app = (ContisMobileApp) home.getApplication();
        for (MenuState item : app.getLeftMenuItems()) {
            // Only left-menu items are searched, and there is no break, so every matching item is
            // opened; the screen returned is whatever shows after that.
            if (item.getScreenId() == id.getId()) app.openMenuItem(item, true);
        }
        return screen();
    }

    private Fragment screen() {
        // executePendingTransactions commits queued fragment changes at once, so the fragment
        // returned reflects the last open or click without idling.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a message dialog, checks its text and taps its OK button. */
    private void expectMessage(String text) {
        // Waits for a showing support AlertDialog that has a message view. ProgressDialog and
        // DatePickerDialog are not of that class, so they never satisfy it.
        idleUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing() && latestDialog().findViewById(android.R.id.message) != null);
        assertEquals(text, message(latestDialog()));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static List<String> row(ListView list, int position) {
        // A null convertView renders a fresh row, and the texts helper lists its strings, so
        // get(0) and get(1) are the row's first and second texts.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static String pounds(long pence) {
        // "826" is the ISO 4217 numeric code for pound sterling, so pounds(4500) formats 4500
        // pence as the app shows £45.00.
        return CurrencyFormatter.formatAmount(pence, "826");
    }

    private static void type(View screen, int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    @Test
    public void directDebitsReloadThatFailsOrOutlivesItsScreen() throws Exception {
        Fragment list = openMenu(MenuItem2.Direct_Debit);
        ListView instructions = list.getView().findViewById(R.id.dd_lstInstructions);
        idleUntil(() -> instructions.getAdapter() != null);

        // another account's list fails to load: a tap on a row still shown does nothing
        JSONArray directDebits = server.file("services").getJSONArray("DirectDebits");
        // Swapping the array for a plain string leaves no usable direct-debit data, so the
        // account-1 load fails while the old rows stay on screen.
        server.file("services").put("DirectDebits", "unavailable");
        pickAccount(list, 1);
        // The progress dialog closing marks the failed load as over before the tap is tried.
        idleUntil(() -> latestDialog() instanceof ProgressDialog && !latestDialog().isShowing());
        shadowOf(instructions).performItemClick(0);
        // The same list fragment is still shown, so a tap on a stale row opened no detail.
        assertTrue(screen() == list);

        // The data is restored first so that the load started during the rotation can succeed.
        server.file("services").put("DirectDebits", directDebits);
        // the phone turns while the list loads
        turnThePhoneWhile(() -> pickAccount(list, 0));
    }

    /** Starts a load, turns the phone before the server answers, and checks the app goes on once every load has ended. */
    private void turnThePhoneWhile(Runnable load) {
        // The load starts and the activity is recreated while this thread holds the server
        // object's monitor. Any server work that takes the same monitor must wait until the old
        // screen is gone.
        synchronized (server) {
            load.run();
            home.recreate();
            idle(100);
        }
        // recreate builds a new HomeActivity; the field is refreshed from the application so later
        // calls reach the live one.
        home = ((ContisMobileApp) home.getApplication()).getHomeActivity();
        // Once no progress dialog is showing, every load has ended; the new activity must not be
        // finishing because of a late answer.
        idleUntil(() -> shown(ProgressDialog.class) == null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void directDebitsListDetailHistoryAndCancel() throws Exception {
        Fragment list = openMenu(MenuItem2.Direct_Debit);
        ListView instructions = list.getView().findViewById(R.id.dd_lstInstructions);
        idleUntil(() -> instructions.getAdapter() != null);
        // The seeded file has four instructions; each row holds name, amount, last-taken date with
        // its label, and status, in that order.
        assertEquals(4, instructions.getAdapter().getCount());
        List<String> first = row(instructions, 0);
        assertEquals("City Energy", first.get(0));
        assertEquals(pounds(4500), first.get(1));
        assertTrue(first.get(2).startsWith(home.getString(R.string.DD_LBL_DATE_LAST_TAKEN) + ": "));
        assertEquals(home.getString(R.string.DD_ACTIVE), first.get(3));
        // Row 2 is seeded with a cancelled status and shows DD_CANCEL.
        assertEquals(home.getString(R.string.DD_CANCEL), row(instructions, 2).get(3));

        // detail, then its history
        shadowOf(instructions).performItemClick(0);
        Fragment detail = screen();
        assertTrue(texts(detail.getView()).containsAll(List.of("City Energy", "CE-0042-77", pounds(4500), home.getString(R.string.DD_ACTIVE))));
        detail.getView().findViewById(R.id.dd_btnHistory).performClick();
        ListView payments = screen().getView().findViewById(R.id.dd_lstPayments);
        idleUntil(() -> payments.getAdapter() != null);
        // 2 + 1: the two payments plus a first row, so the amounts sit at positions 1 and 2.
        assertEquals(2 + 1, payments.getAdapter().getCount());
        assertEquals(pounds(4500), row(payments, 1).get(1));
        assertEquals(pounds(4380), row(payments, 2).get(1));
        screen().getView().findViewById(R.id.dd_btnBack).performClick();

        // cancel it (Yes): thanks, and the fresh list shows it cancelled
        screen().getView().findViewById(R.id.dd_btnCancel).performClick();
        screen().getView().findViewById(R.id.dd_btnYes).performClick();
        idleUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        assertEquals(home.getString(R.string.DD_LBL_THANK_YOU), ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The Yes click is checked on the server side: its first instruction now holds status code
        // "7".
        assertEquals("7", server.file("services").getJSONArray("DirectDebits").getJSONObject(0).getString("DirectDebitInstructionStatusCode"));
        Fragment fresh = screen();
        // A new list fragment, not the old one, shows the list was reloaded after the thank-you
        // dialog.
        assertTrue(fresh instanceof DirectDebitListFragment && fresh != list);
        ListView again = fresh.getView().findViewById(R.id.dd_lstInstructions);
        idleUntil(() -> again.getAdapter() != null);
        assertEquals(home.getString(R.string.DD_CANCEL), row(again, 0).get(3));

        // a cancelled one offers no Cancel; one without payments says so
        shadowOf(again).performItemClick(0);
        assertTrue(screen() instanceof DirectDebitDetailFragment);
        // A cancelled instruction hides its Cancel button entirely, not just disables it.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.dd_btnCancel).getVisibility());
        screen().getView().findViewById(R.id.dd_btnBack).performClick();
        ListView reloaded = screen().getView().findViewById(R.id.dd_lstInstructions);
        idleUntil(() -> reloaded.getAdapter() != null);
        // Row 3 is the instruction that has no payments, so its history shows the no-payment label
        // instead of a list.
        shadowOf(reloaded).performItemClick(3);
        screen().getView().findViewById(R.id.dd_btnHistory).performClick();
        TextView none = screen().getView().findViewById(R.id.dd_lblNoDDPayments);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        // The message resource takes a format argument, here "Direct debits".
        assertEquals(home.getString(R.string.DD_ERR_NO_PAYMENT_AVAILABLE, "Direct debits"), none.getText().toString());
    }

    @Test
    public void changePackageSchedulesThePickedPackage() throws Exception {
        Fragment list = openMenu(MenuItem2.ChangePackage);
        ListView packages = list.getView().findViewById(R.id.cp_listPackages);
        idleUntil(() -> packages.getAdapter() != null);
        assertEquals(2, packages.getAdapter().getCount());
        assertEquals("Premium", row(packages, 0).get(0));
        assertEquals("Pay as you go", row(packages, 1).get(0));

        shadowOf(packages).performItemClick(0);
        View detail = screen().getView();
        ListView fees = detail.findViewById(R.id.cp_listFees);
        idleUntil(() -> fees.getAdapter() != null);
        assertEquals(List.of("Monthly fee", "£9.95"), row(fees, 0));
        assertEquals(3, fees.getAdapter().getCount());

        // Confirm without a date opens the picker; the earliest date is tomorrow
        detail.findViewById(R.id.cp_btnConfirm).performClick();
        // With no date chosen, Confirm opens the date picker instead of submitting.
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // A minimum date later than now keeps today from being picked, so tomorrow is the earliest
        // choice.
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis());
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The schedule button shows the picked date as a two-digit day, short month name and
        // four-digit year, in the default locale.
        assertEquals(new java.text.SimpleDateFormat("dd-MMM-yyyy").format(tomorrow.getTime()),
                ((TextView) detail.findViewById(R.id.cp_btnScheduleDate)).getText().toString());

        detail.findViewById(R.id.cp_btnConfirm).performClick();
        // Without the conditions box ticked, Confirm stops at this message, and the scheduled date
        // is kept for the next try.
        expectMessage(home.getString(R.string.CHANGEPACKAGE_ERR_PACKAGE_CONFIRM));
        ((CheckBox) detail.findViewById(R.id.cp_chkCondition)).setChecked(true);
        detail.findViewById(R.id.cp_btnConfirm).performClick();
        expectMessage(home.getString(R.string.CHANGEPACKAGE_STR_SUCCESS_MESSAGE));
        JSONObject change = server.file("services").getJSONArray("PackageChanges").getJSONObject(0);
        // The server records the first package's agreement code against the account selected at
        // login.
        assertEquals("PREM", change.getString("AgreementCode"));
        assertEquals("12345678", change.getString("AccountNumber"));
    }

    @Test
    public void feesFollowTheSelectedAccount() throws Exception {
        Fragment fees = openMenu(MenuItem2.Account_Fees);
        ListView list = fees.getView().findViewById(R.id.fees_listFees);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of("Monthly fee", "£4.95"), row(list, 0));
        // The first adapter is kept so that the wait can detect the reload by identity when
        // another account is picked.
        Object standard = list.getAdapter();

        pickAccount(fees, 1);
        idleUntil(() -> list.getAdapter() != standard);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(List.of("Virtual card issue", "£1.00"), row(list, 0));
    }

    @Test
    public void contactUsChecksEachFieldThenSendsTheEnquiry() throws Exception {
        View form = openMenu(MenuItem2.ContactUs).getView();
        View submit = form.findViewById(R.id.cu_btnSubmit);
        // Each step lists four field values (null means empty) and names the R.string field of the
        // expected error. Together they show validation checks name, phone, phone length, e-mail,
        // e-mail format and comments, one at a time.
        String[][] steps = {
                {null, null, null, null, "CONTACTUS_ERR_NAME"},
                {"John Smith", null, null, null, "CONTACTUS_ERR_TEL"},
                {"John Smith", "1234", null, null, "CONTACTUS_ERR_TEL_LENGTH"},
                {"John Smith", "07700900123", null, null, "CONTACTUS_ERR_EMAIL"},
                {"John Smith", "07700900123", "john.smith", null, "CONTACTUS_ERR_VALID_EMAIL"},
                {"John Smith", "07700900123", "john.smith@example.com", null, "CONTACTUS_ERR_COMMENTS"},
        };
        int[] fields = {R.id.cu_txtName, R.id.cu_txtPhonenumber, R.id.cu_txtEmailAddress, R.id.cu_txtDescription};
        for (String[] step : steps) {
            // Every field is rewritten on each step, so no text from an earlier step carries over.
            for (int i = 0; i < 4; i++) type(form, fields[i], step[i] == null ? "" : step[i]);
            submit.performClick();
            // Reflection turns the error's field name into its resource id, so a renamed string
            // fails this lookup.
            expectMessage(home.getString(R.string.class.getField(step[4]).getInt(null)));
        }
        // Only the description is added; name, phone and e-mail keep the values from the last
        // step.
        type(form, R.id.cu_txtDescription, "Please raise my ATM limit.");
        ((CheckBox) form.findViewById(R.id.cu_chk_callback)).setChecked(true);
        submit.performClick();
        expectMessage(home.getString(R.string.CONTACTUS_RESP_POSITIVE));
        JSONArray enquiries = server.file("services").getJSONArray("Enquiries");
        assertEquals(1, enquiries.length());
        JSONObject enquiry = enquiries.getJSONObject(0);
        assertEquals("John Smith", enquiry.getString("Name"));
        assertEquals("john.smith@example.com", enquiry.getString("EmailAddress"));
        assertEquals("Please raise my ATM limit.", enquiry.getString("Comments"));
        // The ticked callback box is sent as the string "1".
        assertEquals("1", enquiry.getString("RequestCallBackRequired"));
    }

    @Test
    public void customerSupportShowsTheSchemeContactsDialsAndMails() throws Exception {
        View details = openMenu(MenuItem2.CustomerService).getView().findViewById(R.id.cs_lnr_Details);
        List<String> shown = texts(details);
        for (String value : new String[]{"Monday to Friday 8am to 8pm, Saturday 9am to 5pm", "0345 600 1234",
                "Calls cost no more than calls to geographic numbers starting 01 or 02.", "support@smartcash.example"}) {
            assertTrue(value, shown.contains(value));
        }
        // The address line is the CS_MAIN_ADDRESS template filled in with the product code.
        assertTrue(shown.contains(home.getString(R.string.CS_MAIN_ADDRESS, ApiConfig.getProductCode())));

        // Views are found by tag. A phone tap first asks to confirm, and only OK starts the dial
        // intent.
        details.findViewWithTag("PHONE_NUMBER").performClick();
        idleUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        assertEquals(home.getString(R.string.COMMON_WARNING_CALL), message(latestDialog()));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI encodes the spaces as %20, so they are turned back before comparing.
        assertEquals("tel:0345 600 1234", dial.getData().toString().replace("%20", " "));

        details.findViewWithTag("EMAIL").performClick();
        // The e-mail entry opens the in-app contact form rather than starting another activity.
        assertTrue(screen() instanceof ContactUsFragment);
    }

    @Test
    public void rewardsShowTheRetailersWithTheirLogos() throws Exception {
        GridView grid = openMenu(MenuItem2.Rewards).getView().findViewById(R.id.reword_lstRewords);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(List.of("Coffee Corner", "2.50%"), texts(first));
        ImageView logo = first.findViewById(R.id.reward_imgReward);
        // The logo arrives after the row renders, so the wait holds until a 96-pixel-wide bitmap
        // from the rewards URL is set.
        idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96);
        assertEquals(96, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // With an empty retailer list, leaving and reopening the screen shows the no-rewards
        // label.
        server.file("services").put("Retailers", new JSONArray());
        home.onBackPressed();
        TextView none = open(MenuItem2.Rewards).getView().findViewById(R.id.reword_lblNoRewards);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.REWARDS_ERR_NO_REWARDS), none.getText().toString());
    }

    @Test
    public void savingsMovesTheAmountAfterTheCode() throws Exception {
        View form = openMenu(MenuItem2.Savings).getView();
        form.findViewById(R.id.save_btnSave).performClick();
        // No amount means no navigation, only this message.
        expectMessage(home.getString(R.string.SAVINGS_ERR_AMOUNT));
        form.findViewById(R.id.save_btnAmount10).performClick();
        // The 10 quick button fills the amount with two decimals, "10.00".
        assertEquals("10.00", ((EditText) form.findViewById(R.id.save_txtAmount)).getText().toString());
        form.findViewById(R.id.save_btnSave).performClick();

        Fragment confirm = screen();
        assertTrue(confirm instanceof SavingsDetailFragment);
        assertTrue(texts(confirm.getView()).containsAll(List.of("SmartCash Savings", pounds(1000))));
        // The balance read here is the baseline; it must not move until the code is typed.
        long before = server.account("5001").getLong("AvailableBalance");
        confirm.getView().findViewById(R.id.save_btnContinue).performClick();
        OtpDialog code = otpDialog(OtpDialog.class);
        assertEquals(before, server.account("5001").getLong("AvailableBalance"));
        typeOtp(code, server.lastOtp());
        idleUntil(() -> shown(AlertDialog.class) != null && shown(AlertDialog.class).findViewById(android.R.id.message) != null);
        assertEquals(home.getString(R.string.SAVINGS_LBL_SUCCESS), message(shown(AlertDialog.class)));
        // 1000 pence leaves the account and the scheme savings balance shows the same 1000.
        assertEquals(before - 1000, server.account("5001").getLong("AvailableBalance"));
        assertEquals(1000, server.file("services").getJSONObject("SchemeSavings").getLong("Balance"));
    }

    @Test
    public void paypointLocatorListsTheSitesNearAPlaceAndMapsOne() throws Exception {
        View locator = openMenu(MenuItem2.PaypointLocator).getView();
        EditText place = locator.findViewById(R.id.pp_txtAddress);
        ListView list = locator.findViewById(R.id.pp_listPaypoint);
        TextView none = locator.findViewById(R.id.pp_lblNoPaypoint);
        // a location fix that the geocoder finds no address for leaves the search to the user
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5186);
        fix.setLongitude(-0.0992);
        ((PaypointListFragment) screen()).onLocationChanged(fix);
        assertEquals("", place.getText().toString());
        locator.findViewById(R.id.pp_btnSearch).performClick();
        expectMessage(home.getString(R.string.PPL_ERR_TOWN_OR_POSTCODE));

        // No site's postcode occurs in "Leeds", so the search ends with the no-paypoint label.
        place.setText("Leeds");
        locator.findViewById(R.id.pp_btnSearch).performClick();
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.PPL_LBL_NO_PAYPOINT), none.getText().toString());

        // Exactly one site matches this postcode.
        place.setText("EC1A 1BB");
        locator.findViewById(R.id.pp_btnSearch).performClick();
        idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        // A wider place returns two sites. Row 0 is read as name, a distance ending in " miles",
        // and the full address.
        place.setText("London");
        locator.findViewById(R.id.pp_btnSearch).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);
        List<String> nearest = row(list, 0);
        assertEquals("High Street News", nearest.get(0));
        assertTrue(nearest.get(1).endsWith(" miles"));
        assertEquals("14 High Street, London, Greater London, EC1A 1BB.", nearest.get(2));

        // a row opens the map on the site; "Open in map" hands it to the maps app
        shadowOf(list).performItemClick(0);
        idleUntil(() -> screen() instanceof PaypointMapFragment);
        SupportMapFragment map = (SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.pp_map);
        // The one-element array lets the callback hand the map back; the wait polls it until the
        // map is ready.
        GoogleMap[] shown = new GoogleMap[1];
        map.getMapAsync(m -> shown[0] = m);
        idleUntil(() -> shown[0] != null);
        // The camera centres on the site's coordinates to within 1e-6 degrees.
        assertEquals(51.5186, shown[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(-0.0992, shown[0].getCameraPosition().target.longitude, 1e-6);

        // Registers a maps activity with a geo VIEW filter so that the open-map intent resolves;
        // OK in the confirm dialog then starts it.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(maps, geo);
        screen().getView().findViewById(R.id.pp_btnOpenMap).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("geo", open.getData().getScheme());
        // The geo URI carries latitude,longitude with the site name in parentheses.
        assertTrue(open.getData().toString().contains("51.5186,-0.0992(High Street News)"));

        // the phone turns while a search runs
        View again = open(MenuItem2.PaypointLocator).getView();
        ((EditText) again.findViewById(R.id.pp_txtAddress)).setText("London");
        turnThePhoneWhile(() -> again.findViewById(R.id.pp_btnSearch).performClick());
    }
}
