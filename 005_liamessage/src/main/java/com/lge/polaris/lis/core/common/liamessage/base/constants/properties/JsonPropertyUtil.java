/*
 * Reads a classpath resource, resolved relative to this class, as a single JSON object and returns
 * it.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>JSON property utility
 */
public class JsonPropertyUtil {
	
	/**
	 * <p>load property object
	 */
	public static JSONObject loadProperty(String propertyName) {
		
		JSONTokener tokener = null;
		InputStream is = null;
		
		try {
			is = JsonPropertyUtil.class.getResourceAsStream(propertyName);
			tokener = new JSONTokener(is);
		} catch (JSONException e) {
		}

		JSONObject result;
		try {
			// A JSONException from parsing is not caught here, so it reaches the caller after the
			// finally block has closed the stream.
			result = new JSONObject(tokener);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

}
