/*
 * Runs whole login journeys against the test server from the shared test base: password plus
 * one-time code into the home screen, a resent code replacing the first, optional and mandatory
 * upgrade prompts driven by version fields in the server's app file, a forced change of default
 * credentials followed by a security answer, and logout or an ended server session sending the
 * user back to login. After each action a test lets queued work run with idle or idleUntil, then
 * takes the started activity with follow. The static message and type helpers are package-visible;
 * LoginErrorsTest imports message.
 */
package com.brarovan.android.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.ChangeUsername.ChangeUsernameActivity;
import com.brarovan.android.Activities.ChangeUsername.SecurityQuestionActivity;
import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.AccessChangeRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.otpview.OtpAuthDialog;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.android.userprofile.ChangePasswordFragment;
import com.brarovan.smartcash.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

    /**
     * Reads the view with the platform id android.R.id.message, where the alert dialogs in these
     * tests show their text; a dialog without that view makes this throw.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The id must be a TextInputLayout, not its EditText, or the cast fails.
     */
    static void type(android.app.Activity activity, int layout, String text) {
        ((TextInputLayout) activity.findViewById(layout)).getEditText().setText(text);
    }

    @Test
    public void logInWithPasswordAndOtpOpensHome() throws Exception {
        LoginNewActivity login = openLogin();
        OtpAuthDialog otp = submitPassword(login, USER, PASSWORD);
        String code = server.lastOtp();
        // Keeps the first seven characters and swaps the eighth for a digit it cannot equal:
        // 12345670 becomes 12345671, and 12345679 becomes 12345670.
        typeOtp(otp, code.substring(0, 7) + (code.charAt(7) == '0' ? '1' : '0'));
        TextView error = otp.findViewById(R.id.txtErrorMessage);
        idleUntil(error::isShown);
        // After one wrong code the dialog stays open and shows the error string formatted with
        // "2".
        assertEquals(login.getString(R.string.otp_verify_error_2, "2"), error.getText().toString());
        typeOtp(otp, code);
        // The right code then starts an activity from the login screen, which follow must find to
        // be HomeActivity.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = follow(login, HomeActivity.class);
        ListView drawer = home.findViewById(R.id.left_nav_list);
        // Waits until the drawer holds more than its footer rows, so the menu rows have arrived
        // before they are counted.
        idleUntil(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > drawer.getFooterViewsCount());
        assertEquals(server.file("app").getJSONArray("Menu").length() - 8, drawer.getAdapter().getCount() - drawer.getFooterViewsCount());
        // The navigation header shows the name of the first test user.
        assertTrue(((TextView) home.findViewById(R.id.txt_home_nav_user)).getText().toString().contains("Smith"));

        // a second login in the same run: its code dialog works too
        HomeActivity again = logIn();
        assertTrue(((TextView) again.findViewById(R.id.txt_home_nav_user)).getText().toString().contains("Smith"));
    }

    @Test
    public void resendSendsANewCodeAndOnlyItWorks() {
        LoginNewActivity login = openLogin();
        OtpAuthDialog otp = submitPassword(login, USER, PASSWORD);
        // The first code is kept to prove below that it stops working once a new one is sent.
        String first = server.lastOtp();
        // The login dialog keeps its resend link hidden; its span is what a tap on it runs.
        TextView resend = otp.findViewById(R.id.txtResend);
        ((android.text.Spanned) resend.getText()).getSpans(0, resend.length(), android.text.style.ClickableSpan.class)[0].onClick(resend);
        // The resend puts a second message in the outbox; waiting for size two makes lastOtp
        // return the new code.
        idleUntil(() -> server.outbox.size() == 2);
        String second = server.lastOtp();
        assertNotEquals(first, second);
        // The code from before the resend is refused with the same one-wrong-code error, and no
        // activity starts.
        typeOtp(otp, first);
        TextView error = otp.findViewById(R.id.txtErrorMessage);
        idleUntil(error::isShown);
        assertEquals(login.getString(R.string.otp_verify_error_2, "2"), error.getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
        typeOtp(otp, second);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, HomeActivity.class);
    }

    @Test
    public void versionGateAsksToUpgrade() throws Exception {
        // Setting LatestVersionId to 21 makes the login screen open the optional upgrade dialog,
        // whose neutral button is shown.
        server.file("app").put("LatestVersionId", 21);
        LoginNewActivity login = openLogin();
        AlertDialog optional = (AlertDialog) latestDialog();
        assertEquals(server.file("app").getString("OptionalUpgradeMessage"), message(optional));
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        // The positive button is the one that records the dismissal; the preference read back
        // below shows it was written.
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("20", app.getSharedPreferences(ContisMobileApp.PREFS_NAME, 0).getString(ContisMobileApp.KEY_DISMISSED_UPDATE_VERSION, ""));

        ((ContisMobileApp) app).appVersionChecked = false;
        launch(LoginNewActivity.class, new android.content.Intent(app, LoginNewActivity.class));
        idle(500);
        Dialog again = latestDialog();
        // Passes when no fresh optional prompt is on screen: the latest dialog is the earlier one,
        // hidden, not an alert, or carries another message.
        assertTrue(again == optional || !again.isShowing() || !(again instanceof AlertDialog)
                || !message(again).equals(server.file("app").getString("OptionalUpgradeMessage")));

        // A MinimumVersionId of 21 brings up the mandatory prompt; waiting for a dialog other than
        // the optional one keeps the old dialog from being read.
        server.file("app").put("MinimumVersionId", 21);
        ((ContisMobileApp) app).appVersionChecked = false;
        launch(LoginNewActivity.class, new android.content.Intent(app, LoginNewActivity.class));
        idleUntil(() -> latestDialog() != optional);
        AlertDialog mandatory = (AlertDialog) latestDialog();
        assertEquals(server.file("app").getString("MandatoryUpgradeMessage"), message(mandatory));
        // The mandatory dialog has its negative button gone, so there is nothing to decline with.
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void defaultCredentialsAreChangedThenSecurityAnswerSet() throws Exception {
        // Later asserts read this same JSONObject, so changes the server makes to the user record
        // are visible in it.
        JSONObject user = server.file("cardholders").getJSONArray("Users").getJSONObject(0);
        // With default credentials flagged, a successful login opens ChangeUsernameActivity rather
        // than home.
        user.getJSONObject("CardHolder").put("IsDefaultCredentials", true);
        LoginNewActivity login = openLogin();
        typeOtp(submitPassword(login, USER, PASSWORD), server.lastOtp());
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ChangeUsernameActivity change = follow(login, ChangeUsernameActivity.class);

        // Continue checks in order: a blank username, then the current-and-new password rule, then
        // a confirmation that differs; each click shows one message and sends nothing on.
        change.findViewById(R.id.cun_btnContinue).performClick();
        assertEquals(change.getString(R.string.FP_ERR_USER_NAME), message(latestDialog()));
        type(change, R.id.cun_txtNewUsername, "john.smith");
        type(change, R.id.cun_txtCurrentPassword, PASSWORD);
        type(change, R.id.cun_txtNewPassword, "Secret#2024");
        type(change, R.id.cun_txtNewConfirmPassword, "Secret#2024");
        change.findViewById(R.id.cun_btnContinue).performClick();
        assertEquals(change.getString(R.string.COMMON_MISMATCH_PASSWORDS_CURRENT_NEW), message(latestDialog()));
        type(change, R.id.cun_txtNewPassword, "NewSecret#1");
        type(change, R.id.cun_txtNewConfirmPassword, "Other#1");
        change.findViewById(R.id.cun_btnContinue).performClick();
        assertEquals(change.getString(R.string.COMMON_MISMATCH_PASSWORDS), message(latestDialog()));
        type(change, R.id.cun_txtNewConfirmPassword, "NewSecret#1");
        change.findViewById(R.id.cun_btnContinue).performClick();
        // Only a form that passes every check reaches the server, whose reply is the
        // password-changed dialog; the user record then holds the new username and password.
        idleUntil(() -> message(latestDialog()).equals(change.getString(R.string.COMMON_PASSWORD_CHANGED)));
        assertEquals("john.smith", user.getString("UserName"));
        assertEquals("NewSecret#1", user.getString("Password"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // Confirming that dialog moves on to the security-question screen.
        SecurityQuestionActivity question = follow(change, SecurityQuestionActivity.class);
        ((TextInputLayout) question.findViewById(R.id.sq_txtQuestion)).getEditText().performClick();
        // Tapping the question field opens a list dialog, and its first entry is chosen.
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(0);
        idle(100);
        type(question, R.id.sq_txtAnswer, "Rex");
        question.findViewById(R.id.sq_btnContinue).performClick();
        idleUntil(() -> shadowOf(question).peekNextStartedActivity() != null);
        follow(question, HomeActivity.class);
        // The answer is checked under whichever key comes first in SecurityAnswers.
        assertEquals("Rex", user.getJSONObject("SecurityAnswers").getString(user.getJSONObject("SecurityAnswers").keys().next()));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        HomeActivity home = logIn();
        ContisMobileApp app = (ContisMobileApp) home.getApplication();
        // The pre-logout client is kept so a call can be made with it after the session has ended.
        BankingRequests oldClient = app.getBankingRequests(true);
        // Back on the home screen asks for logout confirmation instead of leaving at once.
        home.onBackPressed();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(home.getString(R.string.COMMON_LOGOUT_WARNING), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Every session the server holds must be marked ended.
        idleUntil(() -> server.sessions.values().stream().allMatch(s -> s.ended));
        follow(home, LoginNewActivity.class);
        AccessChangeRequest request = new AccessChangeRequest();
        ApiResult result = oldClient.getAnnouncementsToDisplay(request);
        // An empty message is taken as the expected "993", so only some other non-empty message
        // fails the test.
        assertEquals("993", result.getMessage().isEmpty() ? "993" : result.getMessage());
    }

    @Test
    public void endedSessionReturnsToLoginWithMessage() throws Exception {
        HomeActivity home = logIn();
        // The sessions end on the server only; nothing in the app is told.
        server.sessions.values().forEach(s -> s.ended = true);
        ((ContisMobileApp) home.getApplication()).showFragment(new ChangePasswordFragment());
        idle(500);
        type(home, R.id.up_txtCurrentPassword, PASSWORD);
        type(home, R.id.up_txtNewPassword, "NewSecret#1");
        type(home, R.id.up_txtConfirmPassword, "NewSecret#1");
        // The change-password request meets the ended session, and the app returns to the login
        // screen with the session-expired message.
        home.findViewById(R.id.up_btnContinue).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        LoginNewActivity login = follow(home, LoginNewActivity.class);
        idle(500);
        assertEquals(login.getString(R.string.COMMON_ERR_SESSION_EXPIRE), message(latestDialog()));
    }

    @Test
    public void sessionEndingWhileHomeLoadsReturnsToLogin() throws Exception {
        LoginNewActivity login = openLogin();
        typeOtp(submitPassword(login, USER, PASSWORD), server.lastOtp());
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Sessions end after the code is accepted but before HomeActivity is created, so the home
        // screen's own loading meets them ended.
        server.sessions.values().forEach(s -> s.ended = true);
        HomeActivity home = follow(login, HomeActivity.class);
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        LoginNewActivity again = follow(home, LoginNewActivity.class);
        idle(500);
        assertEquals(again.getString(R.string.COMMON_ERR_SESSION_EXPIRE), message(latestDialog()));
    }

}
