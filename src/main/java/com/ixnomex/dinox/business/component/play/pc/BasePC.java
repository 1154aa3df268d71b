package com.ixnomex.dinox.business.component.play.pc;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.base.error.LastErrorInterface;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.p.PCRect;
import com.ixnomex.dinox.business.component.play.record.IRecordComponent;
import com.ixnomex.dinox.business.component.play.record.RecordComponent;
import com.ixnomex.dinox.business.component.play.util.PCErrorCode;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 播放组件基类
 * <p>
 * Holds the state every play component shares: the player port, the play status, the network
 * handle, the recording, the listeners and the last error. A stream component opens the player
 * from the stream header that its network callback hands to disposeStreamData, and feeds it the
 * data; the status goes STOP -> START (start) -> PLAY (subclass, once the picture shows) ->
 * PAUSE/PLAY -> STOP.
 */
public abstract class BasePC implements IPlayComponent, SurfaceHolder.Callback, LastErrorInterface
{
    /**
     * 播放状态
     */
    public enum PlayStatus
    {
        START, PLAY, PAUSE, STOP
    }
    
    /**
     * 萤石取流方式
     */
    public enum EZVIZVideoType
    {
        CAS, RTSP
    }
    
    /**
     * Bytes the player may buffer ahead of what it plays.
     */
    private static final int STREAM_BUFFER_SIZE = 512 * 1024;
    
    /**
     * isDisplay waits up to 200 x 50 ms for the first picture.
     */
    private static final int DISPLAY_WAIT_COUNT = 200;
    
    /**
     * In milliseconds. With 200 rounds, isDisplay gives up after about 10 s.
     */
    private static final int DISPLAY_WAIT_SPACE = 50;
    
    /**
     * start and stop of a subclass hold this lock, so they never interleave.
     */
    protected final Object mStartStopPlayLock = new Object();
    
    /**
     * 播放库端口，-1表示未打开
     */
    protected volatile int mPlayPort = -1;
    
    /**
     * Read without a lock by the stream thread, isDisplay and the surface callbacks, hence
     * volatile.
     */
    protected volatile PlayStatus mPlayStatus = PlayStatus.STOP;
    
    /**
     * 取流句柄，-1表示无
     */
    protected int mNetHandle = -1;
    
    /**
     * The client that owns mNetHandle (EZVIZ components).
     */
    protected EZVIZVideoType mVideoType = null;
    
    /**
     * Created in the constructor and never set to null, so no null check is needed.
     */
    protected IRecordComponent mRecordComponent = null;
    
    protected IPlayComponent.PlayBackExceptionPCListener mExceptionListener = null;
    
    /**
     * Given to the player as its end callback; tells the end-of-play listener set at any time.
     */
    protected PlayerCallBack.PlayerPlayEndCB mPlaybackEndCB = null;
    
    /**
     * May be null; isSurfaceViewValid checks it before any use.
     */
    private BasePCParam mParam = null;
    
    /**
     * Read on the player's callback thread, hence volatile.
     */
    private volatile IPlayComponent.OnEndPlayPCListener mEndPlayListener = null;
    
    /**
     * Guards opening and closing the player, which the stream thread and stop() both do.
     */
    private final Object mPlayerLock = new Object();
    
    /**
     * Set when an open fails, so isDisplay stops waiting at once. start and a successful open
     * clear it.
     */
    private volatile boolean mOpenPlayerFailed = false;
    
    /**
     * The last stream header (type 1), which a recording starts with.
     */
    private volatile byte[] mStreamHeader = null;
    
    /**
     * Bytes received since getTraffic was last called.
     */
    private final AtomicLong mTraffic = new AtomicLong(0);
    
    /**
     * Remembers openAudio, so a player opened again gets its sound back.
     */
    private volatile boolean mIsAudioOpen = false;
    
    /**
     * A plain code, or a CAS, RTSP or PlaySDK code shifted by its base.
     */
    private volatile int mLastError = 0;
    
    /**
     * Description: 初始化播放组件 <br>
     * 
     * @param param
     *            播放信息
     */
    public BasePC(BasePCParam param)
    {
        mParam = param;
        mRecordComponent = new RecordComponent();
        mPlaybackEndCB = new PlayerCallBack.PlayerPlayEndCB()
        {
            @Override
            public void onPlayEnd(int nPort)
            {
                // Read once, so a concurrent setOnEndPlayListener(null) between the check and the
                // call cannot cause a NullPointerException.
                IPlayComponent.OnEndPlayPCListener listener = mEndPlayListener;
                // A port closed meanwhile no longer belongs to this component.
                if (nPort == mPlayPort && null != listener)
                {
                    listener.onPlayEndBG();
                }
            }
        };
    }
    
    /**
     * Checks the surface and the state and marks the component as starting; the subclass then
     * opens the network stream.
     */
    @Override
    public boolean start()
    {
        // Checked before the state, so a missing surface reports a parameter error even on a
        // second start.
        if (!isSurfaceViewValid())
        {
            setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
            return false;
        }
        
        // Starts only from full STOP with no port open. A second start without stop fails.
        if (-1 != mPlayPort || PlayStatus.STOP != mPlayStatus)
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        // The previous session's header is dropped, so a recording cannot begin with a stale
        // header.
        mStreamHeader = null;
        mOpenPlayerFailed = false;
        mPlayStatus = PlayStatus.START;
        return true;
    }
    
    /**
     * Description: 初始化回调 <br>
     */
    protected abstract void initCP();
    
    protected BasePCParam getParam()
    {
        return mParam;
    }
    
    /**
     * Description: 处理取流数据 <br>
     * Counts the bytes received and keeps the stream header for recording; the subclass feeds the
     * player.
     */
    protected void disposeStreamData(int type, byte[] buffer, int size)
    {
        // A size of 0 or less adds nothing to the traffic.
        if (size > 0)
        {
            mTraffic.addAndGet(size);
        }
        
        if (1 == type && null != buffer && size > 0)
        {
            // Copied to exactly size bytes, so header.length in startRecordWithFilePath equals
            // size and later writes to buffer do not reach the kept header.
            mStreamHeader = Arrays.copyOf(buffer, size);
        }
    }
    
    /**
     * Description: 以码流头打开播放器并在SurfaceHolder上播放 <br>
     * 
     * @return True 打开成功
     */
    protected boolean openPlayerRemote(byte[] header, int size)
    {
        // closePlayer takes the same lock, so an open and a close on different threads never
        // interleave.
        synchronized (mPlayerLock)
        {
            // A header that arrives after stop opens nothing.
            if (PlayStatus.STOP == mPlayStatus || -1 != mPlayPort)
            {
                setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
                return false;
            }
            
            Player player = Player.getInstance();
            int port = player.getPort();
            // -1 means the player has no free port.
            if (-1 == port)
            {
                mOpenPlayerFailed = true;
                setLastErrorPlaySDK(player.getLastError(port));
                return false;
            }
            
            if (!player.openStream(port, header, size, STREAM_BUFFER_SIZE))
            {
                mOpenPlayerFailed = true;
                setLastErrorPlaySDK(player.getLastError(port));
                // Every failure releases what was taken, in reverse order: the stream is closed
                // before the port is freed.
                player.freePort(port);
                return false;
            }
            
            // The || short-circuits, so play is not tried when setting the end callback fails.
            if (!player.setFileEndCB(port, mPlaybackEndCB)
                    || !player.play(port, getParam().getSurfaceHolder()))
            {
                mOpenPlayerFailed = true;
                setLastErrorPlaySDK(player.getLastError(port));
                player.closeStream(port);
                player.freePort(port);
                return false;
            }
            
            // The sound stays on over a reopen.
            if (mIsAudioOpen)
            {
                // The result of playSound is not checked; a sound failure does not fail the open.
                player.playSound(port);
            }
            
            mOpenPlayerFailed = false;
            // Published last, so unlocked readers only ever see a port that is already playing.
            mPlayPort = port;
            return true;
        }
    }
    
    /**
     * Description: 关闭播放器 <br>
     * Stops and closes whatever the port plays, stream or file, and frees the port.
     */
    protected void closePlayer()
    {
        synchronized (mPlayerLock)
        {
            // A second close, or a close before any open, does nothing.
            if (-1 == mPlayPort)
            {
                return;
            }
            
            int port = mPlayPort;
            // Cleared before the player calls, so the unlocked readers stop using the port and
            // onPlayEnd ignores it from now on.
            mPlayPort = -1;
            
            Player player = Player.getInstance();
            player.stopSound(port);
            player.stop(port);
            // closeStream fails for a port opened from a file, so closeFile is tried then.
            if (!player.closeStream(port))
            {
                player.closeFile(port);
            }
            player.freePort(port);
        }
    }
    
    /**
     * Description: 判断播放库是否已显示画面 <br>
     * Waits until the player opened from the stream header shows its first picture. It sets no
     * error of its own.
     * 
     * @return True 已显示
     */
    protected boolean isDisplay()
    {
        for (int i = 0; i < DISPLAY_WAIT_COUNT; i++)
        {
            // Read anew each round, because the stream thread opens the player meanwhile.
            int port = mPlayPort;
            if (-1 != port && Player.getInstance().getPlayedFrames(port) > 0)
            {
                return true;
            }
            
            // Tested after the frame check, so a picture that has already shown still counts.
            if (mOpenPlayerFailed || PlayStatus.STOP == mPlayStatus)
            {
                return false;
            }
            
            try
            {
                Thread.sleep(DISPLAY_WAIT_SPACE);
            }
            catch (InterruptedException e)
            {
                // Puts the interrupt flag back for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        
        // Timed out after 200 x 50 ms = 10 s.
        return false;
    }
    
    /**
     * Description: 判断SurfaceView是否可用 <br>
     */
    protected boolean isSurfaceViewValid()
    {
        return null != getParam() && null != getParam().getSurfaceHolder();
    }
    
    /**
     * The player is open and its status is PLAY or PAUSE.
     */
    private boolean isPlayerPlaying()
    {
        // START alone is not enough: until the subclass sets PLAY, these calls fail even with a
        // port open.
        return -1 != mPlayPort && (PlayStatus.PLAY == mPlayStatus || PlayStatus.PAUSE == mPlayStatus);
    }
    
    @Override
    public boolean fastForward()
    {
        if (!isPlayerPlaying())
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        if (!Player.getInstance().fast(mPlayPort))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        return true;
    }
    
    @Override
    public boolean slowForward()
    {
        if (!isPlayerPlaying())
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        if (!Player.getInstance().slow(mPlayPort))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        return true;
    }
    
    @Override
    public void setOnEndPlayListener(IPlayComponent.OnEndPlayPCListener listener)
    {
        mEndPlayListener = listener;
    }
    
    @Override
    public void setOnPlayBackExceptionListener(IPlayComponent.PlayBackExceptionPCListener listener)
    {
        mExceptionListener = listener;
    }
    
    @Override
    public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener listener)
    {
        mRecordComponent.setRecordExceptionListener(listener);
    }
    
    /**
     * Records the stream from its kept header on; the subclasses feed the data to the recording.
     */
    @Override
    public boolean startRecordWithFilePath(String fullFileName, String fileEncryptKey)
    {
        // Read once, because release or start may reset the field meanwhile.
        byte[] header = mStreamHeader;
        if (!isPlayerPlaying() || null == header)
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        if (!mRecordComponent.startRecord(fullFileName, header, header.length, fileEncryptKey))
        {
            setLastError(mRecordComponent.getLastError());
            return false;
        }
        return true;
    }
    
    @Override
    public boolean stopRecord()
    {
        if (!mRecordComponent.stopRecord())
        {
            setLastError(mRecordComponent.getLastError());
            return false;
        }
        return true;
    }
    
    /**
     * Frees what stop() may have left: the recording, the player and the listeners.
     */
    @Override
    public void release()
    {
        // The same lock that start and stop of a subclass hold.
        synchronized (mStartStopPlayLock)
        {
            // STOP comes first, so a header arriving meanwhile opens nothing and isDisplay
            // returns.
            mPlayStatus = PlayStatus.STOP;
            if (mRecordComponent.isRecording())
            {
                // The recording is stopped before its player is closed.
                mRecordComponent.stopRecord();
            }
            closePlayer();
            mRecordComponent.setRecordExceptionListener(null);
            mEndPlayListener = null;
            mExceptionListener = null;
            mStreamHeader = null;
        }
    }
    
    /**
     * With isDisplay, shows only the part of the picture that the window shows of the enlarged
     * picture: srcRect is the window's own area and dstRect the area the enlarged picture covers,
     * both in the surface's coordinates. Without, shows the whole picture again.
     */
    @Override
    public boolean setDisplayRegion(boolean isDisplay, PCRect srcRect, PCRect dstRect)
    {
        if (!isPlayerPlaying())
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        // Stays null without isDisplay; the player then shows the whole picture.
        Player.MPRect region = null;
        if (isDisplay)
        {
            if (null == srcRect || null == dstRect)
            {
                setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            
            Player.MPInteger width = new Player.MPInteger();
            Player.MPInteger height = new Player.MPInteger();
            if (!Player.getInstance().getPictureSize(mPlayPort, width, height))
            {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                return false;
            }
            
            // E.g. window (0,0,1080,608), dstRect (-540,-304,1620,912) for a 2x zoom, picture
            // 1920x1080: region (480,270,1440,810).
            float scaledWidth = dstRect.getRight() - dstRect.getLeft();
            float scaledHeight = dstRect.getBottom() - dstRect.getTop();
            // Also guards the divisions in toPicture against a zero length.
            if (scaledWidth <= 0 || scaledHeight <= 0)
            {
                setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            
            region = new Player.MPRect();
            region.left = toPicture(srcRect.getLeft() - dstRect.getLeft(), scaledWidth, width.value);
            region.top = toPicture(srcRect.getTop() - dstRect.getTop(), scaledHeight, height.value);
            region.right = toPicture(srcRect.getRight() - dstRect.getLeft(), scaledWidth, width.value);
            region.bottom = toPicture(srcRect.getBottom() - dstRect.getTop(), scaledHeight, height.value);
        }
        
        if (!Player.getInstance().setDisplayRegion(mPlayPort, region, isDisplay))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        return true;
    }
    
    /**
     * A distance in the enlarged picture, mapped into the picture's pixels and kept inside it.
     */
    private static int toPicture(float offset, float scaledLength, int pictureLength)
    {
        // Rounded, then clamped to 0..pictureLength. E.g. a window past the enlarged picture's
        // left edge gives left 0.
        int value = Math.round(offset / scaledLength * pictureLength);
        return Math.max(0, Math.min(pictureLength, value));
    }
    
    @Override
    public boolean openAudio()
    {
        if (!isPlayerPlaying())
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        if (!Player.getInstance().playSound(mPlayPort))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        // Remembered only after the player has accepted it.
        mIsAudioOpen = true;
        return true;
    }
    
    @Override
    public boolean closeAudio()
    {
        if (!isPlayerPlaying())
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        
        if (!Player.getInstance().stopSound(mPlayPort))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        mIsAudioOpen = false;
        return true;
    }
    
    /**
     * The picture shown, as JPEG.
     */
    @Override
    public JpegData capture()
    {
        if (!isPlayerPlaying())
        {
            setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
            return null;
        }
        
        // Read once, so every call here uses the same port even if stop clears the field.
        int port = mPlayPort;
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(port, width, height))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(port));
            return null;
        }
        
        // A JPEG is far smaller than the YUV picture it comes from.
        int bufferSize = width.value * height.value * 3 / 2;
        byte[] buffer = new byte[bufferSize];
        Player.MPInteger jpegSize = new Player.MPInteger();
        if (!Player.getInstance().getJPEG(port, buffer, bufferSize, jpegSize))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(port));
            return null;
        }
        
        JpegData data = new JpegData();
        // Larger than the JPEG itself; only the first jpegSize bytes are image data.
        data.jpegBuffer = buffer;
        data.jpegSize = jpegSize.value;
        data.picWidth = width.value;
        data.picHeight = height.value;
        return data;
    }
    
    /**
     * Bytes received since the last call; PlayTrafficManager adds each answer up.
     */
    @Override
    public long getTraffic()
    {
        // getAndSet, so bytes added between the read and the reset are not lost.
        return mTraffic.getAndSet(0);
    }
    
    @Override
    public void setLastError(int error)
    {
        mLastError = error;
    }
    
    @Override
    public void setLastErrorCAS(int error)
    {
        // The bases keep codes from different sources apart within one int.
        mLastError = PCErrorCode.CAS_BASE_ERROR + error;
    }
    
    @Override
    public void setLastErrorRTSP(int error)
    {
        mLastError = PCErrorCode.RTSP_BASE_ERROR + error;
    }
    
    @Override
    public void setLastErrorPlaySDK(int error)
    {
        mLastError = PCErrorCode.PLAYSDK_BASE_ERROR + error;
    }
    
    @Override
    public int getLastError()
    {
        return mLastError;
    }
    
    /**
     * A surface created again gets the picture shown drawn into it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Runs on the surface's thread without the lock, so the port is read once.
        int port = mPlayPort;
        if (-1 != port)
        {
            Player.getInstance().refreshPlay(port);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        int port = mPlayPort;
        if (-1 != port)
        {
            Player.getInstance().refreshPlay(port);
        }
    }
    
    /**
     * Nothing to do: the player draws only into a valid surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
