/*
 * Shared steps of the home tests: log in to the dashboard, find what the dashboard and the drawer
 * show, swipe the account pager and open drawer items as the user does.
 */
package com.brarovan.android.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

abstract class HomeTestSupport extends AppTestSupport {
    protected HomeActivity home;

    /** A fresh install: the app's database of this test, not the one an earlier test's app opened. */
    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
    }

    /** Logs in; returns the dashboard once its accounts and recent transactions are shown. */
    protected HomeFragment dashboard() {
        home = logIn();
        waitFor(this::dashboardShown);
        assertTrue(dashboardShown());
        return (HomeFragment) screen();
    }

    /** The dashboard shows its accounts and its recent transactions (or that there are none). */
    protected boolean dashboardShown() {
        if (!(screen() instanceof HomeFragment) || screen().getView() == null || pager().getAdapter() == null) return false;
        View view = screen().getView();
        return view.findViewById(R.id.home_lnrRecentTransaction).getVisibility() == View.VISIBLE
                || view.findViewById(R.id.home_txtNoRecentTransaction).getVisibility() == View.VISIBLE;
    }

    /** Like idleUntil, with more time for a loaded machine: about 30 s of background work at most. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) idleUntil(condition);
    }

    protected ContisMobileApp app() {
        return (ContisMobileApp) home.getApplication();
    }

    /** The screen shown, once the fragment transactions asked for have run. */
    protected Fragment screen() {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_fragment);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message dialog shown (not the progress dialog), or null. */
    protected static Dialog shownMessage() {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    protected static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    protected ViewPager pager() {
        return screen().getView().findViewById(R.id.home_account_pager);
    }

    /** The pager's page of the account at this position (each page is tagged with it). */
    protected static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    /** Drags the account pager by most of a page, left for +1, and lets it settle. */
    protected static void swipe(ViewPager pager, int pages) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pages * pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle(1000);
    }

    /** Descriptions of the recent transactions the dashboard lists. */
    protected List<String> recent() {
        ListView list = screen().getView().findViewById(R.id.home_listRecentTransaction);
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return out;
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(text(rows.getView(i, null, list), R.id.stmt_itemDesc));
        }
        return out;
    }

    /** Opens the drawer and taps the item with this title, as the user does. */
    protected void tapDrawerItem(String title) {
        home.findViewById(R.id.home_drawer).performClick();
        ListView list = home.findViewById(R.id.left_nav_list);
        List<MenuState> items = app().getLeftMenuItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }
}
