/*
 * Handles two broadcast actions. For the message action, it parses the intent into a cloud
 * message. If the app's top activity is showing, the message is added to the message manager;
 * otherwise it is raised as a notification. For the error action, the registration error text is
 * shown as a toast, with the account-missing code mapped to a localized string. Any exception
 * thrown while handling is caught and printed.
 */
package com.ixnomex.dinox.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.app.Notifier;
import com.ixnomex.dinox.business.cloudmessage.CloudMsgParser;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.ui.component.CustomToast;

public class CloudMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("com.ixnomex.dinox.app.receiver.CloudMessageReceiver".equals(action)) {
            	CloudMessage msg = CloudMsgParser.getInstance().parseMessage(context, intent);
            	// A null parse result is dropped without queuing or notifying.
            	if(msg != null){
            		boolean isTop = CustomApplication.getInstance().getAppInfoControl().isTopActivity();
                    if(isTop){
                    	CloudMessageManager.getInstance().addMessage(msg);
                    }else{
                    	Notifier.getInstance().nofity(msg);
                    }
            	}
            	
            }else if("com.ixnomex.dinox.cloudmessage.ERROR_INFO".equals(action)){
            	String error = intent.getStringExtra("get_registerid_error");
            	// The comparison upper-cases the error first, so any letter case of the
            	// account-missing code matches. If the extra is absent, getStringExtra gives null,
            	// and the resulting exception ends in the outer catch.
            	if("ACCOUNT_MISSING".equals(error.toUpperCase())){
            		CustomToast.makeText(context,R.string.kNeedGMailAccount, 0) .show();
            	}else{
            		CustomToast.makeText(context, error, 0).show();
            	}
            	
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
