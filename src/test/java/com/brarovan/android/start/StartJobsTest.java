package com.brarovan.android.start;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.Activities.ForgotPassword.ForgotPWDStep3;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.Activities.SplashActivity;
import com.brarovan.android.IntroductionView.IntroActivity;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.testsupport.AppTestSupport;
import com.brarovan.smartcash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestSupport {

    /**
     * No component or package is set; launch builds the activity by class, so the intent only
     * supplies the action and category the activity reads.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Splash waits 2.5 s before it chooses the next screen. */
    private static SplashActivity splashAfterDelay(Intent intent) {
        // The empty loop drains the application's queue, since getNextStartedActivity removes each
        // intent it returns; without it follow could pick up an intent left from an earlier launch
        // in the same test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started earlier in the test are already handled
        }
        SplashActivity splash = launch(SplashActivity.class, intent);
        // After 2000 ms nothing may have been started yet; peek leaves the queue intact for
        // follow.
        idle(2000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // 2000 + 600 = 2600 ms passes the 2.5 s delay, so the next screen has been chosen on
        // return.
        idle(600);
        return splash;
    }

    @Test
    public void firstLaunchWalksTheIntroAndOpensLogin() {
        SplashActivity splash = splashAfterDelay(launcher());
        IntroActivity intro = follow(splash, IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.view_pager);
        Button next = intro.findViewById(R.id.btn_next);
        Button skip = intro.findViewById(R.id.btn_skip);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        assertEquals(8, dots.getChildCount());
        // Seven clicks move from page 0 to page 7; each makes the new page's dot opaque and dims
        // the one before, e.g. at page 3, dot 3 is 1.0 and dot 2 is 0.45.
        for (int page = 1; page < 8; page++) {
            next.performClick();
            idle(500);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(1.0f, dots.getChildAt(page).getAlpha(), 0.001);
            assertEquals(0.45f, dots.getChildAt(page - 1).getAlpha(), 0.001);
        }
        // On the last page the next button reads the start text and skip is hidden, so one more
        // click leaves the intro for login.
        assertEquals(intro.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        next.performClick();
        LoginNewActivity login = follow(intro, LoginNewActivity.class);
        assertTrue(login.findViewById(R.id.login_txtUsername).isShown());
        assertTrue(login.findViewById(R.id.login_txtPassword).isShown());
        assertTrue(login.findViewById(R.id.login_btnLogin).isShown());
    }

    @Test
    public void splashLeftAndReturnedToStartsTheNextScreenOnce() {
        // The controller is kept instead of using launch so the splash can be paused and resumed 1
        // s in, before its 2.5 s delay ends.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        idle(1000);
        controller.pause().resume();
        idle(3000);
        // The first read takes the one started screen; the second, on the now-emptied queue,
        // proves that resuming did not schedule a second start.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void laterLaunchGoesStraightToLogin() {
        IntroActivity intro = follow(splashAfterDelay(launcher()), IntroActivity.class);
        ((Button) intro.findViewById(R.id.btn_skip)).performClick();
        follow(intro, LoginNewActivity.class);

        // This second splash runs in the same application as the first pass through the intro, so
        // what that pass stored decides the route.
        SplashActivity second = splashAfterDelay(launcher());
        LoginNewActivity login = follow(second, LoginNewActivity.class);
        assertTrue(login.findViewById(R.id.login_btnLogin).isShown());
    }

    @Test
    public void deepLinkHandsTheResetTokenToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE); // app is created
        // Marks the first launch as done so the splash does not route the deep link to the intro.
        new com.brarovan.android.IntroductionView.FirstLaunchPrefs(app).setFirstTimeLaunch(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartcash://loginID=abc&token=xyz"));
        Intent toLogin = shadowOf(splashAfterDelay(link)).getNextStartedActivity();
        assertEquals(LoginNewActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("abc", toLogin.getStringExtra("FP_LOGINID"));
        assertEquals("xyz", toLogin.getStringExtra("FP_TOKEN"));
        LoginNewActivity login = launch(LoginNewActivity.class, toLogin);
        // Login starts the reset step itself after work on the looper, so the test waits up to 10
        // s for that intent.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, ForgotPWDStep3.class);
    }

    @Test
    public void rootedDeviceIsStoppedAtSplash() {
        // Build.TAGS now includes test-keys, which the test expects the splash to treat as a
        // rooted device.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        Context app = RuntimeEnvironment.getApplication();
        // A marker preference written beforehand shows whether the OK button clears the app's
        // stored preferences.
        app.getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("marker", "x").commit();
        SplashActivity splash = splashAfterDelay(launcher());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.COMMON_ERROR_ROOT_DEVICE), message.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(app.getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE).contains("marker"));
    }
}
