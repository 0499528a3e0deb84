package com.lge.ia.place.log;

/**
 * Keeps a record of the place stack's events.
 */
public interface Logger {
	void log(String event, String data);
}
