package com.lge.polaris.lis.core.common.liamessage.util.type;

/**
 * Converts between Java objects and a serialized document string, in both directions.
 */
public interface LiaMessageConverter {
	//java -> document (e.g. json format to json string format)
	public String convertToDocument(Object javaObject);
	
	//document -> java
	public Object convertToObject(String document);
}
