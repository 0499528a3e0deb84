/*
 * Names the weather services and builds services, a list of all six values added by the static
 * block in declaration order when the class is first initialized.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Weather )
 */
public class Weather {
	
	/**
	 * Current Weather List
	 */
	public static final String CURRENT_WEATHER = "GetCurrentWeather";
	
	/**
	 * Summary Weather List
	 */
	public static final String SUMMARY_WEATHER = "GetSummaryWeather";
	
	/**
	 * Weather fourcast
	 */
	public static final String WEATHER_FOURCAST = "GetForecastWeather";
	
	/**
	 * Country Weather
	 */
	public static final String COUNTRY_WEATHER = "GetCountryWeather";
	
	/**
	 * Hourly Weather
	 */
	public static final String HOURLY_WEATHER = "GetHourlyWeather";
	
	
	/**
	 * Weather warning
	 */
	public static final String WEATHER_WARNING = "GetWeatherWarning";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(CURRENT_WEATHER);
		services.add(SUMMARY_WEATHER);
		// Adds the value "GetForecastWeather". String lookups match that value, not the spelling
		// of the constant's name.
		services.add(WEATHER_FOURCAST);
		services.add(COUNTRY_WEATHER);
		services.add(HOURLY_WEATHER);
		services.add(WEATHER_WARNING);
	};
	
}
