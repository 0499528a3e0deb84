/*
 * Serializes the few payload object types that BaseJsonConverter hands off. fromLiaObjectToJson
 * picks an encoder by runtime type. Each encoder writes its own "Key":value fragment, without
 * surrounding braces, for the caller to splice into an enclosing object. Unit service requests,
 * subscribers and subscription infos go back through BaseJsonConverter's field reflection.
 * Subscriptions and service inputs are written field by field.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl;

import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaComplexServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.ServiceInput;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.LiaSubscription;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.SubscriptionInfo;
import com.lge.polaris.lis.core.common.liamessage.base.users.Subscriber;
import org.json.JSONObject;

public class ExtendedJsonConverter {
	// now, the object is defined limitly.
	public static String fromLiaObjectToJson(Object source, int index){
		// index only sets the key suffix for a SubscriptionInfo, e.g. index 2 gives
		// "SubscriptionInfo2"; the other types ignore it.
		String result = null;
		
		if(source instanceof LiaUnitServiceRequest){
			/*-- UNIT SERVICE REQUEST --*/
			result = fromUnitServiceRequestToJsonString(source);
			
		}
		else if(source instanceof LiaSubscription){
			/*-- SUBSCRIPTION --*/
			result = fromSubscriptionToJsonString(source);
		} 
		else if(source instanceof LiaComplexServiceRequest){
			/*-- COMPLEX SUBSCRIPTION --*/
			//now, not implemented yet.
		}
		else if(source instanceof ServiceInput){
			result = fromServiceInputToJsonString(source);
		}
		else if(source instanceof Subscriber){
			// A subscriber always gets the fixed key "Subscriber", with no index.
			result = BaseJsonConverter.fromObjectToJson("Subscriber", source);
		}
		else if (source instanceof SubscriptionInfo){
			result = BaseJsonConverter.fromObjectToJson("SubscriptionInfo"+index, source);
		}
		else{
			System.out.println("TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT");
		}
		
		return result;
	}

	// LiaUnitServiceRequest
	private static String fromUnitServiceRequestToJsonString(Object source){
		String result = new String();
		
		// Gives "LiaUnitServiceRequest":{...}, built from the request's declared fields.
		result= BaseJsonConverter.fromObjectToJson("LiaUnitServiceRequest", source);
		
		return result;
	}
	
	// LiaSubscription
	private static String fromSubscriptionToJsonString(Object source){
		// Writes "LiaSubscription":{"Subscriber":{...},...} by hand; the subscriber must not be
		// null. Its values are quoted with escaping, and status becomes "true" or "false" as a
		// string.
		LiaSubscription subscription = (LiaSubscription)source;
		StringBuffer result = new StringBuffer();
		
		result.append('\"');result.append("LiaSubscription");result.append('\"');result.append(':');
		
		// The subscriber's four values are written in a fixed order, memberID, country, userToken
		// and then status, rather than by reflection.
		Subscriber subscriber = subscription.getSubscriber();
		
		result.append('{');
		result.append('\"');result.append("Subscriber");result.append('\"');result.append(':');
		result.append('{');
		result.append('\"');result.append("memberID"); result.append('\"');result.append(':');result.append(JSONObject.quote(String.valueOf(subscriber.getMemberID())));
		result.append(',');
		result.append('\"');result.append("country"); result.append('\"');result.append(':');result.append(JSONObject.quote(String.valueOf(subscriber.getCountry())));
		result.append(',');
		result.append('\"');result.append("userToken");result.append('\"');result.append(':');result.append(JSONObject.quote(String.valueOf(subscriber.getUserToken())));
		result.append(',');
		result.append('\"');result.append("status");result.append('\"');result.append(':');result.append('\"');result.append(subscriber.isStatus()); result.append('\"');
		result.append('}');//end of subcribers
		result.append(',');
		result.append('\"');result.append("Intention");result.append('\"');result.append(':');result.append(JSONObject.quote(String.valueOf(subscription.getIntention())));

		// Interests is added only when present and non-empty, because fromListToJson writes a bare
		// key for an empty list. For example, ["x"] adds ,"Interests":{"Interests0":"x"}.
		if(subscription.getIntersts()!=null && !subscription.getIntersts().isEmpty())
			result.append(',').append( BaseJsonConverter.fromListToJson("Interests", subscription.getIntersts()) );
		
		result.append('}');
		
		return result.toString();
	}
	
	// ServiceInput
	private static String fromServiceInputToJsonString(Object source){
		// Writes "key":{"Value":...,"Annotation":...} and leaves out either entry when it is null,
		// so both null give "key":{}.
		ServiceInput input = (ServiceInput)source;
		StringBuffer result = new StringBuffer();
		
		// The key goes between plain quotes without escaping, unlike the values, which JSONObject
		// quotes.
		result.append('\"'); 	result.append(input.getKey());		result.append('\"'); 	result.append(':');
		// The order of Value and Annotation in the text is not fixed, since a JSONObject is an
		// unordered collection of entries.
		JSONObject object = new JSONObject();
		if (input.getValue()!=null)
			object.put("Value", input.getValue());
		if (input.getAnnotation()!=null)
			object.put("Annotation", input.getAnnotation());
		
		result.append(object.toString());

		return result.toString();
	}
	
}
