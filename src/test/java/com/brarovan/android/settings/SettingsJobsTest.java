/*
 * Robolectric tests that drive the app's settings screens as a user would: the settings list, mPIN
 * change and removal, fingerprint sign-in, favourite menu items, push alerts, the profile, its
 * photo and the password. Each test logs in through the shared support class, opens a screen from
 * the app's left-menu items or a button, clicks or types into views, and waits with idleUntil for
 * the next fragment or dialog. Results are checked on screen (dialog text, list rows, grid titles)
 * and in the JSON records read through server.file, so each assertion links a UI action to stored
 * data. Helpers find the current fragment, list rows and the latest dialog, and TestKeyStore is
 * installed before each test and uninstalled after it.
 */
package com.brarovan.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.Manifest;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.fingerprint.ChangeMpinFragment;
import com.brarovan.android.fingerprint.FavoriteMenuItemsFragment;
import com.brarovan.android.fingerprint.MpinFingerprintFragment;
import com.brarovan.android.fingerprint.SettingsListFragment;
import com.brarovan.android.mpin.TestKeyStore;
import com.brarovan.android.pushalert.PushAlertFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.android.userprofile.ChangePasswordFragment;
import com.brarovan.android.userprofile.UserProfileFragment;
import com.brarovan.smartcash.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner runs these tests on the JVM against shadowed Android classes, so dialogs,
 * toasts, started activities and the fingerprint sensor can be inspected and driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {
    /**
     * Ids of the five single-digit boxes for the current mPIN; changeMpin tells this array apart
     * from NEW and CONFIRM by reference, so the three must stay distinct array objects.
     */
    private static final int[] CURRENT = {R.id.mpin_txtCurrentmPIN1, R.id.mpin_txtCurrentmPIN2, R.id.mpin_txtCurrentmPIN3, R.id.mpin_txtCurrentmPIN4, R.id.mpin_txtCurrentmPIN5};
    private static final int[] NEW = {R.id.mpin_txtNewMPIN1, R.id.mpin_txtNewMPIN2, R.id.mpin_txtNewMPIN3, R.id.mpin_txtNewMPIN4, R.id.mpin_txtNewMPIN5};
    private static final int[] CONFIRM = {R.id.mpin_txtConfirmMPIN1, R.id.mpin_txtConfirmMPIN2, R.id.mpin_txtConfirmMPIN3, R.id.mpin_txtConfirmMPIN4, R.id.mpin_txtConfirmMPIN5};
    /**
     * Set by logIn, either in a test or through openSettings, openProfile or logIn calls inside
     * tests; screen() and every helper built on it dereference it, so it must be assigned before
     * any of them runs.
     */
    private HomeActivity home;
    /**
     * Read by openPushAlerts and showProfile, so tests reaching those helpers assign it right
     * after logging in.
     */
    private ContisMobileApp app;

    /** Logs in (with an mPIN registered on this device when asked) and opens Settings from the side menu. */
    private Fragment openSettings(boolean mpinRegistered) throws Exception {
        // The server-side record is changed before logIn so the login already sees an mPIN and
        // registration id 7; put returns the same JSONObject, which lets the two calls chain.
        if (mpinRegistered) user().put("MPin", "13579").put("MPinRegistrationID", 7);
        home = logIn();
        app = (ContisMobileApp) home.getApplication();
        // Both the remembered name and the registration id are set on the app so the device counts
        // as mPIN-registered; "7" matches the id stored above, and changeMpinChecks breaks that
        // match on purpose.
        if (mpinRegistered) app.saveRememberedName("John Smith");
        if (mpinRegistered) app.setMpinRegistrationId("7");
        // Opens every left-menu entry whose screen id equals App_Settings; if none matches,
        // nothing opens and the wait below does not succeed.
        for (MenuState item : app.getLeftMenuItems()) {
            if (item.getScreenId() == MenuItem2.App_Settings.getId()) app.openMenuItem(item, true);
        }
        idleUntil(() -> screen() instanceof SettingsListFragment);
        return screen();
    }

    /** The logged-in user's record in the stand-in's data (cardholders.json, Users[0]). */
    private org.json.JSONObject user() throws Exception {
        // The first entry of the Users array in the cardholders file; tests read it after UI
        // actions to see what the app stored.
        return server.file("cardholders").getJSONArray("Users").getJSONObject(0);
    }

    private Fragment screen() {
        // Runs any committed but pending fragment transactions first, so findFragmentById returns
        // the fragment just shown and not the one it replaced.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter (convertView null) instead of reading laid-out
        // children, so it works for any position; a performClick on it reaches only listeners the
        // adapter set on that view, not the ListView's item-click listener.
        ListView list = screen().getView().findViewById(R.id.settings_lstSettings);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Text of the row's name label, compared with string resources to find which setting sits at a
     * position.
     */
    private String label(int position) {
        return ((TextView) row(position).findViewById(R.id.settings_txtName)).getText().toString();
    }

    /**
     * Counts adapter entries, so it reflects rows hidden or shown without depending on layout.
     */
    private int rows() {
        return ((ListView) screen().getView().findViewById(R.id.settings_lstSettings)).getAdapter().getCount();
    }

    /**
     * Returns null when no dialog exists, when the latest one is dismissed, or when it has no
     * android.R.id.message view, so callers can poll it safely.
     */
    private static String message() {
        Dialog dialog = latestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void expectMessage(String expected) {
        // Polls until the showing dialog has exactly this text; the assertEquals after it reports
        // expected and actual text if the wait ends without a match.
        idleUntil(() -> expected.equals(message()));
        assertEquals(expected, message());
    }

    /**
     * The latest dialog must be a support AlertDialog or the cast fails; idle(100) lets the
     * dismissal and whatever the button starts run before the next check.
     */
    private static void answer(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle(100);
    }

    /** Types the three mPINs box by box (the screen checks each as its last box fills) and taps Confirm. */
    private void changeMpin(String current, String next, String confirm) {
        View view = screen().getView();
        // Remembers the dialog shown before typing, so any different showing dialog afterwards
        // means a check fired while a box was being filled.
        Dialog before = latestDialog();
        for (int[] boxes : new int[][]{CURRENT, NEW, CONFIRM}) {
            // Chosen by array identity: CURRENT gets current, NEW gets next, anything else gets
            // confirm.
            String digits = boxes == CURRENT ? current : boxes == NEW ? next : confirm;
            for (int i = 0; i < 5; i++) {
                EditText box = view.findViewById(boxes[i]);
                box.requestFocus();
                // Digits past the string's end clear the box: with "1357", i = 4 fails 4 < 4, so
                // the fifth current box is set to "" and stays empty.
                box.setText(i < digits.length() ? digits.substring(i, i + 1) : "");
                // Stops typing as soon as a new dialog shows and skips Confirm, because a later
                // setText could raise a second dialog and hide the one the caller expects.
                if (latestDialog() != before && latestDialog().isShowing()) return;
            }
        }
        // Reached only when no dialog appeared while typing, so the Confirm button's own checks
        // then run.
        view.findViewById(R.id.mpin_btnConfirm).performClick();
        idle(100);
    }

    @Test
    public void settingsListShowsMpinRowsOnlyWhenRegisteredAndSwitchesHelp() throws Exception {
        // Without an mPIN only the help switch and favourites rows show, and tapping the help row
        // turns help from on to off.
        openSettings(false);
        assertEquals(2, rows());
        assertEquals(home.getString(R.string.SETTINGS_LBL_SHOW_HELP), label(0));
        assertTrue(app.isHelpEnabled());
        row(0).performClick();
        idle(100);
        assertFalse(app.isHelpEnabled());
        assertEquals(home.getString(R.string.SETTINGS_FAV_MENU), label(1));

        // Only a remembered name is added here, with no mPIN on the server, and that alone makes
        // the reopened list show four rows with the mPIN rows first.
        app.saveRememberedName("John Smith");
        // The fragment is closed and opened again so its list is built anew; the wait requires
        // four rows for the same reason.
        app.closeFragment(screen());
        for (MenuState item : app.getLeftMenuItems()) {
            if (item.getScreenId() == MenuItem2.App_Settings.getId()) app.openMenuItem(item, true);
        }
        idleUntil(() -> screen() instanceof SettingsListFragment && rows() == 4);
        assertEquals(home.getString(R.string.SETTINGS_LBL_CHANGE_MPIN), label(0));
        assertEquals(home.getString(R.string.SETTINGS_LBL_DISABLE_MPIN), label(1));

        // help off: Change mPIN hides its help text; help switched on again: it shows it
        row(0).performClick();
        idleUntil(() -> screen() instanceof ChangeMpinFragment);
        assertFalse(screen().getView().findViewById(R.id.txt_help_top).isShown());
        screen().getView().findViewById(R.id.mpin_btnBack).performClick();
        idleUntil(() -> screen() instanceof SettingsListFragment);
        // With the mPIN rows added, the help switch is at position 2, and its checkbox is clicked
        // directly.
        row(2).findViewById(R.id.settings_chkBox).performClick();
        idle(100);
        assertTrue(app.isHelpEnabled());
        row(0).performClick();
        idleUntil(() -> screen() instanceof ChangeMpinFragment);
        assertTrue(screen().getView().findViewById(R.id.txt_help_top).isShown());
    }

    @Test
    public void changeMpin() throws Exception {
        // The registered mPIN is 13579; a valid change stores 24680 in the user's record, and OK
        // on the success dialog returns to the settings list.
        openSettings(true);
        row(0).performClick();
        idleUntil(() -> screen() instanceof ChangeMpinFragment);
        changeMpin("13579", "24680", "24680");
        expectMessage(home.getString(R.string.SETTINGS_LBL_MAPIN_CHANGED_SUCCESS));
        assertEquals("24680", user().getString("MPin"));
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen() instanceof SettingsListFragment);
    }

    @Test
    public void changeMpinChecks() throws Exception {
        openSettings(true);
        row(0).performClick();
        idleUntil(() -> screen() instanceof ChangeMpinFragment);
        // Each case is current, new, confirm mPIN and the expected dialog text: a short current
        // mPIN, new equal to current, a new mPIN the app rejects, a confirmation that differs, and
        // a wrong current mPIN, whose message is a literal, not a resource.
        String[][] cases = {
                {"1357", "24680", "24680", home.getString(R.string.MPIN_ERR_MPIN_LENGTH)},
                {"13579", "13579", "13579", home.getString(R.string.SETTINGS_LBL_MISMATCH_MPIN)},
                {"13579", "12345", "12345", home.getString(R.string.MPIN_LBL_INVALID_MPIN)},
                {"13579", "24680", "24681", home.getString(R.string.MPIN_LBL_MPIN_NOT_MATCHED)},
                {"97531", "24680", "24680", "The current mPIN you entered is incorrect."}};
        for (String[] c : cases) {
            changeMpin(c[0], c[1], c[2]);
            expectMessage(c[3]);
            // Each error dialog is dismissed so the next case starts with no dialog showing and
            // changeMpin can see a new one.
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // Only the app side changes; the user record still holds registration id 7, so a change
        // that is otherwise valid is refused.
        app.setMpinRegistrationId("6"); // not the registration the server knows
        changeMpin("13579", "24680", "24680");
        expectMessage("This mPIN registration is not known. Please register your mPIN again.");
        // Still 13579 after every case, which also shows none of the rejected attempts changed the
        // stored mPIN.
        assertEquals("13579", user().getString("MPin"));
    }

    @Test
    public void disableMpin() throws Exception {
        // Disabling asks first, then reports success; the stored mPIN becomes empty, the app no
        // longer counts as registered and the list falls back to two rows.
        openSettings(true);
        row(1).performClick();
        expectMessage(home.getString(R.string.UP_LBL_DEREGISTER_MPIN));
        answer(DialogInterface.BUTTON_POSITIVE);
        expectMessage(home.getString(R.string.SETTINGS_LBL_DEREGISTER_SUCCESS));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", user().getString("MPin"));
        assertFalse(app.isMpinRegistered());
        assertEquals(2, rows());
    }

    @Before
    public void deviceKeyStore() {
        TestKeyStore.install();
    }

    @After
    public void removeKeyStore() {
        TestKeyStore.uninstall();
    }

    /** A fingerprint sensor with a finger enrolled, for an app allowed to use it. */
    private static ShadowFingerprintManager fingerprintSensor() {
        // Grants USE_FINGERPRINT and marks the shadowed sensor as present with a finger enrolled;
        // the returned shadow lets a test fire authenticationSucceeds when it chooses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        return sensor;
    }

    /**
     * Non-null only while the latest dialog is showing and holds a fingerprint_status view, which
     * tells the test a fingerprint prompt is waiting.
     */
    private static String fingerprintStatus() {
        Dialog dialog = latestDialog();
        TextView status = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.fingerprint_status);
        return status == null ? null : status.getText().toString();
    }

    @Test
    public void fingerprintOnThenLogInWithIt() throws Exception {
        // The sensor is set up before login and opening Settings, so the list already offers
        // Enable fingerprint at position 2.
        ShadowFingerprintManager sensor = fingerprintSensor();
        openSettings(true);
        assertEquals(home.getString(R.string.SETTINGS_LBL_ENABLE_FINGER_PRINT), label(2));
        row(2).performClick();
        expectMessage(home.getString(R.string.SETTINGS_HNT_REGISTER_FINGER_PRINT));
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen() instanceof MpinFingerprintFragment);
        // The fingerprint screen uses its own box ids, not the CURRENT ids used on Change mPIN.
        int[] boxes = {R.id.settings_txtCurrentmPIN1, R.id.settings_txtCurrentmPIN2, R.id.settings_txtCurrentmPIN3, R.id.settings_txtCurrentmPIN4, R.id.settings_txtCurrentmPIN5};
        for (int i = 0; i < 5; i++) {
            EditText box = screen().getView().findViewById(boxes[i]);
            box.requestFocus();
            box.setText("13579".substring(i, i + 1));
        }
        screen().getView().findViewById(R.id.settings_btnConfirm).performClick();
        // Waits for the dialog carrying the agree button, then taps it to reach the fingerprint
        // prompt.
        idleUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.btnAgree) != null);
        latestDialog().findViewById(R.id.btnAgree).performClick();
        idleUntil(() -> fingerprintStatus() != null);
        // Success on the sensor enables fingerprint and saves the mPIN 13579 as the app's
        // credentials.
        sensor.authenticationSucceeds();
        expectMessage(home.getString(R.string.SETTINGS_LBL_REGISTER_FINGER_PRINT_SUCCESS));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFingerprintEnabled());
        assertEquals("13579", app.getSavedCredentials());

        // Counts sessions before the fingerprint login so the test can require exactly one new
        // session from it.
        int sessions = server.sessions.size();
        LoginNewActivity login = openLogin();
        idleUntil(() -> fingerprintStatus() != null);
        sensor.authenticationSucceeds();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it in the assertion below.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(sessions + 1, server.sessions.size());
    }

    @Test
    public void fingerprintOffClearsIt() throws Exception {
        fingerprintSensor();
        ((ContisMobileApp) RuntimeEnvironment.getApplication()).setFingerprintEnabled(true);
        openSettings(true);
        assertEquals(5, rows());
        assertEquals(home.getString(R.string.SETTINGS_LBL_DISABLE_FINGER_PRINT), label(2));
        row(2).performClick();
        expectMessage(home.getString(R.string.SETTINGS_HNT_DEREGISTER_FINGER_PRINT));
        answer(DialogInterface.BUTTON_POSITIVE);
        expectMessage(home.getString(R.string.SETTINGS_LBL_DEREGISTER_FINGER_PRINT_SUCCESS));
        // Disabling clears the flag, empties the saved credentials and turns row 2 back to Enable
        // fingerprint.
        assertFalse(app.isFingerprintEnabled());
        assertEquals("", app.getSavedCredentials());
        assertEquals(home.getString(R.string.SETTINGS_LBL_ENABLE_FINGER_PRINT), label(2));
    }

    // ---- favourite menu items ----

    private static List<String> titles(GridView grid) {
        // An unset adapter gives an empty list; each cell is built fresh from the adapter and its
        // nav_item_name text read, in adapter order.
        List<String> shown = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.nav_item_name)).getText().toString());
        }
        return shown;
    }

    private static void tap(GridView grid, int position) {
        // performItemClick sends the position to the grid's item-click listener, with the id set
        // equal to the position; the longer idle lets the item move between the grids before the
        // next read.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle(800);
    }

    @Test
    public void favouritesFromTheHomeGearShowOnTheDashboard() throws Exception {
        home = logIn();
        // The gear button on the home screen opens the favourites editor directly, without the
        // side menu.
        screen().getView().findViewById(R.id.home_btnMenuSettings).performClick();
        idleUntil(() -> screen() instanceof FavoriteMenuItemsFragment);
        GridView favourites = screen().getView().findViewById(R.id.fmi_listFavoriteMenus);
        GridView available = screen().getView().findViewById(R.id.fmi_listAvailableMenus);
        while (titles(favourites).size() < 8) tap(available, 0);
        String ninth = titles(available).get(0);
        tap(available, 0);
        assertEquals(home.getString(R.string.SETTINGS_ERR_MAX_ITEMS), ShadowToast.getTextOfLatestToast());
        assertFalse(titles(favourites).contains(ninth));
        String removed = titles(favourites).get(0);
        // Removing a favourite returns it to the available grid and leaves seven chosen.
        tap(favourites, 0);
        assertTrue(titles(available).contains(removed));
        List<String> chosen = titles(favourites);
        assertEquals(7, chosen.size());
        screen().getView().findViewById(R.id.fmi_btnSave).performClick();
        expectMessage(home.getString(R.string.SETTINGS_FAV_SUCCESS));
        answer(DialogInterface.BUTTON_POSITIVE);
        // List.equals checks order, so the dashboard must show the seven favourites in the order
        // chosen.
        idleUntil(() -> screen() instanceof HomeFragment && chosen.equals(titles(screen().getView().findViewById(R.id.home_listRecentMenuItem))));
        assertEquals(chosen, titles(screen().getView().findViewById(R.id.home_listRecentMenuItem)));

        ((ContisMobileApp) home.getApplication()).logout(false);
        home = logIn();
        idleUntil(() -> screen() instanceof HomeFragment && chosen.equals(titles(screen().getView().findViewById(R.id.home_listRecentMenuItem))));
        assertEquals(chosen, titles(screen().getView().findViewById(R.id.home_listRecentMenuItem)));
    }

    // ---- push alerts ----

    private Fragment openPushAlerts() {
        for (MenuState item : app.getLeftMenuItems()) {
            if (item.getScreenId() == MenuItem2.Push_Notification.getId()) app.openMenuItem(item, true);
        }
        // Waits until the list has laid out at least four children, the header at index 0 and
        // three alert rows.
        idleUntil(() -> screen() instanceof PushAlertFragment && alertRow(3) != null);
        return screen();
    }

    /** The list's row of the alert at this position (the header is row 0), as laid out on screen. */
    private View alertRow(int position) {
        ListView list = screen().getView().findViewById(R.id.pa_lstPushAlert);
        // Reads laid-out children rather than adapter views, so switches and amounts changed here
        // are the ones the screen shows and saves; getChildAt counts from the first visible row
        // and returns null past the last.
        return list.getChildAt(position);
    }

    /** Switches the alert on, types its amount and taps Save. */
    private void switchOnAndSave(int position, String amount) {
        alertRow(position).findViewById(R.id.pa_switchOnOff).performClick();
        EditText box = alertRow(position).findViewById(R.id.pa_txtAmount);
        box.requestFocus();
        box.setText(amount);
        screen().getView().findViewById(R.id.pa_btnSave).performClick();
        idle(100);
    }

    private JSONObject alert(int index) throws Exception {
        // Alerts in the settings file start at index 0 while list row 0 is the header, so alert(0)
        // matches alertRow(1).
        return server.file("settings").getJSONArray("SMSAlerts").getJSONObject(index);
    }

    @Test
    public void pushAlertSwitchedOnWithAnAmountIsSaved() throws Exception {
        ((ContisMobileApp) RuntimeEnvironment.getApplication()).savePushToken("push-token-7");
        home = logIn();
        app = (ContisMobileApp) home.getApplication();
        openPushAlerts();
        // Row 1 is Balance below and starts off, while row 2 starts on with 100.00.
        assertEquals("Balance below", ((TextView) alertRow(1).findViewById(R.id.pa_txtAlertName)).getText().toString());
        assertEquals("100.00", ((TextView) alertRow(2).findViewById(R.id.pa_txtAmount)).getText().toString());
        assertTrue(((SwitchCompat) alertRow(2).findViewById(R.id.pa_switchOnOff)).isChecked());
        assertFalse(((SwitchCompat) alertRow(1).findViewById(R.id.pa_switchOnOff)).isChecked());
        switchOnAndSave(1, "25");
        expectMessage(home.getString(R.string.PUSH_LBL_SUCCESS));
        // The amount is stored in hundredths: typing 25 gives 25 × 100 = 2500, and reopening shows
        // it as 25.00.
        assertEquals(2500, alert(0).getInt("Amount"));
        assertTrue(alert(0).getBoolean("IsMobilePush"));
        assertEquals("push-token-7", server.file("push").getJSONArray("PushTokens").getJSONObject(0).getString("PushToken"));
        answer(DialogInterface.BUTTON_POSITIVE);

        // The list is opened again so the shown values come from the saved settings.
        openPushAlerts();
        assertEquals("25.00", ((TextView) alertRow(1).findViewById(R.id.pa_txtAmount)).getText().toString());
        assertTrue(((SwitchCompat) alertRow(1).findViewById(R.id.pa_switchOnOff)).isChecked());
    }

    @Test
    public void pushAlertChecks() throws Exception {
        home = logIn();
        app = (ContisMobileApp) home.getApplication();
        openPushAlerts();
        // An amount of 0 is refused with the greater-than-zero message, and the alert's
        // IsMobilePush stays false.
        switchOnAndSave(1, "0");
        expectMessage(home.getString(R.string.ENV_ERROR_AMOUNT_GREATE_THAN_ZERO));
        assertFalse(alert(0).getBoolean("IsMobilePush"));
    }

    // ---- profile and password ----

    private Fragment openProfile() throws Exception {
        home = logIn();
        app = (ContisMobileApp) home.getApplication();
        return showProfile();
    }

    private Fragment showProfile() {
        for (MenuState item : app.getLeftMenuItems()) {
            if (item.getScreenId() == MenuItem2.Profile.getId()) app.openMenuItem(item, true);
        }
        // Waits for both the fragment and the app's loaded-profile flag; the extra idle gives the
        // loaded details time to reach the views.
        idleUntil(() -> screen() instanceof UserProfileFragment && app.isProfileLoaded());
        idle(200);
        return screen();
    }

    /**
     * Depth-first walk that appends the text of every TextView, EditTexts and buttons included,
     * each followed by a newline; a TextView is never a ViewGroup, so no view is counted twice.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The three password fields are EditTexts inside TextInputLayouts, filled through getEditText
     * before Continue is tapped.
     */
    private void changePassword(String current, String next, String confirm) {
        View view = screen().getView();
        ((TextInputLayout) view.findViewById(R.id.up_txtCurrentPassword)).getEditText().setText(current);
        ((TextInputLayout) view.findViewById(R.id.up_txtNewPassword)).getEditText().setText(next);
        ((TextInputLayout) view.findViewById(R.id.up_txtConfirmPassword)).getEditText().setText(confirm);
        view.findViewById(R.id.up_btnContinue).performClick();
        idle(100);
    }

    @Test
    public void profileShowsTheHoldersDetails() throws Exception {
        StringBuilder shown = new StringBuilder();
        texts(openProfile().getView(), shown);
        // Each expected detail only has to appear somewhere in the collected text; the failure
        // message prints everything that was found.
        for (String expected : new String[]{"John", "Smith", "jsmith", "02079460000", "07700900123", "john.smith@example.com", "High Street"}) {
            assertTrue(expected + " in " + shown, shown.toString().contains(expected));
        }
    }

    private Bitmap avatar(View view) {
        // Reads the view's private mBitmap field by reflection; null means no picture has been set
        // on it.
        return ReflectionHelpers.getField(view, "mBitmap");
    }

    @Test
    public void photoFromTheLibraryIsUploadedAndComesBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tapping the tagged profile picture opens a list dialog, and item 1 starts the image
        // picker.
        openProfile().getView().findViewWithTag("PROFILE_TAG").performClick();
        ListView options = ((AlertDialog) latestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // A 40×40 red PNG is registered under a content URI, then returned as the picker's result
        // to the activity it started.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        JSONObject user = user();
        // Waits on the record captured just before; the assertion after it reads the record afresh
        // and needs non-empty base64 image data.
        idleUntil(() -> user.has("Photo"));
        assertTrue(user().getJSONObject("Photo").getString("ImgBase64").length() > 0);
        // The uploaded picture appears both in the side-menu avatar and, after reopening, on the
        // profile screen.
        assertTrue(avatar(home.findViewById(R.id.iv_home_nav_user)) != null);
        app.closeFragment(screen());
        showProfile();
        assertTrue(avatar(((ViewGroup) screen().getView().findViewWithTag("PROFILE_TAG")).getChildAt(0)) != null);

        // Deleting the cached image file before logging in again makes the next login fetch the
        // photo and write the file back.
        new File(home.getDir("imageDir", Context.MODE_PRIVATE), "UserImage_1001.png").delete(); // a new phone
        app.logout(false);
        home = logIn();
        idleUntil(() -> avatar(home.findViewById(R.id.iv_home_nav_user)) != null);
        assertTrue(new File(home.getDir("imageDir", Context.MODE_PRIVATE), "UserImage_1001.png").exists());
    }

    @Test
    public void changePassword() throws Exception {
        // A valid change shows the password-changed message and stores the new password in the
        // user's record.
        openProfile().getView().findViewById(R.id.up_btnChangePassword).performClick();
        idleUntil(() -> screen() instanceof ChangePasswordFragment);
        changePassword(PASSWORD, "NewSecret#1", "NewSecret#1");
        expectMessage(home.getString(R.string.COMMON_PASSWORD_CHANGED));
        assertEquals("NewSecret#1", user().getString("Password"));
    }

    @Test
    public void changePasswordChecks() throws Exception {
        openProfile().getView().findViewById(R.id.up_btnChangePassword).performClick();
        idleUntil(() -> screen() instanceof ChangePasswordFragment);
        // Each case is current, new and confirm password with the expected message: blank fields,
        // new equal to current, a confirmation that differs, and a wrong current password, whose
        // message is a literal.
        String[][] cases = {
                {"", "NewSecret#1", "NewSecret#1", home.getString(R.string.COMMON_BLANK_CURRENT_PASSWORD)},
                {PASSWORD, "", "NewSecret#1", home.getString(R.string.COMMON_BLANK_NEW_PASSWORD)},
                {PASSWORD, "NewSecret#1", "", home.getString(R.string.COMMON_BLANK_CONFIRM_PASSWORD)},
                {PASSWORD, PASSWORD, PASSWORD, home.getString(R.string.COMMON_MISMATCH_PASSWORDS_CURRENT_NEW)},
                {PASSWORD, "NewSecret#1", "NewSecret#2", home.getString(R.string.COMMON_MISMATCH_PASSWORDS)},
                {"Wrong#2024", "NewSecret#1", "NewSecret#1", "Your current password is incorrect."}};
        for (String[] c : cases) {
            changePassword(c[0], c[1], c[2]);
            expectMessage(c[3]);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // The stored password is unchanged after every rejected case.
        assertEquals(PASSWORD, user().getString("Password"));
    }
}
