/*
 * Mirrors the stored EZVIZ device records in an in-memory list. The constructor loads every
 * database row. Adds insert into the database first and keep the returned id, and deletes remove
 * database rows before memory entries, then remove that device's channels and favorites from
 * MemoryChannelManager and FavoriteManager. Access to the list is guarded by mDeviceLock.
 * updateDevice writes to the database only and leaves the list untouched.
 */
package com.ixnomex.dinox.manager.ezvizDevice;

import android.text.TextUtils;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBEZVIZDevice;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.manager.favorite.FavoriteManager;
import com.ixnomex.dinox.manager.interfaces.IEZVIZDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;

import java.util.ArrayList;

public class EZVIZDeviceManager implements IEZVIZDeviceManager {
    private static EZVIZDeviceManager mSingleton = null;
    private final ArrayList<EZVIZDevice> mDeviceList = new ArrayList<>();
    /**
     * Guards mDeviceList. Java monitors are reentrant, so the list form of addDevice can call the
     * single form while already holding it.
     */
    private final Object mDeviceLock = new Object();

    private EZVIZDeviceManager(){
        getDBEZVIZDeviceFromDB();
    }

    public static IEZVIZDeviceManager getInstance(){
        if (mSingleton == null ){
            mSingleton = new EZVIZDeviceManager();
        }
        return mSingleton;
    }

    @Override
    public boolean addDevice(EZVIZDevice device) {
        synchronized (mDeviceLock){
            boolean result = false;

            if (device == null){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            } else {
                // The database insert happens first, and its returned id is stored on the device
                // before it joins the list.
                long id = DBManager.getInstance().insertDeviceEZVIZ(device.getDBEZVIZDevice());
                device.setDBId(id);
                result = mDeviceList.add(device);
            }
            return result;
        }
    }

    @Override
    public boolean addDevice(ArrayList<EZVIZDevice> list) {
        synchronized (mDeviceLock) {
            boolean result = false;

            if (list == null || list.isEmpty()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return result;
            }

            for (EZVIZDevice d : list) {
                if (!addDevice(d)) {
                    return result;
                }
            }

            return true;
        }
    }

    @Override
    public boolean updateDevice(EZVIZDevice device) {
        boolean result;

        if (device == null || TextUtils.isEmpty(device.getSerialNo())){
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            result = false;
        } else {
            result = DBManager.getInstance().updateDeviceEZVIZ(device.getDBEZVIZDevice());
        }

        return result;
    }

    @Override
    public boolean updateChannel(EZVIZChannel channel) {
        return false;
    }

    @Override
    public boolean deleteDevice(String deviceSN) {
        synchronized (mDeviceLock){
            boolean result = false;

            if (TextUtils.isEmpty(deviceSN)){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            } else {
                // Channels and favorites are cleared only when both the database row and the
                // in-memory entry were removed.
                if (deleteMemoryAndDBDevice(deviceSN)){
                    MemoryChannelManager.getInstance().deleteDeviceEZVIZ(deviceSN);
                    FavoriteManager.getInstance().deleteDeviceEZVIZ(deviceSN);
                    result = true;
                }
            }

            return result;
        }
    }

    @Override
    public boolean deleteAllDevice() {
        synchronized (mDeviceLock) {
            boolean result = false;

            // The other managers are cleared only if the database reported success for deleting
            // all devices.
            if (deleteAllMemoryAndDBDevice()){
                MemoryChannelManager.getInstance().deleteAllEZVIZChannel();
                FavoriteManager.getInstance().deleteAllEZVIZFavorite();
                result = true;
            }

            return result;
        }
    }

    @Override
    public ArrayList<EZVIZDevice> getAllDeviceWithClone() {
        synchronized (mDeviceLock){
            return (ArrayList<EZVIZDevice>) mDeviceList.clone();
        }
    }

    @Override
    public EZVIZDevice queryDeviceWithDeviceSerialNo(String deviceSN) {
        synchronized (mDeviceLock){
            if (!TextUtils.isEmpty(deviceSN)){
                for (EZVIZDevice d :mDeviceList){
                    if (deviceSN.equals(d.getSerialNo())){
                        return d;
                    }
                }
            }

            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return null;
        }
    }

    @Override
    public int deviceSize() {
        synchronized (mDeviceLock){
            return mDeviceList.size();
        }
    }

    /**
     * Always called while holding mDeviceLock. If the database delete succeeds but no in-memory
     * device matches, it returns false and sets the error, so deleteDevice skips the follow-up
     * removals even though the row is gone.
     */
    private boolean deleteMemoryAndDBDevice(String deviceSN){
        boolean result = false;

        if (TextUtils.isEmpty(deviceSN)) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            if (DBManager.getInstance().deleteDeviceWithDeviceSerialNoEZVIZ(deviceSN) == true) {
                for (EZVIZDevice d : mDeviceList) {
                    if (deviceSN.equals(d.getSerialNo())) {
                        // Returning right after the remove means the for-each never continues over
                        // a changed list, which would throw ConcurrentModificationException; only
                        // the first match is removed.
                        mDeviceList.remove(d);
                        result = true;
                        return result;
                    }
                }
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            }
        }

        return result;
    }

    private boolean deleteAllMemoryAndDBDevice(){
        boolean result = false;
        if (DBManager.getInstance().deleteAllDeviceEZVIZ() == true) {
            // Memory is cleared only after the database delete succeeds, so a failed delete leaves
            // both unchanged.
            mDeviceList.clear();
            result = true;
        }

        return result;
    }

    /**
     * Runs from the constructor; each database bean is copied into a new EZVIZDevice through
     * valuedDevice. A null query result leaves the list empty.
     */
    private void getDBEZVIZDeviceFromDB() {
        mDeviceList.clear();

        ArrayList<DBEZVIZDevice> dblist = DBManager.getInstance().queryAllDeviceEZVIZ();
        if (dblist != null) {

            for (DBEZVIZDevice dbDevice : dblist) {
                EZVIZDevice d = new EZVIZDevice();
                d.valuedDevice(dbDevice);
                mDeviceList.add(d);
            }
        }
    }
}
