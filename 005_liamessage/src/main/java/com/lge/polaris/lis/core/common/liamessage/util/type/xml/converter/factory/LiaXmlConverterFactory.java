/*
 * Builds an XML LiaMessageConverter by wrapping a freshly made XStream conversion tool in
 * LiaXmlConverter, so each call returns independent instances that share no XStream state.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.factory;

import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.impl.LiaXmlConverter;

public class LiaXmlConverterFactory {

	public static LiaMessageConverter makeXmlConverter(){
		
		return new LiaXmlConverter(new LiaXmlConversionToolFactory().makeXmlConversionTool());
		
	}
	
}
