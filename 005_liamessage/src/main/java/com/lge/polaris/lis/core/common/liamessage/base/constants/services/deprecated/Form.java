/*
 * Holds one service name and a services list containing just that value, created by the static
 * block when the class is initialized.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Form )
 */
public class Form {
	
	/**
	 * updated information
	 */
	public static final String FORM_UPDATED_INFO = "GetUpdatedFormUrl";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(FORM_UPDATED_INFO);
	};
}
