/*
 * Drives the card screens under Robolectric against the server AppTestSupport provides: each test
 * logs in, opens My cards from the side menu, taps views and answers dialogs, then checks both the
 * screen and what the server stored in its "cards" file. Screens load asynchronously, so helpers
 * wait with idleUntil for the expected view state before reading it. The tests expect the main
 * account to list a normal main card (CardID 7001) and an inactive additional card (7003), and the
 * account at index 1 to hold one virtual card (7002).
 */
package com.brarovan.android.cards;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.adapters.CardListAdapter;
import com.brarovan.android.adapters.CardWalletAdapter;
import com.brarovan.android.cardpin.CardActivationFragment;
import com.brarovan.android.cardpin.CardListFragment;
import com.brarovan.android.cardpin.RetrievePinFragment;
import com.brarovan.android.cardpin.VirtualCardFragment;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsJobsTest extends AppTestSupport {
    /**
     * Set by openCards, which every test calls first; the helpers read it for the fragment manager
     * and for strings.
     */
    private HomeActivity home;

    /** Logs in, waits for home's accounts, opens My cards from the side menu and waits for the main account's cards. */
    private Fragment openCards() {
        home = logIn();
        ContisMobileApp app = (ContisMobileApp) home.getApplication();
        idleUntil(() -> app.getSelectedAccount() != null);
        for (MenuState item : app.getLeftMenuItems()) {
            // Each side-menu item whose screen id matches My cards is opened.
            if (item.getScreenId() == MenuItem2.MyCards.getId()) app.openMenuItem(item, true);
        }
        return cardList();
    }

    private Fragment screen() {
        // Pending transactions are run first so a fragment that was just shown is the one found,
        // not the screen it replaced.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    /** The card list shown once its cards have arrived. */
    private Fragment cardList() {
        // Done when the cards have arrived or the no-cards label shows; requiring a
        // CardListAdapter tells the card list apart from the wallet view, which is also a
        // CardListFragment but holds a CardWalletAdapter.
        idleUntil(() -> screen() instanceof CardListFragment && (list(screen()).getAdapter() instanceof CardListAdapter
                || screen().getView().findViewById(R.id.card_lblNoCards).getVisibility() == View.VISIBLE));
        return screen();
    }

    private static ListView list(Fragment screen) {
        return screen.getView().findViewById(R.id.card_listCards);
    }

    private static View row(Fragment screen, int position) {
        ListView list = list(screen);
        // A null convertView makes the adapter build a new row, so each row is a snapshot: to see
        // a status change a test must call row or text again, as changeStatus does.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Fragment screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void pickVirtualAccount(Fragment screen) {
        pickAccount(screen, 1);
        // Picking an account reloads the list asynchronously, so the wait holds until the first
        // row shows the virtual card's name.
        idleUntil(() -> list(screen).getAdapter() != null && text(screen, 0, R.id.card_lblCardName).contains("ONLINE SHOPPING"));
    }

    private static boolean showing(String message) {
        Dialog dialog = latestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Null-safe on both the dialog and its message view, and the text must match exactly, so a
        // different message or a closed dialog counts as not showing.
        return dialog != null && dialog.isShowing() && view != null && view.getText().toString().equals(message);
    }

    /** Waits for the dialog with this message and taps its first button (OK / Yes). */
    private void answer(int message) {
        String text = home.getString(message);
        idleUntil(() -> showing(text));
        // If the wait ends without the dialog, this assert fails and names the expected text.
        assertTrue("dialog: " + text, showing(text));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the work behind the button click run before the next step looks at the
        // screen.
        idle(100);
    }

    /** Taps a link of a list row, says yes, and waits for the changed status the list shows again. */
    private void changeStatus(Fragment screen, int position, int link, String newStatus) {
        row(screen, position).findViewById(link).performClick();
        // Each card status change shows two dialogs in turn: the are-you-sure question, then the
        // notice that the status changed.
        answer(R.string.MYCARD_WARN_ARE_YOU_SURE);
        answer(R.string.COMMON_CARD_STATUS_CHANGED);
        // The bound on getCount guards the read while the list is rebuilt, since text builds a row
        // at that position.
        idleUntil(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > position
                && text(screen, position, R.id.card_lblCardStatus).equals(newStatus));
        assertEquals(newStatus, text(screen, position, R.id.card_lblCardStatus));
    }

    private static void type(View view, int id, String value) {
        ((TextInputLayout) view.findViewById(id)).getEditText().setText(value);
    }

    private JSONObject card(int cardId) throws Exception {
        // Reads the server's current "cards" data, so assertions see what the app's requests
        // changed; null comes back when no card has the id.
        JSONArray cards = server.file("cards").getJSONArray("Cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getInt("CardID") == cardId) return cards.getJSONObject(i);
        }
        return null;
    }

    /** Taps "View full details" of the virtual card and enters the password. */
    private void askFullDetails(Fragment screen, String password) {
        row(screen, 0).findViewById(R.id.card_btnViewDetails).performClick();
        String prompt = home.getString(R.string.MYCARD_LBL_VIRTUAL_PWD_ADDITIONAL);
        idleUntil(() -> showing(prompt));
        ((EditText) latestDialog().findViewById(R.id.alert_txtPassword)).setText(password);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsEachCardWithTheLinksItsStatusAllows() {
        Fragment cards = openCards();
        // The main account lists two cards: the main card first, then the additional one.
        assertEquals(2, list(cards).getAdapter().getCount());
        View main = row(cards, 0);
        assertEquals("VISA DEBIT CARD (Main)", text(main, R.id.card_lblCardName));
        // Only the masked number is fixed; the text after " (" is not checked.
        assertTrue(text(main, R.id.card_lblCardNumber).startsWith("465858******7890 ("));
        assertEquals("NORMAL", text(main, R.id.card_lblCardStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_actionCardView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_actionViewWallets).getVisibility());
        // A NORMAL card has all four links enabled.
        for (int link : new int[]{R.id.card_btnBlock, R.id.card_btnLost, R.id.card_btnStolen, R.id.card_btnRetrivePin}) {
            assertTrue(main.findViewById(link).isEnabled());
        }
        View additional = row(cards, 1);
        assertEquals("JANE SMITH (Additional)", text(additional, R.id.card_lblCardName));
        assertEquals("INACTIVE", text(additional, R.id.card_lblCardStatus));
        // An INACTIVE card hides the normal actions and shows the activation link instead.
        assertEquals(View.GONE, additional.findViewById(R.id.card_actionCardView).getVisibility());
        assertEquals(View.VISIBLE, additional.findViewById(R.id.lnrActivateCard).getVisibility());

        pickVirtualAccount(cards);
        View virtual = row(cards, 0);
        assertEquals("ONLINE SHOPPING (Virtual)", text(virtual, R.id.card_lblCardName));
        assertEquals(View.VISIBLE, virtual.findViewById(R.id.card_actionVirtualCardView).getVisibility());
        assertEquals(View.GONE, virtual.findViewById(R.id.card_actionCardView).getVisibility());
        assertEquals(home.getString(R.string.MYCARD_BTN_VIEW_FULL_DETAIL), text(virtual, R.id.card_btnViewDetails));
    }

    @Test
    public void blockUnblockReportLostAndCancelTheVirtualCard() throws Exception {
        Fragment cards = openCards();
        // Blocking stores "10" and turns Block into Unblock with Lost disabled; tapping it again
        // restores NORMAL, and reporting lost stores "05" and disables Block.
        changeStatus(cards, 0, R.id.card_btnBlock, "BLOCK");
        assertEquals("10", card(7001).getString("CardStatus"));
        assertEquals(home.getString(R.string.MYCARD_BTN_UNBLOCK), text(cards, 0, R.id.card_btnBlock));
        assertFalse(row(cards, 0).findViewById(R.id.card_btnLost).isEnabled());
        changeStatus(cards, 0, R.id.card_btnBlock, "NORMAL");
        changeStatus(cards, 0, R.id.card_btnLost, "LOST");
        assertEquals("05", card(7001).getString("CardStatus"));
        assertFalse(row(cards, 0).findViewById(R.id.card_btnBlock).isEnabled());

        pickVirtualAccount(cards);
        // Cancelling the only virtual card goes through the same two dialogs, leaves the list
        // empty with the no-cards label, and stores "08".
        row(cards, 0).findViewById(R.id.card_btnVirCancel).performClick();
        answer(R.string.MYCARD_WARN_ARE_YOU_SURE);
        answer(R.string.COMMON_CARD_STATUS_CHANGED);
        TextView none = cards.getView().findViewById(R.id.card_lblNoCards);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.MYCARD_LBL_NO_CARDS), none.getText().toString());
        assertEquals("08", card(7002).getString("CardStatus"));
    }

    @Test
    public void suspendResumeAndDeleteWalletCards() throws Exception {
        Fragment cards = openCards();
        // Tapping the main card's row opens its wallet tokens in a CardListFragment holding a
        // CardWalletAdapter.
        list(cards).performItemClick(row(cards, 0), 0, 0);
        idleUntil(() -> screen() instanceof CardListFragment && list(screen()).getAdapter() instanceof CardWalletAdapter);
        Fragment wallet = screen();
        assertEquals("VISA DEBIT CARD (Main)", ((TextView) wallet.getView().findViewById(R.id.card_lblCardName)).getText().toString());
        assertEquals(2, list(wallet).getAdapter().getCount());
        assertEquals("PIXEL 8", text(wallet, 0, R.id.wallet_lblCardName));
        assertEquals("4895-****-****-8801 (0929)", text(wallet, 0, R.id.wallet_lblCardNumber));
        String active = home.getString(R.string.MYCARD_TOKEN_STATUS_ACTIVE);
        assertEquals(active, text(wallet, 0, R.id.wallet_lblCardStatus));

        // The typed comment ends up after a fixed remark prefix in the stored Remarks; resuming
        // needs no comment, and a deleted token keeps its row but with Block disabled and status
        // "D" stored.
        changeToken(wallet, 0, R.id.wallet_btnBlock, "phone lost", R.string.MYCARD_TOKEN_STATUS_SUSPENDED);
        assertEquals(home.getString(R.string.MYCARD_BTN_UNBLOCK), text(wallet, 0, R.id.wallet_btnBlock));
        JSONObject token = server.file("cards").getJSONArray("Tokens").getJSONObject(0);
        assertEquals("Token Suspended from Android mobile app, phone lost", token.getString("Remarks"));
        changeToken(wallet, 0, R.id.wallet_btnBlock, "", R.string.MYCARD_TOKEN_STATUS_ACTIVE);
        changeToken(wallet, 1, R.id.wallet_btnDelete, "", R.string.MYCARD_TOKEN_STATUS_DELETED);
        assertFalse(row(wallet, 1).findViewById(R.id.wallet_btnBlock).isEnabled());
        assertEquals("D", server.file("cards").getJSONArray("Tokens").getJSONObject(1).getString("TokenStatus"));
    }

    /**
     * Unlike changeStatus, the first dialog has a description field for the comment, and only the
     * final notice goes through answer.
     */
    private void changeToken(Fragment wallet, int position, int link, String comment, int newStatus) {
        row(wallet, position).findViewById(link).performClick();
        String ask = home.getString(R.string.MYCARD_WARN_ARE_YOU_SURE);
        idleUntil(() -> showing(ask));
        ((TextInputLayout) latestDialog().findViewById(R.id.alert_txtDescription)).getEditText().setText(comment);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(R.string.MYCARD_TOKEN_STATUS_CHANGED);
        String status = home.getString(newStatus);
        // The row is rebuilt on each check, because a row taken earlier would keep its old status
        // text.
        idleUntil(() -> text(wallet, position, R.id.wallet_lblCardStatus).equals(status));
        assertEquals(status, text(wallet, position, R.id.wallet_lblCardStatus));
    }

    @Test
    public void viewFullDetailsOfTheVirtualCard() {
        Fragment cards = openCards();
        pickVirtualAccount(cards);
        // The right password opens VirtualCardFragment with the full number, CVV2 and dates; its
        // back button returns to the card list at once, with no wait.
        askFullDetails(cards, PASSWORD);
        idleUntil(() -> screen() instanceof VirtualCardFragment);
        View details = screen().getView();
        assertEquals("MAIN VIRTUAL CARD", text(details, R.id.vc_lbl_title));
        assertEquals("Online shopping", text(details, R.id.vc_lbl_name));
        assertEquals("4751 2800 1234 7002", text(details, R.id.vc_lbl_number));
        assertEquals("CVV2: 789", text(details, R.id.vc_lbl_cvv2));
        assertEquals("Valid from 10/2024", text(details, R.id.vc_lbl_valid_from));
        assertEquals("Valid to 09/2028", text(details, R.id.vc_lbl_valid_to));
        details.findViewById(R.id.vc_btnBack).performClick();
        assertTrue(screen() instanceof CardListFragment);
    }

    @Test
    public void activateTheInactiveCard() throws Exception {
        Fragment cards = openCards();
        row(cards, 1).findViewById(R.id.card_btnActivate).performClick();
        // The activation screen replaces the list at once, with the card's masked number filled in
        // and locked.
        assertTrue(screen() instanceof CardActivationFragment);
        View form = screen().getView();
        EditText number = ((TextInputLayout) form.findViewById(R.id.card_rp_txtCardNumber)).getEditText();
        assertEquals("465858******3003", number.getText().toString());
        assertFalse(number.isEnabled());
        type(form, R.id.card_rp_txtCVV2, "456");
        type(form, R.id.card_rp_txtPassword, PASSWORD);
        form.findViewById(R.id.card_rp_btnConfirm).performClick();
        answer(R.string.MYCARD_ACTIVATE_SUCCESS);
        // After the success notice the test waits for the card list again; 7003 is then stored as
        // "01".
        Fragment list = cardList();
        idleUntil(() -> text(list, 1, R.id.card_lblCardStatus).equals("NORMAL"));
        assertEquals("NORMAL", text(list, 1, R.id.card_lblCardStatus));
        assertEquals("01", card(7003).getString("CardStatus"));
    }

    @Test
    public void retrieveThePinOneDigitAtATime() {
        Fragment cards = openCards();
        row(cards, 0).findViewById(R.id.card_btnRetrivePin).performClick();
        assertTrue(screen() instanceof RetrievePinFragment);
        View form = screen().getView();
        type(form, R.id.card_rp_txtCardNumber, "4658581234567890");
        type(form, R.id.card_rp_txtCVV2, "123");
        type(form, R.id.card_rp_txtPassword, PASSWORD);
        form.findViewById(R.id.card_rp_btnConfirm).performClick();
        TextView digit = form.findViewById(R.id.card_rp_txtPIN);
        // The PIN view is waited for until the digit field is both shown and filled.
        idleUntil(() -> digit.isShown() && digit.length() > 0);
        String[] heads = {"1st", "2nd", "3rd", "Last"};
        // Each of the four steps shows one digit of "2468" under its ordinal heading; the third
        // tap turns the button into Finish, and the fourth returns to the card list.
        for (int i = 0; i < 4; i++) {
            assertEquals(home.getString(R.string.RP_DIGIT_OF_UR_PIN, heads[i]), text(form, R.id.txt_help_top));
            assertEquals("2468".substring(i, i + 1), digit.getText().toString());
            form.findViewById(R.id.card_rp_btnRTVConfirm).performClick();
            if (i == 2) assertEquals(home.getString(R.string.RP_BTN_FINISH), text(form, R.id.card_rp_btnRTVConfirm));
        }
        assertTrue(screen() instanceof CardListFragment);
    }

    @Test
    public void inputChecksAndWrongEntries() throws Exception {
        Fragment cards = openCards();
        // Activation: no CVV2, then a wrong password (the field is cleared).
        row(cards, 1).findViewById(R.id.card_btnActivate).performClick();
        View form = screen().getView();
        // With no CVV2 the form answers RP_ERR_CVV2; a wrong password then clears the password
        // field and the stored status stays "03".
        form.findViewById(R.id.card_rp_btnConfirm).performClick();
        answer(R.string.RP_ERR_CVV2);
        type(form, R.id.card_rp_txtCVV2, "456");
        type(form, R.id.card_rp_txtPassword, "wrong");
        form.findViewById(R.id.card_rp_btnConfirm).performClick();
        answer(R.string.COMMON_ERROR_WRONG_PASSWORD);
        assertEquals("", ((TextInputLayout) form.findViewById(R.id.card_rp_txtPassword)).getEditText().getText().toString());
        assertEquals("03", card(7003).getString("CardStatus"));
        form.findViewById(R.id.card_rp_btnBack).performClick();

        // Retrieve PIN: no card number, then a wrong CVV2 (the server's message).
        cards = cardList();
        row(cards, 0).findViewById(R.id.card_btnRetrivePin).performClick();
        form = screen().getView();
        // With no card number the form answers RP_ERR_CARD_NUMBER; a wrong CVV2 is refused with
        // the server's own text, and the PIN view stays hidden.
        form.findViewById(R.id.card_rp_btnConfirm).performClick();
        answer(R.string.RP_ERR_CARD_NUMBER);
        type(form, R.id.card_rp_txtCardNumber, "4658581234567890");
        type(form, R.id.card_rp_txtCVV2, "999");
        type(form, R.id.card_rp_txtPassword, PASSWORD);
        form.findViewById(R.id.card_rp_btnConfirm).performClick();
        // The refusal is matched as the exact text of the server's message, so it is checked with
        // showing rather than answer, which takes a string resource.
        String refused = "The card number or CVV2 you entered is incorrect.";
        idleUntil(() -> showing(refused));
        assertTrue(showing(refused));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.card_rp_lnrPinView).getVisibility());
        form.findViewById(R.id.card_rp_btnBack).performClick();

        // Virtual card details: no password, then a wrong one.
        cards = cardList();
        // An empty password is caught with LOGIN_ERR_ENTER_PASSWORD and a wrong one with
        // COMMON_ERROR_WRONG_PASSWORD; either way the card list stays on screen.
        pickVirtualAccount(cards);
        askFullDetails(cards, "");
        answer(R.string.LOGIN_ERR_ENTER_PASSWORD);
        askFullDetails(cards, "wrong");
        answer(R.string.COMMON_ERROR_WRONG_PASSWORD);
        assertTrue(screen() instanceof CardListFragment);
    }
}
