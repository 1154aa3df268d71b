/*
 * Declares a store for CloudMessage entries with add, delete, clear and an unread count. Callers
 * get the full list as a LinkedList copy, can drop the messages tied to a device serial number,
 * and can register two listener kinds for message updates and unread-count changes.
 */
package com.ixnomex.dinox.manager.interfaces;

import com.ixnomex.dinox.entity.CloudMessage;

import java.util.LinkedList;

public interface ICloudMessageManager {

    interface OnMessageUpdateListener {
        void onMessageUpdate();
    }

    interface OnUnreadMessageCountChangedListener {
        void onUnreadMessageCountChanged();
    }

    boolean addMessage(CloudMessage cloudMessage);

    boolean deleteMessage(CloudMessage cloudMessage);

    int getUnreadMessageCount();

    /**
     * get Message with clone
     */
    LinkedList<CloudMessage> getAllMsgWithClone();

    void cleanAllMessage();

    /**
     * Each register call should be paired with the matching unregister call.
     */
    void registerUnreadMessageCountChangedListener(OnUnreadMessageCountChangedListener listener);

    void unregisterUnreadMessageCountChangedListener(OnUnreadMessageCountChangedListener listener);

    void registerMessageUpdateListener(OnMessageUpdateListener listener);

    void unregisterMessageUpdateListener(OnMessageUpdateListener listener);

    void deleteLocalDevice(String serialNo);
}
