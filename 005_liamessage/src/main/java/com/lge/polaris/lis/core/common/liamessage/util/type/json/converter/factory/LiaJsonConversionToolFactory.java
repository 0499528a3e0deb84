package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.factory;

import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.LiaJsonConversionTool;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl.LiaCustomJsonConversionTool;

public class LiaJsonConversionToolFactory {
	/**
	 * Always returns a new LiaCustomJsonConversionTool; callers depend only on the interface, so
	 * the implementation can change here.
	 */
	public LiaJsonConversionTool makeJsonConversionTool(){
		//We can now use other conversion tools that we want here in future;
		return new LiaCustomJsonConversionTool();
	}
}
