/*
 * Stores per-device channel rows in channelinfo, where a channel is identified by device id,
 * channel number and channel type together. getDeviceDbValues converts a bean to column values for
 * both insert and update, and queryOneDevice reverses that mapping for one device. Booleans are
 * kept as 1 or 0, and the first numeric reserve column carries the stream type. delete drops every
 * channel of a device inside a transaction.
 */
package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixnomex.dinox.database.bean.DBLocalChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalChannelTable {

    public static final String   TABLE_NAME               = "channelinfo";

    public static final String   DEVICEID                 = "nDeviceID";
    public static final String   CHANNELNO                = "nChannelNo";
    public static final String   CHANNELNAME              = "chChannelName";
    public static final String   CHANNELTYPE              = "nChannelType";
    public static final String   ENABLE                   = "nEnable";
    public static final String   UPDATENAME               = "nUpdateName";
    public static final String   RESERVE1                 = "nReserve1";
    public static final String   RESERVE2                 = "nReserve2";
    public static final String   RESERVECHAR1             = "chReserve1";
    public static final String   RESERVECHAR2             = "chReserve2";

    /**
     * Order matters: queryOneDevice reads fields by position, so index 6 is nReserve1, the stored
     * stream type.
     */
    private final String[]       mTableHeader             = { DEVICEID, CHANNELNO, CHANNELNAME,
            CHANNELTYPE, ENABLE, UPDATENAME, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 };

    private SQLiteDatabase       mDb                      = null;

    LocalChannelTable(SQLiteDatabase db) {
        this.mDb = db;
    }

    /**
     * Inserts one by one and stops at the first failed row, returning false; rows inserted before
     * it remain because no transaction wraps the loop. An empty list returns true.
     */
    public boolean insert(List<DBLocalChannel> channelList) {
        Iterator<DBLocalChannel> iterator = channelList.iterator();
        boolean bFlag = true;
        while (iterator.hasNext()) {
            bFlag = insert(iterator.next());
            if (!bFlag)
                break;
        }
        return bFlag;
    }

    public boolean insert(DBLocalChannel channel) {

        boolean isSuccess = false;
        try {
            long id = mDb.insert(TABLE_NAME, null, getDeviceDbValues(channel));
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
            // id is checked as well as the catch.
            if (-1 != id) {
                isSuccess = true;

            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean update(DBLocalChannel channel) {
        ContentValues value = getDeviceDbValues(channel);

        int row = -1;
        try {
            // The three-column match means an update only touches the channel with the same
            // device, number and type; changing any of those on the bean targets a different row.
            row = mDb.update(TABLE_NAME, value, DEVICEID + "=" + channel.getDeviceID() + " and "
                    + CHANNELNO + "=" + channel.getChannelNo() + " and " + CHANNELTYPE + "="
                    + channel.getChannelType(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True whenever update returns, including when no row matched; false only when it throws.
        return row > -1;
    }

    public boolean delete(long id) {

        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            try {
                mDb.delete(LocalChannelTable.TABLE_NAME, LocalChannelTable.DEVICEID + "=?",
                        new String[] { String.valueOf(id) });

                // Marking success only after delete returns means an exception skips this call,
                // and endTransaction in the finally block then rolls the delete back. The number
                // of rows removed is not checked, so a device with no channels still returns true.
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return bFlg;
            }
            bFlg = true;
        } finally {
            mDb.endTransaction();
        }

        return bFlg;
    }

    public ArrayList<DBLocalChannel> queryOneDevice(long deviceId) {
        Cursor dbCursor = null;
        try {
            dbCursor = mDb.query(LocalChannelTable.TABLE_NAME, mTableHeader, LocalChannelTable.DEVICEID + "=" + deviceId,
                    null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        // Stays null when the device has no channels, so callers get null both for no rows and for
        // a failed query, never an empty list.
        ArrayList<DBLocalChannel> mList = null;
        if (dbCursor.moveToFirst()) {
            mList = new ArrayList<DBLocalChannel>();

            do {
                long deviceid = dbCursor.getLong(0);
                int channelNo = dbCursor.getInt(1);
                String channelName = dbCursor.getString(2);
                int channelType = dbCursor.getInt(3);
                // Any nonzero value reads as true, matching the 1 or 0 written by
                // getDeviceDbValues.
                boolean bEnable = dbCursor.getInt(4) != 0 ? true : false;
                boolean bUpdateName = dbCursor.getInt(5) != 0 ? true : false;
                int streamType = dbCursor.getInt(6);

                DBLocalChannel channel = new DBLocalChannel();
                channel.setDeviceID(deviceid);
                channel.setChannelNo(channelNo);
                channel.setName(channelName);
                channel.setChannelType(channelType);
                channel.setEnable(bEnable);
                channel.setIsNameUpdated(bUpdateName);
                channel.setStreamType(streamType);
                mList.add(channel);
            } while (dbCursor.moveToNext());
        }

        dbCursor.close();

        return mList;
    }

    private ContentValues getDeviceDbValues(DBLocalChannel select) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DEVICEID, select.getDeviceID());
        initialValues.put(CHANNELNO, select.getChannelNo());
        initialValues.put(CHANNELNAME, select.getName());
        initialValues.put(CHANNELTYPE, select.getChannelType());
        if (select.isEnable()) {
            initialValues.put(ENABLE, 1);
        } else {
            initialValues.put(ENABLE, 0);
        }

        if (select.isNameUpdated()) {
            initialValues.put(UPDATENAME, 1);
        } else {
            initialValues.put(UPDATENAME, 0);
        }

        // The stream type travels in nReserve1 and comes back from cursor index 6 in
        // queryOneDevice.
        initialValues.put(RESERVE1, select.getStreamType());
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVECHAR1, "");
        initialValues.put(RESERVECHAR2, "");
        return initialValues;
    }
}
