package com.ixnomex.dinox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixnomex.dinox.ui.control.loading.LoadingActivity;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test support: runs the app as Android starts it (manifest application, launcher) under Robolectric. */
public final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper and background threads for the given time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time", ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** The launcher activity, created and resumed. */
    public static ActivityController<LoadingActivity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        return Robolectric.buildActivity(LoadingActivity.class, main).setup();
    }

    /** Waits for an activity to start the next one, and starts it as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        waitFor(next.getSimpleName() + " to be started", 20000, () ->
                shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!next.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + next.getName());
        }
        T activity = Robolectric.buildActivity(next, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }

    /** Cold start: the loading screen, then RootActivity. */
    public static RootActivity start() {
        LoadingActivity loading = launch().get();
        return follow(loading, RootActivity.class);
    }

    /** Draws the activity's window into a PNG under target/screens (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
