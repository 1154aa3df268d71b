/*
 * Maps Wi-Fi entries (SSID, password, encryption type) to rows of the wifiQrcode table through a
 * SQLiteDatabase given by a caller in the same package. Writes go through getQRCodeDBValues, which
 * fills the three data columns and leaves the ID for the database to assign. Reads go through
 * queryWiFi, which reads columns by position and so depends on DB_COLUMN's order. indert writes
 * the new row ID back onto the bean, which gives later update and delete calls their target.
 */
package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnomex.dinox.database.bean.DBWiFi;

import java.util.ArrayList;

public class WiFiTable {
	public static final String TABLE_NAME = "wifiQrcode";
	public static final String ID = "nWifiQRID";
	public static final String WIFI_NAME = "chSSID";
	public static final String WIFI_PASSWORD = "chPassword";
	public static final String WIFI_TYPE = "nEncryptionType";
	
	private SQLiteDatabase mDB = null;

	/**
	 * Package-private, so only classes in this package can build a table wrapper around a
	 * database.
	 */
	WiFiTable(SQLiteDatabase db){
		mDB = db;
	}

	/**
	 * queryWiFi reads columns by index in this order: 0 ID, 1 SSID, 2 password, 3 encryption type.
	 * Reordering this array breaks every read.
	 */
	private static final String[] DB_COLUMN = new String[]{
		ID,
		WIFI_NAME,
		WIFI_PASSWORD,
		WIFI_TYPE
	};
	
	/**
	 * Stores whatever insert returns on qrCode, including the -1 that SQLiteDatabase.insert
	 * reports on failure. If insert throws, setDBId is skipped and -1 is returned.
	 */
	public long indert(DBWiFi qrCode) {
		ContentValues values = getQRCodeDBValues(qrCode);
		
		long id = -1L;
		try {
			id = mDB.insert(TABLE_NAME, null, values);
			qrCode.setDBId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public boolean delete(long wifiId) {
		int rowsUpdated = -1;
		try {
			rowsUpdated = mDB.delete(TABLE_NAME, ID + "=" +  wifiId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsUpdated > -1;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must null-check.
	 */
	public ArrayList<DBWiFi> queryAll() {
		Cursor cursor = mDB.query(TABLE_NAME, DB_COLUMN,
				null,
                null,
                null, null, null);
		
        ArrayList<DBWiFi> listQRCode = null;
        if(cursor.moveToFirst()) {
        	listQRCode = new ArrayList<DBWiFi>();
        	do {
        		DBWiFi wifiQRCode = queryWiFi(cursor);
        		listQRCode.add(wifiQRCode);
        	} while (cursor.moveToNext());
        }
        
        cursor.close();
        return listQRCode;
	}
	
	/**
	 * Matches the SSID exactly through a bound argument and returns only the first matching row,
	 * or null when none match.
	 */
	public DBWiFi query(String wifiName) {
		// a null name never matches a stored SSID
		if (wifiName == null) {
			return null;
		}
		Cursor cursor = mDB.query(TABLE_NAME, DB_COLUMN,
				WIFI_NAME + "=?",
                new String[]{wifiName},
                null, null, null);
        
		DBWiFi wifiQRCode = null;
        if(cursor.moveToFirst()) {
        	wifiQRCode = queryWiFi(cursor);
        } 
        
        cursor.close();
        return wifiQRCode;
	}

	/**
	 * Reads the cursor's current row by position, so the cursor must sit on a row and must have
	 * been queried with DB_COLUMN.
	 */
	private DBWiFi queryWiFi(Cursor cursor) {
		long id = cursor.getLong(0);
		String name  = cursor.getString(1);
		String password = cursor.getString(2);
		int encryptionType = cursor.getInt(3);
		
		DBWiFi wifiQRCode = new DBWiFi();
		wifiQRCode.setDBId(id);
		wifiQRCode.setName(name);
		wifiQRCode.setPassword(password);
		wifiQRCode.setType(encryptionType);
		
		return wifiQRCode;
	}
	
	/**
	 * Overwrites the row whose ID equals wifiInfo.getID() and returns false when no row had that
	 * ID. Unlike indert and delete, database exceptions are not caught here.
	 */
	public boolean update(DBWiFi wifiInfo) {
		ContentValues values = getQRCodeDBValues(wifiInfo);
		int rowsUpdated = mDB.update(TABLE_NAME, values, ID + "=" +  wifiInfo.getID(), null);
		return rowsUpdated > 0;
	}

	/**
	 * Omits the ID column, so insert lets the database assign it and update never changes it.
	 */
	private ContentValues getQRCodeDBValues(DBWiFi wifiInfo) {
		ContentValues values = new ContentValues();
		values.put(WIFI_NAME, wifiInfo.getName());
		values.put(WIFI_PASSWORD, wifiInfo.getPassword());
		values.put(WIFI_TYPE, wifiInfo.getType());
		
		return values;
	}

}
