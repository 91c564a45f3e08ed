/*
 * Long-press menu on the map that offers parking, directions, live-police and Pokemon report
 * actions and reports the choice through static flags. onCreate picks one of four layouts from the
 * Pokemon display setting and the shared MapViewActivity.newLocationIsFarAway flag, which
 * LaunchContextualMenuAsyncTask fills by calling newLocationIsFarAway before showing this dialog.
 * Only the near layouts set zoomDetail, and only then is the live-police button wired. A button
 * click sets one clicked flag, clears the other three, copies the camera target into
 * MapViewActivity.mLongpressLocation, calls the activity's handleLongPressRequest and dismisses.
 * The receiver for the local APP_EXIT broadcast is registered in onCreate and removed in onStop.
 */
package com.ralroren.iradar.map.dialogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.mapdata.RoutingState;
import com.ralroren.iradar.pokemon.PokemonManager;
import com.ralroren.iradar.utils.ConstantCodes;
import com.ralroren.iradar.utils.Logger;
import com.ralroren.iradar.utils.Utility;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContextualMenuLongPressDialog extends AlertDialog implements View.OnClickListener {
	private static final String TAG = "ContextualMenuLongPressDialog (PFG)";

	static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	/**
	 * Static, so the flag is shared across instances. LaunchContextualMenuAsyncTask's dismiss
	 * listener clears it.
	 */
	public static AtomicBoolean isShowing = new AtomicBoolean(false);
	/**
	 * Each click case sets its own flag true and the other three false, so after a click at most
	 * one of the four is true.
	 */
	public static AtomicBoolean btnSetParkingClicked = new AtomicBoolean(false);
	public static AtomicBoolean btnReportLivePoliceClicked = new AtomicBoolean(false);
	public static AtomicBoolean btnDirectionsToHereClicked = new AtomicBoolean(false);
	public static AtomicBoolean btnReportPokemonClicked = new AtomicBoolean(false);
	/**
	 * Fifty miles in metres: 50 × 1609.344 = 80467.2. A camera target farther than this from the
	 * user counts as far away.
	 */
	static final double FIFTYMILESINMETERS = 80467.20000000001;
	private Button saveParkingLocation;
	private Button reportLivePolice;
	private Button getDirections;
	private Button reportPokemon;

	// assume that by default zoom level is NOT detailed
	private boolean zoomDetail = false;
	
	private MapViewActivity mParentActivity;

	// finish message from app exit
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// dismiss() can throw IllegalArgumentException here. It is caught and logged so the
			// broadcast callback does not fail.
			try {
				dismiss();
			} catch (IllegalArgumentException e) {
				Logger.i(TAG, "IllegalArgumentException");
			}
		}
	};

	public ContextualMenuLongPressDialog(MapViewActivity parentActivity) {
		super(parentActivity);
		mParentActivity = parentActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");

		// Resetting these flags on each creation keeps a choice from an earlier menu from being
		// read as the new one.
		btnSetParkingClicked.set(false);
		btnReportLivePoliceClicked.set(false);
		btnDirectionsToHereClicked.set(false);

		isShowing.set(true);

		// With the Pokemon setting on, the _pokemon variants are used, and the far flag chooses
		// between far and near in both branches. For example, Pokemon off and not far loads
		// contextual_menu_lp_activity_near with zoomDetail true.
		boolean pokemonEnabled = PokemonManager.getInstance().isDisplayPokemonSettingOn();
		if (pokemonEnabled) {
			if (MapViewActivity.newLocationIsFarAway.get()) {
				setContentView(R.layout.contextual_menu_lp_activity_far_pokemon);
			} else {
				zoomDetail = true;
				setContentView(R.layout.contextual_menu_lp_activity_near_pokemon);
			}

		} else if (MapViewActivity.newLocationIsFarAway.get()) {
			setContentView(R.layout.contextual_menu_lp_activity_far);
		} else {
			zoomDetail = true;
			setContentView(R.layout.contextual_menu_lp_activity_near);
		}

		initialize();

		IntentFilter finishFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, finishFilter);

	}

	@Override
	protected void onStop() {
		// Dialog.onStop runs when the dialog is dismissed, so this pairs with the registration
		// made in onCreate.
		super.onStop();
		// To unregister
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
	}

	/**
	 * Returns true when the camera target is more than fifty miles from the user, or when the zoom
	 * is not above Utility.zoomForScale(screenDiagonal, 10.0). For example, a target 100 km away
	 * gives 100000 > 80467.2 and returns true at any zoom. The current user position must be
	 * non-null, because its fields are read directly.
	 */
	public static boolean newLocationIsFarAway(int screenDiagonal, CameraPosition cameraPosition) {
		Logger.i(TAG, "newLocationIsFarAway check start");

		// Location.distanceBetween writes the distance in metres into element 0. A one-element
		// array is enough because bearings are not requested.
		float[] resultArray = new float[1];
			Location.distanceBetween(
					RoutingState.currentUserPosition().latitude,
					RoutingState.currentUserPosition().longitude, 
					cameraPosition.target.latitude, 
					cameraPosition.target.longitude,
					resultArray
					);
		Logger.i(TAG, "CL: distanceBetween = " + Float.toString(resultArray[0]));
		return (resultArray[0] > FIFTYMILESINMETERS ||
				!isZoomWithinTenMiles(screenDiagonal, cameraPosition.zoom));		
	}

	private static Boolean isZoomWithinTenMiles(int screenDiagonal, float cameraZoom) {
		// Strictly greater, so a zoom exactly equal to the threshold counts as not within ten
		// miles and makes the location far.
		return (cameraZoom > Utility.zoomForScale(screenDiagonal, 10.0));
	}
	
	private void initialize() {
		// The live-police button is looked up and wired only for the near layouts, which are the
		// ones that set zoomDetail.
		if (zoomDetail) {
			reportLivePolice = (Button) findViewById(R.id.btLivePolice);
			reportLivePolice.setOnClickListener(this);
		}

		saveParkingLocation = (Button) findViewById(R.id.btSaveParkingLocation);
		saveParkingLocation.setOnClickListener(this);
				
		getDirections = (Button) findViewById(R.id.btGetDirections);
		getDirections.setOnClickListener(this);

		reportPokemon = (Button) findViewById(R.id.btReportPokemon);
		// The Pokemon button is looked up in every layout, and a null result is skipped so layouts
		// without it still work.
		if (reportPokemon != null) {
			reportPokemon.setOnClickListener(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// If clicked outside of dialog, dismiss it
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
			// The touch point is compared with the decor view's hit rectangle. A down or up touch
			// outside it dismisses the dialog and consumes the event.
			Rect r = new Rect(0, 0, 0, 0);
			getWindow().getDecorView().getHitRect(r);
			boolean intersects = r.contains((int) event.getX(), (int) event.getY());
			if (!intersects) {
				dismiss();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		Logger.i(TAG, "onClick" + Integer.toString(v.getId()));

		// The four action cases run the same steps in the same order. As a result, the flags and
		// mLongpressLocation are already set when handleLongPressRequest runs, and the dialog
		// closes afterwards.
		switch (v.getId()) {
		case R.id.btSaveParkingLocation:
			Logger.i(TAG, "SaveParkingLocation");
			btnReportLivePoliceClicked.set(false);
			btnSetParkingClicked.set(true);
			btnDirectionsToHereClicked.set(false);
			btnReportPokemonClicked.set(false);
			// The recorded location is the camera target at the moment of the click, not the point
			// that was pressed.
			MapViewActivity.mLongpressLocation = MapViewActivity.map.getCameraPosition().target;	
			mParentActivity.handleLongPressRequest();
			dismiss();
			break;
		case R.id.btGetDirections:
			Logger.i(TAG, "GetDirections");
			btnReportLivePoliceClicked.set(false);
			btnSetParkingClicked.set(false);
			btnDirectionsToHereClicked.set(true);
			btnReportPokemonClicked.set(false);
			MapViewActivity.mLongpressLocation = MapViewActivity.map.getCameraPosition().target;	
			mParentActivity.handleLongPressRequest();
			dismiss();
			break;
		case R.id.btReportPokemon:
			Logger.i(TAG, "ReportPokemon");
			btnReportLivePoliceClicked.set(false);
			btnSetParkingClicked.set(false);
			btnDirectionsToHereClicked.set(false);
			btnReportPokemonClicked.set(true);
			MapViewActivity.mLongpressLocation = MapViewActivity.map.getCameraPosition().target;	
			mParentActivity.handleLongPressRequest();
			dismiss();
			break;
		case R.id.btLivePolice:
			Logger.i(TAG, "livePolice");
			btnReportLivePoliceClicked.set(true);
			btnSetParkingClicked.set(false);
			btnDirectionsToHereClicked.set(false);
			btnReportPokemonClicked.set(false);
			MapViewActivity.mLongpressLocation = MapViewActivity.map.getCameraPosition().target;	
			mParentActivity.handleLongPressRequest();
			dismiss();
			break;
		default:
			dismiss();
		}
	}
}
