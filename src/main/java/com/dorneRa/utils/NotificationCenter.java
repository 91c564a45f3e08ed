/*
 * Relays app-local broadcasts to server and push-registration calls. A lazily created instance
 * holds one receiver, which initNotificationCenter registers with LocalBroadcastManager for four
 * action names and closeNotificationCenter unregisters. Actions are matched case-insensitively
 * against enum constant names, so senders must use those names as action strings.
 */
package com.dorneRa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.google.android.gcm.GCMRegistrar;

public class NotificationCenter
{
	/**
	 * Taken from the application context once, when the class loads; every broadcast registration
	 * and registrar call uses it.
	 */
	private static final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext() ;
	private static NotificationCenter _instance = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static NotificationCenter getInstance(){
		if(_instance == null) {
			_instance = new NotificationCenter();
		}
		return _instance;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ( action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())){
				TLTServerHelper.getInstance().ClientRegistrationRequest();
			}
			else if( action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name())) {
				// Only a non-empty stored registration id is sent; an empty string means no id is
				// held yet.
				if ( (!GCMRegistrar.getRegistrationId(mainApp).equals("") )) {
					TLTServerHelper.getInstance().RegisterPushTokenWithTLT(GCMRegistrar.getRegistrationId(mainApp));
				}
			}
			else if( action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name())) {
				// The new id is read from an extra whose key is the same enum name as the action.
				TLTServerHelper.getInstance().RegisterPushTokenWithTLT(intent.getStringExtra(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name()));
			}
			else if( action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name())) {
				// Records in the registrar that the server has accepted the id.
				GCMRegistrar.setRegisteredOnServer(mainApp, true);
			}
		}
	};

	public void initNotificationCenter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,	filter);
	}

	public void closeNotificationCenter( ) {
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
	}
}
