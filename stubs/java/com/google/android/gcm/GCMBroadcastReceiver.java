// Plain stand-in for com.google.android.gcm.GCMBroadcastReceiver (the old gcm.jar helper library): it is not
// served here and GCM itself is gone. Declared in the app's manifest for GCM's RECEIVE and REGISTRATION
// broadcasts, it hands each one on to the app's GCMIntentService (<package>.GCMIntentService), as the
// library's receiver does.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
        setResult(Activity.RESULT_OK, null, null);
    }
}
