/*
 * Passes each size change on to one optional listener once the frame layout has taken its new
 * size; without a listener it behaves as a plain FrameLayout.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The fragment container; it tells its listener when its size changes (rotation, soft keyboard).
 */
public class MyFrameLayout extends FrameLayout {

    public interface OnSizeChangedListener {
        /**
         * On the first layout after the view joins the hierarchy, oldw and oldh are 0.
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener mOnSizeChangedListener;

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept: a new one replaces the former, and null stops the forwarding.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
