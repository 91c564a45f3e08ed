/*
 * Routes internal local broadcasts about the radar connection and Google Cloud Messaging
 * registration to TLTServerHelper and GCMRegistrar. A lazily created singleton holds one receiver.
 * initNotificationCenter registers it for four actions and closeNotificationCenter unregisters it,
 * so events are handled only between those calls. The application context is read once, when the
 * class is initialized.
 */
package com.ralroren.iradar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.google.android.gcm.GCMRegistrar;

public class NotificationCenter 
{
	private static NotificationCenter _instance = null;
	private static final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	public static NotificationCenter getInstance()
	{
		if(_instance == null)
			_instance = new NotificationCenter();
		return _instance;
	}

	/**
	 * This receiver stays the same object for the singleton's lifetime, so closeNotificationCenter
	 * unregisters exactly what was registered. The REGISTER_GCM_REGID branch forwards the stored
	 * registration id only when it is non-empty, and NEW_GCM_REGID_RECEIVED reads the new id from
	 * an extra keyed by the same action name.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
	        String intentAction = intent.getAction();
	        // Actions are matched to enum names ignoring case; the filter admits only these four,
	        // so each delivered intent takes one branch.
	        if(intentAction.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()))
	        {
	        	TLTServerHelper.getInstance().ClientRegistrationRequest();
	        }
	        else if(intentAction.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name()))
	        {
	        	//Register device to TLT if regId property set
	        	if(!GCMRegistrar.getRegistrationId(mainApp).equals(""))	
	        		TLTServerHelper.getInstance().RegisterPushTokenWithTLT(GCMRegistrar.getRegistrationId(mainApp));
	        }
	        else if(intentAction.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name()))
	        {
	        	//Register device to TLT after we get new Google Registraion token
	        	TLTServerHelper.getInstance().RegisterPushTokenWithTLT(intent.getStringExtra(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name()));
	        }
	        else if(intentAction.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name()))
	        {
	        	//Persist regId on the server flag so we do not have to contact TLT again for this
	        	GCMRegistrar.setRegisteredOnServer(mainApp, true);
	        }
		}
	};
	
	/**
	 * Registers the single receiver for the four actions handled in onReceive; broadcasts sent
	 * before this call are not seen.
	 */
	public void initNotificationCenter()
	{
		IntentFilter iF = new IntentFilter();
		iF.addAction(ConstantCodes.CobraInternalMessages.NEW_GCM_REGID_RECEIVED.name());
		iF.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		iF.addAction(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());
		iF.addAction(ConstantCodes.CobraInternalMessages.GCM_REGID_REGISTERED_TLT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, iF);
	}
	
	/**
	 * Unregisters the same receiver instance that initNotificationCenter registered.
	 */
	public void closeNotificationCenter()
	{
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
	}
}
