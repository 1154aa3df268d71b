/*
 * Builds and posts one status-bar notification per CloudMessage. Tapping the notification opens
 * LoadingActivity with the message's device, channel, type, times and version as extras. The
 * single instance is created lazily and takes the application context from CustomApplication, so
 * it must first be used after CustomApplication.onCreate.
 */
package com.ixnomex.dinox.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.ui.control.loading.LoadingActivity;

import java.util.Random;

public class Notifier {
    /**
     * Seeded with the current time; it supplies both the PendingIntent request codes and the
     * notification ids.
     */
    private static final Random mRandom = new Random (System.currentTimeMillis());
    private static Notifier mSingleton = null;
    private Context mContext;
    private NotificationManager mNotificationManager;

    public static synchronized Notifier getInstance() {
        if (mSingleton == null) {
            mSingleton = new Notifier();
        }
        return mSingleton;
    }

    private Notifier() {
        mContext = CustomApplication.getInstance().getApplicationContext();
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 推送通知
     */
    public void nofity(CloudMessage cloudMessage) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher ;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.tickerText = cloudMessage.getMsgTypeName();
        Intent i = new Intent(mContext, LoadingActivity.class);
        // The receiving side must read these extras with exactly these key strings;
        // IS_FROM_CLOUDMESSAGE marks that the launch came from a notification.
        i.putExtra("IS_FROM_CLOUDMESSAGE", true);
        i.putExtra("notification_device_serial", cloudMessage.getDeviceSerialNo());
        i.putExtra("notification_device_name", cloudMessage.getDeviceName());
        i.putExtra("notification_channel_number", cloudMessage.getChannelNo());
        i.putExtra("notification_channel_name", cloudMessage.getChannelName());
        i.putExtra("notification_message_type", cloudMessage.getMsgTypeName());
        i.putExtra("notification_message_type_index", cloudMessage.getMsgTypeIndex());
        i.putExtra("notification_message_app_time", cloudMessage.getMsgAppTime());
        i.putExtra("notification_message_device_time", cloudMessage.getMsgDeviceTime());
        i.putExtra("notification_version", cloudMessage.getVersion());
        // A random request code gives each PendingIntent its own identity, so FLAG_UPDATE_CURRENT
        // does not overwrite the extras of an earlier notification that is still shown, unless two
        // random values collide.
        PendingIntent contentIntent =
                PendingIntent.getActivity(mContext, mRandom.nextInt(), i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // The app name becomes the notification title and the message type name becomes its text.
        String appName = CustomApplication.getInstance().getAppInfoControl().getAppName();
        notification.setLatestEventInfo(mContext, appName, cloudMessage.getMsgTypeName(), contentIntent);
        // A fresh random id makes each message a separate notification instead of replacing the
        // previous one.
        mNotificationManager.notify(mRandom.nextInt(), notification);
    }
}
