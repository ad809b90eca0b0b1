/*
 * Robolectric tests of the jobs reachable from the login screen without a session: quick balance,
 * the Visa ATM locator, the currency converter, help, welcome and register, and the mPIN keypad.
 * Several tests also check the same job while logged in. Each test either launches an activity or
 * follows the intent that a login-screen button starts, and it waits with idleUntil or idle for
 * background work. The static helpers at the end read dialog messages and row text, lay out list
 * rows, type searches and amounts, press keypad digits and compare the PIN dots.
 */
package com.brarovan.android.loggedout;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Converter.ConverterActivity;
import com.brarovan.android.Activities.Help.HelpActivity;
import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.Activities.QuickBalance.QuickBalanceActivity;
import com.brarovan.android.Activities.RegisterActivity;
import com.brarovan.android.Activities.VisaLocator.VisaLocatorActivity;
import com.brarovan.android.Activities.WelcomeActivity;
import com.brarovan.android.Activities.mPIN.mPINRootActivity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationChoiceActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.DataInfo.VisaATMLocationData;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class LoggedOutJobsTest extends AppTestSupport {

    // ---- quick balance ----

    @Test
    public void quickBalanceShowsTheAccountsChosenForThisDevice() throws Exception {
        LoginNewActivity login = openLogin();
        login.findViewById(R.id.login_lnr_quickbalance).performClick();
        // No account has been chosen yet, so the tap shows an info dialog whose message joins the
        // info and how-to strings with a blank line between them. Waiting for a non-empty message
        // avoids reading the dialog before its text is set.
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing() && !message(latestDialog()).isEmpty());
        assertEquals(login.getString(R.string.QUICK_BAL_MSG_INFO) + "\n\n" + login.getString(R.string.QUICK_BAL_MSG_HOW_TO), message(latestDialog()));

        HomeActivity home = logIn();
        openFromDrawer(home, "Quick balance");
        ListView accounts = home.findViewById(R.id.qb_listAccounts);
        idleUntil(() -> accounts.getAdapter() != null);
        // Logged in, both accounts are offered and neither starts checked. Tapping the first row
        // and confirming saves it, and the saved message must appear before OK is pressed.
        assertEquals(2, accounts.getAdapter().getCount());
        View main = row(accounts, 0);
        assertFalse(((CheckBox) main.findViewById(R.id.qb_acc_checkbox)).isChecked());
        main.performClick();
        home.findViewById(R.id.qb_btnConfirm).performClick();
        idleUntil(() -> home.getString(R.string.QUICK_BAL_MSG_ACCOUNT_SAVED).equals(message(latestDialog())));
        ok(latestDialog());
        // After the dialog is dismissed the checkbox state is waited for, not read at once; only
        // the first row ends up checked.
        idleUntil(() -> ((CheckBox) row(accounts, 0).findViewById(R.id.qb_acc_checkbox)).isChecked());
        assertFalse(((CheckBox) row(accounts, 1).findViewById(R.id.qb_acc_checkbox)).isChecked());

        // Once an account has been saved, the logged-out quick balance button starts
        // QuickBalanceActivity instead of the dialog. It lists just the one chosen account, with
        // its balance and available balance in pounds.
        LoginNewActivity loggedOut = logOut(home);
        loggedOut.findViewById(R.id.login_lnr_quickbalance).performClick();
        idleUntil(() -> shadowOf(loggedOut).peekNextStartedActivity() != null);
        QuickBalanceActivity balances = follow(loggedOut, QuickBalanceActivity.class);
        ListView list = balances.findViewById(R.id.qb_listAccounts);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("£1,250.50", text(row(list, 0), R.id.qb_lblAccBalanceValue));
        assertTrue(text(row(list, 0), R.id.qb_lblAvailableBal).contains("£1,200.50"));
    }

    // ---- Visa ATM locator ----

    @Test
    public void visaLocatorListsAtmsNearATypedAddressNearestFirst() {
        VisaLocatorActivity visa = openVisaLocator();
        ListView list = visa.findViewById(R.id.vl_listVisaATM);
        search(visa, "Oxford Circus, London");
        idleUntil(() -> list.getAdapter() != null);
        // Each row must show the expected name in this order and a distance matching two decimals
        // plus " miles". Each distance must be at least the one before it, starting from 0, and at
        // most 25, so the sequence 0.12, 0.30 would pass while 0.30, 0.12 would fail.
        String[] expected = {"Barclays", "HSBC", "Lloyds Bank", "NatWest"};
        assertEquals(expected.length, list.getAdapter().getCount());
        double previous = 0;
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(row(list, i), R.id.vl_txt_name));
            String distance = text(row(list, i), R.id.vl_txt_distance);
            assertTrue(distance, distance.matches("\\d+\\.\\d\\d miles"));
            double miles = Double.parseDouble(distance.split(" ")[0]);
            assertTrue(miles >= previous && miles <= 25);
            previous = miles;
        }

        // This registers a maps activity with a geo VIEW filter in the shadow package manager, so
        // the intent sent when a row is tapped can resolve to it.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(visa.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(visa.getPackageManager()).addIntentFilterForActivity(maps, geo);
        // Tapping the first row starts a VIEW intent aimed at the maps package. Its geo URI is 0,0
        // with a query made of the ATM's latitude, longitude and name in parentheses.
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(visa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.google.android.apps.maps", open.getPackage());
        assertEquals("geo:0,0?q=51.5152,-0.1441(Barclays)", open.getDataString());

        // An address with no ATM in range shows the not-found label and hides the list entirely.
        search(visa, "Fort William");
        idleUntil(() -> visa.findViewById(R.id.vl_lblNoVisaATM).getVisibility() == View.VISIBLE);
        assertEquals(visa.getString(R.string.VATM_LBL_NO_ATM_FOUND), text(visa.findViewById(android.R.id.content), R.id.vl_lblNoVisaATM));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void visaLocatorSearchesOnceFromTheFirstLocationFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission is granted, and a satisfied-settings result is then handed to
        // the activity so that it goes on to use the device's location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VisaLocatorActivity visa = openVisaLocator();
        // Play services answers that the device's location settings are satisfied.
        visa.onResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The first fix fills the address box with the address resolved for that point. The
        // nearest ATM is then listed at 0.00 miles.
        shadowOf(locations).simulateLocation(fix(51.5080, -0.1281));
        ListView list = visa.findViewById(R.id.vl_listVisaATM);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("Trafalgar Square, London, United Kingdom", ((EditText) visa.findViewById(R.id.vl_txtAddress)).getText().toString());
        assertEquals("Lloyds Bank", text(row(list, 0), R.id.vl_txt_name));
        assertEquals("0.00 miles", text(row(list, 0), R.id.vl_txt_distance));

        // This keeps the adapter shown after the first fix. A second fix at another point must
        // leave the same adapter instance and the same first ATM, which shows that only the first
        // fix started a search.
        Object shown = list.getAdapter();
        shadowOf(locations).simulateLocation(fix(51.5154, -0.1410));
        idle(1000);
        assertTrue(shown == list.getAdapter());
        assertEquals("Lloyds Bank", ((VisaATMLocationData) list.getAdapter().getItem(0)).getOwnerBusinessName());
    }

    // ---- currency converter ----

    @Test
    public void converterLoggedOutConvertsIntoPoundsAndChecksTheAmount() {
        LoginNewActivity login = openLogin();
        login.findViewById(R.id.login_lnr_converter).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ConverterActivity converter = follow(login, ConverterActivity.class);

        // Logged out, the conversion runs from USD into pounds, as the rate line shows, and the
        // result is displayed with four decimals.
        convert(converter, "100");
        idleUntil(() -> !text(converter.findViewById(android.R.id.content), R.id.convert_txtToAmount).isEmpty());
        assertResult(converter.findViewById(android.R.id.content), "78.7400", "1 USD = 0.787402 GBP");

        // The empty, zero and over-large amounts each show their own error dialog. After the last
        // one the amount field is empty.
        convert(converter, "");
        assertEquals(converter.getString(R.string.CC_ERR_ENTER_AMOUNT), message(latestDialog()));
        convert(converter, "0");
        assertEquals(converter.getString(R.string.PAYMENTS_ERR_ENTER_AMOUNT_GREATER_0), message(latestDialog()));
        convert(converter, "3000000000");
        assertEquals(converter.getString(R.string.COMMON_INVALID_AMOUNT), message(latestDialog()));
        assertEquals("", ((EditText) converter.findViewById(R.id.convert_txtFromAmount)).getText().toString());
    }

    @Test
    public void converterLoggedInConvertsIntoTheAccountCurrency() {
        HomeActivity home = logIn();
        openFromDrawer(home, "Currency converter");
        idleUntil(() -> home.findViewById(R.id.convert_btnConvert) != null);
        // The from-currency picker is an AlertDialog list, and row 1 is the euro. Picking it makes
        // 50 EUR at 0.858369 equal 42.91845, shown as 42.9200 GBP, the account's currency.
        home.findViewById(R.id.convert_btnFromCur).performClick();
        ListView currencies = ((AlertDialog) latestDialog()).getListView();
        View euro = currencies.getAdapter().getView(1, null, currencies);
        assertEquals("Euro (EUR)", text(euro, R.id.nav_item_name));
        currencies.performItemClick(euro, 1, 1);

        convert(home, "50");
        idleUntil(() -> !text(home.findViewById(android.R.id.content), R.id.convert_txtToAmount).isEmpty());
        assertResult(home.findViewById(android.R.id.content), "42.9200", "1 EUR = 0.858369 GBP");
    }

    // ---- help ----

    @Test
    public void helpListsTheFaqsFromTheServerThenFromTheDeviceWhenLoggedOut() throws Exception {
        HomeActivity home = logIn();
        openFromDrawer(home, "Help");
        // Both the list view and its adapter must exist before the FAQs are read, because the help
        // fragment fills them after it is added.
        idleUntil(() -> home.findViewById(R.id.faqs_listview) != null
                && ((ExpandableListView) home.findViewById(R.id.faqs_listview)).getExpandableListAdapter() != null);
        ExpandableListView faqs = home.findViewById(R.id.faqs_listview);
        assertFaqs(faqs);
        // The first question opens already expanded. Clicking the second group expands it and
        // collapses the first, so only one answer is open at a time.
        assertTrue(faqs.isGroupExpanded(0));
        assertEquals("Log in to the Epsilon Brand app, or turn on quick balance to see it from the login screen.",
                faqs.getExpandableListAdapter().getChild(0, 0));
        View second = faqs.getExpandableListAdapter().getGroupView(1, false, null, faqs);
        faqs.performItemClick(second, 2, faqs.getExpandableListAdapter().getGroupId(1));
        assertTrue(faqs.isGroupExpanded(1));
        assertFalse(faqs.isGroupExpanded(0));

        // After logout the help button on the login screen starts HelpActivity, which must show
        // the same questions.
        LoginNewActivity login = logOut(home);
        login.findViewById(R.id.login_lnr_help).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        HelpActivity help = follow(login, HelpActivity.class);
        assertFaqs(help.findViewById(R.id.faqs_listview));
    }

    // ---- welcome and register ----

    @Test
    public void welcomeOpensLoginAndTheApplyPage() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before launch. The login button then starts the login
        // screen, and the register button opens the apply URL as a Custom Tabs intent, which is
        // recognised by its session extra.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        welcome.findViewById(R.id.login_btn_welcome).performClick();
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(LoginNewActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        welcome.findViewById(R.id.register_btn_welcome).performClick();
        Intent tab = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(ApiConfig.getApplyUrl(), tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void registerLoadsTheApplyPage() {
        Application app = RuntimeEnvironment.getApplication();
        // RegisterActivity is titled from the register string, and its WebView loads the apply URL
        // with JavaScript enabled.
        RegisterActivity register = launch(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        assertEquals(register.getString(R.string.register_now), register.getTitle().toString());
        WebView web = register.findViewById(R.id.webView);
        assertEquals(ApiConfig.getApplyUrl(), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    // ---- mPIN keypad ----

    @Test
    public void mpinKeypadLogsInWithTheRightMpin() throws Exception {
        // The first cardholder's MPin is set to 2468 in the server data before the keypad opens.
        server.file("cardholders").getJSONArray("Users").getJSONObject(0).put("MPin", "2468");
        Application app = RuntimeEnvironment.getApplication();
        mPINRootActivity keypad = launch(mPINRootActivity.class, new Intent(app, mPINRootActivity.class));
        press(keypad, 2, 4);
        assertDots(keypad, 2);
        // Delete removes the last digit: after pressing 2 and 4, one dot stays filled and the pin
        // is "2".
        keypad.findViewById(R.id.mpin_login_btnDelete).performClick();
        assertDots(keypad, 1);
        assertEquals("2", keypad.pin);

        // The fourth digit completes "2135", which does not match 2468. This shows the
        // incorrect-mPIN dialog and clears every dot.
        press(keypad, 1, 3, 5);
        assertDots(keypad, 4);
        idleUntil(() -> "The mPIN you entered is incorrect.".equals(message(latestDialog())));
        assertEquals("The mPIN you entered is incorrect.", message(latestDialog()));
        assertDots(keypad, 0);
        ok(latestDialog());

        // Forgot mPIN starts the registration choice screen with FORGOT_MPIN set to true;
        // consuming that intent here keeps it out of the check below.
        keypad.findViewById(R.id.mpin_login_btnForgotMPIN).performClick();
        Intent forgot = shadowOf(keypad).getNextStartedActivity();
        assertEquals(mPinRegistrationChoiceActivity.class.getName(), forgot.getComponent().getClassName());
        assertTrue(forgot.getBooleanExtra("FORGOT_MPIN", false));

        // The right four digits start HomeActivity, mark the app as logged in and finish the
        // keypad.
        press(keypad, 2, 4, 6, 8);
        idleUntil(() -> shadowOf(keypad).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((ContisMobileApp) app).isLoggedIn());
        assertTrue(keypad.isFinishing());
    }

    // ---- helpers ----

    static String message(Dialog dialog) {
        // A null dialog, or one without a message view, yields null instead of throwing.
        // Conditions therefore call equals on the expected string, which is safe while no dialog
        // is up.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is clicked, then the test idles briefly so the work that the click
        // starts can run.
        idle(100);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's row at the position, as laid out on screen. */
    static View row(ListView list, int position) {
        // A ListView creates row views only during layout, so it is measured and laid out at a
        // fixed 1080 by 4000 size first. Rows are child views counted from the first visible
        // position, and a row outside that area gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the drawer entry with this title and waits for its screen. */
    static void openFromDrawer(HomeActivity home, String title) {
        // Drawer positions follow the app's left-menu list, so index i of the matching title is
        // also the row to click.
        ListView drawer = home.findViewById(R.id.left_nav_list);
        List<MenuState> items = ((ContisMobileApp) home.getApplication()).getLeftMenuItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                // The screen opened from the drawer is pushed onto the back stack, so a back-stack
                // entry signals that it has been added. An unknown title fails the test.
                idleUntil(() -> home.getSupportFragmentManager().getBackStackEntryCount() > 0);
                idle(500);
                return;
            }
        }
        fail("no drawer entry " + title);
    }

    /** Logs out from the drawer's footer and returns the login screen that opens. */
    LoginNewActivity logOut(HomeActivity home) {
        // confirmLogout asks for confirmation; OK is pressed and the login screen the logout
        // starts is followed.
        home.confirmLogout();
        ok(latestDialog());
        LoginNewActivity login = follow(home, LoginNewActivity.class);
        idle(500);
        return login;
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time and the GPS provider before it is handed to the
        // shadow LocationManager.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    VisaLocatorActivity openVisaLocator() {
        LoginNewActivity login = openLogin();
        login.findViewById(R.id.login_lnr_visa).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, VisaLocatorActivity.class);
    }

    static void search(VisaLocatorActivity visa, String address) {
        EditText box = visa.findViewById(R.id.vl_txtAddress);
        box.setText(address);
        // The editor action stands in for the keyboard's search key, which starts the address
        // search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The parameter takes any Activity, so the helper works both on ConverterActivity and on
     * HomeActivity showing the converter.
     */
    static void convert(android.app.Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.convert_txtFromAmount)).setText(amount);
        screen.findViewById(R.id.convert_btnConvert).performClick();
        idle(100);
    }

    static void assertResult(View screen, String toAmount, String rateLine) {
        assertEquals(toAmount, text(screen, R.id.convert_txtToAmount));
        assertEquals(rateLine, text(screen, R.id.convert_lblCharges));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.convert_lblNote).getVisibility());
        // Besides the amount and the rate line, every result must show the guide-rates note.
        assertTrue(text(screen, R.id.convert_lblNote).startsWith("Rates are a guide"));
    }

    static void assertFaqs(ExpandableListView faqs) {
        ExpandableListAdapter adapter = faqs.getExpandableListAdapter();
        // Three groups are required, but only the first two titles are checked.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("How do I check my balance?", adapter.getGroup(0));
        assertEquals("What if my card is lost or stolen?", adapter.getGroup(1));
    }

    static void press(mPINRootActivity keypad, int... digits) {
        // The buttons are indexed by digit, so keys[d] is the button for d; a digit outside 0 to 9
        // throws.
        int[] keys = {R.id.mpin_login_btn0, R.id.mpin_login_btn1, R.id.mpin_login_btn2, R.id.mpin_login_btn3, R.id.mpin_login_btn4,
                R.id.mpin_login_btn5, R.id.mpin_login_btn6, R.id.mpin_login_btn7, R.id.mpin_login_btn8, R.id.mpin_login_btn9};
        for (int digit : digits) keypad.findViewById(keys[digit]).performClick();
    }

    static void assertDots(mPINRootActivity keypad, int filled) {
        int[] dots = {R.id.mpin_login_dot1, R.id.mpin_login_dot2, R.id.mpin_login_dot3, R.id.mpin_login_dot4};
        // A dot counts as filled when its background's constant state equals that of the selected
        // drawable. With filled = 1, dot 1 must match and dots 2 to 4 must not.
        Object selected = keypad.getResources().getDrawable(R.drawable.drawable_dotoval_selected, null).getConstantState();
        for (int i = 0; i < dots.length; i++) {
            boolean isFilled = selected.equals(keypad.findViewById(dots[i]).getBackground().getConstantState());
            assertEquals("dot " + (i + 1), i < filled, isFilled);
        }
    }
}
