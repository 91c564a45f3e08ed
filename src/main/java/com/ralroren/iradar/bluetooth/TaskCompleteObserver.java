package com.ralroren.iradar.bluetooth;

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
