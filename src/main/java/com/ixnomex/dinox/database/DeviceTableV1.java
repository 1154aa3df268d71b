/*
 * Reads device rows in the version 1 deviceinfo layout so that onUpgrade can carry them across the
 * schema rebuild. queryAll projects the columns listed in mTableHeader, reads them by position and
 * copies name, serial, login name, password and analog channel count into DBLocalDevice beans,
 * plus address and port for IP or domain registration. The class only reads and never writes.
 */
package com.ixnomex.dinox.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.database.bean.DBLocalDevice;

import java.util.ArrayList;

public class DeviceTableV1 {
	public static final String TAG = "DeviceInfoAdapterVersion1";
	
	/**
	 * Registration mode values as stored by version 1; modes 0 and 1 both become
	 * REG_MODE_IP_DOMAIN in queryAll.
	 */
	public static final int VERSION1_IP_MODE = 0;
	public static final int VERSION1_IPSERVER_MODE = 2;
	public static final int VERSION1_DOMAIN_MODE = 1;
	
	public static final String ID = "nDeviceID";
	public static final String DEVICENAME = "chDeviceName";
	public static final String DEVICESERIALNO = "chDeviceSerialNo";
	public static final String REGMODE = "nRegMode";
	public static final String DEVICEADD = "chDeviceAddr";
	public static final String DEVICEPORT = "nDevicePort";
	public static final String DEVICELOGNAME = "chDeviceLoginName";
	public static final String DEVICELOGPWD = "chDeviceLoginPwd";
	public static final String CHANNELNUM = "nChannelNum";
	public static final String DOMAINID = "nDomainID";
	
	public static final String ISALARMOPEN = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String DDNSADDRESS = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	public static final String TABLE_NAME = "deviceinfo";
	/**
	 * queryAll reads the cursor by these positions, so adding or moving a column shifts every
	 * later index it uses.
	 */
	private final String[] mTableHeader = { ID, DEVICENAME, DEVICESERIALNO, REGMODE,//0,1,2,3
			DEVICEADD, DEVICEPORT, DEVICELOGNAME, DEVICELOGPWD,//4,5,6,7
			CHANNELNUM, DOMAINID, ISALARMOPEN, RESERVE2,//8,9,10,11
			DDNSADDRESS, RESERVECHAR2 };//12,13
	
	private SQLiteDatabase mDb = null;
	DeviceTableV1(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * Returns null when the query throws or yields no cursor, an empty list when the table has no
	 * rows, and otherwise one bean per row in cursor order.
	 */
	public ArrayList<DBLocalDevice> queryAll() {
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
			if (null == dbCursor) {
				Log.e(TAG, "Query version1 device info failed!");
				return null;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		
		ArrayList<DBLocalDevice> deviceInfoList = new ArrayList<DBLocalDevice>();
		if (dbCursor.moveToFirst()) {
			do {
				DBLocalDevice deviceInfo = new DBLocalDevice();
				String deviceName = dbCursor.getString(1);
				String deviceSerialNo = dbCursor.getString(2);
				int regMode = dbCursor.getInt(3);
				String localAdress = dbCursor.getString(4);
				int port = dbCursor.getInt(5);
				String username = dbCursor.getString(6);
				String password = dbCursor.getString(7);
				int channelCount = dbCursor.getInt(8);
				
				deviceInfo.setName(deviceName);
				deviceInfo.setSerialNo(deviceSerialNo);
				// Example: a row with nRegMode 2 falls to the default branch, so its bean gets no
				// registration mode, address or port from the row.
				switch (regMode) {
					case VERSION1_IP_MODE:
					case VERSION1_DOMAIN_MODE:
						deviceInfo.setRegMode(DeviceConstant.REG_MODE_IP_DOMAIN);
						deviceInfo.setAddress(localAdress);
						deviceInfo.setPort(port);
						break;
					default:
						break;
				}
				deviceInfo.setUserName(username);
				deviceInfo.setPassword(password);
				deviceInfo.setAnalogChannelCount(channelCount);
				deviceInfoList.add(deviceInfo);
			}while (dbCursor.moveToNext());
		}
		dbCursor.close();

		return deviceInfoList;
	}

}
