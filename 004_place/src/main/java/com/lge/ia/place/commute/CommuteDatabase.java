package com.lge.ia.place.commute;

import com.lge.ia.place.type.Place;

import java.util.ArrayList;

/**
 * The Interface CommuteDatabase.
 */
public interface CommuteDatabase {

	/**
	 * Save data.
	 *
	 * @param place the place
	 * @param eventType the event type
	 * @return true, if successful
	 */
	boolean saveData(Place place, String eventType);
	
	/**
	 * Request all data.
	 *
	 * @return the array list
	 */
	ArrayList<CommuteSQLiteDatabase.CommuteInfo> requestAllData();
	
	/**
	 * Removes the data.
	 *
	 * @param uniqueId the unique id
	 * @return true, if successful
	 */
	boolean removeData(String uniqueId);
	
	/**
	 * Removes the all data.
	 *
	 * @return true, if successful
	 */
	boolean removeAllData();
}
