/*
 * GeoFencer built on LocationManager updates. register stores each fence under a new numeric id,
 * and the first fence starts updates from the providers enabled at that moment. unregister stops
 * those updates once the last fence is gone. Each location is compared with every fence. A fence's
 * entered flag flips only when the inside-or-outside result changes, and each flip is reported to
 * that fence's listener. All shared state is guarded by the instance lock.
 */
package com.lge.ia.place.facility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lge.ia.place.GeoFencer;
import com.lge.ia.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GeoFencer that follows the locations of every enabled provider while it holds a fence, and
 * reports a fence entered when a location falls within its radius and left when a later one falls
 * outside.
 */
public class AndroidGeoFencer implements GeoFencer {
	private static final String TAG = AndroidGeoFencer.class.getSimpleName();
	/** Android's own limit of geofences per app. */
	private static final int MAX_GEOFENCES = 100;
	/**
	 * Minimum time and distance between updates, passed to requestLocationUpdates for each
	 * provider.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_METER = 10;

	private final LocationManager locationManager;
	/**
	 * Insertion order is kept, so fences are checked in the order they were registered.
	 */
	private final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
	/**
	 * Incremented before use, so the first id is "1", and ids are never reused after unregister.
	 */
	private int lastId;

	private static class Fence {
		GeoFencerEventListener listener;
		String alias;
		Location center;
		float radiusMeter;
		boolean entered;
	}

	public AndroidGeoFencer(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public String register(GeoFencerEventListener listener, String alias, Location center,
			float radiusMeter) {
		String requestId = null;
		synchronized (this) {
			if (fences.size() < MAX_GEOFENCES) {
				// Updates are requested only when the first fence arrives; later fences share
				// them.
				if (fences.isEmpty()) {
					// Only providers enabled at this moment are followed; one enabled later is not
					// added.
					for (String provider : locationManager.getProviders(true)) {
						locationManager.requestLocationUpdates(provider, MIN_TIME_MS,
								MIN_DISTANCE_METER, locationListener, Looper.getMainLooper());
					}
				}
				Fence fence = new Fence();
				fence.listener = listener;
				fence.alias = alias;
				fence.center = center;
				fence.radiusMeter = radiusMeter;
				requestId = String.valueOf(++lastId);
				fences.put(requestId, fence);
			}
		}
		Log.d(TAG, "register " + alias + " : " + requestId);
		// Called outside the lock, every time. When 100 fences already exist, requestId stays null
		// and succeed is false.
		listener.onRegistered(requestId, alias, center, requestId != null);
		return requestId;
	}

	@Override
	public synchronized void unregister(String requestId) {
		// An unknown id removes nothing and leaves updates running.
		if (fences.remove(requestId) != null && fences.isEmpty()) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	public int getMaxGeofences() {
		return MAX_GEOFENCES;
	}

	/**
	 * Listeners are called outside the lock, as they may register or unregister fences.
	 */
	private final LocationListener locationListener = new LocationListener() {
		// A new fence starts with entered false, so its first location inside reports an enter and
		// a first location outside reports nothing.
		@Override
		public void onLocationChanged(Location location) {
			List<String> requestIds;
			synchronized (AndroidGeoFencer.this) {
				// Works on a copy of the ids, so callbacks may add or remove fences during the
				// loop.
				requestIds = new ArrayList<String>(fences.keySet());
			}
			for (String requestId : requestIds) {
				Fence fence;
				synchronized (AndroidGeoFencer.this) {
					fence = fences.get(requestId);
					if (fence == null
							|| (location.distanceTo(fence.center) <= fence.radiusMeter) == fence.entered) {
						continue;
					}
					fence.entered = !fence.entered;
				}
				// The flag was just flipped, so true means the fence was entered.
				if (fence.entered) {
					fence.listener.onEntered(requestId, fence.alias, location);
				} else {
					fence.listener.onLeaved(requestId, fence.alias, location);
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
