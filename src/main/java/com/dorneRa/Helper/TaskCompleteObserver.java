package com.dorneRa.Helper;

/** Receives device discovery and connection notifications
 * from a TaskCompleteListener.
 */
public interface TaskCompleteObserver {

	void onDeviceFound(boolean btPaired);

	/**
	 * Carries no data and only signals a connection event.
	 */
	void onConnectionCall();
	
}
