package com.dorneRa.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.utils.NetworkHelper;

public class networkChangeListner extends BroadcastReceiver {
	/**
	 * Static, so it survives across receiver instances. executecmd then runs once per change from
	 * no network to network.
	 */
	static boolean prevconnection =false;
    @Override
    public void onReceive(final Context context, final Intent intent) {
		  try {
			  if (NetworkHelper.isNetworkAvailable() && !prevconnection){
				  prevconnection=true;
				  // Waits one second before executecmd.
				  Thread.sleep(1000);         
					  TLTServerHelper.getInstance().executecmd();
			  }else if (!NetworkHelper.isNetworkAvailable()) {
				  prevconnection=false;
			  }
		  }catch (Exception e){
			  
		  }
	  }
}
