package com.ixnomex.dinox.manager.wifiConfig;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBWiFi;
import com.ixnomex.dinox.entity.WiFi;
import com.ixnomex.dinox.manager.interfaces.IWiFiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The wifi manager <br/>
 */
public class WiFiConfigManager implements IWiFiManager {
    
    /**
     * Created lazily on first call to getInstance; the synchronized getter keeps two threads from
     * each building an instance.
     */
    private static WiFiConfigManager mSingleton = null;

    private final ArrayList<WiFi> mWifiList = new ArrayList<>();
    /**
     * Set once the database has been read, so later calls return the cached list without querying
     * again.
     */
    private Boolean mHasLoad = false;
    private final Object mWifiLock = new Object();

    /**
     * Get the single instance of the WiFiConfigManager class
     * 
     * @return The instance of the WiFiConfigManager class
     */
    public synchronized static WiFiConfigManager getInstance() {
        if (null == mSingleton) {
            mSingleton = new WiFiConfigManager();
        }
        return mSingleton;
    }

    /**
     * Get a list which contains wifis saved by the user, It will read it from
     * database <br/>
     */
    @Override
    public List<WiFi> getWifiList() {
        /* Load list from database at first access */
        if (!mHasLoad) {
            // A null or empty result leaves the list empty but still marks it loaded, so the
            // database is not read a second time.
            ArrayList<DBWiFi> dbWifis = DBManager.getInstance().queryAllWiFiConfig();
            if ((dbWifis != null) && !dbWifis.isEmpty()) {
                for (DBWiFi dbWifi : dbWifis) {
                    WiFi wifi = new WiFi();
                    wifi.valueWifi(dbWifi);
                    mWifiList.add(wifi);
                }
            }
            mHasLoad = true;
        }
        // Returns the live backing list, not a copy; changes made by callers alter the cache
        // directly.
        return mWifiList;
    }

    /**
     * Add a wifi entity to the wifi list and database
     * 
     * @param wifi       the wifi entity
     * @return True if the wifi is added
     */
    @Override
    public Boolean addWifi(WiFi wifi) {
        synchronized (mWifiLock) {
            getWifiList();

            /* Check if the wifi info is valid */
            if (!checkWifiInfoValid(wifi))
                return false;

            /*
             * Insert the wifi entity to database and set wifi database id to
             * wifi entity
             */
            long id = DBManager.getInstance().insertWiFiConfig(wifi.getDBWifi());
            // A negative id means the insert failed; the entity is then left out of the cached
            // list so cache and database stay in step.
            if (id < 0) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DB_INSERT_FAIL);
                return false;
            }
            else {
                wifi.setID(id);
            }

            mWifiList.add(wifi);

            return true;
        }
    }

    /**
     * Check if the information of wifi is valid <br/>
     * 
     * @param wifi
     *            The wifi entity
     */
    @Override
    public Boolean checkWifiInfoValid(WiFi wifi) {

        // Only types 0, 1 and 2 are accepted.
        if ((wifi.getType() < 0) || (wifi.getType() > 2)) {
            return false;
        }

        if (wifi.getName().equals(""))
            return false;

        /* Type 2 is the only type without a password */
        if ((wifi.getType() != 2) && wifi.getPassword().equals(""))
            return false;

        // Type 2 must have an empty password, and every other type must have a non-empty one.
        if ((wifi.getType() == 2) && !wifi.getPassword().equals(""))
            return false;

        return true;
    }

    /**
     * Modify wifi configuration
     * 
     * @param   tempWifi    A WiFi entity with new configuration
     * @return  True if modified successfully
     */
    @Override
    public Boolean modifyWifi(WiFi tempWifi) {

        synchronized (mWifiLock) {
            /* First, check wifi info */
            if (!checkWifiInfoValid(tempWifi))
                return false;

            getWifiList();

            // The id is narrowed from long to int for the lookup, so ids above the int range
            // cannot match.
            WiFi wifi = getWifiById((int) tempWifi.getID());
            if (wifi == null)
                return false;

            // The database is updated first; the cached entry is changed only after that update
            // succeeds.
            if (!DBManager.getInstance().updateWiFiConfig(tempWifi.getDBWifi())) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DB_UPDATE_FAIL);
                return false;
            }

            // Only name, password and type are copied; the cached entity keeps its own id.
            wifi.setName(tempWifi.getName());
            wifi.setPassword(tempWifi.getPassword());
            wifi.setType(tempWifi.getType());

            return true;
        }

    }

    /**
     * Delete a WiFi
     * 
     * @param WiFiDBId the ID of WiFi
     * @return True if delete successfully
     */
    @Override
    public Boolean deleteWifi(int WiFiDBId) {

        // Ids of zero or less are refused before the database is touched.
        if (WiFiDBId <= 0)
            return false;

        if (!DBManager.getInstance().deleteWiFiConfigWithWiFiDBId(WiFiDBId)) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DB_DELETE_FAIL);
            return false;
        }

        /* If delete wifi entity from database successfully, also delete it from wifi list */
        WiFi wifi = getWifiById(WiFiDBId);
        if (wifi != null)
            mWifiList.remove(wifi);

        return true;

    }

    /**
     * Get WiFi information by wifi database ID
     * <br/>
     * @param WiFiDBId The wifi ID, being unique in database
     * @return WiFi entity if found, NULL otherwise
     */
    @Override
    public WiFi getWifiById(int WiFiDBId) {

        if ((mWifiList == null) && mWifiList.isEmpty())
            return null;

        for (WiFi wifi : mWifiList) {
            if (WiFiDBId == wifi.getID()) {
                return wifi;
            }
        }

        return null;

    }

    /**
     * Get WiFi ID by the specified wifi name
     * <br/>
     * @param WiFiName The wifi name to find it in the wifi list
     * @return WiFi database ID, -1 if WiFi not in list
     */
    @Override
    public int getWifiIdByWifiName(String WiFiName) {

        // Blank names are refused with -1, the same value returned when no entry matches.
        if (WiFiName.equals("") || ((mWifiList == null) && mWifiList.isEmpty()))
            return -1;

        for (WiFi wifi : mWifiList) {
            if (WiFiName.equals(wifi.getName())) {
                // The first entry whose name matches wins, so duplicate names resolve to the
                // earlier entry.
                return (int) wifi.getID();
            }
        }

        return -1;

    }

}
