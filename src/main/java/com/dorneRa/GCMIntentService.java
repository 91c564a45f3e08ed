package com.dorneRa;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.GCM.GCMHelper;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Client side Google Cloud Messaging class.
 * <p>
 * Gets called once the server sends a push notification
 * Also gets called once the device is successfully registered with Google Cloud
 */
public class GCMIntentService extends GCMBaseIntentService {
    private final String TAG = "GCMIntentService";

    /**
     * The base class needs the same sender id that GCMHelper registers with.
     */
    public GCMIntentService() {
        super(GCMHelper.SENDER_ID);
    }

    /**
     * Method called on device registered
     * Broadcasts the regId locally via Intent
     *
     * @param context        application's context.
     * @param registrationId the registration id.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.i(TAG, "Device registered: regId = " + registrationId);
        // The action and the extra key are the same enum name, so receivers read the id under that
        // name.
        Intent regIdIntent = new Intent(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name());
        regIdIntent.putExtra(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name(), registrationId);
        // The broadcast stays within this process and goes out through the application context,
        // not the service's context.
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(regIdIntent);
    }

    /**
     * Method called on device un registred
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Clears the flag, so the app's own server registration is treated as missing again.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    /**
     * Method called on Receiving a new message from GCM server
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Logger.i(TAG, "Received message");
        // Both "threat" and "area" pushes run the same area query around the current position.
        // Messages with neither key are ignored.
        if (intent.getExtras().containsKey("threat"))
        {
            String alert = intent.getExtras().getString("threat");
            Location mCurrentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            GridCoordinate gaid = ThreatGrid.returnCurrentGAID(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            TLTServerHelper.getInstance().AreaQuery(true, gaid, 13);
        }
        else if (intent.getExtras().containsKey("area"))
        {
            Location mCurrentLocation = CobraLocationManager.getInstance().getCurrentLocation();
            GridCoordinate gaid = ThreatGrid.returnCurrentGAID(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            TLTServerHelper.getInstance().AreaQuery(true, gaid, 13);
        }
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Logger.i(TAG, "Received error: " + errorId);
    }

    /**
     * Defers to the base class, whose return value decides whether the library retries.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }
}
