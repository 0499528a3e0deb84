/*
 * Serializes a LiaMessage to an XML string by asking the factory for a fresh XML converter on each
 * call and handing the message to it.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.xml;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.factory.LiaXmlConverterFactory;

public class LiaMessageUtilForXML {

	

	public static String convertToXmlString(LiaMessage<?> msg) {

		String xmlString = LiaXmlConverterFactory.makeXmlConverter().convertToDocument(msg);
		
		return xmlString;
	}

}
