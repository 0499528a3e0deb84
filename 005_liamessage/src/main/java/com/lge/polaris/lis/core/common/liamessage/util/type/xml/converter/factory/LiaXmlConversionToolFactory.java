/*
 * Instance factory that returns a new XStream-backed conversion tool on each call, which
 * LiaXmlConverterFactory wraps when building XML converters.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.factory;

import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.LiaXmlConversionTool;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.impl.LiaXstreamXmlConversionTool;

public class LiaXmlConversionToolFactory {
	
	public LiaXmlConversionTool makeXmlConversionTool(){
		return new LiaXstreamXmlConversionTool();
	}
}
