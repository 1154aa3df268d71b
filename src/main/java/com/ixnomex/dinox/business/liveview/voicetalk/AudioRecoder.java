/*
 * Captures 16-bit mono microphone audio with AudioRecord, encodes each notification period of
 * samples through the shared AudioCodec encoder and hands the encoded bytes to a registered
 * AudioDataCallBack. startRecord first sizes the sample rate, period and buffers from the audio
 * type, then opens the recorder and encoder and starts capture. From then on the recorder's
 * periodic notification drives each read, encode and delivery. stopRecord releases the recorder,
 * clears the callback when a recorder existed and closes the encoder.
 */
package com.ixnomex.dinox.business.liveview.voicetalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.hik.audiocodec.AudioCodec;

/**
 * Registers itself as the recorder's position listener, so the recorder calls
 * onPeriodicNotification once per notification period.
 */
public class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener {
    private final String TAG = "AudioRecoder";

    /**
     * Audio Sampling Rate
     */
    private int mSampleRateInHz = 8000;
    /**
     * Audio Channel
     * Mono
     */
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /**
     * Audio Depth
     * 16bit
     */
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Record buffer size
     */
    private int mBufferSizeBytes = mSampleRateInHz * 16;
    /**
     * Notification period
     * unit Frame (16bit)
     */
    private int mPeriodInFrames = (mSampleRateInHz / 25) * 1;
    /**
     * Buffer Length
     * unit byte
     */
    private int mBuffLen = mPeriodInFrames * 2;

    /**
     * Audio Record Object
     */
    private AudioRecord mAudioRecorder = null;
    /**
     * Audio Buffer
     */
    private byte[] mAudioBuffer = null;
    /**
     * Callback function object
     */
    private AudioDataCallBack mDataCallBack = null;

    /**
     * Encoder Handle
     */
    private int mEncoderHandle = -1;
    /**
     * Encoder output buffer
     */
    private byte[] mEncOutBuffer = null;
    /**
     * Defaults to 640 bytes (8000 / 25 = 320 frames times 2 bytes); initAudioFormat resets it to
     * the recorded period size, which is then the encoder output capacity.
     */
    private int mEncOutBufferSize = mPeriodInFrames * 2;

    /**
     * Encoder output size
     */
    private int mEncOutSize = 160;

    public AudioRecoder() {
    }

    /**
     * Start Record
     */
    public boolean startRecord(int audioType) {
        /*check play record state*/
        if (null != mAudioRecorder) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        /*init audio format*/
        if (!initAudioFormat(audioType)) {
            return false;
        }

        /*create audio record object*/
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        CustomLog.i(TAG, "minBufferSize=" + minBufferSize);
        // The capture buffer is mSampleRateInHz * 16 bytes, e.g. 128000 bytes at 8000 Hz, rather
        // than the logged minimum.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz,
                CHANNEL_CONFIG, AUDIO_FORMAT, mBufferSizeBytes);

        /*create audio buffer*/
        mAudioBuffer = new byte[mBuffLen];
        if (null == mAudioBuffer) {
            CustomLog.i(TAG, "malloc error!");
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_MALLOC_ERROR);
            return false;
        }

        /*set position update listener*/
        mAudioRecorder.setRecordPositionUpdateListener(this);
        // One notification per period, e.g. type 1 gives 160 frames, which is 20 ms at 8000 Hz and
        // fills exactly the 320-byte read buffer.
        mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames);

        /*create after init audio format*/
        mEncoderHandle = AudioCodec.getInstance().OpenAudioEncoder(audioType);

        /*create audio encoder buffer*/
        mEncOutBuffer = new byte[mEncOutBufferSize];
        if (null == mEncOutBuffer) {
            CustomLog.i(TAG, "malloc error!");
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_MALLOC_ERROR);
            return false;
        }

        /*start record*/
        mAudioRecorder.startRecording();
        // One buffer-sized read is taken right after recording starts, before any notification;
        // that data is neither encoded nor delivered.
        mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);

        CustomLog.i(TAG, "start record");
        return true;
    }


    /**
     * Stop Record
     */
    public synchronized int stopRecord() {
        if (mAudioRecorder != null) {
            /*stop record*/
            mAudioRecorder.stop();
            // The listener is detached before release so no further notifications reach this
            // object.
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;

            CustomLog.i(TAG, "stop record");
            mDataCallBack = null;
        }

        /*stop encode*/
        if (mEncoderHandle >= 0) {
            // A negative handle marks that no encoder is open, so repeated stopRecord calls close
            // it only once.
            AudioCodec.getInstance().CloseAudioEncoder(mEncoderHandle);
            mEncoderHandle = -1;
        }

        mEncOutBuffer = null;
        return 0;
    }

    /**
     * Marker callback, not used
     */
    public void onMarkerReached(AudioRecord recorder) {
        // Do nothing
    }

    /**
     * Periodic notification: read, encode and deliver recorded data
     */
    public synchronized void onPeriodicNotification(AudioRecord recorder) {
        CustomLog.i("TAG", "onPeriodicNotification");
        if (recorder != null) {
            int inSize = 0;
            // Reads up to one period's bytes; a zero or negative result, meaning no data or an
            // error code, skips encoding.
            inSize = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
            if (inSize > 0) {
                if (mDataCallBack != null) {
                    // Encoding happens only while a callback is set; this method and stopRecord
                    // both lock this object, so the encoder handle and output buffer cannot be
                    // released mid-encode.
                    int outSize = AudioCodec.getInstance().EncodeAudioData(mEncoderHandle, mAudioBuffer, inSize, mEncOutBuffer);
                    CustomLog.i("TAG", "insize: " + inSize + " outsize: " + outSize);
                    // The callback receives mEncOutSize, the fixed frame size chosen by
                    // initAudioFormat (e.g. 160 for types 1 and 2); outSize from the encoder is
                    // only logged.
                    mDataCallBack.onAudioDataCallBack(mEncOutBuffer, mEncOutSize);
                }
            }
        }
    }


    /**
     * Set Audio Coding Callback Function
     *
     * @param dataCbf
     */
    public synchronized void setAudioDataCallBack(AudioDataCallBack dataCbf) {
        mDataCallBack = dataCbf;
    }

    /**
     * Audio coding callback function;
     */
    public interface AudioDataCallBack {
        public void onAudioDataCallBack(byte[] data, int size);
    }

    /**
     * initAudioFormat
     *
     * @param audioType
     */
    private boolean initAudioFormat(int audioType) {
        int recordOutSize = 0;
        // Types 1 and 2 share one configuration; any value outside 0 to 3 sets the audio error and
        // leaves the earlier sizes unchanged.
        if (0 == audioType) {
            mSampleRateInHz = 16000;
            mEncOutSize = 80;
            recordOutSize = 1280;
        } else if ((1 == audioType) || (2 == audioType)) {
            mSampleRateInHz = 8000;
            mEncOutSize = 160;
            recordOutSize = 320;
        } else if (3 == audioType) {
            mSampleRateInHz = 8000;
            mEncOutSize = 80;
            recordOutSize = 640;
        } else {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_INTERCOM_AUDIO_ERROR);
            return false;
        }
        mBufferSizeBytes = mSampleRateInHz * 16;
        // All sizes derive from the period byte count: type 0 gives 1280 bytes, so 640 frames of 2
        // bytes, a 1280-byte read and encoder buffer, and 16000 * 16 = 256000 bytes of capture
        // buffer.
        mPeriodInFrames = recordOutSize / 2;
        mBuffLen = mPeriodInFrames * 2;
        mEncOutBufferSize = mPeriodInFrames * 2;
        return true;
    }
}
