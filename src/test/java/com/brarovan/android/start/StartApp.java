/*
 * Starts the app under Robolectric as Android would: the launcher intent (or -Dstart.uri, a deep
 * link) goes to the manifest's launcher activity; every activity the app then starts is created,
 * resumed and shown in turn, and each screen reached is saved as a PNG in target/screens/. The app
 * is launched twice, as on a first and on a later start of the same install. The bank server
 * stand-in (stubs/server) answers the app's requests.
 * Run: mvn test -Dtest=StartApp [-Dstart.uri=smartcash://loginID=abc&token=xyz]
 */
package com.brarovan.android.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.BankServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int screen;

    @Test
    public void start() throws Exception {
        BankServer server = BankServer.start();
        System.setProperty("cardapi.url", server.url());
        String uri = System.getProperty("start.uri", "");
        for (int launch = 1; launch <= 2; launch++) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0);
            if (!uri.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            run(intent);
        }
        server.stop();
    }

    /** Follows the chain of started activities until the app waits for the user. */
    private void run(Intent intent) throws Exception {
        for (int steps = 0; intent != null && steps < 10; steps++) {
            if (intent.getComponent() == null) {
                List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
                if (targets.isEmpty()) {
                    System.out.println("leaves the app: " + intent);
                    return;
                }
                intent.setClassName(targets.get(0).activityInfo.packageName, targets.get(0).activityInfo.name);
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            save(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
