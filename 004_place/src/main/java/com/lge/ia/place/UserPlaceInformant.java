/*
 * Declares queries over the user's favorite, frequently visited and visited places, activities and
 * traits. Activity and visited-place queries take a number of days. Searches come in two forms,
 * one bounded by a count and one by a radius or value. getPlaceEventListener and isClosed return
 * directly.
 */
package com.lge.ia.place;

import com.lge.ia.place.listener.ActivityResultListener;
import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.listener.TraitResultListener;

/**
 * The user's own places, activities and traits. Each call answers through its listener and
 * returns whether it was started.
 */
public interface UserPlaceInformant {

	/**
	 * days bounds the span of activities asked for.
	 */
	boolean getAllActivities(int days, ActivityResultListener activityResultListener);

	boolean getAllFavoritePlace(PlaceResultListener placeResultListener);

	boolean getAllFrequentlyVisitedPlace(PlaceResultListener placeResultListener);

	boolean getAllTraits(TraitResultListener traitResultListener);

	boolean getAllVisitedPlace(int days, PlaceResultListener placeResultListener);

	/**
	 * Returns directly rather than through a listener.
	 */
	PlaceEventListener getPlaceEventListener();

	boolean isClosed();

	/**
	 * This method and the next two bound results by count; the last three take a radius or value
	 * instead.
	 */
	boolean searchFavoritePlaceByAliasAndCount(String alias, int count,
			PlaceResultListener placeResultListener);

	boolean searchFavoritePlaceByLocationAndCount(double lat, double lng, int count,
			PlaceResultListener placeResultListener);

	boolean searchFrequentlyVisitedPlaceByLocationAndCount(double lat, double lng, int count,
			PlaceResultListener placeResultListener);

	boolean searchFavoritePlaceByAlias(String alias, double value,
			PlaceResultListener placeResultListener);

	boolean searchFavoritePlaceByLocation(double lat, double lng, double radius,
			PlaceResultListener placeResultListener);

	boolean searchFrequentlyVisitedPlaceByLocation(double lat, double lng, double radius,
			PlaceResultListener placeResultListener);
}
