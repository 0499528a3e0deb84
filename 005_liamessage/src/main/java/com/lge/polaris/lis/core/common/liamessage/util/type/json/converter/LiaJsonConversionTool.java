/*
 * Converts Java objects to JSON text and parses JSON text back.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter;

public interface LiaJsonConversionTool {
	//java -> json
	public String convertToJson(Object javaObject);
	
	//json -> java
	public Object converToObject(String json);
}
