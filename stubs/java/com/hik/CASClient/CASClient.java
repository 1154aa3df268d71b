// Stand-in for the cloud stream client (CASClient): in-process sessions that check the request against the cloud account stand-in (Shipin7NetSDK) and deliver a simulated stream (a 40-byte header, then timed data packets) to the callback on a thread of their own; cloud devices record continuously in hour-long files.
package com.hik.CASClient;

import android.content.Context;
import android.util.Log;

import com.hikvision.shipin7sdk.Shipin7NetSDK;
import com.hikvision.shipin7sdk.bean.resp.CameraItem;
import com.hikvision.shipin7sdk.bean.resp.DeviceItem;
import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;
import com.hikvision.shipin7sdk.utils.MD5Util;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CASClient {
    private static final String TAG = "CASClient";

    // error codes of the stand-in
    private static final int ERR_PARAMETER = 1;
    private static final int ERR_DEVICE = 2;        // device or channel not reachable for this account
    private static final int ERR_HANDLE = 3;        // no such session
    private static final int ERR_SESSION = 4;       // client session id not signed in

    /** Stream data types delivered to the callback. */
    private static final int DATA_HEADER = 1;
    private static final int DATA_STREAM = 2;
    private static final int DATA_END = 100;
    private static final int PACKET_INTERVAL_MS = 40;
    private static final int PACKET_SIZE = 512;
    private static final long HOUR_MS = 3600 * 1000L;

    private static final CASClient sInstance = new CASClient();
    private static boolean sLogPrint = false;

    private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
    private int mNextHandle = 0;
    private final ThreadLocal<Integer> mLastError = new ThreadLocal<Integer>();

    private static class Session {
        final int handle;
        final CASClientCallback callback;
        Thread thread;
        volatile boolean running;
        volatile boolean paused;

        Session(int handle, CASClientCallback callback) {
            this.handle = handle;
            this.callback = callback;
        }
    }

    public static boolean initLib(Context context) {
        return true;
    }

    public static void setLogPrint(boolean print, boolean printToFile) {
        sLogPrint = print;
    }

    public static CASClient getInstance() {
        return sInstance;
    }

    public int getLastError() {
        Integer e = mLastError.get();
        return e == null ? 0 : e;
    }

    public synchronized int createSession(CASClientCallback callback) {
        if (callback == null) {
            return fail(ERR_PARAMETER, -1);
        }
        int handle = mNextHandle++;
        mSessions.put(handle, new Session(handle, callback));
        return handle;
    }

    public boolean destroySession(int session) {
        Session s;
        synchronized (this) {
            s = mSessions.remove(session);
        }
        if (s == null) {
            return fail(ERR_HANDLE, false);
        }
        stopStream(s);
        return true;
    }

    /** Live stream of the asked channel until stop. */
    public boolean start(int session, ST_STREAM_INFO info, int x) {
        Session s = session(session);
        if (s == null) {
            return false;
        }
        if (info == null) {
            return fail(ERR_PARAMETER, false);
        }
        if (!checkChannel(info.szClientSession, info.szDevSerial, info.iChannel)) {
            return false;
        }
        startStream(s, System.currentTimeMillis(), -1);
        return true;
    }

    public boolean stop(int session) {
        Session s = session(session);
        if (s == null) {
            return false;
        }
        stopStream(s);
        return true;
    }

    /** Recorded stream between the two times ("yyyyMMddTHHmmssZ", local time), then a type 100 packet. */
    public boolean playbackStart(int session, ST_STREAM_INFO info, String startTime, String stopTime) {
        Session s = session(session);
        if (s == null) {
            return false;
        }
        long start = parseTime(startTime);
        long end = parseTime(stopTime);
        if (info == null || start < 0 || end <= start) {
            return fail(ERR_PARAMETER, false);
        }
        if (!checkChannel(info.szClientSession, info.szDevSerial, info.iChannel)) {
            return false;
        }
        startStream(s, start, end);
        return true;
    }

    public boolean playbackPause(int session) {
        return setPaused(session, true);
    }

    public boolean playbackResume(int session) {
        return setPaused(session, false);
    }

    public boolean playbackStop(int session) {
        return stop(session);
    }

    public boolean ptzCtrl(String sessionId, ST_SERVER_INFO server, ST_DEV_INFO dev, ST_PTZ_INFO ptz, boolean b) {
        if (dev == null || ptz == null || ptz.szCommand == null) {
            return fail(ERR_PARAMETER, false);
        }
        log("ptz " + dev.szDevSerial + ":" + ptz.iChannel + " " + ptz.szCommand + " " + ptz.szAction);
        return checkChannel(sessionId, dev.szDevSerial, ptz.iChannel);
    }

    public boolean ptzPresetCtrl(String sessionId, ST_SERVER_INFO server, ST_DEV_INFO dev, ST_PTZ_INFO ptz, boolean b) {
        if (ptz != null && ptz.iPresetIndex <= 0) {
            return fail(ERR_PARAMETER, false);
        }
        return ptzCtrl(sessionId, server, dev, ptz, b);
    }

    /** Operation code and signal key of each asked device, appended to out. */
    public boolean getDevOperationCodeEx(ST_SERVER_INFO server, String sessionId, String hardwareCode,
            String[] serials, int count, List<ST_DEV_INFO> out) {
        if (serials == null || count > serials.length || out == null) {
            return fail(ERR_PARAMETER, false);
        }
        for (int i = 0; i < count; i++) {
            if (findDevice(sessionId, serials[i]) == null) {
                return false;
            }
        }
        for (int i = 0; i < count; i++) {
            ST_DEV_INFO info = new ST_DEV_INFO();
            info.szDevSerial = serials[i];
            info.szOperationCode = MD5Util.getMD5String(sessionId + ":" + hardwareCode + ":" + serials[i]);
            info.szKey = MD5Util.getMD5String(serials[i]).substring(0, 6).toUpperCase(Locale.US);
            info.enEncryptType = 1;
            out.add(info);
        }
        return true;
    }

    /** Probes the local address: true with the serial of the cloud device that listens there. */
    public boolean queryBasicInfo(ST_SERVER_INFO server, ST_DEV_INFO dev, ST_DEV_BASIC_INFO out) {
        if (server == null || out == null) {
            return fail(ERR_PARAMETER, false);
        }
        try {
            for (DeviceItem d : Shipin7NetSDK.getInstace().getDeviceList()) {
                if (d.getLocalIp() != null && d.getLocalIp().equals(server.szServerIP)
                        && d.getLocalCmdPort() == server.nServerPort && d.isOnline()) {
                    out.szDevSerial = d.getDeviceSerialNo();
                    return true;
                }
            }
        } catch (VideoGoNetSDKException e) {
            // nobody signed in: no cloud device is known
        }
        return fail(ERR_DEVICE, false);
    }

    /**
     * Hour-long recordings overlapping the query range, at most maxCount of them:
     * 0 = more files follow, 1 = last page, -1 = failure.
     */
    public int serchRecordFileEx(ST_SERVER_INFO server, String sessionId, ST_DEV_INFO dev, ST_SEARCH_RECORD_INFO query,
            int maxCount, List<ST_FINDFILE_V17> out, boolean b) {
        if (query == null || out == null || maxCount <= 0) {
            return fail(ERR_PARAMETER, -1);
        }
        long start = parseTime(query.szStartTime);
        long end = parseTime(query.szStopTime);
        if (start < 0 || end < 0) {
            return fail(ERR_PARAMETER, -1);
        }
        if (!checkChannel(sessionId, query.szDevSerial, query.iChannelNo)) {
            return -1;
        }
        long fileStart = start - Math.floorMod(start + java.util.TimeZone.getDefault().getOffset(start), HOUR_MS);
        SimpleDateFormat format = timeFormat();
        for (; fileStart < end; fileStart += HOUR_MS) {
            if (out.size() == maxCount) {
                return 0;
            }
            ST_FINDFILE_V17 file = new ST_FINDFILE_V17();
            file.szStartTime = format.format(fileStart);
            file.szStopTime = format.format(fileStart + HOUR_MS);
            out.add(file);
        }
        return 1;
    }

    private synchronized Session session(int handle) {
        Session s = mSessions.get(handle);
        if (s == null) {
            fail(ERR_HANDLE, false);
        }
        return s;
    }

    private boolean setPaused(int session, boolean paused) {
        Session s = session(session);
        if (s == null || !s.running) {
            return fail(ERR_HANDLE, false);
        }
        s.paused = paused;
        return true;
    }

    /** Sends the header, then one packet per 40 ms; a playback (end >= 0) covers one recorded second per packet. */
    private void startStream(final Session s, final long from, final long end) {
        stopStream(s);
        s.running = true;
        s.paused = false;
        s.thread = new Thread("CASClient-" + s.handle) {
            @Override
            public void run() {
                byte[] header = new byte[40];
                ByteBuffer.wrap(header).put("SIMSTRM".getBytes()).putLong(12, from);
                s.callback.onDataCallBack(s.handle, 0, DATA_HEADER, header, header.length);
                long time = from;
                while (s.running) {
                    try {
                        Thread.sleep(PACKET_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (!s.running || s.paused) {
                        continue;
                    }
                    if (end >= 0 && time >= end) {
                        s.callback.onDataCallBack(s.handle, 0, DATA_END, null, 0);
                        break;
                    }
                    byte[] data = new byte[PACKET_SIZE];
                    ByteBuffer.wrap(data).putLong(end >= 0 ? time : System.currentTimeMillis());
                    s.callback.onDataCallBack(s.handle, 0, DATA_STREAM, data, data.length);
                    time += end >= 0 ? 1000 : PACKET_INTERVAL_MS;
                }
            }
        };
        s.thread.start();
    }

    private void stopStream(Session s) {
        s.running = false;
        Thread t = s.thread;
        s.thread = null;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private DeviceItem findDevice(String sessionId, String serial) {
        String current = Shipin7NetSDK.getSessionId();
        if (current == null || !current.equals(sessionId)) {
            return fail(ERR_SESSION, null);
        }
        try {
            for (DeviceItem d : Shipin7NetSDK.getInstace().getDeviceList()) {
                if (d.getDeviceSerialNo().equals(serial) && d.isOnline()) {
                    return d;
                }
            }
        } catch (VideoGoNetSDKException e) {
            return fail(ERR_SESSION, null);
        }
        return fail(ERR_DEVICE, null);
    }

    private boolean checkChannel(String sessionId, String serial, int channelNo) {
        if (findDevice(sessionId, serial) == null) {
            return false;
        }
        try {
            for (CameraItem c : Shipin7NetSDK.getInstace().getCameraList()) {
                if (c.getDeviceSerialNo().equals(serial) && c.getChannelNo() == channelNo) {
                    return true;
                }
            }
        } catch (VideoGoNetSDKException e) {
            return fail(ERR_SESSION, false);
        }
        return fail(ERR_DEVICE, false);
    }

    private static SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
    }

    private static long parseTime(String time) {
        if (time == null || time.length() != 16) {
            return -1;
        }
        try {
            return timeFormat().parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private <T> T fail(int error, T result) {
        mLastError.set(error);
        log("error " + error);
        return result;
    }

    private static void log(String msg) {
        if (sLogPrint) {
            Log.i(TAG, msg);
        }
    }
}
