/*
 * Names the stock information, index and code lookup services and builds services, a list of all
 * three values added by the static block in declaration order.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Stock )
 */
public class Stock {

	/**
	 * Stock
	 */
	public static final String STOCK_INFO = "GetStockInformation";
	public static final String STOCK_INDEX_INFO = "GetIndexInformation";
	public static final String STOCK_CODE = "GetStockCode";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(STOCK_INFO);
		services.add(STOCK_INDEX_INFO);
		services.add(STOCK_CODE);
	};
	
}
