/*
 * Button handler that dismisses the AlertDialog supplied at construction, not necessarily the
 * dialog reporting the click.
 */
package com.dorneRa.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CloseAlertClickListener implements DialogInterface.OnClickListener {

	final AlertDialog alert;
	final Preferences preferences;
	
	CloseAlertClickListener(final Preferences preferences, final AlertDialog alert){
		this.preferences = preferences;
		this.alert = alert;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		alert.dismiss();
	}

}
