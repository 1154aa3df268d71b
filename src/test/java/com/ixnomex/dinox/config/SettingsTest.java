/*
 * Follows each settings job from a cold start. settings() opens the Settings page from the side
 * menu, open() taps one of its rows, and follow() builds whichever activity that tap started, from
 * the intent it sent. Each test then works the page and checks both the screen and the stores
 * behind it: the password switch, the traffic counted during a live stream from the simulated
 * recorder, a Wi-Fi network saved and drawn as a QR code, and the help and about pages. qrText is
 * package-level so that SettingsRulesTest can reuse it.
 */
package com.ixnomex.dinox.config;

import static com.ixnomex.dinox.AppRun.text;
import static com.ixnomex.dinox.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.business.play.command.PCCmd;
import com.ixnomex.dinox.business.play.receiver.LiveViewReceiver4500;
import com.ixnomex.dinox.business.trafficStatistics.TrafficStatisticsBusiness;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBWiFi;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.wifiConfig.WiFiConfigManager;
import com.ixnomex.dinox.ui.control.config.AboutActivity;
import com.ixnomex.dinox.ui.control.config.DataStatisticsActivity;
import com.ixnomex.dinox.ui.control.config.HelpActivity;
import com.ixnomex.dinox.ui.control.config.PasswordConfigActivity;
import com.ixnomex.dinox.ui.control.config.PasswordEditActivity;
import com.ixnomex.dinox.ui.control.config.WiFiQRGenrateActivity;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Settings jobs, each from the cold start through the side menu's Settings page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** Cold start, then Settings from the side menu. */
    static RootActivity settings() {
        RootActivity root = AppRun.start();
        AppRun.chooseFromMenu(root, BaseFragment.SYSTEM_FRAGMENT);
        AppRun.run(50);
        return root;
    }

    /** Taps a row of the Settings page and starts the activity it asks for. */
    static <T extends Activity> ActivityController<T> open(Activity from, int row, Class<T> next) {
        from.findViewById(row).performClick();
        return follow(from, next);
    }

    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(next.getSimpleName() + " not started", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the app sent, so its extras arrive as the app
        // set them.
        return Robolectric.buildActivity(next, intent).setup();
    }

    static int drawn(ImageView view) {
        // Identifies a drawable by the resource id it was created from, so switch states compare
        // as resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Decodes the QR code shown in the image view. */
    static String qrText(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the pixels row by row into one array of width*height ints, the form
        // RGBLuminanceSource reads. decode throws when it finds no code.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** Lets the Wi-Fi service report a connection to ssid, seen by a scan with the capabilities. */
    static void connectWifi(Context context, String ssid, String capabilities) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID goes in as raw bytes, and a scan result with the same SSID carries the
        // capabilities string.
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes()).build();
        shadowOf(wm).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        shadowOf(wm).setScanResults(new ArrayList<>(Collections.singletonList(result)));
    }

    @Test
    public void appPasswordIsTurnedOnAndOff() {
        // With no password at the start, the switch draws off and the modify row is disabled.
        ConfigurePreference.getInstance().saveConfigPassword("");
        RootActivity root = settings();
        ActivityController<PasswordConfigActivity> config = open(root, R.id.password_config_layout, PasswordConfigActivity.class);
        PasswordConfigActivity page = config.get();
        ImageView switchView = (ImageView) page.findViewById(R.id.password_switch_imageview);
        assertEquals(R.drawable.switch_off_btn, drawn(switchView));
        assertFalse(page.findViewById(R.id.password_modify_layout).isEnabled());

        // Turning the switch on opens the editor, and two matching entries save and close it.
        switchView.performClick();
        PasswordEditActivity create = follow(page, PasswordEditActivity.class).get();
        type(create, R.id.password_edittext, "1234");
        type(create, R.id.confirm_password_edittext, "1234");
        create.findViewById(R.id.base_right_button).performClick();
        assertTrue(create.isFinishing());
        assertEquals("1234", ConfigurePreference.getInstance().getConfigPassword());

        // The page goes through stop, restart and resume, as when coming back from the editor,
        // before its state is checked again.
        config.pause().stop().restart().resume();
        assertEquals(R.drawable.switch_on_btn, drawn(switchView));
        assertTrue(page.findViewById(R.id.password_modify_layout).isEnabled());

        switchView.performClick();
        PasswordEditActivity clear = follow(page, PasswordEditActivity.class).get();
        // With a password set, the switch opens the editor without the confirmation row, and the
        // current password alone clears it.
        assertEquals(View.GONE, clear.findViewById(R.id.confirm_password_tablerow).getVisibility());
        type(clear, R.id.password_edittext, "1234");
        clear.findViewById(R.id.base_right_button).performClick();
        assertTrue(clear.isFinishing());
        assertEquals("", ConfigurePreference.getInstance().getConfigPassword());
        config.pause().stop().restart().resume();
        assertEquals(R.drawable.switch_off_btn, drawn(switchView));
    }

    @Test
    public void trafficOfLiveViewIsShownAndCleared() {
        RootActivity root = settings();
        TrafficStatisticsBusiness traffic = TrafficStatisticsBusiness.getInstance();
        // Zeroes the counters so that everything counted below comes from this stream.
        traffic.clearData();
        // The network seen at start chooses the bucket.
        boolean wifi = CustomApplication.getInstance().getAppInfoControl().isWiFiConnect();

        LocalDevice device = AppRun.recorder("SimNVR");
        assertTrue(LocalDeviceBusiness.getInstance().login(device));
        // The live view's play command, as PlayBusiness builds it for a window.
        PCCmd live = new PCCmd(new LiveViewReceiver4500(new SurfaceView(root), device, device.queryChannel(1),
                new Handler(Looper.getMainLooper())));
        // The command streams from the simulated recorder. The wait ends as soon as either total
        // is above zero, with 20000 as its limit.
        live.startTask();
        try {
            AppRun.waitFor("traffic to be counted", 20000, () -> traffic.getMobileTotalTraffic() + traffic.getWifiTotalTraffic() > 0);
        } finally {
            // Stops the stream, logs out and deletes the device even when the wait fails, so none
            // of them is left for later tests.
            live.stopTask();
            LocalDeviceBusiness.getInstance().logoutDelay(device);
            LocalDeviceManager.getInstance().deleteDevice(device.getDBId());
        }
        // Only the bucket chosen by the connection state at start counted bytes.
        long counted = wifi ? traffic.getWifiTotalTraffic() : traffic.getMobileTotalTraffic();
        assertTrue(counted > 0);

        DataStatisticsActivity page = open(root, R.id.data_statistics_layout, DataStatisticsActivity.class).get();
        int today = wifi ? R.id.wifi_today_flow_textview : R.id.network_today_flow_textview;
        int total = wifi ? R.id.wifi_history_flow_textview : R.id.network_history_flow_textview;
        int other = wifi ? R.id.network_history_flow_textview : R.id.wifi_history_flow_textview;
        assertEquals(traffic.convertTrafficDataToStr(counted), text(page, total));
        // Everything was counted today after the clear, so today's figure equals the total, and
        // the other bucket shows 0KB.
        assertEquals(text(page, total), text(page, today));
        assertEquals("0KB", text(page, other));
        TextView clear = (TextView) page.findViewById(R.id.clear_data_textview);
        assertTrue(clear.isEnabled());

        // Clearing asks for confirmation. Afterwards the total reads 0KB, the button is disabled
        // and both stored histories are 0.
        clear.performClick();
        AppRun.confirm();
        AppRun.run(20);
        assertEquals("0KB", text(page, total));
        assertFalse(clear.isEnabled());
        assertEquals(0, ConfigurePreference.getInstance().getWifiHistoryTraffic() + ConfigurePreference.getInstance().getMobileHistoryTraffic());
    }

    @Test
    public void wifiNetworkIsSavedAndShownAsQrCode() throws Exception {
        RootActivity root = settings();
        // The connected WPA2 network fills in the name and shows WPA/WPA2. Save and generate stay
        // disabled until a password is typed.
        connectWifi(root, "HomeNet", "[WPA2-PSK-CCMP][ESS]");
        WiFiQRGenrateActivity page = open(root, R.id.wifi_qr_generate_layout, WiFiQRGenrateActivity.class).get();
        assertEquals("HomeNet", text(page, R.id.wifi_name_edittext));
        assertEquals("WPA/WPA2", text(page, R.id.encryption_type_textview));
        assertFalse(page.findViewById(R.id.wifi_save_textview).isEnabled());
        assertFalse(page.findViewById(R.id.wifi_generate_textview).isEnabled());

        type(page, R.id.wifi_password_edittext, "pass;word");
        assertTrue(page.findViewById(R.id.wifi_save_textview).isEnabled());
        page.findViewById(R.id.wifi_save_textview).performClick();
        assertEquals(page.getString(R.string.kSaveSucess), ShadowToast.getTextOfLatestToast());
        try {
            DBWiFi stored = DBManager.getInstance().queryWiFiConfigWithWiFiName("HomeNet");
            assertEquals("pass;word", stored.getPassword());
            // WPA networks are stored as type 1.
            assertEquals(1, stored.getType());
            assertTrue(page.findViewById(R.id.show_wifi_list_textview).isEnabled());

            page.findViewById(R.id.wifi_generate_textview).performClick();
            // The semicolon inside the password is escaped with a backslash in the QR text, so it
            // is not read as the field separator.
            assertEquals("WIFI:T:WPA;S:HomeNet;P:pass\\;word;;",
                    qrText((ImageView) page.findViewById(R.id.qr_image)));
        } finally {
            // Removes HomeNet whether or not the checks passed.
            WiFiConfigManager.getInstance().deleteWifi(WiFiConfigManager.getInstance().getWifiIdByWifiName("HomeNet"));
        }
    }

    @Test
    public void helpShowsTheShippedPage() throws Exception {
        RootActivity root = settings();
        HelpActivity page = open(root, R.id.help_layout, HelpActivity.class).get();
        WebView web = (WebView) page.findViewById(R.id.help_webview);
        // The page loads the bundled English help file from assets. A first read() above zero
        // shows that the asset opens and has content.
        assertEquals("file:///android_asset/help_en.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(page.getAssets().open("help_en.html").read() > 0);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        RootActivity root = settings();
        AboutActivity page = open(root, R.id.about_layout, AboutActivity.class).get();
        assertEquals("Dinox", text(page, R.id.about_app_name));
        // The about page shows the app name and version text and hides the feedback and
        // new-feature entries.
        assertEquals("Version 4.0.0(Build20150915)", text(page, R.id.about_version_text));
        assertEquals(View.GONE, page.findViewById(R.id.about_feedback_textview).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.about_newfeature_textview).getVisibility());
    }
}
