package com.ixnomex.dinox.ui.control.main;

/**
 * One row of the side menu: title, icon and whether it is the current page.
 */
public class MenuItemData {

    private String mTitle;
    /**
     * An int id of the icon; setIcon changes it after construction.
     */
    private int mIcon;
    /**
     * The title is fixed; only the icon and this flag can change.
     */
    private boolean mIsSelected;

    public MenuItemData(String title, int icon, boolean isSelected) {
        mTitle = title;
        mIcon = icon;
        mIsSelected = isSelected;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
