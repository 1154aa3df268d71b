// Stand-in for the cloud relay stream client (RtspClient): in-process engines that check the request URI against the cloud account stand-in (Shipin7NetSDK), take each token once, and deliver a simulated stream (a 40-byte header, then timed data packets) to the callback on a thread of their own.
package com.hik.RtspClient;

import android.content.Context;
import android.util.Log;

import com.hikvision.shipin7sdk.Shipin7NetSDK;
import com.hikvision.shipin7sdk.bean.resp.CameraItem;
import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtspClient {
    private static final String TAG = "RtspClient";

    // error codes of the stand-in (RTSP status codes)
    private static final int ERR_BAD_REQUEST = 400;
    private static final int ERR_UNAUTHORIZED = 401;
    private static final int ERR_NOT_FOUND = 404;
    private static final int ERR_NO_SESSION = 454;

    private static final int DATA_HEADER = 1;
    private static final int DATA_STREAM = 2;
    private static final int MSG_PLAYBACK_END = 256;
    private static final int PACKET_INTERVAL_MS = 40;
    private static final int PACKET_SIZE = 512;

    private static final RtspClient sInstance = new RtspClient();
    private static boolean sLogPrint = false;

    private final Map<Integer, Engine> mEngines = new HashMap<Integer, Engine>();
    private final Set<String> mUsedTokens = new HashSet<String>();
    private int mNextHandle = 0;
    private final ThreadLocal<Integer> mLastError = new ThreadLocal<Integer>();

    private static class Engine {
        final int handle;
        final RtspClientCallback callback;
        Thread thread;
        volatile boolean running;
        volatile boolean paused;

        Engine(int handle, RtspClientCallback callback) {
            this.handle = handle;
            this.callback = callback;
        }
    }

    public static boolean initLib(Context context) {
        return true;
    }

    public static void setLogPrint(boolean print) {
        sLogPrint = print;
    }

    public static RtspClient getInstance() {
        return sInstance;
    }

    public int getLastError() {
        Integer e = mLastError.get();
        return e == null ? 0 : e;
    }

    public synchronized int createRtspClientEngine(RtspClientCallback callback, int x) {
        if (callback == null) {
            return fail(ERR_BAD_REQUEST, -1);
        }
        int handle = mNextHandle++;
        mEngines.put(handle, new Engine(handle, callback));
        return handle;
    }

    public boolean releaseRtspClientEngineer(int handle) {
        Engine e;
        synchronized (this) {
            e = mEngines.remove(handle);
        }
        if (e == null) {
            return fail(ERR_NO_SESSION, false);
        }
        stopStream(e);
        return true;
    }

    /** Live: rtsp://vtm:port/hcnp://serial:channel:streamType:...?session:token:... */
    public boolean startRtspProc(int handle, String rtspUri) {
        Engine e = engine(handle);
        if (e == null || !checkUri(rtspUri, "/hcnp://")) {
            return false;
        }
        startStream(e, System.currentTimeMillis(), -1);
        return true;
    }

    /** Playback: rtsp://vtm:port/Cfile://serial:channel:...?session:token:... between the two times. */
    public boolean playbackByTime(int handle, String rtspUri, String user, String pwd, ABS_TIME start, ABS_TIME end) {
        Engine e = engine(handle);
        if (e == null) {
            return false;
        }
        if (start == null || end == null || end.toMillis() <= start.toMillis()) {
            return fail(ERR_BAD_REQUEST, false);
        }
        if (!checkUri(rtspUri, "/Cfile://")) {
            return false;
        }
        startStream(e, start.toMillis(), end.toMillis());
        return true;
    }

    public boolean pause(int handle) {
        return setPaused(handle, true);
    }

    public boolean resume(int handle) {
        return setPaused(handle, false);
    }

    public boolean stopRtspProc(int handle) {
        Engine e = engine(handle);
        if (e == null) {
            return false;
        }
        stopStream(e);
        return true;
    }

    private synchronized Engine engine(int handle) {
        Engine e = mEngines.get(handle);
        if (e == null) {
            fail(ERR_NO_SESSION, false);
        }
        return e;
    }

    private boolean setPaused(int handle, boolean paused) {
        Engine e = engine(handle);
        if (e == null || !e.running) {
            return fail(ERR_NO_SESSION, false);
        }
        e.paused = paused;
        return true;
    }

    /** The URI must name a channel of a device of the signed-in account, its session and an unused token. */
    private boolean checkUri(String uri, String scheme) {
        int at = uri == null ? -1 : uri.indexOf(scheme);
        int query = uri == null ? -1 : uri.indexOf('?');
        if (uri == null || !uri.startsWith("rtsp://") || at < 0 || query < at) {
            return fail(ERR_BAD_REQUEST, false);
        }
        String[] target = uri.substring(at + scheme.length(), query).split(":");
        String[] auth = uri.substring(query + 1).split(":");
        if (target.length < 2 || auth.length < 2 || !target[1].matches("\\d+")) {
            return fail(ERR_BAD_REQUEST, false);
        }
        String session = Shipin7NetSDK.getSessionId();
        synchronized (this) {
            if (session == null || !session.equals(auth[0]) || auth[1].isEmpty() || !mUsedTokens.add(auth[1])) {
                return fail(ERR_UNAUTHORIZED, false);
            }
        }
        try {
            for (CameraItem c : Shipin7NetSDK.getInstace().getCameraList()) {
                if (c.getDeviceSerialNo().equals(target[0]) && c.getChannelNo() == Integer.parseInt(target[1])) {
                    return true;
                }
            }
        } catch (VideoGoNetSDKException ex) {
            return fail(ERR_UNAUTHORIZED, false);
        }
        return fail(ERR_NOT_FOUND, false);
    }

    /** Sends the header, then one packet per 40 ms; a playback (end >= 0) covers one recorded second per packet. */
    private void startStream(final Engine e, final long from, final long end) {
        stopStream(e);
        e.running = true;
        e.paused = false;
        e.thread = new Thread("RtspClient-" + e.handle) {
            @Override
            public void run() {
                byte[] header = new byte[40];
                ByteBuffer.wrap(header).put("SIMSTRM".getBytes()).putLong(12, from);
                e.callback.onDataCallBack(e.handle, DATA_HEADER, header, header.length, 0, 0, 0);
                long time = from;
                int packetNo = 0;
                while (e.running) {
                    try {
                        Thread.sleep(PACKET_INTERVAL_MS);
                    } catch (InterruptedException ex) {
                        break;
                    }
                    if (!e.running || e.paused) {
                        continue;
                    }
                    if (end >= 0 && time >= end) {
                        e.callback.onMessageCallBack(e.handle, MSG_PLAYBACK_END, 0, 0, 0);
                        break;
                    }
                    byte[] data = new byte[PACKET_SIZE];
                    long stamp = end >= 0 ? time : System.currentTimeMillis();
                    ByteBuffer.wrap(data).putLong(stamp);
                    e.callback.onDataCallBack(e.handle, DATA_STREAM, data, data.length, (int) (stamp / 1000), ++packetNo, 0);
                    time += end >= 0 ? 1000 : PACKET_INTERVAL_MS;
                }
            }
        };
        e.thread.start();
    }

    private void stopStream(Engine e) {
        e.running = false;
        Thread t = e.thread;
        e.thread = null;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private <T> T fail(int error, T result) {
        mLastError.set(error);
        if (sLogPrint) {
            Log.i(TAG, "error " + error);
        }
        return result;
    }
}
