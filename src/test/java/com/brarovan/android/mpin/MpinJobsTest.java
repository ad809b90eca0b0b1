/*
 * Covers the quick-access side of login against the test server: registering an mPIN with username
 * and password or with card details, logging in by mPIN plus one-time code, enrolling and using a
 * fingerprint through Robolectric's fingerprint shadow, replacing a forgotten mPIN, and the
 * forgotten username or password journey from security question to e-mailed link to new password.
 * Tests are built from private steps that chain screens: each step acts on one activity, waits
 * with idle or idleUntil, then uses follow to take the activity it started and hands it on.
 * Assertions read both the screens and the JSON files on the server, whose first user is the
 * account every test works on.
 */
package com.brarovan.android.mpin;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep1;
import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep2;
import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep3;
import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep4;
import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.Activities.SplashActivity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationCardStep1Activity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationCardStep2Activity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationChoiceActivity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationIBActivity;
import com.brarovan.android.Activities.mPIN.mPinRegistrationMPINActivity;
import com.brarovan.android.IntroductionView.FirstLaunchPrefs;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.otpview.OtpAuthDialog;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MpinJobsTest extends AppTestSupport {
    /**
     * The five mPIN boxes on the login screen's quick-access tab, in typing order; typeDigits
     * fills them by index.
     */
    private static final int[] LOGIN_MPIN = {R.id.login_txtmPIN1, R.id.login_txtmPIN2, R.id.login_txtmPIN3, R.id.login_txtmPIN4, R.id.login_txtmPIN5};
    /**
     * The registration screen's new-mPIN boxes, filled before the confirmation boxes.
     */
    private static final int[] NEW_MPIN = {R.id.mpin_txtmPIN1, R.id.mpin_txtmPIN2, R.id.mpin_txtmPIN3, R.id.mpin_txtmPIN4, R.id.mpin_txtmPIN5};
    /**
     * A full confirmation that differs from the new mPIN brings up the not-matched message with no
     * button press.
     */
    private static final int[] CONFIRM_MPIN = {R.id.mpin_txtConfirmMPIN1, R.id.mpin_txtConfirmMPIN2, R.id.mpin_txtConfirmMPIN3,
            R.id.mpin_txtConfirmMPIN4, R.id.mpin_txtConfirmMPIN5};
    /**
     * CARD is the number step 2 shows masked, with its first six and last four digits visible;
     * ATM_PIN is accepted by card registration, while 1111 is refused.
     */
    private static final String CARD = "4658581234567890", ATM_PIN = "2468";

    /**
     * The application under test, cast to reach its login, saved-credential and version-check
     * state.
     */
    private final ContisMobileApp app = (ContisMobileApp) RuntimeEnvironment.getApplication();

    @Before
    public void deviceKeyStore() {
        // Installed before every test and removed after each by removeKeyStore, which JUnit runs
        // whether the test passes or fails.
        TestKeyStore.install();
    }

    @After
    public void removeKeyStore() {
        TestKeyStore.uninstall();
    }

    // ---- mPIN registration ----

    @Test
    public void registerMpinWithInternetBankingCredentials() throws Exception {
        // Registers 13579 by the username-and-password route and comes back to the login screen.
        LoginNewActivity login = registerWithCredentials(loginScreen(), "13579", false);
        // After registration the login screen shows its mPIN section and the holder's name.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_lnrMPinLogin).getVisibility());
        assertEquals("John Smith", text(login, R.id.login_lblUsername));
        assertEquals("13579", user().getString("MPin"));
        // The app keeps the registration id that the server stored in the user record.
        assertEquals(user().getInt("MPinRegistrationID"), (int) app.getMpinRegistrationId());
    }

    @Test
    public void internetBankingRegistrationChecks() throws Exception {
        mPinRegistrationChoiceActivity choice = choice(loginScreen());
        // With neither option touched, continue leads to the internet-banking route, which
        // registerFromChoice also relies on.
        click(choice, R.id.mpin_reg_btn_continue);
        mPinRegistrationIBActivity ib = follow(choice, mPinRegistrationIBActivity.class);
        click(ib, R.id.mpin_reg_ib_btn_continue);
        expectMessage(ib.getString(R.string.MPIN_ERR_USERNAME));
        type(ib, R.id.mpin_reg_ib_txtUsername, USER);
        click(ib, R.id.mpin_reg_ib_btn_continue);
        expectMessage(ib.getString(R.string.MPIN_ERR_PASSWORD));
        // A wrong password still reaches the mPIN screen; it is only refused when the mPIN is
        // finally submitted, below.
        type(ib, R.id.mpin_reg_ib_txtPassword, "wrong");
        click(ib, R.id.mpin_reg_ib_btn_continue);
        mPinRegistrationMPINActivity screen = follow(ib, mPinRegistrationMPINActivity.class);

        typeDigits(screen, NEW_MPIN, "135");
        click(screen, R.id.mpin_reg_btn_continue);
        expectMessage(screen.getString(R.string.MPIN_ERR_MPIN_LENGTH));
        // Five consecutive digits, rising or falling, are rejected as soon as the fifth box is
        // filled, with no button press; after OK the boxes are emptied, shown by the first.
        for (String sequence : new String[]{"34567", "76543"}) {
            typeDigits(screen, NEW_MPIN, sequence);
            expectMessage(screen.getString(R.string.MPIN_LBL_INVALID_MPIN));
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("", text(screen, R.id.mpin_txtmPIN1));
        }
        typeDigits(screen, NEW_MPIN, "13579");
        typeDigits(screen, CONFIRM_MPIN, "13570");
        expectMessage(screen.getString(R.string.MPIN_LBL_MPIN_NOT_MATCHED));
        typeDigits(screen, CONFIRM_MPIN, "13579");
        click(screen, R.id.mpin_reg_btn_continue);
        // The username and password are checked only at this point, and the refusal leaves MPin
        // empty in the user record.
        expectMessage("The username or password you entered is incorrect.");
        assertEquals("", user().getString("MPin"));
    }

    @Test
    public void registerMpinWithCardDetails() throws Exception {
        // An empty userName makes cardStep2 take the account-number route.
        mPinRegistrationCardStep2Activity step2 = cardStep2(loginScreen(), "");
        assertEquals("465858******7890", ((TextInputLayout) step2.findViewById(R.id.mpin_reg_card2_spnCardNo)).getEditText().getText().toString());
        // chooseExpiry picks August 2029 from the month list and the year list that follows it.
        chooseExpiry(step2, R.id.mpin_reg_card2_spnExpiryMonth);
        type(step2, R.id.mpin_reg_card2_txtATMPIN, ATM_PIN);
        click(step2, R.id.mpin_reg_card_btn_continue);
        idleUntil(() -> shadowOf(step2).peekNextStartedActivity() != null);
        // A correct ATM PIN leads to the mPIN screen, where chooseMpin finishes with the
        // registration-success message.
        LoginNewActivity login = chooseMpin(follow(step2, mPinRegistrationMPINActivity.class), "24680", R.string.MPIN_MPIN_REG_SUCCESS);
        assertEquals("John Smith", text(login, R.id.login_lblUsername));
        assertEquals("24680", user().getString("MPin"));
    }

    @Test
    public void cardRegistrationChecks() throws Exception {
        LoginNewActivity login = loginScreen();
        mPinRegistrationChoiceActivity choice = choice(login);
        // Selecting the card option before continue sends the choice screen to card step 1 rather
        // than internet banking.
        click(choice, R.id.mpin_reg_card);
        click(choice, R.id.mpin_reg_btn_continue);
        mPinRegistrationCardStep1Activity step1 = follow(choice, mPinRegistrationCardStep1Activity.class);
        click(step1, R.id.mpin_reg_card_btn_continue);
        expectMessage(step1.getString(R.string.MPIN_ERR_USERNAME));
        type(step1, R.id.mpin_reg_card_txtUsername, USER);
        // Month 0 is January in DatePickerDialog; with 1 January 1981, unlike the 1 January 1980
        // that cardStep2 uses, no cards are found for the user.
        pickDate(step1, R.id.mpin_reg_card_txtDOB, 1981, 0, 1);
        click(step1, R.id.mpin_reg_card_btn_continue);
        expectMessage(step1.getString(R.string.MPIN_ERR_NO_CARDS));

        // A second pass through the choice screen, now by username, reaches step 2.
        mPinRegistrationCardStep2Activity step2 = cardStep2(login, USER);
        chooseExpiry(step2, R.id.mpin_reg_card2_spnExpiryMonth);
        // With the expiry chosen but no ATM PIN, step 2 refuses and starts nothing.
        click(step2, R.id.mpin_reg_card_btn_continue);
        expectMessage(step2.getString(R.string.MPIN_ERR_ATM_PIN));
        // A wrong ATM PIN is not refused at step 2; the refusal comes only when the new mPIN is
        // submitted.
        type(step2, R.id.mpin_reg_card2_txtATMPIN, "1111");
        click(step2, R.id.mpin_reg_card_btn_continue);
        idleUntil(() -> shadowOf(step2).peekNextStartedActivity() != null);
        mPinRegistrationMPINActivity screen = follow(step2, mPinRegistrationMPINActivity.class);
        typeDigits(screen, NEW_MPIN, "24680");
        typeDigits(screen, CONFIRM_MPIN, "24680");
        click(screen, R.id.mpin_reg_btn_continue);
        expectMessage("The card details or ATM PIN you entered are incorrect.");
    }

    // ---- mPIN and fingerprint login ----

    @Test
    public void logInWithMpinAndOtp() {
        LoginNewActivity login = registerWithCredentials(loginScreen(), "13579", false);
        logInWithMpin(login, "13579");
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void mpinLoginChecks() {
        LoginNewActivity login = loginScreen();
        click(login, R.id.login_tabQuickAccess);
        click(login, R.id.login_btnMPinLogin);
        // With no mPIN registered, quick-access login is refused, and OK on that message opens the
        // registration choice screen.
        expectMessage(login.getString(R.string.LOGIN_ERR_MPIN_NOT_REGISTER));
        answer(DialogInterface.BUTTON_POSITIVE);
        login = registerFromChoice(follow(login, mPinRegistrationChoiceActivity.class), "13579", R.string.MPIN_MPIN_REG_SUCCESS);

        // A wrong mPIN is refused, the boxes are cleared (the fifth is checked) and the app stays
        // logged out.
        typeDigits(login, LOGIN_MPIN, "97531");
        click(login, R.id.login_btnMPinLogin);
        expectMessage("The mPIN you entered is incorrect.");
        assertEquals("", text(login, R.id.login_txtmPIN5));
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void enrolFingerprintAfterMpinLoginThenLogInWithIt() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        // The sensor reports no enrolled finger during registration, then one before the mPIN
        // login that offers fingerprint enrolment.
        sensor.setHasEnrolledFingerprints(false);
        LoginNewActivity registered = registerWithCredentials(loginScreen(), "13579", false);
        sensor.setHasEnrolledFingerprints(true);
        enrolAfterMpinLogin(registered, sensor);

        // The session count beforehand lets the test prove that the fingerprint login opens
        // exactly one new server session.
        int sessions = server.sessions.size();
        LoginNewActivity login = openLogin();
        idleUntil(() -> fingerprintStatus() != null);
        // The fingerprint sheet opens by itself on the login screen; it is cancelled here and
        // reopened through the fingerprint icon.
        latestDialog().findViewById(R.id.cancel_button).performClick();
        idle(100);
        click(login, R.id.login_imgFingerPrint);
        idleUntil(() -> fingerprintStatus() != null);
        // A successful touch logs in with the mPIN saved at enrolment, and the app ends up holding
        // the new session's id.
        sensor.authenticationSucceeds();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(sessions + 1, server.sessions.size());
        assertTrue(server.sessions.containsKey(app.getSessionId()));
    }

    @Test
    public void fingerprintChecks() throws Exception {
        ShadowFingerprintManager sensor = fingerprintSensor();
        sensor.setHasEnrolledFingerprints(false);
        LoginNewActivity login = registerWithCredentials(loginScreen(), "13579", false);
        // Tapping the fingerprint icon while no finger is enrolled gives the not-enrolled message.
        click(login, R.id.login_imgFingerPrint);
        expectMessage(login.getString(R.string.LOGIN_ERR_TOUCHID_IS_NOT_ENTOLLED));
        answer(DialogInterface.BUTTON_POSITIVE);
        sensor.setHasEnrolledFingerprints(true);
        enrolAfterMpinLogin(login, sensor);

        user().put("MPin", "86420"); // changed elsewhere since the fingerprint was enrolled
        openLogin();
        // The new login screen opens the fingerprint sheet by itself, as in the previous test.
        idleUntil(() -> fingerprintStatus() != null);
        // A failed touch only changes the sheet's status line; the success that follows sends the
        // saved mPIN, which no longer matches, and OK on the mPIN-changed message clears the saved
        // credentials and remembered name.
        sensor.authenticationFails();
        assertEquals(login.getString(R.string.LOGIN_ERR_FINGERPRINT_NOT_RECOGNIZED), fingerprintStatus());
        sensor.authenticationSucceeds();
        expectMessage(login.getString(R.string.LOGIN_ERR_MPIN_CHANGED, login.getString(R.string.app_name)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.hasSavedCredentials());
        assertFalse(app.hasRememberedName());
    }

    @Test
    public void forgotMpinReplacesTheOldOne() {
        LoginNewActivity login = registerWithCredentials(loginScreen(), "13579", false);
        // The forgot-mPIN button registers 24680 over 13579 with the forgot-success message; the
        // old mPIN is then refused and the new one logs in.
        login = registerWithCredentials(login, "24680", true);
        typeDigits(login, LOGIN_MPIN, "13579");
        click(login, R.id.login_btnMPinLogin);
        expectMessage("The mPIN you entered is incorrect.");
        answer(DialogInterface.BUTTON_POSITIVE);
        logInWithMpin(login, "24680");
    }

    // ---- forgotten username or password ----

    @Test
    public void forgotUsernameOrPasswordEmailsAResetLink() throws Exception {
        // Step 1 by username with a 1 January 1980 birth date reaches the security question.
        ForgotPWDStep2 step2 = securityQuestion(USER, "");
        assertEquals("* Pet’s name", text(step2, R.id.forgot_step2_lblQuestion));
        ((EditText) step2.findViewById(R.id.forgot_step2_txtAnswer)).setText("Rex");
        click(step2, R.id.forgot_step2_btnContinue);
        // A matching answer adds one message to the server's Outbox, addressed to the user, whose
        // link carries loginID and the ChangePasswordToken now stored in the user record.
        expectMessage(step2.getString(R.string.FP_MSG_THANK_YOU));
        JSONArray outbox = server.file("cardholders").getJSONArray("Outbox");
        assertEquals(1, outbox.length());
        assertEquals("john.smith@example.com", outbox.getJSONObject(0).getString("To"));
        assertEquals("smartcash://loginID=3001&token=" + user().getString("ChangePasswordToken"), outbox.getJSONObject(0).getString("Link"));
        answer(DialogInterface.BUTTON_POSITIVE);
        follow(step2, LoginNewActivity.class);
    }

    @Test
    public void forgotUsernameOrPasswordChecks() throws Exception {
        ForgotPWDStep1 step1 = forgotPassword(loginScreen());
        click(step1, R.id.forgot_step1_btnContinue);
        // With neither username nor card number, step 1 refuses.
        expectMessage(step1.getString(R.string.FP_ERR_ENTER_UN_OR_LCN));

        // The card-number route reaches step 2 as well; a blank answer and then a wrong one are
        // both refused, and nothing is e-mailed.
        ForgotPWDStep2 step2 = securityQuestion("", CARD);
        click(step2, R.id.forgot_step2_btnContinue);
        expectMessage(step2.getString(R.string.FP_BLANK_SECURITY_ANSWER));
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) step2.findViewById(R.id.forgot_step2_txtAnswer)).setText("Max");
        click(step2, R.id.forgot_step2_btnContinue);
        expectMessage("The answer you entered does not match our records.");
        assertEquals(0, server.file("cardholders").getJSONArray("Outbox").length());
    }

    @Test
    public void resetPasswordFromTheEmailLink() throws Exception {
        // resetLink answers in lower case, which the server accepts just as it accepts the
        // capitalised answer above.
        String link = resetLink();
        user().put("IsAutoUserName", true); // a generated username: the link asks for a new one
        new FirstLaunchPrefs(app).setFirstTimeLaunch(false);
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle(2600);
        // follow goes from Splash, opened by the link's VIEW intent, through the login screen to
        // step 3.
        ForgotPWDStep4 step4 = cardCheck(follow(follow(splash, LoginNewActivity.class), ForgotPWDStep3.class));
        // Because IsAutoUserName is set, step 4 shows a username field, and the name typed there
        // replaces the old one.
        assertEquals(View.VISIBLE, step4.findViewById(R.id.forgot_step4_txtUsername).getVisibility());
        type(step4, R.id.forgot_step4_txtUsername, "johnsmith");
        type(step4, R.id.forgot_step4_txtNewPassword, "NewSecret#25");
        type(step4, R.id.forgot_step4_txtNewConfirmPassword, "NewSecret#25");
        click(step4, R.id.forgot_step4_btnContinue);
        expectMessage(step4.getString(R.string.FP_LBL_THANK_YOU));
        answer(DialogInterface.BUTTON_POSITIVE);

        LoginNewActivity login = follow(step4, LoginNewActivity.class);
        type(login, R.id.login_txtUsername, USER);
        type(login, R.id.login_txtPassword, PASSWORD);
        // The old username and password are refused, while the new pair yields the code dialog.
        click(login, R.id.login_btnLogin);
        expectMessage("The username or password you entered is incorrect.");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(submitPassword(login, "johnsmith", "NewSecret#25"));
    }

    @Test
    public void resetPasswordChecks() throws Exception {
        String link = resetLink();
        // resetScreen starts the login screen with the link's values as extras, as Splash would.
        ForgotPWDStep3 step3 = resetScreen(link);
        click(step3, R.id.forgot_step3_btnContinue);
        expectMessage(step3.getString(R.string.FP_BLANK_CARD_NUMBER));
        answer(DialogInterface.BUTTON_POSITIVE);
        ForgotPWDStep4 step4 = cardCheck(step3);
        // Without IsAutoUserName the username field is gone.
        assertEquals(View.GONE, step4.findViewById(R.id.forgot_step4_txtUsername).getVisibility());
        type(step4, R.id.forgot_step4_txtNewPassword, "NewSecret#25");
        type(step4, R.id.forgot_step4_txtNewConfirmPassword, "NewSecret#26");
        click(step4, R.id.forgot_step4_btnContinue);
        expectMessage(step4.getString(R.string.FP_ERR_PASSWORD_NOT_MATCHED));
        answer(DialogInterface.BUTTON_POSITIVE);
        type(step4, R.id.forgot_step4_txtNewConfirmPassword, "NewSecret#25");
        click(step4, R.id.forgot_step4_btnContinue);
        expectMessage(step4.getString(R.string.FP_LBL_THANK_YOU));
        // The confirmed password is written to the user record.
        assertEquals("NewSecret#25", user().getString("Password"));

        // The same link a second time passes the card check but is refused as expired or used.
        ForgotPWDStep3 again = resetScreen(link);
        fillCardDetails(again);
        click(again, R.id.forgot_step3_btnContinue);
        expectMessage("This link has expired or has already been used.");
    }

    // ---- steps shared by the tests ----

    /** The login screen once its version check has answered. */
    private LoginNewActivity loginScreen() {
        LoginNewActivity login = openLogin();
        idleUntil(() -> app.appVersionChecked);
        return login;
    }

    /** The quick-access tab's registration button: the choice of how to register. */
    private static mPinRegistrationChoiceActivity choice(LoginNewActivity login) {
        click(login, R.id.login_tabQuickAccess);
        // The choice screen opens from the registration button on the quick-access tab.
        click(login, R.id.login_btnQuickRegister);
        return follow(login, mPinRegistrationChoiceActivity.class);
    }

    private static ForgotPWDStep1 forgotPassword(LoginNewActivity login) {
        click(login, R.id.login_btnForgotPWD);
        return follow(login, ForgotPWDStep1.class);
    }

    /** From the login screen, registers an mPIN (or a new one, when forgotten) with the username and password. */
    private LoginNewActivity registerWithCredentials(LoginNewActivity login, String mpin, boolean forgot) {
        click(login, R.id.login_tabQuickAccess);
        // forgot decides both the button tapped and the success string that chooseMpin waits for.
        click(login, forgot ? R.id.login_btnForgotMPIN : R.id.login_btnQuickRegister);
        return registerFromChoice(follow(login, mPinRegistrationChoiceActivity.class), mpin,
                forgot ? R.string.MPIN_MPIN_FORGOT_SUCCESS : R.string.MPIN_MPIN_REG_SUCCESS);
    }

    private LoginNewActivity registerFromChoice(mPinRegistrationChoiceActivity choice, String mpin, int success) {
        click(choice, R.id.mpin_reg_btn_continue);
        mPinRegistrationIBActivity ib = follow(choice, mPinRegistrationIBActivity.class);
        type(ib, R.id.mpin_reg_ib_txtUsername, USER);
        type(ib, R.id.mpin_reg_ib_txtPassword, PASSWORD);
        click(ib, R.id.mpin_reg_ib_btn_continue);
        return chooseMpin(follow(ib, mPinRegistrationMPINActivity.class), mpin, success);
    }

    /** Enters and confirms the new mPIN, accepts the success message and returns the login screen. */
    private LoginNewActivity chooseMpin(mPinRegistrationMPINActivity screen, String mpin, int success) {
        typeDigits(screen, NEW_MPIN, mpin);
        typeDigits(screen, CONFIRM_MPIN, mpin);
        click(screen, R.id.mpin_reg_btn_continue);
        // Waiting for the given success string makes a refusal fail this step rather than go on.
        expectMessage(screen.getString(success));
        answer(DialogInterface.BUTTON_POSITIVE);
        return follow(screen, LoginNewActivity.class);
    }

    /** Card registration up to the card's step 2: the holder (username or account number) and date of birth. */
    private mPinRegistrationCardStep2Activity cardStep2(LoginNewActivity login, String userName) {
        mPinRegistrationChoiceActivity choice = choice(login);
        click(choice, R.id.mpin_reg_card);
        click(choice, R.id.mpin_reg_btn_continue);
        mPinRegistrationCardStep1Activity step1 = follow(choice, mPinRegistrationCardStep1Activity.class);
        // An empty userName selects the account-number field, filled with a fixed number, instead
        // of the username field.
        if (userName.isEmpty()) type(step1, R.id.mpin_reg_card_txtAccountNumber, "12345678");
        else type(step1, R.id.mpin_reg_card_txtUsername, userName);
        // Month 0 is January, so this is 1 January 1980, the date the step-2 route accepts for
        // this user.
        pickDate(step1, R.id.mpin_reg_card_txtDOB, 1980, 0, 1);
        click(step1, R.id.mpin_reg_card_btn_continue);
        // Step 2 is started only after queued work runs, so the test waits for it instead of
        // following at once.
        idleUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        return follow(step1, mPinRegistrationCardStep2Activity.class);
    }

    /** Picks the card's expiry (August 2029) from the month list and the year list that follows it. */
    private static void chooseExpiry(Activity screen, int monthField) {
        ((TextInputLayout) screen.findViewById(monthField)).getEditText().performClick();
        // Index 7 is the eighth month, August; the year's index is looked up in
        // AppUtils.getYearRange so it does not depend on where 2029 sits in that list.
        pick(7);
        pick(AppUtils.getYearRange().indexOf("2029"));
    }

    /** Types the mPIN on the quick-access tab, then the one-time code; asserts HomeActivity opens. */
    private void logInWithMpin(LoginNewActivity login, String mpin) {
        typeDigits(login, LOGIN_MPIN, mpin);
        click(login, R.id.login_btnMPinLogin);
        // The mPIN login brings up the code dialog, and the newest code from the server is typed
        // into it.
        typeOtp(otpDialog(OtpAuthDialog.class), server.lastOtp());
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A fingerprint sensor with a finger enrolled, for an app allowed to use it. */
    private ShadowFingerprintManager fingerprintSensor() {
        // Grants USE_FINGERPRINT and marks the hardware present; tests switch enrolment off and on
        // afterwards as they need.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        return sensor;
    }

    /** mPIN login, then yes to the fingerprint offer, agree to the terms and touch the sensor. */
    private void enrolAfterMpinLogin(LoginNewActivity login, ShadowFingerprintManager sensor) {
        typeDigits(login, LOGIN_MPIN, "13579");
        click(login, R.id.login_btnMPinLogin);
        typeOtp(otpDialog(OtpAuthDialog.class), server.lastOtp());
        // After the code, the app offers fingerprint enrolment; yes opens a terms dialog whose
        // agree button leads to the sensor sheet.
        expectMessage(login.getString(R.string.LOGIN_LBL_REG_TOUCH_ID));
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.btnAgree) != null);
        latestDialog().findViewById(R.id.btnAgree).performClick();
        idleUntil(() -> fingerprintStatus() != null);
        // The touch saves the mPIN as the app's credentials; since 13579 is hard-coded, this step
        // works only after that mPIN was registered.
        sensor.authenticationSucceeds();
        expectMessage(login.getString(R.string.LOGIN_LBL_REG_TOUCH_ID_SUCCESS));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13579", app.getSavedCredentials());
    }

    /** The status line of the fingerprint sheet on screen, or null. */
    private static String fingerprintStatus() {
        Dialog dialog = latestDialog();
        // Null while no dialog is showing or it has no status view, so idleUntil can poll it
        // safely before the sheet appears.
        TextView status = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.fingerprint_status);
        return status == null ? null : status.getText().toString();
    }

    /** Forgot username/password, step 1 with a username or a card number: returns the security-question screen. */
    private ForgotPWDStep2 securityQuestion(String userName, String card) {
        ForgotPWDStep1 step1 = forgotPassword(loginScreen());
        // Both fields are always typed; the empty one stays blank, which chooses the route.
        type(step1, R.id.forgot_step1_txtUsername, userName);
        type(step1, R.id.forgot_step1_txtAccountNumber, card);
        pickDate(step1, R.id.forgot_step1_txtDOB, 1980, 0, 1);
        click(step1, R.id.forgot_step1_btnContinue);
        idleUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        return follow(step1, ForgotPWDStep2.class);
    }

    /** Asks for the reset e-mail and returns its link. */
    private String resetLink() throws Exception {
        ForgotPWDStep2 step2 = securityQuestion(USER, "");
        ((EditText) step2.findViewById(R.id.forgot_step2_txtAnswer)).setText("rex");
        click(step2, R.id.forgot_step2_btnContinue);
        expectMessage(step2.getString(R.string.FP_MSG_THANK_YOU));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginNewActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        JSONArray outbox = server.file("cardholders").getJSONArray("Outbox");
        // The last Outbox entry is taken, so each call returns the newest link.
        return outbox.getJSONObject(outbox.length() - 1).getString("Link");
    }

    /** The reset screen the login screen opens for the link's loginID and token (as Splash hands them over). */
    private ForgotPWDStep3 resetScreen(String link) {
        String[] parts = Uri.parse(link).getAuthority().split("&");
        Intent intent = new Intent(app, LoginNewActivity.class)
                .putExtra("FP_LOGINID", parts[0].substring("loginID=".length())).putExtra("FP_TOKEN", parts[1].substring("token=".length()));
        LoginNewActivity login = launch(LoginNewActivity.class, intent);
        return follow(login, ForgotPWDStep3.class);
    }

    private static void fillCardDetails(ForgotPWDStep3 step3) {
        type(step3, R.id.forgot_step3_txtCardNumber, CARD);
        chooseExpiry(step3, R.id.forgot_step3_spnExpiryMonth);
        // Once the expiry is chosen, the latest dialog is the date-of-birth picker, set here to 1
        // January 1980 and confirmed.
        DatePickerDialog dob = (DatePickerDialog) latestDialog();
        dob.updateDate(1980, 0, 1);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Card number, expiry and date of birth on the reset screen: returns the new-password screen. */
    private static ForgotPWDStep4 cardCheck(ForgotPWDStep3 step3) {
        fillCardDetails(step3);
        click(step3, R.id.forgot_step3_btnContinue);
        idleUntil(() -> shadowOf(step3).peekNextStartedActivity() != null);
        return follow(step3, ForgotPWDStep4.class);
    }

    private JSONObject user() throws Exception {
        // Read from the server's file on each call, so it shows the latest state of the record.
        return server.file("cardholders").getJSONArray("Users").getJSONObject(0);
    }

    // ---- what the user does on a screen ----

    private static void click(Activity screen, int id) {
        // Each tap is followed by a short idle so the work it posts runs before the next step.
        screen.findViewById(id).performClick();
        idle(50);
    }

    private static void type(Activity screen, int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** One digit per box, each box tapped first, as the user types them. */
    private static void typeDigits(Activity screen, int[] boxes, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // Each box gets focus before its digit, as a user's tap would give it; fewer digits
            // than boxes fill only the first ones, and more than the array holds would run past
            // its end.
            EditText box = screen.findViewById(boxes[i]);
            box.requestFocus();
            box.setText(digits.substring(i, i + 1));
        }
        idle(50);
    }

    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Taps the item of the list dialog on screen. */
    private static void pick(int index) {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // performItemClick needs a row view, built here from the adapter, and takes the index as
        // the item id too.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle(100);
    }

    private static String message() {
        Dialog dialog = latestDialog();
        // Null while no dialog is showing or it has no message view, so expectMessage can poll it.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void expectMessage(String expected) {
        // Polls message() until it equals expected; the assertion then reports the actual text if
        // the wait ends without a match.
        idleUntil(() -> expected.equals(message()));
        assertEquals(expected, message());
    }

    private static void answer(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle(100);
    }
}
