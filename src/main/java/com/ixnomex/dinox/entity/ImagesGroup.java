/*
 * Holds one date-labelled group of images. The constructor keeps the given list itself, not a
 * copy, so getGroupSize reflects later changes to it and throws if the list is null.
 */
package com.ixnomex.dinox.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表分组对象
 */
public class ImagesGroup {

    private String mDateInfo;
    private List<Image> mThumbnailList;

    public ImagesGroup(String dateInfo, List<Image> thumbnailList) {
        mDateInfo = dateInfo;
        mThumbnailList = thumbnailList;
    }

    public String getDateInfo() {
        return mDateInfo;
    }

    public List<Image> getThumbnailList() {
        return mThumbnailList;
    }

    /**
     * Each call builds a new one-element list whose only entry is a plain placeholder Object, so
     * the result always has size 1, whatever the group holds.
     */
    public List<Object> getChildList() {
        List<Object> list = new ArrayList<Object>();
        Object obj = new Object();
        list.add(obj);
        return list;
    }

    public int getGroupSize() {
        return mThumbnailList.size();
    }
}
