/*
 * Checks TimeBar's linear mapping between instants and x positions, and the time a drag reports. A
 * bar 720 px wide is centred on the fixed instant NOON, and both directions of the mapping are
 * compared against hand-worked numbers. Synthetic down, move and up events then show that a drag
 * reports a time through the callback while a one-pixel move reports none. The callback writes
 * mPicked, which the test reads.
 */
package com.ixnomex.dinox.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The time bar's mapping between times and positions, and the time a drag picks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeBarTest {

    /**
     * Milliseconds; NOON is a fixed instant, so results do not depend on the clock.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long NOON = 1700000000000L;

    private Calendar mPicked;

    @Test
    public void mapsTwoHoursAcrossTheWidthAroundTheCurrentTime() {
        TimeBar bar = bar();
        // Two hours over 720 px is 0.1 px per second, with the current time at the centre, 360.
        assertEquals(360f, bar.timeToX(NOON), 0.01f);
        assertEquals(720f, bar.timeToX(NOON + HOUR), 0.01f);
        assertEquals(0f, bar.timeToX(NOON - HOUR), 0.01f);
        assertEquals(NOON - HOUR, bar.xToTime(0));
        // 540 is 180 px right of centre, 1800 s or half an hour later.
        assertEquals(NOON + HOUR / 2, bar.xToTime(540));
    }

    @Test
    public void aDragPicksTheTimeUnderTheCentreAndATouchPicksNothing() {
        TimeBar bar = bar();
        // 100 px to the right is 1000 s earlier under the centre line.
        touch(bar, 360, 460);
        // Dragging 100 px right shifts the scale so the centre shows 1000 s earlier, and NOON now
        // sits at 360 + 100 = 460.
        assertEquals(NOON - 1000 * 1000L, mPicked.getTimeInMillis());
        assertEquals(460f, bar.timeToX(NOON), 0.01f);

        mPicked = null;
        touch(bar, 360, 361);
        assertNull(mPicked);
    }

    private TimeBar bar() {
        TimeBar bar = new TimeBar(RuntimeEnvironment.getApplication());
        // Sets the 720-px width that the mapping divides by.
        bar.layout(0, 0, 720, 100);
        bar.setCurrentTime(new Date(NOON));
        bar.setTimeBarCallback(new TimeBar.TimePickedCallBack() {
            @Override
            public void onTimePickedCallback(Calendar currentTime) {
                mPicked = currentTime;
            }

            @Override
            public void onMoveTimeCallback(long millis) {
            }
        });
        return bar;
    }

    private static void touch(TimeBar bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up at y = 50, inside the 100-px height.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, 50, 0));
    }
}
