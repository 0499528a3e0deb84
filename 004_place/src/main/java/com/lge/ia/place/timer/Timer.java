package com.lge.ia.place.timer;

/**
 * A one-shot timer.
 */
public interface Timer {

	/**
	 * Wakes the listener once, after the given milliseconds.
	 */
	void set(int duration, TimerEventListener listener);

	void cancel();

	public interface TimerEventListener {
		void onWakeUp();
	}
}
