// Stand-in for the PlayM4 player (video decoder and renderer): ports, a bounded stream buffer played by a clock thread, local files, OSD clock, snapshot and sound state; it decodes nothing.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Calendar;

/**
 * The player. Every port plays one source: a stream opened from its header and fed with
 * inputData, or a local file. Nothing is decoded: a clock thread per playing port takes the data
 * at a fixed rate (BYTES_PER_SECOND at normal speed, one frame every FRAME_MS), and the played
 * time, the OSD clock and the frame count advance with the data taken. A frame shown is a plain
 * solid picture, drawn into the SurfaceHolder given to play when it has a valid surface. A stream
 * whose packets carry their time (as the recorder stand-in's do) sets the OSD clock from it.
 * Times of files are in seconds.
 */
public class Player {

    /** The OSD time of the picture shown; month 1..12. */
    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
    }

    /** An int returned through a parameter. */
    public static class MPInteger {
        public int value;
    }

    /** A rectangle of the picture, in pixels. */
    public static class MPRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /* Error codes of this player, read with getLastError. */
    public static final int PLAYM4_NOERROR = 0;
    /** A parameter is wrong, or the port is not in use. */
    public static final int PLAYM4_PARA_OVER = 1;
    /** Call out of order: nothing open, not playing, or no picture shown yet. */
    public static final int PLAYM4_ORDER_ERROR = 2;
    public static final int PLAYM4_OPEN_FILE_ERROR = 3;
    /** The stream buffer is full, or the buffer given for a picture is too small. */
    public static final int PLAYM4_BUF_OVER = 4;
    public static final int PLAYM4_NO_FREE_PORT = 5;
    /** Faster than 16x or slower than 1/16x. */
    public static final int PLAYM4_SPEED_LIMIT = 6;

    public static final int MAX_PORT = 32;
    /** The rate at which data is played at normal speed (a main stream of 160 kbit/s). */
    public static final int BYTES_PER_SECOND = 20 * 1024;
    /** Time of one frame at normal speed. */
    public static final int FRAME_MS = 40;
    public static final int PICTURE_WIDTH = 352;
    public static final int PICTURE_HEIGHT = 288;

    private static final int BYTES_PER_FRAME = BYTES_PER_SECOND * FRAME_MS / 1000;
    private static final int MAX_SPEED_STEP = 4;
    private static final int FRAME_COLOR = Color.rgb(40, 64, 96);
    /** A shown frame is redrawn about once a second. */
    private static final int REDRAW_FRAMES = 25;

    private static final int SOURCE_NONE = 0;
    private static final int SOURCE_STREAM = 1;
    private static final int SOURCE_FILE = 2;

    private static Player sInstance = null;

    private final Port[] mPorts = new Port[MAX_PORT];
    /** Error of the last call that named no port in use. */
    private int mLastError = PLAYM4_NOERROR;
    /** The one port whose sound is on, -1 for none. */
    private int mSoundPort = -1;

    private static class Port {
        final int index;
        int lastError = PLAYM4_NOERROR;
        int source = SOURCE_NONE;
        /** Wall time at open: the OSD clock starts there unless the stream carries its time. */
        long openTime;
        /** Stream time (epoch ms) of the picture shown, -1 while the stream has given none. */
        long streamTime = -1;
        /*
         * stream: the packets buffered as {bytes left, size, stream time or -1, ms covered}, the
         * head one possibly partly played
         */
        final ArrayDeque<long[]> packets = new ArrayDeque<long[]>();
        long bufferedBytes;
        int bufferSize;
        boolean streamEnd;
        double streamPlayedMs;
        /* file */
        String filePath;
        long fileSize;
        long filePos;
        /* play */
        Thread thread;
        boolean paused;
        int speedStep;
        int frames;
        boolean endFired;
        SurfaceHolder holder;
        PlayerCallBack.PlayerPlayEndCB endCB;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        boolean regionEnabled;
        final MPRect region = new MPRect();

        Port(int index) {
            this.index = index;
        }

        long playedMs() {
            if (SOURCE_FILE == source) {
                return filePos * 1000L / BYTES_PER_SECOND;
            }
            return (long) streamPlayedMs;
        }
    }

    public static synchronized Player getInstance() {
        if (null == sInstance) {
            sInstance = new Player();
        }
        return sInstance;
    }

    private Port port(int port) {
        return (port >= 0 && port < MAX_PORT) ? mPorts[port] : null;
    }

    private boolean fail(int port, int error) {
        Port p = port(port);
        if (null != p) {
            p.lastError = error;
        } else {
            mLastError = error;
        }
        return false;
    }

    /** A free port, or -1 when all are in use. */
    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORT; i++) {
            if (null == mPorts[i]) {
                mPorts[i] = new Port(i);
                return i;
            }
        }
        mLastError = PLAYM4_NO_FREE_PORT;
        return -1;
    }

    /** Gives the port back, stopping and closing whatever it still plays. */
    public synchronized boolean freePort(int port) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        stopThread(p);
        if (mSoundPort == port) {
            mSoundPort = -1;
        }
        mPorts[port] = null;
        return true;
    }

    public synchronized int getLastError(int port) {
        Port p = port(port);
        return (null != p) ? p.lastError : mLastError;
    }

    /**
     * Opens a stream from its header; bufferSize bounds the bytes buffered and not played yet.
     */
    public synchronized boolean openStream(int port, byte[] header, int headerLen, int bufferSize) {
        Port p = port(port);
        if (null == p || null == header || headerLen <= 0 || headerLen > header.length
                || bufferSize <= 0) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_NONE != p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.source = SOURCE_STREAM;
        p.bufferSize = bufferSize;
        p.packets.clear();
        p.bufferedBytes = 0;
        p.streamEnd = false;
        p.streamPlayedMs = 0;
        resetPlay(p);
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_STREAM != p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        stopThread(p);
        p.packets.clear();
        p.bufferedBytes = 0;
        p.source = SOURCE_NONE;
        return true;
    }

    /**
     * Buffers a packet of the stream; false with PLAYM4_BUF_OVER while the buffer has no room for
     * it. inputData(port, null, -1) marks the end of the stream: once what is buffered has been
     * played, the end callback is called.
     */
    public synchronized boolean inputData(int port, byte[] buffer, int size) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_STREAM != p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        if (null == buffer && -1 == size) {
            p.streamEnd = true;
            return true;
        }
        if (null == buffer || size <= 0 || size > buffer.length) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        // A packet bigger than the whole buffer is still taken when the buffer is empty.
        if (p.bufferedBytes > 0 && p.bufferedBytes + size > p.bufferSize) {
            return fail(port, PLAYM4_BUF_OVER);
        }
        // A packet that carries its stream time ("SIMD", epoch ms, ms covered) gives the OSD time.
        long[] packet = {size, size, -1, 0};
        if (size >= 16 && 'S' == buffer[0] && 'I' == buffer[1] && 'M' == buffer[2] && 'D' == buffer[3]) {
            ByteBuffer data = ByteBuffer.wrap(buffer, 0, size);
            packet[2] = data.getLong(4);
            packet[3] = data.getInt(12);
        }
        p.packets.addLast(packet);
        p.bufferedBytes += size;
        return true;
    }

    /** Starts playing the open source; the frames are drawn into holder (may be null). */
    public synchronized boolean play(int port, SurfaceHolder holder) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_NONE == p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.holder = holder;
        if (null == p.thread) {
            final Port playPort = p;
            Thread thread = new Thread("PlayM4-" + port) {
                @Override
                public void run() {
                    playLoop(playPort, this);
                }
            };
            thread.setDaemon(true);
            p.thread = thread;
            p.paused = false;
            thread.start();
        }
        return true;
    }

    public synchronized boolean stop(int port) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        stopThread(p);
        return true;
    }

    /** pause 1 pauses, 0 resumes. */
    public synchronized boolean pause(int port, int pause) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (null == p.thread) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.paused = (1 == pause);
        return true;
    }

    /** Doubles the play speed, up to 16x. */
    public synchronized boolean fast(int port) {
        return changeSpeed(port, 1);
    }

    /** Halves the play speed, down to 1/16x. */
    public synchronized boolean slow(int port) {
        return changeSpeed(port, -1);
    }

    private boolean changeSpeed(int port, int step) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (null == p.thread) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        if (Math.abs(p.speedStep + step) > MAX_SPEED_STEP) {
            return fail(port, PLAYM4_SPEED_LIMIT);
        }
        p.speedStep += step;
        return true;
    }

    /**
     * The OSD time of the picture shown: the stream's own time where its packets carry it, else
     * the time of opening plus the time played.
     */
    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = port(port);
        if (null == p || null == time) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_NONE == p.source || 0 == p.frames) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.streamTime >= 0 ? p.streamTime : p.openTime + p.playedMs());
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.min = calendar.get(Calendar.MINUTE);
        time.sec = calendar.get(Calendar.SECOND);
        return true;
    }

    /** Frames shown since the source was opened, -1 on failure. */
    public synchronized int getPlayedFrames(int port) {
        Port p = port(port);
        if (null == p) {
            fail(port, PLAYM4_PARA_OVER);
            return -1;
        }
        return p.frames;
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callBack) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        p.fileRefCB = callBack;
        return true;
    }

    /** Called once a file or a stream whose end was marked has been played through. */
    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callBack) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        p.endCB = callBack;
        return true;
    }

    public boolean openFile(int port, String path) {
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        synchronized (this) {
            Port p = port(port);
            if (null == p || null == path) {
                return fail(port, PLAYM4_PARA_OVER);
            }
            if (SOURCE_NONE != p.source) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            File file = new File(path);
            if (!file.isFile() || !file.canRead() || file.length() <= 0) {
                return fail(port, PLAYM4_OPEN_FILE_ERROR);
            }
            p.source = SOURCE_FILE;
            p.filePath = path;
            p.fileSize = file.length();
            p.filePos = 0;
            resetPlay(p);
            fileRefCB = p.fileRefCB;
        }
        // The index of a file of raw data is its length, known at once.
        if (null != fileRefCB) {
            fileRefCB.onFileRefDone(port);
        }
        return true;
    }

    public synchronized boolean closeFile(int port) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_FILE != p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        stopThread(p);
        p.filePath = null;
        p.source = SOURCE_NONE;
        return true;
    }

    /** Length of the open file in seconds, -1 on failure. */
    public synchronized long getFileTime(int port) {
        Port p = port(port);
        if (null == p || SOURCE_FILE != p.source) {
            fail(port, (null == p) ? PLAYM4_PARA_OVER : PLAYM4_ORDER_ERROR);
            return -1L;
        }
        return fileSeconds(p);
    }

    /** Length of the file played at BYTES_PER_SECOND, rounded, at least one second. */
    private static long fileSeconds(Port p) {
        return Math.max(1L, (p.fileSize + BYTES_PER_SECOND / 2) / BYTES_PER_SECOND);
    }

    /** Seconds played of the open source, -1 on failure. */
    public synchronized int getPlayedTime(int port) {
        Port p = port(port);
        if (null == p || SOURCE_NONE == p.source) {
            fail(port, (null == p) ? PLAYM4_PARA_OVER : PLAYM4_ORDER_ERROR);
            return -1;
        }
        if (SOURCE_FILE == p.source && p.filePos >= p.fileSize) {
            return (int) fileSeconds(p);
        }
        return (int) (p.playedMs() / 1000L);
    }

    /** Frames of the open file at normal speed, -1 on failure. */
    public synchronized int getFileTotalFrames(int port) {
        Port p = port(port);
        if (null == p || SOURCE_FILE != p.source) {
            fail(port, (null == p) ? PLAYM4_PARA_OVER : PLAYM4_ORDER_ERROR);
            return -1;
        }
        return (int) ((p.fileSize + BYTES_PER_FRAME - 1) / BYTES_PER_FRAME);
    }

    /** Moves the play position of the open file to a frame. */
    public synchronized boolean setCurrentFrameNum(int port, int frameNum) {
        Port p = port(port);
        if (null == p || frameNum < 0) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_FILE != p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        p.filePos = Math.min((long) frameNum * BYTES_PER_FRAME, p.fileSize);
        if (p.filePos < p.fileSize) {
            p.endFired = false;
        }
        return true;
    }

    /** Size of the picture, known once a frame has been shown. */
    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = port(port);
        if (null == p || null == width || null == height) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_NONE == p.source || 0 == p.frames) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        width.value = PICTURE_WIDTH;
        height.value = PICTURE_HEIGHT;
        return true;
    }

    /**
     * The picture shown as a JPEG into buffer; jpegSize gets its length (or the length needed when
     * bufferSize is too small).
     */
    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
        Port p = port(port);
        if (null == p || null == buffer || bufferSize > buffer.length || null == jpegSize) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_NONE == p.source || 0 == p.frames) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        byte[] jpeg = out.toByteArray();
        jpegSize.value = jpeg.length;
        if (jpeg.length > bufferSize) {
            return fail(port, PLAYM4_BUF_OVER);
        }
        System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
        return true;
    }

    /** Shows only the part src of the picture (digital zoom), or the whole picture when disabled. */
    public synchronized boolean setDisplayRegion(int port, MPRect src, boolean enable) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (enable) {
            if (null == src || src.left < 0 || src.top < 0 || src.left >= src.right
                    || src.top >= src.bottom || src.right > PICTURE_WIDTH
                    || src.bottom > PICTURE_HEIGHT) {
                return fail(port, PLAYM4_PARA_OVER);
            }
            p.region.left = src.left;
            p.region.top = src.top;
            p.region.right = src.right;
            p.region.bottom = src.bottom;
        }
        p.regionEnabled = enable;
        return true;
    }

    /** Sound of this port on; only one port has its sound on at a time. */
    public synchronized boolean playSound(int port) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (SOURCE_NONE == p.source) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        mSoundPort = port;
        return true;
    }

    public synchronized boolean stopSound(int port) {
        Port p = port(port);
        if (null == p) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        if (mSoundPort == port) {
            mSoundPort = -1;
        }
        return true;
    }

    /** Draws the picture shown again, e.g. into a surface just created. */
    public boolean refreshPlay(int port) {
        SurfaceHolder holder;
        synchronized (this) {
            Port p = port(port);
            if (null == p) {
                return fail(port, PLAYM4_PARA_OVER);
            }
            if (0 == p.frames) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            holder = p.holder;
        }
        drawFrame(holder);
        return true;
    }

    private void resetPlay(Port p) {
        p.openTime = System.currentTimeMillis();
        p.streamTime = -1;
        p.frames = 0;
        p.endFired = false;
        p.speedStep = 0;
        p.regionEnabled = false;
    }

    private void stopThread(Port p) {
        Thread thread = p.thread;
        p.thread = null;
        p.paused = false;
        if (null != thread) {
            thread.interrupt();
        }
    }

    private void playLoop(Port p, Thread self) {
        while (true) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // stop() interrupts the sleep; the check below ends the loop.
            }
            boolean draw = false;
            PlayerCallBack.PlayerPlayEndCB endCB = null;
            SurfaceHolder holder;
            synchronized (this) {
                if (p.thread != self) {
                    return;
                }
                if (p.paused) {
                    continue;
                }
                double speed = Math.pow(2, p.speedStep);
                long budget = Math.max(1L, Math.round(BYTES_PER_FRAME * speed));
                boolean played = false;
                if (SOURCE_FILE == p.source) {
                    if (p.filePos < p.fileSize) {
                        p.filePos = Math.min(p.fileSize, p.filePos + budget);
                        played = true;
                    }
                } else if (p.bufferedBytes > 0) {
                    // A frame's time passes for the data of one frame, or for less when less is
                    // buffered.
                    while (budget > 0 && !p.packets.isEmpty()) {
                        long[] head = p.packets.peekFirst();
                        long taken = Math.min(budget, head[0]);
                        head[0] -= taken;
                        if (head[2] >= 0) {
                            p.streamTime = head[2] + head[3] * (head[1] - head[0]) / head[1];
                        }
                        budget -= taken;
                        p.bufferedBytes -= taken;
                        if (0 == head[0]) {
                            p.packets.removeFirst();
                        }
                    }
                    p.streamPlayedMs += FRAME_MS * speed;
                    played = true;
                }
                if (played) {
                    p.frames++;
                    draw = (1 == p.frames) || (0 == p.frames % REDRAW_FRAMES);
                } else if (!p.endFired && (SOURCE_FILE == p.source || p.streamEnd)) {
                    p.endFired = true;
                    endCB = p.endCB;
                }
                holder = p.holder;
            }
            if (draw) {
                drawFrame(holder);
            }
            if (null != endCB) {
                endCB.onPlayEnd(p.index);
            }
        }
    }

    private static void drawFrame(SurfaceHolder holder) {
        if (null == holder) {
            return;
        }
        try {
            Surface surface = holder.getSurface();
            if (null == surface || !surface.isValid()) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (null == canvas) {
                return;
            }
            try {
                canvas.drawColor(FRAME_COLOR);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException e) {
            // The surface went away while drawing: the frame is skipped.
        }
    }
}
