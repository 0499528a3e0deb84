/*
 * Holds one service name and a services list containing only that value, filled by the static
 * block at class initialization.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Material )
 *
 */
public class Material {
	
	/**
	 * preparation
	 */
	public static final String PREPARATION = "PreparationMaterial";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(PREPARATION);
	};
	
}
