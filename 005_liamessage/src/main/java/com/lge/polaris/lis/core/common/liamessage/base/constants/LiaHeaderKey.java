/*
 * Defines the header names used by messages as string constants, plus HEADER_KEY_LIST holding all
 * ten in declaration order.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants;

import java.util.ArrayList;

public class LiaHeaderKey {

	public static final String REQUEST_ID = "requestId";
	public static final String CORRELATION_ID = "correlationId";
	public static final String EXPECTED_RESPONSE_CONTENT_TYPE = "expectedResponseContentType";
	public static final String MSG_SOURCE = "messageSource";
	public static final String MSG_DESTINATION = "messageDestination";
	public static final String QOS_EXPIRATION_INTERVAL = "qosExpirationInterval";
	public static final String MSG_CREATION_TIME = "messageCreationTime";
	public static final String MSG_REQUEST_TIME = "messageRequestTime";
	public static final String LANGUAGE_IN_USE = "language";
	public static final String COUNTRY_CODE = "countryCode";
	
	/**
	 * Filled once by the static block below. It is a plain ArrayList, so a new key constant
	 * appears in the list only if a matching add is placed in that block.
	 */
	public static final ArrayList<String> HEADER_KEY_LIST = new ArrayList<String>();
	
	static{
		HEADER_KEY_LIST.add(REQUEST_ID);
		HEADER_KEY_LIST.add(CORRELATION_ID);
		HEADER_KEY_LIST.add(EXPECTED_RESPONSE_CONTENT_TYPE);
		HEADER_KEY_LIST.add(MSG_SOURCE);
		HEADER_KEY_LIST.add(MSG_DESTINATION);
		HEADER_KEY_LIST.add(QOS_EXPIRATION_INTERVAL);
		HEADER_KEY_LIST.add(MSG_CREATION_TIME);
		HEADER_KEY_LIST.add(MSG_REQUEST_TIME);
		HEADER_KEY_LIST.add(LANGUAGE_IN_USE);
		HEADER_KEY_LIST.add(COUNTRY_CODE);
		
	}

}
