/*
 * Measures the current screen and records the results in the application-wide screen control
 * object for layout code to read. initScreenInfo classifies the device as tablet or phone, stores
 * density, width, usable app height, status bar height and several bar heights taken from
 * dimension resources, then derives the height left for the window container. resetParams later
 * overwrites the width and app height and recomputes the container height from the bar heights
 * already stored, so initScreenInfo must run first for those values to be set.
 */
package com.ixnomex.dinox.ui.control.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;

public class LoginUtils
{
    public static void initScreenInfo(Activity activity, boolean isLandscape)
    {
        // 获得窗口管理器
        WindowManager windowManager = activity.getWindowManager();
        // 获得窗口管理的默认窗口
        Display display = windowManager.getDefaultDisplay();
        // 获得手机的屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // These display metrics feed only the tablet test; density is read separately below.
        display.getMetrics(metrics);
        // 判断是平板设备还是手机
        boolean isTablet = Utils.isTablet(metrics);
        
        CustomApplication.getInstance().getScreenInitControl().setIsTablet(isTablet);
        
        // Density comes from the activity's resources, not from the display metrics.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        
        CustomApplication.getInstance().getScreenInitControl().setScreenDensity(dm.density);
        
        // Width in pixels of the default display, stored as given with no bar or padding taken
        // off.
        int screenWidth = display.getWidth();
        // Phones in portrait and tablets on API levels below 13 get the status bar height
        // subtracted from the display height.
        int appHeight = Utils.getApplicationDisplayHeight(activity, isTablet, isLandscape);
        
        CustomApplication.getInstance().getScreenInitControl().setScreenWidth(screenWidth);
        CustomApplication.getInstance().getScreenInitControl().setAppHeight(appHeight);
        
        int statusbarHeight = Utils.getStatusbarHeight(activity);
        CustomApplication.getInstance().getScreenInitControl().setStatusBarHeight(statusbarHeight);
        
        // getDimension returns pixels as a float, and the int cast drops the fraction, so each
        // stored bar height is truncated.
        int titleHeight = (int)CustomApplication.getInstance().getResources().getDimension(R.dimen.content_title_height);
        CustomApplication.getInstance().getScreenInitControl().setTitlebarHeight(titleHeight);
        
        int toolbarHeight = (int)CustomApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height);
        CustomApplication.getInstance().getScreenInitControl().setToolbarHeight(toolbarHeight);
        
        int controlHeight = (int)CustomApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
        CustomApplication.getInstance().getScreenInitControl().setControlbarHeight(controlHeight);
        
        // The surface padding and window info height are stored for other layout code but are not
        // subtracted from the container height.
        int surfaceSpace = (int)CustomApplication.getInstance().getResources().getDimension(R.dimen.surface_container_space);
        CustomApplication.getInstance().getScreenInitControl().setSurfaceFramePadding(surfaceSpace);
        
        int windowOSDHeight = (int)CustomApplication.getInstance().getResources().getDimension(R.dimen.window_text_height);
        CustomApplication.getInstance().getScreenInitControl().setWindowInfoHeight(windowOSDHeight);
        
        // Container height is the app height less the title, toolbar and control bars. For
        // example, app height 1000 with title 48, toolbar 56 and control 60 gives 836.
        int allWindowContainerHeight;
        if (isTablet)
        {
            if (isLandscape)
            {
                allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
            }
            else
            {
                allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
            }
        }
        else
        {
            allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
        }
        
        CustomApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);
    }
    
    /**
     * Called with new width and height, for instance after a size change; it reads the bar heights
     * that initScreenInfo stored earlier.
     */
    public static void resetParams(int width, int height)
    {
        int titleHeight = CustomApplication.getInstance().getScreenInitControl().getTitlebarHeight();
        int controlHeight = CustomApplication.getInstance().getScreenInitControl().getControlbarHeight();
        int toolbarHeight = CustomApplication.getInstance().getScreenInitControl().getToolbarHeight();
        
        CustomApplication.getInstance().getScreenInitControl().setScreenWidth(width);
        CustomApplication.getInstance().getScreenInitControl().setAppHeight(height);
        
        int allWindowContainerHeight;
        // In landscape the container takes the whole given height and no bars are subtracted.
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape())
        {
            allWindowContainerHeight = height;
        }
        else
        {
            // Same subtraction as initScreenInfo, so portrait height 1000 with bars 48, 56 and 60
            // again gives 836.
            allWindowContainerHeight = height - titleHeight - toolbarHeight - controlHeight;
        }
        
        CustomApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);
    }
    
}
