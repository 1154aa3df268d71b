/*
 * Searches a channel's recordings through CASClient page by page, converts each page to FileInfo
 * objects and stores the list and its time range on the channel. Each request after the first
 * starts at the stop time of the last file received. The loop ends on result 1, on any result
 * other than 0 or 1, or when the channel's abort flag is set. Errors go to ErrorsManager, and
 * times cross the SDK boundary as 16-character strings such as 20160226T090911Z, converted by the
 * two private helpers.
 */
package com.ixnomex.dinox.business.channel;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_FINDFILE_V17;
import com.hik.CASClient.ST_SEARCH_RECORD_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hikvision.shipin7sdk.Shipin7NetSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 针对萤石通道的业务逻辑
 */
public class EZVIZChannelBusiness extends BaseChannelBusiness{

    private static EZVIZChannelBusiness mSingleton;

    /**
     * 返回EZVIZChannelBusiness的单例模式
     * @return
     */
    public static synchronized EZVIZChannelBusiness getInstance() {
        if (mSingleton == null)
        {
            mSingleton = new EZVIZChannelBusiness();
        }
        return mSingleton;
    }

    /**
     * 开始时间和结束时间传进方法前已经确认是正确的也就是结束时间大于开始时间并且非空
     * @param device
     * @param channel
     * @param searchStartTime 开始时间 年月日时分秒
     * @param searchEndTime 结束时间 年月日时分秒
     * @return
     */
    public boolean searchFile(EZVIZDevice device,EZVIZChannel channel, Calendar searchStartTime, Calendar searchEndTime,int belongDeviceChannelNo)
    {
        // A null device, channel or operation code records a parameter error; the search times are
        // not checked here.
        if (null==device||null==channel || null == device.getOperationCode())
        {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return false;
        }
        // Resets the abort flag left by an earlier abort call and drops old results before this
        // search fills the list.
        channel.abortSearchFile(false);
        channel.clearRemoteFileList();

        String sessionID = Shipin7NetSDK.getSessionId();
        //存放结果的列表
        LinkedList<FileInfo> fileList = new LinkedList<FileInfo>();
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = device.getCasIp();
        serverInfo.nServerPort = device.getCasPort();
        ST_DEV_INFO stDevInfo = new ST_DEV_INFO();
        stDevInfo.szDevSerial = device.getSerialNo();
        ST_SEARCH_RECORD_INFO stSearchInfo = new ST_SEARCH_RECORD_INFO();
        // A negative belongDeviceChannelNo means the channel's own number is searched.
        if (belongDeviceChannelNo < 0) {
            stSearchInfo.iChannelNo = channel.getChannelNo();
        } else {
            stSearchInfo.iChannelNo = belongDeviceChannelNo;
        }
        stSearchInfo.szDevSerial = device.getSerialNo();
        stSearchInfo.iRecordType = 255;
        stSearchInfo.szRes = "";
        stSearchInfo.iSearchType = 1;

        String startTimeNew = calendarToString(searchStartTime);
        String stopTimeNew = calendarToString(searchEndTime);

        stSearchInfo.szStartTime = startTimeNew;
        stSearchInfo.szStopTime = stopTimeNew;
        List<ST_FINDFILE_V17> sdkfileList = new ArrayList<>();
        while (!channel.isSearchFileAbout())
        {
            // Read inside the loop so each page request uses the device's current values.
            stDevInfo.szOperationCode = device.getOperationCode();
            stDevInfo.szKey = device.getSignalEncryptKey();
            stDevInfo.enEncryptType = device.getSignalEncryptType();

            List<ST_FINDFILE_V17> findFiles = new ArrayList<>();
            // Paging: if the last file so far stops at 20160226T100000Z, the next request starts
            // there.
            if (sdkfileList.size() != 0) {
                stSearchInfo.szStartTime = sdkfileList.get(sdkfileList.size() - 1).szStopTime;
            }
            int result = CASClient.getInstance().serchRecordFileEx(serverInfo, sessionID, stDevInfo, stSearchInfo, 100, findFiles, true);
            // Result 1 keeps this page and ends the search; 0 keeps it and asks for the next page;
            // any other value records the CASClient error and returns false, so pages gathered so
            // far are never stored.
            if (1 != result)
            {
                if (result == 0)
                {
                    if (findFiles.size() > 0)
                    {
                        sdkfileList.addAll(findFiles);
                        addFiles(findFiles, fileList);
                    }
                }
                else
                {
                    //查找失败
                    ErrorsManager.getInstance().setLastErrorCAS(CASClient.getInstance().getLastError());
                    return false;
                }
            }
            else
            {
                if (findFiles.size() > 0)
                {
                    sdkfileList.addAll(findFiles);
                    addFiles(findFiles, fileList);
                }
                break;
            }
        }
        // Empty when no page held files or the search was aborted before any did; that case
        // records ERROR_NO_RECORD_FILE.
        if (  !fileList.isEmpty() )
        {
            correctFirstFile(fileList.get(0).getStartTime(), searchStartTime);
            correntLastFile(fileList.get(fileList.size() - 1).getStopTime(), searchEndTime);

            channel.addRemoteFileList(fileList);
            //录像下载时有用,记录录像文件的开始，结束时间
            channel.setPlaybackStartTime(fileList.get(0).getStartTime());
            channel.setPlaybackEndTime(fileList.get(fileList.size() - 1).getStopTime());

            return true;
        }
        else
        {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NO_RECORD_FILE);
            return false;
        }
    }

    /**
     * Sets the channel's abort flag, which searchFile checks before each page request, so the
     * current request still completes.
     */
    public void abort(EZVIZChannel channel)
    {
        if (null != channel)
        {
            channel.abortSearchFile(true);
        }
    }

    /**
     * 将录像文件信息列表从萤石的列表文件里拷贝到自己的列表里
     * @param sdkFiles
     * @param destFiles
     */
    private void addFiles(List<ST_FINDFILE_V17> sdkFiles, LinkedList<FileInfo> destFiles)
    {
        for (int i=0; i<sdkFiles.size(); i++)
        {
            ST_FINDFILE_V17 temp = sdkFiles.get(i);
            // stringToCalender returns null for a string that is not 16 characters long, and that
            // null goes into the FileInfo.
            Calendar start = stringToCalender(temp.szStartTime);
            Calendar stop = stringToCalender(temp.szStopTime);

            FileInfo info = new FileInfo(start,stop);
            destFiles.add(info);
        }
    }

    /**
     *功能: calendar转成string时间类型
     *@param calenderTime ：传入的calendar对象要转成string时间类型
     *@return 转化后的string时间类型
     */
    private String calendarToString(Calendar calenderTime)
    {
        // Trace: 2016-02-26 09:09:11 formats as 20160226,090911. and the two replacements turn
        // that into 20160226T090911Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd,HHmmss.");
        return sdf.format(calenderTime.getTime()).replace(',','T').replace('.','Z');
    }

    /**
     * 功能: string转成calendar时间类型
     * @param stringTime :要转换的string时间类型   20160226T090911Z
     * @return 转化后的calendat类型，如果参数的stringTime不符合条件，那么会返回null
     */

    private Calendar stringToCalender(String stringTime)
    {
        // Characters 8 and 15 are skipped without checking; a non-digit in any digit position
        // makes Integer.valueOf throw NumberFormatException.
        if(stringTime==null||stringTime.length()!=16)
        {
            return null;
        }

        //依次拿出年月日小时分钟秒
        String year = stringTime.substring(0, 4);
        // Calendar months start at zero, so month 02 becomes 1 below, which is February.
        String month = stringTime.substring(4, 6);
        String day = stringTime.substring(6, 8);
        String hour = stringTime.substring(9, 11);
        String minute = stringTime.substring(11, 13);
        String second = stringTime.substring(13, 15);

        //根据年月日小时分钟秒重新组装成calendar格式的时间
        return new GregorianCalendar(Integer.valueOf(year),
                Integer.valueOf(month)-1,Integer.valueOf(day),Integer.valueOf(hour),
                Integer.valueOf(minute),Integer.valueOf(second));
    }
}
