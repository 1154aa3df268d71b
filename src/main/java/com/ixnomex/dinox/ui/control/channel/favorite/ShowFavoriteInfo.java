/*
 * Groups a favorite's channel entries for display. It adds the favorite's numeric ID to the name,
 * child list and group type that ShowGroupInfo handles. The ID is set once in the constructor and
 * only read afterwards.
 */
package com.ixnomex.dinox.ui.control.channel.favorite;

import com.ixnomex.dinox.base.constant.ChannelListConstant;
import com.ixnomex.dinox.ui.control.channel.BaseShowChildInfo;
import com.ixnomex.dinox.ui.control.channel.ShowGroupInfo;

import java.util.ArrayList;

/**
 * 显示收藏夹
 */
public class ShowFavoriteInfo extends ShowGroupInfo{
    private long mFavoriteID = 0;                                      // 收藏夹ID
    
    public ShowFavoriteInfo(long nFavoriteID, String sFavoriteName, ArrayList<BaseShowChildInfo> childList, ChannelListConstant.GROUPTYPE groupType) {
        super(sFavoriteName, childList, groupType);
        
        mFavoriteID = nFavoriteID;
    }
    
    /**
     * 获取收藏夹ID
     * @return
     */
    public long getFavoriteID(){
        return mFavoriteID;
    }

}
