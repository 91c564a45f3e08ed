/*
 * Decides off the UI thread whether the long-pressed map spot counts as far away, then opens the
 * long-press contextual menu on the UI thread. The camera position is read in the constructor, so
 * the constructor has to run where the map may be queried, which is the UI thread. doInBackground
 * stores the result in the shared MapViewActivity.newLocationIsFarAway flag.
 * ContextualMenuLongPressDialog.onCreate reads that flag to pick its layout, so the flag is set
 * before show() is called.
 */
package com.ralroren.iradar.map.action;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.map.MapViewActivity;
import com.ralroren.iradar.map.dialogs.ContextualMenuLongPressDialog;
import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.CameraPosition;

public class LaunchContextualMenuAsyncTask extends AsyncTask<Void, Void, Void> {
	private final String TAG = "LaunchContextualMenuAsyncTask";

	MapViewActivity mParentActivity;
	CobraApplication mainApp;
	
	int mScreenDiagonal;
	CameraPosition mCameraPosition;

	public LaunchContextualMenuAsyncTask(MapViewActivity parentActivity, int screenDiagonal) {
		Logger.d(TAG, "LaunchContextualMenuAsyncTask");
		this.mParentActivity = parentActivity;
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		mScreenDiagonal = screenDiagonal;
		// This camera snapshot is taken at construction, and the background step works from it
		// instead of querying the map.
		mCameraPosition = MapViewActivity.map.getCameraPosition();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		MapViewActivity.newLocationIsFarAway.set(ContextualMenuLongPressDialog
				.newLocationIsFarAway(mScreenDiagonal, mCameraPosition));

		publishProgress();
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		Logger.d(TAG, "onProgressUpdate");
		ContextualMenuLongPressDialog contextMenu = new ContextualMenuLongPressDialog(mParentActivity);
		contextMenu.getWindow().setGravity(Gravity.CENTER);
		contextMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				Logger.d(TAG,"onDismiss");
				// Clears the dialog's shared isShowing flag, which its onCreate set to true.
				ContextualMenuLongPressDialog.isShowing.set(false);
			}
		});

		// Set on the window attributes before show(), so the centred dialog is placed off centre
		// by 15% of the container height.
		contextMenu.getWindow().getAttributes().verticalMargin = -0.15F;

		contextMenu.show();
	}
}
