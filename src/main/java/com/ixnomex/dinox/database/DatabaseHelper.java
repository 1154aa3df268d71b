/*
 * Creates the app's SQLite database and migrates it: onCreate builds seven tables, and onUpgrade
 * brings files from schema 1 through 4 up to schema 5. Each table is made by a private helper that
 * runs one CREATE TABLE, prints and swallows any SQL error, and returns whether it ran, though no
 * caller reads that result. Two of the statements take their column names from FavoriteItemTable
 * and EZVIZDeviceTable constants, so those classes and this helper must agree on names. Upgrades
 * open the table classes of this package on the same database handle to read old rows and write
 * them back.
 */
package com.ixnomex.dinox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.database.bean.DBEZVIZDevice;
import com.ixnomex.dinox.database.bean.DBLocalDevice;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final String TAG = DatabaseHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "database.hik";
	
	/**
	 * Schema versions that onUpgrade knows about; each one selects exactly one branch there.
	 */
	private static final int LAST_VERSION1 = 1;
	private static final int LAST_VERSION2 = 2;
	private static final int LAST_VERSION3 = 3;
	private static final int LAST_VERSION4 = 4;

	/**
	 * Package name checked by the version 2 upgrade, together with the saved app version code, to
	 * decide whether stored device rows are rewritten.
	 */
	public static final String TRUCK_PACKAGE_NAME = "com.ixnomex.dinox";

	// 密码已加密存储的App版本号
	private static final int ENCRYPT_APP_VERSION_CODE = 12;
	/**
	 * Current schema version handed to SQLiteOpenHelper; raising it makes the framework call
	 * onUpgrade with the stored version, and a file at an old version with no matching branch gets
	 * no schema change.
	 */
	private static final int DATABASE_VERSION = 5;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is new; the helper return values are ignored, so a table
	 * that fails to create leaves the others in place.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDeviceTable(db);
		createChannelTable(db);
		createFavoriteTable(db);
		createFavoriteItemTable(db);
		createSelectedTable(db);
		createWifiTable(db);
		createEZVIZDeviceTable(db);
	}

	/**
	 * Only one branch runs for a given old version, and that branch alone must bring the file to
	 * version 5. Example: a version 3 file only gains wifiQrcode and the EZVIZ device table, while
	 * a version 1 file is rebuilt through onCreate, which already creates both.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级
		if (LAST_VERSION1 == oldVersion) {
			// 读出老的设备数据, 删除所有的表, 重新建表后再导入
			DeviceTableV1 deviceInfoTableV1 = new DeviceTableV1(db);
			// Old rows must be read before the drops below, because deviceinfo is one of the
			// dropped tables and comes back empty.
			ArrayList<DBLocalDevice> deviceList = deviceInfoTableV1.queryAll();
			//更新表
			db.execSQL("DROP TABLE IF EXISTS userinfo;");
			db.execSQL("DROP TABLE IF EXISTS domainfo;");
			db.execSQL("DROP TABLE IF EXISTS deviceinfo;");
			db.execSQL("DROP TABLE IF EXISTS channelinfo;");
			db.execSQL("DROP TABLE IF EXISTS groupinfo;");
			db.execSQL("DROP TABLE IF EXISTS groupiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkinfo;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS localcfginfo;");
			db.execSQL("DROP TABLE IF EXISTS favoriteinfo;");
			db.execSQL("DROP TABLE IF EXISTS favoriteiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS selectedchannel;");

			// Recreates every current table, including wifiQrcode and the EZVIZ table, so the
			// version 1 path needs no separate calls for those.
			onCreate(db);

			// Rows read from the old layout are inserted through the current table class, one
			// insert per device in the order the query returned them.
			LocalDeviceTable deviceInfoAdapter = new LocalDeviceTable(db);
			for (DBLocalDevice device : deviceList) {
				deviceInfoAdapter.insert(device);
			}
		} else if (LAST_VERSION2 == oldVersion) {
			// 重新写入设备数据, 使密码加密存储
			if (ConfigurePreference.getInstance().getLastVersionCode() != ENCRYPT_APP_VERSION_CODE
					|| !TRUCK_PACKAGE_NAME.equals(CustomApplication
							.getInstance().getPackageName())) {
				// Reached unless both the saved version code equals 12 and the running package
				// equals TRUCK_PACKAGE_NAME. Example: code 11 with that package, or code 12 with
				// another package, rewrites every stored device.
				ArrayList<DBLocalDevice> deviceInfoV2List = new ArrayList<DBLocalDevice>();
				LocalDeviceTable deviceInfoTableV2 = new LocalDeviceTable(db);
				// Passing false returns stored passwords without decrypting them; each device is
				// then written back through update.
				deviceInfoV2List = deviceInfoTableV2.queryAll(false);
				for (DBLocalDevice deviceInfoV2 : deviceInfoV2List) {
					deviceInfoTableV2.update(deviceInfoV2);
				}
			}
			//新增WIFI二维码配置表
			createWifiTable(db);
			//新增萤石网络表
			createEZVIZDeviceTable(db);

		} else if (LAST_VERSION3 == oldVersion){
			//新增WIFI二维码配置表
			createWifiTable(db);
			//新增萤石网络表
			createEZVIZDeviceTable(db);
		} else if (LAST_VERSION4 == oldVersion) {
			// 重新写入萤石设备数据, 密码重新加密存储
			EZVIZDeviceTable deviceTable = new EZVIZDeviceTable(db);
			// Passwords are read as stored, and update sends them through getDeviceDbValues, which
			// encrypts every non-empty password with the encrypter built in the EZVIZDeviceTable
			// constructor.
			ArrayList<DBEZVIZDevice> ezvizDevices = deviceTable.queryAll(false);
			// queryAll returns null, not an empty list, when the table has no rows or the query
			// fails.
			if (ezvizDevices != null) {
				for (DBEZVIZDevice device : ezvizDevices) {
					deviceTable.update(device);
				}
			}
		}
	}
	
	/**
	 * chDeviceName and chDDNSMarker are NOT NULL, so any insert into deviceinfo must supply both
	 * or SQLite rejects the row; every other column may hold NULL.
	 */
	private boolean createDeviceTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String deviceinfo_sql = "CREATE TABLE deviceinfo ("
				+ "nDeviceID INTEGER primary key autoincrement, "
				+ "chDeviceName text not null, "
				+ "chDeviceSerialNo text ,"
				+ "nDeviceType INTEGER, "
				+ "nRegMode INTEGER, "
				+ "chDeviceAddr text, "
				+ "nDevicePort INTEGER, "
				+ "chDeviceLoginName text, "
				+ "chDeviceLoginPwd text, "
				+ "nChannelNum INTEGER, "
				+ "nStartChan INTEGER, "
				+ "nIPChannelNum INTEGER, "
				+ "nStartIPChan INTEGER, "
				+ "nZeroChannelNum INTEGER, "
				+ "nStartZeroChannelNo INTEGER, "
				+ "chDDNSAddress text ,"
				+ "chDDNSMarker text not null, "
				+ "nDDNSPort INTEGER, "
				+ "nAlarmRcvFlag INTEGER, "
				+ "nMsgPushFlag INTEGER, "
				+ "nDomainID INTEGER, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "nReserve3 INTEGER, "
				+ "chReserve1 text, " //预留字段
				+ "chReserve2 text, "
				+ "chReserve3 text "
				+ ");";
		// A failed statement, for example when the table already exists, is printed and reported
		// as false instead of being thrown, so onCreate and onUpgrade go on to the next table.
		try {
			db.execSQL(deviceinfo_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}
	
	/**
	 * Channel rows have no key of their own and are tied to a device only through nDeviceID.
	 */
	private boolean createChannelTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String  channelinfo_sql = "CREATE TABLE channelinfo ("
				+ "nDeviceID INTEGER, "
				+ "nChannelNo INTEGER, "
				+ "chChannelName text, "
				+ "nChannelType INTEGER, "
				+ "nEnable INTEGER, "
				+ "nUpdateName INTEGER, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text ,"
				+ "chReserve2 text "
				+ ");";
		try {
			db.execSQL(channelinfo_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}

	/**
	 * nFavoriteID is the autoincrement key that rows in favoriteiteminfo refer to through the
	 * column of the same name.
	 */
	private boolean createFavoriteTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String favoriteinfo_sql = "CREATE TABLE favoriteinfo ("
				+ "nFavoriteID INTEGER primary key autoincrement, "
				+ "chFavoriteName text, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text "
				+ ");";
		try {
			db.execSQL(favoriteinfo_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}

	/**
	 * Column names come from FavoriteItemTable constants, so renaming one there changes the schema
	 * only for newly created files; existing files keep the old column name.
	 */
	private boolean createFavoriteItemTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String favoriteiteminfo_sql = "CREATE TABLE "
                + FavoriteItemTable.TABLE_NAME
                + " ("
                + FavoriteItemTable.FAVORITEID
                + " INTEGER, "
				+ FavoriteItemTable.DEVICEID
                + " INTEGER, "
                + FavoriteItemTable.CHANNELTYPE
                + " INTEGER, "
                + FavoriteItemTable.CHANNELNO
                + " INTEGER, "
				+ FavoriteItemTable.STREAMTYPE
				+ " INTEGER, "
				+ FavoriteItemTable.RESERVE1
				+ " INTEGER, "
				+ FavoriteItemTable.RESERVE2
				+ " INTEGER, "
				+ FavoriteItemTable.RESERVECHAR1
				+ " text, "
				+ FavoriteItemTable.RESERVECHAR2
				+ " text "
				+ ");";
		try {
			db.execSQL(favoriteiteminfo_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}
	
	/**
	 * Each selectedchannel row names a channel by device ID, channel type and channel number.
	 */
	private boolean createSelectedTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String selected_sql = "CREATE TABLE selectedchannel ("
				+ "nSelectedID INTEGER primary key autoincrement, "
				+ "nDeviceID INTEGER, "
				+ "nChannelType INTEGER, "
				+ "nChannelNo INTEGER, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text "
				+ ");";
		try {
			db.execSQL(selected_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}
	
	/**
	 * Also called by the version 2 and 3 upgrades; nEncryptionType becomes 0 when an insert leaves
	 * it out, while chSSID must always be given.
	 */
	private boolean createWifiTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String wifi_sql = "CREATE TABLE wifiQrcode ("
            + "nWifiQRID INTEGER primary key autoincrement, "
			+ "chSSID text not null,"
            + "chPassword text,"
            + "nEncryptionType integer default 0 )";
		try {
			db.execSQL(wifi_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}
	
	/**
	 * Also called by the version 2 and 3 upgrades; chAccount is NOT NULL, so inserting a device
	 * without an account fails and EZVIZDeviceTable.insert returns -1.
	 */
	private boolean createEZVIZDeviceTable(SQLiteDatabase db) {
		boolean bFlg = false;
		String device_sp7_sql = "CREATE TABLE "
				+ EZVIZDeviceTable.TABLE_NAME
				+ " ("
				+ EZVIZDeviceTable.ID
				+ " INTEGER primary key autoincrement, "
				+ EZVIZDeviceTable.ACCOUNT
				+ " text not null, "
				+  EZVIZDeviceTable.DEVICENAME
				+ " text , "
				+ EZVIZDeviceTable.DEVICETYPE
				+ " INTEGER, "
				+ EZVIZDeviceTable.DEVICESERIALNO
				+ " text, "
				+ EZVIZDeviceTable.DEVICELOGNAME
				+ " text, "
				+ EZVIZDeviceTable.DEVICELOGPWD
				+ " text, "
				+ EZVIZDeviceTable.RESERVE1
				+ " INTEGER, "
				+ EZVIZDeviceTable.RESERVE2
				+ " INTEGER, "
				+ EZVIZDeviceTable.RESERVE3
				+ " INTEGER, "
				+ EZVIZDeviceTable.RESERVECHAR1
				+ " text, "
				+ EZVIZDeviceTable.RESERVECHAR2
				+ " text, "
				+ EZVIZDeviceTable.RESERVECHAR3
				+ " text "
				+ ");";
		try {
			db.execSQL(device_sp7_sql);
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
			bFlg = false;
		}
		return bFlg;
	}
}
