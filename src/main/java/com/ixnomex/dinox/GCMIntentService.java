/*
 * Receives the callbacks of Google's GCM library and forwards each event to the rest of the app.
 * Incoming messages are repacked into a new broadcast that carries only the message and ext
 * extras. Errors are turned into an intent by CloudMsgParser and broadcast. A new registration id
 * is handed to CloudMsgBusiness. The remaining callbacks only log and then defer to the base
 * class.
 */
package com.ixnomex.dinox;

import android.content.Context;
import android.content.Intent;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.CloudMessageConstant;
import com.ixnomex.dinox.business.cloudmessage.CloudMsgBusiness;
import com.ixnomex.dinox.business.cloudmessage.CloudMsgParser;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // This string is the sender id given to the base class, which uses it when registering
        // with GCM.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onCreate() {
        CustomLog.i(TAG, "GCMIntentService onCreate");
        super.onCreate();
    }

    @Override
    protected void onError(Context context, String errorId) {
        CustomLog.i(TAG, "onError: " + errorId);
        //转发错误到后台
        Intent errorIntent = CloudMsgParser.getInstance().gcmErrorToIntent(errorId);
        context.sendBroadcast(errorIntent);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        CustomLog.i(TAG, " onMessage: " + intent + " 消息类型: " + intent.getStringExtra(CloudMessageConstant.KEY_MESSAGE)
                + " ext: " + intent.getStringExtra(CloudMessageConstant.KEY_EXT)
                + " from: " + intent.getStringExtra(CloudMessageConstant.KEY_FROM)
                + " COLLAPSE_KEY: " + intent.getStringExtra(CloudMessageConstant.KEY_COLLAPSE_KEY)
                + " action: " + intent.getAction());

        // Only these two extras are copied onward; from and collapse key are only logged above.
        String strMessage = intent.getStringExtra(CloudMessageConstant.KEY_MESSAGE);
        String strExt = intent.getStringExtra(CloudMessageConstant.KEY_EXT);
        //接收消息广播
        Intent intentBroad = new Intent();
        // Nothing reaches the app unless a receiver is registered for this exact action string.
        intentBroad.setAction("com.ixnomex.dinox.app.receiver.CloudMessageReceiver");
        intentBroad.putExtra(CloudMessageConstant.KEY_MESSAGE, strMessage);
        intentBroad.putExtra(CloudMessageConstant.KEY_EXT, strExt);
        context.sendBroadcast(intentBroad);
    }

    @Override
    protected void onRegistered(Context context, String registerID) {
        CustomLog.i(TAG, "onRegistered: " + registerID);
        // The registration id goes straight to the business layer and is not stored here.
        CloudMsgBusiness.getInstance().registerMobileDeviceWithPushServer(registerID);
    }

    @Override
    protected void onUnregistered(Context context, String deviceId) {
        CustomLog.i(TAG, "onUnregistered: " + deviceId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        CustomLog.i(TAG, "onRecoverableError: " + errorId);
        // The value returned by the base class decides whether the library retries after this
        // error.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        CustomLog.i(TAG, "onDeletedMessages: " + total);
        super.onDeletedMessages(context, total);
    }


}
