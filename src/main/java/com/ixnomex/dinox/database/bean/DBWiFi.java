package com.ixnomex.dinox.database.bean;

/**
 * A stored Wi-Fi network of the wifiQrcode table.
 */
public class DBWiFi {
	/**
	 * -1 means this network has not been given a stored id yet.
	 */
	private long mDBId = -1;
	private String mName = "";
	private String mPassword = "";
	/**
	 * 0 is WEP in WiFi's numbering.
	 */
	private int mType = 0;

	public void setDBId(long id) {
		mDBId = id;
	}

	/**
	 * Returns the value given to setDBId.
	 */
	public long getID() {
		return mDBId;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
