/*
 * Drives the playback section of the running app as a user would, under Robolectric. Each test
 * cold-starts RootActivity, makes sure the simulated recorder is stored, and logs it in once. The
 * helpers open PlaybackChannelListActivity by hand and set times by dragging its wheels. They tick
 * channels, then close the list and resume the root. Tests read window status, on-screen text and
 * the shown time, waiting with AppRun.waitFor and moving the main looper's clock with settle.
 * Teardown exits the fragment, if one was opened, and deletes the device only if setup added it.
 */
package com.ixnomex.dinox;

import static com.ixnomex.dinox.AppRun.yesterday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.component.TimeBar;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.component.wheel.WheelView;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.main.RootActivity;
import com.ixnomex.dinox.ui.control.playback.PlaybackChannelListActivity;
import com.ixnomex.dinox.ui.control.playback.PlaybackFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Playback: the simulated recorder records every day 00-02, 08-12 and 14-18. Native
 * graphics as in the other classes, so that all share one sandbox (the app loads native libraries).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    /**
     * The stored recorder on port 8000, found or added in setup.
     */
    private LocalDevice mDevice;
    /**
     * True only when setup added the device, so teardown deletes nothing that was stored before.
     */
    private boolean mAdded;
    /**
     * Kept so the channel list helpers can pause and resume the root around the list's own
     * lifecycle.
     */
    private ActivityController<RootActivity> mRoot;
    /**
     * Set by openPlayback; null means the section was never opened, and teardown skips doExit.
     */
    private PlaybackFragment mFragment;

    @Before
    public void startWithRecorder() {
        mRoot = AppRun.startRoot();
        mDevice = AppRun.storedRecorder(8000);
        // An earlier stored device at the simulator's address and port is reused rather than added
        // again.
        if (null == mDevice) {
            mDevice = AppRun.recorder("SimNVR");
            assertTrue(LocalDeviceManager.getInstance().addDevice(mDevice));
            mAdded = true;
        }
        assertTrue(LocalDeviceBusiness.getInstance().login(mDevice));
        LocalDeviceBusiness.getInstance().requestToUpdateChannelNameBG(mDevice);
        // Leaves the device logged out as the add screen's save does; the section logs in again
        // itself.
        LocalDeviceBusiness.getInstance().logoutDelay(mDevice);
    }

    @After
    public void stopAndRemove() {
        if (null != mFragment) {
            // Exit, then 300 ms of looper and background work, so stopping finishes before the
            // device may be deleted.
            mFragment.doExit();
            AppRun.run(300);
        }
        if (mAdded) {
            LocalDeviceManager.getInstance().deleteDevice(mDevice.getDBId());
        }
    }

    @Test
    public void playsTwoChannelsOfYesterdayToTheEnd() {
        PlaybackFragment fragment = openPlayback();
        PlaybackChannelListActivity list = openChannelList(fragment.getView().findViewById(R.id.playback_right_button));
        // Sets the start before the stop, each through its own wheels.
        pickRange(list, yesterday(10, 0), yesterday(11, 0));
        tick(list, 0);
        tick(list, 1);
        list.findViewById(R.id.playback_start_btn).performClick();
        closeChannelList(list);

        WindowStruct gate = window(0);
        WindowStruct yard = window(1);
        // Both ticked channels fill the first two windows, in tick order.
        AppRun.waitFor("two windows playing", 15000, () -> WindowStruct.WindowStatusEnum.PLAYING == gate.getWindowStatus()
                && WindowStruct.WindowStatusEnum.PLAYING == yard.getWindowStatus());
        assertEquals(mDevice.getName() + "-Gate " + text(R.string.kPlayback), osd(gate));
        assertEquals(mDevice.getName() + "-Yard " + text(R.string.kPlayback), osd(yard));
        LinkedList<FileInfo> files = gate.getLastChannel().getRemoteFileListWithClone();
        // Compared in whole seconds; the search cuts the file list to the picked 10:00-11:00,
        // although recordings run 08-12.
        assertEquals(yesterday(10, 0).getTimeInMillis() / 1000, files.getFirst().getStartTime().getTimeInMillis() / 1000);
        assertEquals(yesterday(11, 0).getTimeInMillis() / 1000, files.getLast().getStopTime().getTimeInMillis() / 1000);
        // The time shown follows the recording, not the clock.
        AppRun.waitFor("the recording's time", 20000, () -> shownTime().startsWith(day(yesterday(10, 0)) + " 10:"));
        AppRun.waitFor("the end of the range", 15000, () ->
                osd(gate).equals(mDevice.getName() + "-Gate " + text(R.string.kPlaybackFinished)));
    }

    @Test
    public void channelListKeepsOneToFourChannelsAndEmptyRangeShowsNoRecording() {
        PlaybackFragment fragment = openPlayback();
        PlaybackChannelListActivity list = openChannelList(fragment.getView().findViewById(R.id.playback_right_button));
        Button start = (Button) list.findViewById(R.id.playback_start_btn);
        // Start with no channel ticked only shows a toast; the list stays open.
        start.performClick();
        assertEquals(text(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());
        assertTrue(!list.isFinishing());
        for (int i = 0; i < 5; i++) {
            tick(list, i);
        }
        // Five ticks keep four; the fifth gives this toast, and the button shows the count as
        // "(4)".
        assertEquals(text(R.string.kSelectUpTo4Channels), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.kStartPlayback) + "(4)", start.getText().toString());
        // The left title button closes the list without playing; closeChannelList checks that it
        // is finishing.
        list.findViewById(R.id.base_left_button).performClick();
        closeChannelList(list);

        // The "+" of an empty window chooses one channel for it; nothing is recorded 19:00-20:00.
        list = openChannelList(window(0).getPlayViewItemContainer().getAddChannelImageView());
        pickRange(list, yesterday(19, 0), yesterday(20, 0));
        tick(list, 2);
        closeChannelList(list);
        WindowStruct hall = window(0);
        // An hour with no recording ends in PLAY_FAIL, with the error in brackets after the
        // channel name.
        AppRun.waitFor("the window to fail", 15000, () -> WindowStruct.WindowStatusEnum.PLAY_FAIL == hall.getWindowStatus());
        assertEquals(mDevice.getName() + "-Hall [" + text(R.string.kErrorPlaybackNoRecording) + "]", osd(hall));
    }

    @Test
    public void seeksWithTheTimeBar() throws Exception {
        WindowStruct gate = play(yesterday(8, 0), yesterday(12, 0), 0);
        seekTo(yesterday(10, 30));
        AppRun.waitFor("playing again", 15000, () -> WindowStruct.WindowStatusEnum.PLAYING == gate.getWindowStatus());
        // The time may be blank for a moment after a seek, so it waits until some time is shown
        // again.
        AppRun.waitFor("the time after the seek", 20000, () -> !shownTime().isEmpty());
        long shown = DeviceConstant.sdf.parse(shownTime()).getTime();
        // Seconds of play after the seek and pixel rounding in seekTo allow the window 10:29 up to
        // 10:50.
        assertTrue(shownTime(), shown >= yesterday(10, 29).getTimeInMillis() && shown < yesterday(10, 50).getTimeInMillis());
    }

    @Test
    public void seekIsClampedToTheRecordingsAndIgnoredOnAnIdleWindow() throws Exception {
        openPlayback();
        // A bar drag with no window playing leaves window 0 idle.
        dragBar(-100);
        assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(0).getWindowStatus());

        WindowStruct gate = play(yesterday(8, 0), yesterday(12, 0), 0);
        seekTo(yesterday(13, 0));
        // 13:00 lies past the end of the 08-12 recording, so the seek lands 5 s before 12:00.
        assertEquals(yesterday(12, 0).getTimeInMillis() / 1000 - 5, gate.getLastChannel().getCurrentPlaybackTime() / 1000);
        AppRun.waitFor("playing again", 15000, () -> WindowStruct.WindowStatusEnum.PLAYING == gate.getWindowStatus());
        seekTo(yesterday(7, 0));
        // 07:00 lies before the recording, so the seek lands on its start.
        assertEquals(yesterday(8, 0).getTimeInMillis() / 1000, gate.getLastChannel().getCurrentPlaybackTime() / 1000);
    }

    @Test
    public void pausesResumesAndChangesSpeed() {
        openPlayback();
        click(Toolbar.ACTION_ENUM.PLAY_PAUSE);
        // Play/pause with nothing playing does nothing.
        assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(0).getWindowStatus());

        WindowStruct gate = play(yesterday(8, 0), yesterday(12, 0), 0);
        click(Toolbar.ACTION_ENUM.PLAY_PAUSE);
        assertEquals(WindowStruct.WindowStatusEnum.PAUSE, gate.getWindowStatus());
        assertEquals(mDevice.getName() + "-Gate " + text(R.string.kPausing), osd(gate));
        // Sampled after 400 ms and again a second later; while paused the two must match.
        AppRun.run(400);
        String paused = shownTime();
        AppRun.run(1000);
        assertEquals(paused, shownTime());
        click(Toolbar.ACTION_ENUM.PLAY_PAUSE);
        assertEquals(mDevice.getName() + "-Gate " + text(R.string.kPlayback), osd(gate));
        // After resuming, the shown time must move on from the paused value.
        AppRun.waitFor("the time to run again", 20000, () -> !paused.equals(shownTime()));

        click(Toolbar.ACTION_ENUM.PLAY_SPEED);
        assertEquals(View.VISIBLE, mFragment.getmSpeedBarLayout().getVisibility());
        mFragment.getmSpeedBarLayout().findViewById(R.id.playback_speed_double).performClick();
        assertEquals(WindowStruct.PLAYBACK_SPEED.DOUBLE, gate.getPlaySpeed());
        assertTrue(mFragment.getmSpeedBarLayout().findViewById(R.id.playback_speed_double_img).isSelected());
    }

    @Test
    public void speedStepsSlowAndSpeedUpTheRecordingTime() throws Exception {
        play(yesterday(8, 0), yesterday(12, 0), 0);
        click(Toolbar.ACTION_ENUM.PLAY_SPEED);
        mFragment.getmSpeedBarLayout().findViewById(R.id.playback_speed_quarter).performClick();
        // Quarter speed measured first, then fourfold; each is whole minutes of recording in 1.5 s
        // of wall time.
        long slow = minutesPlayedIn(1500);
        mFragment.getmSpeedBarLayout().findViewById(R.id.playback_speed_fourfold).performClick();
        long fast = minutesPlayedIn(1500);
        // At 1/4 the player takes a quarter of what the recorder sends; from 4x it takes all.
        assertTrue(slow + " then " + fast, slow < 12 && fast > slow * 2);
    }

    @Test
    public void capturesAPictureFromPlayback() {
        WindowStruct gate = play(yesterday(8, 0), yesterday(12, 0), 0);
        // An unmounted card stops the capture with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        assertEquals(text(R.string.kExternalStoragyDisable), ShadowToast.getTextOfLatestToast());
        // A card with all its blocks free lets the capture go through.
        AppRun.mountCard(100000);
        click(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        // Counts only non-empty files whose names start with the device name followed by "_1_".
        AppRun.waitFor("a picture", 20000, () -> files(LocalFileUtil.getCaptureFolder(), mDevice.getName() + "_1_") > 0);
        // Capturing does not interrupt play.
        assertEquals(WindowStruct.WindowStatusEnum.PLAYING, gate.getWindowStatus());
    }

    @Test
    public void cutsAClipFromPlayback() {
        WindowStruct gate = play(yesterday(8, 0), yesterday(12, 0), 0);
        AppRun.mountCard(100000);
        int before = files(LocalFileUtil.getRecordFolder(), mDevice.getName() + "_1_");
        click(Toolbar.ACTION_ENUM.RECORD);
        // The button stays selected while the clip is being written.
        assertTrue(toolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD));
        assertTrue(gate.getLastChannel().isRecording());
        AppRun.run(500);
        click(Toolbar.ACTION_ENUM.RECORD);
        assertTrue(!toolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD));
        // Stopping the clip leaves exactly one more non-empty matching file than before.
        assertEquals(before + 1, files(LocalFileUtil.getRecordFolder(), mDevice.getName() + "_1_"));
    }

    @Test
    public void handlesSoundWindowsZoomAndStopAll() {
        WindowStruct gate = play(yesterday(8, 0), yesterday(12, 0), 0, 1);
        WindowStruct yard = window(1);
        AppRun.waitFor("Yard playing", 15000, () -> WindowStruct.WindowStatusEnum.PLAYING == yard.getWindowStatus());
        WindowGroup group = mFragment.getWindowGroupControl().getWindowGroup();

        // Sound is on for the selected window when play starts.
        assertTrue(toolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND));
        click(Toolbar.ACTION_ENUM.SOUND);
        assertTrue(!toolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND));
        assertTrue(!gate.getLastChannel().isAudioOpen());

        // A double tap shows the one window alone, another brings the four back.
        doubleTap(gate);
        // Window mode 1 after the first double tap, 2 after the second.
        assertEquals(1, group.getWindowMode());
        doubleTap(gate);
        assertEquals(2, group.getWindowMode());
        // Returning to the grid restarts the other window, so it waits for Yard to play again.
        AppRun.waitFor("Yard playing again", 15000, () -> WindowStruct.WindowStatusEnum.PLAYING == yard.getWindowStatus());

        // Dragged onto the window below, Gate takes its place; dragged off the top, it is deleted.
        int height = gate.getPlayViewItemContainer().getHeight();
        // One window height down moves Gate from slot 0 to slot 2, and its memory entry moves with
        // it.
        drag(gate, height);
        assertSame(gate, window(2));
        assertTrue(PlaybackMemoryChannelManager.getInstance().isWindowInMemory(2));
        assertTrue(!PlaybackMemoryChannelManager.getInstance().isWindowInMemory(0));
        // Two heights up carries it off the top: the window goes idle and only Yard stays in
        // memory.
        drag(gate, -2 * height);
        assertEquals(WindowStruct.WindowStatusEnum.IDLE, gate.getWindowStatus());
        assertEquals(1, PlaybackMemoryChannelManager.getInstance().getMemoryChannelSize());

        // The tap selects Yard, so enlarge works on it: single-window mode and the zoom title.
        tap(yard);
        click(Toolbar.ACTION_ENUM.ENLARGE);
        assertEquals(1, group.getWindowMode());
        assertEquals(text(R.string.kDigitalZooming), ((TextView) mFragment.getView().findViewById(R.id.playback_title)).getText());
        click(Toolbar.ACTION_ENUM.STOP_ALL);
        // An empty OSD on Yard is the sign that stop-all has finished; then every window must be
        // idle and memory empty.
        AppRun.waitFor("all windows idle", 20000, () -> "".equals(osd(yard)));
        for (WindowStruct window : mFragment.getWindowGroupControl().getWindowStructList()) {
            assertEquals(WindowStruct.WindowStatusEnum.IDLE, window.getWindowStatus());
        }
        assertEquals(0, PlaybackMemoryChannelManager.getInstance().getMemoryChannelSize());
    }

    // ------------------------------------------------------------------ helpers

    private PlaybackFragment openPlayback() {
        ListView menu = (ListView) mRoot.get().findViewById(R.id.menu_control_list);
        // Clicks the menu row directly, without opening the side menu the way
        // AppRun.chooseFromMenu does.
        menu.performItemClick(null, BaseFragment.PLAYBACK_FRAGMENT, 0);
        mFragment = AppRun.shownSection(mRoot.get(), PlaybackFragment.class);
        settle();
        return mFragment;
    }

    /**
     * Controller of the open channel list; set by openChannelList and ended by closeChannelList.
     */
    private ActivityController<PlaybackChannelListActivity> mList;

    private PlaybackChannelListActivity openChannelList(View button) {
        button.performClick();
        // Robolectric only records the started intent, so the test builds the activity from it.
        Intent intent = shadowOf(mRoot.get()).getNextStartedActivity();
        assertEquals(PlaybackChannelListActivity.class.getName(), intent.getComponent().getClassName());
        // The root is paused while the list covers it, as it would be on a device.
        mRoot.pause();
        mList = Robolectric.buildActivity(PlaybackChannelListActivity.class, intent).setup();
        settle();
        return mList.get();
    }

    private void closeChannelList(PlaybackChannelListActivity list) {
        assertTrue(list.isFinishing());
        // The list is ended fully before the root resumes, so the fragment sees the return.
        mList.pause().stop().destroy();
        mRoot.resume();
        settle();
    }

    /** Sets the start, then the stop time on the wheels, as a user turns them. */
    private void pickRange(PlaybackChannelListActivity list, Calendar start, Calendar stop) {
        pick(list, R.id.time_start_layout, start);
        pick(list, R.id.time_end_layout, stop);
    }

    /**
     * Opens the field's wheels and drags them as a user does: hour and minute, then the day, whose
     * wheel carries into the month (and year) when it passes the end of a month.
     */
    private void pick(PlaybackChannelListActivity list, int field, Calendar c) {
        // One click on the field opens its wheels; the same click at the end closes them.
        list.findViewById(field).performClick();
        settle();
        WheelView year = (WheelView) list.findViewById(R.id.year_picker_view);
        WheelView month = (WheelView) list.findViewById(R.id.month_picker_view);
        WheelView day = (WheelView) list.findViewById(R.id.day_picker_view);
        WheelView hour = (WheelView) list.findViewById(R.id.hour_picker_view);
        WheelView minute = (WheelView) list.findViewById(R.id.minute_picker_view);
        // Hour and minute wheel items equal their values, so the drag is the difference to the
        // target.
        drag(hour, c.get(Calendar.HOUR_OF_DAY) - hour.getCurrentItem());
        drag(minute, c.get(Calendar.MINUTE) - minute.getCurrentItem());
        // The year wheel starts 49 years before the current year; months is how far the target
        // month lies from the wheels' month.
        int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 49;
        int months = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) - (firstYear + year.getCurrentItem()) * 12
                - month.getCurrentItem();
        // Each month counts 31 steps on the day wheel, e.g. from the 2nd (item 1) to the 30th of
        // the month before: 29 - 1 - 31 = -3 items.
        drag(day, c.get(Calendar.DAY_OF_MONTH) - 1 - day.getCurrentItem() + 31 * months);
        list.findViewById(field).performClick();
        settle();
    }

    /** Drags the wheel slowly by this many items (positive: later items) and lets it settle. */
    private static void drag(WheelView wheel, int items) {
        // With no items to move, no touch is sent at all.
        if (0 == items) {
            return;
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the finger up by 2 px brings later items, so positive counts move up.
        int step = items > 0 ? -2 : 2;
        // It counts item changes, not pixels, so the drag ends after exactly that many items
        // whatever an item's height.
        for (int changed = 0, last = wheel.getCurrentItem(); changed < Math.abs(items); ) {
            y += step;
            // Moves are 50 ms apart to keep the drag slow.
            t += 50;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            if (wheel.getCurrentItem() != last) {
                last = wheel.getCurrentItem();
                changed++;
            }
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Ticks the channel at this position of the recorder (0 = Gate). */
    private void tick(PlaybackChannelListActivity list, int channel) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.playback_channel_expandablelistview);
        // Group 0 is the recorder; it is expanded first so its channel rows exist.
        if (!view.isGroupExpanded(0)) {
            click(view, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)));
        }
        // The flat position is worked out after any expansion, since expanding shifts rows.
        click(view, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel)));
    }

    private void click(ExpandableListView view, int position) {
        // List children are indexed from the first visible row, not from the top of the list.
        View item = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(item, position, view.getItemIdAtPosition(position));
        settle();
    }

    /** Starts playback of these channels (0 = Gate) over the range from the title button. */
    private WindowStruct play(Calendar from, Calendar to, int... channels) {
        if (null == mFragment) {
            // Opens the section first if this test has not done so.
            openPlayback();
        }
        PlaybackChannelListActivity list = openChannelList(mFragment.getView().findViewById(R.id.playback_right_button));
        pickRange(list, from, to);
        for (int channel : channels) {
            tick(list, channel);
        }
        list.findViewById(R.id.playback_start_btn).performClick();
        closeChannelList(list);
        WindowStruct first = window(0);
        AppRun.waitFor("playing", 15000, () -> WindowStruct.WindowStatusEnum.PLAYING == first.getWindowStatus());
        // The shown time must be non-empty before seekTo or minutesPlayedIn can parse it.
        AppRun.waitFor("the time shown", 20000, () -> !shownTime().isEmpty());
        return first;
    }

    /** Drags the time bar until the time under its centre line is the given one, then lets go. */
    private void seekTo(Calendar time) throws Exception {
        long shown = DeviceConstant.sdf.parse(shownTime()).getTime();
        TimeBar bar = (TimeBar) mFragment.getView().findViewById(R.id.playback_timebar);
        // The bar's width spans two hours: at 720 px that is 10000 ms a pixel, so from 08:00 to
        // 10:30 dx = -9000000 / 10000 = -900.
        dragBar((shown - time.getTimeInMillis()) / (2 * 3600000f / bar.getWidth()));
    }

    /** Drags the time bar by dx pixels (positive: to earlier times) and lets go. */
    private void dragBar(float dx) {
        TimeBar bar = (TimeBar) mFragment.getView().findViewById(R.id.playback_timebar);
        long t = android.os.SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        float to = x + dx;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down at the centre, two moves to the halfway point and the end, then up, all within 300
        // ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    private long minutesPlayedIn(long ms) throws Exception {
        // A first 300 ms lets the shown time catch up before the starting value is read.
        AppRun.run(300);
        long from = DeviceConstant.sdf.parse(shownTime()).getTime();
        AppRun.run(ms);
        // Integer division rounds down to whole minutes.
        return (DeviceConstant.sdf.parse(shownTime()).getTime() - from) / 60000;
    }

    private float[] centre(WindowStruct window) {
        View info = window.getPlayViewItemContainer().findViewById(R.id.window_surface_infotext_layout);
        int[] at = new int[2];
        info.getLocationInWindow(at);
        // Centre of the window's info text in window coordinates; touches go through the root
        // activity, as on a screen.
        return new float[] {at[0] + info.getWidth() / 2f, at[1] + info.getHeight() / 2f};
    }

    private void touch(long down, long time, int action, float x, float y) {
        mRoot.get().dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    private void tap(WindowStruct window) {
        float[] c = centre(window);
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1]);
        settle();
    }

    private void doubleTap(WindowStruct window) {
        float[] c = centre(window);
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1]);
        touch(t + 100, t + 100, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Two taps 100 ms apart at the same point.
        touch(t + 100, t + 150, MotionEvent.ACTION_UP, c[0], c[1]);
        settle();
    }

    /** Long-presses the window and drags it up or down by dy pixels. */
    private void drag(WindowStruct window, int dy) {
        float[] c = centre(window);
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        float y = c[1];
        // The first move comes 420 ms after the down, so the press counts as long before dragging
        // starts.
        long time = t + 400;
        // Steps of 10 px, 20 ms apart; a dy that is not a multiple of 10 rounds up, e.g. 25 moves
        // 30 px.
        for (int moved = 0; moved < Math.abs(dy); moved += 10) {
            y += Integer.signum(dy) * 10;
            touch(t, time += 20, MotionEvent.ACTION_MOVE, c[0], y);
        }
        touch(t, time + 20, MotionEvent.ACTION_UP, c[0], y);
        settle();
    }

    private Toolbar toolbar() {
        return mFragment.getToolbarControl().getToolbar();
    }

    private void click(Toolbar.ACTION_ENUM action) {
        toolbar().getActionImageButton(action).performClick();
        settle();
    }

    private static int files(File folder, String prefix) {
        String[] names = folder.list();
        int count = 0;
        // A missing or unreadable folder lists as null and counts as zero.
        for (String name : null == names ? new String[0] : names) {
            // Empty files are not counted, so a file still being created does not count.
            if (name.startsWith(prefix) && new File(folder, name).length() > 0) {
                count++;
            }
        }
        return count;
    }

    private String shownTime() {
        return ((TextView) mFragment.getView().findViewById(R.id.playback_time_landscape)).getText().toString();
    }

    private static String day(Calendar c) {
        // %tF formats the date as yyyy-MM-dd, matching the start of the shown time.
        return String.format("%tF", c);
    }

    private WindowStruct window(int index) {
        return mFragment.getWindowGroupControl().getWindowStructList().get(index);
    }

    private static String osd(WindowStruct window) {
        return window.getPlayViewItemContainer().getWindowInfoText().getText().toString();
    }

    private String text(int id) {
        return mRoot.get().getString(id);
    }

    /** Runs the main looper with its clock moved on, so animations and layouts end. */
    private static void settle() {
        // Moves the looper clock a second ahead and runs what falls due, so delayed posts and
        // animations end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
