/*
 * Maps a message's destination header to a service URL. A static table keyed by LISConfiguration's
 * version strings is filled once at class load, and getURL looks the header value up in it.
 */
package com.lge.polaris.lis.core.common.liamessage.util.base.binder;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.HeaderException;

import java.util.HashMap;
import java.util.Map;

public class LISBinder {
	private static String url_version_0_5_1 = "http://203.0.113.1:6010/lis/liacloud.cic";
	private static String url_version_0_5_2 = "http://203.0.113.2:7010/lis052/liacloud.cic";
	private static String url_version_0_5_3 = "http://203.0.113.2:7010/lis053/liacloud.cic";
	private static String url_version_0_5_4 = "http://203.0.113.2:7010/lis054/liacloud.cic";
	private static String test_url_version_0_5_4 = "http://203.0.113.3:9080/lis054/liacloud.cic";
	
	// destination version -> service URL
	private static Map<String, String> binderMap =  new HashMap<String, String>();
	static {
		// The URL fields are declared above this block, so static initialization has already set
		// them. If the block sat above them, it would store nulls, because the fields are not
		// final.
		binderMap.put(LISConfiguration.VERSION_0_5_1, url_version_0_5_1);
		binderMap.put(LISConfiguration.VERSION_0_5_2, url_version_0_5_2);
		binderMap.put(LISConfiguration.VERSION_0_5_3, url_version_0_5_3);
		binderMap.put(LISConfiguration.VERSION_0_5_4, url_version_0_5_4);
		binderMap.put(LISConfiguration.TEST_VERSION_0_5_4, test_url_version_0_5_4);
	}

    public String getURL(LiaMessage<?> message) throws HeaderException{
    	String result = new String();
		String destination = null;

		//confirm the exsistence of the key "messageDestination" 
		if (message.getHeaders().containsKey("messageDestination")) {
			destination = (String)message.getHeaders().getMessageDestination();
			// The result is the empty string when the header lacks messageDestination, and null
			// when the destination has no entry, e.g. LIS-VERSION-0.5.5.
			result = binderMap.get(destination);
		}
    	
		return result;
    }
}
