package com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter;

/**
 * LiaXmlConversionTool is an interface used to define different methods for
 * XML<->Object conversions.
 */

public interface LiaXmlConversionTool {
	public String convertToXML(Object source);
	/**
	 * The method name is spelled converToObject, so implementations must override exactly that
	 * name.
	 */
	public Object converToObject(String source);
}
