/*
 * Loads the supported languages from Locale.json in the static initializer into two de-duplicated
 * lists and a lookup map, then fills the public constants. Unlike Country, it ignores the
 * top-level keys: each entry's Language name and its Alpha2Lang code both map to that code, so
 * getLanguageCode accepts either. Several entries may share a language, which is then stored only
 * once.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants;

import com.lge.polaris.lis.core.common.liamessage.base.constants.properties.JsonPropertyUtil;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.LanguageException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Language {

	private static ArrayList<String>	languageList					= new ArrayList<String>();
	private static ArrayList<String>	languageAlpha2CodeList			= new ArrayList<String>();
	public static String				KOREAN;
	public static String				KO;
	public static String				ENGLISH;
	public static String				EN;
	public static String				JAPANESE;
	public static String				JP;
	public static String				FRENCH;
	public static String				FR;
	public static String				CHINESE;
	public static String				ZH;
	/**
	 * Declared above the static block so the map exists before loadLanguage runs; moving that
	 * block above it would leave the map null when loadLanguage writes to it.
	 */
	private static Map<String, String>	languageMap						= new HashMap<String, String>();
	
	static {
		loadLanguage();
		try {
			
			// The first missing code stops the rest of this block, leaving that constant and all
			// later ones null; for example, no "JP" leaves JAPANESE through ZH null.
			KOREAN = getLanguageCode("KO");
			KO = getLanguageCode("KO");
			ENGLISH = getLanguageCode("EN");
			EN = getLanguageCode("EN");
			JAPANESE = getLanguageCode("JP");
			JP = getLanguageCode("JP");
			FRENCH = getLanguageCode("FR");
			FR = getLanguageCode("FR");
			CHINESE = getLanguageCode("ZH");
			ZH = getLanguageCode("ZH");

		} catch (LanguageException e) {
			e.printStackTrace();
		}
	}

	public static void loadLanguage() {

		JSONObject jo = JsonPropertyUtil.loadProperty("Locale.json");
		
		Iterator keyItr = jo.keySet().iterator();

		while (keyItr.hasNext()) {
			String key = (String) keyItr.next();

			JSONObject locale = (JSONObject) jo.get(key);
			
			String language = locale.getString("Language");
			String languageCode = locale.getString("Alpha2Lang");

			if(!languageList.contains(language)){
				languageList.add(language);
			}
			if( !languageAlpha2CodeList.contains(languageCode)){
				languageAlpha2CodeList.add(languageCode);
			}

			// Mapping the code to itself lets getLanguageCode take a code as well as a name. A
			// name seen again is remapped to the latest entry's code.
			languageMap.put(language, languageCode);
			languageMap.put(languageCode, languageCode);
		}
	}

	public static  ArrayList<String> getSupportedLanguageList(){
		return languageList;
	}

	public static  ArrayList<String> getSupportedLanguageCodeList(){
		return languageAlpha2CodeList;
	}


	public static  String getLanguageCode(String key) throws LanguageException{
		String result;

		// A key in neither list raises LanguageException with UNSUPPORTED_LANGUAGE instead of
		// returning null.
		if (languageList.contains(key) || languageAlpha2CodeList.contains(key)) {
			result = languageMap.get(key);
		} else {
			throw new LanguageException(LanguageException.UNSUPPORTED_LANGUAGE);
		}

		return result;
	}

	
	
}
