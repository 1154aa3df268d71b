/*
 * Converts Calendar values into a compact timestamp string and into the RTSP client's ABS_TIME
 * structure.
 */
package com.ixnomex.dinox.business.component.play.util;

import com.hik.RtspClient.ABS_TIME;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarUtil {

	public static String converTime(Calendar calenderTime) {

		// The ',' and '.' become 'T' and 'Z', giving yyyyMMddTHHmmssZ in the default time zone, so
		// the Z is a literal letter, not a UTC conversion.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd,HHmmss.");
		return sdf.format(calenderTime.getTime()).replace(',', 'T')
				.replace('.', 'Z');
	}

	/**
	 * 将calendar的时间对象转换成ABS_TIME的时间对象
	 * 
	 * @param timeST
	 *            时间表示
	 * @return 转换之后的结果
	 */
	public static ABS_TIME calendarToABS(Calendar timeST) {
		ABS_TIME startTimeST = new ABS_TIME();
		startTimeST.setYear(timeST.get(Calendar.YEAR));
		startTimeST.setMonth(timeST.get(Calendar.MONTH) + 1);// getmonth[0..11]
		startTimeST.setDay(timeST.get(Calendar.DAY_OF_MONTH));
		startTimeST.setHour(timeST.get(Calendar.HOUR_OF_DAY));
		startTimeST.setMinute(timeST.get(Calendar.MINUTE));
		// Milliseconds are not carried over.
		startTimeST.setSecond(timeST.get(Calendar.SECOND));
		return startTimeST;
	}

}
