package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The side menu pane: the support library's SlidingPaneLayout under the name the layouts and
 * MenuControl use. Its nested PanelSlideListener and LayoutParams are inherited member types, so
 * SlidingPaneLayout.PanelSlideListener and SlidingPaneLayout.LayoutParams name the library's.
 */
public class SlidingPaneLayout extends android.support.v4.widget.SlidingPaneLayout {

    /**
     * Only the three view constructors are passed on, which is what inflating from a layout needs.
     */
    public SlidingPaneLayout(Context context) {
        super(context);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
