package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.ixnomex.dinox.ui.component.zoom.CustomRect;

/**
 * The video surface of a play window. Touches go to the gesture detector set on it. While a zoom
 * listener is set (digital zoom), a pinch scales and a one-finger drag moves the picture; each
 * change is reported as the original rectangle (the view, 0,0,w,h) and the rectangle the whole
 * picture is laid out in after zooming, which always covers the view. Without a zoom listener the
 * touches are left to the window group.
 */
public class CustomSurfaceView extends SurfaceView {

    public interface OnZoomListener {
        void onZoomChange(CustomRect oRect, CustomRect curRect);
    }

    /**
     * The greatest zoom is eight times the view size.
     */
    private static final float MAX_SCALE = 8f;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;

    private GestureDetector mGestureDetector;
    private OnZoomListener mOnZoomListener;

    /** Zoomed layout: scale and the picture's left/top offset (<= 0). */
    private float mScale = 1f;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    private int mMode = MODE_NONE;
    private float mLastX;
    private float mLastY;
    /**
     * The finger distance at the last pinch event. Each move scales by the ratio of the new
     * distance to this one.
     */
    private float mLastDistance;

    public CustomSurfaceView(Context context) {
        super(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGestureDetector(GestureDetector detector) {
        mGestureDetector = detector;
    }

    /** Setting or clearing the listener starts again from the unzoomed picture. */
    public void setOnZoomListener(OnZoomListener listener) {
        mOnZoomListener = listener;
        // No change is reported here. The listener gets its first rectangles only after the first
        // pinch or drag that changes something.
        mScale = 1f;
        mOffsetX = 0f;
        mOffsetY = 0f;
        mMode = MODE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // The detector sees every event, also while zooming.
            mGestureDetector.onTouchEvent(event);
        }
        if (mOnZoomListener == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mMode = MODE_DRAG;
            mLastX = event.getX();
            mLastY = event.getY();
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            // POINTER_DOWN fires for the second and each later finger. The pinch always uses
            // pointers 0 and 1.
            if (event.getPointerCount() >= 2) {
                mMode = MODE_PINCH;
                mLastDistance = distance(event);
                mLastX = (event.getX(0) + event.getX(1)) / 2;
                mLastY = (event.getY(0) + event.getY(1)) / 2;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mMode == MODE_PINCH && event.getPointerCount() >= 2) {
                float dist = distance(event);
                float midX = (event.getX(0) + event.getX(1)) / 2;
                float midY = (event.getY(0) + event.getY(1)) / 2;
                boolean changed = false;
                // A distance of 0, with both fingers on one point, would divide by zero, so the
                // scale is left alone.
                if (mLastDistance > 0 && dist > 0) {
                    changed = zoomBy(dist / mLastDistance, midX, midY);
                }
                // Moving the midpoint of the two fingers also pans while pinching.
                changed |= moveBy(midX - mLastX, midY - mLastY);
                mLastDistance = dist;
                mLastX = midX;
                mLastY = midY;
                if (changed) {
                    notifyZoomChange();
                }
            } else if (mMode == MODE_DRAG) {
                float x = event.getX();
                float y = event.getY();
                if (moveBy(x - mLastX, y - mLastY)) {
                    notifyZoomChange();
                }
                mLastX = x;
                mLastY = y;
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // The finger left on the view goes on dragging from where it is.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            mMode = MODE_DRAG;
            mLastX = event.getX(remaining);
            mLastY = event.getY(remaining);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mMode = MODE_NONE;
            break;

        default:
            break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Scales about the point (focusX, focusY) of the view, within 1..MAX_SCALE. */
    private boolean zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        if (newScale == mScale) {
            return false;
        }
        float ratio = newScale / mScale;
        // The point under the fingers stays in place. For example, with focus 100, offset 0 and
        // scale 1 going to 2, the offset becomes 100 - 100 * 2 = -100, and the picture point that
        // was at 100 is still at 100.
        mOffsetX = focusX - (focusX - mOffsetX) * ratio;
        mOffsetY = focusY - (focusY - mOffsetY) * ratio;
        mScale = newScale;
        clampOffsets();
        return true;
    }

    private boolean moveBy(float dx, float dy) {
        float oldX = mOffsetX;
        float oldY = mOffsetY;
        mOffsetX += dx;
        mOffsetY += dy;
        clampOffsets();
        // Returns false when clamping undoes the whole move, for example at scale 1, so nothing is
        // reported.
        return oldX != mOffsetX || oldY != mOffsetY;
    }

    /** The zoomed picture must cover the whole view: offset between size - size * scale and 0. */
    private void clampOffsets() {
        // For example, width 400 at scale 2 gives minX = -400. At scale 1 the range is just 0, so
        // the picture cannot move.
        float minX = getWidth() - getWidth() * mScale;
        float minY = getHeight() - getHeight() * mScale;
        mOffsetX = Math.max(minX, Math.min(0f, mOffsetX));
        mOffsetY = Math.max(minY, Math.min(0f, mOffsetY));
    }

    private void notifyZoomChange() {
        if (mOnZoomListener == null) {
            return;
        }
        CustomRect original = new CustomRect(0, 0, getWidth(), getHeight());
        // For example, offset -100, width 400 and scale 2 give left -100 and right 700.
        CustomRect current = new CustomRect(mOffsetX, mOffsetY,
                mOffsetX + getWidth() * mScale, mOffsetY + getHeight() * mScale);
        mOnZoomListener.onZoomChange(original, current);
    }
}
