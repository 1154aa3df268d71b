/*
 * Keeps an in-memory list of cloud messages, sorted and capped in size, and tells two sets of
 * listeners when it changes. Every add re-sorts the list by CloudMessage's natural order and drops
 * entries from the head once the cap is passed. Each change posts one UPDATE_CLOUD_MSG command
 * through Invoker, carrying a copy of the message-update listeners, while unread-count listeners
 * are called straight away on the caller's thread. The constructor subscribes to
 * LocalDeviceManager name changes so that stored messages are renamed in place. Public methods
 * that touch the list lock on the instance.
 */
package com.ixnomex.dinox.manager.cloudMessage;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.CloudMessageConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.base.loop.Invoker;
import com.ixnomex.dinox.base.loop.LoopCommand;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.interfaces.ICloudMessageManager;
import com.ixnomex.dinox.manager.interfaces.ILocalDeviceManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class CloudMessageManager implements ICloudMessageManager {
    private static final String TAG = "CloudMessageManager";
    private static ICloudMessageManager mSingleton = null;

    /**
     * Runs once, from the first getInstance call. Rename callbacks go through synchronized
     * methods, so they wait for any list change in progress, and they notify no listeners.
     */
    private CloudMessageManager(){
        LocalDeviceManager.getInstance().registerOnChannelNameListener(new ILocalDeviceManager.OnChannelNameListener() {
            @Override
            public void onChannelNameChange(LocalChannel channel) {
                updateChannelName(channel);
            }
        });

        LocalDeviceManager.getInstance().registerOnDeviceNameListener(new ILocalDeviceManager.OnDeviceNameListener() {
            @Override
            public void onDeviceNameChange(LocalDevice device) {
                updateDeviceName(device);
            }
        });
    }

    /**
     * Static synchronized, so it locks on the class object; two threads calling it at the same
     * moment cannot create two instances.
     */
    public synchronized static ICloudMessageManager getInstance(){
        if (mSingleton == null){
            mSingleton = new CloudMessageManager();
        }
        return mSingleton;
    }

    /**
     * Kept sorted after every add; read and written only under the instance lock.
     */
    private LinkedList<CloudMessage> mMsgList = new LinkedList<>();
    /**
     * Copied before each dispatch, so registering or removing a listener later does not change a
     * command that is already queued.
     */
    private final ArrayList<ICloudMessageManager.OnMessageUpdateListener> mListenerList = new ArrayList<>();
    /**
     * Walked directly by updateUnreadMessageCount rather than queued through Invoker.
     */
    private final ArrayList<ICloudMessageManager.OnUnreadMessageCountChangedListener> mUnreadStatusListenerList = new ArrayList<>();

    @Override
    public synchronized boolean addMessage(CloudMessage msg) {
        boolean result = false;

        if (msg == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            mMsgList.add(msg);
            // The whole list is re-sorted on each add, which needs CloudMessage to be Comparable;
            // a new message can land anywhere, not just at the end.
            Collections.sort(mMsgList);//排序

            // keep at most 1000 messages, dropping those at the head of the sorted list
            if (mMsgList.size() > CloudMessageConstant.MSG_COUNT_MAX) {
                // If the size is the cap plus 3, more is 3 and elements 0 to 2 of the sorted list
                // are collected. removeAll matches by equals, so any other message equal to a
                // collected one is removed too.
                int more = mMsgList.size() - CloudMessageConstant.MSG_COUNT_MAX;
                ArrayList<CloudMessage> removelist = new ArrayList<>();
                for (int i = 0; i < more; i++) {
                    removelist.add(mMsgList.get(i));
                }
                mMsgList.removeAll(removelist);
            }

            result = true;
            // Both notifications fire only after the list is sorted and trimmed; unread listeners
            // are called even when the new message is already read.
            updateMessage();
            updateUnreadMessageCount();
        }

        return result;
    }

    @Override
    public synchronized LinkedList<CloudMessage> getAllMsgWithClone() {
        // Shallow copy: callers get their own list but share the CloudMessage objects, so later
        // renames show up in it.
        return (LinkedList<CloudMessage>) mMsgList.clone();
    }

    @Override
    public synchronized boolean deleteMessage(CloudMessage msg) {
        boolean result = false;

        if (msg == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            // Removes the first element equal to msg; returns false with no notification when
            // nothing matches.
            if (mMsgList.remove(msg)) {
                updateMessage();
                // Read status is taken from the caller's object, not the removed element, so it
                // only matters when the two agree.
                if (msg.isRead() != true){
                    updateUnreadMessageCount();
                }
                result = true;
            }
        }

        return result;
    }

    @Override
    public synchronized void cleanAllMessage() {
        // Counted before the clear because the count is always 0 afterwards; unread listeners are
        // told only if there were unread messages.
        int unreadCount = getUnreadMessageCount();

        mMsgList.clear();
        updateMessage();
        if (unreadCount != 0){
            updateUnreadMessageCount();
        }
    }

    @Override
    public synchronized void deleteLocalDevice(String DeviceSerialNo) {
        if (DeviceSerialNo == null){
            return;
        }

        LinkedList<CloudMessage> delList = new LinkedList<>();
        for (CloudMessage m : mMsgList){
            if (DeviceSerialNo.equals(m.getDeviceSerialNo())){
                delList.add(m);
            }
        }
        if (delList.size() > 0){
            mMsgList.removeAll(delList);
            updateUnreadMessageCount();
            updateMessage();
        }
    }

    @Override
    public synchronized int getUnreadMessageCount() {
        int unread = 0;

        for (CloudMessage m : mMsgList){
            if (m.isRead() == false){
                unread++;
            }
        }

        return unread;
    }

    @Override
    public synchronized void registerMessageUpdateListener(final OnMessageUpdateListener listener) {
        if (listener != null) {
            mListenerList.add(listener);
        }
    }

    @Override
    public synchronized void unregisterMessageUpdateListener(final OnMessageUpdateListener listener) {
        if (listener != null) {
            mListenerList.remove(listener);
        }
    }

    /**
     * Called only from synchronized mutators, so the listener list copy is consistent; listeners
     * run later, whenever Invoker runs the command.
     */
    private void updateMessage() {
        if (!mListenerList.isEmpty()) {
            ArrayList<ICloudMessageManager.OnMessageUpdateListener> list = (ArrayList<ICloudMessageManager.OnMessageUpdateListener>) mListenerList.clone();

            MsgUpdateReceiver receiver = new MsgUpdateReceiver(list);
            LoopCommand cmd = new LoopCommand(LoopCommand.CmdType.UPDATE_CLOUD_MSG, true, receiver);
            ArrayList<LoopCommand> cmdlist = new ArrayList<>();
            cmdlist.add(cmd);
            Invoker.getInstance().execute(cmdlist);
        }
    }


    @Override
    public synchronized void registerUnreadMessageCountChangedListener(final OnUnreadMessageCountChangedListener listener) {
        if (listener != null) {
            mUnreadStatusListenerList.add(listener);
        }
    }

    @Override
    public synchronized void unregisterUnreadMessageCountChangedListener(final OnUnreadMessageCountChangedListener listener) {
        if (listener != null) {
            mUnreadStatusListenerList.remove(listener);
        }
    }

    /**
     * Public and not synchronized. Callbacks run on the caller's thread and, when reached from a
     * mutator, while the manager's lock is held.
     */
    public void updateUnreadMessageCount(){
        if (!mUnreadStatusListenerList.isEmpty()){
            for (OnUnreadMessageCountChangedListener listenter : mUnreadStatusListenerList){
                listenter.onUnreadMessageCountChanged();
            }
        }
    }

    /**
     * Changes matching messages in place, so copies already returned by getAllMsgWithClone see the
     * new name; no update listener is told.
     */
    private synchronized void updateDeviceName(LocalDevice device){
        CustomLog.i(TAG, "CloudMessageManager 设备名称发生变化A，设备名称： " + device.getName());
        for (CloudMessage m : mMsgList){
            if (m.getDeviceSerialNo().equals(device.getSerialNo())){
                m.setDeviceName(device.getName());
                CustomLog.i(TAG, "CloudMessageManager 设备名称发生变化B，设备名称： " + device.getName());
            }
        }
    }

    private synchronized void updateChannelName(LocalChannel channel){
        CustomLog.i(TAG, "CloudMessageManager 通道名称发生变化，设备序列号A： " + channel.getDeviceSerialNo() + " 通道名称： " + channel.getChannelName());
        for (CloudMessage m : mMsgList){
            // A message matches only when both the device serial and the channel number are the
            // same as the changed channel's.
            if (m.getDeviceSerialNo().equals(channel.getDeviceSerialNo())
                    && m.getChannelNo() == channel.getChannelNo()){
                m.setChannelName(channel.getChannelName());
                CustomLog.i(TAG, "CloudMessageManager 通道名称发生变化，设备序列号B： " + channel.getDeviceSerialNo() + " 通道名称： " + channel.getChannelName());
            }
        }
    }
}
