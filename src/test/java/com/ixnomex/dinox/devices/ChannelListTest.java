/*
 * Exercises the channel list that live view opens, against the simulated recorder. The tests cover
 * ticking channels to play, a window's plus button picking one channel, saving, applying and
 * deleting favorites, pull-down refresh logging a device in, the selection limits, and the channel
 * set built at login. openList() and close() stand in for Android's round trip between activities.
 * Root is paused and stopped while the list is in front. On close, the list's result is handed
 * back to root before it resumes, so live view reads the pick as it would on a device. rc, root
 * and request carry that state from one call to the other.
 */
package com.ixnomex.dinox.devices;

import static com.ixnomex.dinox.AppRun.message;
import static com.ixnomex.dinox.AppRun.press;
import static com.ixnomex.dinox.AppRun.text;
import static com.ixnomex.dinox.devices.LocalDeviceTest.offlineDevice;
import static com.ixnomex.dinox.devices.LocalDeviceTest.text;
import static com.ixnomex.dinox.devices.LocalDeviceTest.windows;
import static com.ixnomex.dinox.devices.LocalDeviceTest.withChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.favorite.FavoriteManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.PlayItemContainer;
import com.ixnomex.dinox.ui.control.channel.BaseShowDeviceInfo;
import com.ixnomex.dinox.ui.control.channel.ChannelListActivity;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Channel list from live view, against the simulated recorder, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelListTest {

    /**
     * Drives root's lifecycle around the list's time in front.
     */
    private ActivityController<RootActivity> rc;
    private RootActivity root;
    /**
     * The intent that started the list, which receiveResult needs to route the list's result back
     * to root.
     */
    private Intent request;

    @Before
    public void setUp() {
        LocalDeviceTest.reset();
    }

    @After
    public void tearDown() {
        LocalDeviceTest.leave();
    }

    /** The recorder with these stored channels, stored and logged in once, as the add screen leaves it. */
    static LocalDevice storeRecorder(int channels) {
        // The login at store time builds the enabled channels from the recorder's config over the
        // given number of stored channels, as channelsBuiltFromRecorderConfig shows.
        LocalDevice d = withChannels(AppRun.recorder("NVR1"), channels);
        assertTrue(AppRun.store(d));
        return d;
    }

    private void start() {
        rc = LocalDeviceTest.startRoot();
        root = rc.get();
    }

    /** Live view's title button opens the channel list. */
    private ChannelListActivity openList() {
        root.findViewById(R.id.content_right_button).performClick();
        // peek leaves the intent queued so AppRun.follow can still take it, while request keeps it
        // for close().
        request = shadowOf(root).peekNextStartedActivity();
        ChannelListActivity list = AppRun.follow(root, ChannelListActivity.class);
        // Root is paused and stopped as it would be behind the list.
        rc.pause().stop();
        return list;
    }

    /** The channel list closes and live view gets its result, as Android hands it back. */
    private void close(ChannelListActivity list) {
        assertTrue(list.isFinishing());
        // The result is delivered before restart and resume, in Android's order of handing a
        // result back ahead of onResume.
        shadowOf(root).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        rc.restart().start().resume();
    }

    private static ExpandableListView listView(ChannelListActivity a) {
        return a.findViewById(R.id.channel_expandablelistview);
    }

    private static void tapGroup(ChannelListActivity a, int group) {
        ExpandableListView l = listView(a);
        // Item clicks take flat positions, so the packed group position is converted first. The
        // tests tap a group before its children, since a child has a flat position only while its
        // group is expanded.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    private static void tapChild(ChannelListActivity a, int group, int child) {
        ExpandableListView l = listView(a);
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The tick box at the right of a group row. */
    private static void tickGroup(ChannelListActivity a, int group) {
        ExpandableListView l = listView(a);
        // Builds a fresh group row from the adapter and clicks its tick area, rather than using a
        // row from the screen.
        View row = l.getExpandableListAdapter().getGroupView(group, false, null, l);
        row.findViewById(R.id.channel_listitem_state_layout).performClick();
    }

    private static String startLabel(ChannelListActivity a) {
        return ((TextView) a.findViewById(R.id.start_liveview)).getText().toString();
    }

    private static AlertDialog nameFavorite(ChannelListActivity a, String name) {
        // Types the name, confirms, and returns whichever dialog is latest afterwards, which is
        // the error dialog when the name is refused.
        AlertDialog dialog = AppRun.latestDialog();
        AppRun.type(dialog, R.id.channel_favorite_nameedit, name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return AppRun.latestDialog();
    }

    @Test
    public void tickedChannelsPlayInLiveView() {
        // No stored channels: the login at store time builds them from the recorder, and the list
        // shows one device group.
        storeRecorder(0);
        start();
        ChannelListActivity list = openList();
        assertEquals(1, listView(list).getExpandableListAdapter().getGroupCount());
        tapGroup(list, 0);
        tapChild(list, 0, 1);
        tapChild(list, 0, 2);
        // The start button counts the ticked channels.
        assertEquals(list.getString(R.string.kStartLiveView) + "(2)", startLabel(list));
        list.findViewById(R.id.start_liveview).performClick();
        close(list);

        List<PlayItemContainer> w = windows(root);
        // Ticked child 1 plays in window 0 and child 2 in window 1, leaving window 2 empty. Both
        // are remembered as memory channels in the database.
        AppRun.waitFor("live view", 20000, () -> text(w, 1).startsWith("NVR1-Hall"));
        assertTrue(text(w, 0).startsWith("NVR1-Yard"));
        assertTrue(w.get(0).isHavePlayingChannel() && w.get(1).isHavePlayingChannel());
        assertFalse(w.get(2).isHavePlayingChannel());
        assertEquals(2, DBManager.getInstance().queryAllMemoryChannel().size());
    }

    @Test
    public void windowPlusPicksOneChannel() {
        LocalDevice d = storeRecorder(0);
        ArrayList<MemoryChannel> live = new ArrayList<>();
        live.add(new MemoryChannel(0, d.getDBId(), null, 1, 1, 0));
        // One remembered channel makes the start play Gate in window 0.
        MemoryChannelManager.getInstance().setChannel(live);
        start();
        List<PlayItemContainer> w = windows(root);
        AppRun.waitFor("live view", 20000, () -> text(w, 0).startsWith("NVR1-Gate"));

        w.get(2).getAddChannelImageView().performClick();
        request = shadowOf(root).peekNextStartedActivity();
        // Window 2's plus button passes its index, and the list opens titled for picking a single
        // channel.
        assertEquals(2, request.getIntExtra("selected_window_index", -1));
        ChannelListActivity list = AppRun.follow(root, ChannelListActivity.class);
        rc.pause().stop();
        assertEquals(list.getString(R.string.kSelectChannel), text(list, R.id.base_center_title));
        tapGroup(list, 0);
        // One tap on child 3 picks it, and after close Garage plays in window 2 beside Gate.
        tapChild(list, 0, 3);
        close(list);

        AppRun.waitFor("window 2", 20000, () -> text(w, 2).startsWith("NVR1-Garage"));
        assertTrue(w.get(2).isHavePlayingChannel());
        assertTrue(text(w, 0).startsWith("NVR1-Gate"));
        assertEquals(2, MemoryChannelManager.getInstance().channelSize());

        // The channel window 0 plays, picked for window 3, moves there and is remembered there.
        w.get(3).getAddChannelImageView().performClick();
        request = shadowOf(root).peekNextStartedActivity();
        list = AppRun.follow(root, ChannelListActivity.class);
        rc.pause().stop();
        tapGroup(list, 0);
        tapChild(list, 0, 0);
        close(list);
        AppRun.waitFor("window 3", 20000, () -> text(w, 3).startsWith("NVR1-Gate"));
        assertEquals(2, MemoryChannelManager.getInstance().channelSize());
        for (MemoryChannel m : MemoryChannelManager.getInstance().getAllChannelWithClone()) {
            // Channel 1, Gate, now sits in window 3 and the other channel in window 2. No third
            // record was made.
            assertEquals(m.getChannelNo() == 1 ? 3 : 2, m.getWindowIndex());
        }
    }

    @Test
    public void favoritesSaveApplyDelete() {
        storeRecorder(0);
        start();
        ChannelListActivity list = openList();
        tapGroup(list, 0);
        tapChild(list, 0, 0);
        tapChild(list, 0, 1);

        list.findViewById(R.id.favorite_add_imageview).performClick();
        // An empty name is refused with an error dialog, which must be dismissed before naming
        // again.
        AlertDialog error = nameFavorite(list, "");
        assertEquals(list.getString(R.string.kErrorFavoriteNameNull), message(error));
        press(error, AlertDialog.BUTTON_POSITIVE);
        nameFavorite(list, "Gate");
        // The favorite holds the two ticked channels and appears as a new group at index 0, ahead
        // of the device group.
        assertEquals(1, FavoriteManager.getInstance().getAllFavoriteWithClone().size());
        assertEquals(2, DBManager.getInstance().queryFavoriteItemWithFavoriteDBId(
                FavoriteManager.getInstance().getAllFavoriteWithClone().get(0).getDBId()).size());
        ExpandableListView l = listView(list);
        assertEquals(2, l.getExpandableListAdapter().getGroupCount());
        assertEquals(2, l.getExpandableListAdapter().getChildrenCount(0));

        list.findViewById(R.id.favorite_add_imageview).performClick();
        // A second favorite with the same name is refused and not stored.
        assertEquals(list.getString(R.string.kErrorFavoriteNameExist), message(nameFavorite(list, "Gate")));
        assertEquals(1, FavoriteManager.getInstance().getAllFavoriteWithClone().size());

        // Apply: clear the device's ticks, then tick the favorite.
        tickGroup(list, 1);
        // Ticking a group that has ticked channels clears them, so the count is 0. Ticking the
        // favorite group then ticks its two channels.
        assertEquals(list.getString(R.string.kStartLiveView) + "(0)", startLabel(list));
        tickGroup(list, 0);
        assertEquals(list.getString(R.string.kStartLiveView) + "(2)", startLabel(list));

        // Delete: long-press the favorite, confirm.
        View row = l.getExpandableListAdapter().getGroupView(0, false, null, l);
        // The long-click listener reports the press as handled and asks for confirmation. Once
        // confirmed, the favorite is gone from memory and the database, and only the device group
        // is left.
        assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, row, 1, 0));
        AppRun.confirm();
        assertEquals(0, FavoriteManager.getInstance().getAllFavoriteWithClone().size());
        assertEquals(0, DBManager.getInstance().queryAllFavorite().size());
        assertEquals(1, l.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pullDownLogsDevicesInAgain() {
        start();
        // Stored after the start's logins, so the list first shows it offline.
        LocalDevice d = withChannels(AppRun.recorder("NVR1"), 1);
        LocalDeviceManager.getInstance().addDevice(d);
        ChannelListActivity list = openList();
        ExpandableListView l = listView(list);
        assertFalse(((BaseShowDeviceInfo) l.getExpandableListAdapter().getGroup(0)).isOnLine());

        long t = SystemClock.uptimeMillis();
        // A drag from y 0 to 2000 on the list, ending with ACTION_UP, is the pull-down that starts
        // a refresh.
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));

        // The refresh logs the device in, and its group turns online and lists the 7 channels from
        // the recorder's config in place of the one stored.
        AppRun.waitFor("refresh", 20000, () ->
                ((BaseShowDeviceInfo) l.getExpandableListAdapter().getGroup(0)).isOnLine());
        assertTrue(d.isOnLine());
        assertEquals(7, l.getExpandableListAdapter().getChildrenCount(0));
    }

    /** Multi-select limits: 16 channels at most, none is refused for Start and for a favorite. */
    @Test
    public void selectionLimits() {
        // An offline device with 20 channels gives more channels than may be picked.
        LocalDeviceManager.getInstance().addDevice(offlineDevice("Big", "127.0.0.15", 20));
        start();
        ChannelListActivity list = openList();
        tapGroup(list, 0);
        // The 17th tap is refused with a toast, and 16 stay ticked.
        for (int i = 0; i < 17; i++) {
            tapChild(list, 0, i);
        }
        assertEquals(list.getString(R.string.kSelectTooManyChannels), ShadowToast.getTextOfLatestToast());
        assertEquals(list.getString(R.string.kStartLiveView) + "(16)", startLabel(list));

        // Ticking a group that has ticked channels clears all of them.
        tickGroup(list, 0);
        assertEquals(list.getString(R.string.kStartLiveView) + "(0)", startLabel(list));
        ShadowToast.reset();
        // With nothing ticked, Start warns and the list stays open, and adding a favorite gives
        // the same warning.
        list.findViewById(R.id.start_liveview).performClick();
        assertEquals(list.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        ShadowToast.reset();
        list.findViewById(R.id.favorite_add_imageview).performClick();
        assertEquals(list.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());

        // Ticking the whole 20-channel device takes its first 16 and warns.
        ShadowToast.reset();
        tickGroup(list, 0);
        assertEquals(list.getString(R.string.kSelectTooManyChannels), ShadowToast.getTextOfLatestToast());
        assertEquals(list.getString(R.string.kStartLiveView) + "(16)", startLabel(list));
    }

    /**
     * Login builds the channel list from the recorder's config over the stored channels, by position:
     * analog 1-4, IP 33-34, the zero channel; stored channels beyond that stay, disabled and unlisted.
     */
    @Test
    public void channelsBuiltFromRecorderConfig() {
        // 9 stored channels, two more than the recorder's config describes.
        LocalDevice d = storeRecorder(9);

        List<String> enabled = new ArrayList<>();
        for (LocalChannel c : d.getEnableChannelListWithClone()) {
            enabled.add(c.getChannelType() + ":" + c.getChannelNo());
        }
        assertEquals(List.of("1:1", "1:2", "1:3", "1:4", "0:33", "0:34", "3:1"), enabled);
        // The two extra stored channels stay both in memory and in the database.
        assertEquals(9, d.getAllChannelWithClone().size());
        // Channel names come from the recorder's config.
        assertEquals("Cam 1", d.getEnableChannelListWithClone().get(0).getChannelName());
        assertEquals(9, DBManager.getInstance().queryChannelWithDeviceDBIdLocal(d.getDBId()).size());

        start();
        ChannelListActivity list = openList();
        // The list shows only the enabled channels.
        assertEquals(7, listView(list).getExpandableListAdapter().getChildrenCount(0));
    }
}
