package com.lge.polaris.lis.core.common.liamessage.base.constants;

import java.util.ArrayList;


/**
 * <p>List of HEADER values
 */
public class LiaHeaderValue {

	/**
	 * <p>Category of supported full data format - XML
	 */
	public static final String XML_DATA = "data/xml";
	
	/**
	 * <p>Category of supported full data format - JSON
	 */
	public static final String JSON_DATA = "data/json";
	
	/**
	 * <p>Category of supported data-partial with data-full resource format - URL
	 */
	public static final String URL_PRESENTATION = "presentation/url";
	
	/**
	 * <p>Category of supported partial data with data-full resource format - HTML
	 */
	public static final String HTML_PRESENTATION = "presentation/html";

    /**
     * <p>Category of supported data-partial with data-full resource format - XML with URL resource
     */
    public static final String XML_URL_PRESENTATION = "presentation/xml/url";

    /**
     * <p>Category of supported data-partial with data-full resource format - JSON URL resource
     */
    public static final String JSON_URL_PRESENTATION = "presentation/json/url";

    /**
     * <p>Category of supported partial data with data-full resource format - XML with HTML resource
     */
    public static final String XML_HTML_PRESENTATION = "presentation/xml/html";

    /**
     * <p>Category of supported partial data with data-full resource format - JSON with HTML resource
     */
    public static final String JSON_HTML_PRESENTATION = "presentation/json/html";
    
    /**
	 * <p>Client information : Android based mobile, Watch, Pad ... etc.
	 */
	public static final String ANDROID_SOURCE = "android";
	
	/**
	 * <p>Client information : VESP
	 */
	public static final String VESP_SOURCE = "vesp";

	/**
	 * <p>Client information : Web
	 */
	public static final String WEB_SOURCE = "web";

	/**
	 * <p>Client information : Default source
	 */
	public static final String DEFAULT_SOURCE = "lis-client-app";
	
	/**
	 * <p>Default interval time for Quality of Service
	 */
	public static final String DEFAULT_QOS_INTERVAL_TIME = "3000";
	
	/**
	 * <p>Supported list of presentation 
	 */
	public static final ArrayList<String> SUPPORTED_RESPONSE_LIST = new ArrayList<String>();		
    /**
     * Runs once when the class loads. The list stays modifiable and is shared, so any add or
     * remove is seen by every user of it.
     */
    static
    {
    	// The data formats come first, then the combined presentation types, then the plain URL
    	// and HTML types. A contains check uses String.equals, so case and slashes must match
    	// exactly.
    	SUPPORTED_RESPONSE_LIST.add(XML_DATA);
    	SUPPORTED_RESPONSE_LIST.add(JSON_DATA);
    	SUPPORTED_RESPONSE_LIST.add(XML_URL_PRESENTATION);
    	SUPPORTED_RESPONSE_LIST.add(JSON_URL_PRESENTATION);
    	SUPPORTED_RESPONSE_LIST.add(XML_HTML_PRESENTATION);
    	SUPPORTED_RESPONSE_LIST.add(JSON_HTML_PRESENTATION);
    	SUPPORTED_RESPONSE_LIST.add(URL_PRESENTATION);
    	SUPPORTED_RESPONSE_LIST.add(HTML_PRESENTATION);
    	
    };
	
	/**
	 * <p>Supported list of source
	 */
	public static final ArrayList<String> SOURCE_LIST = new ArrayList<String>();
	/**
	 * DEFAULT_SOURCE is listed as well, so "lis-client-app" counts as a supported source.
	 */
	static
	{
		SOURCE_LIST.add(ANDROID_SOURCE);
		SOURCE_LIST.add(VESP_SOURCE);
		SOURCE_LIST.add(WEB_SOURCE);
		SOURCE_LIST.add(DEFAULT_SOURCE);
	};
	/**
	 * <p>Supported list of languages and language codes
	 */
	public static final ArrayList<String> SUPPORTED_LANGUAGE_LIST = new ArrayList<String>();
	/**
	 * Filled from Language when this class initializes. Names and codes share one list, so a value
	 * matches whether it is given as a name or as a code.
	 */
	static
    {
    	SUPPORTED_LANGUAGE_LIST.addAll(Language.getSupportedLanguageList());
    	SUPPORTED_LANGUAGE_LIST.addAll(Language.getSupportedLanguageCodeList());
    };	
	
	/**
	 * <p>Supported list of countries and country codes
	 */
	public static final ArrayList<String> SUPPORTED_COUNTRY_CODE_LIST = new ArrayList<String>();
	/**
	 * Filled the same way from Country: country names first, then codes, all in one list.
	 */
	static
    {
		SUPPORTED_COUNTRY_CODE_LIST.addAll(Country.getSupportedCountryList());
    	SUPPORTED_COUNTRY_CODE_LIST.addAll(Country.getSupportedCountryCodeList());
    };	
	
	
}
