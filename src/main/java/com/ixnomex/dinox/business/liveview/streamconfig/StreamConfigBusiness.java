/*
 * Keeps the stream ability, stream type and encoding parameters of local channels in step with the
 * recorder, through a StreamConfig built from the device's login id and the channel number. A
 * channel's StreamConfig is created and destroyed by a count, and mConfigChannels lists the
 * channels that hold one, so destroyAllChannelStreamConfig can drop them all. getAbility must
 * succeed before getStreamParameter, which fills the channel's ChannelCompress; setStreamParameter
 * sends that compress back. Every public method synchronizes on the single instance, so calls from
 * several threads run one at a time. Failures leave their code in ErrorsManager.
 */
package com.ixnomex.dinox.business.liveview.streamconfig;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.interfaces.IStreamConfigBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.ChannelAbility;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

import java.util.ArrayList;

/**
 * Stream ability and parameters of the local channels, through one StreamConfig per channel while
 * it is played.
 */
public class StreamConfigBusiness implements IStreamConfigBusiness {

    private static StreamConfigBusiness mSingleton = null;

    /**
     * Channels that hold a StreamConfig.
     */
    private final ArrayList<LocalChannel> mConfigChannels = new ArrayList<LocalChannel>();

    private StreamConfigBusiness() {
    }

    /**
     * Made lazily on first use; the synchronized method keeps two threads from creating two
     * instances.
     */
    public synchronized static StreamConfigBusiness getInstance() {
        if (null == mSingleton) {
            mSingleton = new StreamConfigBusiness();
        }
        return mSingleton;
    }

    /**
     * Asked of the recorder once per channel; a sub stream marked unsupported stays so.
     */
    @Override
    public synchronized boolean getAbility(LocalDevice mDevice, LocalChannel mChannel) {
        ChannelAbility ability = mChannel.getChannelAbility();
        // A result fetched once is reused, so the recorder is asked again only after a failure.
        if (ability.isGetAbilitySuccess()) {
            return true;
        }
        StreamConfig config = mChannel.getStreamConfig();
        // A channel that is not being played gets a temporary StreamConfig, which is not stored on
        // it.
        if (null == config) {
            config = new StreamConfig(mDevice.getUserID(), mChannel.getChannelNo());
        }
        if (!config.GetAbility()) {
            // The success flag stays false, so the next call asks the recorder again.
            ErrorsManager.getInstance().setLastError(config.GetLastError());
            return false;
        }
        ability.setMainResolution(config.GetResolutions(DeviceConstant.MAINSTREAM));
        ability.setSubResolution(config.GetResolutions(DeviceConstant.SUBSTREAM));
        // Support for the sub stream can only be switched off here, never on: it stays only if it
        // was already set and the recorder lists sub stream resolutions.
        ability.setSupportSubStream(ability.isSupportSubStream() && null != config.GetResolutions(DeviceConstant.SUBSTREAM));
        ability.setGetAbilitySuccess(true);
        return true;
    }

    /**
     * A new StreamConfig for the device's present login; counted, so that destroy releases it
     * with the last user.
     */
    @Override
    public synchronized void createChannelStreamConfig(LocalDevice mDevice, LocalChannel mChannel) {
        // Each call replaces the channel's StreamConfig with a new one for the current login, and
        // the count records one more user.
        mChannel.setStreamConfig(new StreamConfig(mDevice.getUserID(), mChannel.getChannelNo()));
        mChannel.addConfigCount();
        // The list holds each channel once, however many times it is created.
        if (!mConfigChannels.contains(mChannel)) {
            mConfigChannels.add(mChannel);
        }
    }

    @Override
    public synchronized void destroyChannelStreamConfig(LocalChannel mChannel) {
        // The config is dropped only when subConfigCount answers 0, so earlier destroys leave it
        // in place for the remaining users.
        if (0 == mChannel.subConfigCount()) {
            mChannel.setStreamConfig(null);
            mConfigChannels.remove(mChannel);
        }
    }

    @Override
    public synchronized void destroyAllChannelStreamConfig() {
        for (LocalChannel channel : mConfigChannels) {
            int count;
            // Calls subConfigCount until it answers 0 or less, whatever count the channel held.
            do {
                count = channel.subConfigCount();
            } while (count > 0);
            channel.setStreamConfig(null);
        }
        mConfigChannels.clear();
    }

    @Override
    public synchronized void setNotSupportSubStream(LocalChannel mChannel) {
        mChannel.getChannelAbility().setSupportSubStream(false);
    }

    /**
     * Reads the parameters in use from the recorder into the channel's ChannelCompress; needs
     * the channel's ability.
     */
    @Override
    public synchronized boolean getStreamParameter(LocalChannel mChannel) {
        StreamConfig config = mChannel.getStreamConfig();
        ChannelAbility ability = mChannel.getChannelAbility();
        if (null == config || !ability.isGetAbilitySuccess()) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        StreamPara para = new StreamPara();
        if (!config.GetStreamPara(para)) {
            // Marks the compress as not fetched, so it is not taken for the recorder's values.
            mChannel.getChannelCompress().setGetCompressSucc(false);
            ErrorsManager.getInstance().setLastError(config.GetLastError());
            return false;
        }
        mChannel.getChannelCompress().valued(para, ability);
        mChannel.getChannelCompress().setGetCompressSucc(true);
        return true;
    }

    /**
     * The stream the channel plays (0 main, 1 sub), kept in the database.
     */
    @Override
    public synchronized boolean switchStreamType(LocalChannel mChannel, int streamType) {
        if (DeviceConstant.SUBSTREAM == streamType && !mChannel.getChannelAbility().isSupportSubStream()) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_UNSUPPORT_CODE);
            return false;
        }
        // The type is set before the database write and restored if the write fails, so memory and
        // the database keep the same value.
        int oldStreamType = mChannel.getStreamType();
        mChannel.setStreamType(streamType);
        if (!LocalDeviceManager.getInstance().updateChannel(mChannel)) {
            mChannel.setStreamType(oldStreamType);
            return false;
        }
        return true;
    }

    /**
     * Sends the parameters held in the channel's ChannelCompress to the recorder; on success the
     * compress shows them, on failure it keeps its previous resolution, frame rate and bitrate.
     */
    @Override
    public synchronized boolean setStreamParameter(LocalChannel mChannel) {
        StreamConfig config = mChannel.getStreamConfig();
        StreamPara para = mChannel.getChannelCompress().getParam();
        if (null == config || null == para) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }
        if (!config.SetStreamPara(para)) {
            ErrorsManager.getInstance().setLastError(config.GetLastError());
            return false;
        }
        // The compress is rebuilt from the sent parameters and the channel's ability, and then
        // shows what the recorder accepted.
        mChannel.getChannelCompress().valued(para, mChannel.getChannelAbility());
        return true;
    }
}
