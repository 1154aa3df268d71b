package com.ixnomex.dinox.business.liveview.voicetalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.hik.audiocodec.AudioCodec;

/**
 * Plays remote talk audio. Encoded bytes are buffered, decoded in fixed-size frames and streamed
 * to an AudioTrack. One instance handles one session at a time, between startPlay and stopPlay.
 */
public class AudioPlayer {

    private final String TAG = "AudioPlayer";
    /**
     * These defaults are overwritten by initAudioFormat on every startPlay.
     */
    private int mSampleRateInHz = 8000;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Audio play object.
     */
    private AudioTrack mAudioTrack = null;

    /**
     * Minimum Buffer Size
     */
    private int mPlayBufferSize = 0;

    /**
     * Decode Handle;
     */
    private int mDecodeHandle = -1;
    /**
     * Decoder output data buffer.
     */
    private byte[] mDecOutBuffer = null;
    /**
     * Network audio data buffer.
     */
    private byte[] mDataBuffer = null;
    /**
     * This must stay a whole multiple of every decoder frame size (80 or 160), so a full buffer
     * can always be drained.
     */
    private final int mDataBufferSize = 8000;
    /**
     * Decoder input buffer.
     */
    private byte[] mDecInBuffer = null;
    /**
     * Encoded bytes consumed per decode call. initAudioFormat sets it from the audio type.
     */
    private int mDecInBufferSize = 320;
    /**
     * Network audio data buffer offset.
     */
    private int mDataBufferOffset = 0;
    /**
     * Decoder output buffer size.
     */
    private int mDecOutSize = 640;

    public AudioPlayer() {
    }

    /**
     * Start playing
     */
    public boolean startPlay(int audioType) {
        /*check play record state*/
        if (null != mAudioTrack) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        /*init audio format*/
        if (!initAudioFormat(audioType)) {
            return false;
        }

        /* init Decode*/
        mDecodeHandle = AudioCodec.getInstance().OpenAudioDecoder(audioType);
        // The buffers are allocated only after initAudioFormat, because their sizes depend on the
        // audio type.
        mDecInBuffer = new byte[mDecInBufferSize];
        mDecOutBuffer = new byte[mDecOutSize];

        mDataBuffer = new byte[mDataBufferSize];

        /*calculate minimize buffer size*/
        mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        CustomLog.i(TAG, "minBufferSize=" + mPlayBufferSize);
        /*create audio play object*/
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz,
                    CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_INTERCOM_START_FAIL);
            return false;
        }

        try {
            mAudioTrack.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Clearing the field lets the next startPlay pass the running-session check.
            mAudioTrack = null;
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_INTERCOM_START_FAIL);
            return false;
        }
        CustomLog.i(TAG, "audio start play");
        return true;
    }

    /**
     * Stop playing
     */
    public void stopPlay() {
        if (mAudioTrack != null) {
            // Flushing first discards queued audio, so nothing is still played after stop.
            mAudioTrack.flush();
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
            CustomLog.i(TAG, "stop play");
        }

        if (mDecodeHandle != -1) {
            AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
            mDecodeHandle = -1;
        }

        mDecOutBuffer = null;
        mDecInBuffer = null;

        mDataBuffer = null;
        mDataBufferOffset = 0;
    }

    /**
     * Input encoded audio data, decode it and play it
     *
     * @param data encoded audio data
     * @param size data length
     * @return 0 on success, -1 if the data does not fit into the buffer
     */
    public int inputData(byte[] data, int size) {
        if ((size > 1600) || ((mDataBufferOffset + size) > mDataBuffer.length)) {
            return -1;
        }

        /*copy new data to buffer*/
        System.arraycopy(data, 0, mDataBuffer, mDataBufferOffset, size);
        mDataBufferOffset += size;

        /*calculate how many frames can be decoded*/
        int inputTimes = mDataBufferOffset / mDecInBufferSize;
        CustomLog.i(TAG, "input data frames: " + inputTimes);
        for (int i = 0; i < inputTimes; i++) {
            /*filling input data*/
            System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);

            /*Decoding*/
            int decodeSize = AudioCodec.getInstance().DecodeAudioData(mDecodeHandle, mDecInBuffer, mDecInBufferSize, mDecOutBuffer);

            /*play decoded data*/
            mAudioTrack.write(mDecOutBuffer, 0, decodeSize);
            // After the loop the offset holds only the leftover byte count, which the move below
            // relies on.
            mDataBufferOffset -= mDecInBufferSize;
        }

        /*move the undecoded remainder to the buffer start*/
        System.arraycopy(mDataBuffer, inputTimes * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);

        return 0;
    }

    /**
     * initAudioFormat
     */
    private boolean initAudioFormat(int audioType) {
        // The type numbers match the values VoiceTalkManager derives from the device's encoding.
        // The same table appears in AudioRecoder and both must stay in step.
        if (0 == audioType) {
            mSampleRateInHz = 16000;
            mDecInBufferSize = 80;
            mDecOutSize = 1280;
        } else if ((1 == audioType) || (2 == audioType)) {
            mSampleRateInHz = 8000;
            mDecInBufferSize = 160;
            mDecOutSize = 320;
        } else if (3 == audioType) {
            mSampleRateInHz = 8000;
            mDecInBufferSize = 80;
            mDecOutSize = 640;
        } else {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_INTERCOM_AUDIO_ERROR);
            return false;
        }

        CustomLog.i(TAG, "Dec in buffer size: " + mDecInBufferSize + "  Dec out buffer size: " + mDecOutSize);
        return true;
    }
}
