/*
 * Persists device records in deviceinfo, with the login password encrypted on the way in and
 * optionally decrypted on the way out. getDeviceDbValues builds the column values for both insert
 * and update and encrypts the password with a DESede StringEncrypUtil created in the constructor;
 * queryAll reads every row back by column position and decrypts when asked. Some reserve columns
 * carry real fields: nReserve1 holds the HTTP port, while the domain id column is written as zero.
 * Rows are keyed by nDeviceID, and insert stores the new id back on the bean.
 */
package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.ixnomex.dinox.base.des.StringEncrypUtil;
import com.ixnomex.dinox.database.bean.DBLocalDevice;

import java.util.ArrayList;

public class LocalDeviceTable {

    public static final String      TABLE_NAME               = "deviceinfo";
    public static final String      ID                       = "nDeviceID";
    public static final String      DEVICENAME               = "chDeviceName";
    public static final String      DEVICESERIALNO           = "chDeviceSerialNo";
    public static final String      DEVICETYPE               = "nDeviceType";
    public static final String      REGMODE                  = "nRegMode";
    public static final String      DEVICEADDR               = "chDeviceAddr";
    public static final String      DEVICEPORT               = "nDevicePort";
    public static final String      DEVICELOGNAME            = "chDeviceLoginName";
    public static final String      DEVICELOGPWD             = "chDeviceLoginPwd";
    public static final String      CHANNELCOUNT             = "nChannelNum";
    public static final String      STARTCHANNELNO           = "nStartChan";

    public static final String      IPCHANNELCOUNT           = "nIPChannelNum";

    public static final String      STARTIPCHANNELNO         = "nStartIPChan";

    public static final String      ZEROCHANNELCOUNT         = "nZeroChannelNum";
    public static final String      STARTZEORCHANNELNO       = "nStartZeroChannelNo";

    public static final String      DDNSADDRESS              = "chDDNSAddress";
    public static final String      DDNS_MARKER              = "chDDNSMarker";
    public static final String      DDNSPORT                 = "nDDNSPort";

    public static final String      ALARMRCVFLAG             = "nAlarmRcvFlag";

    public static final String      MSGPUSHFLAG              = "nMsgPushFlag";

    public static final String      DOMAINID                 = "nDomainID";

    public static final String      RESERVE1                 = "nReserve1";
    public static final String      RESERVE2                 = "nReserve2";
    public static final String      RESERVE3                 = "nReserve3";

    public static final String      RESERVECHAR1             = "chReserve1";
    public static final String      RESERVECHAR2             = "chReserve2";
    public static final String      RESERVECHAR3             = "chReserve3";

    /**
     * Cursor indexes in queryAll follow this order exactly, from 0 for nDeviceID to 21 for
     * nReserve1; inserting a column before the end shifts every later index.
     */
    private final String[]          mTableHeader             = { ID, DEVICENAME, DEVICESERIALNO,
            DEVICETYPE, REGMODE, DEVICEADDR, DEVICEPORT, DEVICELOGNAME, DEVICELOGPWD,
            CHANNELCOUNT, STARTCHANNELNO, IPCHANNELCOUNT, STARTIPCHANNELNO, ZEROCHANNELCOUNT,
            STARTZEORCHANNELNO, DDNSADDRESS, DDNS_MARKER, DDNSPORT, ALARMRCVFLAG, MSGPUSHFLAG, DOMAINID,
            RESERVE1, RESERVE2, RESERVE3, RESERVECHAR1, RESERVECHAR2, RESERVECHAR3 };

    private SQLiteDatabase          mDb                      = null;

    /**
     * Shared by encryption in getDeviceDbValues and decryption in queryAll, so both directions use
     * the same algorithm and key.
     */
    private StringEncrypUtil       mStringEncrypter         = null;

    LocalDeviceTable(SQLiteDatabase db) {
        this.mDb = db;
        // If construction throws, the exception is printed and the field stays null, so later
        // encrypt and decrypt calls throw inside their own try blocks.
        try {
            mStringEncrypter = new StringEncrypUtil("DESede",
                    "DESEDE_KEY_PLACEHOLDER_DESEDE_KEY_PLACEHOLDER");
        } catch (StringEncrypUtil.EncryptionException e) {
            e.printStackTrace();
        }
    }

    public long insert(DBLocalDevice info) {

        ContentValues initialValues = getDeviceDbValues(info);

        // Stays -1 when insert throws, and setDBId is skipped in that case; a -1 returned by
        // SQLiteDatabase.insert itself is still written to the bean.
        long id = -1;
        try {
            id = mDb.insert(TABLE_NAME, null, initialValues);
            info.setDBId(id);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return id;
    }

    public boolean delete(long id) {
        int row = -1;
        try {
            row = mDb.delete(TABLE_NAME, ID + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // True whenever delete returns, even when no row had that id.
        return row > -1;
    }

    public boolean update(DBLocalDevice info) {
        ContentValues value = getDeviceDbValues(info);
        int row = -1;
        try {
            // Matches on info.getID(), so the bean must carry the row id of an existing device;
            // the result is true whenever the call returns, including when no row matched.
            row = mDb.update(TABLE_NAME, value, ID + "=" + info.getID(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row > -1;
    }

    public ArrayList<DBLocalDevice> queryAll(boolean isNeedDecrypt) {
        Cursor dbCursor = null;
        try {
            dbCursor = mDb.query(LocalDeviceTable.TABLE_NAME, mTableHeader, null, null, null,
                    null, null);
            if (null == dbCursor) {

                return null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        // Left null for an empty table, so callers see null both for no rows and for a failed
        // query.
        ArrayList<DBLocalDevice> deviceList = null;

        if (dbCursor.moveToFirst()) {
            deviceList = new ArrayList<DBLocalDevice>();

            do {

                DBLocalDevice item = new DBLocalDevice();

                Long id = dbCursor.getLong(0);
                String name = dbCursor.getString(1);
                String serialNo = dbCursor.getString(2);
                int type = dbCursor.getInt(3);

                int regmode = dbCursor.getInt(4);

                String addr = dbCursor.getString(5);
                int port = dbCursor.getInt(6);
                String loginName = dbCursor.getString(7);
                // Holds whatever getDeviceDbValues stored: an empty string for no password,
                // otherwise the encrypted text.
                String pwd = dbCursor.getString(8);
                int analogChannelCount = dbCursor.getInt(9);
                int analogChannelFirstNo = dbCursor.getInt(10);

                int iIPchannelCount = dbCursor.getInt(11);
                int ipStartChannelNo = dbCursor.getInt(12);

                int zeroChannelCount = dbCursor.getInt(13);
                int zeroStartChannelNo = dbCursor.getInt(14);

                String ddnsAddress = dbCursor.getString(15);
                String ddnsMarker = dbCursor.getString(16);
                int ddnsPort = dbCursor.getInt(17);
                int iFlag = dbCursor.getInt(18);
                int iMsgPushFlag = dbCursor.getInt(19);
                // getDeviceDbValues writes 0 to this column, so devices saved through this class
                // read back a domain id of 0.
                int iDomainID = dbCursor.getInt(20);

                // The HTTP port comes from nReserve1 at index 21.
                int iHttpPort = dbCursor.getInt(21);
                item.setDBId(id);
                item.setName(name);
                item.setSerialNo(serialNo);
                item.setDeviceType(type);
                item.setRegMode(regmode);
                item.setAddress(addr);
                item.setPort(port);
                item.setUserName(loginName);

                // With isNeedDecrypt false the bean keeps the stored encrypted text; passing such
                // a bean back to insert or update would encrypt that text a second time, since
                // getDeviceDbValues encrypts whatever getPassword returns.
                if (isNeedDecrypt) {
                    // Empty values skip decryption, since an empty password is stored as an empty
                    // string rather than encrypted.
                    if (TextUtils.isEmpty(pwd)) {
                        item.setPassword(pwd);
                    } else {
                        try {
                            String strPwd = mStringEncrypter.decrypt(pwd);
                            item.setPassword(strPwd);
                        } catch (Exception e) {

                            // On a decryption failure the stored text is kept as the password
                            // instead of dropping the device from the list.
                            item.setPassword(pwd);
                            e.printStackTrace();
                        }
                    }
                } else {
                    item.setPassword(pwd);
                }
                item.setAnalogChannelCount(analogChannelCount);
                item.setAnalogStartChannelNo(analogChannelFirstNo);

                item.setIPChannelCount(iIPchannelCount);
                item.setIPStartChannelNo(ipStartChannelNo);

                item.setZeroChannelCount(zeroChannelCount);
                item.setZeroStartChannelNo(zeroStartChannelNo);

                item.setDDNSAddress(ddnsAddress);
                item.setDDNSMarker(ddnsMarker);
                item.setDDNSPort(ddnsPort);

                item.setAlarmExportFlag(iFlag);

                item.setMsgPushRcvFlag(iMsgPushFlag);

                item.setDomainID(iDomainID);

                item.setHTTPPort(iHttpPort);

                deviceList.add(item);
            } while (dbCursor.moveToNext());
        }

        dbCursor.close();

        return deviceList;
    }

    private ContentValues getDeviceDbValues(DBLocalDevice info) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DEVICENAME, info.getName());

        initialValues.put(DEVICESERIALNO, info.getSerialNo());

        initialValues.put(DEVICETYPE, info.getDeviceType());

        initialValues.put(REGMODE, info.getRegMode());

        initialValues.put(DEVICEADDR, info.getAddress());

        initialValues.put(DEVICEPORT, info.getPort());

        initialValues.put(DEVICELOGNAME, info.getUserName());
        String pwdDecrypt = info.getPassword();
        // Null and empty passwords are both stored as an empty string, which queryAll recognizes
        // and passes through without decrypting.
        if (TextUtils.isEmpty(pwdDecrypt)) {
            initialValues.put(DEVICELOGPWD, "");
        } else {
            try {
                String pwd = mStringEncrypter.encrypt(pwdDecrypt);

                initialValues.put(DEVICELOGPWD, pwd);
            } catch (Exception e) {
                // If encryption throws, no password value is put, so insert leaves the column at
                // its default and update leaves the stored password unchanged.
                e.printStackTrace();
            }
        }
        initialValues.put(CHANNELCOUNT, info.getAnalogChannelCount());

        initialValues.put(STARTCHANNELNO, info.getAnalogStartChannelNo());

        initialValues.put(IPCHANNELCOUNT, info.getIPChannelCount());

        initialValues.put(STARTIPCHANNELNO, info.getIPStartChan());

        initialValues.put(ZEROCHANNELCOUNT, info.getZeroChannelCount());

        initialValues.put(STARTZEORCHANNELNO, info.getZeroStartChannelNo());

        initialValues.put(DDNSADDRESS, info.getDDNSAddress());

        initialValues.put(DDNS_MARKER, info.getDDNSMarker());

        initialValues.put(DDNSPORT, info.getDDNSPort());

        initialValues.put(ALARMRCVFLAG, info.getAlarmExportFlag());

        initialValues.put(MSGPUSHFLAG, info.getMsgPushRcvFlag());

        initialValues.put(DOMAINID, 0);

        // The HTTP port has no column of its own and is stored in nReserve1; the other numeric
        // reserves are zeroed.
        initialValues.put(RESERVE1, info.getHTTPPort());
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVE3, 0);

        initialValues.put(RESERVECHAR1, "");

        initialValues.put(RESERVECHAR2, "");

        return initialValues;
    }
}
