/*
 * Drives three settings screens and the stores behind them directly, without the side menu: the
 * password editor in its create, modify and clear modes, the traffic counters as they roll over by
 * day and month, and the Wi-Fi tool that saves, reloads and deletes networks. Password attempts
 * are read back through toast text and ConfigurePreference. Traffic is read through a counter
 * object rebuilt from saved preference values. Wi-Fi is read through DBManager queries and the
 * saved-network popup. The password and Wi-Fi tests put back what they changed in finally blocks.
 */
package com.ixnomex.dinox.config;

import static com.ixnomex.dinox.AppRun.text;
import static com.ixnomex.dinox.AppRun.type;
import static com.ixnomex.dinox.config.SettingsTest.qrText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.LocalConfigConstant.PASSWORD_MODE;
import com.ixnomex.dinox.business.trafficStatistics.TrafficStatisticsBusiness;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBWiFi;
import com.ixnomex.dinox.manager.wifiConfig.WiFiConfigManager;
import com.ixnomex.dinox.ui.control.config.PasswordEditActivity;
import com.ixnomex.dinox.ui.control.config.WiFiQRGenrateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The rules under the settings jobs: app password, traffic counting, saved Wi-Fi networks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRulesTest {

    /**
     * The mode travels in the "password_mode" extra, and setup() takes the editor through create,
     * start and resume, so its fields are laid out for that mode.
     */
    private static PasswordEditActivity edit(PASSWORD_MODE mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PasswordEditActivity.class)
                .putExtra("password_mode", mode);
        return Robolectric.buildActivity(PasswordEditActivity.class, i).setup().get();
    }

    /** Fills the visible fields in order and saves; returns the toast text, or null when it closed. */
    private static String save(PasswordEditActivity a, int[] ids, String... values) {
        // Clears earlier toasts so that a message left by a previous attempt on the same activity
        // is not taken for this attempt's.
        ShadowToast.reset();
        // ids and values pair up by index, so values must be at least as long as ids.
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], values[i]);
        }
        a.findViewById(R.id.base_right_button).performClick();
        // A successful save finishes the editor, so a finishing editor counts as success and null
        // is returned instead of a toast.
        return a.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordCreateModifyAndClearRules() {
        ConfigurePreference pref = ConfigurePreference.getInstance();
        // Starting with no stored password makes CREATE the valid mode.
        pref.saveConfigPassword("");
        String empty = RuntimeEnvironment.getApplication().getString(R.string.kErrorApplicationPasswordNull);
        String mismatch = RuntimeEnvironment.getApplication().getString(R.string.kErrorApplicationPasswordNotMatch);
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.kErrorApplicationPasswordWrong);
        try {
            int[] create = {R.id.password_edittext, R.id.confirm_password_edittext};
            PasswordEditActivity a = edit(PASSWORD_MODE.CREATE);
            // An empty confirmation gives the empty-password error, not the mismatch error, even
            // though the first field holds 1234.
            assertEquals(empty, save(a, create, "1234", ""));
            assertEquals(mismatch, save(a, create, "1234", "1243"));
            // The failed attempts stored nothing.
            assertEquals("", pref.getConfigPassword());
            assertNull(save(a, create, "1234", "1234"));
            assertEquals("1234", pref.getConfigPassword());

            int[] modify = {R.id.old_password_edittext, R.id.new_password_edittext, R.id.confirm_password_edittext};
            a = edit(PASSWORD_MODE.MODIFY);
            // The old password is checked first: 4321 against the stored 1234 gives the
            // wrong-password error even though the new pair matches.
            assertEquals(wrong, save(a, modify, "4321", "5678", "5678"));
            assertEquals(empty, save(a, modify, "1234", "", ""));
            assertEquals(mismatch, save(a, modify, "1234", "5678", "5679"));
            assertEquals("1234", pref.getConfigPassword());
            assertNull(save(a, modify, "1234", "5678", "5678"));
            assertEquals("5678", pref.getConfigPassword());

            a = edit(PASSWORD_MODE.CLEAR);
            // Clearing also asks for the current password, and 1234 is now wrong because the
            // modify step left 5678.
            assertEquals(wrong, save(a, new int[] {R.id.password_edittext}, "1234"));
            assertEquals("5678", pref.getConfigPassword());
            assertNull(save(a, new int[] {R.id.password_edittext}, "5678"));
            assertEquals("", pref.getConfigPassword());
        } finally {
            // Leaves no password stored whichever assertion failed above.
            pref.saveConfigPassword("");
        }
    }

    /**
     * Formats today, shifted by amount units of the Calendar field, as yyyyMMdd, the form
     * getLastTime returns. For example, (Calendar.MONTH, -1) gives the same day one month back.
     */
    private static String day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** The counters as a new process loads them after the given day's last save. */
    private static TrafficStatisticsBusiness loadSavedOn(String date) throws Exception {
        // Saves mobile today, month and total as 100, 200 and 300, and Wi-Fi as 10, 20 and 30,
        // stamped with date.
        ConfigurePreference.getInstance().saveTrafficData(100, 200, 300, 10, 20, 30, date);
        // Nulling the private static mSingleton makes getInstance() build a new object that reads
        // the values just saved, so the save has to come first.
        Field single = TrafficStatisticsBusiness.class.getDeclaredField("mSingleton");
        single.setAccessible(true);
        single.set(null, null);
        return TrafficStatisticsBusiness.getInstance();
    }

    private static long[] counters(TrafficStatisticsBusiness t) {
        return new long[] {t.getMobileTodayTraffic(), t.getMobileMonthTraffic(), t.getMobileTotalTraffic(),
                t.getWifiTodayTraffic(), t.getWifiMonthTraffic(), t.getWifiTotalTraffic()};
    }

    @Test
    public void trafficRollsOverByDayAndMonthAndClears() throws Exception {
        // With no Wi-Fi connection reported, added bytes go to the mobile counters.
        CustomApplication.getInstance().getAppInfoControl().mIsWifiConnect = false;
        String today = day(Calendar.DATE, 0);
        // Same year and month as today but a different day: the 1st, or the 2nd when today is the
        // 1st.
        String otherDayThisMonth = today.substring(0, 6) + (today.endsWith("01") ? "02" : "01");

        TrafficStatisticsBusiness t = loadSavedOn(today);
        // Saved today, nothing resets, so the 5 bytes land on every mobile counter: 105, 205 and
        // 305.
        t.addUpTrafficData(5);
        assertArrayEquals(new long[] {105, 205, 305, 10, 20, 30}, counters(t));

        t = loadSavedOn(otherDayThisMonth);
        // A different day in the same month resets both today counters before adding, so mobile
        // today becomes 5 and Wi-Fi today 0, while the month and total counters keep their values.
        t.addUpTrafficData(5);
        assertArrayEquals(new long[] {5, 205, 305, 0, 20, 30}, counters(t));

        // Last saved a month ago, so the today and month counters of both kinds reset while the
        // totals stay. With Wi-Fi now connected, the 7 bytes give Wi-Fi 7, 7 and 30+7=37, and
        // mobile keeps only its total of 300.
        t = loadSavedOn(day(Calendar.MONTH, -1));
        CustomApplication.getInstance().getAppInfoControl().mIsWifiConnect = true;
        t.addUpTrafficData(7);
        assertArrayEquals(new long[] {0, 0, 300, 7, 7, 37}, counters(t));
        // Adding also stores today's date and the new Wi-Fi history total.
        assertEquals(today, ConfigurePreference.getInstance().getLastTime());
        assertEquals(37, ConfigurePreference.getInstance().getWifiHistoryTraffic());

        // 9 bytes shows as 0KB, 2048 bytes as 2048/1024 = 2.00KB, and 3*1024*1024 bytes as 3.00MB.
        assertEquals("0KB", t.convertTrafficDataToStr(9));
        assertEquals("2.00KB", t.convertTrafficDataToStr(2048));
        assertEquals("3.00MB", t.convertTrafficDataToStr(3 * 1024 * 1024));

        t.clearData();
        // Clearing zeroes all six counters and the stored history too.
        assertArrayEquals(new long[6], counters(t));
        assertEquals(0, ConfigurePreference.getInstance().getMobileHistoryTraffic());
    }

    /**
     * Compares the arrays' string forms, so a failure prints both arrays in full.
     */
    private static void assertArrayEquals(long[] expected, long[] actual) {
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }

    /**
     * Gives the Wi-Fi service an empty scan list before the tool opens, so the tool finds no
     * scanned network.
     */
    private static WiFiQRGenrateActivity wifiTool() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(new ArrayList<>());
        return Robolectric.buildActivity(WiFiQRGenrateActivity.class).setup().get();
    }

    /**
     * The row is looked up in the latest popup window, so the first click must have opened the
     * encryption popup.
     */
    private static void pickType(WiFiQRGenrateActivity a, int row) {
        a.findViewById(R.id.encryption_type_tablerow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        AppRun.run(20);
    }

    /**
     * Each call opens the saved-network popup anew, which is why the deletion loop fetches the
     * list again for every name.
     */
    private static ListView wifiList(WiFiQRGenrateActivity a) {
        a.findViewById(R.id.show_wifi_list_textview).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(R.id.wifi_list);
    }

    /**
     * Finds a network's row by the name its view shows, building each row through the adapter, and
     * returns -1 when no row has that name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(rowName(list.getAdapter().getView(i, null, list)))) {
                return i;
            }
        }
        return -1;
    }

    private static String rowName(android.view.View row) {
        return ((android.widget.TextView) row.findViewById(R.id.wifi_list_item_wifi_name_textview)).getText().toString();
    }

    @Test
    public void wifiSaveModifyAndDeleteRules() throws Exception {
        WiFiConfigManager wifis = WiFiConfigManager.getInstance();
        // Counts below are checked relative to the networks already saved before this test.
        int before = wifis.getWifiList().size();
        WiFiQRGenrateActivity a = wifiTool();
        try {
            type(a, R.id.wifi_name_edittext, "Office");
            // A name alone cannot be saved until an encryption type is picked.
            assertFalse(a.findViewById(R.id.wifi_save_textview).isEnabled());
            pickType(a, R.id.encryption_type_none_layout);
            assertEquals("NONE", text(a, R.id.encryption_type_textview));
            // With no encryption the password field is disabled, saving is allowed, and the stored
            // record gets type 2.
            assertFalse(a.findViewById(R.id.wifi_password_edittext).isEnabled());
            assertTrue(a.findViewById(R.id.wifi_save_textview).isEnabled());
            a.findViewById(R.id.wifi_save_textview).performClick();
            assertEquals(2, DBManager.getInstance().queryWiFiConfigWithWiFiName("Office").getType());

            pickType(a, R.id.encryption_type_wep_layout);
            // WEP needs a password before a code can be generated.
            assertFalse(a.findViewById(R.id.wifi_generate_textview).isEnabled());
            type(a, R.id.wifi_password_edittext, "abc12");
            // Saving under the same name updates the existing record: type becomes 0, the password
            // is stored, and the list grows by one in total, not two.
            a.findViewById(R.id.wifi_save_textview).performClick();
            DBWiFi office = DBManager.getInstance().queryWiFiConfigWithWiFiName("Office");
            assertEquals(0, office.getType());
            assertEquals("abc12", office.getPassword());
            assertEquals(before + 1, wifis.getWifiList().size());

            type(a, R.id.wifi_name_edittext, "Lab");
            pickType(a, R.id.encryption_type_wpa_layout);
            type(a, R.id.wifi_password_edittext, "labpass");
            a.findViewById(R.id.wifi_save_textview).performClick();
            assertEquals(before + 2, DBManager.getInstance().queryAllWiFiConfig().size());

            ListView list = wifiList(a);
            int pos = position(list, "Office");
            // Picking a saved network fills the form from it and draws its QR code with T:WEP, the
            // name and the password.
            list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
            assertEquals("Office", text(a, R.id.wifi_name_edittext));
            assertEquals("WEP", text(a, R.id.encryption_type_textview));
            assertEquals("WIFI:T:WEP;S:Office;P:abc12;;", qrText((ImageView) a.findViewById(R.id.qr_image)));

            for (String name : new String[] {"Lab", "Office"}) {
                list = wifiList(a);
                pos = position(list, name);
                // A long press asks for confirmation. Once confirmed, the record is gone from both
                // the database and the refetched list.
                list.getOnItemLongClickListener().onItemLongClick(list, null, pos, list.getAdapter().getItemId(pos));
                AppRun.confirm();
                AppRun.run(20);
                assertNull(DBManager.getInstance().queryWiFiConfigWithWiFiName(name));
                assertEquals(-1, position(list, name));
            }
            assertEquals(before, wifis.getWifiList().size());
            // The list button stays enabled only while saved networks remain.
            assertEquals(before > 0, a.findViewById(R.id.show_wifi_list_textview).isEnabled());
        } finally {
            // Removes both test networks even when an assertion failed midway.
            for (String name : new String[] {"Office", "Lab"}) {
                wifis.deleteWifi(wifis.getWifiIdByWifiName(name));
            }
        }
    }
}
