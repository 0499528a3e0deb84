/*
 * Implements the logging database interface without storing anything: put only asks the entry for
 * its JSON form, getAll returns null, and clear does nothing.
 */
package com.lge.ia.place.location.logging.database;

import com.lge.ia.place.location.logging.LocationAndSensorLogger.LocationAndSensorInfo;
import com.lge.ia.place.location.logging.LoggingDatabase;

import java.util.List;

public class LoggingMrGLogger implements LoggingDatabase {
	public LoggingMrGLogger() {
	}

	@Override
	public void put(LocationAndSensorInfo loggedInfo) {
		loggedInfo.toJson();
	}

	@Override
	public List<LocationAndSensorInfo> getAll() {
		return null;
	}

	@Override
	public void clear() {
	}

}
