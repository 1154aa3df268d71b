/*
 * Holds a channel's stream capabilities: the main and sub stream resolution arrays, whether a sub
 * stream exists and whether the capability query succeeded. Each array has its own lock, so reads
 * and writes of main and sub do not block each other. Getters hand out a copy of the array, while
 * setters keep the caller's array itself. ChannelCompress.valued reads these arrays to resolve
 * stream settings.
 */
package com.ixnomex.dinox.entity.channel;

import com.mobile.streamconfig.Resolution;

/**
 * 通道能力级
 * 主码流最大分辨率
 * 主流码流集合
 * 子码流最大分辨率
 * 子流码流集合
 */
public class ChannelAbility
{
    private Resolution[] mMainResolution = null;
    private final Object mMainLock = new Object();
    private Resolution[] mSubResolution = null;
    private final Object mSubLock = new Object();
    /**
     * Defaults to true, so the sub stream counts as present until setSupportSubStream(false) is
     * called.
     */
    private boolean mIsSupportSub = true;//是否支持子流
    /**
     * Starts false; only setGetAbilitySuccess changes it.
     */
    private boolean mIsGetAbilitySuccess = false;

    /**
     * 设置主码流分辨率
     *
     * @param mainResolution 主码流分辨率集合
     */
    public void setMainResolution(Resolution[] mainResolution)
    {
        synchronized (mMainLock)
        {
            // Stores the reference without copying, so later changes the caller makes to the array
            // show up here.
            mMainResolution = mainResolution;
        }
    }

    /**
     * 获取当前通道主流码流集合
     *
     * @return 当前通道主流码流集合-返回克隆的对象
     */
    public Resolution[] getMainResolution()
    {
        synchronized (mMainLock)
        {
            // clone copies the array but not the Resolution objects inside it; null is returned as
            // is when nothing was set.
            return (mMainResolution == null) ? null : mMainResolution.clone();
        }
    }

    /**
     * 设置子码流分辨率
     *
     * @param subResolution 子码流分辨率集合
     */
    public void setSubResolution(Resolution[] subResolution)
    {
        synchronized (mSubLock)
        {
            mSubResolution = subResolution;
        }
    }

    /**
     * 获取当前设备通所支持的子流码流集合-返回克隆的对象
     *
     * @return 子码流分辨率集合
     */
    public Resolution[] getSubResolution()
    {
        synchronized (mSubLock)
        {
            return (mSubResolution == null) ? null : mSubResolution.clone();
        }
    }

    /**
     * 设置是否支持子码流
     *
     * @param isSupportSubStream 是否支持子码流
     */
    public void setSupportSubStream(boolean isSupportSubStream)
    {
        this.mIsSupportSub = isSupportSubStream;
    }

    public boolean isSupportSubStream()
    {
        return mIsSupportSub;
    }

    /**
     * 设置是否获取码流能力集成功
     *
     * @param isSuccess 是否成功
     */
    public void setGetAbilitySuccess(boolean isSuccess)
    {
        this.mIsGetAbilitySuccess = isSuccess;
    }

    /**
     * 是否成功获取到了码流能力集
     *
     * @return 是否已获取成功
     */
    public boolean isGetAbilitySuccess()
    {
        return mIsGetAbilitySuccess;
    }
}
