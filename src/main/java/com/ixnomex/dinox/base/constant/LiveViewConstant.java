/*
 * Keys and codes for the live-view screens: string keys for channel and window selection,
 * request/result code pairs, a layout ratio and a storage threshold.
 */
package com.ixnomex.dinox.base.constant;

public class LiveViewConstant {

    // widget's width/height ratio
    public static final float ASPECT_RATIO = 0.923f;

    public static final String CHANNEL_ID = "channel_id";

    public static final String DEVICE_DB_ID = "device_db_id";

    public static final String CHANNEL_TYPE = "channel_type";

    /**
     * Request and result codes come in pairs, 111/222, 333/444, 555/666 and 777/888, and all of
     * them are distinct, so results from different screens cannot be confused.
     */
    public static final int SELECT_CHANNELS_REQUEST_CODE = 111;

    public static final int SELECT_CHANNELS_RESULT_CODE = 222;

    public static final int SELECT_SINGLE_CHANNEL_REQUEST_CODE = 333;

    public static final int SELECT_SINGLE_CHANNEL_RESULT_CODE = 444;

    public static final int CUSTOM_QUALITY_REQUEST_CODE = 555;

    public static final int CUSTOM_QUALITY_RESULT_CODE = 666;

    public static final int ALARM_OUTPUT_REQUEST_CODE = 777;

    public static final int ALARM_OUTPUT_RESULT_CODE = 888;

    public static final String SELECTED_CHANNEL = "selected_channel";

    public static final String SELECTED_WINDOW_INDEX = "selected_window_index";

    public static final String LIVEVIEW_FRAGMENT_CONSTANT = "liveview_fragment";

    public static final String OTHER_FRAGMENT_CONSTANT = "other_fragment";

    public static final String SHOW_CHANNEL_COMPRESS = "show_channel_compress";

    public static final String STREAM_TYPE_CHANGED = "stream_type_changed";

    /**
     * 56 * 1024 * 1024 is 58,720,256, which is 56 MiB if counted in bytes; it is computed in int,
     * which holds it without overflow, and then widened to long.
     */
    public static final long SDCARD_MINIMUM_CAPACITY = 56 * 1024 * 1024;

    public static final String NEED_RESTART_LIVE = "need_restart_live";

}
