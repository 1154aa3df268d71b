/*
 * Searches a channel's recordings through HCNetSDK. It fills a NET_DVR_FILECOND with the channel
 * number and time range, opens a find handle, then polls NET_DVR_FindNextFile_V30, collecting each
 * reported file as a FileInfo until the SDK reports no more files, an error, or the channel's
 * abort flag is set. Every return after a successful open closes the handle first. A non-empty
 * result is clamped to the search window by the base class and stored on the channel with its
 * playback range, while failures set an error code in ErrorsManager. getInstance hands out one
 * shared instance typed as ILocalChannelBusiness.
 */
package com.ixnomex.dinox.business.channel;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.interfaces.ILocalChannelBusiness;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.hikvision.netsdk.NET_DVR_TIME;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * 针对海康威视通道的录像查询
 */
public class LocalChannelBusiness extends BaseChannelBusiness implements ILocalChannelBusiness{

    /**
     * 日志标签
     */
    private static final String TAG = "LocalChannelBusiness";

    private static ILocalChannelBusiness mSingleton;

    /**
     * 返回LocalChannelBusiness的单例
     * @return
     */
    public static synchronized ILocalChannelBusiness getInstance() {
        if (mSingleton == null)
        {
            mSingleton = new LocalChannelBusiness();
        }
        return mSingleton;
    }


    @Override
    public boolean searchFile(int deviceUserID, LocalChannel channel, Calendar searchStartTime, Calendar searchEndTime) {
        // A -1 user ID or a null channel returns false without setting any error code, unlike the
        // other failures below.
        if (-1 == deviceUserID || null== channel)
        {
            return false;
        }

        // Clears any earlier abort request and old results before this search.
        channel.abortSearchFile(false);
        channel.clearRemoteFileList();

        LinkedList<FileInfo> fileList = new LinkedList<FileInfo>();

        NET_DVR_FILECOND lpSearchInfo = new NET_DVR_FILECOND();
        lpSearchInfo.lChannel = channel.getChannelNo();
        //INT32类型
        lpSearchInfo.dwFileType = 0xFF;    //搜索全部类型的文件（包括主码流、子码流、音频流）时，需要对dwFileType值设为　0xFF，否则可能搜索不到。
        //是否锁定文件, 0表示未锁定, 1表示已锁定
        lpSearchInfo.dwIsLocked = 0xFF; // 设置该值为　0xFF, 表示查找全部的文件。
        //卡号
        lpSearchInfo.dwUseCardNo = 0;
        //开始时间
        lpSearchInfo.struStartTime.dwYear = searchStartTime.get(Calendar.YEAR);
        // Calendar months are zero-based and the struct's are one-based, as the reverse conversion
        // in sdkTimeToCalendar shows: January, MONTH 0, is sent as 1.
        lpSearchInfo.struStartTime.dwMonth = searchStartTime.get(Calendar.MONTH)+1;
        lpSearchInfo.struStartTime.dwDay = searchStartTime.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives 0 to 23, so 3 PM is sent as 15.
        lpSearchInfo.struStartTime.dwHour = searchStartTime.get(Calendar.HOUR_OF_DAY);
        lpSearchInfo.struStartTime.dwMinute = searchStartTime.get(Calendar.MINUTE);
        lpSearchInfo.struStartTime.dwSecond = searchStartTime.get(Calendar.SECOND);
        //结束时间
        lpSearchInfo.struStopTime.dwYear = searchEndTime.get(Calendar.YEAR);
        lpSearchInfo.struStopTime.dwMonth = searchEndTime.get(Calendar.MONTH)+1;
        lpSearchInfo.struStopTime.dwDay = searchEndTime.get(Calendar.DAY_OF_MONTH);
        lpSearchInfo.struStopTime.dwHour = searchEndTime.get(Calendar.HOUR_OF_DAY);
        lpSearchInfo.struStopTime.dwMinute = searchEndTime.get(Calendar.MINUTE);
        lpSearchInfo.struStopTime.dwSecond = searchEndTime.get(Calendar.SECOND);

        /**
         * 通过命令查到录像文件，参数中可以指定查找的时间段
         */
        int findHandle = HCNetSDK.getInstance().NET_DVR_FindFile_V30(deviceUserID, lpSearchInfo);
        // -1 means the search could not be opened; the SDK's last error is then recorded and false
        // returned at the end.
        if(-1 != findHandle)
        {
            // One struct is reused for every poll; its times are copied into new Calendars right
            // away, so the next poll overwriting it leaves the stored entries unchanged.
            NET_DVR_FINDDATA_V30 findData = new NET_DVR_FINDDATA_V30();
            while (!channel.isSearchFileAbout())
            {
                //通过找到的录像文件句柄获取到具体的数据
                int state = HCNetSDK.getInstance().NET_DVR_FindNextFile_V30(findHandle, findData);
                if(1000==state)
                {
                    //文件有效
                    Calendar st = sdkTimeToCalendar(findData.struStartTime);
                    Calendar sp = sdkTimeToCalendar(findData.struStopTime);
                    FileInfo fileInfo = new FileInfo(st,sp);
                    //按时间顺序，由小到大，依次加入查询结果列表
                    fileList.add(fileInfo);
                }
                else if(1001==state)
                {
                    //当前查询条件下，没有找到结果文件
                    HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);
                    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NO_RECORD_FILE);
                    // No matching file ends the search with ERROR_NO_RECORD_FILE rather than an
                    // SDK error code.
                    return false;
                }
                else if (1002==state)
                {
                    /**
                     * 正在搜索结果
                     * 休眠之后继续查找后面的录像
                     */
                    try
                    {
                        // Pauses 10 ms per poll while the SDK is still searching; the abort flag
                        // is rechecked each time around.
                        Thread.sleep(10);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                }
                else if (1003==state)
                {
                    //没有更多的录像文件，搜索结束
                    break;
                }
                else
                {
                    //无法识别的状态，记录SDK的错误码
                    HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);
                    ErrorsManager.getInstance().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
                    return false;
                }
            }

            //结束录像查找，用之前得到的录像文件索引
            HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);

            //录像下载时有用,记录录像文件的开始，结束时间
            if (!fileList.isEmpty()) {
                correctFirstFile(fileList.get(0).getStartTime(), searchStartTime);
                correntLastFile(fileList.get(fileList.size() - 1).getStopTime(), searchEndTime);

                channel.addRemoteFileList(fileList);
                channel.setPlaybackStartTime(fileList.get(0).getStartTime());
                channel.setPlaybackEndTime(fileList.get(fileList.size() - 1).getStopTime());
            } else {
                // Also reached when an abort arrives before the first file.
                CustomLog.i(TAG, "LocalChannelBusiness 搜索录像成功，但没有录像文件，不应该走到该流程！");
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NO_RECORD_FILE);
                return false;
            }

            return true;
        }
        else
        {
            //记录SDK返回的错误码
            ErrorsManager.getInstance().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
        }

        // Reached only when the find handle could not be opened.
        return false;
    }

    /**
     * 中止查找
     * @param channel
     */
    @Override
    public void abortSearchFile(LocalChannel channel) {
        if (null == channel) {
            return;
        }

        channel.abortSearchFile(true);
    }

    /**
     *
     * 将SDK返回的NET_DVR_TIME类型的日期转成calendar日期
     * @param sdkTime :SDK返回的日期
     * @return : 返回calendar日期
     */
    private Calendar sdkTimeToCalendar(NET_DVR_TIME sdkTime)
    {
        // SDK months run from 1 and Calendar months from 0, hence the minus one.
        return new GregorianCalendar(sdkTime.dwYear,
                sdkTime.dwMonth-1,sdkTime.dwDay,sdkTime.dwHour,sdkTime.dwMinute,
                sdkTime.dwSecond);
    }

}
