/*
 * Checks an on-demand unit service request by fetching the service action list for its domain from
 * Domain and testing whether its action is listed.
 */
package com.lge.polaris.lis.core.common.liamessage.base.validator;

import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;

public class LiaPayloadContentChecker {
	
	public static boolean isValidRequest(LiaUnitServiceRequest request) {
		boolean result = false;
		String domain = request.getServiceDomain();
		String serviceAction = request.getServiceAction();
		// An unknown domain gives a null list, which yields false rather than a
		// NullPointerException.
		if(Domain.getServiceActionList(domain) != null && Domain.getServiceActionList(domain).contains(serviceAction)) result = true;			
		return result;
	}

}
