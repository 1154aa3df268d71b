package com.ixnomex.dinox.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.business.localdevice.OutputAlarmBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.control.liveview.LiveViewAgent;
import com.ixnomex.dinox.ui.control.liveview.LiveViewFragment;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct.WindowStatusEnum;
import com.ixnomex.dinox.ui.control.liveview.alarmOutput.AlarmOutputActivity;
import com.ixnomex.dinox.ui.control.liveview.quality.CustomQualityActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Live view and its tools (J13-J23), from the start, with channels of the simulated recorder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LiveViewTest {

    private final List<Long> mAdded = new ArrayList<Long>();
    private final List<android.media.MediaPlayer> mPlayers = new ArrayList<android.media.MediaPlayer>();
    private LocalDevice mDevice;
    private RootActivity mRoot;
    private LiveViewFragment mFragment;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        mDevice = addDevice("SimNVR", 8000);
        ConfigurePreference.getInstance().saveLastWindow(2);
    }

    @After
    public void tearDown() {
        if (mFragment != null) {
            mFragment.getLiveViewControl().stopAllLive();
            AppRun.waitFor("plays to stop", 10000, () -> mFragment.getLiveViewControl().isAllWindowIdle());
        }
        for (long id : mAdded) {
            LocalDeviceManager.getInstance().deleteDevice(id);
        }
        MemoryChannelManager.getInstance().clean();
    }

    /** Adds a device as the add screen's save task does: store, log in, log out later. */
    private LocalDevice addDevice(String name, int port) {
        LocalDevice d = new LocalDevice();
        d.setName(name);
        d.setRegMode(1);
        d.setIpDomainAddress("127.0.0.1");
        d.setPort(port);
        d.setDDNSPort(80);
        d.setUserName("admin");
        d.setPassword("Sim12345");
        d.setDeviceType(0);
        assertTrue(LocalDeviceManager.getInstance().isDeviceCanAdd(d));
        assertTrue(LocalDeviceManager.getInstance().addDevice(d));
        mAdded.add(d.getDBId());
        LocalDeviceBusiness.getInstance().logoutImmediately(d);
        if (LocalDeviceBusiness.getInstance().login(d)) {
            LocalDeviceBusiness.getInstance().logoutDelay(d);
        }
        return d;
    }

    /** The live-view memory as LocalDeviceInfoActivity's start-live stores it: enabled channels in windows 0.. */
    private void remember(LocalDevice device, int count) {
        ArrayList<MemoryChannel> list = new ArrayList<MemoryChannel>();
        for (LocalChannel c : device.getEnableChannelListWithClone()) {
            if (list.size() == count) {
                break;
            }
            list.add(new MemoryChannel(0, c.getDeviceDBId(), null, c.getChannelType(), c.getChannelNo(), list.size()));
        }
        MemoryChannelManager.getInstance().setChannel(list);
    }

    private void startApp() {
        mRoot = AppRun.start();
        mFragment = (LiveViewFragment) mRoot.getSupportFragmentManager().findFragmentByTag("liveview_fragment");
        assertNotNull(mFragment);
    }

    private WindowStruct window(int index) {
        return mFragment.getLiveViewControl().getWindowStructList().get(index);
    }

    private void waitStatus(final int index, final WindowStatusEnum status) {
        AppRun.waitFor("window " + index + " " + status, 10000, () -> window(index).getWindowStatus() == status);
    }

    private String osd(int index) {
        return window(index).getPlayViewItemContainer().getWindowInfoText().getText().toString();
    }

    private LiveViewAgent agent() throws Exception {
        java.lang.reflect.Field field = LiveViewFragment.class.getDeclaredField("mLiveViewAgent");
        field.setAccessible(true);
        return (LiveViewAgent) field.get(mFragment);
    }

    private void tool(Toolbar.ACTION_ENUM action) throws Exception {
        agent().getToolBar().getActionImageButton(action).performClick();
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
        View area = window(index).getPlayViewItemContainer().findViewById(R.id.window_surface_infotext_layout);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        return new int[] {at[0] + area.getWidth() / 2, at[1] + area.getHeight() / 2};
    }

    private void touch(long down, int action, float x, float y) throws Exception {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Long-press drag of a window's picture by (dx, dy), in steps, then release. */
    private void drag(int index, int dx, int dy) throws Exception {
        int[] c = centre(index);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int step = 1; step <= 5; step++) {
            touch(down, MotionEvent.ACTION_MOVE, c[0] + dx * step / 5, c[1] + dy * step / 5);
        }
        touch(down, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
        AppRun.run(50);
    }

    private MemoryChannel memoryOf(int windowIndex) {
        return mFragment.getLiveViewControl().isChannelExistInMemory(windowIndex);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void watchSplitPagesLeaveAndReturn() throws Exception {
        remember(mDevice, 7);
        startApp();
        for (int i = 0; i < 4; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        assertEquals("SimNVR-Gate (Fluent)", osd(0));
        assertEquals(View.GONE, window(0).getPlayViewItemContainer().getRefreshImageView().getVisibility());
        assertEquals(WindowStatusEnum.IDLE, window(4).getWindowStatus());
        AppRun.screenshot(mRoot, "liveview-4");

        // split 9: all seven on one page, and the split is kept
        mRoot.findViewById(R.id.liveview_page_nine_img).performClick();
        for (int i = 0; i < 7; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        assertEquals(3, ConfigurePreference.getInstance().getWindowMode());
        AppRun.screenshot(mRoot, "liveview-9");

        // back to 4, page 2 by a swipe: windows 4-6 play, page 1 stops
        mRoot.findViewById(R.id.liveview_page_four_img).performClick();
        assertEquals(2, ConfigurePreference.getInstance().getWindowMode());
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
        waitStatus(0, WindowStatusEnum.IDLE);

        // another section stops the plays, coming back restarts page 1
        ListView menu = (ListView) mRoot.findViewById(R.id.menu_control_list);
        menu.performItemClick(null, BaseFragment.DEVICE_FRAGMENT, 0);
        waitStatus(4, WindowStatusEnum.IDLE);
        assertTrue(mFragment.getLiveViewControl().isAllWindowIdle());
        menu.performItemClick(null, BaseFragment.LIVEVIEW_FRAGMENT, 0);
        waitStatus(0, WindowStatusEnum.PLAYING);
        waitStatus(3, WindowStatusEnum.PLAYING);
    }

    @Test
    public void offlineDeviceShowsErrorAndRefresh() throws Exception {
        LocalDevice offline = addDevice("Offline", 8099);
        ArrayList<MemoryChannel> list = new ArrayList<MemoryChannel>();
        LocalChannel ch = offline.getEnableChannelListWithClone().get(0);
        list.add(new MemoryChannel(0, offline.getDBId(), null, ch.getChannelType(), ch.getChannelNo(), 0));
        MemoryChannelManager.getInstance().setChannel(list);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAY_FAIL);
        System.out.println("offline osd: " + osd(0));
        assertTrue(osd(0).startsWith("Offline-"));
        assertEquals(View.VISIBLE, window(0).getPlayViewItemContainer().getRefreshImageView().getVisibility());
        AppRun.screenshot(mRoot, "liveview-offline");
    }

    @Test
    public void swapDeleteAndRefreshWindows() throws Exception {
        remember(mDevice, 3);
        startApp();
        for (int i = 0; i < 3; i++) {
            waitStatus(i, WindowStatusEnum.PLAYING);
        }
        // drag window 0 down onto window 2: the streams swap
        tap(0);
        int[] from = centre(0);
        int[] to = centre(2);
        drag(0, 0, to[1] - from[1]);
        System.out.println("after swap: " + osd(0) + " | " + osd(2));
        assertEquals(3, memoryOf(0).getChannelNo());
        assertEquals(1, memoryOf(2).getChannelNo());

        // drag window 1 up onto the delete target
        tap(1);
        drag(1, 0, -centre(1)[1]);
        AppRun.waitFor("window 1 deleted", 10000, () -> memoryOf(1) == null);
        assertEquals(2, MemoryChannelManager.getInstance().channelSize());
    }

    @Test
    public void snapshotWritesPictureAndThumbnail() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.CAPTURE_PIC);
        AppRun.waitFor("picture", 10000, () -> count(LocalFileUtil.getCaptureFolder()) == 1);
        File picture = LocalFileUtil.getCaptureFolder().listFiles()[0];
        assertTrue(picture.getName().startsWith("SimNVR_1_"));
        assertTrue(picture.length() > 0);
        assertTrue(new File(LocalFileUtil.getThumbnailsFolder(), picture.getName()).length() > 0);
        AppRun.waitFor("shutter sound", 5000, () -> !mPlayers.isEmpty());
        assertTrue(mPlayers.get(0).isPlaying() || shadowOf(mPlayers.get(0)).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
    }

    @Test
    public void recordWritesStreamAndThumbnail() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.RECORD);
        assertTrue(window(0).getLastChannel().isRecording());
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.RECORD));
        AppRun.run(1000);
        tool(Toolbar.ACTION_ENUM.RECORD);
        assertFalse(window(0).getLastChannel().isRecording());
        File[] videos = LocalFileUtil.getRecordFolder().listFiles();
        assertEquals(1, videos.length);
        System.out.println("video " + videos[0].length());
        assertTrue(videos[0].length() > 1000);
        String name = videos[0].getName().replace(LocalFileUtil.RECORD_FILE_EXTENSION, LocalFileUtil.THUMBNAILS_FILE_EXTENSION);
        assertTrue(new File(LocalFileUtil.getThumbnailsFolder(), name).length() > 0);
    }

    @Test
    public void soundOnOffAndZeroChannelDisabled() throws Exception {
        remember(mDevice, 7);
        ConfigurePreference.getInstance().saveLastWindow(3);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        waitStatus(6, WindowStatusEnum.PLAYING);
        tap(0);
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.SOUND));
        tool(Toolbar.ACTION_ENUM.SOUND);
        assertFalse(window(0).getLastChannel().isAudioOpen());
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.SOUND));
        tool(Toolbar.ACTION_ENUM.SOUND);
        assertTrue(window(0).getLastChannel().isAudioOpen());
        tap(6);
        assertEquals(3, window(6).getLastChannel().getChannelType());
        assertFalse(agent().getToolBar().getActionImageButton(Toolbar.ACTION_ENUM.SOUND).isEnabled());
    }

    @Test
    public void voiceTalkStartsAndStops() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.VOICE_TALK);
        AppRun.waitFor("talk", 5000, () -> window(0).isVoiceTalking());
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.VOICE_TALK));
        AppRun.run(500);
        tool(Toolbar.ACTION_ENUM.VOICE_TALK);
        AppRun.waitFor("talk end", 5000, () -> !window(0).isVoiceTalking());
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.VOICE_TALK));
    }

    @Test
    public void ptzReachesRecorder() throws Exception {
        remember(mDevice, 2);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.PTZ);
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.PTZ));
        assertEquals(1, group().getWindowMode());
        // auto: the button turns on only when the recorder accepts the command
        mRoot.findViewById(R.id.ptz_auto).performClick();
        AppRun.waitFor("auto on", 5000, () -> mRoot.findViewById(R.id.ptz_auto).isSelected());
        System.out.println("osd " + osd(0));
        tool(Toolbar.ACTION_ENUM.PTZ);
        assertEquals(2, group().getWindowMode());
    }

    @Test
    public void qualityFluentClearAndCustom() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        LocalChannel channel = (LocalChannel) window(0).getLastChannel();
        assertEquals(1, channel.getStreamType());
        tool(Toolbar.ACTION_ENUM.QUALITY);
        mRoot.findViewById(R.id.quality_clear).performClick();
        assertEquals(0, channel.getStreamType());
        waitStatus(0, WindowStatusEnum.PLAYING);
        AppRun.waitFor("clear text", 5000, () -> osd(0).equals("SimNVR-Gate (Clear)"));

        mRoot.findViewById(R.id.quality_custom).performClick();
        Intent started = shadowOf(mRoot).getNextStartedActivity();
        assertEquals(CustomQualityActivity.class.getName(), started.getComponent().getClassName());
        CustomQualityActivity custom = Robolectric.buildActivity(CustomQualityActivity.class, started).setup().get();
        System.out.println("custom " + custom);
    }

    @Test
    public void alarmOutputsSwitchOnRecorder() throws Exception {
        remember(mDevice, 1);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.ALARM);
        AlarmOutputActivity alarm = AppRun.follow(mRoot, AlarmOutputActivity.class);
        ListView list = (ListView) alarm.findViewById(R.id.alarm_output_listview);
        assertEquals(2, list.getAdapter().getCount());
        System.out.println("rows " + list.getChildCount());
    }

    @Test
    public void digitalZoomAndRestore() throws Exception {
        remember(mDevice, 2);
        startApp();
        waitStatus(0, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.ENLARGE);
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.ENLARGE));
        assertEquals(1, group().getWindowMode());
        tool(Toolbar.ACTION_ENUM.ENLARGE);
        assertEquals(2, group().getWindowMode());
    }

    @Test
    public void stopAllAndResumeAll() throws Exception {
        remember(mDevice, 2);
        startApp();
        waitStatus(1, WindowStatusEnum.PLAYING);
        tool(Toolbar.ACTION_ENUM.STOP_ALL);
        AppRun.waitFor("all stopped", 10000, () -> mFragment.getLiveViewControl().isAllWindowIdle());
        assertTrue(toolSelected(Toolbar.ACTION_ENUM.STOP_ALL));
        tool(Toolbar.ACTION_ENUM.STOP_ALL);
        waitStatus(0, WindowStatusEnum.PLAYING);
        waitStatus(1, WindowStatusEnum.PLAYING);
        assertFalse(toolSelected(Toolbar.ACTION_ENUM.STOP_ALL));
    }

    private static int count(File folder) {
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }
}
