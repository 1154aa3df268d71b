/*
 * A named favorite group that owns a list of FavoriteItem entries and converts to and from the
 * DBFavorite bean. Items are checked for duplicates on add with FavoriteItem.isSameFavoriteItem,
 * and can be removed one at a time or in bulk when a local or EZVIZ device goes away. Changing the
 * group's db id restamps every item's favorite id so the items stay tied to their group.
 */
package com.ixnomex.dinox.entity;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.database.bean.DBFavorite;

import java.util.ArrayList;
import java.util.Vector;

public class Favorite {

	/**
	 * -1 until a db id is assigned.
	 */
	private long mDBId = -1;
	private String mFavoriteName = "";
	private ArrayList<FavoriteItem> mFavoriteItemList = new ArrayList<FavoriteItem>();
	
	public Favorite(DBFavorite dbFavorite){
		// Field initializers have already created the empty list here, so the setDBId inside
		// valuedFavorite has no items to restamp.
		valuedFavorite(dbFavorite);
	}
	
	public Favorite(String favoriteName, long dbId) {
		this.mFavoriteName = favoriteName;
		this.mDBId = dbId;
	}

	public void setDBId(long id) {
		this.mDBId = id;
		// Every current item gets the new id, so items added before the group was stored follow
		// it.
		for(FavoriteItem item : mFavoriteItemList){
			item.setFavoriteID(mDBId);
		}
	}

	public long getDBId() {
		return mDBId;
	}

	public void setName(String name) {
		this.mFavoriteName = name;
	}

	public String getName() {
		return mFavoriteName;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<FavoriteItem> getFavoriteItemList() {
		// Shallow copy: changing the returned list does not touch the group, so adding and
		// removing must go through the methods below.
		return (ArrayList<FavoriteItem>) mFavoriteItemList.clone();
	}

	public boolean addFavoriteItem(FavoriteItem favoriteItem) {
		if (favoriteItem == null) {
			return false;
		}

		// A duplicate under isSameFavoriteItem is rejected with false; for example two EZVIZ items
		// with the same serial and channel number but different channel types count as the same.
		for (FavoriteItem item : mFavoriteItemList) {
			if (favoriteItem.isSameFavoriteItem(item)){
				return false;
			}
		}
		mFavoriteItemList.add(favoriteItem);
		return true;
	}

	public boolean removeFavoriteItem(int deviceType, long deviceID,
			int channelType, int channelNo, String deviceSerial) {
		FavoriteItem deletedItem = null;
		for (FavoriteItem item : mFavoriteItemList) {
			if (item.isSameFavoriteItem(deviceType, deviceID, channelType,
					channelNo, deviceSerial)) {
				deletedItem = item;
				// Only the first matching item is removed.
				break;
			}
		}

		if (deletedItem != null) {
			return mFavoriteItemList.remove(deletedItem);
		}
		return false;
	}

	public void removeFavoriteWithDeleteLocalDevice(long deviceID) {
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		Vector<FavoriteItem> removeVector = new Vector<FavoriteItem>();
		for (FavoriteItem item : mFavoriteItemList) {
			// local device type
			if (item.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL
					&& item.getDeviceDBId() == deviceID) {
				removeVector.add(item);
			}
		}

		mFavoriteItemList.removeAll(removeVector);
	}
	
	public void removeFavoriteWithDeleteEZVIZDevice(String deviceSerial){
		Vector<FavoriteItem> removeVector = new Vector<FavoriteItem>();
		for (FavoriteItem item : mFavoriteItemList) {
			// EZVIZ device type
			if (item.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ
					&& item.getDeviceSerial().equals(deviceSerial)) {
				removeVector.add(item);
			}
		}

		mFavoriteItemList.removeAll(removeVector);
	}
	
	public void removeAllEZVIZFavoriteItem(){
		Vector<FavoriteItem> removeVector = new Vector<FavoriteItem>();
		for (FavoriteItem item : mFavoriteItemList) {
			// Every EZVIZ item goes whatever its serial; local items stay.
			if (item.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
				removeVector.add(item);
			}
		}

		mFavoriteItemList.removeAll(removeVector);
	}

	
	public DBFavorite getDBFavorite(){
		DBFavorite dbfavorite = new DBFavorite();
		// Only id and name go into the bean; items have their own bean through
		// FavoriteItem.getDBFavoriteItem.
		dbfavorite.setDBId(getDBId());
		dbfavorite.setName(getName());
		return dbfavorite;
	}
	
	public void valuedFavorite(DBFavorite dbfavorite){
		setDBId(dbfavorite.getDBId());
		setName(dbfavorite.getName());
	}
	
}
