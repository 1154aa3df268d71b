/*
 * Holds one selectable value inside a quality group: its index (a stream constant or a
 * stream-config index), its display name, the type of group it belongs to, and a selected flag.
 * createListData sets the flag on the child that matches the current setting, and the child's name
 * becomes the group's value text.
 */
package com.ixnomex.dinox.ui.control.liveview.quality;

public class QualityChildInfo {
    
    private int mValueIndex = -1;
    private boolean mIsSelected = false;
    private String mValueName;
    private QualityGroupInfo.QualityGroupTypeEnum mGroupType;

    
    public QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum parentType,int index,String name){
        mGroupType = parentType;
        mValueIndex = index;
        mValueName = name;
    }
    
    /**
     * Set selected item
     * @param isSelected 
     */
    public void setSelected(boolean isSelected){
        mIsSelected = isSelected;
    }
    
    public boolean isSelected(){
        return mIsSelected;
    }
    
    public void setValueIndex(int index){
        mValueIndex = index;
    }
    
    public int getValueIndex(){
        return mValueIndex;
    }
    
    public void setValueName(String name){
        mValueName = name;
    }
    
    public String getValueName(){
        return mValueName;
    }
    
    public QualityGroupInfo.QualityGroupTypeEnum getGroupType(){
        return mGroupType;
    }

}
