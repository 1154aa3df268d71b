/*
 * Clamps a result list's first start time and last stop time to the search window by changing the
 * given Calendar objects in place.
 */
package com.ixnomex.dinox.business.channel;

import java.util.Calendar;

public class BaseChannelBusiness {

    /**
     * 过滤收到的第一条录像文件的开始时间，是否比需要搜索的开始时间还要早。
     * @param first 第一条录像文件的开始时间
     * @param searchStartTime 需要搜索的开始时间
     */
    protected void correctFirstFile(Calendar first, Calendar searchStartTime) {
        // For example, with first at 08:55 and search start at 09:00, first becomes 09:00.
        if (first.before(searchStartTime)) {
            first.setTimeInMillis(searchStartTime.getTimeInMillis());
        }
    }

    /**
     * 过滤收到的最后一条录像文件的结束时间，是否比需要搜索的结束时间还要晚。
     * @param last 最后一条录像文件的结束时间
     * @param searchEndTime 需要搜索的结束时间
     */
    protected void correntLastFile(Calendar last, Calendar searchEndTime) {
        if (last.after(searchEndTime)) {
            last.setTimeInMillis(searchEndTime.getTimeInMillis());
        }
    }
}
