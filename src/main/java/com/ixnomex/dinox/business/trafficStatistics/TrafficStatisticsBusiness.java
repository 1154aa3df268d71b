/*
 * Keeps running traffic totals for mobile and Wi-Fi networks at three scopes (today, this month
 * and all time) and persists them through ConfigurePreference. The singleton loads the saved
 * counters and the last-saved date when it is built. addUpTrafficData first clears the day and
 * month counters if the date has moved on. It then adds the amount to the network set that matches
 * the current Wi-Fi state and saves everything with today's date. convertTrafficDataToStr formats
 * a count for display.
 */
package com.ixnomex.dinox.business.trafficStatistics;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficStatisticsBusiness {
    private static final String Tag = "TrafficStatisticsBusiness";

    private static TrafficStatisticsBusiness mSingleton = null;

    private long mWifiTotal;     //Wi-Fi统计总流量
    private long mWifiMonth;     //Wi-Fi统计当月流量
    private long mWifiToday;     //Wi-Fi统计当天流量

    private long mMobileTotal;    //移动网络统计总流量
    private long mMobileMonth;    //移动网络统计当月流量
    private long mMobileToday;    //移动网络统计当天流量

    /**
     * Last save date as a yyyyMMdd string, compared as text with today to detect a change of day
     * or month.
     */
    private String mDate;   //保存的日期

    public static synchronized TrafficStatisticsBusiness getInstance(){
        if (mSingleton == null){
            mSingleton = new TrafficStatisticsBusiness();
        }
        return mSingleton;
    }

    public long getMobileTodayTraffic(){
        return mMobileToday;
    }

    public long getMobileMonthTraffic(){
        return mMobileMonth;
    }

    public long getMobileTotalTraffic(){
        return mMobileTotal;
    }

    public long getWifiTodayTraffic(){
        return mWifiToday;
    }

    public long getWifiMonthTraffic(){
        return mWifiMonth;
    }

    public long getWifiTotalTraffic(){
        return mWifiTotal;
    }

    private TrafficStatisticsBusiness(){
        loadTrafficData();
    }

    private void loadTrafficData() {
        mDate = ConfigurePreference.getInstance().getLastTime();
        mMobileToday = ConfigurePreference.getInstance().getMobileTodayTraffic();
        mMobileMonth = ConfigurePreference.getInstance().getMobileMonthTraffic();
        mMobileTotal = ConfigurePreference.getInstance().getMobileHistoryTraffic();
        mWifiToday = ConfigurePreference.getInstance().getWifiTodayTraffic();
        mWifiMonth = ConfigurePreference.getInstance().getWifiMonthTraffic();
        mWifiTotal = ConfigurePreference.getInstance().getWifiHistoryTraffic();
    }

    /**
     * Scales by 1024 per unit step and prints with "#.00", and values under 10 show as "0KB". For
     * example, 2048 gives 2.00KB and 512 gives .50KB. 1048576 falls into the MB branch, where
     * 1048576/1024 = 1024 and 1024/1024 prints 1.00MB.
     */
    public String convertTrafficDataToStr(long data) {
        String result = "0KB";
        long tempData = data;
        if (tempData < 10){
            result = "0KB";
        }else if (tempData < 1024 * 1024){
            result = new DecimalFormat("#.00").format((float)tempData/(float)1024) + "KB";
        }else if ((tempData = tempData/1024) < 1024 * 1024){
            result = new DecimalFormat("#.00").format((float)tempData/(float)1024) + "MB";
        }else if ((tempData = tempData/1024) < 1024 * 1024){
            result = new DecimalFormat("#.00").format((float)tempData/(float)1024) + "GB";
        }else{
            tempData = tempData/1024;
            result = new DecimalFormat("#.00").format((float)tempData/(float)1024) + "TB";
        }
        return result;
    }

    /**
     * Zeroes all six counters and saves them, which stamps today's date in storage, but mDate is
     * left unchanged.
     */
    public void clearData(){
        mMobileToday = 0;
        mMobileMonth = 0;
        mMobileTotal = 0;
        mWifiToday = 0;
        mWifiMonth = 0;
        mWifiTotal = 0;
        saveTrafficData();
    }

    /**
     * The amount goes wholly to Wi-Fi or wholly to mobile, chosen by the connection state at the
     * moment of the call. It is called from the PlayTrafficManager polling thread once per
     * listener each interval.
     */
    public void addUpTrafficData(long trafficData) {
        // Runs before adding, so an amount from a new day is not counted into the previous day's
        // total.
        resetParams();
        if(!CustomApplication.getInstance().getAppInfoControl().isWiFiConnect()){
            mMobileTotal += trafficData;
            mMobileMonth += trafficData;
            mMobileToday += trafficData;
        }else{
            mWifiTotal += trafficData;
            mWifiMonth += trafficData;
            mWifiToday += trafficData;
        }
        saveTrafficData();
    }

    /*
       * 如果与上次保存的日期跨天了,则重置当天流量.
       * 如果上次保存的日期所在的月与当前月份不同,则同时重置当月流量
       */
    private void resetParams() {
        // An empty saved date means there is no earlier record, so today is taken as the date and
        // nothing is reset.
        if("".equals(mDate)){
            mDate=convertDateToStr();
        }else if(!checkSameDay( mDate)){
            mWifiToday = 0;
            mMobileToday = 0;
            // Example: a saved date of 20150131 against today's 20150201 differs by day, and the
            // months 201501 and 201502 differ too, so daily and monthly counters are both cleared.
            // A saved 20150130 against today's 20150131 clears only the daily ones.
            if(!checkSameMonth(mDate)){
                mWifiMonth = 0;
                mMobileMonth = 0;
            }
            mDate = convertDateToStr();
        }
    }

    //该时间与当前时间是否在同一个月里
    private boolean checkSameMonth(String oldDate){
        String curMonth=convertDateToStr();
        //20150105->201501
        curMonth=curMonth.substring(0, curMonth.length()-2);
        String oldMonth=oldDate.substring(0, oldDate.length()-2);
        return curMonth.equals(oldMonth);
    }

    //该时间与当前时间是否在同一天里
    private boolean checkSameDay(String oldDate){
        String curDay=convertDateToStr();
        return curDay.equals(oldDate);
    }

    //取当前日期
    private String convertDateToStr(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(new Date());
    }

    /**
     * Stores today's date rather than mDate, so the stored date always matches the most recent
     * save.
     */
    private void saveTrafficData() {
        //保存流量数据及当前日期
        ConfigurePreference.getInstance().saveTrafficData(mMobileToday,mMobileMonth,mMobileTotal,mWifiToday,mWifiMonth,mWifiTotal,convertDateToStr());
    }

}
