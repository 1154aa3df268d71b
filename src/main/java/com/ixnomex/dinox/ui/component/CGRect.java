/*
 * Keeps four int edges with plain getters and setters and no checks; width and height are not
 * stored, so a caller derives them, for example right 300 minus left 100 gives 200.
 */
package com.ixnomex.dinox.ui.component;

/**
 * A window's rectangle in screen coordinates (pixels).
 */
public class CGRect {
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    /**
     * All four edges stay 0, an empty rectangle at the origin.
     */
    public CGRect() {
    }

    /**
     * Nothing orders the edges, so left may exceed right.
     */
    public CGRect(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        mTop = top;
    }

    public int getRight() {
        return mRight;
    }

    public void setRight(int right) {
        mRight = right;
    }

    public int getBottom() {
        return mBottom;
    }

    public void setBottom(int bottom) {
        mBottom = bottom;
    }
}
