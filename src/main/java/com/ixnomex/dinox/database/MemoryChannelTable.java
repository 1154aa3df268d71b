package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.database.bean.DBMemoryChannel;

import java.util.ArrayList;

public class MemoryChannelTable {

    public static final String   TABLE_NAME               = "selectedchannel";

    public static final String   SELECTEDID               = "nSelectedID";

    public static final String   DEVICEID                 = "nDeviceID";

    public static final String   CHANNELTYPE              = "nChannelType";
    public static final String   CHANNELNO                = "nChannelNo";

    public static final String   RESERVE1                 = "nReserve1";
    public static final String   RESERVE2                 = "nReserve2";

    public static final String   RESERVECHAR1             = "chReserve1";
    public static final String   RESERVECHAR2             = "chReserve2";

    public static final String   TAG                      = "SelectedChannelAdapter";

    /**
     * queryAll reads by position in this order, so index 4 is the device type, 5 the window index
     * and 6 the serial number.
     */
    private final String[]       mTableHeader             = { SELECTEDID, DEVICEID, CHANNELTYPE,
            CHANNELNO, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 };

    private SQLiteDatabase       mDb                      = null;

    MemoryChannelTable(SQLiteDatabase db) {
        this.mDb = db;
    }

    public long insert(DBMemoryChannel channel) {

        ContentValues initialValues = getDBValues(channel);

        long id = -1;
        try {
            id = mDb.insert(TABLE_NAME, null, initialValues);
            // The new row id is written back so a later update or deleteMemoryChannel can target
            // this row; a -1 from a failed insert is written back too.
            channel.setMemoryDBId(id);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return id;
    }

    public boolean update(DBMemoryChannel channel) {

        ContentValues initialValues = getDBValues(channel);

        long row = -1;
        try {
            // Matches on the selection id only, so the bean must come from insert or queryAll; the
            // result is true whenever the call returns, even if no row matched.
            row = mDb.update(TABLE_NAME, initialValues, SELECTEDID + "=" + channel
                    .getMemoryDBId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row > -1;
    }

    public boolean deleteMemoryChannel(long id) {

        boolean bFlg = false;

        mDb.beginTransaction();
        try {
            try {
                mDb.delete(MemoryChannelTable.TABLE_NAME, MemoryChannelTable.SELECTEDID +
                        "=?", new String[] { String.valueOf(id) });
                // Reached only if delete returned; an exception skips it, so endTransaction in
                // finally rolls back and false is returned.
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

    public boolean deleteDevice4500(long id) {
        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            try {
                // Removes every selection that belongs to the device id, whatever its channel type
                // or window.
                mDb.delete(MemoryChannelTable.TABLE_NAME, MemoryChannelTable.DEVICEID +
                        "=?", new String[] { String.valueOf(id) });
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

    public boolean deleteDeviceEZVIZ(String deviceSerial) {

        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            try {
                // Matches on chReserve1, the column getDBValues fills from getDeviceSerialNo.
                mDb.delete(MemoryChannelTable.TABLE_NAME, MemoryChannelTable.RESERVECHAR1 +
                                "=?",
                        new String[] { deviceSerial });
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

    //萤石云 的 channel 的 RESERVE1（设备类型）为 1
    public boolean deleteAllEZVIAChannel() {
        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            // Selections are matched by the device type kept in nReserve1, so this removes every
            // row saved with DeviceConstant.DEVICE_TYPE_EZVIZ regardless of device id or serial.
            mDb.delete(MemoryChannelTable.TABLE_NAME, MemoryChannelTable.RESERVE1 + "=?",
                    new String[] { String.valueOf(DeviceConstant.DEVICE_TYPE_EZVIZ) });
            mDb.setTransactionSuccessful();
            // Unlike the other delete methods, success is set inside the try, but the outcome is
            // the same: true only when delete and setTransactionSuccessful both return.
            bFlg = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        return bFlg;
    }

    public ArrayList<DBMemoryChannel> queryAll() {
        Cursor dbCursor = null;
        try {
            dbCursor = mDb.query(MemoryChannelTable.TABLE_NAME, mTableHeader, null, null,
                    null, null, null);
            if (null == dbCursor) {

                return null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        // Created before the cursor walk, so an empty table gives an empty list here, unlike the
        // null returned by the device and channel tables.
        ArrayList<DBMemoryChannel> dbList = new ArrayList<DBMemoryChannel>();

        if (dbCursor.moveToFirst()) {
            do {
                DBMemoryChannel item = new DBMemoryChannel();

                Long id = dbCursor.getLong(0);
                Long deviceId = dbCursor.getLong(1);

                int channelType = dbCursor.getInt(2);
                int channelNo = dbCursor.getInt(3);
                int deviceType = dbCursor.getInt(4);
                int iSerial = dbCursor.getInt(5);
                String serialNo = dbCursor.getString(6);

                item.setMemoryDBId(id);
                item.setDeviceID(deviceId);
                item.setChannelType(channelType);
                item.setChannelNo(channelNo);
                item.setDeviceType(deviceType);
                item.setWindowIndex(iSerial);
                item.setDeviceSerialNo(serialNo);

                dbList.add(item);
            } while (dbCursor.moveToNext());
        }

        dbCursor.close();

        return dbList;
    }

    public boolean deleteAll() {

        int row = -1;
        try {
            // A null where clause deletes every row; true whenever the call returns.
            row = mDb.delete(MemoryChannelTable.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row > -1;
    }

    private ContentValues getDBValues(DBMemoryChannel item) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DEVICEID, item.getDeviceID());
        initialValues.put(CHANNELTYPE, item.getChannelType());
        initialValues.put(CHANNELNO, item.getChannelNo());
        initialValues.put(RESERVE1, item.getDeviceType());
        initialValues.put(RESERVE2, item.getWindowIndex());
        initialValues.put(RESERVECHAR1, item.getDeviceSerialNo());
        // chReserve2 is always written empty and queryAll does not read it.
        initialValues.put(RESERVECHAR2, "");

        return initialValues;
    }
}
