/*
 * Describes one list group: a name, a type that the adapter uses to choose icons and tags, and the
 * child rows whose selected flags set the group's checkbox state.
 */
package com.ixnomex.dinox.ui.control.channel;

import com.ixnomex.dinox.base.constant.ChannelListConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * ShowGroupInfo.
 */
public class ShowGroupInfo {

    private String mGroupItemName;
    /**
     * Held by reference and may be null. getChildSize and both selection checks treat null as
     * empty, but getChild returns it as is.
     */
    private ArrayList<BaseShowChildInfo> mChildArrayList = null;
    private ChannelListConstant.GROUPTYPE mGroupType = ChannelListConstant.GROUPTYPE.DEVICE_LOCAL;// 分组类型


    public ShowGroupInfo(String name, ArrayList<BaseShowChildInfo> al, ChannelListConstant.GROUPTYPE type) {
        mGroupItemName = name;
        mChildArrayList = al;
        mGroupType = type;
    }

    public String getName() {
        return mGroupItemName;
    }

    public int getChildSize() {
        return (mChildArrayList == null) ? 0 : mChildArrayList.size();
    }

    public List<BaseShowChildInfo> getChild() {
        return mChildArrayList;
    }

    public void setGroupType(ChannelListConstant.GROUPTYPE type) {
        mGroupType = type;
    }

    public ChannelListConstant.GROUPTYPE getGroupType() {
        return mGroupType;
    }

    public boolean isHaveChannelSelected() {
        boolean isHave = false;

        if (mChildArrayList == null || mChildArrayList.size() < 1) {
            return isHave;
        }

        for (BaseShowChildInfo child : mChildArrayList) {
            if (child.isItemSelected()) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    /**
     * An empty or null list gives false, so an empty group never shows as all selected. For
     * example, children selected true and false give false here, while isHaveChannelSelected gives
     * true.
     */
    public boolean isAllSelected() {
        boolean isAllSelected = true;
        if (mChildArrayList == null || mChildArrayList.size() < 1) {
            return false;
        }
        for (BaseShowChildInfo child : mChildArrayList) {
            if (!child.isItemSelected()) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }

}
