/*
 * Loads the supported countries from Locale.json once, in the static initializer, into two
 * de-duplicated lists and a lookup map, then fills the public constants from them. Each top-level
 * key and its Alpha3Country value both map to that alpha-3 code, so getCountryCode accepts either
 * form. The getters return the lists themselves, so callers share them.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants;

import com.lge.polaris.lis.core.common.liamessage.base.constants.properties.JsonPropertyUtil;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.CountryException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Country {

	private static ArrayList<String> countryList = new ArrayList<String>();
	private static ArrayList<String> countryAlpha3CodeList = new ArrayList<String>();
	private static Map<String, String> countryMap = new HashMap<String, String>();
	public static String SOUTH_KOREA;
	public static String KOR;
	public static String UNITED_STATES;
	public static String USA;
	public static String CHINA;
	public static String CHN;
	public static String FRANCE;
	public static String FRA;
	public static String UNITED_KINDOM;
	public static String GBR;

	static {
		// The fields above are initialized before this block runs. The constants are resolved in
		// order, so the first unsupported code stops the rest: a missing "CHN" leaves CHINA and
		// every constant after it null.
		loadCountry();
		try {
			SOUTH_KOREA = getCountryCode("KOR");
			KOR = getCountryCode("KOR");
			UNITED_STATES = getCountryCode("USA");
			USA = getCountryCode("USA");
			CHINA = getCountryCode("CHN");
			CHN = getCountryCode("CHN");
			FRANCE = getCountryCode("FRA");
			FRA = getCountryCode("FRA");
			UNITED_KINDOM = getCountryCode("GBR");
			GBR = getCountryCode("GBR");
		} catch (CountryException e) {
			e.printStackTrace();
		}
	}

	
	public static void loadCountry() {

		JSONObject jo = JsonPropertyUtil.loadProperty("Locale.json");
		
		Iterator keyItr = jo.keySet().iterator();

		while (keyItr.hasNext()) {
			String key = (String) keyItr.next();
			// Calling loadCountry again does not duplicate list entries, and map entries are
			// simply overwritten.
			if (!countryList.contains(key)) {
				countryList.add(key);
			}

			JSONObject locale = (JSONObject) jo.get(key);
			
			String countryCode = locale.getString("Alpha3Country");
			if (!countryAlpha3CodeList.contains(countryCode)) {
				countryAlpha3CodeList.add(countryCode);
			}

			countryMap.put(key, countryCode);
			// Mapping the code to itself lets a caller pass either a key or a code. For example, a
			// key K whose Alpha3Country is "KOR" yields "KOR" for both K and "KOR".
			countryMap.put(countryCode, countryCode);
		}
	}

	public static  ArrayList<String> getSupportedCountryList(){
		return countryList;
	}

	public static  ArrayList<String> getSupportedCountryCodeList(){
		return countryAlpha3CodeList;
	}


	public static  String getCountryCode(String key) throws CountryException{
		String result;

		// Anything in neither list, including null, raises CountryException with
		// UNSUPPORTED_COUNTRY.
		if (countryList.contains(key) || countryAlpha3CodeList.contains(key)) {
			result = countryMap.get(key);
		} else {
			throw new CountryException(CountryException.UNSUPPORTED_COUNTRY);
		}

		return result;
	}



}
