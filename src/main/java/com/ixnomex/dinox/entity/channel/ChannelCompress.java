/*
 * Turns a channel's current stream settings into concrete resolution, frame rate and bitrate
 * objects for the main and sub streams. valued stores the StreamPara and matches each index
 * against the ChannelAbility arrays. Resolution is matched first, and frame rate and bitrate are
 * then taken from that resolution, so the order of those steps matters. The set methods forward a
 * wanted index to the stored StreamPara and do nothing before valued has run; they do not refresh
 * the resolved objects, which change only on the next valued call.
 */
package com.ixnomex.dinox.entity.channel;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamPara;

/**
 * 通道码流信息
 */
public class ChannelCompress
{
    private StreamPara mCurStreamParam = null;
    private Resolution mSubResolution = null;
    private Resolution mMainResolution = null;
    private FrameRate mSubFrameRate = null;
    private FrameRate mMainFrameRate = null;
    private Bitrate mSubBitrate = null;
    private Bitrate mMainBitrate = null;
    private boolean mGetCompressSucc = false;

    /**
     * 期望设置码流分辨率
     *
     * @param streamType      码流类型
     * @param resolutionIndex 码流标识
     */
    public void setResolution(int streamType, int resolutionIndex)
    {
        // Before valued assigns a StreamPara, this call does nothing.
        if (mCurStreamParam != null)
        {
            mCurStreamParam.SetResolution(streamType, resolutionIndex);
        }
    }

    /**
     * 获取该通道的码流信息
     *
     * @param streamType 码流类型
     * @return 分辨率信息
     */
    public Resolution getResolution(int streamType)
    {
        // Any stream type other than SUBSTREAM is treated as the main stream.
        return (DeviceConstant.SUBSTREAM == streamType) ? mSubResolution : mMainResolution;
    }

    /**
     * 期望设置帧率
     *
     * @param streamType     码流类型
     * @param frameRateIndex 帧率标识
     */
    public void setFrameRate(int streamType, int frameRateIndex)
    {
        if (mCurStreamParam != null)
        {
            mCurStreamParam.SetFrameRate(streamType, frameRateIndex);
        }
    }

    /**
     * 获取该通道提供的帧率信息
     *
     * @param streamType 码流类型
     * @return 帧率信息
     */
    public FrameRate getFrameRate(int streamType)
    {
        return (DeviceConstant.SUBSTREAM == streamType) ? mSubFrameRate : mMainFrameRate;
    }

    /**
     * 期望码率
     *
     * @param streamType 码流类型
     * @param bitRate    码率标识
     */
    public void setBitrate(int streamType, int bitRate)
    {
        if (mCurStreamParam != null)
        {
            mCurStreamParam.SetBitrate(streamType, bitRate);
        }
    }

    /**
     * 获取该通道码率信息
     *
     * @param streamType 码流类型
     * @return 码率信息
     */
    public Bitrate getBitrate(int streamType)
    {
        return (DeviceConstant.SUBSTREAM == streamType) ? mSubBitrate : mMainBitrate;
    }

    /**
     * 获取码流信息
     *
     * @return 码流信息
     */
    public StreamPara getParam()
    {
        return mCurStreamParam;
    }

    /**
     * 根据通道能力，查询当前码流设置对应的分辨率、帧率和码率
     *
     * @param streamPara 码流设置
     * @param ability    码流能力
     */
    public void valued(StreamPara streamPara, ChannelAbility ability)
    {
        // Kept by reference, so the set methods later write into this same StreamPara.
        mCurStreamParam = streamPara;
        //查询子码流分辨率信息
        if (ability.isSupportSubStream())
        {
            // Sub lookups are skipped when the sub stream is unsupported, so the sub fields keep
            // their previous values (null on a fresh object).
            int subResolutionIndex = streamPara.GetResolution(DeviceConstant.SUBSTREAM);
            // Matches by index; if no entry matches, mSubResolution keeps whatever it held before.
            // The ability must already hold a sub array, because a null array cannot be iterated.
            Resolution[] subResolutions = ability.getSubResolution();
            for (Resolution resolution : subResolutions)
            {
                if (resolution.getIndex() == subResolutionIndex)
                {
                    mSubResolution = resolution;
                    break;
                }
            }
        }
        //查询主码流分辨率信息
        int mainResolutionIndex = streamPara.GetResolution(DeviceConstant.MAINSTREAM);
        // Main resolutions are always matched, so the ability must hold a main array or the loop
        // throws NullPointerException.
        Resolution[] mainResolutions = ability.getMainResolution();
        for (Resolution resolution : mainResolutions)
        {
            if (resolution.getIndex() == mainResolutionIndex)
            {
                mMainResolution = resolution;
                break;
            }
        }
        //子码流帧率
        if (ability.isSupportSubStream())
        {
            int subFrameIndex = streamPara.GetFrameRate(DeviceConstant.SUBSTREAM);
            // Frame rates come from the resolution just matched; without a resolution, the empty
            // array makes the loop do nothing.
            FrameRate[] subFrameRates = null != mSubResolution ? mSubResolution.getFrameRates() : new FrameRate[0];
            for (FrameRate frameRate : subFrameRates)
            {
                if (frameRate.getIndex() == subFrameIndex)
                {
                    mSubFrameRate = frameRate;
                    break;
                }
            }
        }
        //主码流帧率
        int mainFrameIndex = streamPara.GetFrameRate(DeviceConstant.MAINSTREAM);
        FrameRate[] mainFrameRates = null != mMainResolution ? mMainResolution.getFrameRates() : new FrameRate[0];
        for (FrameRate frameRate : mainFrameRates)
        {
            if (frameRate.getIndex() == mainFrameIndex)
            {
                mMainFrameRate = frameRate;
                break;
            }
        }
        //码率
        if (ability.isSupportSubStream())
        {
            // Cleared first, so the fallback below runs whenever no listed bitrate matches on this
            // call.
            mSubBitrate = null;
            int subBitrateIndex = streamPara.GetBitrate(DeviceConstant.SUBSTREAM);
            if (null != mSubResolution && null != mSubResolution.getBitrates())
            {
                for (Bitrate bitrate : mSubResolution.getBitrates())
                {
                    if (bitrate.getIndex() == subBitrateIndex)
                    {
                        mSubBitrate = bitrate;
                        break;
                    }
                }
            }
            if (null == mSubBitrate)
            {
                // The fallback builds a Bitrate from the raw index: the mask drops the sign bit
                // and the result is divided by 1024. E.g. 2048 gives count 2 and name "2K",
                // 0x80000800 also gives 2 and "2K", and 512 gives 0 and "0K".
                int count = (subBitrateIndex & 0x7fffffff) / 1024;
                String name = count + "K";
                mSubBitrate = new Bitrate(subBitrateIndex, count, name);
            }
        }
        mMainBitrate = null;
        int mainBitrateIndex = streamPara.GetBitrate(DeviceConstant.MAINSTREAM);
        if (null != mMainResolution && null != mMainResolution.getBitrates())
        {
            for (Bitrate bitrate : mMainResolution.getBitrates())
            {
                if (bitrate.getIndex() == mainBitrateIndex)
                {
                    mMainBitrate = bitrate;
                    break;
                }
            }
        }
        //如果获取不到的情况下，进行特殊处理
        if (null == mMainBitrate)
        {
            // Same fallback as for the sub stream, so mMainBitrate is never null once valued
            // returns.
            int count = (mainBitrateIndex & 0x7fffffff) / 1024;
            String name = count + "K";
            mMainBitrate = new Bitrate(mainBitrateIndex, count, name);
        }
    }

    /**
     * @param isSucc 获取码流信息是否成功
     */
    public void setGetCompressSucc(boolean isSucc)
    {
        // Only stores the flag; valued does not set it.
        mGetCompressSucc = isSucc;
    }

    public boolean isGetCompressSucc()
    {
        return mGetCompressSucc;
    }
}
