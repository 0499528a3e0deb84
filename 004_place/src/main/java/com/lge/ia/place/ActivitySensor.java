package com.lge.ia.place;

/**
 * Reports what the user is doing, each time it changes.
 */
public interface ActivitySensor {

	void register(ActivityEventListener listener);

	void unregister();

	public enum ActivityType {
		IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL, TILTING, UNKNOWN
	}

	public interface ActivityEventListener {
		void onActivityChanged(ActivityType activityType);
	}
}
