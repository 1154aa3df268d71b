package com.ixnomex.dinox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.control.loading.LoadingActivity;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * Test support: runs the app as Android starts it (manifest application, launcher) under Robolectric,
 * with the steps several test classes take: the simulated recorder stored, dialogs, typing, the menu.
 */
public final class AppRun {

    /** The simulated recorder's address and password (stubs/resources/recorders.properties). */
    public static final String RECORDER_ADDRESS = "127.0.0.1";
    public static final String RECORDER_PASSWORD = "Sim12345";

    private AppRun() {
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        // Runs only tasks already due; the looper clock is not moved on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // Uses the wall clock, because background threads run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // Gives background threads time between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper and background threads for the given time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra second keeps waitFor from timing out before the end time is reached.
        waitFor("time", ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** The launcher activity, created and resumed. */
    public static ActivityController<LoadingActivity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        // setup() creates, starts and resumes the activity and makes it visible.
        return Robolectric.buildActivity(LoadingActivity.class, main).setup();
    }

    /** Waits for an activity to start the next one, and starts it as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        // peek leaves the intent queued; getNextStartedActivity below takes it.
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

    /** Cold start as start() does, keeping RootActivity's controller for its lifecycle. */
    public static ActivityController<RootActivity> startRoot() {
        LoadingActivity loading = launch().get();
        waitFor("RootActivity", 15000, () -> shadowOf(loading).peekNextStartedActivity() != null);
        // Returns the controller, so a test can pause and resume RootActivity as Android does.
        return Robolectric.buildActivity(RootActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
    }

    /** Opens the side menu and picks the row at this position. */
    public static void chooseFromMenu(RootActivity root, int position) {
        root.findViewById(R.id.sliding_left_button).performClick();
        ListView menu = (ListView) root.findViewById(R.id.menu_control_list);
        menu.performItemClick(null, position, position);
    }

    /** Waits for the section the menu chose to be shown, and returns it. */
    public static <T extends Fragment> T shownSection(RootActivity root, Class<T> section) {
        waitFor(section.getSimpleName(), 20000, () ->
                section.isInstance(root.getSupportFragmentManager().findFragmentByTag("other_fragment")));
        return section.cast(root.getSupportFragmentManager().findFragmentByTag("other_fragment"));
    }

    /** The simulated recorder under this name, as a user fills the add screen's form for it. */
    public static LocalDevice recorder(String name) {
        LocalDevice device = new LocalDevice();
        device.setName(name);
        device.setRegMode(1);
        device.setIpDomainAddress(RECORDER_ADDRESS);
        // storedRecorder(8000) in the tests finds a device built here.
        device.setPort(8000);
        device.setUserName("admin");
        device.setPassword(RECORDER_PASSWORD);
        return device;
    }

    /** The stored device at the simulated recorder's address and this port, or null. */
    public static LocalDevice storedRecorder(int port) {
        for (LocalDevice device : LocalDeviceManager.getInstance().getAllDeviceWithClone()) {
            if (RECORDER_ADDRESS.equals(device.getIpDomainAddress()) && device.getPort() == port) {
                return device;
            }
        }
        return null;
    }

    /**
     * Stores the device and logs it in once, as the add screen's save task leaves it: store, log in,
     * log out later. Returns whether the login worked; the caller removes the device again.
     */
    public static boolean store(LocalDevice device) {
        assertTrue(LocalDeviceManager.getInstance().addDevice(device));
        // Logs out first, so the login below begins with no session for this device.
        LocalDeviceBusiness.getInstance().logoutImmediately(device);
        boolean online = LocalDeviceBusiness.getInstance().login(device);
        if (online) {
            // The delayed logout follows only a successful login.
            LocalDeviceBusiness.getInstance().logoutDelay(device);
        }
        return online;
    }

    /** A mounted SD card with this many of its 100000 blocks free; sounds the app plays last 300 ms. */
    public static void mountCard(int freeBlocks) {
        // Every media source reports 300 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available blocks, e.g. 50000 leaves half the card free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
    }

    /** Yesterday at this time of day (the simulated recorder has nothing after now). */
    public static Calendar yesterday(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so two calls with the same hour and minute give
        // equal calendars.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog and runs what it posts. */
    public static void press(AlertDialog dialog, int button) {
        // getButton needs the dialog to have been shown.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Presses the positive button of the latest dialog. */
    public static void confirm() {
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** The message the dialog shows. */
    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws the activity's window into a PNG under target/screens (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Without a layout pass, 480x800 is used.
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
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
