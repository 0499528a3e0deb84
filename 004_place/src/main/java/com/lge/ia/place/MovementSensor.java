package com.lge.ia.place;

/**
 * Reports once when the user has walked the given number of steps.
 */
public interface MovementSensor {

	void register(MovementEventListener listener, int steps);

	void unregister();

	public interface MovementEventListener {
		void onMovement(double stepsDistance);
	}
}
