/*
 * Holds a favorites group's database row ID and name; the ID stays -1 until setDBId is called.
 */
package com.ixnomex.dinox.database.bean;

/**
 * 收藏夹
 */
public class DBFavorite {
	private long mDBId = -1;
	private String mFavoriteName = "";

	public void setDBId(long favoriteID) {
		mDBId = favoriteID;
	}

	public long getDBId(){
		return mDBId;
	}
	
	public void setName(String favoriteName) {
		mFavoriteName = favoriteName;
	}

	public String getName() {
		return mFavoriteName;
	}
}
