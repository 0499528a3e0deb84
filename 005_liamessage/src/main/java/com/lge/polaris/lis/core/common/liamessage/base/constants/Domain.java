/*
 * Names the service domains as string constants and maps each one to the services list of a
 * matching class, some of them from the deprecated package. The map is built once in the static
 * initializer and read through two static getters. A domain string outside the thirteen constants
 * has no entry.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants;

import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Location;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Traffic;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Weather;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Book;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Concierge;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Form;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Material;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Movie;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Music;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.News;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Restaurant;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.S4UNews;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated.Stock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Domain {
	public static final String WEATHER = "DOMAIN_WEATHER";
	public static final String TRAFFIC = "DOMAIN_TRAFFIC";
	public static final String MUSIC = "DOMAIN_MUSIC";
	public static final String RESTAURANT = "DOMAIN_RESTAURANT";
	public static final String MOVIE = "DOMAIN_MOVIE";
	public static final String BOOK = "DOMAIN_BOOK";
	public static final String NEWS = "DOMAIN_NEWS";
	public static final String STOCK = "DOMAIN_STOCK";
	public static final String S4UNEWS = "DOMAIN_S4UNEWS";
	public static final String MATERIAL = "DOMAIN_MATERIAL";
	public static final String CONCIERGE = "DOMAIN_CONCIERGE";
	public static final String FORM = "DOMAIN_FORM";
	public static final String LOCATION = "DOMAIN_LOCATION";
	
	/**
	 * Keys are the thirteen domain constants. Values are the services lists of the imported
	 * classes, stored as the same List objects rather than copies.
	 */
	private static final Map<String, List<String>> domainServiceActionMap;
	
	static {
		// Reading each services field here initializes its class, so loading Domain loads all
		// thirteen service classes.
		domainServiceActionMap = new HashMap<String, List<String>>();
		
		domainServiceActionMap.put(WEATHER, Weather.services);
		domainServiceActionMap.put(TRAFFIC, Traffic.services);
		domainServiceActionMap.put(MUSIC, Music.services);
		domainServiceActionMap.put(RESTAURANT, Restaurant.services);
		domainServiceActionMap.put(MOVIE, Movie.services);
		domainServiceActionMap.put(BOOK, Book.services);

		domainServiceActionMap.put(NEWS, News.services);
		domainServiceActionMap.put(STOCK, Stock.services);
		domainServiceActionMap.put(S4UNEWS, S4UNews.services);
		domainServiceActionMap.put(MATERIAL, Material.services);
		
		domainServiceActionMap.put(CONCIERGE, Concierge.services);
		domainServiceActionMap.put(FORM, Form.services);
		
		domainServiceActionMap.put(LOCATION, Location.services);
	}
	
	/**
	 * Returns the internal map itself, typed as Map<?,?>, so any change a caller makes through it
	 * affects every later lookup.
	 */
	public static Map<?,?> getDomainServiceActionMap()
	{
		return domainServiceActionMap;
	}
	
	/**
	 * Gives null, not an empty list, for an unknown or null domain, because HashMap.get returns
	 * null for absent keys. For example, "DOMAIN_WEATHER" gives Weather.services.
	 */
	public static List<?> getServiceActionList(String domain)
	{
		return domainServiceActionMap.get(domain);
	}
}
