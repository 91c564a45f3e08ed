package com.dorneRa.screens;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
class iRadarSettingsAct$8 implements DialogInterface.OnClickListener {
	final iRadarSettingsAct this$0;
	
	iRadarSettingsAct$8(final iRadarSettingsAct this$0) {
		super();
		this.this$0 = this$0;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.dismiss();
	}
}
