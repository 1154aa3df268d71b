package com.ixnomex.dinox.ui.control.channel.favorite;

import com.ixnomex.dinox.ui.control.channel.BaseShowChildInfo;

/**
 * 显示收藏夹中的每项数据
 */
public class ShowFavoriteItemInfo extends BaseShowChildInfo {
    private long mFavoriteID;                               // 收藏夹ID
    private String mChannelName = "";                       // 通道名

    /**
     * One channel entry inside a favorite; favoriteID links it back to the owning
     * ShowFavoriteInfo.
     */
    public ShowFavoriteItemInfo(int deviceType, String serial, long favoriteID,
            long deviceDBId, int channelType, int channelNo, String deviceName, String channelName, boolean isOnLine) {
        super(deviceType, serial, deviceDBId, channelType, channelNo, deviceName, isOnLine);
        
        mFavoriteID = favoriteID;
        // Stored as given, so a null channelName replaces the empty-string default.
        mChannelName = channelName;
    }

    /**
     * The channel name is the only field that can change after construction; the favorite ID is
     * fixed.
     */
    public void setChannelName(String channelName){
        mChannelName = channelName;
    }
    
    /**
     * 获取通道名
     * @return
     */
    public String getChannelName(){
        return mChannelName;
    }
    
    /**
     * 获取收藏夹ID
     * @return
     */
    public long getFavoriteID(){
        return mFavoriteID;
    }
}
