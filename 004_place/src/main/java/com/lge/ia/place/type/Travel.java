package com.lge.ia.place.type;

/**
 * Time spent going from one place to another.
 */
public class Travel extends Activity {
	private double distanceMeters;
	private double speedKph;

	public void setDistanceMeters(double distanceMeters) {
		this.distanceMeters = distanceMeters;
	}

	public void setSpeedKph(double speedKph) {
		this.speedKph = speedKph;
	}
}
