package com.brarovan.android.envelopes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.envelope.EnvelopeBalancesFragment;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnvelopeJobsTest extends AppTestSupport {
    private HomeActivity home;

    @Test
    public void envelopeBalancesReserveAndRelease() throws Exception {
        openBalances();
        assertEquals(Arrays.asList("Rent|£800.00|£200.00", "Electricity|£60.00|£0.00"), rows());
        assertEquals("£200.00", text(R.id.env_lblTotalMoneyValue));

        moveMoney(1, 0, "50");
        idleUntil(() -> rows().contains("Electricity|£60.00|£50.00"));
        assertEquals("£250.00", text(R.id.env_lblTotalMoneyValue));
        assertEquals(120050 - 5000, server.account("12345678").getLong("AvailableBalance"));

        moveMoney(0, 1, "120");
        idleUntil(() -> rows().contains("Rent|£800.00|£80.00"));
        assertEquals("£130.00", text(R.id.env_lblTotalMoneyValue));
        assertEquals(120050 - 5000 + 12000, server.account("12345678").getLong("AvailableBalance"));
    }

    @Test
    public void envelopeBalancesAmountChecks() throws Exception {
        openBalances();
        moveMoney(0, 0, "");
        assertEquals(home.getString(R.string.ENV_ERR_RESERVE), message());
        dialog().dismiss();
        moveMoney(0, 1, "");
        assertEquals(home.getString(R.string.ENV_ERR_RELEASE), message());
        dialog().dismiss();
        moveMoney(0, 0, "5000");
        idleUntil(() -> message().equals("The amount is more than the available balance."));
        dialog().dismiss();
        moveMoney(0, 1, "300");
        idleUntil(() -> message().equals("The amount is more than the money reserved in this envelope."));
        assertEquals(120050, server.account("12345678").getLong("AvailableBalance"));
        assertEquals(Arrays.asList("Rent|£800.00|£200.00", "Electricity|£60.00|£0.00"), rows());
    }

    private void openBalances() {
        home = logIn();
        ContisMobileApp app = (ContisMobileApp) home.getApplication();
        idleUntil(() -> app.getAccounts() != null && !app.getLeftMenuItems().isEmpty());
        for (MenuState item : app.getLeftMenuItems()) {
            if (item.getScreenId() == MenuItem2.Manage_Envelope_balances.getId()) app.openMenuItem(item, true);
        }
        idleUntil(() -> screen() instanceof EnvelopeBalancesFragment && !rows().isEmpty());
    }

    /** Opens the row's ⋮ menu, picks reserve (0) or release (1), types the amount and taps OK. */
    private void moveMoney(int row, int option, String amount) {
        ListView list = (ListView) view(R.id.env_lstEnvelopeBal);
        list.getChildAt(row).findViewById(R.id.env_btnOpenOption).performClick();
        idle(200);
        ListView menu = popupList();
        menu.performItemClick(menu.getChildAt(option), option, option);
        idle(200);
        Dialog prompt = dialog();
        ((EditText) prompt.findViewById(R.id.alert_txtAmount)).setText(amount);
        ((AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    /** The list of the popup menu that shows in its own window. */
    private static ListView popupList() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                EnvelopeJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView found = findList(roots.get(i));
            if (found != null) return found;
        }
        throw new AssertionError("no popup menu shown");
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        View v = view(R.id.env_lstEnvelopeBal);
        if (!(v instanceof ListView) || v.getVisibility() != View.VISIBLE) return out;
        ListView list = (ListView) v;
        idle(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.env_lblEnvelopName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.env_lblRequireMoney)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.env_lblReserveMoney)).getText());
        }
        return out;
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    private View view(int id) {
        return screen() == null || screen().getView() == null ? null : screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static String message() {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
