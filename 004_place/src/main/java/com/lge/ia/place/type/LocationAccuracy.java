package com.lge.ia.place.type;

/**
 * How exact a requested location must be.
 */
public enum LocationAccuracy {
	HIGH
}
