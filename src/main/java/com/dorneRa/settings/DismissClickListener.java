/*
 * Button handler that dismisses whichever dialog reported the click, for any button.
 */
package com.dorneRa.settings;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

final Preferences preferences;
	
	DismissClickListener(final Preferences preferences){
		this.preferences = preferences;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
