/*
 * Keeps the local EZVIZ device and channel store in step with the account's device list on the
 * server, through Shipin7NetSDK. Adding, deleting and searching call the SDK, and on a
 * VideoGoNetSDKException they record its error code with ErrorsManager. A full sync fetches the
 * server devices and converts each one. It then reconciles the local store by serial number:
 * missing devices are deleted, matching ones are updated and new ones are added. Belong and main
 * devices are linked, and finally the server's camera channels are merged into their devices. The
 * public operations are synchronized on the instance, so a sync and an add, delete or search
 * through this object never interleave.
 */
package com.ixnomex.dinox.business.ezviz;

import android.text.TextUtils;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.IpUtil;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountDeviceBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.hikvision.shipin7sdk.Shipin7NetSDK;
import com.hikvision.shipin7sdk.bean.req.SearchInfo;
import com.hikvision.shipin7sdk.bean.resp.AddData;
import com.hikvision.shipin7sdk.bean.resp.CameraItem;
import com.hikvision.shipin7sdk.bean.resp.DeviceItem;
import com.hikvision.shipin7sdk.bean.resp.SearchDevice;
import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;

import java.util.ArrayList;
import java.util.List;

public class EZVIZAccountDeviceBusiness implements IEZVIZAccountDeviceBusiness {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static EZVIZAccountDeviceBusiness mSingleton = null;

    public static IEZVIZAccountDeviceBusiness getInstance() {
        if (mSingleton == null) {
            mSingleton = new EZVIZAccountDeviceBusiness();
        }
        return mSingleton;
    }

    @Override
    public synchronized boolean addDeviceWithServer(String deviceSN, String deviceVerifyCode) {
        boolean result = false;
        try {
            AddData deviceDate = Shipin7NetSDK.getInstace().addCamera(deviceSN, deviceVerifyCode);
            if (deviceDate != null) {
                getAllDevicesWithServer(false, EZVIZAccountBusiness.getInstance().getUserInfo().getUserName());
            }
            result = true;
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
        }
        return result;
    }

    @Override
    public synchronized boolean deleteDeviceWithServer(String deviceSN) {
        try {
            Shipin7NetSDK.getInstace().deleteDevice(deviceSN, ConfigurePreference.getInstance().getHardwareCode());
        } catch (VideoGoNetSDKException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
            return false;
        }
        return EZVIZDeviceManager.getInstance().deleteDevice(deviceSN);
    }

    @Override
    public synchronized SearchDevice searchDeviceWithServer(String deviceSN) {
        SearchInfo si = new SearchInfo();
        si.setDeviceSerial(deviceSN);
        SearchDevice device = null;
        try {
            device = Shipin7NetSDK.getInstace().searchBySerial(si);
        } catch (VideoGoNetSDKException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }
        return device;
    }

    @Override
    public synchronized void getAllDevicesWithServer(boolean isNewAccount, String account) {
        if (isNewAccount) {
            EZVIZDeviceManager.getInstance().deleteAllDevice();
        }
        ArrayList<EZVIZDevice> serverList = getServerDevice(account);
        updateOrAddOrDeleteLocalDevice(serverList);
        updateOrAddLocalChannel();
    }

    /**
     * Returns null when the SDK throws or returns no list, and a list otherwise, possibly an empty
     * one. The difference matters downstream. Null leaves the local store untouched, while an
     * empty list makes reconciliation delete every local device.
     */
    private ArrayList<EZVIZDevice> getServerDevice(String account) {
        ArrayList<EZVIZDevice> deviceServerList = null;
        List<DeviceItem> deviceList;
        try {
            deviceList = Shipin7NetSDK.getInstace().getDeviceList();
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            return deviceServerList;
        }
        if (deviceList != null && deviceList.size() >= 0) {
            deviceServerList = new ArrayList<>();
            for (DeviceItem it : deviceList) {
                EZVIZDevice device = deviceItemToEZVIZDevice(it, account);
                deviceServerList.add(device);
            }
        }
        return deviceServerList;
    }

    /**
     * Builds a local device record from one server item for the given account. The user name is
     * always blank. Stream encryption is on only when getIsEncrypt is exactly 1. CAS and VTM
     * addresses pass through switchCasIp, so host names are stored as resolved IPs where
     * resolution succeeds.
     */
    private EZVIZDevice deviceItemToEZVIZDevice(DeviceItem it, String account) {
        EZVIZDevice device = new EZVIZDevice();
        device.setDeviceType(DeviceConstant.DEVICE_TYPE_EZVIZ);
        device.setName(it.getName());
        device.setUserName("");
        device.setStreamServerPassword(it.getEncryptPwd());
        device.setSerialNo(it.getDeviceSerialNo());
        device.setStreamEncryptOpen(it.getIsEncrypt() == 1);
        device.setOnline(it.isOnline());
        device.setCasIp(switchCasIp(it.getCasIp()));
        device.setCasPort(it.getCasPort());
        device.setDeviceIp(it.getDeviceIP());
        device.setDevicePort(it.getDevicePort());
        device.setStreamPort(it.getStreamPort());
        //local
        device.setLocalDeviceIp(it.getLocalIp());
        device.setLocalDevicePort(it.getLocalCmdPort());
        device.setLocalStreamPort(it.getLocalStreamPort());

        device.setUpnpValue(it.getUpnp());
        device.setBelongNo(it.getBelongNo());
        device.setBelongSerial(it.getBelongSerial());
        device.setAccount(account);
        device.setVtmIp(switchCasIp(it.getVtmDomain()));
        device.setVtmPort(it.getVtmPort());
        return device;
    }

    /**
     * Returns null when the SDK throws, without recording an error code. It also returns null when
     * the camera list is null or empty. Each camera becomes a channel keyed by its device serial
     * and channel number.
     */
    private ArrayList<EZVIZChannel> getServerChannel() {
        ArrayList<EZVIZChannel> channelList = null;
        List<CameraItem> cameraList;
        try {
            cameraList = Shipin7NetSDK.getInstace().getCameraList();
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
            return channelList;
        }
        if (cameraList != null && !cameraList.isEmpty()) {
            channelList = new ArrayList<>();
            EZVIZChannel channel;
            for (CameraItem camera : cameraList) {
                channel = new EZVIZChannel();
                channel.setAlarmCount(camera.getAlarmCount());
                channel.setBigThumbnailUrl(camera.getBigThumbnailUrl());
                channel.setCapability(camera.getCapability());
                channel.setChannelName(camera.getCameraName());
                channel.setChannelNo(camera.getChannelNo());
                channel.setChannelSerialNo(camera.getCameraID());
                channel.setChannelType(camera.getType());
                channel.setDefence(camera.getDefence());
                channel.setDefencePeriod(camera.getDefencePeriod());
                channel.setDefencePlanEnable(camera.getDefencePlanEnable());
                channel.setDefenceStartTime(camera.getDefenceStartTime());
                channel.setDefenceStopTime(camera.getDefenceStopTime());
                channel.setDeviceDBId(-1L);
                channel.setDeviceSerialNo(camera.getDeviceSerialNo());
                channel.setFullModel(camera.getFullModel());
                channel.setGpsDefence(camera.getGpsDefence());
                channel.setLatitude(camera.getLatitude());
                channel.setLongitude(camera.getLongitude());
                channel.setMidThumbnailUrl(camera.getMidThumbnailUrl());
                channel.setPermission(camera.getPermission());
                channel.setRadius(camera.getRadius());
                channel.setSmallThumbnailUrl(camera.getSmallThumbnailUrl());
                channel.setStatus(camera.getStatus());
                channel.setSupportExt(camera.getSupportExt());
                channel.setVideLevel(camera.getVideoLevel());
                channelList.add(channel);
            }
        }
        return channelList;
    }
    /**
     * Example: local {A,B} and server {B,C}. A is deleted and the store is re-read as {B}. B takes
     * the server values through updateValue and is saved with updateDevice, C is added, and then
     * belong links are rebuilt. A null server list changes nothing. On the update/add path, server
     * devices with an empty serial are skipped.
     */
    private void updateOrAddOrDeleteLocalDevice(ArrayList<EZVIZDevice> serverlist) {
        ArrayList<EZVIZDevice> localList = EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
        if (serverlist != null) {
            if (localList != null && !localList.isEmpty()) {
                ArrayList<EZVIZDevice> deleteLocalList = new ArrayList<>();
                for (EZVIZDevice localDevice : localList) {
                    boolean exist = false;
                    for (EZVIZDevice serverDevice : serverlist) {
                        if (localDevice.getSerialNo().equals(serverDevice.getSerialNo())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        deleteLocalList.add(localDevice);
                    }
                }
                // delete
                if (!deleteLocalList.isEmpty()) {
                    for (EZVIZDevice deleteDevice : deleteLocalList) {
                        EZVIZDeviceManager.getInstance().deleteDevice(deleteDevice.getSerialNo());
                    }
                }
                // update or add
                localList = EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
                // If every local device was deleted, the whole server list is added in one call.
                if (localList == null || localList.isEmpty()) {
                    EZVIZDeviceManager.getInstance().addDevice(serverlist);
                } else {
                    boolean exist;
                    for (EZVIZDevice serverDevice : serverlist) {
                        exist = false;
                        if (!TextUtils.isEmpty(serverDevice.getSerialNo())) {
                            for (EZVIZDevice localDevice : localList) {
                                if (serverDevice.getSerialNo().equals(localDevice.getSerialNo())) {
                                    localDevice.updateValue(serverDevice);
                                    EZVIZDeviceManager.getInstance().updateDevice(localDevice);
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                EZVIZDeviceManager.getInstance().addDevice(serverDevice);
                            }
                        }
                    }
                    valuedMainBelong();
                }
            } else {
                EZVIZDeviceManager.getInstance().addDevice(serverlist);
                valuedMainBelong();
            }
        }
    }
    // add or update belong
    private void valuedMainBelong() {
        ArrayList<EZVIZDevice> deviceList = EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
        for (EZVIZDevice d : deviceList) {
            String serial = d.getBelongSerial();
            if (serial != null) {
                for (EZVIZDevice temp : deviceList) {
                    String tempSerial = temp.getSerialNo();
                    if (tempSerial.equalsIgnoreCase(serial)) {
                        d.setBelongDevice(temp);
                        temp.setMainDevice(d);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each server channel goes to the first device with the same serial; the break at the end
     * stops the search there. Within that device, a channel with the same channel number is
     * updated in place; otherwise the server channel is added. A null channel list, after a fetch
     * failure or an empty result, leaves the channels unchanged.
     */
    private void updateOrAddLocalChannel() {
        ArrayList<EZVIZDevice> deviceList = EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
        ArrayList<EZVIZChannel> channelList = getServerChannel();
        if (channelList != null && channelList.size() >= 0) {
            if (deviceList != null && !deviceList.isEmpty()) {
                for (EZVIZChannel c : channelList) {
                    for (EZVIZDevice d : deviceList) {
                        if (c.getDeviceSerialNo().equals(d.getSerialNo())) {
                            ArrayList<EZVIZChannel> cloneList = d.getAllChannelWithClone();
                            EZVIZChannel tempChannel = null;
                            for (EZVIZChannel c1 : cloneList) {
                                if (c.getChannelNo() == c1.getChannelNo()) {
                                    tempChannel = c1;
                                    break;
                                }
                            }
                            if (tempChannel != null) {
                                // The stored channel takes values from the server one; the
                                // server channel object is not added to the device.
                                tempChannel.updateValue(c);
                            } else {
                                d.addChannel(c);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Null stays null, and a literal IP is returned as is. Anything else is resolved through
     * NetStatusUtil, and a name that does not resolve is returned unchanged.
     */
    private String switchCasIp(String sourceAddr) {
        if (sourceAddr == null) {
            return null;
        }
        if (IpUtil.isIp(sourceAddr)) {
            return sourceAddr;
        }
        String ip = NetStatusUtil.getInetAddress(sourceAddr);
        return ip == null ? sourceAddr : ip;
    }
}
