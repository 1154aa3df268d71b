package com.ixnomex.dinox.business.wifiConfig;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnomex.dinox.business.interfaces.IWifiConfigBusiness;
import com.ixnomex.dinox.entity.WiFi;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the QR code a camera reads to join a Wi-Fi network.
 */
public class WiFiConfigBusiness implements IWifiConfigBusiness {

    /**
     * Indexed by WiFi.getType(): 0 WEP, 1 WPA, 2 none.
     */
    private static final String[] QR_ENCRYPTION_TYPE = {"WEP", "WPA", "nopass"};

    /**
     * One instance, created on first use; the lock on the class keeps two threads from each making
     * one.
     */
    private static WiFiConfigBusiness mSingleton = null;

    private WiFiConfigBusiness() {
    }

    public synchronized static WiFiConfigBusiness getInstance() {
        if (null == mSingleton) {
            mSingleton = new WiFiConfigBusiness();
        }
        return mSingleton;
    }

    /**
     * The QR code of "WIFI:T:type;S:name;P:password;;" in black on white, or null when it cannot
     * be encoded. A size smaller than the code itself gives the code's own size.
     */
    @Override
    public Bitmap createImage(WiFi mWiFi, int width, int height) {
        // The hint map is keyed by the enum, so EnumMap fits.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets names and passwords outside ASCII be encoded as they are.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet zone around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(getWifiText(mWiFi), BarcodeFormat.QR_CODE,
                    width, height, hints);
        } catch (WriterException e) {
            // Callers get null in this case; an index error from an unknown type in getWifiText is
            // not caught here.
            e.printStackTrace();
            return null;
        }

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The pixels are stored row by row: pixel (x, y) is at y * w + x, and setPixels is given
        // the same stride w.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static String getWifiText(WiFi wifi) {
        // The type must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException. For
        // example, type 1, name "Home" and password "p:1" give "WIFI:T:WPA;S:Home;P:p\:1;;".
        return "WIFI:T:" + QR_ENCRYPTION_TYPE[wifi.getType()] + ";S:" + escape(wifi.getName()) + ";P:"
                + escape(wifi.getPassword()) + ";;";
    }

    /**
     * The format's special characters \ ; , : " are escaped with a backslash.
     */
    private static String escape(String text) {
        // A null name or password gives an empty field.
        if (null == text) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each input character is looked at once, so the backslashes added here are never
            // escaped again. For example, "a;b" becomes "a\;b".
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
