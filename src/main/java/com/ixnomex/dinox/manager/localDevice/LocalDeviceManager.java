/*
 * Keeps an in-memory list of LocalDevice objects, each with its channels, loaded from the database
 * once when the singleton is built; device changes happen under mDeviceLock. Adds and updates
 * first pass validation (fields required by the registration mode, unique name, unique address,
 * count limit). They then write to the database, and a device joins the list only after its insert
 * succeeds. Failures are reported by setting ErrorsManager's last error code and returning false
 * or null, never by throwing. A batch add skips invalid devices and gives each duplicate name a
 * "(n)" suffix. Deleting a device also removes its favorites, memory channels and cloud messages.
 */
package com.ixnomex.dinox.manager.localDevice;

import android.text.TextUtils;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBLocalChannel;
import com.ixnomex.dinox.database.bean.DBLocalDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.manager.favorite.FavoriteManager;
import com.ixnomex.dinox.manager.interfaces.ILocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalDeviceManager implements ILocalDeviceManager {

    /**
     * Created lazily by getInstance; the first call triggers the database load.
     */
    private static LocalDeviceManager mSingleton;

    /**
     * Changed only in the constructor or while mDeviceLock is held.
     */
    private final ArrayList<LocalDevice> mLocalDeviceList = new ArrayList<>();

    /**
     * Register and unregister synchronize on the list itself and ignore null listeners; the notify
     * loops iterate these lists directly.
     */
    private final ArrayList<OnChannelNameListener> mOutChannelNameListenerList = new ArrayList<>();
    private final ArrayList<OnDeviceNameListener> mOutDeviceNameListenerList = new ArrayList<>();
    private final ArrayList<OnChannelEnableListener> mEnableListenerList = new ArrayList<>();

    private final Object mDeviceLock = new Object();

    private LocalDeviceManager() {
        getAllDeviceFromDB();
    }

    public static synchronized ILocalDeviceManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new LocalDeviceManager();
        }
        return mSingleton;
    }

    //region external operate
    @Override
    public boolean addDevice(LocalDevice device) {
        // Validation and insert run under one lock, so two concurrent adds cannot both pass the
        // uniqueness and count checks.
        boolean isSuccess = false;
        if (device == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            synchronized (mDeviceLock) {
                if (checkDeviceInfoValid(device)) {
                    isSuccess = addDeviceSub(device);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns null only for a null or empty input; otherwise it returns the devices actually
     * added, possibly empty, and only the last failure's error code remains. Each added device is
     * appended to mLocalDeviceList at once, so later names in the same batch are checked against
     * earlier ones. For example, "Cam","Cam" become "Cam" and "Cam(2)", and if "Cam" already
     * existed they become "Cam(2)" and "Cam(3)".
     */
    @Override
    public ArrayList<LocalDevice> addDevice(ArrayList<LocalDevice> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return null;
        }

        synchronized (mDeviceLock) {
            ArrayList<LocalDevice> list = new ArrayList<>();
            for (LocalDevice d: deviceList) {
                if (checkOneDeviceInfoValidInArray(d)) {
                    String name = getOneDeviceValidNamefunAddWithArray(d.getName());
                    // Renames the caller's own object, so the returned entries carry the adjusted
                    // names.
                    d.setName(name);
                    if (addDeviceSub(d)) {
                        list.add(d);
                    }
                }
            }
            return list;
        }
    }

    @Override
    public boolean addChannel(LocalChannel localChannel) {
        // Writes the channel row only; the in-memory device list and its channels are not touched.
        boolean isResult = false;
        if (localChannel == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            isResult = DBManager.getInstance().insertChannelLocal(localChannel.getDBChannel());
        }

        return isResult;
    }

    /**
     * only can update device without channel list
     */
    @Override
    public boolean updateDevice(LocalDevice device, boolean isDeviceNameUpdate) {
        // The validation skips the device's own entry by DB id, so keeping its current name or
        // address passes. The count limit is skipped when the id is already in the list.
        // Device-name listeners run only if the database write succeeds and the flag is set, and
        // they run while mDeviceLock is held.
        boolean isSuccess = false;
        if (device == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            synchronized (mDeviceLock) {
                if (checkDeviceInfoValid(device)) {
                    if (DBManager.getInstance().updateDeviceLocal(device.getDBDevice())) {
                        if (isDeviceNameUpdate) {
                            for (OnDeviceNameListener l: mOutDeviceNameListenerList) {
                                l.onDeviceNameChange(device);
                            }
                        }
                        isSuccess = true;
                    }
                }
            }
        }

        return isSuccess;
    }

    /**
     * Database write only, without mDeviceLock; a null channel sets a parameter error and returns
     * false.
     */
    @Override
    public boolean updateChannel(LocalChannel ch) {
        boolean isResult = false;
        if (ch == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            isResult = DBManager.getInstance().updateChannelLocal(ch.getDBChannel());
        }

        return isResult;
    }

    /**
     * Listeners fire only after a successful write, so a null channel or failed update notifies
     * nobody.
     */
    @Override
    public boolean updateChannelWithName(LocalChannel ch) {
        if (updateChannel(ch)) {
            for (OnChannelNameListener l: mOutChannelNameListenerList) {
                l.onChannelNameChange(ch);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean updateChannelWithEnable(LocalChannel ch) {
        if (updateChannel(ch)) {
            for (OnChannelEnableListener l: mEnableListenerList) {
                l.onChannelEnableChange(ch);
            }
            return true;
        }

        return false;
    }

    /**
     * The device is looked up before removal because its serial number is needed afterwards for
     * the cloud-message cleanup.
     */
    @Override
    public boolean deleteDevice(long deviceDBId) {
        synchronized (mDeviceLock) {
            LocalDevice d = queryDeviceWithDeviceDBId(deviceDBId);
            // If the database row is removed but no in-memory device has this id, this returns
            // false and the cascade below is skipped.
            if (!deleteMemoryAndDBDevice(deviceDBId)) {
                return false;
            } else {
                FavoriteManager.getInstance().deleteDeviceLocal(deviceDBId);
                MemoryChannelManager.getInstance().deleteDeviceLocal(deviceDBId);
                if (d != null) {
                    if (!TextUtils.isEmpty(d.getSerialNo())) {
                        CloudMessageManager.getInstance().deleteLocalDevice(d.getSerialNo());
                    }
                }
                return true;
            }
        }
    }

    /**
     * ArrayList.clone is shallow: the list is new, but the LocalDevice elements are the same
     * objects held here.
     */
    @Override
    public ArrayList<LocalDevice> getAllDeviceWithClone() {
        synchronized (mDeviceLock) {
            return (ArrayList<LocalDevice>)mLocalDeviceList.clone();
        }
    }

    /**
     * Returns the first device whose DB id matches, or null; re-entering mDeviceLock from a thread
     * that already holds it does not block.
     */
    @Override
    public LocalDevice queryDeviceWithDeviceDBId(long deviceDBId) {
        synchronized (mDeviceLock) {
            for (LocalDevice d: mLocalDeviceList) {
                if (deviceDBId == d.getDBId()) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * A null or empty serial number returns null without scanning.
     */
    @Override
    public LocalDevice queryDeviceWithDeviceSerialNo(String deviceSerialNo) {
        if (!TextUtils.isEmpty(deviceSerialNo)) {
            synchronized (mDeviceLock) {
                for (LocalDevice d: mLocalDeviceList) {
                    if (deviceSerialNo.equals(d.getSerialNo())) {
                        return d;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stops at the first device whose push-receive flag equals CLOUD_MESSAGE_OPEN.
     */
    @Override
    public boolean isExistDeviceOpenCloudMessage() {
        boolean isExist = false;
        synchronized (mDeviceLock) {
            for (LocalDevice d: mLocalDeviceList) {
                if (d.getMsgPushRcvFlag() == DeviceConstant.CLOUD_MESSAGE_OPEN) {
                    isExist = true;
                    break;
                }
            }
        }

        return isExist;
    }

    @Override
    public int deviceSize() {
        synchronized (mDeviceLock) {
            return mLocalDeviceList.size();
        }
    }

    /**
     * Runs the same checks as addDevice without inserting and without taking mDeviceLock, so the
     * answer can be stale by the time addDevice runs.
     */
    @Override
    public boolean isDeviceCanAdd(LocalDevice addDevice) {
        boolean result;
        if (addDevice == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            result = false;
        } else {
            result = checkDeviceInfoValid(addDevice);
        }

        return result;
    }

    @Override
    public void registerOnChannelNameListener(OnChannelNameListener listener) {
        synchronized (mOutChannelNameListenerList) {
            if (listener != null) {
                mOutChannelNameListenerList.add(listener);
            }
        }
    }

    @Override
    public void unregisterOnChannelNameListener(OnChannelNameListener listener) {
        synchronized (mOutChannelNameListenerList) {
            if (listener != null) {
                mOutChannelNameListenerList.remove(listener);
            }
        }
    }

    @Override
    public void registerOnDeviceNameListener(OnDeviceNameListener listener) {
        synchronized (mOutDeviceNameListenerList) {
            if (listener != null) {
                mOutDeviceNameListenerList.add(listener);
            }
        }
    }

    @Override
    public void unregisterOnDeviceNameListener(OnDeviceNameListener listener) {
        synchronized (mOutDeviceNameListenerList) {
            if (listener != null) {
                mOutDeviceNameListenerList.remove(listener);
            }
        }
    }

    @Override
    public void registerOnChannelEnableListener(OnChannelEnableListener listener) {
        synchronized (mEnableListenerList) {
            if (listener != null) {
                mEnableListenerList.add(listener);
            }
        }
    }

    @Override
    public void unregisterOnChannelEnableListener(OnChannelEnableListener listener) {
        synchronized (mEnableListenerList) {
            if (listener != null) {
                mEnableListenerList.remove(listener);
            }
        }
    }
    //endregion

    private void getAllDeviceFromDB() {
        // Clearing first leaves the list empty rather than partial when the database returns null.
        // Each device triggers one more query for its channels.
        mLocalDeviceList.clear();
        ArrayList<DBLocalDevice> dbDeviceList = DBManager.getInstance().queryAllDeviceLocal();
        if (dbDeviceList == null) {
            return;
        }
        for (DBLocalDevice dbDevice: dbDeviceList) {
            LocalDevice d = new LocalDevice();
            d.valuedDevice(dbDevice);
            ArrayList<DBLocalChannel> list = DBManager.getInstance().queryChannelWithDeviceDBIdLocal(d.getDBId());
            if (list != null && !list.isEmpty()) {
                for (DBLocalChannel dbChannel: list) {
                    LocalChannel c = new LocalChannel();
                    c.valuedChannel(dbChannel);
                    d.addChannel(c);
                }
            }
            mLocalDeviceList.add(d);
        }
    }

    /**
     * Callers must hold mDeviceLock. The device and its channel rows go to the database in one
     * insert call, and a negative returned id means failure. On success the new id is written to
     * the device and to each channel returned by getAllChannelWithClone, and only then is the
     * device appended to memory.
     */
    private boolean addDeviceSub(LocalDevice device) {
        ArrayList<DBLocalChannel> dbChannelList = new ArrayList<>();
        ArrayList<LocalChannel> localChannels = device.getAllChannelWithClone();
        for (LocalChannel c : localChannels) {
            DBLocalChannel dbChannel = c.getDBChannel();
            dbChannelList.add(dbChannel);
        }

        long deviceID = DBManager.getInstance().insertDeviceLocal(device.getDBDevice(), dbChannelList);
        if (deviceID >= 0) {
            device.setDBId(deviceID);
            for (LocalChannel c: device.getAllChannelWithClone()) {
                c.setDeviceDBId(deviceID);
            }
            mLocalDeviceList.add(device);
            return true;
        } else {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DB_INSERT_FAIL);
            return false;
        }
    }

    /**
     * The order of checks decides which error code is left: missing fields, duplicate name,
     * duplicate address, then the count limit.
     */
    private boolean checkDeviceInfoValid(LocalDevice device) {
        if (device == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return false;
        }

        if (isElementsEmpty(device)) {
            return false;
        }

        if (checkDeviceNameExist(device) != null) {
            return false;
        }

        if (isDeviceExist(device)) {
            return false;
        }

        // The limit applies only when this DB id is not already listed. When the list is full, a
        // new device fails with ERROR_DEVICE_NUM_FULL, while an update to an existing device
        // passes.
        if (mLocalDeviceList.size() >= DeviceConstant.MAX_LOCAL_DEVICE_COUNT && queryDeviceWithDeviceDBId(device.getDBId()) == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_NUM_FULL);
            return false;
        }

        return true;
    }

    /**
     * Used for batch adds: it skips the name check because the caller renames duplicates, and the
     * count limit applies to every entry since each one is new.
     */
    private boolean checkOneDeviceInfoValidInArray(LocalDevice device) {
        if (device == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return false;
        }

        if (isElementsEmpty(device)) {
            return false;
        }

        if (isDeviceExist(device)) {
            return false;
        }

        if (mLocalDeviceList.size() >= DeviceConstant.MAX_LOCAL_DEVICE_COUNT) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_NUM_FULL);
            return false;
        }

        return true;
    }


    /**
     * The name must be non-null, which isElementsEmpty has already ensured. It is cut to
     * DEVICE_NAME_MAX first, and on a clash numbering starts at suffix 2.
     */
    private String getOneDeviceValidNamefunAddWithArray(String name) {
        // first handle name length
        String tmp = name;
        if (name.length() > DeviceConstant.DEVICE_NAME_MAX) {
            tmp = name.substring(0, DeviceConstant.DEVICE_NAME_MAX);
        }

        // handle device name into memory and db
        if (checkNameExistfunAddWithArray(tmp)) {
            tmp = getValidNamefunAddWithArray(tmp, 2);
        }

        return tmp;
    }

    /**
     * Tries baseName plus "(index)" and recurses with index + 1 until a name is free. Each retry
     * rebuilds from the untouched base, so trimming never accumulates.
     */
    private String getValidNamefunAddWithArray(String baseName, int index) {
        String tmp;
        int numLength;

        // The suffix width counts the index's digits: 9 gives 1, 10 gives 2, 100 gives 3.
        if (index >= 100) {
            numLength = 3;
        } else if (index >= 10) {
            numLength = 2;
        } else {
            numLength = 1;
        }

        int endLength = 2/*"()"*/ + numLength;
        if (baseName.length() + endLength > DeviceConstant.DEVICE_NAME_MAX) {
            // Trims just enough characters from the end of the base so that base plus suffix fits.
            // With index 12 the suffix takes 4 characters, so baseName.length() + 4 -
            // DEVICE_NAME_MAX characters are dropped.
            int delCount = baseName.length() + endLength - DeviceConstant.DEVICE_NAME_MAX;

            StringBuffer buffer = new StringBuffer();
            buffer.append(baseName.substring(0, baseName.length() - delCount)).append("(").append(index).
                    append(")");

            tmp = buffer.toString();
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(baseName).append("(").append(index).append(")");

            tmp = buffer.toString();
        }

        CustomLog.i("LocalDeviceManager1: ", "" + "LocalDeviceManager1 : " + tmp);

        if (checkNameExistfunAddWithArray(tmp)) {
            tmp = getValidNamefunAddWithArray(baseName, index + 1);
        }

        return tmp;
    }

    /**
     * Exact, case-sensitive comparison against the in-memory list only; no database query is made
     * here.
     */
    private boolean checkNameExistfunAddWithArray(String deviceName) {
        // handle device name into memory and db
        boolean isUsedInMemory = false;
        for (LocalDevice d: mLocalDeviceList) {
            if (d.getName().equals(deviceName)) {
                isUsedInMemory = true;
                break;
            }
        }

        return isUsedInMemory;
    }

    /**
     * Returns true when a required field is missing and sets the error code for the first missing
     * one. IP/domain mode needs an address and a port above zero. Every other registration mode
     * needs a DDNS marker and a DDNS address. A user name is required in all modes.
     */
    private boolean isElementsEmpty(LocalDevice device) {
        if (TextUtils.isEmpty(device.getName())) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_NAME_NULL);
            return true;
        } else if (device.getRegMode() == DeviceConstant.REG_MODE_IP_DOMAIN) {
            if (TextUtils.isEmpty(device.getIpDomainAddress())) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_ADDR_NULL);
                return true;
            } else if (device.getPort() <= 0) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_PORT_NULL);
                return true;
            }
        } else {
            if (TextUtils.isEmpty(device.getDDNSMarker())) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DDNS_IDENTITY_NULL);
                return true;
            } else if (TextUtils.isEmpty(device.getDDNSAddress())) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DDNS_ADDR_NULL);
                return true;
            }
        }

        if (TextUtils.isEmpty(device.getUserName())) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_USER_NAME_NULL);
            return true;
        }

        return false;
    }

    /**
     * Skips the entry with the same DB id, so a device being updated is not matched against
     * itself. The match itself is decided by LocalDevice.isSameDevice.
     */
    private boolean isDeviceExist(LocalDevice device) {
        boolean isDeviceExist = false;
        for (LocalDevice tempDevice : mLocalDeviceList) {
            if (tempDevice.getDBId() != device.getDBId()) {
                if (device.isSameDevice(tempDevice)) {
                    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_ADDR_EXIST);
                    isDeviceExist = true;
                    break;
                }
            }
        }

        return isDeviceExist;
    }

    /**
     * 检查设备昵称是否存在，若存在返回昵称，否则返回NULL
     */
    private String checkDeviceNameExist(LocalDevice device) {
        // Entries with the same DB id are skipped so a device being updated can keep its own name;
        // the match is exact and case-sensitive.
        for (LocalDevice d: mLocalDeviceList) {
            if (d.getDBId() != device.getDBId()) {
                if (device.getName().equals(d.getName())) {
                    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEVICE_NAME_EXIST);
                    return d.getName();
                }
            }
        }

        return null;
    }

    /**
     * The database row is deleted first, and the memory entry goes only if that succeeds.
     */
    private boolean deleteMemoryAndDBDevice(long deviceID) {
        boolean isResult = false;
        if (DBManager.getInstance().deleteDeviceWithDeviceDBIdLocal(deviceID)) {
            for (LocalDevice device: mLocalDeviceList) {
                if (device.getDBId() == deviceID) {
                    // Removing during the for-each loop works only because the loop breaks right
                    // after, before the iterator advances again.
                    mLocalDeviceList.remove(device);
                    isResult = true;
                    break;
                }
            }
        }

        return isResult;
    }
}
