package com.lge.ia.place.location.logging;

import com.lge.ia.place.location.logging.LocationAndSensorLogger.LocationAndSensorInfo;

import java.util.List;

/**
 * Where LocationAndSensorLogger keeps its records between two reports.
 */
public interface LoggingDatabase {
	void put(LocationAndSensorInfo loggedInfo);

	List<LocationAndSensorInfo> getAll();

	void clear();
}
