/*
 * Names the movie search and reservation services and builds services, a list of all three values,
 * filled in declaration order by the static block at class initialization.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Movie )
 */
public class Movie {

	/**
	 * Movie
	 */
	public static final String MOVIE_SEARCH = "SearchMovie";
	public static final String SIMILAR_MOVIE = "SearchSimilarMovie";
	public static final String MOVIE_RESERVATION = "MovieReservation";
		
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(MOVIE_SEARCH);
		services.add(SIMILAR_MOVIE);
		services.add(MOVIE_RESERVATION);
	};
}
