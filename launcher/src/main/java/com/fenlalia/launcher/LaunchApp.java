/*
 * Robolectric test used as a runner: it resolves and starts the app's launcher activity, then
 * repeats a loop. Each pass runs the main looper until the app starts another activity or
 * launch.wait ms pass, saves a PNG of the current screen, and goes on with the started intent. The
 * loop ends when no new screen appears in time or when shots reaches launch.max. NATIVE graphics
 * mode is what lets decor.draw render real pixels into the bitmap.
 */
package com.fenlalia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlalia.core.config.AppConfig;
import com.fenlalia.server.UploadApi;
import com.fenlalia.stubs.QiniuLocalZone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test of the app: starts its MAIN/LAUNCHER activity as the home screen would, then follows
 * every screen the app itself opens (up to launch.max screens), saving a PNG of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * The folder comes from the launch.dir property and is made absolute, so the path printed for
     * each screen can be used as it stands.
     */
    private final File dir = new File(System.getProperty("launch.dir", "target/screens")).getAbsoluteFile();
    /**
     * shots is increased only when a file is written. A zero-size screen adds nothing, so the loop
     * can start more than launch.max activities.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's Qiniu uploads go to the backend stand-in
        QiniuLocalZone.pointAt(UploadApi.ACCESS_KEY, UploadApi.BUCKET, AppConfig.getServiceHost());
        // setPackage limits the lookup to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        int max = Integer.getInteger("launch.max", 8);
        // waitForNextScreen returns null when nothing new was started within the wait, which ends
        // the loop.
        while (intent != null && shots < max) {
            Activity activity = start(app, intent);
            intent = waitForNextScreen(app, activity);
        }
    }

    private Activity start(Application app, Intent intent) throws Exception {
        // The first activity that matches the intent is used; the assertion stops the run if none
        // matches.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        Assert.assertFalse("no activity for " + intent, found.isEmpty());
        String className = found.get(0).activityInfo.name;
        // Setting the class name makes the intent explicit, as the activity actually receives it.
        intent.setClassName(app.getPackageName(), className);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out before they are drawn.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the app (its timers, HTTP replies and binder callbacks) until it opens another screen. */
    private Intent waitForNextScreen(Application app, Activity current) throws Exception {
        // The deadline is wall-clock time, 6000 ms unless launch.wait is set.
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 6000);
        while (System.currentTimeMillis() < end) {
            // getNextStartedActivity removes the intent from Robolectric's queue, so each started
            // activity is seen once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The current screen is saved before moving on, so each picture shows the screen
                // that led to the next one.
                save(current);
                return next;
            }
            settle(100);
        }
        save(current);
        return null;
    }

    private static void settle(long millis) throws InterruptedException {
        // Each step advances the main looper by 50 ms and sleeps 20 ms so other threads can post
        // their results. For example, settle(100) runs twice, covering 100 ms of looper time in
        // about 40 ms of real time.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A screen not yet laid out has no size, and a zero-size bitmap cannot be created, so it
        // is skipped and not counted.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        dir.mkdirs();
        // shots is increased before formatting, so the files are numbered from 01, for example
        // "01-" followed by the activity's simple name and ".png".
        File out = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen " + activity.getClass().getName() + " -> " + out);
    }
}
