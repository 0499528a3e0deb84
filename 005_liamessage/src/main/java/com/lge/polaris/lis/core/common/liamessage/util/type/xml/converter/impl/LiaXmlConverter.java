/*
 * Adapts a LiaXmlConversionTool to the LiaMessageConverter interface and adds no logic of its own.
 * convertToDocument passes its source to convertToXML, and convertToObject passes its source to
 * converToObject.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.impl;

import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.LiaXmlConversionTool;

public class LiaXmlConverter implements LiaMessageConverter {

	/**
	 * Set once by the constructor, and it carries out all of the conversion work.
	 */
	LiaXmlConversionTool tool;
	
	public LiaXmlConverter(LiaXmlConversionTool tool) {
		this.tool = tool;
	}

	@Override
	public String convertToDocument(Object source) {
		return tool.convertToXML(source);
		
	}

	@Override
	public Object convertToObject(String source) {
		
		return tool.converToObject(source);
	}

}
