/*
 * Holds one group row of the custom-quality list: its display name, the current value's name, its
 * kind (stream, resolution, frame rate or bitrate), its child options and a selected index. The
 * constructor stores the passed child list itself, replacing the default empty list, so a null
 * argument makes getChild return null.
 */
package com.ixnomex.dinox.ui.control.liveview.quality;

import java.util.ArrayList;

/**
 * 
 * 清晰度控件自定义ExpandableListView组信息
 *
 */
public class QualityGroupInfo {
	private String mName = "";
	private String mValueName = "";
	/**
	 * -1 means nothing is chosen until setSelectedIndex is called; nothing here keeps it in step
	 * with the children's own selected flags.
	 */
	private int mSelectedIndex = -1;
	private ArrayList<QualityChildInfo> mChildList = new ArrayList<QualityChildInfo>();
	private QualityGroupTypeEnum mGroupType = null;
	public QualityGroupInfo(String groupName, String valueName, QualityGroupTypeEnum type, ArrayList<QualityChildInfo> childList) {
		mName = groupName;
		mGroupType = type;
		mChildList = childList;
		mValueName = valueName;
	}
	
	public QualityGroupTypeEnum getGroupType() {
		return mGroupType;
	}
	
	public void setGroupName(String name) {
		mName = name;
	}

	public String getGroupName() {
		return mName;
	}
	
	public void setValueName(String name) {
		mValueName = name;
	}

	public String getValueName() {
		return mValueName;
	}
	
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	/**
	 * Returns the live internal list, so adding or removing entries changes what the adapter
	 * shows.
	 */
	public ArrayList<QualityChildInfo> getChild() {
		return this.mChildList;
	}
	
	public enum QualityGroupTypeEnum{
		STREAM, RESOLUTION, FRAMERATE, BITRATE, 
	}
}
