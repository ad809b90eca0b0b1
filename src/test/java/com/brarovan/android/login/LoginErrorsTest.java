/*
 * Drives the login screen through its refusals, each shown in a dialog: an empty username, then an
 * empty password, with nothing sent to the test server; a wrong password, which yields no code
 * dialog, shows the server's message and empties the password field; and a code typed only into
 * the last box brings up the incorrect-code message.
 */
package com.brarovan.android.login;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.otpview.OtpAuthDialog;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brarovan.android.login.LoginJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest extends AppTestSupport {

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginNewActivity login = openLogin();
        login.findViewById(R.id.login_btnLogin).performClick();
        idle(100);
        assertEquals(login.getString(R.string.LOGIN_ERR_ENTER_USERNAME), message(latestDialog()));
        ((TextInputLayout) login.findViewById(R.id.login_txtUsername)).getEditText().setText(USER);
        login.findViewById(R.id.login_btnLogin).performClick();
        idle(100);
        assertEquals(login.getString(R.string.LOGIN_ERR_ENTER_PASSWORD), message(latestDialog()));
        // An empty outbox means neither click produced a request that reached the test server.
        assertTrue(server.outbox.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndClearsIt() {
        LoginNewActivity login = openLogin();
        assertNull(submitPassword(login, USER, "wrong"));
        assertEquals("The username or password you entered is incorrect.", message(latestDialog()));
        assertEquals("", ((TextInputLayout) login.findViewById(R.id.login_txtPassword)).getEditText().getText().toString());
    }

    @Test
    public void shortOtpIsRefused() {
        OtpAuthDialog otp = submitPassword(openLogin(), USER, PASSWORD);
        // Only the eighth box gets a digit, so the code entered is one character long.
        EditText last = otp.findViewById(R.id.otp_eight_edit_text);
        last.requestFocus();
        last.setText("7");
        idle(100);
        assertEquals(otp.getContext().getString(R.string.fp_incorrect_otp), message(latestDialog()));
    }
}
