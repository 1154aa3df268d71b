// Stand-in for the cloud account SDK (Shipin7NetSDK): an in-process sign-in service keeping accounts, verify codes and the cloud devices bound to each account in memory; nothing goes over the network, codes that would be sent by SMS or mail are written to the log.
package com.hikvision.shipin7sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.hikvision.shipin7sdk.bean.req.LoginInfo;
import com.hikvision.shipin7sdk.bean.req.SearchInfo;
import com.hikvision.shipin7sdk.bean.resp.AddData;
import com.hikvision.shipin7sdk.bean.resp.CameraItem;
import com.hikvision.shipin7sdk.bean.resp.DeviceItem;
import com.hikvision.shipin7sdk.bean.resp.LoginRespData;
import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;
import com.hikvision.shipin7sdk.bean.resp.RetrievePwdRespInfo;
import com.hikvision.shipin7sdk.bean.resp.SearchDevice;
import com.hikvision.shipin7sdk.bean.resp.ServerInfo;
import com.hikvision.shipin7sdk.bean.resp.UserDto;
import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;
import com.hikvision.shipin7sdk.utils.MD5Util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Shipin7NetSDK {
    private static final String TAG = "Shipin7NetSDK";

    // error codes of the service
    private static final int NET_EXCEPTION = 99991;        // no server configured (init not called)
    private static final int SERVER_EXCEPTION = 99999;     // call needs a signed-in session
    private static final int USERNAME_ILLEGAL = 101001;
    private static final int USERNAME_USED = 101002;
    private static final int PASSWORD_ILLEGAL = 101003;
    private static final int PHONE_USED = 101006;
    private static final int PHONE_ILLEGAL = 101008;
    private static final int VERIFY_CODE_WRONG = 101011;
    private static final int VERIFY_CODE_EXPIRED = 101012;
    private static final int USER_NOT_EXIST = 101013;
    private static final int PASSWORD_WRONG = 101014;
    private static final int USER_LOCKED = 101015;
    private static final int PARAM_ERROR = 101021;
    private static final int EMAIL_USED = 101026;
    private static final int EMAIL_ILLEGAL = 101032;
    private static final int CODE_ERROR_LIMIT = 101043;
    private static final int DEVICE_NOT_EXIST = 102000;
    private static final int DEVICE_ADDED_ALREADY = 102002;
    private static final int DEVICE_SERIAL_ILLEGAL = 102007;
    private static final int DEVICE_ADDED_BY_OTHER = 105001;
    private static final int DEVICE_CODE_WRONG = 105002;
    private static final int DEVICE_COUNT_LIMIT = 105043;

    private static final int MAX_PASSWORD_ERRORS = 3;
    private static final int MAX_CODE_ERRORS = 5;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final int MAX_DEVICES = 64;
    private static final String CLOUD_HOST_IP = "127.0.0.1";

    private static final Shipin7NetSDK sInstance = new Shipin7NetSDK();
    private static volatile String sServerUrl = null;
    private static volatile String sSessionId = null;

    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, CloudDevice> mDevices = new LinkedHashMap<String, CloudDevice>();
    private final Map<String, VerifyCode> mCodes = new HashMap<String, VerifyCode>();
    private final Map<String, String> mImageCodes = new HashMap<String, String>();
    private final Random mRandom = new SecureRandom();
    private Context mContext = null;
    private Account mLoginAccount = null;

    private static class Account {
        String userName;
        String password;
        String phone;
        String email;
        String registerTime;
        String lastLoginTime = "";
        int passwordErrors = 0;
    }

    private static class CloudDevice {
        String serial;
        String name;
        String verifyCode;
        int channels;
        boolean encrypt;
        int index;
        Account owner;
    }

    private static class VerifyCode {
        String code;
        long expires;
        int errors;
    }

    /**
     * Every process starts with the same two cloud devices and one account, and all later changes
     * (registrations, bindings, new passwords) live only in this object's maps, so they vanish
     * when the process ends, whereas accounts and bindings on the real cloud service persist on
     * its servers.
     */
    private Shipin7NetSDK() {
        // The devices that exist on the simulated cloud, each with the verify code on its label.
        addCloudDevice("100000001", "Camera 100000001", "ABCDEF", 1, false);
        addCloudDevice("100000002", "Recorder 100000002", "GHIJKL", 4, true);
        // One account that exists before anybody registers.
        Account demo = new Account();
        demo.userName = "demo";
        demo.password = "demo1234";
        demo.phone = "13800000000";
        demo.email = "demo@example.com";
        demo.registerTime = now();
        mAccounts.put(key(demo.userName), demo);
    }

    private void addCloudDevice(String serial, String name, String code, int channels, boolean encrypt) {
        CloudDevice d = new CloudDevice();
        d.serial = serial;
        d.name = name;
        d.verifyCode = code;
        d.channels = channels;
        d.encrypt = encrypt;
        d.index = mDevices.size();
        mDevices.put(serial, d);
    }

    /**
     * The server URL is only stored, so that checkServer passes and getServerInfo can echo it
     * back; no request ever goes to it, whereas the real SDK sends its account calls to that
     * server.
     */
    public static void init(Context context, String serverUrl, String clientSN) {
        synchronized (sInstance) {
            sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sServerUrl = serverUrl;
        }
    }

    public static Shipin7NetSDK getInstace() {
        return sInstance;
    }

    /** Session id of the signed-in account, null when nobody is signed in. */
    public static String getSessionId() {
        return sSessionId;
    }

    public static String getHarewareCode(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5String(context.getPackageName() + ":" + androidId);
    }

    public synchronized LoginRespData login(LoginInfo info) throws VideoGoNetSDKException {
        checkServer();
        if (info == null || TextUtils.isEmpty(info.getUserName())) {
            throw new VideoGoNetSDKException(PARAM_ERROR);
        }
        Account a = findAccount(info.getUserName());
        if (a == null) {
            throw new VideoGoNetSDKException(USER_NOT_EXIST);
        }
        if (a.passwordErrors >= MAX_PASSWORD_ERRORS) {
            // locked after repeated wrong passwords: an image code is needed
            if (TextUtils.isEmpty(info.getImageCode())) {
                throw new VideoGoNetSDKException(USER_LOCKED);
            }
            checkImageCode(info.getUserName(), info.getImageCode());
        }
        if (!a.password.equals(info.getPassword())) {
            a.passwordErrors++;
            throw new VideoGoNetSDKException(a.passwordErrors >= MAX_PASSWORD_ERRORS ? USER_LOCKED : PASSWORD_WRONG);
        }
        if (!TextUtils.isEmpty(info.getSmsCode())) {
            checkCode(a.userName, info.getSmsCode(), true);
        }
        a.passwordErrors = 0;
        a.lastLoginTime = now();
        mLoginAccount = a;
        // The session id is a random string made here and never checked by anything, whereas the
        // real service issues the session on login.
        sSessionId = UUID.randomUUID().toString().replace("-", "");
        return new LoginRespData(new UserDto(a.userName, a.email, a.phone, a.registerTime, a.lastLoginTime, "Android"));
    }

    public synchronized void logout() throws VideoGoNetSDKException {
        mLoginAccount = null;
        sSessionId = null;
    }

    public synchronized ServerInfo getServerInfo() throws VideoGoNetSDKException {
        loggedIn();
        return new ServerInfo(sServerUrl, Uri.parse(sServerUrl).getHost());
    }

    /** A new image code (captcha) for the given key, drawn as a picture. */
    public synchronized Drawable getImageCode(String account) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        mImageCodes.put(key(account), code.toString());
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        canvas.drawText(code.toString(), 10, 30, paint);
        return mContext != null ? new BitmapDrawable(mContext.getResources(), bitmap) : new BitmapDrawable(bitmap);
    }

    public synchronized boolean getSMSCodeForBind(String account, String accountPwd) throws VideoGoNetSDKException {
        checkServer();
        Account a = findAccount(account);
        if (a == null) {
            throw new VideoGoNetSDKException(USER_NOT_EXIST);
        }
        if (!a.password.equals(accountPwd)) {
            throw new VideoGoNetSDKException(PASSWORD_WRONG);
        }
        sendCode(a.userName);
        return true;
    }

    public synchronized RetrievePwdRespInfo getSmsForResetPwd(String account, String identityCode, String imageCode)
            throws VideoGoNetSDKException {
        checkServer();
        Account a = findAccount(account);
        if (a == null) {
            throw new VideoGoNetSDKException(USER_NOT_EXIST);
        }
        if (!TextUtils.isEmpty(imageCode)) {
            checkImageCode(identityCode, imageCode);
        }
        sendCode(account);
        return new RetrievePwdRespInfo(a.phone);
    }

    /** Checks a sent code without using it up (the registration or reset that follows uses it). */
    public synchronized boolean verifySmsCode(String account, String verifyCode) throws VideoGoNetSDKException {
        checkServer();
        checkCode(account, verifyCode, false);
        return true;
    }

    public synchronized void resetPassword(String account, String verifyCode, String newPwd) throws VideoGoNetSDKException {
        checkServer();
        Account a = findAccount(account);
        if (a == null) {
            throw new VideoGoNetSDKException(USER_NOT_EXIST);
        }
        checkPassword(newPwd);
        checkCode(account, verifyCode, true);
        a.password = newPwd;
        a.passwordErrors = 0;
    }

    /** Sends a registration code to a phone number or mail address not yet used by an account. */
    public synchronized boolean getVerifyCodeExt(String identityCode, String account, String imageCode)
            throws VideoGoNetSDKException {
        checkServer();
        if (!TextUtils.isEmpty(imageCode)) {
            checkImageCode(identityCode, imageCode);
        }
        checkContact(account);
        sendCode(account);
        return true;
    }

    public synchronized RegisterRespInfo registUser(SDKRegistInfo info) throws VideoGoNetSDKException {
        checkServer();
        checkUserName(info.userName);
        checkPassword(info.password);
        String contact = TextUtils.isEmpty(info.phone) ? info.email : info.phone;
        if (TextUtils.isEmpty(contact)) {
            throw new VideoGoNetSDKException(PARAM_ERROR);
        }
        checkContact(contact);
        checkCode(contact, info.verifyCode, true);
        Account a = new Account();
        a.userName = info.userName;
        a.password = info.password;
        a.phone = TextUtils.isEmpty(info.phone) ? "" : info.phone;
        a.email = TextUtils.isEmpty(info.email) ? "" : info.email;
        a.registerTime = now();
        mAccounts.put(key(a.userName), a);
        return new RegisterRespInfo();
    }

    public synchronized boolean modifyPassword(String oldPwd, String newPwd) throws VideoGoNetSDKException {
        Account a = loggedIn();
        if (!a.password.equals(oldPwd)) {
            throw new VideoGoNetSDKException(PASSWORD_WRONG);
        }
        checkPassword(newPwd);
        a.password = newPwd;
        return true;
    }

    /** True when the name may be registered: legal and not used yet. */
    public synchronized boolean verifyUserName(String userName) throws VideoGoNetSDKException {
        checkServer();
        checkUserName(userName);
        return true;
    }

    /** One-use stream tokens for the signed-in session. */
    public synchronized List<String> getBatchTokens(int count) throws VideoGoNetSDKException {
        // The tokens are random strings made locally, and nothing in this stub checks them later;
        // the real service issues stream tokens from its servers.
        loggedIn();
        if (count <= 0) {
            throw new IllegalArgumentException("token count " + count);
        }
        List<String> tokens = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            tokens.add(UUID.randomUUID().toString().replace("-", ""));
        }
        return tokens;
    }

    public synchronized AddData addCamera(String deviceSN, String verifyCode) throws VideoGoNetSDKException {
        Account a = loggedIn();
        CloudDevice d = findDevice(deviceSN);
        if (d.owner == a) {
            throw new VideoGoNetSDKException(DEVICE_ADDED_ALREADY);
        }
        if (d.owner != null) {
            throw new VideoGoNetSDKException(DEVICE_ADDED_BY_OTHER);
        }
        if (verifyCode == null || !d.verifyCode.equalsIgnoreCase(verifyCode.trim())) {
            throw new VideoGoNetSDKException(DEVICE_CODE_WRONG);
        }
        if (ownedDevices(a).size() >= MAX_DEVICES) {
            throw new VideoGoNetSDKException(DEVICE_COUNT_LIMIT);
        }
        d.owner = a;
        return new AddData();
    }

    public synchronized void deleteDevice(String deviceSN, String hardwareCode) throws VideoGoNetSDKException {
        Account a = loggedIn();
        CloudDevice d = findDevice(deviceSN);
        if (d.owner != a) {
            throw new VideoGoNetSDKException(DEVICE_NOT_EXIST);
        }
        d.owner = null;
    }

    public synchronized SearchDevice searchBySerial(SearchInfo info) throws VideoGoNetSDKException {
        loggedIn();
        CloudDevice d = findDevice(info.getDeviceSerial());
        return new SearchDevice(d.name, d.channels);
    }

    /**
     * Every device in this list is reported online, with fixed loopback addresses and ports
     * derived from the device's position in the map (the first device gets 8100 and 8200, the
     * second 8101 and 8201), whereas the real service reports each device's actual state and
     * addresses.
     */
    public synchronized List<DeviceItem> getDeviceList() throws VideoGoNetSDKException {
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        for (CloudDevice d : ownedDevices(loggedIn())) {
            DeviceItem it = new DeviceItem();
            it.name = d.name;
            it.deviceSerialNo = d.serial;
            // the stream password is the verify code, kept by the server as double MD5
            it.encryptPwd = MD5Util.getMD5String(MD5Util.getMD5String(d.verifyCode));
            it.isEncrypt = d.encrypt ? 1 : 0;
            it.online = true;
            it.casIp = CLOUD_HOST_IP;
            it.casPort = 6500;
            it.deviceIP = CLOUD_HOST_IP;
            it.devicePort = 8100 + d.index;
            it.streamPort = 8200 + d.index;
            it.localIp = CLOUD_HOST_IP;
            it.localCmdPort = 8100 + d.index;
            it.localStreamPort = 8200 + d.index;
            it.upnp = 0;
            it.vtmDomain = CLOUD_HOST_IP;
            it.vtmPort = 8554;
            list.add(it);
        }
        return list;
    }

    public synchronized List<CameraItem> getCameraList() throws VideoGoNetSDKException {
        List<CameraItem> list = new ArrayList<CameraItem>();
        for (CloudDevice d : ownedDevices(loggedIn())) {
            for (int no = 1; no <= d.channels; no++) {
                CameraItem c = new CameraItem();
                c.cameraName = d.channels == 1 ? d.name : d.name + " - " + no;
                c.cameraID = d.serial + "_" + no;
                c.channelNo = no;
                c.deviceSerialNo = d.serial;
                c.fullModel = d.name;
                // The status is fixed at 1 for every camera, whereas the real service reports each
                // camera's actual status.
                c.status = 1;
                list.add(c);
            }
        }
        return list;
    }

    private void checkServer() throws VideoGoNetSDKException {
        if (sServerUrl == null) {
            throw new VideoGoNetSDKException(NET_EXCEPTION);
        }
    }

    private Account loggedIn() throws VideoGoNetSDKException {
        checkServer();
        if (mLoginAccount == null) {
            throw new VideoGoNetSDKException(SERVER_EXCEPTION);
        }
        return mLoginAccount;
    }

    /** An account by user name (any case), phone number or mail address. */
    private Account findAccount(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Account a = mAccounts.get(key(name));
        if (a == null) {
            for (Account it : mAccounts.values()) {
                if (name.equals(it.phone) || name.equalsIgnoreCase(it.email)) {
                    return it;
                }
            }
        }
        return a;
    }

    private CloudDevice findDevice(String serial) throws VideoGoNetSDKException {
        if (serial == null || !serial.matches("\\d{9}")) {
            throw new VideoGoNetSDKException(DEVICE_SERIAL_ILLEGAL);
        }
        CloudDevice d = mDevices.get(serial);
        if (d == null) {
            throw new VideoGoNetSDKException(DEVICE_NOT_EXIST);
        }
        return d;
    }

    private List<CloudDevice> ownedDevices(Account a) {
        List<CloudDevice> list = new ArrayList<CloudDevice>();
        for (CloudDevice d : mDevices.values()) {
            if (d.owner == a) {
                list.add(d);
            }
        }
        return list;
    }

    private void checkUserName(String userName) throws VideoGoNetSDKException {
        if (userName == null || !userName.matches("[A-Za-z0-9_]{4,32}") || userName.matches("\\d+")) {
            throw new VideoGoNetSDKException(USERNAME_ILLEGAL);
        }
        if (mAccounts.containsKey(key(userName))) {
            throw new VideoGoNetSDKException(USERNAME_USED);
        }
    }

    private void checkPassword(String password) throws VideoGoNetSDKException {
        if (password == null || password.length() < 6 || password.length() > 32) {
            throw new VideoGoNetSDKException(PASSWORD_ILLEGAL);
        }
    }

    /** A phone number or mail address that may take a new account. */
    private void checkContact(String contact) throws VideoGoNetSDKException {
        boolean isMail = contact != null && contact.contains("@");
        if (isMail ? !contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : contact == null || !contact.matches("\\d{11}")) {
            throw new VideoGoNetSDKException(isMail ? EMAIL_ILLEGAL : PHONE_ILLEGAL);
        }
        if (findAccount(contact) != null) {
            throw new VideoGoNetSDKException(isMail ? EMAIL_USED : PHONE_USED);
        }
    }

    private void checkImageCode(String key, String imageCode) throws VideoGoNetSDKException {
        String expected = mImageCodes.remove(key(key));
        if (expected == null || !expected.equalsIgnoreCase(imageCode == null ? "" : imageCode.trim())) {
            throw new VideoGoNetSDKException(VERIFY_CODE_WRONG);
        }
    }

    private void sendCode(String to) {
        VerifyCode vc = new VerifyCode();
        vc.code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        vc.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        mCodes.put(key(to), vc);
        Log.i(TAG, "verify code for " + to + ": " + vc.code);
    }

    private void checkCode(String to, String code, boolean useUp) throws VideoGoNetSDKException {
        VerifyCode vc = mCodes.get(key(to));
        if (vc == null) {
            throw new VideoGoNetSDKException(VERIFY_CODE_WRONG);
        }
        if (System.currentTimeMillis() > vc.expires) {
            mCodes.remove(key(to));
            throw new VideoGoNetSDKException(VERIFY_CODE_EXPIRED);
        }
        if (vc.errors >= MAX_CODE_ERRORS) {
            throw new VideoGoNetSDKException(CODE_ERROR_LIMIT);
        }
        if (!vc.code.equals(code == null ? "" : code.trim())) {
            vc.errors++;
            throw new VideoGoNetSDKException(vc.errors >= MAX_CODE_ERRORS ? CODE_ERROR_LIMIT : VERIFY_CODE_WRONG);
        }
        if (useUp) {
            mCodes.remove(key(to));
        }
    }

    private static String key(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.US);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
