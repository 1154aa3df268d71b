package com.ixnomex.dinox.ui.component.zoom;

/**
 * A rectangle of the digital zoom, in the surface view's coordinates (pixels).
 */
public class CustomRect {
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    public CustomRect(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getTop() {
        return mTop;
    }

    public float getRight() {
        return mRight;
    }

    public float getBottom() {
        return mBottom;
    }
}
