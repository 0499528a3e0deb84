/*
 * Builds a JSON message converter: each call asks a new tool factory for a conversion tool and
 * wraps that tool in a new LiaJsonConverter.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.factory;

import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl.LiaJsonConverter;

public class LiaJsonConverterFactory {

	public static LiaMessageConverter makeJsonConverter(){
		LiaJsonConversionToolFactory converterFactory = 
				new LiaJsonConversionToolFactory();
		LiaMessageConverter converter = 
				new LiaJsonConverter(converterFactory.makeJsonConversionTool());
		
		return converter;
	}

}
