/*
 * Stores the channels that make up each favorite in favoriteiteminfo, one row per channel, tied to
 * its favorite through nFavoriteID. Items are added in bulk, read back one favorite at a time, and
 * removed by favorite, by local device ID, by EZVIZ serial or by device type. nReserve1 holds the
 * device type and chReserve1 the device serial, and the EZVIZ deletes find their rows through
 * these two columns. Every delete runs in its own transaction on the shared database handle.
 */
package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.database.bean.DBFavoriteItem;

import java.util.ArrayList;

public class FavoriteItemTable {
    
    public static final String FAVORITEID = "nFavoriteID";
    public static final String DEVICEID = "nDeviceID";
    public static final String CHANNELTYPE = "nChannelType";
    public static final String CHANNELNO = "nChannelNo";
    public static final String STREAMTYPE = "nStreamType"; //码流类型 子码流/主码流
    public static final String RESERVE1 = "nReserve1"; //用于添加收藏夹项目时，存储各个设备类型
    public static final String RESERVE2 = "nReserve2"; //预留字段
    public static final String RESERVECHAR1 = "chReserve1"; //设备序列号
    public static final String RESERVECHAR2 = "chReserve2"; //预留字段

    public static final String TABLE_NAME = "favoriteiteminfo";//收藏夹项目表
    /**
     * queryOneFavorite reads by these positions: 5 is the device type and 7 the serial, while 6
     * and 8 are fetched but not copied into the bean.
     */
    private final String[] mTableHeader =  { FAVORITEID, DEVICEID, CHANNELTYPE, CHANNELNO, STREAMTYPE, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 };
    
    private SQLiteDatabase mDb = null;
    FavoriteItemTable(SQLiteDatabase db) {
        mDb = db;
    }
    /**
     * Returns false only for a null list; an empty list returns true, and the single-row insert
     * results are not passed back, so true does not mean that every row was stored.
     */
    public boolean insert(ArrayList<DBFavoriteItem> favoriteItemInfoList) {
        if (null != favoriteItemInfoList && favoriteItemInfoList.size() >=0 ) {
            for (DBFavoriteItem info:favoriteItemInfoList) {
                insert(info);
            }
            return true;
        }else {
            return false;
        }
    }
    
    /**
     * Returns true when insert gives a row ID, and false when it returns -1 or throws.
     */
    private boolean insert(DBFavoriteItem item) {
        ContentValues initialValues = createFavoriteItemDbValues(item);//创建一个插入数据的ContentValues对象。
        
        long rowId = -1;
        try {
            rowId = mDb.insert(TABLE_NAME, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId > -1;
    }
    
    /**
     * Puts the device type into nReserve1 and the serial into chReserve1, which deleteAllSP7 and
     * deleteOneDeviceSP7 match on; nReserve2 is always 0 and chReserve2 always empty.
     */
    private ContentValues createFavoriteItemDbValues(DBFavoriteItem item) {
        ContentValues initialValues = new ContentValues();//创建一个插入数据的ContentValues对象。

        initialValues.put(FAVORITEID, item.getFavoriteID());
        initialValues.put(DEVICEID, item.getDeviceID());
        initialValues.put(CHANNELTYPE, item.getChannelType());
        initialValues.put(CHANNELNO, item.getChannelNo());
        initialValues.put(STREAMTYPE, item.getStreamType());
        initialValues.put(RESERVE1, item.getDeviceType());
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVECHAR1, item.getDeviceSerial());
        initialValues.put(RESERVECHAR2, "");

        return initialValues;
    }

    /**
     * Returns null when the query throws or yields no cursor, an empty list when the favorite has
     * no items, and otherwise its items in cursor order.
     */
    public ArrayList<DBFavoriteItem> queryOneFavorite(long favoriteID) {
        Cursor dbCursor = null;//游标
        try {
            dbCursor = mDb.query(TABLE_NAME, mTableHeader, FAVORITEID + "=" + favoriteID, null, null, null, null);
            if (null == dbCursor) {
                return null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        ArrayList<DBFavoriteItem> favoriteItemList = new ArrayList<DBFavoriteItem>();

        if (dbCursor.moveToFirst()) {
            do {
                DBFavoriteItem info = new DBFavoriteItem();
                info.setFavoriteID(dbCursor.getLong(0));
                info.setDeviceID(dbCursor.getLong(1));
                info.setChannelType(dbCursor.getInt(2));
                info.setChannelNo(dbCursor.getInt(3));
                info.setStreamType(dbCursor.getInt(4));
                info.setDeviceType(dbCursor.getInt(5));
                info.setDeviceSerial(dbCursor.getString(7));
                favoriteItemList.add(info);
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();
        return favoriteItemList;
    }
    
    /**
     * setTransactionSuccessful is reached only when delete does not throw; endTransaction in
     * finally then commits, and otherwise it rolls back. Returns true even when no row matched.
     */
    public boolean deleteOneFavorite(long favoriteID) {
        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            mDb.delete(TABLE_NAME, FAVORITEID + "=?", new String[]{String.valueOf(favoriteID)});
            mDb.setTransactionSuccessful();
            bFlg = true;
        } catch (Exception e) {
            e.printStackTrace();
            bFlg = false;
        }finally{
            mDb.endTransaction(); 
        }
        return bFlg;
    }
    
    /**
     * Removes every item that refers to the given local device ID, across all favorites.
     */
    public boolean deleteOneDevice4500(long deviceID) {
        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{String.valueOf(deviceID)});
            mDb.setTransactionSuccessful();
            bFlg = true;
        } catch (Exception e) {
            e.printStackTrace();
            bFlg = false;
        }finally{
            mDb.endTransaction(); 
        }
        return bFlg;
    }
    
    /**
     * Matches on chReserve1, the serial written by createFavoriteItemDbValues, so rows saved with
     * a null serial are never matched.
     */
    public boolean deleteOneDeviceSP7(String deviceSerial) {
        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            mDb.delete(TABLE_NAME, RESERVECHAR1 + "=?", new String[]{deviceSerial});
            mDb.setTransactionSuccessful();
            bFlg = true;
        } catch (Exception e) {
            e.printStackTrace();
            bFlg = false;
        }finally{
            mDb.endTransaction(); 
        }
        return bFlg;
    }
    
    /**
     * Removes items of all favorites whose nReserve1 equals DeviceConstant.DEVICE_TYPE_EZVIZ,
     * inside a transaction that commits only when delete does not throw.
     */
    public boolean deleteAllSP7() {
        boolean bFlg = false;
        mDb.beginTransaction();
        try {
            // 设备类型为1的收藏项
            mDb.delete(TABLE_NAME, RESERVE1 + "=?", new String[]{String.valueOf(DeviceConstant.DEVICE_TYPE_EZVIZ)});
            mDb.setTransactionSuccessful();
            bFlg = true;
        } catch (Exception e) {
            e.printStackTrace();
            bFlg = false;
        }finally{
            mDb.endTransaction(); 
        }
        return bFlg;
    }
    
}
