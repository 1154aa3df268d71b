/*
 * Declares the storage contract for the app's persisted data in five groups: local devices with
 * their channels, favorites with their items, EZVIZ devices, memory channels and Wi-Fi
 * configurations. Each group offers insert, query, update and delete calls over the bean types
 * from the database bean package, and openDB takes an Android Context and reports success as a
 * boolean.
 */
package com.ixnomex.dinox.database.interfaces;

import android.content.Context;

import com.ixnomex.dinox.database.bean.DBEZVIZDevice;
import com.ixnomex.dinox.database.bean.DBFavorite;
import com.ixnomex.dinox.database.bean.DBFavoriteItem;
import com.ixnomex.dinox.database.bean.DBLocalChannel;
import com.ixnomex.dinox.database.bean.DBLocalDevice;
import com.ixnomex.dinox.database.bean.DBMemoryChannel;
import com.ixnomex.dinox.database.bean.DBWiFi;

import java.util.ArrayList;

public interface IDBManager {
	public boolean openDB(Context context);

	public void closeDB();

	// <editor-fold desc="LocalDevice">
	public boolean insertChannelLocal(DBLocalChannel channel);

	/**
	 * The device and its channel list come in one call so both can be stored together; the result
	 * is a long rather than a success flag.
	 */
	public long insertDeviceLocal(DBLocalDevice device,
			ArrayList<DBLocalChannel> channelList);

	public boolean updateChannelLocal(DBLocalChannel channel);

	public boolean updateDeviceLocal(DBLocalDevice device);

	/**
	 * Local devices and their dependants are addressed by a long database id, while the EZVIZ
	 * calls below address devices by serial number.
	 */
	public boolean deleteDeviceWithDeviceDBIdLocal(long deviceID);

	public ArrayList<DBLocalDevice> queryAllDeviceLocal();

	public ArrayList<DBLocalChannel> queryChannelWithDeviceDBIdLocal(
			long deviceID);

	// </editor-fold>
	// <editor-fold desc="Favorite">
	public long insertFavorite(DBFavorite dev,
			ArrayList<DBFavoriteItem> list);

	public ArrayList<DBFavorite> queryAllFavorite();

	public boolean deleteFavorite(long id);

	/**
	 * Favorite items can be dropped by the device they point at, by db id for local devices and by
	 * serial for EZVIZ ones, parallel to Favorite's in-memory removal methods.
	 */
	public boolean deleteFavoriteItemWithDeviceDBIdLocal(long deviceId);
	public boolean deleteFavoriteItemWithDeviceSerialNoEZVIZ(String deviceSerialNo);
	
	public boolean deleteAllFavoriteItemEZVIZ();

	public ArrayList<DBFavoriteItem> queryFavoriteItemWithFavoriteDBId(
			long id);

	// </editor-fold>
	// <editor-fold desc="EZVIZ">
	public boolean updateDeviceEZVIZ(DBEZVIZDevice device);

	public boolean deleteDeviceWithDeviceSerialNoEZVIZ(
			String deviceSerialNo);

	public boolean
			deleteAllDeviceEZVIZ();

	public ArrayList<DBEZVIZDevice> queryAllDeviceEZVIZ();

	public long insertDeviceEZVIZ(DBEZVIZDevice device);

	// </editor-fold>
	// <editor-fold desc="localMemoryChannel">
	public long insertMemoryChannel(DBMemoryChannel memoryChannel);

	public boolean deleteMemoryChannel(long dbId);

	public ArrayList<DBMemoryChannel> queryAllMemoryChannel();

	public boolean updateMemoryChannel(DBMemoryChannel memoryChannel);

	public boolean deleteMemoryChannelWithDeviceDBIdLocal(long deviceId);
	public boolean deleteMemoryChannelWithDeviceSerialNoEZVIZ(String deviceSerialNo);

	public boolean deleteAllMemoryChannel();

	// </editor-fold>
	// <editor-fold desc="WiFiConfig">
	public long insertWiFiConfig(DBWiFi wifiConfig);

	public boolean deleteWiFiConfigWithWiFiDBId(long wifiDBId);

	/**
	 * Unlike the other queries this returns one DBWiFi for a name instead of a list.
	 */
	public DBWiFi queryWiFiConfigWithWiFiName(String wifiName);

	public ArrayList<DBWiFi> queryAllWiFiConfig();

	public boolean updateWiFiConfig(DBWiFi dbWiFi);

	// </editor-fold>
}
