// Stand-in for the push client library's base service (GCM): an IntentService that stores registration results and hands registrations, errors and pushed messages to the app's hooks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
        mSenderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** A temporary error; true lets the registration be tried again. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
                int total = 0;
                try {
                    total = Integer.parseInt(intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED));
                } catch (NumberFormatException e) {
                    // no count given
                }
                onDeletedMessages(context, total);
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        if (registrationId != null) {
            GCMRegistrar.prefs(context).edit().putString(GCMRegistrar.PROPERTY_REG_ID, registrationId).commit();
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            GCMRegistrar.prefs(context).edit().remove(GCMRegistrar.PROPERTY_REG_ID).commit();
            onUnregistered(context, unregistered);
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            if (onRecoverableError(context, error)) {
                // This stub registers again at once, whereas the GCM library schedules the retry
                // with a growing backoff through AlarmManager.
                GCMRegistrar.register(context, mSenderIds);
            }
        } else if (error != null) {
            onError(context, error);
        }
    }
}
