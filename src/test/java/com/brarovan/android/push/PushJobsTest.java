/*
 * Drives the app's push handling through Robolectric and checks the results. push hands a
 * messaging event to a fresh service instance, and notifications reads the notifications posted on
 * the shadowed manager. The tests cover four cases: a tap while logged in shows the message and
 * clears the notification, and a tap while logged out relaunches the splash screen. A new device
 * token reaches the test server's push file, and the default uncaught-exception handler runs only
 * after the error is already in the server's error log. Login, waiting and the fake server come
 * from the shared support base class.
 */
package com.brarovan.android.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.SplashActivity;
import com.brarovan.android.Services.ContisFirebaseInstanceIDService;
import com.brarovan.android.Services.ContisFirebaseMessagingService;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.testsupport.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTestSupport {

    /** Delivers a message as the push service would: it starts the messaging service with the payload as extras. */
    static void push(String title, String body) {
        // Title and Body go in as plain extras, and the sender value is passed as given; the
        // service reads whatever this intent carries.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("from", "1044550700");
        intent.putExtra("Title", title);
        intent.putExtra("Body", body);
        // startCommand(0, 1) passes flags 0 and start id 1, and destroy ends the service, so each
        // push runs on its own instance with no state left over.
        Robolectric.buildService(ContisFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }

    static ShadowNotificationManager notifications() {
        // getSystemService returns Object, so the cast is needed before shadowOf can give the
        // Robolectric view that lists posted notifications.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void tappingAPushWhileLoggedInShowsItAndClearsIt() throws Exception {
        logIn();
        push("Card payment", "You paid 5.00 GBP at Tesco");
        // A push with an empty body is sent too; the count staying at 1 after two pushes shows it
        // posts nothing.
        push("Ignored", "");
        assertEquals(1, notifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Card payment", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You paid 5.00 GBP at Tesco", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent stands in for the user's tap; the later checks show the body
        // in a dialog and no notification left.
        shown.contentIntent.send();
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("You paid 5.00 GBP at Tesco", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, notifications().size());
    }

    @Test
    public void tappingAPushWhileLoggedOutRelaunchesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The title is empty here, and the assertion below expects the app name in its place.
        push("", "Your card has been posted");
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals(app.getString(com.brarovan.smartcash.R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));

        shown.contentIntent.send();
        // Idling the main looper lets the pending intent start its activity before the
        // started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, notifications().size());
    }

    @Test
    public void aNewTokenIsStoredAndReachesTheServer() throws Exception {
        HomeActivity home = logIn();
        // The instance-id service is only created and started; the token it stores is read back
        // from the application object.
        Robolectric.buildService(ContisFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = ((ContisMobileApp) home.getApplication()).getDeviceToken();
        assertFalse(token.isEmpty());
        JSONArray tokens = server.file("push").getJSONArray("PushTokens");
        // The same server array object is polled, so the wait ends only once the upload has
        // appended to it after the service returned.
        idleUntil(() -> tokens.length() == 1);
        assertEquals(token, tokens.getJSONObject(0).getString("PushToken"));
    }

    @Test
    public void aCrashOnAScreenIsReportedBeforeTheDefaultHandlerRuns() throws Exception {
        JSONArray log = server.file("push").getJSONArray("ErrorLog");
        List<String> seenByDefaultHandler = new ArrayList<>();
        // Set before logIn, so a handler installed during login can pass errors on to this one;
        // for the test's own message only, it records whether the log already held that message
        // when it ran.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if ("button handler broke".equals(error.getMessage())) {
                seenByDefaultHandler.add("reported=" + log.toString().contains("button handler broke"));
            }
        });
        logIn();

        // Calls whichever handler is default now, on the main looper's thread, as an uncaught
        // crash on that thread would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("button handler broke"));

        // Exactly one entry reading reported=true proves that the report was written first and
        // that this handler ran once.
        assertEquals("[reported=true]", seenByDefaultHandler.toString());
        JSONObject report = log.getJSONObject(log.length() - 1);
        assertEquals("java.lang.IllegalStateException: button handler broke", report.getString("ErrorMessage"));
        // The details carry the stack trace, and because the exception was created in this test,
        // its frames name this class.
        assertTrue(report.getString("ErrorDetails").contains("PushJobsTest"));
    }
}
