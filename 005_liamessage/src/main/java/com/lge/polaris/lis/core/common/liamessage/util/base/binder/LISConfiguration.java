/*
 * Holds the version strings that name message destinations and message formats, and registers them
 * in two lists of accepted values. Static fields initialize in textual order, so every constant is
 * set before the block at the end adds it to a list.
 */
package com.lge.polaris.lis.core.common.liamessage.util.base.binder;

import java.util.ArrayList;

public class LISConfiguration {
	public static String VERSION_0_5_1 = "LIS-VERSION-0.5.1";
	public static String VERSION_0_5_2 = "LIS-VERSION-0.5.2";
	public static String VERSION_0_5_3 = "LIS-VERSION-0.5.3";
	public static String VERSION_0_5_4 = "LIS-VERSION-0.5.4";
	public static String VERSION_0_5_5 = "LIS-VERSION-0.5.5";
	public static String VERSION_0_6_1 = "LIME-SB-0.6.1";
	public static String TEST_VERSION_0_5_4 = "TEST-LIS-VERSION-0.5.4";//test value for destination

	public static String MSG_VERSION_0_5_0 = "LiaMessage-Version-0.5.0";
	public static String MSG_VERSION_0_5_1 = "LiaMessage-Version-0.5.1";
	public static String MSG_VERSION_0_5_2 = "LiaMessage-Version-0.5.2";
	public static String MSG_VERSION_0_5_3 = "LiaMessage-Version-0.5.3";
	public static String MSG_VERSION_0_5_4 = "LiaMessage-Version-0.5.4";
	
	/**
	 * Must add the new message destination in here when version is up.
	 * 
	 */
	public static final ArrayList<String> DESTINATION_CONGIF_LIST = new ArrayList<String>();
	
	/**
	 * Holds the message-format versions 0.5.0 to 0.5.4, in the order added below, kept apart from
	 * the destination versions.
	 */
	public static final ArrayList<String> MSG_CONFIG_LIST = new ArrayList<String>();
	
	static {
		//DESTINATION_CONGIFURATION VERSION
		DESTINATION_CONGIF_LIST.add(VERSION_0_5_1);
		DESTINATION_CONGIF_LIST.add(VERSION_0_5_2);
		DESTINATION_CONGIF_LIST.add(VERSION_0_5_3);
		DESTINATION_CONGIF_LIST.add(VERSION_0_5_4);
		// Destinations 0.5.5 and 0.6.1 are listed as accepted, but LISBinder's table has no URL
		// for them, so its getURL returns null for a message sent to either.
		DESTINATION_CONGIF_LIST.add(VERSION_0_5_5);
		DESTINATION_CONGIF_LIST.add(VERSION_0_6_1);
		DESTINATION_CONGIF_LIST.add(TEST_VERSION_0_5_4);
		
		//MESSAGE VERSION
		MSG_CONFIG_LIST.add(MSG_VERSION_0_5_0);
		MSG_CONFIG_LIST.add(MSG_VERSION_0_5_1);
		MSG_CONFIG_LIST.add(MSG_VERSION_0_5_2);
		MSG_CONFIG_LIST.add(MSG_VERSION_0_5_3);
		MSG_CONFIG_LIST.add(MSG_VERSION_0_5_4);
	}
}
