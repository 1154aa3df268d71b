/*
 * Enum and limit constants for channel lists: ITEM_ENUM types list rows, and GROUPTYPE types the
 * groups of an expandable list.
 */
package com.ixnomex.dinox.base.constant;

public class ChannelListConstant {

    public static final int MAX_FAVORITE_COUNT = 32;

    public static final int MAX_SELECTED_COUNT = 16;

    // provide as list item type
    public static enum ITEM_ENUM {
        /**
         * Ordinals differ from GROUPTYPE: FAVORITE is 5 here but 0 there, so map between the two
         * enums by name, not by ordinal.
         */
        PLAY_BACK_START_TIME,
        PLAY_BACK_END_TIME,
        DEVICE_EZVIZ,
        CHANNEL_EZVIZ,
        DEVICE_LOCAL,
        FAVORITE,
        CHANNEL_LOCAL,
        FAVORITE_ITEM
    }

    // provide as expandable list item type
    public static enum GROUPTYPE {
        FAVORITE,
        DEVICE_LOCAL,
        DEVICE_EZVIZ,
        PLAY_BACK_START_TIME,
        PLAY_BACK_END_TIME
    }


}
