/*
 * Names the restaurant lookup, reservation and user-auth services and builds services, a list of
 * all eight values filled by the static block in declaration order at class initialization.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Restaurant )
 */
public class Restaurant {
	
	/**
	 * Restaurants
	 */
	public static final String RESTAURANT_INFO = "GetRestaurantInformation";    
	
	public static final String RESTAURANT_DETAILED_INFO = "GetRestaurantDetailInformation"; 
	
	/**
	 * This is the reservation group: create, status, list, modify and cancel. Constant names and
	 * values differ (UPDATE maps to "RestaurantReservationModify"), so match on the value.
	 */
	public static final String RESTAURANT_RESERVATION = "RestaurantReservation";
	public static final String RESERVATION_STATUS = "ReservationStatusInformation";
	public static final String RESERVATION_LIST = "RestaurantReservationList";
	public static final String RESERVATION_UPDATE = "RestaurantReservationModify";
	public static final String RESERVATION_CANCEL = "RestaurantReservationCancel";
	public static final String USER_AUTH = "RestaurantUserAuth";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(RESTAURANT_INFO);
		services.add(RESTAURANT_DETAILED_INFO);
		services.add(RESTAURANT_RESERVATION);
		services.add(RESERVATION_STATUS);
		services.add(RESERVATION_LIST);
		services.add(RESERVATION_UPDATE);
		services.add(RESERVATION_CANCEL);
		services.add(USER_AUTH);
	};
	
}
