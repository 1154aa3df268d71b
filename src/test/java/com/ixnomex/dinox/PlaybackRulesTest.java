package com.ixnomex.dinox;

import static com.ixnomex.dinox.AppRun.yesterday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.channel.LocalChannelBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.control.util.PlayBackTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.LinkedList;

/** Rules playback rests on: the search range of the pickers and the file list of a search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackRulesTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    @Test
    public void pickedRangeStaysBetweenOneMinuteAndThreeDays() {
        // These calendars are changed in place, so their times are saved and put back in finally
        // for later tests.
        Calendar[] range = PlayBackTimeUtil.getDefaultCalendarArray();
        long start = range[0].getTimeInMillis();
        long stop = range[1].getTimeInMillis();
        try {
            range[0].set(2024, Calendar.MARCH, 10, 8, 0, 0);
            range[1].set(2024, Calendar.MARCH, 10, 9, 0, 0);
            // A start more than three days before the stop pulls the stop along.
            PlayBackTimeUtil.upDateDefaultSearchStartCalendar(new int[] {2024, Calendar.MARCH, 5, 9, 0});
            assertEquals(3 * DAY, range[1].getTimeInMillis() - range[0].getTimeInMillis());
            // A start after the stop pushes the stop to one minute after it.
            PlayBackTimeUtil.upDateDefaultSearchStartCalendar(new int[] {2024, Calendar.MARCH, 9, 10, 0});
            assertEquals(MINUTE, range[1].getTimeInMillis() - range[0].getTimeInMillis());
            // The stop moves the start the same ways; a span inside the bounds is kept.
            PlayBackTimeUtil.upDateDefaultSearchStopCalendar(new int[] {2024, Calendar.MARCH, 20, 10, 0});
            assertEquals(3 * DAY, range[1].getTimeInMillis() - range[0].getTimeInMillis());
            // A 09:30 stop falls before the 10:00 start, so the start becomes 09:29.
            PlayBackTimeUtil.upDateDefaultSearchStopCalendar(new int[] {2024, Calendar.MARCH, 17, 9, 30});
            assertEquals(MINUTE, range[1].getTimeInMillis() - range[0].getTimeInMillis());
            // 09:29 to 11:29 is inside the bounds and stays two hours.
            PlayBackTimeUtil.upDateDefaultSearchStopCalendar(new int[] {2024, Calendar.MARCH, 17, 11, 29});
            assertEquals(2 * 60 * MINUTE, range[1].getTimeInMillis() - range[0].getTimeInMillis());
        } finally {
            range[0].setTimeInMillis(start);
            range[1].setTimeInMillis(stop);
        }
    }

    @Test
    public void searchClampsTheFirstAndLastFileToTheRangeAndFailsOnNone() {
        // Logging in adds a device not yet known; one added here is removed again.
        boolean known = null != AppRun.storedRecorder(8000);
        LocalDevice device = AppRun.recorder("SimNVR");
        // The lookup above has to come before this login, which adds the device when it is not
        // stored.
        assertTrue(LocalDeviceBusiness.getInstance().login(device));
        try {
            LocalChannel gate = device.queryChannel(1);
            // Recordings run 08-12 and 14-18: a search 09:30-15:00 finds both, cut to the range.
            assertTrue(LocalChannelBusiness.getInstance().searchFile(device.getUserID(), gate,
                    yesterday(9, 30), yesterday(15, 0)));
            LinkedList<FileInfo> files = gate.getRemoteFileListWithClone();
            assertEquals(2, files.size());
            assertEquals(yesterday(9, 30), files.get(0).getStartTime());
            assertEquals(yesterday(12, 0), files.get(0).getStopTime());
            assertEquals(yesterday(14, 0), files.get(1).getStartTime());
            assertEquals(yesterday(15, 0), files.get(1).getStopTime());

            assertTrue(!LocalChannelBusiness.getInstance().searchFile(device.getUserID(), gate,
                    yesterday(19, 0), yesterday(20, 0)));
            assertEquals(5300, ErrorsManager.getInstance().getLastError());
            // A failed search also leaves the channel with no files.
            assertEquals(0, gate.getRemoteFileListWithClone().size());
        } finally {
            LocalDeviceBusiness.getInstance().logoutImmediately(device);
            if (!known) {
                LocalDeviceManager.getInstance().deleteDevice(device.getDBId());
            }
        }
    }
}
