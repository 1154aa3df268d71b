package com.ixnomex.dinox.entity;

/**
 * A local capture (picture) or recording (video) with its thumbnail; date is yyyy-MM-dd.
 */
public class Image {

    public enum ImageType {
        PICTURE,
        VIDEO
    }

    private ImageType mType;
    private String mName;
    private String mImagePath;
    private String mThumbnailPath;
    /**
     * The key of this image's group in ImagesManager.
     */
    private String mDate;
    private long mTime;
    /**
     * Used by ImagesManager.deleteSelectedImages. loadLocalImages makes new objects, so the
     * selection is lost there.
     */
    private boolean mIsSelected = false;

    public Image(ImageType type, String name, String imagePath, String thumbnailPath,
            String date, long time) {
        mType = type;
        mName = name;
        mImagePath = imagePath;
        mThumbnailPath = thumbnailPath;
        mDate = date;
        mTime = time;
    }

    public ImageType getType() {
        return mType;
    }

    /**
     * The file name with its extension.
     */
    public String getName() {
        return mName;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Last-modified time of the file, in milliseconds.
     */
    public long getTime() {
        return mTime;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
