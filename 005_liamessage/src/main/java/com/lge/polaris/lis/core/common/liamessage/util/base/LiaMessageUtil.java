package com.lge.polaris.lis.core.common.liamessage.util.base;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.HeaderException;
import com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaGenericPayload;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.ServiceInput;
import com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata;
import com.lge.polaris.lis.core.common.liamessage.util.base.unpacker.LiaPayloadContentUnpacker;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <code>LiaMessageUtil</code> class provides methods those extract the message body part from <code>LiaMessage</code> object.<br>
 *  
 * The descriptions of methods in this class will describe the meanings and return values.
 * 
 */
public class LiaMessageUtil {

	/**
	 * Extracts <code>LiaPayloadContent</code> object from <code>LiaMessage</code> object
	 * @param message <code>LiaMessage</code> object, cannot be <code>null</code>
	 * @return <code>LiaPayloadContent</code> object
	 */
	public static LiaPayloadContent getLiaPayloadContent(LiaMessage<?> message){
		// A null payload returns null here. getDomain, getServiceAction, getServiceInputs,
		// getExpectation and getServiceRequests call getTaskSpecificData or getTaskSpecificDatum
		// on this result directly, so they require a message that has a payload.
		LiaGenericPayload<?> payload = (LiaGenericPayload<?>) message.getPayload();
		if(payload == null){
			return null;
		}
		return (LiaPayloadContent) payload.getPayloadContent();
	}
	
	/**
	 * Extracts <code>LiaPayloadContent</code> object from <code>LiaPayload</code> object
	 * @param payload <code>LiaPayload</code> object, cannot be <code>null</code>
	 * @return <code>LiaPayloadContent</code> object
	 */
	public static LiaPayloadContent getLiaPayloadContent(LiaPayload<?> payload){
		
		return (LiaPayloadContent) payload.getPayloadContent();
		
	}
	
	/**
	 * Extracts <code>LiaPayloadMetadata</code> object from <code>LiaMessage</code> object
	 * @param message <code>LiaMessage</code> object, cannot be <code>null</code>
	 * @return <code>LiaPayloadMetadata</code> object
	 */
	public static LiaPayloadMetadata getLiaPayloadMetadata(LiaMessage<?> message){
		LiaGenericPayload<?> payload = (LiaGenericPayload<?>) message.getPayload();
		if(payload == null){
			return null;
		}
		return payload.getPayloadMetadata();
	}
	
	/**
	 * Extracts <code>LiaPayloadMetadata</code> object from <code>LiaPayload</code> object
	 * @param payload <code>LiaPayload</code> object, cannot be <code>null</code>
	 * @return <code>LiaPayloadMetadata</code> object
	 */
	public static LiaPayloadMetadata getLiaPayloadMetadata(LiaPayload<?> payload){
		return payload.getPayloadMetadata();
	}
	
	/**
	 *extracts service domain string from <code>LiaMessage</code> object
	 * @param message <code>LiaMessage</code> object, cannot be <code>null</code>
	 * @return serviceDomain string
	 */
	public static String getDomain(LiaMessage<?> message){
		String resultString = new String();	
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest();
		Map<String, Object> taskSpecificData = getLiaPayloadContent(message).getTaskSpecificData();
		// Null is returned both when the key is absent and when it maps to null. getServiceAction
		// and getServiceInputs follow the same rule.
		if(taskSpecificData.containsKey("LiaUnitServiceRequest") && taskSpecificData.get("LiaUnitServiceRequest") != null){
			serviceRequest = (LiaUnitServiceRequest) taskSpecificData.get("LiaUnitServiceRequest");
			resultString = serviceRequest.getServiceDomain();
		} else {
			resultString = null;
		}
		
		return resultString;
	}
	
	/**
	 * extracts service action string from <code>LiaMessage</code> object 
	 * @param message <code>LiaMessage</code> object, cannot be <code>null</code>
	 * @return serviceAction string
	 */
	public static String getServiceAction(LiaMessage<?> message){
		String resultString = new String();		
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest();
		Map<String, Object> taskSpecificData = getLiaPayloadContent(message).getTaskSpecificData();
		if(taskSpecificData.containsKey("LiaUnitServiceRequest") && taskSpecificData.get("LiaUnitServiceRequest") != null){
			serviceRequest = (LiaUnitServiceRequest) taskSpecificData.get("LiaUnitServiceRequest");
			resultString = serviceRequest.getServiceAction();
		}else{
			resultString = null;
		}
		
		return resultString;
	}
	
	/**
	 * extracts serviceInput list from <code>LiaMessage</code> object
	 * @param message <code>LiaMessage</code> object 
	 * @return ArrayList of ServiceInput
	 */
	public static ArrayList<ServiceInput> getServiceInputs(LiaMessage<?> message){
		ArrayList<ServiceInput> results = new ArrayList<ServiceInput>();
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest();
		Map<String, Object> taskSpecificData = getLiaPayloadContent(message).getTaskSpecificData();
		if(taskSpecificData.containsKey("LiaUnitServiceRequest") && taskSpecificData.get("LiaUnitServiceRequest") != null){
			serviceRequest = (LiaUnitServiceRequest) taskSpecificData.get("LiaUnitServiceRequest");
			results = serviceRequest.getServiceInputList();
		}else{
			results = null;
		}
		
		return results;
	}
	
	/**
	 * Returns the last service input whose key is "expectation", or <code>null</code> if there is none.
	 */
	public static ServiceInput getExpectation(LiaMessage<?> message) {
		
		ServiceInput expectation = null;
		LiaUnitServiceRequest serviceRequest = null;
		
		Map<String, Object> taskSpecificData = getLiaPayloadContent(message).getTaskSpecificData();
		
		
		// Only the key's presence is checked. The stored request, its input list and each input's
		// key must therefore all be non-null.
		if(taskSpecificData.containsKey("LiaUnitServiceRequest")==true){
			
			serviceRequest = (LiaUnitServiceRequest) taskSpecificData.get("LiaUnitServiceRequest");

			ArrayList<ServiceInput> inputs = serviceRequest.getServiceInputList();
			
			// The loop never breaks, so when several inputs have the key "expectation", the last
			// one is returned.
			for(ServiceInput input : inputs){
				
				if(input.getKey().equals("expectation")){
					
					expectation = input;
				}				
			}
		}		
		
		return expectation;
	}
	
	public static ArrayList<LiaUnitServiceRequest> getServiceRequests(LiaMessage<?> message){
		ArrayList<LiaUnitServiceRequest> results = new ArrayList<LiaUnitServiceRequest>();
		// The complex request is stored as a list under "LiaComplexServiceRequest". The cast is
		// unchecked, so an element of the wrong type only fails when that element is read.
		if(getLiaPayloadContent(message).getTaskSpecificDatum("LiaComplexServiceRequest") != null){
			results = (ArrayList<LiaUnitServiceRequest>) getLiaPayloadContent(message).getTaskSpecificDatum("LiaComplexServiceRequest");
		}else{
			results = null;
		}
		
		return results;
	}
	
	public static Map<String, Object> getResults(LiaMessage<?> message){
		
		LiaPayload<?> payload = (LiaPayload<?>) message.getPayload();
		LiaPayloadContent content = (LiaPayloadContent) payload.getPayloadContent();
		// Results and requirements are read through LiaPayloadContentUnpacker, not from the
		// task-specific data map.
		LiaPayloadContentUnpacker unpacker = LiaPayloadContentUnpacker.unpack(content);
		Map<String, Object> results = unpacker.getResults();
		
		return results;
	}
	
	public static Map<String, Object> getRequirements(LiaMessage<?> message){
		LiaPayload<?> payload = (LiaPayload<?>) message.getPayload();
		LiaPayloadContent content = (LiaPayloadContent) payload.getPayloadContent();
		LiaPayloadContentUnpacker unpacker = LiaPayloadContentUnpacker.unpack(content);
		Map<String, Object> requirements = unpacker.getRequirements();
		
		return requirements;
	}
	
	public static String getAppID(LiaMessage<?> message){
		
		LiaMessageHeaders header = message.getHeaders();
		
		String result = new String();
		
		String temp = new String();
		
		// For a request ID such as "APP|x|y" the result is "APP". An ID with no tokens makes
		// nextToken throw NoSuchElementException, which is not caught here. A HeaderException
		// returns the empty string.
		try {
			temp = (String) header.getRequestId();
			
			// the app id is the first "|"-separated token of the request id
			StringTokenizer first = new StringTokenizer(temp, "|");
			
			result = first.nextToken();
			
		} catch (HeaderException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	public static String getSupportedLanguage(LiaMessage<?> message){
		
		String result = new String();
		
		// A null message returns null. A HeaderException while reading the language also
		// returns null.
		if(isNull(message)){
			result = null;
		} else{
			try {
				result = (String) message.getHeaders().getLanguageInUse();
			} catch (HeaderException e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
	}
	
	public static String getCountryCode(LiaMessage<?> message){
		
		String result = new String();
		
		if(isNull(message)){
			result = null;
		} else{
			// getCountryCode declares no HeaderException, so only the null-message case needs
			// handling.
			result = (String) message.getHeaders().getCountryCode();
		}
		
		return result;
	}

	private static boolean isNull(LiaMessage<?> message){
		
		boolean result = false;
		
		if(message == null){
			// The exception is created only to print a stack trace showing where the null message
			// came from. It never leaves this method.
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
				result = true;
			}
		} else{
			result = false;
		}
		
		return result;
	}
}
