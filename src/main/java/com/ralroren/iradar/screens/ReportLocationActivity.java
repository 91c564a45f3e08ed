/*
 * Shows the report-location menu and wires each button either to an immediate ThreatVectorReport
 * at the current GPS fix or to a follow-up screen. The layout is chosen from PokemonManager's
 * display setting. Live police and caution area send their report directly and close the menu.
 * Photo enforcement opens ReportLocationSubMenuActivity, and the pokemon area button, present only
 * in the pokemon layout, opens ReportLocationPokemonActivity; both also finish this menu. An
 * APP_EXIT local broadcast closes the screen, while resume and pause toggle WakeLockManager's
 * auto-lock suppression and the application's foreground flag.
 */
package com.ralroren.iradar.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

public class ReportLocationActivity extends Activity
{
	private CobraApplication mainApp = null;
	private ImageButton exitButton = null;
	private Button livePoliceButton = null;
	private Button PhotoEnforcement = null;
	private Button CautionArea = null;
	private Button PokemonArea = null;
	/**
	 * Recomputed on every initializeControl call; the pokemonarea button is looked up and wired
	 * only while this is true, that is, when reportlocation_pm was inflated.
	 */
	private boolean displayingPokemonButton = true;
	
	/**
	 * Finishes on any broadcast it receives; onCreate registers it only for APP_EXIT, so the
	 * app-wide exit message closes this menu.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			finish();
		}
	};
	
	/**
	 * Inflates the layout and binds every button from scratch; it runs from onCreate and again
	 * from onConfigurationChanged, so the layout choice is re-read each time and a changed setting
	 * shows after a configuration change.
	 */
	private void initializeControl()
	{
		if(PokemonManager.getInstance().isDisplayPokemonSettingOn())
		{
			displayingPokemonButton = true;
			setContentView(R.layout.reportlocation_pm);
		}
		else
		{
			displayingPokemonButton = false;
			setContentView(R.layout.reportlocation);
		}

		exitButton = (ImageButton)findViewById(R.id.exit);
		
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		//LIVE POLICE SECTION
		livePoliceButton = (Button)findViewById(R.id.livepolice);
		// Each button's background is replaced in code after inflation, so these drawables win
		// over whatever the layout sets.
		livePoliceButton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.reportlocation_livepolice_hover_x));

		livePoliceButton.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v) 
			{
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				// With no fix nothing is sent, but the menu still closes, so the tap produces no
				// report and no message.
				if (curLoc != null)
				{
					// The same point is passed as both start and end coordinates; this call and
					// the caution area call differ only in the sixth argument, 1 here and 3 there.
					TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 64, 1, 0, 0, 0, 1, 2);
				}
				
				finish();
			}
		});
		
		PhotoEnforcement = (Button)findViewById(R.id.photoenforcement);
		PhotoEnforcement.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.reportlocation_photoenforcement_hover_x));	

		PhotoEnforcement.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v) 
			{
				// Opens the camera-type submenu and finishes this menu, so Back from the submenu
				// does not return here.
				Intent intent = new Intent(CobraApplication.getAppContext(), ReportLocationSubMenuActivity.class);
		    	startActivity(intent);
		    	finish();
			}
		});
		
		CautionArea = (Button)findViewById(R.id.cautionarea);
		CautionArea.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.reportlocation_cautionarea_x));

		CautionArea.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v) 
			{
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				if (curLoc != null)
				{
					TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 64, 3, 0, 0, 0, 1, 2);
				}
				finish();
			}
		});


		//OPTIONAL POKEMON SECTION
		if (displayingPokemonButton)
		{
			// Reached only with the pokemon layout; with the plain layout this lookup and its
			// listener are skipped entirely.
			PokemonArea = (Button)findViewById(R.id.pokemonarea);
			PokemonArea.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.reportlocation_pokemonarea_x));

			PokemonArea.setOnClickListener(new View.OnClickListener()
			{
		
				@Override
				public void onClick(View v) 
				{
					CobraLocationManager.getInstance().getCurrentLocation();
					
					Intent intent = new Intent(CobraApplication.getAppContext(), ReportLocationPokemonActivity.class);
			    	startActivity(intent);
			    	
			    	finish();
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Android calls this instead of recreating the activity, so the old view tree is unbound
		// before initializeControl inflates and binds a new one.
		MemoryCleanup.unbinreferences(this, R.id.reportLocationRootView);
		initializeControl();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must be set before the receiver is registered, because the broadcast manager is obtained
		// from it here and again in onDestroy.
		mainApp = ((CobraApplication) CobraApplication.getAppContext());

		initializeControl();

		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Mirrors the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.reportLocationRootView);
		System.gc();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Wake-lock release and the background flag pair with the calls in onResume.
		if(mainApp!=null)
		{
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if(mainApp!=null)
		{
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
	}
	
	@Override
	 protected void onStart() 
	 {
	     super.onStart();
	     EasyTracker.getInstance().activityStart(this);
	 }

	 @Override
	 protected void onStop() 
	 {
	     super.onStop();
	     EasyTracker.getInstance().activityStop(this);
	 }	
}
