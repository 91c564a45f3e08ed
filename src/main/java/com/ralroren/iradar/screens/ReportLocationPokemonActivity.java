/*
 * Lets the user pick an entry from PokemonManager's alphabetical list on a wheel and report it at
 * a location through ThreatVectorReport. The wheel adapter and pokemonArray both come from
 * PokemonManager's by-alpha getters, so wheel row N stands for pokemonArray entry N.
 * pokemonSelected follows the wheel: it takes change events only while no scroll is in progress
 * and takes the final item when a scroll ends. The report button prefers
 * PokemonManager.longPressLocation over the GPS fix, then clears it and closes. APP_EXIT,
 * wake-lock, foreground and EasyTracker handling match the other report screens.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.GPS.CobraLocationManager;
import com.ralroren.iradar.R;
import com.ralroren.iradar.ThreatManager.TLTServerHelper;
import com.ralroren.iradar.pokemon.Pokemon;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.powerManager.WakeLockManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.MemoryCleanup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ReportLocationPokemonActivity extends Activity
{
	private CobraApplication mainApp = null;
	private ImageButton exitButton = null;
	private Button reportButton = null;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			finish();
		}
	};
	/**
	 * True from onScrollingStarted until onScrollingFinished; while set, change events are not
	 * stored.
	 */
	private boolean scrolling = false;
	/**
	 * Index into pokemonArray; reset to 0 by each initializeControl, so a configuration change
	 * returns the selection to the first entry.
	 */
	private int pokemonSelected = 0;
	private ArrayList<Pokemon> pokemonArray = null;
	
	private void initializeControl()
	{
		setContentView(R.layout.report_location_pokemon);

		exitButton = (ImageButton)findViewById(R.id.exit);
		
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
 
		// Final reference so the anonymous listeners can write this activity's fields.
		final ReportLocationPokemonActivity activity = this;
		
		// Reloaded on every inflation so it stays in the same order as the adapter built just
		// below.
		pokemonArray = PokemonManager.getInstance().getPokemonArrayByAlpha();
		
		final WheelView pwheel = (WheelView)findViewById(R.id.pokemon_wheel);
		pwheel.setVisibleItems(6);
		pwheel.setViewAdapter(new PokemonAllAlphaAdapter(this));
		pwheel.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
		 		// For example, if a fling passes rows 1 through 5, those changes are skipped and
		 		// onScrollingFinished stores the final row, 5; a change with no scroll in progress
		 		// is stored at once.
		 		if(!scrolling)
				{
					activity.pokemonSelected = newValue;
				}
			}
		});

		pwheel.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel) 
			{
				scrolling = true;
			}
		
			@Override
			public void onScrollingFinished(WheelView wheel) 
			{
				scrolling = false;
				activity.pokemonSelected = pwheel.getCurrentItem();
			}
		});
		
		pwheel.setCurrentItem(0);
		// Set directly as well, so the field is 0 even if moving the wheel to row 0 fires no
		// change event.
		activity.pokemonSelected = 0;
		
		reportButton = (Button) findViewById(R.id.pokemon_report_btn);
		
		reportButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
				
				// a long-pressed map location takes precedence over the current location
				if (PokemonManager.getInstance().longPressLocation != null)
				{
					curLoc = PokemonManager.getInstance().longPressLocation;
				}
				if (curLoc != null)
				{
					// Uses the wheel position recorded in pokemonSelected, which relies on
					// pokemonArray and the adapter sharing one ordering.
					Pokemon pokemon = activity.pokemonArray.get(activity.pokemonSelected);
					// The entry's own getIndex() is sent rather than the wheel position, since the
					// wheel is sorted alphabetically; the other trailing arguments are fixed
					// values.
					TLTServerHelper.getInstance().ThreatVectorReport(curLoc.getLatitude(), curLoc.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude(), 999, pokemon.getIndex(), 0, 0, 0, 3600, 99);
				}
				
				// Cleared whether or not a report went out, so a long-press location is used for
				// at most one report attempt.
				PokemonManager.getInstance().longPressLocation = null;
				ReportLocationPokemonActivity.this.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The old view tree is unbound before initializeControl rebuilds the wheel and buttons.
		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		initializeControl();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		mainApp = ((CobraApplication) CobraApplication.getAppContext());

		initializeControl();

		IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.reportLocationSubMenuRootView);
		System.gc();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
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
	
	
// support class listing the pokemon names and icons in the wheel.
	private class PokemonAllAlphaAdapter extends AbstractWheelTextAdapter   
	{
		/**
		 * Names drive both the item count and the row text; icons is read with the same index, so
		 * the two arrays must stay parallel.
		 */
		private String[] names = null;
		private int[] icons = null;
		
		protected PokemonAllAlphaAdapter(Context context) 
		{
			// The base adapter inflates pokemon_wheel_alpha_layout for each row and, after
			// setItemTextResource, writes the row text into pokemon_name.
			super(context, R.layout.pokemon_wheel_alpha_layout, 0);
			setItemTextResource(R.id.pokemon_name);
			names = PokemonManager.getInstance().getPokemonNamesArrayByAlpha(); 
			icons = PokemonManager.getInstance().getPokemonIconResourcesByAlpha();
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) 
		{
			// The base class returns a possibly recycled row with its text already set; the icon
			// is set for this index every time, so a reused row never keeps another entry's icon.
			View view =  super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.pokemon_icon);
			img.setImageResource(icons[index]);

			return view;
		}
		
		@Override
		public int getItemsCount() 
		{
			// The count comes from names alone, so icons needs at least as many entries, or
			// getItem will throw ArrayIndexOutOfBoundsException.
			return names.length; 
		}

		@Override
		protected CharSequence getItemText(int index) 
		{
			return names[index];
		}
	}
// end support class	
}
