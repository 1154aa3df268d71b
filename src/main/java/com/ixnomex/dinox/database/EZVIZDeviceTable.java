/*
 * Stores EZVIZ device records in shipin7_deviceinfo and keeps their login passwords encrypted in
 * the table. Every write goes through getDeviceDbValues, which encrypts the password with the
 * StringEncrypUtil built in the constructor, and queryAll can decrypt it on the way out. Update
 * and delete match rows by serial number, while insert hands the autoincrement row ID back to the
 * bean. DatabaseHelper builds the table from these column constants and uses queryAll(false)
 * followed by update to re-encrypt stored rows.
 */
package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.ixnomex.dinox.base.des.StringEncrypUtil;
import com.ixnomex.dinox.database.bean.DBEZVIZDevice;

import java.util.ArrayList;

public class EZVIZDeviceTable {
	/**
	 * Stays null if its construction throws, since the constructor only prints that error.
	 */
	private StringEncrypUtil mStringEncrypter = null;
	
	public static final String ID = "nDeviceID";
	public static final String ACCOUNT = "chAccount";
	public static final String DEVICENAME = "chDeviceName";
	public static final String DEVICETYPE = "nDeviceType";
	public static final String DEVICESERIALNO = "chDeviceSerialNo";
	public static final String DEVICELOGNAME = "chDeviceLoginName";
	public static final String DEVICELOGPWD = "chDeviceLoginPwd";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVE3 = "nReserve3";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String RESERVECHAR3 = "chReserve3";

	public static final String TABLE_NAME = "shipin7_deviceinfo";
	/**
	 * Fixes the cursor positions queryAll reads: 0 is the row ID, 1 to 5 are account, name, type,
	 * serial and login name, and 6 is the password.
	 */
	private static final String[] mTableHeader = { ID ,ACCOUNT, DEVICENAME, DEVICETYPE,//0,1,2,3
			DEVICESERIALNO, DEVICELOGNAME, DEVICELOGPWD, RESERVE1,//4,5,6,7
			RESERVE2, RESERVE3, RESERVECHAR1, RESERVECHAR2,//8,9,10,11
			RESERVECHAR3 };//12

	private SQLiteDatabase mDb = null;
	
	EZVIZDeviceTable(SQLiteDatabase db) {
		mDb = db;
		try {
			mStringEncrypter = new StringEncrypUtil("DESede", "YOUR_ENCRYPT_SECRET");
		} catch (StringEncrypUtil.EncryptionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the new row ID, or -1 when the insert fails; the bean gets the same value through
	 * setDBId unless insert throws, in which case -1 is returned and the bean is left as it was.
	 */
	public long insert(DBEZVIZDevice device) {
		ContentValues initialValues = getDeviceDbValues(device);// 创建一个插入数据的ContentValues对象。

		long rowID = -1;
		try {
			rowID = mDb.insert(TABLE_NAME, null, initialValues);
			device.setDBId(rowID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowID;
	}

	/**
	 * Removes every row with the given serial and returns true unless delete throws, even when no
	 * row matched.
	 */
	public boolean delete(String deviceSerial) {
		int deleteRows = -1;
		try {
			deleteRows = mDb.delete(TABLE_NAME,
					DEVICESERIALNO + "=?", new String[]{deviceSerial});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteRows > -1;
	}
	
	public boolean deleteAll() {
		try {
			mDb.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Rows are matched by serial number, not by ID, so all rows sharing that serial receive the
	 * same values. Returns true unless update throws, including when zero rows match.
	 */
	public boolean update(DBEZVIZDevice device) {
		ContentValues initialValues = getDeviceDbValues(device);// 创建一个更新数据的ContentValues对象。
		int updateRows = -1;
		try {
			updateRows = mDb.update(TABLE_NAME, initialValues,
					DEVICESERIALNO + "=?", new String[]{device.getSerialNo()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateRows > -1;
	}

	/**
	 * Returns null when the query fails or the table has no rows, so callers must check for null
	 * before looping.
	 */
	public ArrayList<DBEZVIZDevice> queryAll(boolean isNeedDecrypt) {
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
			if (null == dbCursor) {
				return null;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		ArrayList<DBEZVIZDevice> mDeviceList = null;
		if (dbCursor.moveToFirst()) {
			mDeviceList = new ArrayList<DBEZVIZDevice>();
			do {
				Long deviceID = dbCursor.getLong(0);
				String account = dbCursor.getString(1);
				String deviceName = dbCursor.getString(2);
				Integer deviceType = dbCursor.getInt(3);
				String deviceSerial = dbCursor.getString(4);
				String deviceUserName = dbCursor.getString(5);
				String localPassword = dbCursor.getString(6);
				DBEZVIZDevice deviceTmp = new DBEZVIZDevice();
				deviceTmp.setDBId(deviceID);
				deviceTmp.setAccount(account);
				deviceTmp.setName(deviceName);
				deviceTmp.setDeviceType(deviceType);
				deviceTmp.setSerialNo(deviceSerial);
				deviceTmp.setUserName(deviceUserName);
				// Empty passwords and calls with isNeedDecrypt false keep the stored text; if
				// decryption throws, the stored text is kept as well, so a password that was never
				// encrypted still comes back unchanged.
				if (isNeedDecrypt && !TextUtils.isEmpty(localPassword)) {
					String password;
					try {
						password = mStringEncrypter.decrypt(localPassword);
						deviceTmp.setPassword(password);
					} catch (Exception e) {
						deviceTmp.setPassword(localPassword);
						e.printStackTrace();
					}
				} else {
					deviceTmp.setPassword(localPassword);
				}
				mDeviceList.add(deviceTmp);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return mDeviceList;
	}

	/**
	 * The ID is left out, so insert assigns a new one and update keeps the existing one. A null or
	 * empty password is stored as an empty string. If encryption throws, no password column is
	 * put, so insert leaves it NULL and update keeps the old value. The reserve columns are reset
	 * to 0 or empty on every write, except chReserve3, which is never put.
	 */
	private ContentValues getDeviceDbValues(DBEZVIZDevice dev) {
		ContentValues initialValues = new ContentValues();//创建一个插入数据的ContentValues对象。

		initialValues.put(ACCOUNT, dev.getAccount());
		initialValues.put(DEVICENAME, dev.getName());
		initialValues.put(DEVICETYPE, dev.getDeviceType());
		initialValues.put(DEVICESERIALNO, dev.getSerialNo());
		initialValues.put(DEVICELOGNAME, dev.getUserName());
		//存储时进行加密，使用固定密钥
		String password = dev.getPassword();
		if (TextUtils.isEmpty(password)) {
			initialValues.put(DEVICELOGPWD, "");
		} else {
			try {
				String encryPassword = mStringEncrypter.encrypt(password);
				initialValues.put(DEVICELOGPWD, encryPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVE3, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}
}
