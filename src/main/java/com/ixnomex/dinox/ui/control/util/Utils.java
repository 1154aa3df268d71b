/*
 * Static helpers shared by the UI layer. Some measure the screen, such as the tablet test, the
 * usable app height and the status bar height read by reflection. Others check storage space,
 * write device and channel captions with status or error text into a live window's info text view,
 * and validate or strip characters from user input with regular expressions. The helpers keep no
 * state of their own; the caption methods read strings through the application instance and the
 * error manager.
 */
package com.ixnomex.dinox.ui.control.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utils
{   
    /**
     * Diagonal in pixels divided by dots per inch approximates the size in inches. For example,
     * 1080×1920 at 480 dpi gives 2203 / 480 ≈ 4.6, a phone, and 1200×1920 at 240 dpi gives 2264 /
     * 240 ≈ 9.4, a tablet.
     */
    public static boolean isTablet(DisplayMetrics metric)
    {
        double diagonalPixel = Math.sqrt(Math.pow(metric.widthPixels, 2) + Math.pow(metric.heightPixels, 2));
        
        double screenSize = diagonalPixel / metric.densityDpi;
        
        if (screenSize > 6.0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks whether point (positionX, positionY) lies inside the rectangle at (pointerX,
     * pointerY) of the given width and height. The comparisons are strict, so a point on an edge,
     * such as x equal to pointerX, counts as outside.
     */
    public static boolean isPointerInSpace(int positionX, int positionY, int pointerX, int pointerY, int width, int heigth)
    {
        if ((positionX > pointerX && positionX < (pointerX + width))
                && (positionY > pointerY && positionY < (pointerY + heigth)))
        {
            return true;
        }
        
        return false;
    }
    
    public static int getApplicationDisplayHeight(Activity activity, boolean isTable, boolean isLandscape)
    {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int currentApiVersion = Build.VERSION.SDK_INT;
        int screenHeight = display.getHeight();

        
        // The status bar is subtracted for phones in portrait and for tablets below API level 13;
        // otherwise the full display height is returned.
        boolean isNeedSubtractStatusBar = false;
        if (isTable)
        {
            if (currentApiVersion < 13)
            {
                isNeedSubtractStatusBar = true;
            }
        }
        else
        {
            if (!isLandscape)
            {
                isNeedSubtractStatusBar = true;
            }
        }
        
        if (isNeedSubtractStatusBar)
        {
            int statusBarHeight = getStatusbarHeight(activity);
            screenHeight = display.getHeight() - statusBarHeight;
        }
        
        return screenHeight;
    }
    
    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels. Any failure is logged and the method returns 0.
     */
    public static int getStatusbarHeight(Context context)
    {
        int statusBarHeight = 0;
        
        try
        {
            // read the internal status_bar_height dimension via reflection
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return statusBarHeight;
    }
    
    public static boolean isSDCardViable()
    {
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Free space in bytes is available blocks times block size. Both are long, so the product does
     * not wrap at the int range.
     */
    public static long getSDCardRemainSize()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs statfs = new StatFs(path.getPath());
        long blockSize = statfs.getBlockSize();
        long availableBlocks = statfs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**
     * A non-positive error code leaves the brackets empty, giving "device-channel []". Otherwise
     * the text comes from ErrorsManager.
     */
    public static void showWindowErrorInfo(WindowStruct window, String deviceName, String channelName, int errorCode, boolean isRevert)
    {
        String errorCodeStr = "";
        if (errorCode > 0)
        {
            errorCodeStr = ErrorsManager.getInstance().getErrorString(errorCode);
        }
        
        // Switches the window to its error display first; isRevert is passed on unchanged.
        window.showLiveErrorInfo(isRevert);
        
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(deviceName);
        strBuffer.append("-");
        strBuffer.append(channelName);
        strBuffer.append(" ");
        strBuffer.append("[");
        strBuffer.append(errorCodeStr);
        strBuffer.append("]");
        
        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }
    
    /**
     * Same layout as the error caption, but the status text is a string resource id and there are
     * no brackets.
     */
    public static void updateOSD(WindowStruct window, String deviceName, String channelName, int stringId, boolean isRevert)
    {
        window.showLiveErrorInfo(isRevert);
        
        String infoStr = CustomApplication.getInstance().getResources().getString(stringId);
        
        window.getPlayViewItemContainer().getWindowInfoText().setText(deviceName + "-" + channelName + " " + infoStr);
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }
    
    /**
     * Only local devices get a quality suffix: main stream shows kQuality1 and sub stream shows
     * kQuality3. Any other stream type, or any non-local device, shows just "device-channel".
     */
    public static void updateQualityText(WindowStruct window, BaseDevice device, BaseChannel channel)
    {
        StringBuffer strBuffer = new StringBuffer();
        
        String channelName = channel.getChannelName();
        
        strBuffer.append(device.getName());
        strBuffer.append("-");
        strBuffer.append(channelName);
        
        switch (device.getDeviceType())
        {
            case DeviceConstant.DEVICE_TYPE_LOCAL:
            {
                // Relies on a local device always carrying a LocalChannel; any other channel type
                // makes this cast throw.
                LocalChannel localChannel = (LocalChannel)channel;
                
                switch (localChannel.getStreamType())
                {
                    case DeviceConstant.MAINSTREAM:
                    {
                        strBuffer.append(" (");
                        strBuffer.append(CustomApplication.getInstance().getResources().getString(R.string.kQuality1));
                        strBuffer.append(")");
                        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
                        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
                        break;
                    }
                    case DeviceConstant.SUBSTREAM:
                    {
                        strBuffer.append(" (");
                        strBuffer.append(CustomApplication.getInstance().getResources().getString(R.string.kQuality3));
                        strBuffer.append(")");
                        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
                        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
                        break;
                    }
                    default:
                    {
                        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
                        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
                    }
                }
                
                break;
            }
            default:
            {
                window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
                window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
            }
        }
    }
    
    public static void updateWindowTextStreamConfig(WindowStruct window)
    {
        StringBuffer strBuffer = new StringBuffer();
        
        strBuffer.append(window.getLastDevice().getName());
        strBuffer.append("-");
        strBuffer.append(window.getLastChannel().getChannelName());
        strBuffer.append(" ");
        strBuffer.append(CustomApplication.getInstance().getResources().getString(R.string.kModifyingQuality));
        
        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }
    
    /**
     * Euclidean distance between two points given as [x, y]. For example, (0, 0) and (3, 4) give
     * 5.
     */
    public static float calTwoPointerSpace(float[] point1, float[] point2)
    {
        float x = point1[0] - point2[0];
        float y = point1[1] - point2[1];
        
        return (float)Math.sqrt(x * x + y * y);
    }
    
    /**
     * Returns true at the first whitespace character of any kind, including tabs and line breaks.
     * An empty string returns false.
     */
    public static boolean isContainSpace(String str)
    {
        boolean flag = false;
        
        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) // 判读里面是否有空格
            {
                flag = true;
                
                return flag;
            }
        }
        
        return flag;
    }
    
    /**
     * True only when every character equals the first: "aaa" gives true and "aab" gives false. The
     * string must not be empty, because charAt(0) throws on it.
     */
    public static boolean isContainSameoneChar(String str)
    {
        boolean flag = false;
        char c = str.charAt(0);
        
        for(int i = 0; i < str.length(); i++)
        {
            if (c == str.charAt(i))
            {
                //has the same char
                flag = true;
            }
            else
            {
                return false;
            }
        }
        
        return flag;
    }
    
    /**
     * 是否全部由字母组成
     * 
     * @param str
     * @return
     */
    public static boolean isContainCharaterOnly(String str)
    {
        // The pattern allows zero letters, so an empty string also returns true.
        return str.matches("[a-zA-Z]*");
    }
    
    /**
     * 是否全部由数字组成
     * 
     * @param pwd
     * @return
     */
    public static boolean isContainDigitalOnly(String pwd)
    {
        // Only ASCII digits 0 to 9 count, and an empty string matches.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(pwd);
        
        return isNum.matches();
    }
    
    /**
     *
     * 
     * Using this to erase any of the illegal characters
     * This will match any of the characters that do not belong to the range.
     * 
     * @param str
     * The content that you want to check
     * @return Returns the checked content
     * 
     * @throws PatternSyntaxException
     */
    public static String usernameFilter(String str) throws PatternSyntaxException
    {
        // 只允许字母、数字和下划线
        // 清除掉所有特殊字符
        String regEx = "[^0-9a-zA-Z_]";
        
        // Everything except ASCII letters, digits and underscore is removed. For example, "a-b_c!"
        // becomes "ab_c".
        Pattern p = Pattern.compile(regEx);
        
        Matcher m = p.matcher(str);
        
        return m.replaceAll("");
    }
    
    /**
     * An empty string also matches, because the pattern allows zero underscores.
     */
    public static boolean isContainUnderlineOnly(String str)
            throws PatternSyntaxException
    {
        // 是否全是下划线
        String regEx = "[_]*";
        
        Pattern p = Pattern.compile(regEx);
        
        Matcher m = p.matcher(str);
        
        return m.matches();
    }
    
    /**
     *
     * 
     * Using this to erase any of the illegal characters that include the space
     * This will match "[ \t\n\x0B\f\r]".
     * 
     * @param str
     * The content that you want to check
     * @return Returns the content that doesn't include white space
     * 
     * @throws PatternSyntaxException
     */
    public static String passwordFilter(String str) throws PatternSyntaxException
    {
        // 清除掉空格
        String regEx = "[\\s]";
        
        Pattern p = Pattern.compile(regEx);
        
        Matcher m = p.matcher(str);
        
        return m.replaceAll("");
    }
    
    /**
     *
     * 
     * Using this to test if email is the valid email style.
     * 
     * @param str
     * The email that you want to test
     * @return Returns true if email is the right style, otherwise is false
     * 
     * @throws PatternSyntaxException
     */
    public static boolean isEmailValid(String str) throws PatternSyntaxException
    {
        // The whole string must match; the top-level domain is 2 to 4 letters.
        String regEx = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        
        Pattern p = Pattern.compile(regEx);
        
        Matcher m = p.matcher(str);
        
        return m.matches();
    }
    
    
    /**
     * Removes / : * ? " < > \ and |. For example, "a/b:c" becomes "abc".
     */
    public static String specialCharFilter(String str) throws PatternSyntaxException
    {
        String regEx = "[/:*?\"<>\\\\|]"; 

        return str.replaceAll(regEx, "");
    }
    
    
    /**
     * convert dp to pixel value
     * 
     * @param context
     * @param dpValue
     * @return
     * 
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int)(dpValue * scale + 0.5f);
    }
    
}
