// Stand-in for the recorder SDK (com.hikvision.netsdk): in-process simulated recorders, no network.
package com.hikvision.netsdk;

import com.hik.audiocodec.AudioCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recorders come from recorders.properties (see SimRecorder). Streams run on threads of their own and
 * hand the callback a 40-byte header (data type 1), then data packets (data type 2) of this form:
 * "SIMD", stream time of the packet (epoch ms, long), stream time it covers (ms, int), sequence number (int),
 * then filler; all big-endian. Live packets carry the present time; playback packets the recorded time,
 * advanced faster than real time (PLAYBACK_STEP_MS of recording every PACKET_INTERVAL_MS).
 * The last error is kept per calling thread; every failing call sets it.
 */
public class HCNetSDK {
    public static final int NET_DVR_GET_ALARMOUTCFG_V30 = 1026;
    /** stream compression of a channel (NET_DVR_COMPRESSIONCFG), used by the com.mobile.streamconfig stand-in */
    public static final int NET_DVR_GET_COMPRESSIONCFG = 1040;
    public static final int NET_DVR_SET_COMPRESSIONCFG = 1041;

    private static final int NET_DVR_GET_NETCFG_V30 = 1000;
    private static final int NET_DVR_GET_PICCFG_V30 = 1002;
    private static final int NET_DVR_GET_IPPARACFG_V40 = 1062;
    private static final int NET_DVR_GET_ZEROCHANCFG = 1102;

    private static final int ERR_PASSWORD = 1;
    private static final int ERR_CHANNEL = 4;
    private static final int ERR_CONNECT = 7;
    private static final int ERR_ORDER = 12;
    private static final int ERR_PARAMETER = 17;
    private static final int ERR_NOT_SUPPORT = 23;
    private static final int ERR_OPERATE = 29;
    private static final int ERR_USER_NOT_EXIST = 47;
    private static final int ERR_DDNS_DEVICE_OFFLINE = 96;
    private static final int ERR_NO_RECORDING = 1001;

    private static final int HEADER_SIZE = 40;
    private static final int PACKET_INTERVAL_MS = 50;
    private static final int MAIN_PACKET_SIZE = 1024;
    private static final int SUB_PACKET_SIZE = 256;
    private static final long PLAYBACK_STEP_MS = 60 * 1000;
    private static final int TALK_INTERVAL_MS = 40;

    private static HCNetSDK mInstance;

    private final List<SimRecorder> mRecorders = SimRecorder.loadAll();
    private final Map<Integer, SimRecorder> mUsers = new HashMap<Integer, SimRecorder>();
    private final Map<Integer, Stream> mLive = new HashMap<Integer, Stream>();
    private final Map<Integer, Playback> mPlaybacks = new HashMap<Integer, Playback>();
    private final Map<Integer, Talk> mTalks = new HashMap<Integer, Talk>();
    private final Map<Integer, Find> mFinds = new HashMap<Integer, Find>();
    private final ThreadLocal<Integer> mLastError = new ThreadLocal<Integer>();
    private int mNextUserId = 0;
    private int mNextHandle = 0;
    private int mConnectTime = 5000;
    private final NET_DVR_SDKLOCAL_CFG mLocalCfg = new NET_DVR_SDKLOCAL_CFG();

    public static synchronized HCNetSDK getInstance() {
        if (mInstance == null) {
            mInstance = new HCNetSDK();
        }
        return mInstance;
    }

    private boolean fail(int error) {
        mLastError.set(error);
        return false;
    }

    private int failInt(int error) {
        mLastError.set(error);
        return -1;
    }

    public int NET_DVR_GetLastError() {
        Integer e = mLastError.get();
        return e == null ? 0 : e;
    }

    public boolean NET_DVR_Init() {
        // Does nothing and reports success. In the SDK this call must come before the others, but
        // here every call works without it.
        return true;
    }

    /** Logs every user out and stops every stream, talk and search. */
    public boolean NET_DVR_Cleanup() {
        List<Integer> users;
        synchronized (this) {
            users = new ArrayList<Integer>(mUsers.keySet());
        }
        for (int userId : users) {
            NET_DVR_Logout_V30(userId);
        }
        return true;
    }

    public boolean NET_DVR_SetSimAbilityPath(String apkPath, String sdcardPath) {
        // Only checks that apkPath is not null. Nothing is read from either path, whereas the SDK
        // looks for its ability files there.
        return apkPath != null || fail(ERR_PARAMETER);
    }

    public synchronized boolean NET_DVR_GetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        if (cfg == null) {
            return fail(ERR_PARAMETER);
        }
        cfg.byEnableAbilityParse = mLocalCfg.byEnableAbilityParse;
        cfg.byProtectKey = mLocalCfg.byProtectKey.clone();
        return true;
    }

    public synchronized boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        if (cfg == null || cfg.byProtectKey == null) {
            return fail(ERR_PARAMETER);
        }
        mLocalCfg.byEnableAbilityParse = cfg.byEnableAbilityParse;
        mLocalCfg.byProtectKey = cfg.byProtectKey.clone();
        return true;
    }

    public synchronized boolean NET_DVR_SetConnectTime(int timeoutMs) {
        if (timeoutMs <= 0) {
            return fail(ERR_PARAMETER);
        }
        // The timeout is stored but nothing here reads it, because login only looks up a recorder
        // in memory and never waits on a connection. In the SDK it bounds how long a login waits
        // to connect.
        mConnectTime = timeoutMs;
        return true;
    }

    /** The simulated recorders raise no device exceptions, so the callback is not kept. */
    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) {
        return true;
    }

    // ------------------------------------------------------------------ login

    public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 outInfo) {
        if (ip == null || user == null || password == null || outInfo == null) {
            return failInt(ERR_PARAMETER);
        }
        SimRecorder r = null;
        for (SimRecorder each : mRecorders) {
            if (ip.trim().equals(each.address) && port == each.port) {
                r = each;
            }
        }
        if (r == null) {
            return failInt(ERR_CONNECT);
        }
        if (!user.equals(r.user) || !password.equals(r.password)) {
            return failInt(ERR_PASSWORD);
        }
        outInfo.sSerialNumber = new byte[48];
        putText(outInfo.sSerialNumber, r.serial);
        outInfo.byChanNum = (byte) r.analogCount;
        outInfo.byStartChan = (byte) r.analogStart;
        outInfo.byIPChanNum = (byte) (r.ipCount % 256);
        outInfo.byHighDChanNum = (byte) (r.ipCount / 256);
        outInfo.byStartDChan = (byte) r.ipStart;
        outInfo.byZeroChanNum = (byte) r.zeroCount;
        outInfo.byAlarmOutPortNum = (byte) r.alarmOut.length;
        synchronized (this) {
            int userId = mNextUserId++;
            mUsers.put(userId, r);
            return userId;
        }
    }

    /** Logging out ends the user's streams, talks and searches. */
    public boolean NET_DVR_Logout_V30(int userId) {
        List<Stream> ended = new ArrayList<Stream>();
        synchronized (this) {
            if (mUsers.remove(userId) == null) {
                return fail(ERR_USER_NOT_EXIST);
            }
            for (Map<Integer, ? extends Stream> map : streamMaps()) {
                for (Stream s : new ArrayList<Stream>(map.values())) {
                    if (s.mUserId == userId) {
                        map.remove(s.mHandle);
                        ended.add(s);
                    }
                }
            }
            for (Find f : new ArrayList<Find>(mFinds.values())) {
                if (f.userId == userId) {
                    mFinds.remove(f.handle);
                }
            }
        }
        for (Stream s : ended) {
            s.end();
        }
        return true;
    }

    private List<Map<Integer, ? extends Stream>> streamMaps() {
        List<Map<Integer, ? extends Stream>> maps = new ArrayList<Map<Integer, ? extends Stream>>();
        maps.add(mLive);
        maps.add(mPlaybacks);
        maps.add(mTalks);
        return maps;
    }

    private synchronized SimRecorder recorderOf(int userId) {
        SimRecorder r = mUsers.get(userId);
        if (r == null) {
            mLastError.set(ERR_USER_NOT_EXIST);
        }
        return r;
    }

    public boolean NET_DVR_GetDVRIPByResolveSvr_EX(String ddnsServerIp, short ddnsPort, String deviceMarker,
            short markerLen, String serial, short serialLen, NET_DVR_RESOLVE_DEVICEINFO out) {
        if (ddnsServerIp == null || ddnsServerIp.length() == 0 || deviceMarker == null || out == null) {
            return fail(ERR_PARAMETER);
        }
        for (SimRecorder r : mRecorders) {
            if (deviceMarker.equals(r.name) || deviceMarker.equals(r.serial)) {
                out.sGetIP = new byte[64];
                putText(out.sGetIP, r.address);
                out.dwPort = r.port;
                return true;
            }
        }
        return fail(ERR_DDNS_DEVICE_OFFLINE);
    }

    // ------------------------------------------------------------------ configs

    public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG out) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return false;
        }
        if (command == NET_DVR_GET_NETCFG_V30 && out instanceof NET_DVR_NETCFG_V30) {
            NET_DVR_NETCFG_V30 cfg = (NET_DVR_NETCFG_V30) out;
            cfg.wHttpPortNo = r.httpPort;
            putText(cfg.struEtherNet[0].struDVRIP.sIpV4, r.address);
            putText(cfg.struEtherNet[1].struDVRIP.sIpV4, "0.0.0.0");
            putText(cfg.struPPPoE.struPPPoEIP.sIpV4, "0.0.0.0");
            return true;
        }
        if (command == NET_DVR_GET_PICCFG_V30 && out instanceof NET_DVR_PICCFG_V30) {
            String name = r.channelName(channel);
            if (name == null) {
                return fail(ERR_CHANNEL);
            }
            NET_DVR_PICCFG_V30 cfg = (NET_DVR_PICCFG_V30) out;
            cfg.sChanName = new byte[32];
            putText(cfg.sChanName, name);
            return true;
        }
        if (command == NET_DVR_GET_IPPARACFG_V40 && out instanceof NET_DVR_IPPARACFG_V40) {
            if (channel < 0 || (channel * 64 >= r.analogCount && channel * 64 >= r.ipCount)) {
                return fail(ERR_PARAMETER);
            }
            NET_DVR_IPPARACFG_V40 cfg = (NET_DVR_IPPARACFG_V40) out;
            for (int j = 0; j < 64; j++) {
                cfg.byAnalogChanEnable[j] = (byte) (channel * 64 + j < r.analogCount ? 1 : 0);
                cfg.struIPChanInfo[j].byEnable = (byte) (channel * 64 + j < r.ipCount ? 1 : 0);
            }
            return true;
        }
        if (command == NET_DVR_GET_ZEROCHANCFG && out instanceof NET_DVR_ZEROCHANCFG) {
            if (r.zeroCount == 0) {
                return fail(ERR_NOT_SUPPORT);
            }
            if (channel < 1 || channel > r.zeroCount) {
                return fail(ERR_CHANNEL);
            }
            ((NET_DVR_ZEROCHANCFG) out).byEnable = 1;
            return true;
        }
        if (command == NET_DVR_GET_ALARMOUTCFG_V30 && out instanceof NET_DVR_ALARMOUTCFG_V30) {
            if (channel < 0 || channel >= r.alarmOut.length) {
                return fail(ERR_PARAMETER);
            }
            NET_DVR_ALARMOUTCFG_V30 cfg = (NET_DVR_ALARMOUTCFG_V30) out;
            cfg.sAlarmOutName = new byte[32];
            putText(cfg.sAlarmOutName, r.alarmOutName(channel));
            return true;
        }
        if (command == NET_DVR_GET_COMPRESSIONCFG && out instanceof NET_DVR_COMPRESSIONCFG) {
            if (!r.isAnalog(channel) && !r.isIP(channel)) {
                return fail(ERR_CHANNEL);
            }
            NET_DVR_COMPRESSIONCFG cfg = (NET_DVR_COMPRESSIONCFG) out;
            synchronized (r) {
                int[][] c = r.compressionOf(channel);
                for (int s = 0; s < 2; s++) {
                    cfg.maxResolution[s] = c[s][0];
                    cfg.resolution[s] = c[s][1];
                    cfg.frameRate[s] = c[s][2];
                    cfg.bitrate[s] = c[s][3];
                }
            }
            return true;
        }
        return fail(ERR_PARAMETER);
    }

    /** Writes the stream compression of a channel (NET_DVR_SET_COMPRESSIONCFG); the only config that can be set. */
    public boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG in) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return false;
        }
        if (command != NET_DVR_SET_COMPRESSIONCFG || !(in instanceof NET_DVR_COMPRESSIONCFG)) {
            return fail(ERR_PARAMETER);
        }
        if (!r.isAnalog(channel) && !r.isIP(channel)) {
            return fail(ERR_CHANNEL);
        }
        NET_DVR_COMPRESSIONCFG cfg = (NET_DVR_COMPRESSIONCFG) in;
        synchronized (r) {
            int[][] c = r.compressionOf(channel);
            for (int s = 0; s < 2; s++) {
                boolean none = c[s][0] < 0;
                if (!none && (cfg.resolution[s] < 0 || cfg.resolution[s] > c[s][0]
                        || cfg.frameRate[s] <= 0 || cfg.bitrate[s] <= 0)) {
                    return fail(ERR_PARAMETER);
                }
            }
            for (int s = 0; s < 2; s++) {
                if (c[s][0] >= 0) {
                    c[s][1] = cfg.resolution[s];
                    c[s][2] = cfg.frameRate[s];
                    c[s][3] = cfg.bitrate[s];
                }
            }
        }
        return true;
    }

    /** No UPnP mapping is active on the simulated recorders. */
    public boolean NET_DVR_GetUpnpNatState(int userId, NET_DVR_UPNP_NAT_STATE out) {
        if (recorderOf(userId) == null) {
            return false;
        }
        for (NET_DVR_UPNP_NAT_STATE.NET_DVR_UPNP_PORT_STATE p : out.strUpnpPort) {
            p.dwStatus = 0;
            p.wExternalPort = 0;
        }
        return true;
    }

    public boolean NET_DVR_GetAlarmOut_V30(int userId, NET_DVR_ALARMOUTSTATUS_V30 out) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return false;
        }
        if (out == null) {
            return fail(ERR_PARAMETER);
        }
        synchronized (r) {
            java.util.Arrays.fill(out.Output, (byte) 0);
            System.arraycopy(r.alarmOut, 0, out.Output, 0, r.alarmOut.length);
        }
        return true;
    }

    public boolean NET_DVR_SetAlarmOut(int userId, int alarmOutPort, int value) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return false;
        }
        if (alarmOutPort < 0 || alarmOutPort >= r.alarmOut.length || (value != 0 && value != 1)) {
            return fail(ERR_PARAMETER);
        }
        synchronized (r) {
            r.alarmOut[alarmOutPort] = (byte) value;
        }
        return true;
    }

    // ------------------------------------------------------------------ live view and PTZ

    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack cb, boolean blocked) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return -1;
        }
        if (clientInfo == null || cb == null) {
            return failInt(ERR_PARAMETER);
        }
        if (!r.isAnalog(clientInfo.lChannel) && !r.isIP(clientInfo.lChannel)) {
            return failInt(ERR_CHANNEL);
        }
        boolean sub = (clientInfo.lLinkMode & 0x80000000) != 0;
        synchronized (r) {
            if (sub && r.compressionOf(clientInfo.lChannel)[1][0] < 0) {
                return failInt(ERR_NOT_SUPPORT);
            }
        }
        // The blocked argument is never read and the stream thread starts at once. In the SDK it
        // chooses whether the call waits until the stream has connected.
        return startLive(userId, clientInfo.lChannel, sub ? SUB_PACKET_SIZE : MAIN_PACKET_SIZE, false, cb);
    }

    public int NET_DVR_ZeroStartPlay(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack cb, boolean blocked) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return -1;
        }
        if (clientInfo == null || cb == null) {
            return failInt(ERR_PARAMETER);
        }
        if (r.zeroCount == 0) {
            return failInt(ERR_NOT_SUPPORT);
        }
        if (clientInfo.lChannel < 1 || clientInfo.lChannel > r.zeroCount) {
            return failInt(ERR_CHANNEL);
        }
        // As with live view, blocked is ignored here and the stream thread starts at once.
        return startLive(userId, clientInfo.lChannel, SUB_PACKET_SIZE, true, cb);
    }

    private int startLive(int userId, int channel, int packetSize, boolean zero, final RealPlayCallBack cb) {
        Live live;
        synchronized (this) {
            live = new Live(mNextHandle++, userId, channel, packetSize, zero, cb);
            mLive.put(live.mHandle, live);
        }
        live.begin();
        return live.mHandle;
    }

    public boolean NET_DVR_StopRealPlay(int playHandle) {
        Stream s;
        synchronized (this) {
            s = mLive.remove(playHandle);
        }
        if (s == null) {
            return fail(ERR_ORDER);
        }
        s.end();
        return true;
    }

    private synchronized Live liveOf(int playHandle) {
        Live live = (Live) mLive.get(playHandle);
        if (live == null) {
            mLastError.set(ERR_ORDER);
        } else if (live.mZero) {
            mLastError.set(ERR_NOT_SUPPORT);
            return null;
        }
        return live;
    }

    /**
     * Only the handle, command, stop flag and speed are checked, and nothing is done with them.
     * Unlike the SDK, no camera pans, tilts or zooms, and no state changes.
     */
    public boolean NET_DVR_PTZControlWithSpeed(int playHandle, int ptzCommand, int stop, int speed) {
        if (liveOf(playHandle) == null) {
            return false;
        }
        boolean known = (ptzCommand >= 2 && ptzCommand <= 5) || (ptzCommand >= 11 && ptzCommand <= 16)
                || (ptzCommand >= 21 && ptzCommand <= 29);
        if (!known || (stop != 0 && stop != 1) || speed < 1 || speed > 7) {
            return fail(ERR_PARAMETER);
        }
        return true;
    }

    /** Presets 1..255: 8 sets, 9 clears, 39 goes to one (which must have been set). */
    public boolean NET_DVR_PTZPreset(int playHandle, int presetCommand, int presetIndex) {
        Live live = liveOf(playHandle);
        if (live == null) {
            return false;
        }
        SimRecorder r = recorderOf(live.mUserId);
        if (r == null) {
            return false;
        }
        if (presetIndex < 1 || presetIndex > 255) {
            return fail(ERR_PARAMETER);
        }
        Integer key = live.mChannel * 1000 + presetIndex;
        synchronized (r) {
            if (presetCommand == 8) {
                if (!r.presets.contains(key)) {
                    r.presets.add(key);
                }
            } else if (presetCommand == 9) {
                r.presets.remove(key);
            } else if (presetCommand == 39) {
                // Going to a preset only checks that it was stored for this channel. The SDK turns
                // the camera to the preset's position instead.
                if (!r.presets.contains(key)) {
                    return fail(ERR_OPERATE);
                }
            } else {
                return fail(ERR_PARAMETER);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ record search

    public int NET_DVR_FindFile_V30(int userId, NET_DVR_FILECOND cond) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return -1;
        }
        if (cond == null) {
            return failInt(ERR_PARAMETER);
        }
        if (!r.isAnalog(cond.lChannel) && !r.isIP(cond.lChannel)) {
            return failInt(ERR_CHANNEL);
        }
        long from = toMillis(cond.struStartTime);
        long to = toMillis(cond.struStopTime);
        if (from >= to) {
            return failInt(ERR_PARAMETER);
        }
        synchronized (this) {
            Find f = new Find();
            f.handle = mNextHandle++;
            f.userId = userId;
            f.spans = r.recordedSpans(from, to);
            mFinds.put(f.handle, f);
            return f.handle;
        }
    }

    /** 1002 on the first call (searching), then 1000 per file, then 1003; 1001 when nothing was found. */
    public synchronized int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 outData) {
        Find f = mFinds.get(findHandle);
        if (f == null || outData == null) {
            return failInt(f == null ? ERR_ORDER : ERR_PARAMETER);
        }
        if (!f.searched) {
            f.searched = true;
            return 1002;
        }
        if (f.spans.isEmpty()) {
            return 1001;
        }
        if (f.next >= f.spans.size()) {
            return 1003;
        }
        long[] span = f.spans.get(f.next++);
        outData.struStartTime = toTime(span[0]);
        outData.struStopTime = toTime(span[1]);
        return 1000;
    }

    public synchronized boolean NET_DVR_FindClose_V30(int findHandle) {
        return mFinds.remove(findHandle) != null || fail(ERR_ORDER);
    }

    // ------------------------------------------------------------------ playback

    public int NET_DVR_PlayBackByTime(int userId, int channelNo, NET_DVR_TIME start, NET_DVR_TIME end) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return -1;
        }
        if (start == null || end == null) {
            return failInt(ERR_PARAMETER);
        }
        if (!r.isAnalog(channelNo) && !r.isIP(channelNo)) {
            return failInt(ERR_CHANNEL);
        }
        long from = toMillis(start);
        long to = toMillis(end);
        if (from >= to) {
            return failInt(ERR_PARAMETER);
        }
        List<long[]> spans = r.recordedSpans(from, to);
        if (spans.isEmpty()) {
            return failInt(ERR_NO_RECORDING);
        }
        for (long[] span : spans) {
            span[0] = Math.max(span[0], from);
            span[1] = Math.min(span[1], to);
        }
        synchronized (this) {
            Playback p = new Playback(mNextHandle++, userId, channelNo, spans);
            mPlaybacks.put(p.mHandle, p);
            return p.mHandle;
        }
    }

    public synchronized boolean NET_DVR_SetPlayDataCallBack(int playbackHandle, PlaybackCallBack cb) {
        Playback p = mPlaybacks.get(playbackHandle);
        if (p == null) {
            return fail(ERR_ORDER);
        }
        p.mCallBack = cb;
        return true;
    }

    /** 1 starts the stream, 3 pauses, 4 resumes. */
    public boolean NET_DVR_PlayBackControl_V40(int playbackHandle, int controlCode, byte[] inBuf, int inLen, Object outBuf) {
        Playback p;
        synchronized (this) {
            p = mPlaybacks.get(playbackHandle);
        }
        if (p == null) {
            return fail(ERR_ORDER);
        }
        synchronized (p) {
            if (controlCode == 1) {
                if (p.mStarted) {
                    return fail(ERR_ORDER);
                }
                p.mStarted = true;
            } else if (controlCode == 3 || controlCode == 4) {
                if (!p.mStarted) {
                    return fail(ERR_ORDER);
                }
                p.mPaused = controlCode == 3;
                p.notifyAll();
                return true;
            } else {
                // Only start, pause and resume are handled; every other control code, such as
                // speed changes or seeking, fails with ERR_NOT_SUPPORT. inBuf, inLen and outBuf
                // are never read.
                return fail(ERR_NOT_SUPPORT);
            }
        }
        p.begin();
        return true;
    }

    public boolean NET_DVR_StopPlayBack(int playbackHandle) {
        Stream s;
        synchronized (this) {
            s = mPlaybacks.remove(playbackHandle);
        }
        if (s == null) {
            return fail(ERR_ORDER);
        }
        s.end();
        return true;
    }

    /** Percent of the asked recording sent; 100 once all of it has been sent. */
    public int NET_DVR_GetPlayBackPos(int playbackHandle) {
        Playback p;
        synchronized (this) {
            p = mPlaybacks.get(playbackHandle);
        }
        if (p == null) {
            return failInt(ERR_ORDER);
        }
        synchronized (p) {
            if (p.mFinished) {
                return 100;
            }
            return (int) Math.min(99, p.mSent * 100 / p.mTotal);
        }
    }

    // ------------------------------------------------------------------ voice talk

    public boolean NET_DVR_GetCurrentAudioCompress(int userId, NET_DVR_COMPRESSION_AUDIO out) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return false;
        }
        if (out == null) {
            return fail(ERR_PARAMETER);
        }
        out.byAudioEncType = (byte) r.audioEncType;
        return true;
    }

    public int NET_DVR_StartVoiceCom_MR_V30(int userId, int voiceChannel, VoiceDataCallBack cb) {
        SimRecorder r = recorderOf(userId);
        if (r == null) {
            return -1;
        }
        if (cb == null || voiceChannel < 1) {
            return failInt(ERR_PARAMETER);
        }
        Talk talk;
        synchronized (this) {
            for (Talk t : mTalks.values()) {
                if (mUsers.get(t.mUserId) == r) {
                    return failInt(ERR_OPERATE);
                }
            }
            talk = new Talk(mNextHandle++, userId, r.audioEncType, cb);
            mTalks.put(talk.mHandle, talk);
        }
        talk.begin();
        return talk.mHandle;
    }

    public boolean NET_DVR_VoiceComSendData(int voiceHandle, byte[] buf, int size) {
        Talk talk;
        synchronized (this) {
            talk = mTalks.get(voiceHandle);
        }
        if (talk == null) {
            return fail(ERR_ORDER);
        }
        if (buf == null || size <= 0 || size > buf.length) {
            return fail(ERR_PARAMETER);
        }
        synchronized (talk) {
            // Sent audio is only counted in mReceivedBytes. It is never played, stored or passed
            // on, whereas the SDK sends it to the device.
            talk.mReceivedBytes += size;
        }
        return true;
    }

    public boolean NET_DVR_StopVoiceCom(int voiceHandle) {
        Stream s;
        synchronized (this) {
            s = mTalks.remove(voiceHandle);
        }
        if (s == null) {
            return fail(ERR_ORDER);
        }
        s.end();
        return true;
    }

    // ------------------------------------------------------------------ helpers

    private static void putText(byte[] dst, String text) {
        byte[] b = text.getBytes();
        java.util.Arrays.fill(dst, (byte) 0);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
    }

    private static long toMillis(NET_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis();
    }

    private static NET_DVR_TIME toTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        NET_DVR_TIME t = new NET_DVR_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    private static byte[] header(int channel, boolean playback) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE);
        b.put("SIMH".getBytes());
        b.putInt(channel);
        b.put((byte) (playback ? 2 : 1));
        return b.array();
    }

    private static byte[] packet(int size, long streamTime, int duration, int seq) {
        ByteBuffer b = ByteBuffer.allocate(size);
        b.put("SIMD".getBytes());
        b.putLong(streamTime);
        b.putInt(duration);
        b.putInt(seq);
        for (int i = b.position(); i < size; i++) {
            b.put((byte) (seq + i));
        }
        return b.array();
    }

    private static class Find {
        int handle;
        int userId;
        List<long[]> spans;
        int next;
        boolean searched;
    }

    /** A stream delivered on its own thread until end() is called. */
    private abstract static class Stream implements Runnable {
        final int mHandle;
        final int mUserId;
        volatile boolean mEnded;

        Stream(int handle, int userId) {
            mHandle = handle;
            mUserId = userId;
        }

        void begin() {
            Thread t = new Thread(this, "SimRecorder-" + getClass().getSimpleName() + "-" + mHandle);
            t.setDaemon(true);
            t.start();
        }

        void end() {
            synchronized (this) {
                mEnded = true;
                notifyAll();
            }
        }

        /** Waits, ending early when the stream ends; false once it has ended. */
        synchronized boolean sleep(long ms) {
            long until = System.currentTimeMillis() + ms;
            long left = ms;
            while (!mEnded && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
                left = until - System.currentTimeMillis();
            }
            return !mEnded;
        }
    }

    private static class Live extends Stream {
        final int mChannel;
        final int mPacketSize;
        final boolean mZero;
        final RealPlayCallBack mCallBack;

        Live(int handle, int userId, int channel, int packetSize, boolean zero, RealPlayCallBack cb) {
            super(handle, userId);
            mChannel = channel;
            mPacketSize = packetSize;
            mZero = zero;
            mCallBack = cb;
        }

        @Override
        public void run() {
            if (mEnded) {
                return;
            }
            byte[] h = header(mChannel, false);
            mCallBack.fRealDataCallBack(mHandle, 1, h, h.length);
            for (int seq = 0; sleep(PACKET_INTERVAL_MS); seq++) {
                byte[] p = packet(mPacketSize, System.currentTimeMillis(), PACKET_INTERVAL_MS, seq);
                mCallBack.fRealDataCallBack(mHandle, 2, p, p.length);
            }
        }
    }

    private static class Playback extends Stream {
        final int mChannel;
        final List<long[]> mSpans;
        final long mTotal;
        PlaybackCallBack mCallBack;
        boolean mStarted;
        boolean mPaused;
        boolean mFinished;
        long mSent;

        Playback(int handle, int userId, int channel, List<long[]> spans) {
            super(handle, userId);
            mChannel = channel;
            mSpans = spans;
            long total = 0;
            for (long[] s : spans) {
                total += s[1] - s[0];
            }
            mTotal = Math.max(1, total);
        }

        private synchronized boolean waitWhilePaused() {
            while (mPaused && !mEnded) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !mEnded;
        }

        private void deliver(int type, byte[] data) {
            PlaybackCallBack cb;
            synchronized (this) {
                cb = mCallBack;
            }
            if (cb != null && !mEnded) {
                cb.fPlayDataCallBack(mHandle, type, data, data.length);
            }
        }

        @Override
        public void run() {
            deliver(1, header(mChannel, true));
            int seq = 0;
            for (long[] span : mSpans) {
                for (long t = span[0]; t < span[1]; t += PLAYBACK_STEP_MS) {
                    if (!sleep(PACKET_INTERVAL_MS) || !waitWhilePaused()) {
                        return;
                    }
                    int duration = (int) Math.min(PLAYBACK_STEP_MS, span[1] - t);
                    deliver(2, packet(MAIN_PACKET_SIZE, t, duration, seq++));
                    synchronized (this) {
                        mSent += duration;
                    }
                }
            }
            synchronized (this) {
                mFinished = true;
            }
        }
    }

    /** Voice talk: the recorder sends a quiet 440 Hz tone, encoded in its audio type, every 40 ms. */
    private static class Talk extends Stream {
        final VoiceDataCallBack mCallBack;
        final int mCodecType;
        long mReceivedBytes;

        Talk(int handle, int userId, int audioEncType, VoiceDataCallBack cb) {
            super(handle, userId);
            mCallBack = cb;
            mCodecType = audioEncType == 6 ? 3 : audioEncType;
        }

        @Override
        public void run() {
            AudioCodec codec = AudioCodec.getInstance();
            int encoder = codec.OpenAudioEncoder(mCodecType);
            if (encoder < 0) {
                return;
            }
            int rate = mCodecType == 0 ? 16000 : 8000;
            int pcmFrame = mCodecType == 0 ? 1280 : (mCodecType == 3 ? 640 : 320);
            int samplesPerTick = rate * TALK_INTERVAL_MS / 1000;
            byte[] pcm = new byte[pcmFrame];
            byte[] enc = new byte[pcmFrame];
            long sample = 0;
            try {
                while (sleep(TALK_INTERVAL_MS)) {
                    ByteBuffer out = ByteBuffer.allocate(samplesPerTick * 2);
                    for (int done = 0; done < samplesPerTick; done += pcmFrame / 2) {
                        for (int i = 0; i < pcmFrame / 2; i++, sample++) {
                            int v = (int) (3000 * Math.sin(2 * Math.PI * 440 * sample / rate));
                            pcm[2 * i] = (byte) v;
                            pcm[2 * i + 1] = (byte) (v >> 8);
                        }
                        int n = codec.EncodeAudioData(encoder, pcm, pcmFrame, enc);
                        out.put(enc, 0, Math.min(n, out.remaining()));
                    }
                    if (!mEnded) {
                        mCallBack.fVoiceDataCallBack(mHandle, out.array(), out.position(), 1);
                    }
                }
            } finally {
                codec.CloseAudioEncoder(encoder);
            }
        }
    }
}
