/*
 * Robolectric tests that drive the Devices screen from start to finish. They add, view, edit and
 * delete devices through the UI, then compare the device manager's list, the database rows and the
 * live-view memory with what the simulated recorder reports. A static controller keeps the
 * RootActivity that a test started, so that tearDown can pause, stop and destroy it. setUp first
 * empties devices, favorites and live-view channels. Helpers chain click, follow, fill and save,
 * and lookups by name or database id return null when nothing matches. The last three tests call
 * the manager, business and database layers directly, with no UI.
 */
package com.ixnomex.dinox.devices;

import static com.ixnomex.dinox.AppRun.RECORDER_ADDRESS;
import static com.ixnomex.dinox.AppRun.RECORDER_PASSWORD;
import static com.ixnomex.dinox.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBLocalDevice;
import com.ixnomex.dinox.entity.Favorite;
import com.ixnomex.dinox.entity.FavoriteItem;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.favorite.FavoriteManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.PlayItemContainer;
import com.ixnomex.dinox.ui.control.devices.LocalDeviceInfoActivity;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Local devices from the Devices menu, against the simulated recorder, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalDeviceTest {

    /** Removes every stored device, favorite and live-view channel, so each test starts empty. */
    static void reset() {
        // Each stored device is removed through the manager by its database id, so both the
        // in-memory list and the table end up empty before the test runs.
        for (LocalDevice d : LocalDeviceManager.getInstance().getAllDeviceWithClone()) {
            LocalDeviceManager.getInstance().deleteDevice(d.getDBId());
        }
        // Favorites are cleared next in the same way, by database id.
        for (Favorite f : FavoriteManager.getInstance().getAllFavoriteWithClone()) {
            FavoriteManager.getInstance().deleteFavorite(f.getDBId());
        }
        MemoryChannelManager.getInstance().clean();
    }

    /**
     * Controller of the RootActivity the current test started, or null once leave has run. It is
     * static so the static helpers and tearDown share it.
     */
    private static ActivityController<RootActivity> started;

    /** Cold start as in AppRun.start(), keeping RootActivity's controller for its lifecycle. */
    static ActivityController<RootActivity> startRoot() {
        // The controller is kept before it is returned, so tearDown can still end the activity
        // when an assertion fails partway through the test.
        started = AppRun.startRoot();
        return started;
    }

    /** Leaves the app, so its live streams end within the test that started them. */
    static void leave() {
        // The null check lets tearDown call leave in tests that never start RootActivity, such as
        // deviceCanAddChecks, and makes a second call do nothing.
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
            // The 300 ms run after destroy gives the work that the teardown posted a chance to
            // complete before the next test's reset.
            AppRun.run(300);
        }
    }

    /** Opens the side menu and picks Devices. */
    static ListView openDevices(RootActivity root) {
        AppRun.chooseFromMenu(root, BaseFragment.DEVICE_FRAGMENT);
        // Choosing the menu entry does not put the list in place at once, so this polls for up to
        // 20000 ms and only then looks the view up to return it.
        AppRun.waitFor("device list", 20000, () -> root.findViewById(R.id.local_device_listview) != null);
        return root.findViewById(R.id.local_device_listview);
    }

    /** RootActivity comes back to the front after another screen: stop, then restart. */
    static void comeBack(ActivityController<RootActivity> rc) {
        // The pause and stop come first because Android runs those steps when another activity
        // covers RootActivity. The tests read the list adapter after this call and expect it to
        // show the change.
        rc.pause().stop().restart().start().resume();
        AppRun.run(100);
    }

    /**
     * Types into all five form fields. An empty string leaves a field empty, which
     * addDeviceMistakes uses to get the name and port errors.
     */
    static void fill(Activity a, String name, String addr, String port, String user, String pwd) {
        type(a, R.id.deviceedit_devicename_editview, name);
        type(a, R.id.deviceedit_ipdomain_address_editview, addr);
        type(a, R.id.deviceedit_ipdomain_port_editview, port);
        type(a, R.id.deviceedit_username_editview, user);
        type(a, R.id.deviceedit_password_editview, pwd);
    }

    /** Saves the form and waits for the save task to bring the screen back to view mode. */
    static void save(Activity a) {
        // In edit mode base_right_button saves. In view mode the same button switches to edit
        // mode, as viewAndEditDevice shows.
        a.findViewById(R.id.base_right_button).performClick();
        View start = a.findViewById(R.id.deviceedit_startlive_button);
        // The start-live button becoming visible is the sign that the save task is done. A save
        // rejected by validation never shows it, so such saves must click the button directly
        // rather than use this helper.
        AppRun.waitFor("save", 20000, () -> start.getVisibility() == View.VISIBLE);
    }

    /** Devices list -> add button -> form -> save. */
    static LocalDeviceInfoActivity addDevice(RootActivity root, String name, String addr, String pwd) {
        root.findViewById(R.id.device_right_button).performClick();
        // follow picks up the LocalDeviceInfoActivity that the add button started.
        LocalDeviceInfoActivity add = AppRun.follow(root, LocalDeviceInfoActivity.class);
        // Port 8000 and user admin are fixed; only the name, address and password vary between
        // callers.
        fill(add, name, addr, "8000", "admin", pwd);
        save(add);
        return add;
    }

    static LocalDevice device(String name) {
        // Exact name match. The first hit is returned, or null when no device has that name, which
        // the delete test asserts.
        for (LocalDevice d : LocalDeviceManager.getInstance().getAllDeviceWithClone()) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    static DBLocalDevice storedDevice(long id) {
        ArrayList<DBLocalDevice> all = DBManager.getInstance().queryAllDeviceLocal();
        // A null result from the query is treated as an empty list, so a missing row gives null
        // instead of an exception.
        for (DBLocalDevice d : all == null ? new ArrayList<DBLocalDevice>() : all) {
            if (d.getID() == id) {
                return d;
            }
        }
        return null;
    }

    static List<String> channelNames(LocalDevice d) {
        List<String> names = new ArrayList<>();
        // Only enabled channels are listed, in the order the device returns them.
        for (LocalChannel c : d.getEnableChannelListWithClone()) {
            names.add(c.getChannelName());
        }
        return names;
    }

    /** The live windows shown, in window order. */
    static List<PlayItemContainer> windows(Activity a) {
        List<PlayItemContainer> out = new ArrayList<>();
        // Walks the whole view tree from the decor view. Containers with a negative serial are
        // then dropped and the rest are sorted by serial; for example, serials 2, -1, 0 give the
        // windows with serials 0 and 2, in that order.
        collect(a.getWindow().getDecorView(), out);
        out.removeIf(w -> w.getWindowSerial() < 0);
        out.sort((x, y) -> x.getWindowSerial() - y.getWindowSerial());
        return out;
    }

    private static void collect(View v, List<PlayItemContainer> out) {
        // The search stops at a PlayItemContainer and does not look inside it; any other ViewGroup
        // is searched child by child, depth first.
        if (v instanceof PlayItemContainer) {
            out.add((PlayItemContainer) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Before
    public void setUp() {
        // Empties everything before each test, so counts such as a deviceSize of 1 depend only on
        // what this test adds.
        reset();
    }

    @After
    public void tearDown() {
        leave();
    }

    @Test
    public void addDeviceLogsInAndListsItsChannels() {
        ActivityController<RootActivity> rc = startRoot();
        RootActivity root = rc.get();
        ListView list = openDevices(root);
        LocalDeviceInfoActivity add = addDevice(root, "NVR1", RECORDER_ADDRESS, RECORDER_PASSWORD);

        LocalDevice d = device("NVR1");
        // isOnLine being true shows that the login in the save task succeeded against the
        // simulated recorder.
        assertTrue(d.isOnLine());
        // Only the first six enabled channel names are checked. The channel count field and the
        // table both report 7 channels.
        assertEquals(List.of("Gate", "Yard", "Hall", "Garage", "Parking IP", "Lobby IP"),
                channelNames(d).subList(0, 6));
        assertEquals("7", AppRun.text(add, R.id.deviceedit_channel_count_editview));
        // The title returns to the view-mode text once the save is done.
        assertEquals(add.getString(R.string.kDeviceInfo), AppRun.text(add, R.id.base_center_title));
        assertEquals("NVR1", storedDevice(d.getDBId()).getName());
        assertEquals(7, DBManager.getInstance().queryChannelWithDeviceDBIdLocal(d.getDBId()).size());

        // The info screen is finished and RootActivity is brought back, so the list must now hold
        // exactly the new device.
        add.finish();
        comeBack(rc);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("NVR1", ((LocalDevice) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void addDeviceMistakes() {
        RootActivity root = startRoot().get();
        openDevices(root);
        LocalDeviceInfoActivity ok = addDevice(root, "NVR1", RECORDER_ADDRESS, RECORDER_PASSWORD);
        ok.finish();

        // The add screen is opened directly here: each rejected save below keeps the screen in
        // edit mode, so save(add) would wait for a start-live button that never appears.
        root.findViewById(R.id.device_right_button).performClick();
        LocalDeviceInfoActivity add = AppRun.follow(root, LocalDeviceInfoActivity.class);
        View save = add.findViewById(R.id.base_right_button);
        fill(add, "", "127.0.0.11", "8000", "admin", "x");
        save.performClick();
        assertEquals(add.getString(R.string.kErrorDeviceNameNull), ShadowToast.getTextOfLatestToast());
        fill(add, "NVR2", "127.0.0.11", "", "admin", "x");
        save.performClick();
        assertEquals(add.getString(R.string.kErrorDevicePortNull), ShadowToast.getTextOfLatestToast());
        // The name NVR1 is already stored, so the name-exists error comes even though the address
        // is new.
        fill(add, "NVR1", "127.0.0.11", "8000", "admin", "x");
        save.performClick();
        assertEquals(add.getString(R.string.kErrorDeviceNameExist), ShadowToast.getTextOfLatestToast());
        // A new name at the recorder's address, already used by NVR1, gives the device-exists
        // error instead.
        fill(add, "NVR2", RECORDER_ADDRESS, "8000", "admin", "x");
        save.performClick();
        assertEquals(add.getString(R.string.kErrorDeviceExist), ShadowToast.getTextOfLatestToast());
        // None of the four rejected saves stored anything.
        assertEquals(1, LocalDeviceManager.getInstance().deviceSize());

        // An address nothing answers on: the login fails with the connect error, the device is still saved.
        fill(add, "NVR2", "127.0.0.7", "8000", "admin", "x");
        // save(add) is used here because a device whose login fails is still stored and the screen
        // goes to view mode.
        save(add);
        assertEquals(add.getString(R.string.kNetDvrErrorNetworkConnectFail), ShadowToast.getTextOfLatestToast());
        LocalDevice offline = device("NVR2");
        assertFalse(offline.isOnLine());
        // A device that could not log in holds a single channel named Camera01.
        assertEquals(List.of("Camera01"), channelNames(offline));
        assertEquals("127.0.0.7", storedDevice(offline.getDBId()).getAddress());

        // The recorder with a wrong password: the wrong-password text.
        LocalDeviceManager.getInstance().deleteDevice(device("NVR1").getDBId());
        add.finish();
        LocalDeviceInfoActivity wrong = addDevice(root, "NVR3", RECORDER_ADDRESS, "wrong");
        assertEquals(wrong.getString(R.string.kNetDvrErrorPasswordError), ShadowToast.getTextOfLatestToast());
        assertFalse(device("NVR3").isOnLine());
    }

    @Test
    public void viewAndEditDevice() {
        ActivityController<RootActivity> rc = startRoot();
        RootActivity root = rc.get();
        ListView list = openDevices(root);
        addDevice(root, "NVR1", RECORDER_ADDRESS, RECORDER_PASSWORD).finish();
        comeBack(rc);

        // A click on the first row opens the info screen in view mode, where the name field is
        // disabled.
        list.performItemClick(null, 0, 0);
        LocalDeviceInfoActivity view = AppRun.follow(root, LocalDeviceInfoActivity.class);
        EditText name = view.findViewById(R.id.deviceedit_devicename_editview);
        assertEquals(view.getString(R.string.kDeviceInfo), AppRun.text(view, R.id.base_center_title));
        assertEquals("NVR1", name.getText().toString());
        assertFalse(name.isEnabled());

        // In view mode the right button switches to edit mode, which enables the fields and
        // changes the title.
        view.findViewById(R.id.base_right_button).performClick();
        assertEquals(view.getString(R.string.kEditDevice), AppRun.text(view, R.id.base_center_title));
        assertTrue(name.isEnabled());
        name.setText("Front NVR");
        save(view);
        assertFalse(name.isEnabled());

        // The renamed device is found only under its new name and is still online after the save.
        LocalDevice d = device("Front NVR");
        assertTrue(d.isOnLine());
        assertEquals("Front NVR", storedDevice(d.getDBId()).getName());
        view.finish();
        comeBack(rc);
        assertEquals("Front NVR", ((LocalDevice) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void deleteDeviceWithItsFavoritesAndLiveChannels() {
        ActivityController<RootActivity> rc = startRoot();
        RootActivity root = rc.get();
        ListView list = openDevices(root);
        addDevice(root, "NVR1", RECORDER_ADDRESS, RECORDER_PASSWORD).finish();
        LocalDevice d = device("NVR1");
        // The favorite and the live-view channel both point at the device's database id, so
        // deleting the device must find them through that id.
        Favorite favorite = new Favorite("Gate", -1L);
        favorite.addFavoriteItem(new FavoriteItem(-1L, d.getSerialNo(), 0, d.getDBId(), 1, 1));
        FavoriteManager.getInstance().addFavorite(favorite);
        ArrayList<MemoryChannel> live = new ArrayList<>();
        live.add(new MemoryChannel(0, d.getDBId(), null, 1, 1, 0));
        MemoryChannelManager.getInstance().setChannel(live);
        // RootActivity comes back after the favorite and memory channel are set, before the long
        // press.
        comeBack(rc);

        // A long press on the first row opens the delete prompt, and AppRun.confirm accepts it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AppRun.confirm();

        assertEquals(0, list.getAdapter().getCount());
        assertNull(device("NVR1"));
        assertNull(storedDevice(d.getDBId()));
        // Favorites and live-view channels are checked both in their managers and in the database
        // tables.
        assertEquals(0, FavoriteManager.getInstance().getAllFavoriteWithClone().size());
        assertEquals(0, DBManager.getInstance().queryAllFavorite().size());
        assertEquals(0, MemoryChannelManager.getInstance().channelSize());
        assertEquals(0, DBManager.getInstance().queryAllMemoryChannel().size());
    }

    @Test
    public void liveViewOfOneDevice() {
        ActivityController<RootActivity> rc = startRoot();
        RootActivity root = rc.get();
        openDevices(root);
        LocalDeviceInfoActivity add = addDevice(root, "NVR1", RECORDER_ADDRESS, RECORDER_PASSWORD);
        // RootActivity is stopped because the add screen is now in front, as it would be on a
        // device.
        rc.pause().stop();

        add.findViewById(R.id.deviceedit_startlive_button).performClick();
        // Start live does not switch screens itself. It starts RootActivity, whose intent is then
        // given to the stopped controller through newIntent and a restart.
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), back.getComponent().getClassName());
        rc.newIntent(back).restart().start().resume();

        List<PlayItemContainer> w = windows(root);
        // Waits for the fourth window's text; the loop then checks that windows 0 to 3 show NVR1
        // with the first four channel names and have a playing channel.
        AppRun.waitFor("live view", 20000, () -> text(w, 3).startsWith("NVR1-Garage"));
        String[] names = {"Gate", "Yard", "Hall", "Garage"};
        for (int i = 0; i < 4; i++) {
            assertTrue(text(w, i), text(w, i).startsWith("NVR1-" + names[i]));
            assertTrue(w.get(i).isHavePlayingChannel());
        }
        // All 7 channels are stored in the live-view memory, although only four windows are
        // checked.
        assertEquals(7, MemoryChannelManager.getInstance().channelSize());
    }

    static String text(List<PlayItemContainer> w, int i) {
        // The text shown over window i.
        return w.get(i).getWindowInfoText().getText().toString();
    }

    /** LocalDeviceManager.isDeviceCanAdd: the first failing check sets its error code. */
    @Test
    public void deviceCanAddChecks() {
        LocalDevice stored = offlineDevice("Stored", "127.0.0.11", 1);
        LocalDeviceManager.getInstance().addDevice(stored);
        Object[][] cases = {
            {"", "127.0.0.12", 8000, "admin", 5108},
            {"New", "", 8000, "admin", 5109},
            {"New", "127.0.0.12", 0, "admin", 5110},
            {"New", "127.0.0.12", 8000, "", 5113},
            {"Stored", "127.0.0.12", 8000, "admin", 5100},
            {"New", "127.0.0.11", 8000, "admin", 5101},
        };
        for (Object[] c : cases) {
            LocalDevice d = offlineDevice((String) c[0], (String) c[1], 0);
            d.setPort((Integer) c[2]);
            d.setUserName((String) c[3]);
            // The message names the row's name and address, so a failure shows which case broke.
            assertFalse(c[0] + " " + c[1], LocalDeviceManager.getInstance().isDeviceCanAdd(d));
            assertEquals(c[4], com.ixnomex.dinox.base.error.ErrorsManager.getInstance().getLastError());
        }
        // The same values with a new name and a free address pass every check.
        assertTrue(LocalDeviceManager.getInstance().isDeviceCanAdd(offlineDevice("New", "127.0.0.12", 0)));
        // The stored device itself (same id) clashes with neither its name nor its address.
        LocalDevice same = offlineDevice("Stored", "127.0.0.11", 0);
        // With Stored's own database id, its name and address count as no clash.
        same.setDBId(stored.getDBId());
        assertTrue(LocalDeviceManager.getInstance().isDeviceCanAdd(same));
    }

    static LocalDevice offlineDevice(String name, String addr, int channels) {
        // Starts from AppRun.recorder(name), then replaces the address and sets the password to
        // pw. A count of 0 adds no channels.
        LocalDevice d = AppRun.recorder(name);
        d.setIpDomainAddress(addr);
        d.setPassword("pw");
        return withChannels(d, channels);
    }

    /** Gives the device stored channels "Cam 1".. as analog channels 1... */
    static LocalDevice withChannels(LocalDevice d, int channels) {
        for (int i = 1; i <= channels; i++) {
            // For a count of 2 this adds Cam 1 with number 1 and Cam 2 with number 2.
            d.addChannel(new LocalChannel(0, "Cam " + i, 1, i, true));
        }
        return d;
    }

    /** The recorder's default HTTP port replaces a different stored one, in memory and in the table. */
    @Test
    public void httpPortFromRecorderIsStored() {
        LocalDevice d = AppRun.recorder("Web");
        // 8080 is set so that the value read from the recorder, 80, is seen to replace it.
        d.setHTTPPort(8080);
        LocalDeviceManager.getInstance().addDevice(d);
        assertTrue(LocalDeviceBusiness.getInstance().requestToGetHttpPort(d));
        assertEquals(80, d.getHTTPPort());
        // The stored row carries the new port as well as the object in memory.
        assertEquals(80, storedDevice(d.getDBId()).getHTTPPort());
    }

    /** A device stored through DBManager reads back with its password, which the table keeps encrypted. */
    @Test
    public void storedPasswordIsEncrypted() throws Exception {
        LocalDevice d = offlineDevice("Vault", "127.0.0.19", 1);
        d.setPassword(RECORDER_PASSWORD);
        // Inserted through DBManager with an empty channel list and not through the manager, so
        // the manager never lists this device. For that reason the test deletes the row itself at
        // the end.
        long id = DBManager.getInstance().insertDeviceLocal(d.getDBDevice(), new ArrayList<>());
        // Reading through DBManager gives the plain password back.
        assertEquals(RECORDER_PASSWORD, storedDevice(id).getPassword());

        // The private mDB field is read by reflection to query the raw column, below the DBManager
        // layer.
        Field f = DBManager.class.getDeclaredField("mDB");
        f.setAccessible(true);
        try (Cursor c = ((SQLiteDatabase) f.get(DBManager.getInstance())).rawQuery(
                "SELECT chDeviceLoginPwd FROM deviceinfo WHERE nDeviceID = ?", new String[]{String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            // The raw stored value is not empty and differs from the plain password.
            assertFalse(c.getString(0).isEmpty());
            assertNotEquals(RECORDER_PASSWORD, c.getString(0));
        }
        DBManager.getInstance().deleteDeviceWithDeviceDBIdLocal(id);
    }
}
