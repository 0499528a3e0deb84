/*
 * Names the traffic-related services as string constants and builds services, a list of every
 * constant filled by the static block in declaration order when the class is first initialized.
 * Several constants share a value, so the list holds repeated strings.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Traffic )
 */
public class Traffic {
	
	/**
	 * ROUTE TRAFFIC
	 */
	public static final String ROUTE_TRAFFIC_SUMMARY_INFO = "RouteTrafficSummaryInfo";
	public static final String ROUTE_TRAFFIC_INFO = "RouteTrafficInfo";

	/**
	 * ROUTE TRAFFIC CONDITION CALL TO GPS
	 */	
	public static final String ROUTE_TRAFFIC_CONDITION_BY_GPS = "RouteSearchTrafficCondition";
		
	/**
	 * AROUND TRAFFIC CONDITION CALL TO GPS
	 */
	public static final String AROUND_TRAFFIC_CONDITION_BY_GPS = "TrafficCondition";
	
	/**
	 * AROUND TRAFFIC CONDITION CALL TO GPS CONVERTED ADDRESS
	 */
	public static final String AROUND_TRAFFIC_CONDITION_BY_CONVERTED_GPS = "FromConvertedCoordToTrafficCondition";
	
	/**
	 * SIMPLE MAP TRAFFIC 
	 */
	public static final String SIMPLE_MAP_CURRENT_VERSION = "SimpleMapCurrentVersionCheck";
	public static final String SIMPLE_MAP_ALL_LIST = "SimpleMapAllListRetrieval";
	public static final String SIMPLE_MAP_SEARCH = "SimpleMapSearch";
	public static final String SIMPLE_MAP_RETRIEVAL = "SimpleMapRetrieval";
	
	/**
	 * ROUTE BY POI or ADDRESS
	 */
	public static final String ROUTE_TRAFFIC_CONDITION_BY_POI_OR_ADDRESS = "PoiAndAddrTrafficCondition";

	/**
	 * TRAFFIC CONDITION BY ADDRESS, POI AND ROAD NAME
	 */
	public static final String TRAFFIC_CONDITION_BY_ROAD  = "FromRoadNameToTrafficCondition";          
	public static final String TRAFFIC_CONDITION_BY_ADDRESS = "FromAddressToTrafficCondition";          
	public static final String TRAFFIC_CONDITION_BY_POI = "FromPoiToTrafficCondition";
	
	/**
	 * ACCIDENTS
	 */
	public static final String ACCIDENTS_IN_ROUND = "AccidentInfo";
	/**
	 * Same value as ACCIDENTS_IN_ROUND, so the round and box variants cannot be told apart by
	 * service name alone.
	 */
	public static final String ACCIDENTS_IN_BOX = "AccidentInfo";          
	
	/**
	 * TRAFFIC CONDITION IN BOX
	 */
	public static final String TRAFFIC_CONDITION_IN_BOX = "TrafficCondition";
	
	
	/**
	 * The static block adds 16 entries but only 14 distinct strings, because "AccidentInfo" and
	 * "TrafficCondition" each appear twice. size() therefore returns 16, while contains() answers
	 * exactly as it would for the distinct names.
	 */
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(ROUTE_TRAFFIC_SUMMARY_INFO);
		services.add(ROUTE_TRAFFIC_INFO);
		services.add(ROUTE_TRAFFIC_CONDITION_BY_GPS);
		services.add(AROUND_TRAFFIC_CONDITION_BY_GPS);
		services.add(AROUND_TRAFFIC_CONDITION_BY_CONVERTED_GPS);
		services.add(SIMPLE_MAP_CURRENT_VERSION);
		services.add(SIMPLE_MAP_ALL_LIST);
		services.add(SIMPLE_MAP_SEARCH);
		services.add(SIMPLE_MAP_RETRIEVAL);
		services.add(ROUTE_TRAFFIC_CONDITION_BY_POI_OR_ADDRESS);
		services.add(TRAFFIC_CONDITION_BY_ROAD);
		services.add(TRAFFIC_CONDITION_BY_ADDRESS);
		services.add(TRAFFIC_CONDITION_BY_POI);
		services.add(ACCIDENTS_IN_ROUND);
		// Adds the second copy of "AccidentInfo".
		services.add(ACCIDENTS_IN_BOX);
		// TRAFFIC_CONDITION_IN_BOX equals AROUND_TRAFFIC_CONDITION_BY_GPS, so this adds the second
		// copy of "TrafficCondition".
		services.add(TRAFFIC_CONDITION_IN_BOX);
	};
	
}
