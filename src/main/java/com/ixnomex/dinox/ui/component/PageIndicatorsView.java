/*
 * A row of page indicator items in which the mItems list and the child views are kept in the same
 * order. It supports either one selected index, with an optional 1-based page number on that item,
 * or a multi-select mode where items are flagged independently. The constructor reads selection,
 * count, mode and drawable from the PageIndicator styled attributes. setItemCount grows or shrinks
 * the row at its end, and switching mode clears every selection.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorsView extends LinearLayout {

    private List<PageItemLayout> mItems;
    /**
     * Background resource for item frames, or -1 when none has been set; createItem applies it to
     * newly added items.
     */
    private int mItemDrawableRes = -1;
    
    /**
     * -1 when nothing is selected, and reset to -1 whenever the mode changes.
     */
    private int mSelectIndex = -1;
    private boolean mMultiSelectable;
    
    private boolean mIsShowPageNumber = false;

    public PageIndicatorsView(Context context) {
        this(context, null);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        // Wraps the context with the indicator style and passes the same style as defStyle, so the
        // attributes resolve against it.
        this(new ContextThemeWrapper(context, R.style.pageindicators_style), attrs, R.style.pageindicators_style);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        
        mItems = new ArrayList<PageItemLayout>();
        
        context.getTheme().applyStyle(R.style.pageindicators_style, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator, defStyle, 0);
        // Index 0 is read as the selected index, 1 as the count, 2 as multi-select and 3 as the
        // drawable, by their position in the styleable array.
        int selected = typedArray.getInteger(0, 0);
        boolean multi = typedArray.getBoolean(2, false);
        int count = typedArray.getInteger(1, 0);
        Drawable drawable = typedArray.getDrawable(3);
        typedArray.recycle();

        setMultiSelectable(multi);
        setItemCount(count);
        // The drawable from attributes is applied to the items just created; without one, the
        // layout's own background is kept. Items made later by setItemCount use only mItemDrawableRes.
        if (drawable != null) {
            setItemDrawable(drawable);
        }
        // A single selected index applies only outside multi-select mode.
        if (!multi) {
            setSelectIndex(selected);
        }
    }

    public void setItemDrawable(int resId) {
        mItemDrawableRes = resId;
        for (PageItemLayout image : mItems) {
            RelativeLayout item = (RelativeLayout) image.findViewById(R.id.liveview_pageindicator_item_layout);
            item.setBackgroundResource(resId);
        }
    }

    private void setItemDrawable(Drawable drawable) {
        for (PageItemLayout image : mItems) {
            RelativeLayout item = (RelativeLayout) image.findViewById(R.id.liveview_pageindicator_item_layout);
            item.setBackgroundDrawable(drawable);
        }
    }

    public boolean isMultiSelectable() {
        return mMultiSelectable;
    }

    /**
     * Passing the current value is a no-op; a real change deselects every item and resets the
     * index.
     */
    public void setMultiSelectable(boolean multi) {
        if (multi != mMultiSelectable) {
            for (PageItemLayout image : mItems) {
                image.setSelected(false);
            }
            mSelectIndex = -1;
            mMultiSelectable = multi;
        }
    }

    public int getTotalPage() {
        return mItems.size();
    }
    
    public void setItemCount(int count) throws IllegalArgumentException {
        if (count < 0) {
            throw new IllegalArgumentException("count cannot be smaller than zero");
        }

        int lastCount = mItems.size();
        // Example: going from 3 to 5 items appends items 3 and 4; going from 5 to 2 removes items
        // 4, 3 and 2, iterating downward so the remaining indices stay valid.
        if (count > lastCount) {
            // increase item
            for (int i = lastCount; i < count; i++) {
                PageItemLayout item = createItem();
                mItems.add(item);
                addView(item);
            }
            
        } else if (count < lastCount) {
            // decrease item
            for (int i = lastCount - 1; i >= count; i--) {
                PageItemLayout item = mItems.get(i);
                mItems.remove(i);
                removeView(item);
            }
        }
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    /**
     * Any out-of-range index, negatives included, clears the selection instead of throwing. Every
     * item's page text is hidden first, so at most one number shows, for example "1" for index 0.
     */
    public void setSelectIndex(int selectIndex) throws IllegalStateException {
        if (mMultiSelectable) {
            throw new IllegalStateException("cannot get select index under multi-select mode");
        }

        int count = mItems.size();
        if (selectIndex < 0 || selectIndex >= count) {
            selectIndex = -1;
        }

        for (PageItemLayout image : mItems) {
            image.setSelected(false);
            ((TextView)image.findViewById(R.id.liveview_pageindicator_item_text)).setVisibility(View.GONE);
        }
        if (selectIndex >= 0) {
            PageItemLayout item = mItems.get(selectIndex);
            item.setSelected(true);
            if (isShowPageNumber()) {
            	TextView pageNumberText = (TextView) item.findViewById(R.id.liveview_pageindicator_item_text);
            	pageNumberText.setVisibility(View.VISIBLE);
                pageNumberText.setText(selectIndex + 1 + "");
            }
        }
        mSelectIndex = selectIndex;
    }

    /**
     * Returns false for an index outside the current item count.
     */
    public boolean isSelected(int selectIndex) {
        int count = mItems.size();

        boolean isSelect = false;

        if (selectIndex >= 0 && selectIndex < count) {
            PageItemLayout item = mItems.get(selectIndex);
            isSelect = item.isSelected();
        }

        return isSelect;
    }

    /**
     * Only allowed in multi-select mode; an index outside the item count is silently ignored.
     */
    public void setSelected(int selectIndex, boolean selected) throws IllegalStateException {
        if (!mMultiSelectable) {
            throw new IllegalStateException("cannot invoke " + "setSelect(int, boolean) under multi-select mode, use "
            		+ "setSelectIndex(int) instead");
        }

        int count = mItems.size();
        if (selectIndex >= 0 && selectIndex < count) {
            PageItemLayout item = mItems.get(selectIndex);
            item.setSelected(selected);
        }
    }

    /**
     * Only clears the selected flags; mSelectIndex and any visible page number are left unchanged.
     */
    public void clear() {
        int count = mItems.size();
        for (int selectIndex = 0; selectIndex < count; selectIndex++) {
            PageItemLayout item = mItems.get(selectIndex);
            item.setSelected(false);
        }
    }

    private PageItemLayout createItem() {
        PageItemLayout item = new PageItemLayout(super.getContext());
        RelativeLayout frame = (RelativeLayout)item.findViewById(R.id.liveview_pageindicator_item_layout);
        if (-1 != mItemDrawableRes) {
        	frame.setBackgroundResource(mItemDrawableRes);
        }
        return  item;
    }
    
    /**
     * Takes effect on the next setSelectIndex call; a page number that is already shown is not
     * updated.
     */
    public void setIsShowPageNumber(boolean isShow) {
    	mIsShowPageNumber = isShow;
    }
    
    public boolean isShowPageNumber() {
    	return mIsShowPageNumber;
    }
}
