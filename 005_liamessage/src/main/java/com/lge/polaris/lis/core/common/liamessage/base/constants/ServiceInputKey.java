package com.lge.polaris.lis.core.common.liamessage.base.constants;

/**
 * Key names used for service input values.
 */
public class ServiceInputKey {
	
	/**
	 * <p> Expectation of answer
	 */
	public static final String EXPECTATION = "expectation";
	
}
