/*
 * Declares lookups by coordinates, name, category and result count, and of a single place by
 * uniqueId. Each lookup reports results through a PlaceResultListener. The CategoryConvertor set
 * by setCategoryConverter belongs to the searcher.
 */
package com.lge.ia.place;

import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.network.aro.category.CategoryConvertor;

/**
 * Searches places; each search answers through its listener and returns whether it was started.
 */
public interface PlaceSearcher {

	/**
	 * The location searches bound results by a radius.
	 */
	boolean searchPlaceByLocation(double latitude, double longitude, double radiusMeter,
			PlaceResultListener listener);

	boolean searchPlaceByLocationAndCategory(double latitude, double longitude, String category,
			double radiusMeter, PlaceResultListener listener);

	boolean searchPlaceByLocationAndName(double latitude, double longitude, String placeName,
			double radiusMeter, PlaceResultListener listener);

	boolean searchPlaceByNameAndCategory(String placeName, String category,
			PlaceResultListener listener);

	/**
	 * This variant and the next bound results by a count rather than a radius.
	 */
	boolean searchPlaceByCategoryAndLocationAndCount(double latitude, double longitude,
			String category, int count, PlaceResultListener listener);

	boolean searchPlaceByNameAndCount(String placeName, int count, PlaceResultListener listener);

	/**
	 * Looks up one place by its uniqueId.
	 */
	boolean getPlace(String uniqueId, PlaceResultListener listener);

	void setCategoryConverter(CategoryConvertor converter);
}
