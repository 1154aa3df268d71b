/*
 * Single access point for the app's SQLite database. It wraps one table helper each for local
 * devices, local channels, EZVIZ devices, favorites, favorite items, memory channels and Wi-Fi
 * configurations. openDB gets a writable database from DatabaseHelper and builds every table
 * wrapper on it, and the data methods then delegate to those wrappers, mostly under the instance
 * lock. Paired inserts write the parent row first and stamp its new row ID onto each child before
 * inserting the children.
 */
package com.ixnomex.dinox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixnomex.dinox.database.bean.DBEZVIZDevice;
import com.ixnomex.dinox.database.bean.DBFavorite;
import com.ixnomex.dinox.database.bean.DBFavoriteItem;
import com.ixnomex.dinox.database.bean.DBLocalChannel;
import com.ixnomex.dinox.database.bean.DBLocalDevice;
import com.ixnomex.dinox.database.bean.DBMemoryChannel;
import com.ixnomex.dinox.database.bean.DBWiFi;
import com.ixnomex.dinox.database.interfaces.IDBManager;

import java.util.ArrayList;

public class DBManager implements IDBManager {

    /**
     * Typed as the interface, so callers depend only on IDBManager.
     */
    private static IDBManager mSingleton = null;
    private Context mContext;
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDB;

    /**
     * The table wrappers are assigned only in openDB and stay null until then, so every data
     * method relies on openDB having been called first.
     */
    private LocalDeviceTable mLocalDeviceTable;
    private LocalChannelTable mChannelInfo4500Table;


    private EZVIZDeviceTable mEZVIZDDeviceTable;

    private FavoriteTable mFavoriteInfoTable;
    private FavoriteItemTable   mFavoriteItemInfoTable;

    private MemoryChannelTable mMemoryChannelTable;
    private WiFiTable mWiFiQRCodeTable;


    /**
     * Read by openDB, closeDB and the three device delete methods; the other data methods ignore
     * it.
     */
    private boolean mIsDBOpened = false;

    private DBManager() {

    }

    //获得单例
    public static synchronized IDBManager getInstance() {
        if (null == mSingleton) {
            mSingleton = new DBManager();
        }

        return mSingleton;
    }

    @Override
    public synchronized boolean openDB(Context context) {
        if (!isDBOpened()) {
            mContext = context;
            mDatabaseHelper = new DatabaseHelper(mContext);
            // The table wrappers are created after this line because each one is built around this
            // SQLiteDatabase.
            mDB = mDatabaseHelper.getWritableDatabase();
            setDBOpened(true);

            mLocalDeviceTable = new LocalDeviceTable(mDB);
            mChannelInfo4500Table = new LocalChannelTable(mDB);
            mFavoriteInfoTable = new FavoriteTable(mDB);
            mFavoriteItemInfoTable = new FavoriteItemTable(mDB);
            mMemoryChannelTable = new MemoryChannelTable(mDB);
            mWiFiQRCodeTable = new WiFiTable(mDB);
            mEZVIZDDeviceTable = new EZVIZDeviceTable(mDB);
        }

        return true;
    }

    @Override
    public synchronized void closeDB() {
        if (isDBOpened()) {
            // Closing the helper closes the database it handed out. The flag is then cleared, so
            // the next openDB builds a fresh helper and new table wrappers.
            mDatabaseHelper.close();
            setDBOpened(false);
        }
    }


    @Override
    public synchronized long insertDeviceLocal(DBLocalDevice deviceInfo, ArrayList<DBLocalChannel> channelInfoList) {
        long deviceDBID = -1;
        if (null == deviceInfo) {
            return deviceDBID;
            //只有成功插入设备，才能插入设备的通道，不可只插入通道，会使得数据库数据的不完整性
        } else if (-1 != (deviceDBID = mLocalDeviceTable.insert(deviceInfo))) {
            if (null != channelInfoList) {
                for (DBLocalChannel channelInfo4500 : channelInfoList) {
                    channelInfo4500.setDeviceID(deviceDBID);
                }
                mChannelInfo4500Table.insert(channelInfoList);
            }
        }

        return deviceDBID;
    }

    @Override
    public synchronized long insertDeviceEZVIZ(DBEZVIZDevice deviceInfo) {
        if (null == deviceInfo) {
            return -1;
        }
        return mEZVIZDDeviceTable.insert(deviceInfo);
    }

    @Override
    public synchronized boolean updateDeviceLocal(DBLocalDevice deviceInfo) {
        if (null == deviceInfo) {
            return false;
        }
        return mLocalDeviceTable.update(deviceInfo);
    }

    @Override
    public synchronized boolean updateDeviceEZVIZ(DBEZVIZDevice deviceInfo) {
        if (null == deviceInfo) {
            return false;
        }
        return mEZVIZDDeviceTable.update(deviceInfo);
    }

    @Override
    public synchronized ArrayList<DBLocalDevice> queryAllDeviceLocal() {
        return mLocalDeviceTable.queryAll(true);
    }

    @Override
    public synchronized ArrayList<DBEZVIZDevice> queryAllDeviceEZVIZ() {
        return mEZVIZDDeviceTable.queryAll(true);
    }


    @Override
    public synchronized boolean deleteDeviceWithDeviceDBIdLocal(long deviceDBId) {
        if (!isDBOpened()) {
            return false;
        }

        //先删除设备，删除成功后再删除通道
        if (mLocalDeviceTable.delete(deviceDBId)) {
            if (!mChannelInfo4500Table.delete(deviceDBId)) {
                mChannelInfo4500Table.delete(deviceDBId);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean deleteDeviceWithDeviceSerialNoEZVIZ(String deviceSerialNo) {
        if (!isDBOpened()) {
            return false;
        }
        if (mEZVIZDDeviceTable.delete(deviceSerialNo)) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean deleteAllDeviceEZVIZ() {

        // Returns false without touching the table while the database is closed.
        if (!isDBOpened()) {
            return false;
        }
        return mEZVIZDDeviceTable.deleteAll();
    }


    @Override
    public synchronized boolean insertChannelLocal(DBLocalChannel channelInfo) {
        // A negative device ID means the channel has no owning device row, so it is refused before
        // any insert.
        if (null == channelInfo || channelInfo.getDeviceID() < 0) {
            return false;
        }
        return mChannelInfo4500Table.insert(channelInfo);
    }

    @Override
    public synchronized boolean updateChannelLocal(DBLocalChannel channelInfo) {
        if (null == channelInfo) {
            return false;
        }
        return mChannelInfo4500Table.update(channelInfo);
    }


    @Override
    public synchronized ArrayList<DBLocalChannel> queryChannelWithDeviceDBIdLocal(long deviceDBId) {
        return mChannelInfo4500Table.queryOneDevice(deviceDBId);
    }


    //收藏项目为空时不插入，防止出现只有收藏信息，没有收藏项目的情况
    @Override
    public synchronized long insertFavorite(DBFavorite favoriteInfo, ArrayList<DBFavoriteItem> favoriteItemInfoList) {

        long favoriteID = -1;
        if (null == favoriteInfo || null == favoriteItemInfoList || 0 >= favoriteItemInfoList.size()) {
            return favoriteID;
        } else {
            // The favorite's new row ID becomes each item's favorite ID. -1 is returned if the
            // favorite insert fails, and the item insert's result is not reflected in the return.
            if (-1 != (favoriteID = mFavoriteInfoTable.insert(favoriteInfo))) {
                for (DBFavoriteItem dbFavoriteItemInfo : favoriteItemInfoList) {
                    dbFavoriteItemInfo.setFavoriteID(favoriteID);
                }
                mFavoriteItemInfoTable.insert(favoriteItemInfoList);
            }
        }

        return favoriteID;
    }


    @Override
    public synchronized ArrayList<DBFavorite> queryAllFavorite() {
        return mFavoriteInfoTable.queryAll();
    }


    //收藏和收藏项目都删除成功才返回true
    @Override
    public synchronized boolean deleteFavorite(long favoriteDBId) {
        // The && short-circuits: if the favorite row is not deleted, its items are not touched.
        return mFavoriteInfoTable.delete(favoriteDBId) && mFavoriteItemInfoTable.deleteOneFavorite(favoriteDBId);
    }

    @Override
    public synchronized boolean deleteFavoriteItemWithDeviceDBIdLocal(long deviceDBId) {
        return mFavoriteItemInfoTable.deleteOneDevice4500(deviceDBId);
    }


    @Override
    public synchronized boolean deleteFavoriteItemWithDeviceSerialNoEZVIZ(String deviceSerialNo) {

        return mFavoriteItemInfoTable.deleteOneDeviceSP7(deviceSerialNo);
    }

    @Override
    public synchronized boolean deleteAllFavoriteItemEZVIZ() {
        return mFavoriteItemInfoTable.deleteAllSP7();
    }


    @Override
    public synchronized ArrayList<DBFavoriteItem> queryFavoriteItemWithFavoriteDBId(long favoriteDBId) {
        return mFavoriteItemInfoTable.queryOneFavorite(favoriteDBId);
    }


    @Override
    public boolean deleteMemoryChannel(long channelInfoDBID) {
        return mMemoryChannelTable.deleteMemoryChannel(channelInfoDBID);
    }

    @Override
    public boolean updateMemoryChannel(DBMemoryChannel memoryChannelInfo) {
        return mMemoryChannelTable.update(memoryChannelInfo);
    }

    @Override
    public synchronized boolean deleteMemoryChannelWithDeviceDBIdLocal(long deviceDBId) {
        return mMemoryChannelTable.deleteDevice4500(deviceDBId);
    }


    @Override
    public synchronized boolean deleteMemoryChannelWithDeviceSerialNoEZVIZ(String deviceSerialNo) {
        return mMemoryChannelTable.deleteDeviceEZVIZ(deviceSerialNo);
    }


    @Override
    public synchronized long insertMemoryChannel(DBMemoryChannel dbMemoryChannelInfo) {
        return mMemoryChannelTable.insert(dbMemoryChannelInfo);
    }

    @Override
    public synchronized boolean deleteAllMemoryChannel() {
        return mMemoryChannelTable.deleteAll();
    }


    @Override
    public synchronized ArrayList<DBMemoryChannel> queryAllMemoryChannel() {
        return mMemoryChannelTable.queryAll();
    }


    @Override
    public synchronized long insertWiFiConfig(DBWiFi dbWifiInfo) {
        return mWiFiQRCodeTable.indert(dbWifiInfo);
    }

    @Override
    public synchronized DBWiFi queryWiFiConfigWithWiFiName(String wifiName) {
        return mWiFiQRCodeTable.query(wifiName);
    }


    @Override
    public synchronized ArrayList<DBWiFi> queryAllWiFiConfig() {
        return mWiFiQRCodeTable.queryAll();
    }


    @Override
    public synchronized boolean updateWiFiConfig(DBWiFi dbWifiInfo) {
        return mWiFiQRCodeTable.update(dbWifiInfo);
    }


    @Override
    public synchronized boolean deleteWiFiConfigWithWiFiDBId(long wifiDBId) {
        return mWiFiQRCodeTable.delete(wifiDBId);
    }


    /**
     * Reports the flag set by openDB and closeDB; every caller holds the instance lock.
     */
    private boolean isDBOpened() {
        return mIsDBOpened;
    }

    private void setDBOpened(boolean isOpen) {
        mIsDBOpened = isOpen;
    }
}
