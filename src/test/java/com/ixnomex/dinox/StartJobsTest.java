/*
 * Robolectric tests that drive the app through three start and stop paths: the app password asked
 * for at a cold start, the side menu switching between sections, and the back key's exit
 * confirmation. The helpers chain: enterPassword reads and presses dialogs, slide steps frames
 * until the menu settles, choose uses slide to pick a menu row, and allPlayClosed reads the live
 * view's playback state by reflection. The tests change shared singletons (ConfigurePreference,
 * LocalDeviceManager, MemoryChannelManager) and put them back in finally blocks, so a failed
 * assertion leaves no saved state behind for the next test.
 */
package com.ixnomex.dinox;

import static com.ixnomex.dinox.AppRun.latestDialog;
import static com.ixnomex.dinox.AppRun.message;
import static com.ixnomex.dinox.AppRun.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.control.config.LocalConfigFragment;
import com.ixnomex.dinox.ui.control.devices.LocalDeviceListFragment;
import com.ixnomex.dinox.ui.control.images.PictureVideoFragment;
import com.ixnomex.dinox.ui.control.loading.LoadingActivity;
import com.ixnomex.dinox.ui.control.main.MenuItemData;
import com.ixnomex.dinox.ui.control.main.RootActivity;
import com.ixnomex.dinox.ui.control.playback.PlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** App password at start, side menu, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

    /** Types into the password dialog and confirms; returns the dialog shown next. */
    private static AlertDialog enterPassword(String password) {
        // Works on whichever dialog is latest, so the password dialog must be on top when this is
        // called; the assertion catches a dialog that was already dismissed.
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        AppRun.type(dialog, R.id.password_edit, password);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // After a wrong or empty password this is the error dialog; after the right one the caller
        // ignores the result.
        return latestDialog();
    }

    @Test
    public void passwordGuardsColdStart() {
        // With a saved password, LoadingActivity asks for it before going on; the finally block
        // writes the empty string back even if an assertion fails.
        ConfigurePreference.getInstance().saveConfigPassword("1234");
        try {
            LoadingActivity loading = AppRun.launch().get();
            AlertDialog passwordDialog = latestDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kEnterPassword),
                    shadowOf(passwordDialog).getTitle().toString());

            // An empty entry and a wrong one each raise their own error; pressing OK on it must
            // leave the password dialog up for another try.
            AlertDialog error = enterPassword("");
            assertEquals(loading.getString(R.string.kErrorApplicationPasswordNull), message(error));
            press(error, AlertDialog.BUTTON_POSITIVE);
            assertTrue(passwordDialog.isShowing());

            error = enterPassword("4321");
            assertEquals(loading.getString(R.string.kErrorApplicationPasswordWrong), message(error));
            press(error, AlertDialog.BUTTON_POSITIVE);
            assertTrue(passwordDialog.isShowing());

            // Nothing loads while the password is not right, even past the minimum loading time.
            AppRun.run(2200);
            // A null here means LoadingActivity has not started RootActivity.
            assertNull(shadowOf(loading).peekNextStartedActivity());

            enterPassword("1234");
            // The right password closes the dialog, after which the loading screen hands over to
            // RootActivity.
            assertFalse(passwordDialog.isShowing());
            AppRun.follow(loading, RootActivity.class);
        } finally {
            ConfigurePreference.getInstance().saveConfigPassword("");
        }
    }

    /** Lets the pane's slide run: it moves as the window is drawn frame by frame. */
    private static void slide(RootActivity root, boolean open) {
        ListView list = root.findViewById(R.id.menu_control_list);
        View decor = root.getWindow().getDecorView();
        // The bitmap matches the window's size so each draw covers the whole window; the window
        // must already be laid out, since Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The list's enabled flag marks the pane as open; the loop stops as soon as it matches,
        // and gives up after 40 steps of 50 ms, two seconds in all.
        for (int i = 0; i < 40 && list.isEnabled() != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
        // Fails when two seconds of frames were not enough for the slide to finish.
        assertEquals(open, list.isEnabled());
    }

    private static Fragment choose(RootActivity root, int position) {
        ListView list = root.findViewById(R.id.menu_control_list);
        root.findViewById(R.id.sliding_left_button).performClick();
        slide(root, true);
        // getChildAt counts only the rows on screen, so the row at this position must be visible
        // in the open menu.
        list.performItemClick(list.getChildAt(position), position, position);
        slide(root, false);
        // Null when the chosen row is live view, which removes the other section.
        return root.getSupportFragmentManager().findFragmentByTag("other_fragment");
    }

    @Test
    public void sideMenuSwitchesSections() throws Exception {
        RootActivity root = AppRun.start();
        ListView list = root.findViewById(R.id.menu_control_list);
        // Disabled while the menu is closed.
        assertFalse(list.isEnabled());
        root.findViewById(R.id.sliding_left_button).performClick();
        slide(root, true);
        AppRun.screenshot(root, "menu");

        // Alarm (3) and cloud account (5) rows are left out with their modules off.
        String[] titles = root.getResources().getStringArray(R.array.menu_titles);
        String[] shown = new String[list.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((MenuItemData) list.getItemAtPosition(i)).getTitle();
        }
        // The five shown rows are titles 0, 1, 2, 4 and 6 of the full array.
        assertArrayEquals(new String[]{titles[0], titles[1], titles[2], titles[4], titles[6]}, shown);
        root.findViewById(R.id.sliding_left_button).performClick();
        slide(root, false);

        Class<?>[] sections = {PlaybackFragment.class, LocalDeviceListFragment.class,
                PictureVideoFragment.class, LocalConfigFragment.class};
        // Rows 1 to 4 of the shown menu open these sections in order; row 0 is live view, hence i
        // + 1.
        for (int i = 0; i < sections.length; i++) {
            Fragment shownFragment = choose(root, i + 1);
            assertTrue(sections[i].isInstance(shownFragment) && shownFragment.isVisible());
            // Live view stays registered under its tag but is hidden while another section shows.
            assertFalse(root.getSupportFragmentManager().findFragmentByTag("liveview_fragment").isVisible());
            AppRun.screenshot(root, "menu_" + sections[i].getSimpleName());
        }
        // Choosing the section already shown keeps it.
        Fragment settings = root.getSupportFragmentManager().findFragmentByTag("other_fragment");
        // Settings is sections[3], so its row is 3 + 1; the same fragment object must come back,
        // not a new one.
        assertSame(settings, choose(root, 3 + 1));

        // Row 0 removes the other section and shows live view again.
        assertNull(choose(root, 0));
        assertTrue(root.getSupportFragmentManager().findFragmentByTag("liveview_fragment").isVisible());
    }

    private static boolean allPlayClosed(RootActivity root) throws Exception {
        Object live = root.getSupportFragmentManager().findFragmentByTag("liveview_fragment");
        // Reads a private field and calls isAllPlayClosed on it by name; renaming either fails
        // only at run time, with NoSuchFieldException or NoSuchMethodException.
        java.lang.reflect.Field field = live.getClass().getDeclaredField("mLiveViewControl");
        field.setAccessible(true);
        Object control = field.get(live);
        return (Boolean) control.getClass().getMethod("isAllPlayClosed").invoke(control);
    }

    @Test
    public void backAsksAndConfirmReleasesAndFinishes() throws Exception {
        // One channel of the simulated recorder left in live view from the last run.
        LocalDevice device = AppRun.recorder("ExitNVR");
        // The finally block deletes this device by its database id and clears the memory channels,
        // so neither carries into later tests.
        assertTrue(LocalDeviceManager.getInstance().addDevice(device));
        try {
            assertTrue(LocalDeviceBusiness.getInstance().login(device));
            LocalChannel channel = device.getAllChannelWithClone().get(0);
            MemoryChannelManager.getInstance().addChannel(new MemoryChannel(0, device.getDBId(), null,
                    channel.getChannelType(), channel.getChannelNo(), 0));
            RootActivity root = AppRun.start();
            // The reflection in allPlayClosed throws checked exceptions, which the lambda wraps
            // because the condition passed to waitFor cannot throw them.
            AppRun.waitFor("the channel to play", 20000, () -> {
                try {
                    return !allPlayClosed(root);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            // The key is handed straight to onKeyDown rather than sent through the window.
            root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(root.getString(R.string.kLogoutApp) + "?", message(latestDialog()));
            // Cancelling must keep the activity open and the channel playing.
            press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
            AppRun.run(300);
            assertFalse(root.isFinishing());
            assertFalse(allPlayClosed(root));

            root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            AppRun.waitFor("RootActivity to finish", 20000, root::isFinishing);
            assertTrue(allPlayClosed(root));
            // releaseResource unregistered the screen receiver; then the process is ended.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                    new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
            // ShadowProcess records killProcess calls, so wasKilled turns true once the app ends
            // its own pid.
            AppRun.waitFor("the process to be killed", 20000, () -> ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            LocalDeviceManager.getInstance().deleteDevice(device.getDBId());
            MemoryChannelManager.getInstance().clean();
        }
    }
}
