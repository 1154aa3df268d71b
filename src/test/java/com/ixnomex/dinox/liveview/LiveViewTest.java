/*
 * Robolectric tests that start the app in live view with channels of the simulated recorder stored
 * in the live-view memory. They drive windows and toolbar tools through clicks and synthetic touch
 * events, then check window status, on-screen text, files on the mounted card and values read back
 * from the recorder. setUp mounts a card, records every MediaPlayer created, adds or reuses a
 * recorder device and stores split mode 2. tearDown stops all plays and waits for every window to
 * go idle before deleting the devices this test added and clearing the memory. Each test writes
 * the memory channels before starting the app. The toolbar and window group are reached through
 * the fragment's private LiveViewAgent.
 */
package com.ixnomex.dinox.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.base.loop.BaseLoopReceiver;
import com.ixnomex.dinox.base.loop.Invoker;
import com.ixnomex.dinox.base.loop.LoopCommand;
import com.ixnomex.dinox.business.localdevice.OutputAlarmBusiness;
import com.ixnomex.dinox.business.liveview.streamconfig.StreamConfigBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.component.wheel.NumberPicker;
import com.ixnomex.dinox.ui.control.liveview.LiveViewAgent;
import com.ixnomex.dinox.ui.control.liveview.LiveViewFragment;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct.WindowStatusEnum;
import com.ixnomex.dinox.ui.control.liveview.alarmOutput.AlarmOutputActivity;
import com.ixnomex.dinox.ui.control.liveview.quality.CustomQualityActivity;
import com.ixnomex.dinox.ui.control.liveview.quality.QualityChildInfo;
import com.ixnomex.dinox.ui.control.liveview.quality.QualityGroupInfo;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Live view and its tools, from the start, with channels of the simulated recorder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LiveViewTest {

    /**
     * Database ids of the devices this test added. Devices reused from earlier tests are not
     * listed here, so tearDown leaves them in place.
     */
    private final List<Long> mAdded = new ArrayList<Long>();
    /**
     * Every MediaPlayer created during the test, filled by the create listener in setUp. The
     * snapshot test uses it to find the shutter sound.
     */
    private final List<android.media.MediaPlayer> mPlayers = new ArrayList<android.media.MediaPlayer>();
    private LocalDevice mDevice;
    private RootActivity mRoot;
    private LiveViewFragment mFragment;

    @Before
    public void setUp() {
        // External storage is present before the app starts. captureAndRecordNeedStorage later
        // replaces its free space and state.
        AppRun.mountCard(50000);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        mDevice = addDevice("SimNVR", 8000);
        // Split mode 2 is the four-windows-a-page layout, as watchSplitPagesLeaveAndReturn checks
        // after choosing the four-window page.
        ConfigurePreference.getInstance().saveLastWindow(2);
    }

    @After
    public void tearDown() {
        // mFragment stays null in tests that never start the app, such as
        // streamParametersSetReadBackAndRefused, so there is nothing to stop.
        if (mFragment != null) {
            mFragment.getLiveViewControl().stopAllLive();
            // Waits up to 20 s for every window to be idle before the devices are deleted below.
            AppRun.waitFor("plays to stop", 20000, () -> mFragment.getLiveViewControl().isAllWindowIdle());
        }
        // Only devices this test added are deleted.
        for (long id : mAdded) {
            LocalDeviceManager.getInstance().deleteDevice(id);
        }
        MemoryChannelManager.getInstance().clean();
    }

    /**
     * Adds a device as the add screen's save task does: store, log in, log out later. A device
     * another test left at that address is used as it is.
     */
    private LocalDevice addDevice(String name, int port) {
        // A device already stored at that port is returned as it is and is not added to mAdded.
        LocalDevice there = AppRun.storedRecorder(port);
        if (there != null) {
            return there;
        }
        LocalDevice d = AppRun.recorder(name);
        d.setPort(port);
        // Asserting that the add checks pass confirms the name and address are free before
        // storing.
        assertTrue(LocalDeviceManager.getInstance().isDeviceCanAdd(d));
        AppRun.store(d);
        mAdded.add(d.getDBId());
        return d;
    }

    /** The live-view memory as LocalDeviceInfoActivity's start-live stores it: enabled channels in windows 0.. */
    private void remember(LocalDevice device, int count) {
        ArrayList<MemoryChannel> list = new ArrayList<MemoryChannel>();
        // Takes the first count enabled channels in order. The window index is the list's size at
        // that moment, so count 3 puts channels into windows 0, 1 and 2. A count larger than the
        // channel list stores every enabled channel.
        for (LocalChannel c : device.getEnableChannelListWithClone()) {
            if (list.size() == count) {
                break;
            }
            list.add(new MemoryChannel(0, c.getDeviceDBId(), null, c.getChannelType(), c.getChannelNo(), list.size()));
        }
        MemoryChannelManager.getInstance().setChannel(list);
    }

    /** The main screen as the loading screen opens it once its 2 s logo time is over. */
    private void startApp() {
        // setup() runs the new RootActivity through create, start and resume.
        startApp(Robolectric.buildActivity(RootActivity.class).setup().get());
    }

    private void startApp(RootActivity root) {
        mRoot = root;
        // The live-view fragment is found by its tag; the null check fails the test early if the
        // main screen did not open live view.
        mFragment = (LiveViewFragment) mRoot.getSupportFragmentManager().findFragmentByTag("liveview_fragment");
        assertNotNull(mFragment);
    }

    private WindowStruct window(int index) {
        // Indexes the control's full window list, including windows on hidden pages, such as
        // window 12 in the pages test.
        return mFragment.getLiveViewControl().getWindowStructList().get(index);
    }

    private void waitStatus(final int index, final WindowStatusEnum status) {
        // Polls the window's status for up to 20 s.
        AppRun.waitFor("window " + index + " " + status, 20000, () -> window(index).getWindowStatus() == status);
    }

    private String osd(int index) {
        return window(index).getPlayViewItemContainer().getWindowInfoText().getText().toString();
    }

    private LiveViewAgent agent() throws Exception {
        // mLiveViewAgent is private, so it is read by reflection; the toolbar and window group are
        // reached through it.
        java.lang.reflect.Field field = LiveViewFragment.class.getDeclaredField("mLiveViewAgent");
        field.setAccessible(true);
        return (LiveViewAgent) field.get(mFragment);
    }

    private void tool(Toolbar.ACTION_ENUM action) throws Exception {
        agent().getToolBar().getActionImageButton(action).performClick();
        // After the click, 50 ms of main-looper work lets the tool's posted UI changes take effect
        // before the next assertion.
        AppRun.run(50);
    }

    private boolean toolSelected(Toolbar.ACTION_ENUM action) throws Exception {
        return agent().getToolBar().getActionImageButtonSelected(action);
    }

    private WindowGroup group() throws Exception {
        return agent().getLiveViewGroup();
    }

    /** Window coordinates of the centre of a window's picture area. */
    private int[] centre(int index) {
        // Uses the window's picture and info area rather than the whole container. For an area at
        // (0, 100) sized 180 by 120 the result is (90, 160).
        View area = window(index).getPlayViewItemContainer().findViewById(R.id.window_surface_infotext_layout);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        return new int[] {at[0] + area.getWidth() / 2, at[1] + area.getHeight() / 2};
    }

    private void touch(long down, int action, float x, float y) throws Exception {
        // Events go to the window group, which handles taps, drags and swipes for all windows.
        // Each event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        group().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on a window selects it (the double-tap wait is let pass). */
    private void tap(int index) throws Exception {
        int[] c = centre(index);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(down, MotionEvent.ACTION_UP, c[0], c[1]);
        // Idling the main looper 400 ms after the up event lets any pending tap handling run, so
        // the next gesture is not joined to this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void doubleTap(int index) throws Exception {
        // Idles first so a tap just before is not read together with these two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int[] c = centre(index);
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, c[0], c[1]);
            touch(down, MotionEvent.ACTION_UP, c[0], c[1]);
        }
        // The second down and up follows the first with no idle between, which is what makes the
        // pair a double tap.
        AppRun.run(50);
    }

    /** Long-press drag of a window's picture by (dx, dy), in steps, then release. */
    private void drag(int index, int dx, int dy) throws Exception {
        int[] c = centre(index);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int step = 1; step <= 5; step++) {
            // Five moves of one fifth each, using integer division; for dx = 200 the pointer moves
            // 40, 80, 120, 160 and 200 pixels.
            touch(down, MotionEvent.ACTION_MOVE, c[0] + dx * step / 5, c[1] + dy * step / 5);
        }
        // The up event lands at the full offset, where the drop is decided.
        touch(down, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
        AppRun.run(50);
    }

    private MemoryChannel memoryOf(int windowIndex) {
        // Null when no memory channel is stored for that window, which the delete step waits for.
        return mFragment.getLiveViewControl().findMemoryChannelInWindow(windowIndex);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void watchSplitPagesLeaveAndReturn() throws Exception {
        remember(mDevice, 7);
        // AppRun.start is used here instead of building RootActivity directly, so the app is
        // entered through AppRun's start path.
        startApp(AppRun.start());
        for (int i = 0; i < 4; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        // The text is the device name, a dash, the channel name and the stream label.
        assertEquals(mDevice.getName() + "-Gate (Fluent)", osd(0));
        assertEquals(View.GONE, window(0).getPlayViewItemContainer().getRefreshImageView().getVisibility());
        // Window 4 sits on the second page of a four-window split, so it stays idle.
        assertEquals(WindowStatusEnum.IDLE, window(4).getWindowStatus());
        AppRun.screenshot(mRoot, "liveview-4");

        // split 9: all seven on one page, and the split is kept
        mRoot.findViewById(R.id.liveview_page_nine_img).performClick();
        for (int i = 0; i < 7; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        // Choosing nine windows a page stores window mode 3.
        assertEquals(3, ConfigurePreference.getInstance().getWindowMode());
        AppRun.screenshot(mRoot, "liveview-9");

        // back to 4, page 2 by a swipe: windows 4-6 play, page 1 stops
        mRoot.findViewById(R.id.liveview_page_four_img).performClick();
        assertEquals(2, ConfigurePreference.getInstance().getWindowMode());
        // A swipe of 160 px to the left, in four 40-px steps from window 0's centre, moves to page
        // index 1.
        int[] c = centre(0);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int step = 1; step <= 4; step++) {
            touch(down, MotionEvent.ACTION_MOVE, c[0] - 40 * step, c[1]);
        }
        touch(down, MotionEvent.ACTION_UP, c[0] - 160, c[1]);
        assertEquals(1, group().getCurrentPage());
        for (int i = 4; i < 7; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        // Leaving page 1 stops its windows.
        waitStatus(0, WindowStatusEnum.IDLE);

        // another section stops the plays, coming back restarts page 1
        ListView menu = (ListView) mRoot.findViewById(R.id.menu_control_list);
        // Choosing the Devices section stops every window.
        menu.performItemClick(null, BaseFragment.DEVICE_FRAGMENT, 0);
        waitStatus(4, WindowStatusEnum.IDLE);
        assertTrue(mFragment.getLiveViewControl().isAllWindowIdle());
        // Coming back plays the first page again: windows 0 and 3 return to playing.
        menu.performItemClick(null, BaseFragment.LIVEVIEW_FRAGMENT, 0);
        waitStatus(0, WindowStatusEnum.PLAYING);
        waitStatus(3, WindowStatusEnum.PLAYING);
    }

    @Test
    public void offlineDeviceShowsErrorAndRefresh() throws Exception {
        // A device on port 8099 that this test expects to fail to play.
        LocalDevice offline = addDevice("Offline", 8099);
        ArrayList<MemoryChannel> list = new ArrayList<MemoryChannel>();
        // Window 0 gets the device's first enabled channel.
        LocalChannel ch = offline.getEnableChannelListWithClone().get(0);
        list.add(new MemoryChannel(0, offline.getDBId(), null, ch.getChannelType(), ch.getChannelNo(), 0));
        MemoryChannelManager.getInstance().setChannel(list);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAY_FAIL);
        // A failed window still shows the device name, and the refresh icon appears.
        assertTrue(osd(0).startsWith("Offline-"));
        assertEquals(View.VISIBLE, window(0).getPlayViewItemContainer().getRefreshImageView().getVisibility());
        AppRun.screenshot(mRoot, "liveview-offline");
    }

    @Test
    public void swapDeleteAndRefreshWindows() throws Exception {
        // Three channels fill windows 0 to 2.
        remember(mDevice, 3);
        startApp();
        for (int i = 0; i < 3; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        // drag window 0 down onto window 2: the streams swap
        tap(0);
        int[] from = centre(0);
        int[] to = centre(2);
        // The vertical distance between the two centres drops window 0 onto window 2.
        drag(0, 0, to[1] - from[1]);
        // The memory channels traded windows: channel 3 is now in window 0 and channel 1 in window
        // 2.
        assertEquals(3, memoryOf(0).getChannelNo());
        assertEquals(1, memoryOf(2).getChannelNo());

        // drag window 1 up onto the delete target
        tap(1);
        // A dy of minus the centre's y moves the pointer to the top edge, where the delete target
        // is.
        drag(1, 0, -centre(1)[1]);
        AppRun.waitFor("window 1 deleted", 20000, () -> memoryOf(1) == null);
        // Deleting the window also removes its memory channel, leaving two.
        assertEquals(2, MemoryChannelManager.getInstance().channelSize());
        waitStatus(1, WindowStatusEnum.IDLE);
    }

    @Test
    public void refreshRetriesFailedWindow() throws Exception {
        remember(mDevice, 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the play fails, and the text asks the user to check the network.
        shadowOf(cm).setActiveNetworkInfo(null);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAY_FAIL);
        assertTrue(osd(0), osd(0).contains(mRoot.getString(R.string.kPleaseCheckNetwork)));
        View refresh = window(0).getPlayViewItemContainer().getRefreshImageView();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The network is restored before the refresh click, so the retry can reach PLAYING and
        // hide the icon.
        shadowOf(cm).setActiveNetworkInfo(online);
        refresh.performClick();
        waitStatus(0, WindowStatusEnum.PLAYING);
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void snapshotWritesPictureAndThumbnail() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        // A capture batch of UI commands alone must not hold back the snapshot after it.
        ArrayList<LoopCommand> uiOnly = new ArrayList<>();
        // A CAPTURE batch of one command whose receiver returns true at once. It is run before the
        // snapshot to check that the snapshot still happens after it.
        uiOnly.add(new LoopCommand(LoopCommand.CmdType.CAPTURE, true, new BaseLoopReceiver() {
            @Override
            public boolean execute() {
                return true;
            }
        }));
        Invoker.getInstance().execute(uiOnly);
        AppRun.run(100);
        tool(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        // Waits until exactly one file is in the capture folder.
        AppRun.waitFor("picture", 20000, () -> count(LocalFileUtil.getCaptureFolder()) == 1);
        File picture = LocalFileUtil.getCaptureFolder().listFiles()[0];
        // The picture name starts with the device name followed by _1_.
        assertTrue(picture.getName().startsWith(mDevice.getName() + "_1_"));
        assertTrue(picture.length() > 0);
        // The thumbnail has the same file name in the thumbnails folder.
        assertTrue(new File(LocalFileUtil.getThumbnailsFolder(), picture.getName()).length() > 0);
        AppRun.waitFor("shutter sound", 20000, () -> !mPlayers.isEmpty());
        // The first player created must be playing or have finished, since the sound may already
        // be over.
        assertTrue(mPlayers.get(0).isPlaying() || shadowOf(mPlayers.get(0)).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
    }

    @Test
    public void recordWritesStreamAndThumbnail() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.RECORD);
        // Recording starts at once on the click, and the tool button turns selected.
        assertTrue(window(0).getLastChannel().isRecording());
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.RECORD));
        // 500 ms of recording, so the stopped file holds more than 1000 bytes.
        AppRun.run(500);
        tool(Toolbar.ACTION_ENUM.RECORD);
        assertFalse(window(0).getLastChannel().isRecording());
        File[] videos = LocalFileUtil.getRecordFolder().listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 1000);
        // The thumbnail name is the video name with the record extension swapped for the thumbnail
        // extension.
        String name = videos[0].getName().replace(LocalFileUtil.RECORD_FILE_EXTENSION, LocalFileUtil.THUMBNAILS_FILE_EXTENSION);
        assertTrue(new File(LocalFileUtil.getThumbnailsFolder(), name).length() > 0);
    }

    @Test
    public void soundOnOffAndZeroChannelDisabled() throws Exception {
        remember(mDevice, 7);
        // Mode 3 puts all seven windows on one page, so window 6 can play and be tapped.
        ConfigurePreference.getInstance().saveLastWindow(3);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        waitStatus(6, WindowStatusEnum.PLAYING);
        tap(0);
        // Right after selecting window 0, the sound tool is already on.
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.SOUND));
        tool(Toolbar.ACTION_ENUM.SOUND);
        assertFalse(window(0).getLastChannel().isAudioOpen());
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.SOUND));
        tool(Toolbar.ACTION_ENUM.SOUND);
        assertTrue(window(0).getLastChannel().isAudioOpen());
        tap(6);
        // The seventh channel has type 3, and for it the sound button is disabled.
        assertEquals(3, window(6).getLastChannel().getChannelType());
        assertFalse(agent().getToolBar().getActionImageButton(Toolbar.ACTION_ENUM.SOUND).isEnabled());
    }

    @Test
    public void voiceTalkStartsAndStops() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.VOICE_TALK);
        // Talk starts asynchronously, so the test waits for the window to report it.
        AppRun.waitFor("talk", 20000, () -> window(0).isVoiceTalking());
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.VOICE_TALK));
        AppRun.run(500);
        tool(Toolbar.ACTION_ENUM.VOICE_TALK);
        // Stopping is also waited for; the tool is then deselected.
        AppRun.waitFor("talk end", 20000, () -> !window(0).isVoiceTalking());
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.VOICE_TALK));
    }

    @Test
    public void ptzReachesRecorder() throws Exception {
        remember(mDevice, 2);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.PTZ);
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.PTZ));
        // Entering PTZ shows the selected window alone, in mode 1.
        assertEquals(1, group().getWindowMode());
        // The text is kept so later checks can show that no error text was added.
        String playing = osd(0);

        // a swipe to the left on the picture pans, and releasing stops
        View frame = window(0).getPlayViewItemContainer().getPTZPopFrame();
        long down = SystemClock.uptimeMillis();
        // Down at x = 150, then a move and an up at x = 100, with y = 60, in the PTZ frame's own
        // coordinates: a 50-px swipe to the left.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], step[1], 60, 0);
            frame.dispatchTouchEvent(e);
            e.recycle();
        }
        // zoom, focus and iris buttons: press and release
        for (int bar : new int[] {R.id.ptz_focal_length, R.id.ptz_focus, R.id.ptz_aperture}) {
            mRoot.findViewById(bar).performClick();
        }
        // Each button gets a down then an up, which is a press and a release.
        for (int button : new int[] {R.id.ptz_pop_focal_length_add, R.id.ptz_pop_focus_subtract, R.id.ptz_pop_aperture_add}) {
            View v = mRoot.findViewById(button);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, 1, 0);
                v.dispatchTouchEvent(e);
                e.recycle();
            }
        }
        // auto: the button turns on only when the recorder accepts the command
        mRoot.findViewById(R.id.ptz_auto).performClick();
        // Auto is selected only once the recorder accepts the command, so the test waits for it.
        AppRun.waitFor("auto on", 20000, () -> mRoot.findViewById(R.id.ptz_auto).isSelected());
        AppRun.run(300);
        // The window text is unchanged, so no error was shown.
        assertEquals(playing, osd(0));

        // presets: 000 is refused; 005 set, gone to, deleted; going to a deleted one fails on the recorder
        mRoot.findViewById(R.id.ptz_preset_point).performClick();
        // Preset 000 is out of range and is refused with a toast before anything is sent.
        wheels(0, 0, 0);
        mRoot.findViewById(R.id.ptz_pop_preset_set).performClick();
        assertEquals(mRoot.getString(R.string.kPresetPositionRange), ShadowToast.getTextOfLatestToast());
        wheels(0, 0, 5);
        presetClick(R.id.ptz_pop_preset_set);
        presetClick(R.id.ptz_pop_preset_get);
        assertEquals(playing, osd(0));
        presetClick(R.id.ptz_pop_preset_del);
        presetClick(R.id.ptz_pop_preset_get);
        // After going to a deleted preset, the window text gains an error containing "[", which
        // the test waits for.
        AppRun.waitFor("preset error", 20000, () -> osd(0).contains("["));

        tool(Toolbar.ACTION_ENUM.PTZ);
        // Leaving PTZ returns to the four-window split.
        assertEquals(2, group().getWindowMode());
    }

    private void wheels(int hundred, int ten, int one) {
        ((NumberPicker) mRoot.findViewById(R.id.hundred_picker_view)).setCurrentItem(hundred, false);
        ((NumberPicker) mRoot.findViewById(R.id.ten_picker_view)).setCurrentItem(ten, false);
        ((NumberPicker) mRoot.findViewById(R.id.one_picker_view)).setCurrentItem(one, false);
    }

    /** Preset commands run on their own thread. */
    private void presetClick(int id) {
        mRoot.findViewById(id).performClick();
        AppRun.run(300);
    }

    @Test
    public void qualityFluentClearAndCustom() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        LocalChannel channel = (LocalChannel) window(0).getLastChannel();
        // Stream type 1 is the Fluent stream shown at start; choosing Clear switches it to 0 and
        // restarts the play.
        assertEquals(1, channel.getStreamType());
        tool(Toolbar.ACTION_ENUM.QUALITY);
        mRoot.findViewById(R.id.quality_clear).performClick();
        assertEquals(0, channel.getStreamType());
        waitStatus(0, WindowStatusEnum.PLAYING);
        AppRun.waitFor("clear text", 20000, () -> osd(0).equals(mDevice.getName() + "-Gate (Clear)"));

        mRoot.findViewById(R.id.quality_custom).performClick();
        Intent started = shadowOf(mRoot).getNextStartedActivity();
        assertEquals(CustomQualityActivity.class.getName(), started.getComponent().getClassName());
        // The custom quality screen is built from the intent RootActivity started.
        CustomQualityActivity custom = Robolectric.buildActivity(CustomQualityActivity.class, started).setup().get();
        // frame rate group (stream, resolution, frame rate, bitrate): the first rate not in use
        ExpandableListView list = (ExpandableListView) custom.findViewById(R.id.quality_custom_expandablelistview);
        list.expandGroup(2);
        QualityGroupInfo rates = (QualityGroupInfo) list.getExpandableListAdapter().getGroup(2);
        // Finds the first frame rate that is not selected, so the choice is a change.
        int pick = 0;
        while (((QualityChildInfo) rates.getChild().get(pick)).isSelected()) {
            pick++;
        }
        int fps = ((QualityChildInfo) rates.getChild().get(pick)).getValueIndex();
        // The row view comes from the adapter and is clicked at its flat list position.
        View row = list.getExpandableListAdapter().getChildView(2, pick, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, pick)), 0);
        custom.findViewById(R.id.custom_quality_confirm_btn).performClick();
        // The confirm dialog is accepted, after which the screen finishes.
        AppRun.confirm();
        AppRun.run(50);
        assertTrue(custom.isFinishing());
        // The result is handed back to RootActivity by hand.
        shadowOf(mRoot).receiveResult(started, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        // read back from the recorder
        assertTrue(StreamConfigBusiness.getInstance().getStreamParameter(channel));
        assertEquals(fps, channel.getChannelCompress().getFrameRate(0).getIndex());
    }

    @Test
    public void alarmOutputsSwitchOnRecorder() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.ALARM);
        AlarmOutputActivity alarm = AppRun.follow(mRoot, AlarmOutputActivity.class);
        ListView list = (ListView) alarm.findViewById(R.id.alarm_output_listview);
        // The recorder reports two alarm outputs.
        assertEquals(2, list.getAdapter().getCount());
        // The 50 ms run lets the list lay out its rows, so getChildAt(0) finds the first one.
        AppRun.run(50);
        View first = list.getChildAt(0);
        assertEquals("Siren", ((TextView) first.findViewById(R.id.alarm_output_textview)).getText().toString());
        LocalDevice.OutputAlarmConfig siren = mDevice.getOutPutAlarmList().get(0);
        // The state before the switch, taken from the device's list.
        boolean was = siren.isAlarmOpen();
        first.findViewById(R.id.alarm_output_switch).performClick();
        // read back from the recorder
        assertTrue(OutputAlarmBusiness.getInstance().requestTogetOutPutAlarm(mDevice));
        assertEquals(!was, mDevice.getOutPutAlarmList().get(0).isAlarmOpen());
        // The alarm tool stays selected while the output screen is open.
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.ALARM));
        alarm.findViewById(R.id.right_layout).performClick();
        assertTrue(alarm.isFinishing());
        // The result is delivered by hand; once it arrives the tool is deselected.
        shadowOf(mRoot).receiveResult(alarm.getIntent(), shadowOf(alarm).getResultCode(), null);
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.ALARM));
    }

    @Test
    public void recorderWithoutAlarmOutputs() throws Exception {
        // SimDVR on port 8010 has no alarm outputs.
        remember(addDevice("SimDVR", 8010), 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.ALARM);
        // The alarm tool only puts a message on the window; no screen is started.
        assertTrue(osd(0), osd(0).endsWith(mRoot.getString(R.string.kZeroAlarmOutput)));
        assertEquals(null, shadowOf(mRoot).getNextStartedActivity());
    }

    @Test
    public void digitalZoomAndRestore() throws Exception {
        remember(mDevice, 2);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.ENLARGE);
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.ENLARGE));
        // Digital zoom shows the window alone, in mode 1.
        assertEquals(1, group().getWindowMode());
        AppRun.run(50);
        View surface = window(0).getPlayViewItemContainer().getSurfaceView();
        // A pinch from 40 px apart to 120 px apart zooms in on the surface.
        pinch(surface, 40, 120);
        AppRun.screenshot(mRoot, "liveview-zoom");
        tool(Toolbar.ACTION_ENUM.ENLARGE);
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.ENLARGE));
        // Turning zoom off returns to the four-window split.
        assertEquals(2, group().getWindowMode());
    }

    /** Two fingers from distance d0 apart to d1 apart, about the view's centre. */
    private static void pinch(View view, int d0, int d1) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down, second finger down, a move to the midpoint distance, a move to d1, second finger
        // up, then up. OR-ing 1 shifted by the pointer index shift marks pointer index 1 as the
        // finger that goes down or up.
        int[][] steps = {{MotionEvent.ACTION_DOWN, d0}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), d0},
                {MotionEvent.ACTION_MOVE, (d0 + d1) / 2}, {MotionEvent.ACTION_MOVE, d1},
                {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), d1}, {MotionEvent.ACTION_UP, d1}};
        for (int[] step : steps) {
            // The first down and the last up carry one pointer; every other step carries two.
            int count = (step[0] == MotionEvent.ACTION_DOWN || step[0] == MotionEvent.ACTION_UP) ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                // Pointer 0 sits left of the centre and pointer 1 right of it, each half the
                // distance away. For a distance of 40 they are at cx - 20 and cx + 20.
                coords[i].x = cx + (i == 0 ? -step[1] : step[1]) / 2f;
                coords[i].y = cy;
            }
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void stopAllAndResumeAll() throws Exception {
        remember(mDevice, 2);
        startApp();
        waitStatus(1, WindowStatusEnum.PLAYING);
        // Stop all stops every window, and the tool stays selected.
        tool(Toolbar.ACTION_ENUM.STOP_ALL);
        AppRun.waitFor("all stopped", 20000, () -> mFragment.getLiveViewControl().isAllWindowIdle());
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.STOP_ALL));
        // another section and back: still stopped
        ListView menu = (ListView) mRoot.findViewById(R.id.menu_control_list);
        // Going to the pictures section and back does not restart plays while stop all is on.
        menu.performItemClick(null, BaseFragment.PICTURE_FRAGMENT, 0);
        menu.performItemClick(null, BaseFragment.LIVEVIEW_FRAGMENT, 0);
        AppRun.run(300);
        assertTrue(mFragment.getLiveViewControl().isAllWindowIdle());
        // A second press resumes both windows and deselects the tool.
        tool(Toolbar.ACTION_ENUM.STOP_ALL);
        waitStatus(0, WindowStatusEnum.PLAYING);
        waitStatus(1, WindowStatusEnum.PLAYING);
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.STOP_ALL));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pagesFollowLargestWindowAndDoubleTapTogglesSplit() throws Exception {
        LocalChannel first = mDevice.getEnableChannelListWithClone().get(0);
        LocalChannel second = mDevice.getEnableChannelListWithClone().get(1);
        ArrayList<MemoryChannel> list = new ArrayList<MemoryChannel>();
        list.add(new MemoryChannel(0, mDevice.getDBId(), null, first.getChannelType(), first.getChannelNo(), 0));
        // Two channels, one in window 0 and one in window 9.
        list.add(new MemoryChannel(0, mDevice.getDBId(), null, second.getChannelType(), second.getChannelNo(), 9));
        MemoryChannelManager.getInstance().setChannel(list);
        startApp();
        // 4 windows a page, window 9 in use: 3 pages, windows 12-15 hidden, only page 1 plays
        assertEquals(3, group().getScreenCount());
        assertEquals(View.VISIBLE, window(11).getPlayViewItemContainer().getVisibility());
        assertEquals(View.GONE, window(12).getPlayViewItemContainer().getVisibility());
        waitStatus(0, WindowStatusEnum.PLAYING);
        assertEquals(WindowStatusEnum.IDLE, window(9).getWindowStatus());
        // Page index 2 holds windows 8 to 11, so window 9 plays and window 0 stops.
        group().snapToScreen(2);
        waitStatus(9, WindowStatusEnum.PLAYING);
        waitStatus(0, WindowStatusEnum.IDLE);
        // 9 a page: both on one page
        mRoot.findViewById(R.id.liveview_page_nine_img).performClick();
        // With nine a page, window 9 is on the second of two pages.
        assertEquals(2, group().getScreenCount());
        // a double tap on a playing window shows it alone, another goes back to the split
        waitStatus(0, WindowStatusEnum.PLAYING);
        tap(0);
        // Window 0 is tapped first so the double tap acts on the selected window.
        doubleTap(0);
        assertEquals(1, group().getWindowMode());
        // The single-window mode is also stored in the preferences.
        assertEquals(1, ConfigurePreference.getInstance().getWindowMode());
        doubleTap(0);
        // A second double tap goes back to the nine-window split, stored as mode 3.
        assertEquals(3, group().getWindowMode());
        assertEquals(3, ConfigurePreference.getInstance().getWindowMode());
    }

    @Test
    public void subStreamNotSupportedPlaysMainStream() throws Exception {
        LocalDevice dvr = addDevice("SimDVR", 8010);
        remember(dvr, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        LocalChannel channel = (LocalChannel) window(0).getLastChannel();
        // SimDVR has no sub stream, so the channel plays the main stream (type 0) and is labelled
        // Clear.
        assertEquals(0, channel.getStreamType());
        assertFalse(channel.getChannelAbility().isSupportSubStream());
        assertEquals("SimDVR-Porch (Clear)", osd(0));
    }

    @Test
    public void captureAndRecordNeedStorage() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        // under 56 MB free: no picture; under 128 MB: no recording
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000);
        tool(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        assertEquals(mRoot.getString(R.string.kExternalStoragyInsufficientSpace), ShadowToast.getTextOfLatestToast());
        // 25000 blocks is about 102 MB: enough for a picture but not for a recording.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 25000, 25000);
        tool(Toolbar.ACTION_ENUM.RECORD);
        assertFalse(window(0).getLastChannel().isRecording());
        // The refused recording shows the text ErrorsManager gives for code 5501.
        assertEquals(ErrorsManager.getInstance().getErrorString(5501), ShadowToast.getTextOfLatestToast());
        // no SD card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The toasts are cleared before each tool, so each check sees the toast from that tool
        // only.
        ShadowToast.reset();
        tool(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        assertEquals(mRoot.getString(R.string.kExternalStoragyDisable), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tool(Toolbar.ACTION_ENUM.RECORD);
        assertEquals(mRoot.getString(R.string.kExternalStoragyDisable), ShadowToast.getTextOfLatestToast());
        // a window that is not playing is ignored
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowToast.reset();
        // Window 1 has no channel because only one was remembered, so it is not playing.
        tap(1);
        tool(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        tool(Toolbar.ACTION_ENUM.RECORD);
        AppRun.run(300);
        assertEquals(0, ShadowToast.shownToastCount());
        // Neither tool showed a toast or wrote a file; count gives 0 for a folder that does not
        // exist.
        assertEquals(0, count(LocalFileUtil.getCaptureFolder()) + count(LocalFileUtil.getRecordFolder()));
    }

    @Test
    public void streamParametersSetReadBackAndRefused() {
        LocalChannel channel = mDevice.queryChannel(1, 2);
        StreamConfigBusiness business = StreamConfigBusiness.getInstance();
        // nothing is set without the channel's stream config
        assertFalse(business.setStreamParameter(channel));
        assertEquals(LastErrorCode.ERROR_CONSECUTION_ERROR, ErrorsManager.getInstance().getLastError());
        // Login comes before the stream config is created; the finally block logs out.
        assertTrue(LocalDeviceBusiness.getInstance().login(mDevice));
        try {
            business.createChannelStreamConfig(mDevice, channel);
            assertTrue(business.getAbility(mDevice, channel));
            assertTrue(business.getStreamParameter(channel));
            int fps = channel.getChannelCompress().getFrameRate(0).getIndex();
            // Picks a different rate: when the current one is 25 it uses 20, otherwise 25.
            int other = fps == 25 ? 20 : 25;
            channel.getChannelCompress().setFrameRate(0, other);
            assertTrue(business.setStreamParameter(channel));
            // The local value is put back to fps, so the read that follows proves the recorder
            // holds other.
            channel.getChannelCompress().setFrameRate(0, fps);
            assertTrue(business.getStreamParameter(channel));
            assertEquals(other, channel.getChannelCompress().getFrameRate(0).getIndex());
            // a resolution above the recorder's largest is refused; the channel keeps what is in use
            int resolution = channel.getChannelCompress().getResolution(0).getIndex();
            // One above the current resolution index is above the recorder's largest.
            channel.getChannelCompress().setResolution(0, resolution + 1);
            channel.getChannelCompress().setFrameRate(0, fps);
            assertFalse(business.setStreamParameter(channel));
            assertTrue(ErrorsManager.getInstance().getLastError() > 0);
            // After the refused set, the channel's frame rate is the value in use again, not the
            // fps set locally.
            assertEquals(other, channel.getChannelCompress().getFrameRate(0).getIndex());
            assertTrue(business.getStreamParameter(channel));
            // The recorder still reports the old resolution and the other frame rate.
            assertEquals(resolution, channel.getChannelCompress().getResolution(0).getIndex());
            assertEquals(other, channel.getChannelCompress().getFrameRate(0).getIndex());
        } finally {
            // Cleanup reads the parameters, sets the recorder's frame rate to 25, destroys the
            // stream config and logs out.
            business.getStreamParameter(channel);
            channel.getChannelCompress().setFrameRate(0, 25);
            business.setStreamParameter(channel);
            business.destroyChannelStreamConfig(channel);
            LocalDeviceBusiness.getInstance().logoutImmediately(mDevice);
        }
    }

    private static int count(File folder) {
        // list() gives null when the folder does not exist, which counts as 0.
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }
}
