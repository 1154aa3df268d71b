// Stand-in for the recorder SDK: one simulated recorder, described in recorders.properties on the classpath.
package com.hikvision.netsdk;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A recorder as the settings file describes it, with the state that the SDK calls change (alarm outputs, presets, stream compression).
 */
class SimRecorder {
    private static final String SETTINGS = "recorders.properties";

    String address;
    int port;
    String user;
    String password;
    String serial;
    String name;
    int httpPort;
    int analogCount;
    int analogStart;
    int ipCount;
    int ipStart;
    int zeroCount;
    int audioEncType;
    String[] channelNames;
    String[] alarmOutNames;
    /** alarm output states, 1 on, 0 off */
    byte[] alarmOut;
    /** hour ranges of each day holding recordings: {startHour, endHour} */
    final List<int[]> recordHours = new ArrayList<int[]>();
    /** default stream compression {max resolution, resolution, fps, kbit/s} of [0] main, [1] sub stream */
    final int[][] streamDefaults = new int[2][];
    /** stream compression changed per channel */
    final Map<Integer, int[][]> compression = new HashMap<Integer, int[][]>();
    /** presets set per channel: channelNo * 1000 + preset index */
    final List<Integer> presets = new ArrayList<Integer>();

    /** Reads every recorder of the settings file. */
    static List<SimRecorder> loadAll() {
        List<SimRecorder> list = new ArrayList<SimRecorder>();
        Properties p = new Properties();
        try {
            ClassLoader loader = SimRecorder.class.getClassLoader();
            InputStream in = loader.getResourceAsStream(SETTINGS);
            if (in == null) {
                throw new IllegalStateException(SETTINGS + " is not on the classpath");
            }
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
        for (String id : p.getProperty("recorders", "").split(",")) {
            id = id.trim();
            if (id.length() > 0) {
                list.add(new SimRecorder(p, id + "."));
            }
        }
        return list;
    }

    private SimRecorder(Properties p, String k) {
        address = p.getProperty(k + "address");
        port = Integer.parseInt(p.getProperty(k + "port", "8000"));
        user = p.getProperty(k + "user", "");
        password = p.getProperty(k + "password", "");
        serial = p.getProperty(k + "serial", k);
        name = p.getProperty(k + "name", k);
        httpPort = Integer.parseInt(p.getProperty(k + "httpPort", "80"));
        analogCount = Integer.parseInt(p.getProperty(k + "analogChannels", "0"));
        analogStart = Integer.parseInt(p.getProperty(k + "analogStartChannel", "1"));
        ipCount = Integer.parseInt(p.getProperty(k + "ipChannels", "0"));
        ipStart = Integer.parseInt(p.getProperty(k + "ipStartChannel", "33"));
        zeroCount = Integer.parseInt(p.getProperty(k + "zeroChannels", "0"));
        audioEncType = Integer.parseInt(p.getProperty(k + "audioEncType", "1"));
        channelNames = p.getProperty(k + "channelNames", "").split(",");
        alarmOutNames = p.getProperty(k + "alarmOutputNames", "").split(",");
        streamDefaults[0] = ints(p.getProperty(k + "mainStream", "4,4,25,4096"));
        streamDefaults[1] = ints(p.getProperty(k + "subStream", "1,1,15,512"));
        alarmOut = new byte[Integer.parseInt(p.getProperty(k + "alarmOutputs", "0"))];
        for (String range : p.getProperty(k + "recordHours", "").split(",")) {
            String[] h = range.trim().split("-");
            if (h.length == 2) {
                recordHours.add(new int[] {Integer.parseInt(h[0].trim()), Integer.parseInt(h[1].trim())});
            }
        }
        Collections.sort(recordHours, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] - b[0];
            }
        });
    }

    private static int[] ints(String list) {
        String[] v = list.split(",");
        int[] r = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = Integer.parseInt(v[i].trim());
        }
        return r;
    }

    /** The stream compression of a channel: {max resolution, resolution, fps, kbit/s} per stream. */
    int[][] compressionOf(int channelNo) {
        int[][] c = compression.get(channelNo);
        if (c == null) {
            c = new int[][] {streamDefaults[0].clone(), streamDefaults[1].clone()};
            compression.put(channelNo, c);
        }
        return c;
    }

    boolean isAnalog(int channelNo) {
        return channelNo >= analogStart && channelNo < analogStart + analogCount;
    }

    boolean isIP(int channelNo) {
        return channelNo >= ipStart && channelNo < ipStart + ipCount;
    }

    /** Channel name as the recorder gives it; null when the channel does not exist. */
    String channelName(int channelNo) {
        int index;
        if (isAnalog(channelNo)) {
            index = channelNo - analogStart;
        } else if (isIP(channelNo)) {
            index = analogCount + channelNo - ipStart;
        } else {
            return null;
        }
        if (index < channelNames.length && channelNames[index].trim().length() > 0) {
            return channelNames[index].trim();
        }
        return (isAnalog(channelNo) ? "Camera " : "IPCamera ") + (index + 1);
    }

    String alarmOutName(int index) {
        if (index < alarmOutNames.length && alarmOutNames[index].trim().length() > 0) {
            return alarmOutNames[index].trim();
        }
        return "AlarmOut " + (index + 1);
    }

    /**
     * The recorded spans {start, end} (ms) of a channel that overlap [from, to], in time order, unclipped;
     * nothing is recorded after the present moment.
     */
    List<long[]> recordedSpans(long from, long to) {
        List<long[]> spans = new ArrayList<long[]>();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        while (day.getTimeInMillis() <= to) {
            for (int[] h : recordHours) {
                Calendar c = (Calendar) day.clone();
                c.add(Calendar.HOUR_OF_DAY, h[0]);
                long start = c.getTimeInMillis();
                c.add(Calendar.HOUR_OF_DAY, h[1] - h[0]);
                long end = Math.min(c.getTimeInMillis(), now);
                if (start < end && end > from && start < to) {
                    spans.add(new long[] {start, end});
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return spans;
    }
}
