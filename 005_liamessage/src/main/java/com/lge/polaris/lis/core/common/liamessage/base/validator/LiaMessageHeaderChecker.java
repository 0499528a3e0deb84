/*
 * Validates message header keys against LiaHeaderKey.HEADER_KEY_LIST and header values, per key,
 * against the supported lists in LiaHeaderValue and LISConfiguration.
 */
package com.lge.polaris.lis.core.common.liamessage.base.validator;

import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderKey;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderValue;
import com.lge.polaris.lis.core.common.liamessage.util.base.binder.LISConfiguration;

public class LiaMessageHeaderChecker {

	public static boolean isValidHeaderKey(String key) {
		boolean result = false;
		if (LiaHeaderKey.HEADER_KEY_LIST.contains(key)) {
			result = true;
		}
		return result;
	}

	public static boolean isValidHeaderContent(String key, Object value) {
		boolean result = false;
		// Keys match case-insensitively; identifier and time keys accept any value, listed keys
		// need a member of their list, and unknown keys give false. A null key throws
		// NullPointerException.
		if (key.equalsIgnoreCase("requestId")) {
			result = true;
		} else if (key.equalsIgnoreCase("correlationId")) {
			result = true;
		} else if (key.equalsIgnoreCase("expectedResponseContentType")) {
			if (LiaHeaderValue.SUPPORTED_RESPONSE_LIST.contains(value)) {
				result = true;
			}
		} else if (key.equalsIgnoreCase("messageSource")) {
			if (LiaHeaderValue.SOURCE_LIST.contains(value)) {
				result = true;
			}
		} else if (key.equalsIgnoreCase("messageDestination")) {
			if (LISConfiguration.DESTINATION_CONGIF_LIST.contains(value)) {
				result = true;
			}
		} else if (key.equalsIgnoreCase("qosExpirationInterval")) {
			// The value must be a String parsing to a long from 0 to 30000 inclusive: "500"
			// passes, "30001" fails, and "abc" throws NumberFormatException.
			if (Long.parseLong((String) value) >= 0 && Long.parseLong((String) value) <= 30000) {
				result = true;
			}
		} else if (key.equalsIgnoreCase("messageCreationTime")) {
			result = true;
		} else if (key.equalsIgnoreCase("messageRequestTime")) {
			result = true;
		} else if (key.equalsIgnoreCase("language")) {
			if (LiaHeaderValue.SUPPORTED_LANGUAGE_LIST.contains(value)) {
				result = true;
			}
		} else if (key.equalsIgnoreCase("countryCode")) {
			if (LiaHeaderValue.SUPPORTED_COUNTRY_CODE_LIST.contains(value)) {
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}

}
