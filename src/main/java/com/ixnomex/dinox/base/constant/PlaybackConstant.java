/*
 * Playback screen constants: a time separator, a widget ratio, a cap of four selected windows,
 * index keys and two time offsets of 5000.
 */
package com.ixnomex.dinox.base.constant;

public class PlaybackConstant {

    public static final String DENOTATION_COLON = ":";

    // widget's width/height ratio
    public static final float ASPECT_RATIO = 0.923f;

    public static final int MAX_SELECTED_COUNT = 4;

    public static final String SELECTED_SINGLE_CHANNEL_INDEX = "selected_single_channel_index";

    public static final String SELECTED_SINGLE_WINDOW_INDEX = "selected_single_window_index";

    /**
     * This int and the long RESUME_PLAYBACK_TIME both evaluate to 5000.
     */
    public static final int PLAYBACK_MOVE_BACK_TIME = 5*1000;

    public static final long RESUME_PLAYBACK_TIME = 5 * 1000;

}
