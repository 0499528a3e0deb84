/*
 * Names the location services and builds services, a list holding both names in declaration order,
 * filled once by the static block when the class is first initialized.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Location )
 */
public class Location {
	
	/**
	 * POI List by keyword
	 */
	public static final String POILIST_BY_KEYWORD = "PoiListByKeyword";
	
	public static final String GEOCODE = "Geocode";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(POILIST_BY_KEYWORD);
		services.add(GEOCODE);
		
	};
	
}
