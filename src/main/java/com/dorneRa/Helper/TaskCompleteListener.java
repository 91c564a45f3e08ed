package com.dorneRa.Helper;

/** Notifies registered observers about device discovery and
 * connection events.
 */
public interface TaskCompleteListener {
	public void notifyObserversOnDeviceFound(boolean found);
	public void notifyObserversOnConnectionCall();
	/**
	 * Registered observers are the ones the notify methods reach.
	 */
	public void registerObserver(TaskCompleteObserver observer);
	public void removeObserver(TaskCompleteObserver observer);
}
