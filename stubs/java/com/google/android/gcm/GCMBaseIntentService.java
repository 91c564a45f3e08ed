// Plain stand-in for com.google.android.gcm.GCMBaseIntentService (the old gcm.jar helper library): it is not
// served here and GCM itself is gone. An IntentService that dispatches the GCM intents it is started with:
// com.google.android.c2dm.intent.RECEIVE to onMessage (or onDeletedMessages), and
// com.google.android.c2dm.intent.REGISTRATION to onRegistered, onUnregistered, onRecoverableError or onError.
// It does not schedule registration retries (there is no GCM to retry against).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_SPECIAL_MESSAGE = "message_type";
    static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** Returning true asks for a retry of the registration; the base answers yes. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (unregistered != null) {
                GCMRegistrar.clearRegistrationId(context);
                onUnregistered(context, unregistered);
            } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
