/*
 * Checks a plain cold start: the launcher activity hands over to RootActivity, each screen is
 * saved as a PNG whose path is printed, and RootActivity opens on live view with its side menu. A
 * second launch in the same process must then finish at once without starting anything.
 */
package com.ixnomex.dinox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.dinox.ui.control.liveview.LiveViewFragment;
import com.ixnomex.dinox.ui.control.loading.LoadingActivity;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the launcher through to RootActivity, with a PNG of each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void coldStartOpensRootActivity() throws Exception {
        // No app password is saved here, so loading goes on without a dialog.
        LoadingActivity loading = AppRun.launch().get();
        System.out.println("screen: LoadingActivity, saved " + AppRun.screenshot(loading, "loading"));
        RootActivity root = AppRun.follow(loading, RootActivity.class);
        System.out.println("screen: RootActivity, saved " + AppRun.screenshot(root, "start"));
        System.out.println("screens passed: LoadingActivity -> RootActivity");
        // LoadingActivity finishes itself once it has handed over to RootActivity.
        assertTrue(loading.isFinishing());

        // Live view on top, with the side menu's button and its five rows.
        Fragment live = root.getSupportFragmentManager().findFragmentByTag("liveview_fragment");
        assertTrue(live instanceof LiveViewFragment && live.isVisible());
        // No section has been chosen yet, so no fragment carries this tag.
        assertNull(root.getSupportFragmentManager().findFragmentByTag("other_fragment"));
        assertEquals(root.getString(R.string.kLiveView),
                ((TextView) root.findViewById(R.id.content_title)).getText().toString());
        assertTrue(root.findViewById(R.id.sliding_left_button).isShown());
        // Five rows, the same count the side-menu test lists by title.
        assertEquals(5, ((ListView) root.findViewById(R.id.menu_control_list)).getCount());

        // A second launch while the process runs closes at once and loads nothing.
        LoadingActivity again = AppRun.launch().get();
        // Runs past the time the first launch needed to hand over, so a late start would be caught
        // below.
        AppRun.run(2200);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
