/*
 * Wraps a PTZControl.OnPickerFinishedListener in a wheel scrolling listener: the start of a turn
 * is dropped, and the end of each turn is passed on with no arguments.
 */
package com.ixnomex.dinox.ui.component.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnomex.dinox.ui.control.liveview.PTZControl;

/**
 * The PTZ preset digit wheel: a WheelView whose listener is told only that a turn has ended.
 */
public class NumberPicker extends WheelView {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call adds a new wrapper, so registering the same listener twice makes it hear every end
     * twice.
     */
    public void addScrollingListener(final PTZControl.OnPickerFinishedListener listener) {
        addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                listener.onScrollingFinished();
            }
        });
    }
}
