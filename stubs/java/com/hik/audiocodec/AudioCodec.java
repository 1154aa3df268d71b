// Stand-in for the voice-talk audio codec library: real G.711 for types 1 and 2, a plain size-keeping codec for 0 and 3.
package com.hik.audiocodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Audio types as the app numbers them (VoiceTalkManager, AudioPlayer, AudioRecoder); PCM is 16-bit
 * little-endian mono:
 * 1: G.711 mu-law, 8 kHz, PCM 320 bytes <-> 160 bytes;
 * 2: G.711 A-law, 8 kHz, PCM 320 bytes <-> 160 bytes;
 * 0: 16 kHz, PCM 1280 bytes <-> 80 bytes, and 3: 8 kHz, PCM 640 bytes <-> 80 bytes: not the real codecs of
 * those types, only a stand-in that keeps their frame sizes (one mu-law byte per 8 or 4 averaged samples).
 * Callers give no hint which G.711 law is which; 1 = mu-law and 2 = A-law is the choice made here.
 */
public class AudioCodec {
    private static AudioCodec mInstance;

    private final Map<Integer, Integer> mEncoders = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> mDecoders = new HashMap<Integer, Integer>();
    private int mNextHandle = 0;

    public static synchronized AudioCodec getInstance() {
        if (mInstance == null) {
            mInstance = new AudioCodec();
        }
        return mInstance;
    }

    /** PCM samples per encoded byte of an audio type, 0 when the type is unknown. */
    private static int samplesPerByte(int audioType) {
        switch (audioType) {
            case 0:
                return 8;
            case 1:
            case 2:
                return 1;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    public synchronized int OpenAudioDecoder(int audioType) {
        if (samplesPerByte(audioType) == 0) {
            return -1;
        }
        mDecoders.put(mNextHandle, audioType);
        return mNextHandle++;
    }

    public synchronized int OpenAudioEncoder(int audioType) {
        if (samplesPerByte(audioType) == 0) {
            return -1;
        }
        mEncoders.put(mNextHandle, audioType);
        return mNextHandle++;
    }

    public synchronized boolean CloseAudioDecoder(int h) {
        return mDecoders.remove(h) != null;
    }

    public synchronized boolean CloseAudioEncoder(int h) {
        return mEncoders.remove(h) != null;
    }

    /** Decodes inLen encoded bytes into 16-bit PCM; returns the PCM byte count written, -1 on error. */
    public int DecodeAudioData(int h, byte[] in, int inLen, byte[] out) {
        Integer type;
        synchronized (this) {
            type = mDecoders.get(h);
        }
        if (type == null || in == null || out == null || inLen < 0 || inLen > in.length) {
            return -1;
        }
        int ratio = samplesPerByte(type);
        int n = Math.min(inLen, out.length / (2 * ratio));
        int o = 0;
        for (int i = 0; i < n; i++) {
            int sample = type == 2 ? alawToLinear(in[i]) : ulawToLinear(in[i]);
            for (int k = 0; k < ratio; k++) {
                out[o++] = (byte) sample;
                out[o++] = (byte) (sample >> 8);
            }
        }
        return o;
    }

    /** Encodes inLen bytes of 16-bit PCM; returns the encoded byte count written, -1 on error. */
    public int EncodeAudioData(int h, byte[] pcmIn, int inLen, byte[] out) {
        Integer type;
        synchronized (this) {
            type = mEncoders.get(h);
        }
        if (type == null || pcmIn == null || out == null || inLen < 0 || inLen > pcmIn.length) {
            return -1;
        }
        int ratio = samplesPerByte(type);
        int n = Math.min(inLen / (2 * ratio), out.length);
        for (int i = 0; i < n; i++) {
            int sum = 0;
            for (int k = 0; k < ratio; k++) {
                int j = 2 * (i * ratio + k);
                sum += (short) ((pcmIn[j] & 0xFF) | (pcmIn[j + 1] << 8));
            }
            int sample = sum / ratio;
            out[i] = type == 2 ? linearToAlaw(sample) : linearToUlaw(sample);
        }
        return n;
    }

    private static byte linearToUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        sample = Math.min(sample, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int ulawToLinear(byte b) {
        int u = ~b & 0xFF;
        int sample = ((((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
        return (u & 0x80) != 0 ? -sample : sample;
    }

    private static byte linearToAlaw(int sample) {
        int pcm = sample >> 3;
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int segment = 0;
        while (segment < 8 && pcm > (0x20 << segment) - 1) {
            segment++;
        }
        if (segment >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = segment << 4;
        aval |= segment < 2 ? (pcm >> 1) & 0x0F : (pcm >> segment) & 0x0F;
        return (byte) (aval ^ mask);
    }

    private static int alawToLinear(byte b) {
        int a = (b & 0xFF) ^ 0x55;
        int t = (a & 0x0F) << 4;
        int segment = (a & 0x70) >> 4;
        if (segment == 0) {
            t += 8;
        } else {
            t = (t + 0x108) << (segment - 1);
        }
        return (a & 0x80) != 0 ? t : -t;
    }
}
