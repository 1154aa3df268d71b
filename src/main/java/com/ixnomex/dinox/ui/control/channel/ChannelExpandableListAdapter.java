/*
 * Feeds an ExpandableListView with one row per ShowGroupInfo and one row per child channel, both
 * inflated from the same channel_list_item layout. getGroupView and getChildView reuse a recycled
 * view when given one and then rebind every widget they touch, so each bind must reset visibility,
 * icons and color rather than rely on the inflated defaults. Each bound row gets two tags:
 * channel_type_key holds an ITEM_ENUM kind and channel_item_data_key holds the backing group or
 * child object. Only group rows forward checkbox taps, through the listener set with
 * setOnListItemCheckBoxClickListener.
 */
package com.ixnomex.dinox.ui.control.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.ChannelListConstant;
import com.ixnomex.dinox.ui.component.CheckBoxImageView;
import com.ixnomex.dinox.ui.control.channel.favorite.ShowFavoriteInfo;
import com.ixnomex.dinox.ui.control.channel.favorite.ShowFavoriteItemInfo;

import java.util.List;

public class ChannelExpandableListAdapter extends BaseExpandableListAdapter {
    public static final String TAG = "LiveViewChannelExpandableListAdapter";
    /**
     * Held by reference, not copied. Every count and lookup below indexes into it, so positions
     * coming from the list view must match its current contents.
     */
    private List<ShowGroupInfo> mGroupList; // 数据组列表
    private Context mContext; // 上下文
    private LayoutInflater mLayoutInflater;
    private OnListItemCheckBoxClickListener mCheckBoxListener; // CheckBox点击事件监听器
    /**
     * Set only in the constructor. When true, every bound group and child row hides its checkbox
     * with GONE.
     */
    private boolean mIsSingleChannelSelected;

    /**
     * 构造方法.
     */
    public ChannelExpandableListAdapter(Context context, List<ShowGroupInfo> groupListData,
                                        boolean isSingleChannelSelected) {
        mContext = context;
        mGroupList = groupListData;
        mIsSingleChannelSelected = isSingleChannelSelected;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * setOnListItemCheckBoxClickListener. 设置CheckBox点击事件监听器.
     */
    public void setOnListItemCheckBoxClickListener(OnListItemCheckBoxClickListener listener) {
        // May stay null; the group-row click handler checks for null, so without a listener a tap
        // does nothing.
        mCheckBoxListener = listener;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions inside one group, so the same id repeats across groups;
        // hasStableIds returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            // Inflated without a parent, so the layout params of the XML root are not resolved
            // against the list.
            v = mLayoutInflater.inflate(R.layout.channel_list_item, null);
        }
        // Group and child rows share one layout, so a recycled view may have last shown a group;
        // bindChildView therefore resets the background, fold arrow and divider.
        bindChildView(v, groupPosition, childPosition, isLastChild);
        return v;
    }

    private void bindChildView(View v, int groupPosition, int childPosition, boolean isLastChild) {
        // 设置“ChannelListItem”项背景颜色
        int bgColor = mContext.getResources().getColor(R.color.bg_common_color);
        // Child rows use bg_common_color while group rows are set to white, so the color must be
        // applied on every bind.
        v.setBackgroundColor(bgColor);
        // 获取当前显示项数据信息
        ShowGroupInfo groupData = mGroupList.get(groupPosition);
        final BaseShowChildInfo childData = groupData.getChild().get(childPosition);
        // 设置“ChannelListItem_FoldUnfold”项图标:折叠/展开图标
        ImageView ivFoldUnfold = (ImageView) v.findViewById(R.id.channel_fold_unfold_imageview);
        // Children never expand, so the fold arrow is hidden with INVISIBLE, which still keeps its
        // space in the layout.
        ivFoldUnfold.setVisibility(View.INVISIBLE);

        ImageView listicon = (ImageView) v.findViewById(R.id.channel_listitem_icon);
        // Under a device group the online state comes from the device, so every channel of an
        // offline device shows list_channel_dis. Under a favorites group each child's own isOnLine
        // decides.
        if (groupData instanceof BaseShowDeviceInfo) {
            if (((BaseShowDeviceInfo) groupData).isOnLine()) {
                listicon.setBackgroundResource(R.drawable.list_channel);
            } else {
                listicon.setBackgroundResource(R.drawable.list_channel_dis);
            }
        } else if (groupData instanceof ShowFavoriteInfo) {
            if (childData.isOnLine()) {
                listicon.setBackgroundResource(R.drawable.list_channel);
            } else {
                listicon.setBackgroundResource(R.drawable.list_channel_dis);
            }
        }

        //设置设备名称
        TextView deviceName = (TextView) v.findViewById(R.id.channel_listitem_text_0);
        deviceName.setText(childData.getName());
        // 设置“ChannelListItem_State”项图标:CheckBox图标
        CheckBoxImageView checkBoxImageView = (CheckBoxImageView) v
                .findViewById(R.id.channel_listitem_state_imageview);
        // Not clickable, so the checkbox only shows state; the row itself takes child clicks,
        // since isChildSelectable returns true.
        checkBoxImageView.setClickable(false);
        if (mIsSingleChannelSelected) {
            checkBoxImageView.setVisibility(View.GONE);
        }
        // A child has only two states, ALL or NO; SOME is used only for group rows.
        if (childData.isItemSelected()) {
            checkBoxImageView.setCheckBoxType(CheckBoxImageView.ALL);
        } else {
            checkBoxImageView.setCheckBoxType(CheckBoxImageView.NO);
        }
        // 设置“ChannelListItem_Content”项文字:文字内容
        TextView channelName = (TextView) v.findViewById(R.id.channel_listitem_text_1);
        // A favorite child shows a second text line with its channel name and is tagged
        // FAVORITE_ITEM. Every other child class hides that line and is tagged CHANNEL_LOCAL.
        if (childData instanceof ShowFavoriteItemInfo) {
            v.setTag(R.id.channel_type_key, ChannelListConstant.ITEM_ENUM.FAVORITE_ITEM);
            ShowFavoriteItemInfo showInfo = (ShowFavoriteItemInfo) childData;
            channelName.setVisibility(View.VISIBLE);
            channelName.setText(showInfo.getChannelName());
        } else {
            v.setTag(R.id.channel_type_key, ChannelListConstant.ITEM_ENUM.CHANNEL_LOCAL);
            channelName.setVisibility(View.GONE);
        }

        // 设置“ChannelListGroup_Divider”项图标:分割线图标
        TextView tvDivider = (TextView) v.findViewById(R.id.channel_list_group_divider);
        // Dividers are drawn only under collapsed groups, never under a child row.
        tvDivider.setVisibility(View.GONE);

        // 设置通道数据
        v.setTag(R.id.channel_item_data_key, childData);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses getChildSize, which reports 0 for a null child list, whereas getChild and
        // bindChildView index the list directly.
        return mGroupList.get(groupPosition).getChildSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they shift whenever mGroupList changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.channel_list_item, null);
        }

        bindGroupView(groupPosition, v, isExpanded, mGroupList.get(groupPosition));

        return v;
    }

    private void bindGroupView(final int groupPosition, View v, boolean isExpanded, final ShowGroupInfo groupData) {
        v.setBackgroundColor(Color.WHITE);
        ImageView ivFoldUnfold;
        // A device group with exactly one channel gets no fold arrow, while favorites groups
        // always show it. For example, a local device with 4 channels shows list_put_away while
        // collapsed and list_put_open while expanded. The DEVICE_LOCAL and DEVICE_EZVIZ branches
        // below apply the same rule again.
        if (1 == groupData.getChildSize() && groupData instanceof BaseShowDeviceInfo) {
            ivFoldUnfold = (ImageView) v.findViewById(R.id.channel_fold_unfold_imageview);
            ivFoldUnfold.setVisibility(View.INVISIBLE);
        } else {
            ivFoldUnfold = (ImageView) v.findViewById(R.id.channel_fold_unfold_imageview);
            ivFoldUnfold.setVisibility(View.VISIBLE);

            if (isExpanded) {
                ivFoldUnfold.setBackgroundResource(R.drawable.list_put_open);
            } else {
                ivFoldUnfold.setBackgroundResource(R.drawable.list_put_away);
            }
        }

        ImageView listicon = (ImageView) v.findViewById(R.id.channel_listitem_icon);
        ivFoldUnfold = (ImageView) v.findViewById(R.id.channel_fold_unfold_imageview);
        final CheckBoxImageView checkBoxImageView = (CheckBoxImageView) v
                .findViewById(R.id.channel_listitem_state_imageview);
        if (mIsSingleChannelSelected) {
            checkBoxImageView.setVisibility(View.GONE);
        }
        // The group type, not the Java class, picks the icon and the ITEM_ENUM tag. DEVICE_LOCAL
        // and DEVICE_EZVIZ groups are cast to BaseShowDeviceInfo, so a group of those types must
        // be a device group. A single-channel device gets a channel-style icon and a multi-channel
        // device gets an equipment icon, each with a _dis variant when offline.
        if (groupData.getGroupType() == ChannelListConstant.GROUPTYPE.FAVORITE) {
            v.setTag(R.id.channel_type_key, ChannelListConstant.ITEM_ENUM.FAVORITE);
            listicon.setBackgroundResource(R.drawable.list_collection_channel);
        } else if (groupData.getGroupType() == ChannelListConstant.GROUPTYPE.DEVICE_LOCAL) {
            v.setTag(R.id.channel_type_key, ChannelListConstant.ITEM_ENUM.DEVICE_LOCAL);
            BaseShowDeviceInfo localDeviceInfo = (BaseShowDeviceInfo) groupData;
            if (1 == groupData.getChildSize()) {
                ivFoldUnfold.setVisibility(View.INVISIBLE);
                if (localDeviceInfo.isOnLine()) {
                    listicon.setBackgroundResource(R.drawable.list_equipment_channel);
                } else {
                    listicon.setBackgroundResource(R.drawable.list_equipment_channel_dis);
                }
            } else {
                ivFoldUnfold.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    ivFoldUnfold.setBackgroundResource(R.drawable.list_put_open);
                } else {
                    ivFoldUnfold.setBackgroundResource(R.drawable.list_put_away);
                }
                if (localDeviceInfo.isOnLine()) {
                    listicon.setBackgroundResource(R.drawable.list_equipment);
                } else {
                    listicon.setBackgroundResource(R.drawable.list_equipment_dis);
                }
            }
        } else if (groupData.getGroupType() == ChannelListConstant.GROUPTYPE.DEVICE_EZVIZ) {
            v.setTag(R.id.channel_type_key, ChannelListConstant.ITEM_ENUM.DEVICE_EZVIZ);
            BaseShowDeviceInfo ezvizDeviceInfo = (BaseShowDeviceInfo) groupData;
            if (1 == groupData.getChildSize()) {
                ivFoldUnfold.setVisibility(View.INVISIBLE);
                if (ezvizDeviceInfo.isOnLine()) {
                    listicon.setBackgroundResource(R.drawable.list_network_equipment_channel);
                } else {
                    listicon.setBackgroundResource(R.drawable.list_network_equipment_channel_dis);
                }
            } else {
                ivFoldUnfold.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    ivFoldUnfold.setBackgroundResource(R.drawable.list_put_open);
                } else {
                    ivFoldUnfold.setBackgroundResource(R.drawable.list_put_away);
                }
                if (ezvizDeviceInfo.isOnLine()) {
                    listicon.setBackgroundResource(R.drawable.list_network_equipment);
                } else {
                    listicon.setBackgroundResource(R.drawable.list_network_equipment_dis);
                }
            }
        }

        //设置设备名称
        TextView deviceName = (TextView) v.findViewById(R.id.channel_listitem_text_0);
        deviceName.setText(groupData.getName());
        // The checkbox has three states: ALL when every child is selected, SOME when at least one
        // is, and NO otherwise. An empty group shows NO, because isAllSelected and
        // isHaveChannelSelected both return false for it.
        if (groupData.isAllSelected()) {
            checkBoxImageView.setCheckBoxType(CheckBoxImageView.ALL);
        } else {
            if (groupData.isHaveChannelSelected()) {
                checkBoxImageView.setCheckBoxType(CheckBoxImageView.SOME);
            } else {
                checkBoxImageView.setCheckBoxType(CheckBoxImageView.NO);
            }
        }

        // 设置“ChannelListItem_State”项图标点击事件:CheckBox图标点击事件
        LinearLayout checkLinearLayout = (LinearLayout) v.findViewById(R.id.channel_listitem_state_layout);
        // A new listener is set on each bind so that it captures this bind's groupPosition and
        // checkbox. It passes the state from before the tap, for example NO or SOME, and leaves it
        // to the listener to decide what to select. The first argument, true, marks the tap as a
        // group click.
        checkLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCheckBoxListener) {
                    mCheckBoxListener.onCheckBoxClick(true, groupPosition, checkBoxImageView.getCheckBoxType());
                }
            }
        });

        // 设置“ChannelListGroup_Divider”项图标:分割线图标
        TextView tvDivider = (TextView) v.findViewById(R.id.channel_list_group_divider);
        // The divider shows only under a collapsed group that is not the last one. For example,
        // with 3 groups all collapsed, groups 0 and 1 show it and group 2 does not.
        if (isExpanded) {
            tvDivider.setVisibility(View.GONE);
        } else {
            if (groupPosition == (this.getGroupCount() - 1)) {
                tvDivider.setVisibility(View.GONE);
            } else {
                tvDivider.setVisibility(View.VISIBLE);
            }
        }

        // 设置设备数据
        v.setTag(R.id.channel_item_data_key, groupData);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the group list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected and clicked.
        return true;
    }


}
