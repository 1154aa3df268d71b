// Stand-in for the stream converter library: writes the stream header and every data packet given to it into the named file.
package com.hik.streamconvert;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A recording file is the stream as received: the header, then each data packet, unchanged. A secret key is
 * kept but not applied.
 */
public class StreamConvert {
    private static StreamConvert mInstance;

    private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
    private int mNextHandle = 0;

    private static class Session {
        byte[] header;
        byte[] secretKey;
        OutputStream out;
    }

    public static synchronized StreamConvert getInstance() {
        if (mInstance == null) {
            mInstance = new StreamConvert();
        }
        return mInstance;
    }

    /**
     * The library converts the stream into the format chosen by targetType; this stub never reads
     * targetType and writes every stream in the same raw form.
     */
    public synchronized int Create(byte[] header, int headerLen, int targetType) {
        if (header == null || headerLen <= 0 || headerLen > header.length) {
            return -1;
        }
        Session s = new Session();
        s.header = new byte[headerLen];
        System.arraycopy(header, 0, s.header, 0, headerLen);
        mSessions.put(mNextHandle, s);
        return mNextHandle++;
    }

    public synchronized boolean SetSecretKey(int h, int keyType, byte[] key, int keyBits) {
        Session s = mSessions.get(h);
        if (s == null || key == null || keyBits <= 0) {
            return false;
        }
        s.secretKey = key.clone();
        return true;
    }

    public synchronized boolean Start(int h, String x, String filePath) {
        Session s = mSessions.get(h);
        return s != null && s.out == null && open(s, filePath);
    }

    public synchronized boolean InputData(int h, int dataType, byte[] buf, int len) {
        Session s = mSessions.get(h);
        if (s == null || s.out == null || buf == null || len < 0 || len > buf.length) {
            return false;
        }
        try {
            s.out.write(buf, 0, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the current file and goes on in a new one, which starts with the header again. */
    public synchronized boolean ManualSwitch(int h, String newFilePath) {
        Session s = mSessions.get(h);
        return s != null && s.out != null && close(s) && open(s, newFilePath);
    }

    public synchronized boolean Stop(int h) {
        Session s = mSessions.get(h);
        return s != null && s.out != null && close(s);
    }

    public synchronized boolean Release(int h) {
        Session s = mSessions.remove(h);
        if (s == null) {
            return false;
        }
        return s.out == null || close(s);
    }

    private static boolean open(Session s, String filePath) {
        if (filePath == null) {
            return false;
        }
        try {
            s.out = new FileOutputStream(filePath);
            s.out.write(s.header);
            return true;
        } catch (IOException e) {
            close(s);
            return false;
        }
    }

    private static boolean close(Session s) {
        try {
            if (s.out != null) {
                s.out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            s.out = null;
        }
    }
}
