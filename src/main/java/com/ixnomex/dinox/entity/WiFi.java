package com.ixnomex.dinox.entity;

import com.ixnomex.dinox.database.bean.DBWiFi;

/**
 * A Wi-Fi network the user keeps for the quick-setup QR code; type 0 WEP, 1 WPA, 2 none.
 */
public class WiFi {

	private long mID = -1;
	private String mName = "";
	private String mPassword = "";
	/**
	 * Only 0..2 map to a QR type; 0 is WEP.
	 */
	private int mType = 0;

	public long getID() {
		return mID;
	}

	public void setID(long id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	/**
	 * Copies every field, the id included. A null argument leaves this object unchanged.
	 */
	public void valueWifi(DBWiFi dbWiFi) {
		if (dbWiFi == null) {
			return;
		}
		mID = dbWiFi.getID();
		mName = dbWiFi.getName();
		mPassword = dbWiFi.getPassword();
		mType = dbWiFi.getType();
	}

	/**
	 * The id goes along, since the table updates the row with that id.
	 */
	public DBWiFi getDBWifi() {
		DBWiFi dbWiFi = new DBWiFi();
		dbWiFi.setDBId(mID);
		dbWiFi.setName(mName);
		dbWiFi.setPassword(mPassword);
		dbWiFi.setType(mType);
		return dbWiFi;
	}
}
