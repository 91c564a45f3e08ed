package com.ralroren.iradar.db.entity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Implementors handle both a tap on a map balloon and raw touch events on it.
 */
public interface BalloonTap
{

	/**
	 * Method to be executed when tapped
	 */
	void callInfoScreen(String title, int xOffset,
			String snippet);

	/**
	 * Code to be executed when touched.
	 */
	public boolean onTouch(View v, MotionEvent event);

}
