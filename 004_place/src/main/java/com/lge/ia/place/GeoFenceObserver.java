/*
 * Callbacks for entering and leaving a fenced place, plus Criteria, which pairs one observer with
 * a fence radius. A Criteria is made through its Builder: set the radius, then pass the observer
 * to build.
 */
package com.lge.ia.place;

import android.location.Location;

import com.lge.ia.place.type.Place;

/**
 * Receives the enter and leave events of the places that GeoFenceManager fences.
 */
public interface GeoFenceObserver {

	void onEntered(Place place, Location location);

	void onLeaved(Place place, Location location);

	/**
	 * The observer and the fence radius that GeoFenceManager uses.
	 */
	public static class Criteria {
		private final GeoFenceObserver observer;
		private final float radiusMeter;

		/**
		 * The constructor is private, so a Criteria comes only from Builder.build.
		 */
		private Criteria(GeoFenceObserver observer, float radiusMeter) {
			this.observer = observer;
			this.radiusMeter = radiusMeter;
		}

		public GeoFenceObserver getGeoFenceObserver() {
			return observer;
		}

		public float getRadiusMeter() {
			return radiusMeter;
		}

		@Override
		public String toString() {
			return "GeoFenceObserver.Criteria - observer : " + observer + ", radius : " + radiusMeter;
		}

		public static class Builder {
			/**
			 * Stays 0 when setRadiusMeter is never called.
			 */
			private float radiusMeter;

			public Builder setRadiusMeter(float radiusMeter) {
				this.radiusMeter = radiusMeter;
				return this;
			}

			/**
			 * Each call makes a new Criteria from the current radius, so one builder can serve
			 * several observers.
			 */
			public Criteria build(GeoFenceObserver observer) {
				return new Criteria(observer, radiusMeter);
			}
		}
	}
}
