/*
 * Shared test helper: starts the bank server stand-in on a free port with fresh data, points the
 * app at it, and drives activities the way Android's activity manager would.
 */
package com.brarovan.android.testsupport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.design.widget.TextInputLayout;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.IntroductionView.FirstLaunchPrefs;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.otpview.OtpAuthDialog;
import com.brarovan.smartcash.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BankServer;

import static org.robolectric.Shadows.shadowOf;

public abstract class AppTestSupport {
    protected BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start();
        System.setProperty("cardapi.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("cardapi.url");
    }

    /** Runs the main looper, with real time for background tasks, until the condition holds (10 s at most). */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) {
        idleUntil(10_000, condition);
    }

    private static void idleUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates, starts, resumes and shows the activity the intent names, as Android would. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity that the given one asked to start, asserting its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible text views in this view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The newest dialog of this type that is showing, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    /** Opens the screen's account picker and picks the account at this position. */
    protected static void pickAccount(android.support.v4.app.Fragment screen, int position) {
        screen.getView().findViewById(R.id.account_selection_view).performClick();
        shadowOf(((android.support.v7.app.AlertDialog) latestDialog()).getListView()).performItemClick(position);
    }

    /** Play services' own "not supported" dialog where it shows, or null. */
    private static AlertDialog playServicesDialog() {
        Application app = RuntimeEnvironment.getApplication();
        String text = app.getString(com.google.android.gms.base.R.string.common_google_play_services_unsupported_text, app.getString(R.string.app_name));
        AlertDialog dialog = shown(AlertDialog.class);
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message != null && text.contentEquals(message.getText()) ? dialog : null;
    }

    /**
     * Waits for a one-time code dialog of this type and returns the newest that shows. This host has no Play
     * services: their own dialog shows over each code dialog, and is answered OK as a user would.
     */
    protected static <T extends Dialog> T otpDialog(Class<T> type) {
        idleUntil(() -> shown(type) != null);
        idleUntil(1000, () -> playServicesDialog() != null);
        AlertDialog play = playServicesDialog();
        if (play != null) {
            play.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
        }
        return shown(type);
    }

    /** The login screen as a later start of the app shows it, with the phone-state permission granted. */
    protected LoginNewActivity openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new FirstLaunchPrefs(app).setFirstTimeLaunch(false);
        LoginNewActivity login = launch(LoginNewActivity.class, new Intent(app, LoginNewActivity.class));
        idle(500);
        return login;
    }

    /** Types the username and password and taps Login; returns the OTP dialog that opens. */
    protected OtpAuthDialog submitPassword(LoginNewActivity login, String user, String password) {
        ((TextInputLayout) login.findViewById(R.id.login_txtUsername)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.login_txtPassword)).getEditText().setText(password);
        Dialog before = latestDialog();
        login.findViewById(R.id.login_btnLogin).performClick();
        idleUntil(() -> latestDialog() != before && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog));
        return latestDialog() instanceof OtpAuthDialog || playServicesDialog() != null ? otpDialog(OtpAuthDialog.class) : null;
    }

    /** Types the code into the OTP view's boxes, one digit each. */
    protected static void typeOtp(Dialog dialog, String code) {
        int[] boxes = {R.id.otp_one_edit_text, R.id.otp_two_edit_text, R.id.otp_three_edit_text, R.id.otp_four_edit_text,
                R.id.otp_five_edit_text, R.id.otp_six_edit_text, R.id.otp_seven_edit_text, R.id.otp_eight_edit_text};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        idle(100);
    }

    /** Logs the data's user in through the login screen and the OTP dialog; returns HomeActivity. */
    protected HomeActivity logIn() {
        return logIn(openLogin(), USER, PASSWORD);
    }

    /** Logs this user in on the login screen that is open. */
    protected HomeActivity logIn(LoginNewActivity login, String user, String password) {
        OtpAuthDialog otp = submitPassword(login, user, password);
        typeOtp(otp, server.lastOtp());
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = follow(login, HomeActivity.class);
        ListView drawer = home.findViewById(R.id.left_nav_list);
        idleUntil(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > drawer.getFooterViewsCount());
        idleUntil(() -> !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
        // the dashboard's recent transactions have loaded (no task of it is still running)
        ContisMobileApp app = (ContisMobileApp) RuntimeEnvironment.getApplication();
        idleUntil(() -> app.getSelectedAccount() != null && app.getCachedTransactions(app.getSelectedAccount()) != null);
        return home;
    }

    protected static final String USER = "jsmith", PASSWORD = "Secret#2024";
}
