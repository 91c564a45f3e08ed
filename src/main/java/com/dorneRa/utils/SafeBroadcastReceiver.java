package com.dorneRa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A BroadcastReceiver that can be unregistered whether or not it is registered at the moment,
 * for screens whose pause can come without a matching resume.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Unregisters this receiver from the context; a receiver that is not registered is left as it is.
     */
    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
