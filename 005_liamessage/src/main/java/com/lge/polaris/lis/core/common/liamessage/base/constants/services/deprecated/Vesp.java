/*
 * Holds service names for external news, place search and check-in services as bare constants.
 * Unlike its sibling classes, it builds no services list, so these names appear in no list.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

/**
 * <p>List of Service Names ( Vesp )
 */
public class Vesp {
	
	public static final String NEW_YORK_TIMES_NEWS = "GetNewyorkTimesNews";
	
	public static final String YELP = "YelpSearch";
	
	public static final String FOURSQUARE_AUTH = "FourSquareAuth";
	public static final String FOURSQUARE_SEARCH = "FourSquareSearch";
	public static final String FOURSQUARE_CHECKINS = "FourSquareCheckins";
	
	
}
