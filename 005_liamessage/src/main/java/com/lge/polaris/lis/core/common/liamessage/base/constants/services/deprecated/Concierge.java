/*
 * Holds one service name and a services list containing only that name, built by the static block
 * on first class initialization.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Concierge )
 */
public class Concierge {
	
	/**
	 * updated information
	 */
	public static final String SCRIPT_UPDATED_INFO = "GetUpdatedConciergeScriptUrl";
	
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(SCRIPT_UPDATED_INFO);
	};
}
