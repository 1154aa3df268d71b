package com.ixnomex.dinox.base;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;

/**
 * Folders and file names of the local captures, recordings and their thumbnails, under the
 * external storage directory. A name is "device_channelNo_time"; FilePlayBusiness reads the
 * device and channel back from it.
 */
public class LocalFileUtil {
    private static final String ROOT_FOLDER = "Dinox";
    private static final String CAPTURE_FOLDER = "Pictures";
    private static final String RECORD_FOLDER = "Videos";
    private static final String THUMBNAILS_FOLDER = "Thumbnails";

    /**
     * Thumbnails share the .jpg extension with captures, but they sit in their own folder.
     */
    public static final String CAPTURE_FILE_EXTENSION = ".jpg";
    public static final String RECORD_FILE_EXTENSION = ".mp4";
    public static final String THUMBNAILS_FILE_EXTENSION = ".jpg";

    /**
     * E.g. "Cam A_3_20240105143012345" for channel 3 of device "Cam A"; the time part is
     * yyyyMMddHHmmssSSS.
     */
    public static String getFormatedFileName(String deviceName, int channelNo) {
        // Every time field takes argument 3, so all of them come from one Calendar instant. The
        // milliseconds keep two files made in the same second apart.
        return String.format("%s_%d_%3$tY%3$tm%3$td%3$tH%3$tM%3$tS%3$tL", deviceName, channelNo,
                Calendar.getInstance());
    }

    public static File getCaptureFolder() {
        return getFolder(CAPTURE_FOLDER);
    }

    public static File getRecordFolder() {
        return getFolder(RECORD_FOLDER);
    }

    public static File getThumbnailsFolder() {
        return getFolder(THUMBNAILS_FOLDER);
    }

    /**
     * @param isCreateFolder create the folder when it does not exist yet
     */
    public static String getCaptureFileFullPath(String fileName, boolean isCreateFolder) {
        // Pass the name without an extension; it is appended here.
        return getFileFullPath(getCaptureFolder(), fileName + CAPTURE_FILE_EXTENSION, isCreateFolder);
    }

    public static String getRecordFileFullPath(String fileName, boolean isCreateFolder) {
        return getFileFullPath(getRecordFolder(), fileName + RECORD_FILE_EXTENSION, isCreateFolder);
    }

    public static String getThumbnailsFileFullPath(String fileName, boolean isCreateFolder) {
        return getFileFullPath(getThumbnailsFolder(), fileName + THUMBNAILS_FILE_EXTENSION,
                isCreateFolder);
    }

    private static File getFolder(String name) {
        // Worked out anew on each call, so the path follows Environment's external storage
        // directory as it is at that moment.
        File root = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER);
        return new File(root, name);
    }

    private static String getFileFullPath(File folder, String fileName, boolean isCreateFolder) {
        // The result of mkdirs is not checked. The path is returned whether or not the folder
        // exists.
        if (isCreateFolder && !folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getPath();
    }
}
