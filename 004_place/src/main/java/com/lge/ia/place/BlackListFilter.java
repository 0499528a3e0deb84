package com.lge.ia.place;

/**
 * Tells which places must not get a geofence.
 */
public interface BlackListFilter {
	boolean isBlackList(String uniqueId);
}
