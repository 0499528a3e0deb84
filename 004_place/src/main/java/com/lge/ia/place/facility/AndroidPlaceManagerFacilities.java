/*
 * Builds the HTTP transactor and one Android-backed location provider, activity sensor, Wi-Fi
 * sensor and movement sensor at construction, and hands out those same instances from every
 * getter. Callers therefore share state: the movement sensor, for instance, holds a single
 * listener, so a second register call replaces the first caller's.
 */
package com.lge.ia.place.facility;

import android.content.Context;

import com.lge.ia.place.ActivitySensor;
import com.lge.ia.place.LocationProvider;
import com.lge.ia.place.MovementSensor;
import com.lge.ia.place.PlaceManagerFacilities;
import com.lge.ia.place.RESTTransactor;
import com.lge.ia.place.WIFISensor;

/**
 * The Android implementations of the facilities, made once for a context.
 */
public class AndroidPlaceManagerFacilities implements PlaceManagerFacilities {
	/**
	 * Built at field initialization, so it needs no context; it holds its own cached thread pool.
	 */
	private final RESTTransactor serverHttpTransactor = new HttpRESTTransactor();
	private final LocationProvider locationProvider;
	private final ActivitySensor activitySensor;
	private final WIFISensor wifiSensor;
	private final MovementSensor movementSensor;

	public AndroidPlaceManagerFacilities(Context context) {
		this.locationProvider = new AndroidLocationProvider(context);
		this.activitySensor = new AndroidActivitySensor(context);
		this.wifiSensor = new AndroidWIFISensor(context);
		this.movementSensor = new AndroidMovementSensor(context);
	}

	@Override
	public RESTTransactor getServerHttpTransactor() {
		return serverHttpTransactor;
	}

	@Override
	public LocationProvider getLocationProvider() {
		return locationProvider;
	}

	@Override
	public ActivitySensor getActivitySensor() {
		return activitySensor;
	}

	@Override
	public WIFISensor getWIFISensor() {
		return wifiSensor;
	}

	@Override
	public MovementSensor getMovementSensor() {
		return movementSensor;
	}
}
