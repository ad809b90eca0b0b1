/*
 * Robolectric tests of the home screen's empty and error states, each logging in through
 * HomeTestSupport's shared steps and driving the screen as the user does. The first test covers a
 * user with no photo and a virtual account with no transactions and no rewards; the second covers
 * a login that returns no accounts. Each wait for background work goes through waitFor before
 * anything is asserted.
 */
package com.brarovan.android.home;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.customclass.RoundedLetterView;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens' empty and error states. */
@RunWith(RobolectricTestRunner.class)
public class HomeStatesTest extends HomeTestSupport {

    @Test
    public void noPhotoShowsInitialsAndTheVirtualAccountHasNoTransactionsAndNoRewards() {
        // dashboard() returns only once the recent-transaction list or its "no transaction" label
        // is visible, so the views read below already exist.
        dashboard();
        RoundedLetterView avatar = home.findViewById(R.id.iv_home_nav_user);
        // With no photo the avatar draws letters: the initials must be "JS" and no bitmap may be
        // set.
        assertEquals("JS", ReflectionHelpers.getField(avatar, "titleText"));
        assertNull(ReflectionHelpers.getField(avatar, "mBitmap"));

        // Swiping one page left moves the pager to the second account, and the dashboard refills
        // its transaction views for that account, so the label must be waited for.
        swipe(pager(), 1);
        View dash = screen().getView();
        waitFor(() -> dash.findViewById(R.id.home_txtNoRecentTransaction).getVisibility() == View.VISIBLE);
        // The no-transaction string is formatted with an empty argument, so the label carries no
        // account-specific text.
        assertEquals(home.getString(R.string.STATEMENT_LBL_NO_TRANSACTION, ""), text(dash, R.id.home_txtNoRecentTransaction));
        assertEquals(View.GONE, dash.findViewById(R.id.home_lnrRecentTransaction).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.home_lnrGraphView).getVisibility());

        // accounts.json refuses Rewards to the virtual account
        tapDrawerItem("Rewards");
        // The refusal appears as a message dialog; shownMessage skips a progress dialog that may
        // still be showing.
        waitFor(() -> shownMessage() != null);
        assertEquals(home.getString(R.string.COMMON_ERR_FEATURE_NOT_AVAILABLE, "Rewards"), message(shownMessage()));
    }

    @Test
    public void withoutAccountsTheDashboardAsksToTryLaterAndLogsOut() throws Exception {
        // Emptying the Accounts array before logging in makes the dashboard receive no accounts at
        // all.
        server.file("accounts").put("Accounts", new JSONArray());
        home = logIn();
        waitFor(() -> shownMessage() != null);
        AlertDialog dialog = (AlertDialog) shownMessage();
        assertEquals("Something went wrong please try again later.", message(dialog));
        // Confirming the dialog logs out: every session on the server must end, and the login
        // screen must be the next activity started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.sessions.values().stream().allMatch(s -> s.ended));
        // waitFor can give up with its condition still false, so the condition is asserted again
        // here.
        assertTrue(server.sessions.values().stream().allMatch(s -> s.ended));
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
