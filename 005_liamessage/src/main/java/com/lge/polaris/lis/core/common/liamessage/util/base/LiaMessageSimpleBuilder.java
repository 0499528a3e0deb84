/*
 * Builds LiaMessage objects that carry a service request or a subscription, and can also turn a
 * service request into an XML or JSON document string. The message-returning overloads store the
 * request or subscription as a task-specific datum in the payload content and set payloadType
 * metadata ("command" for service requests, "event" for subscriptions). They then either copy
 * headers and payload metadata from an original message or set an app ID. The string-returning
 * overloads check or default each header value through the bind helpers, pick a converter for the
 * calling thread, build the message and convert it. getContentType reads the thread-local request
 * type from the last string build on the same thread, so it only has a value after such a build
 * has run there.
 */
package com.lge.polaris.lis.core.common.liamessage.util.base;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaMessageBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadContentBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Country;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Language;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderValue;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.CountryException;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.HeaderException;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.LanguageException;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.MessageBuildingException;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.ServiceInput;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.LiaSubscription;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.SubscriptionInfo;
import com.lge.polaris.lis.core.common.liamessage.base.users.Subscriber;
import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.factory.LiaJsonConverterFactory;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.factory.LiaXmlConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiaMessageSimpleBuilder {

	/**
	 * Written only by bindConverterAndCharset and read by getContentType. Each thread holds the
	 * request type and converter of its own last string build that named a known type.
	 */
	private static ThreadLocal<String> currentRequestType = new ThreadLocal<String>();
	/**
	 * Each bind stores a converter newly made by its factory, so every string build on a thread
	 * gets its own converter instance.
	 */
	private static ThreadLocal<LiaMessageConverter> converter = new ThreadLocal<LiaMessageConverter>();
	public static final String XML_REQUEST = "xml";
	public static final String JSON_REQUEST = "json";

	/**
	 * Read only by getContentType; on a thread that has never bound a request type the lookup key
	 * is null and the result is null.
	 */
	private static Map<String, String> charsetMap = new HashMap<String, String>();

	static {
		// These are the only two keys, one per request type that bindConverterAndCharset accepts.
		charsetMap.put(XML_REQUEST, "text/xml;charset=utf-8");
		charsetMap.put(JSON_REQUEST, "text/json;charset=utf-8");
	}

	/**
	 * With an original message, its headers and payload metadata are copied. payloadType is then
	 * overwritten with "command", because setMetadata runs after copyMetadata. Without an original
	 * message, the app ID is fixed to "ADMIN" and no response type is set.
	 */
	public static LiaMessage<?> buildServiceRequest(LiaUnitServiceRequest serviceRequest, LiaMessage<?> originalMessage){
		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withTaskSpecificDatum("LiaUnitServiceRequest", serviceRequest)
				.build();
		LiaPayload<LiaPayloadContent> payload = null;
		LiaMessage<LiaPayload<LiaPayloadContent>> message = null;

		if(originalMessage != null){
			payload = LiaPayloadBuilder
					.getInstance(content)
					.copyMetadata(LiaMessageUtil.getLiaPayloadMetadata(originalMessage))
					.setMetadata("payloadType", "command").build();
			message = LiaMessageBuilder.getInstance(payload).copyHeaders(originalMessage.getHeaders()).build();
		} else{
			payload = LiaPayloadBuilder
					.getInstance(content)
					.setMetadata("payloadType", "command").build();
			message = LiaMessageBuilder.getInstance(payload).setAppID("ADMIN").build();
		}

		return message;
	}

	/**
	 * A null responseType takes the one-argument path, which gives app ID "ADMIN" and no response
	 * type. A value missing from SUPPORTED_RESPONSE_LIST only prints to stderr, and the method
	 * returns null, so callers must check the result.
	 */
	public static LiaMessage<?> buildServiceRequest(LiaUnitServiceRequest serviceRequest, String responseType){
		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withTaskSpecificDatum("LiaUnitServiceRequest", serviceRequest)
				.build();
		LiaPayload<LiaPayloadContent> payload = null;
		LiaMessage<?> message = null;

		if(responseType == null){
			message = buildServiceRequest(serviceRequest);
		} else{
			if(LiaHeaderValue.SUPPORTED_RESPONSE_LIST.contains(responseType)){
				payload = LiaPayloadBuilder
						.getInstance(content)
						.setMetadata("payloadType", "command").build();
				message = LiaMessageBuilder
						.getInstance(payload)
						.setAppID("ADMIN").setResponseType(responseType).build();
			} else{
				System.err.println("invalid response type");
			}
		}

		return message;
	}

	public static LiaMessage<?> buildServiceRequest(LiaUnitServiceRequest serviceRequest){
		// A typed null variable is needed here, because a bare null would match both the
		// LiaMessage and the String two-argument overloads, and the call would not compile.
		LiaMessage<?> temp = null;
		LiaMessage<LiaPayload<LiaPayloadContent>> message = (LiaMessage<LiaPayload<LiaPayloadContent>>) buildServiceRequest(serviceRequest, temp);
		return message;
	}

	/**
	 * Wraps domain, action and inputs in a new request and follows the one-argument path, so the
	 * message gets app ID "ADMIN".
	 */
	public static LiaMessage<?> buildServiceRequest(String domain, String serviceAction, ArrayList<ServiceInput> inputs) {
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest(domain, serviceAction, inputs);
		LiaMessage<LiaPayload<LiaPayloadContent>> message = (LiaMessage<LiaPayload<LiaPayloadContent>>) buildServiceRequest(serviceRequest);

		return message;
	}
	
	public static LiaMessage<?> buildServiceRequest(String domain, String serviceAction, ArrayList<ServiceInput> inputs, String responseType){
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest(domain, serviceAction, inputs);
		LiaMessage<LiaPayload<LiaPayloadContent>> message = (LiaMessage<LiaPayload<LiaPayloadContent>>) buildServiceRequest(serviceRequest, responseType);
		return message;
	}

	/**
	 * appName is passed to setAppID as given, null included; unlike the string builds, nothing
	 * here defaults it.
	 */
	public static LiaMessage<?> buildServiceRequest(String appName, LiaUnitServiceRequest serviceRequest){

		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withTaskSpecificDatum("LiaUnitServiceRequest", serviceRequest)
				.build();

		LiaPayload<LiaPayloadContent> payload = LiaPayloadBuilder
				.getInstance(content)
				.setMetadata("payloadType", "command").build();

		LiaMessage<LiaPayload<LiaPayloadContent>> message = LiaMessageBuilder
				.getInstance(payload)
				.setAppID(appName).build();

		// A missing request ID, or a HeaderException thrown by getRequestId, is only printed; the
		// message is still returned.
		try{
			if(message.getHeaders().getRequestId() == null){
				throw new HeaderException();
			}
		}catch(HeaderException e){
			e.printStackTrace();
			System.err.println(e.getError());
		}

		return message;
	}

	/**
	 * A null responseType delegates to the two-argument appName overload, which already runs its
	 * own request-ID check, so the check below runs twice on that message. For an unsupported
	 * type, message stays null, and the null guard keeps the check from reading its headers.
	 */
	public static LiaMessage<?> buildServiceRequest(String appName, LiaUnitServiceRequest serviceRequest, String responseType){

		LiaMessage<?> message = null;
		LiaPayload<LiaPayloadContent> payload = null;
		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withTaskSpecificDatum("LiaUnitServiceRequest", serviceRequest)
				.build();

		if(responseType == null){
			message = buildServiceRequest(appName, serviceRequest);
		} else{
			if(LiaHeaderValue.SUPPORTED_RESPONSE_LIST.contains(responseType)){
				payload = LiaPayloadBuilder
						.getInstance(content)
						.setMetadata("payloadType", "command").build();

				message = LiaMessageBuilder
						.getInstance(payload)
						.setAppID(appName)
						.setResponseType(responseType)
						.build();
			} else{
				System.err.println("invalid response type");
			}
		}
		try{
			if(message != null && message.getHeaders().getRequestId() == null){
				throw new HeaderException();
			}
		}catch(HeaderException e){
			e.printStackTrace();
			System.err.println(e.getError());
		}

		return message;
	}

	/**
	 * Thin wrapper: note that the domain comes before the action in the LiaUnitServiceRequest
	 * constructor.
	 */
	public static LiaMessage<?> buildServiceRequest(String appName, String serviceDomain, String serviceAction, ArrayList<ServiceInput> inputs) {
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest(serviceDomain, serviceAction, inputs);
		LiaMessage<?> message = buildServiceRequest(appName, serviceRequest);

		return message;
	}

	public static LiaMessage<?> buildServiceRequest(String appName, String serviceDomain, String serviceAction, ArrayList<ServiceInput> inputs, String responseType){
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest(serviceDomain, serviceAction, inputs);
		LiaMessage<?> message = buildServiceRequest(appName, serviceRequest, responseType);
		return message;
	}

	/**
	 * Same flow as the service-request overload, but payloadType becomes "event". That value also
	 * replaces any payloadType copied from the original message.
	 */
	public static LiaMessage<?> buildSubscription(LiaSubscription subscription, LiaMessage<?> originalMessage){
		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withTaskSpecificDatum("LiaSubscription", subscription)
				.build();
		LiaPayload<LiaPayloadContent> payload = null;
		LiaMessage<LiaPayload<LiaPayloadContent>> message = null;

		if(originalMessage != null){
			payload = LiaPayloadBuilder
					.getInstance(content)
					.copyMetadata(LiaMessageUtil.getLiaPayloadMetadata(originalMessage))
					.setMetadata("payloadType", "event").build();
			message = LiaMessageBuilder.getInstance(payload).copyHeaders(originalMessage.getHeaders()).build();
		} else{
			payload = LiaPayloadBuilder
					.getInstance(content)
					.setMetadata("payloadType", "event").build();
			message = LiaMessageBuilder.getInstance(payload).setAppID("ADMIN").build();
		}

		return message;
	}

	public static LiaMessage<?> buildSubscription(LiaSubscription subscription){
		// A bare null is unambiguous here, because a LiaSubscription first argument rules out the
		// Subscriber overload; the result gets app ID "ADMIN".
		LiaMessage<LiaPayload<LiaPayloadContent>> message = (LiaMessage<LiaPayload<LiaPayloadContent>>) buildSubscription(subscription, null);
		return message;
	}

	public static LiaMessage<?> buildSubscription(Subscriber aSubscriber, ArrayList<SubscriptionInfo> interests){
		LiaSubscription subscription = LiaSubscription.subscribe(aSubscriber, interests);
		LiaMessage<LiaPayload<LiaPayloadContent>> message = (LiaMessage<LiaPayload<LiaPayloadContent>>) buildSubscription(subscription);

		return message;
	}

	public static LiaMessage<?> buildUnsubscription(Subscriber aSubscriber){
		// Unsubscribing goes through the same builder with payloadType "event"; only the
		// LiaSubscription made by the factory differs from a subscribe.
		LiaSubscription subscription = LiaSubscription.unsubscribe(aSubscriber);
		LiaMessage<LiaPayload<LiaPayloadContent>> message = (LiaMessage<LiaPayload<LiaPayloadContent>>) buildSubscription(subscription);

		return message;
	}

	/**
	 * 서비스 요청을 requestType(xml/json) 형식의 문서 문자열로 만든다.
	 * @throws MessageBuildingException 도메인이나 서비스 동작이 없는 경우
	 */
	public static String buildServiceRequest(String appName, String requestType, String responseType, String languageInUse, String countryCode, 
			String domain, String serviceAction, ArrayList<ServiceInput> inputs) throws MessageBuildingException {

		// Checked before the request object is built; the domain is checked first, so a call
		// missing both domain and action fails with LMBE_100.
		if(domain == null){
			throw new MessageBuildingException("LMBE_100", null);
		}
		
		if(serviceAction == null){
			throw new MessageBuildingException("LMBE_200", null);
		}
		
		LiaUnitServiceRequest serviceRequest = new LiaUnitServiceRequest(domain, serviceAction, inputs);

		String result = buildServiceRequest(appName, requestType, responseType, languageInUse, countryCode, serviceRequest);


		return result;
	}

	public static String buildServiceRequest(String appName, String requestType, String responseType, String languageInUse, String countryCode, 
			LiaUnitServiceRequest serviceRequest) throws MessageBuildingException{

		String result = null;

		// The converter must be bound before it is used for conversion. The language and country
		// binders can throw after this thread's converter and request type have already been updated.
		appName = bindAppName(appName);

		// An unrecognized requestType throws MessageBuildingException.
		bindConverterAndCharset(requestType);

		// An unsupported response type does not throw: bindResponseType returns an empty string,
		// and that string becomes the message's response type.
		responseType = bindResponseType(responseType);

		// Unsupported language or country codes throw LanguageException or CountryException from
		// these binders. Null values fall back to Korean and Korea.
		languageInUse = bindLanguageInUse(languageInUse);

		countryCode = bindCountryCode(countryCode);

		// isValidRequest either returns true or throws MessageBuildingException; it does not
		// return false for a missing domain or action.
		if(isValidRequest(serviceRequest)){
			LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
					.withTaskSpecificDatum("LiaUnitServiceRequest", serviceRequest)
					.build();
			LiaPayload<?> payload = LiaPayloadBuilder.getInstance(content).setMetadata("payloadType", "command").build();
			LiaMessage<?> message = LiaMessageBuilder.getInstance(payload).setAppID(appName)
					.setResponseType(responseType)
					.setLanguage(languageInUse)
					.setCountryCode(countryCode)
					.build();

			// Produces XML or JSON, depending on the converter bound for this requestType.
			result = converter.get().convertToDocument(message);

		} else {
			result = null;
		}

		return result;
	}



	/**
	 * Example: after a build with requestType null on this thread, this returns
	 * "text/xml;charset=utf-8"; after a "json" build it returns "text/json;charset=utf-8".
	 */
	public static String getContentType(){

		// Describes this thread's most recent string build, not any particular message.
		String result = charsetMap.get(currentRequestType.get());

		return result;
	}

	/**
	 * Only null is replaced with "ADMIN"; an empty string is kept as given.
	 */
	private static String bindAppName(String appName){

		String result = new String();

		if(appName != null){
			result = appName;
		} else{
			result = "ADMIN";
		}

		return result;
	}

	/**
	 * Null selects XML. "xml" and "json" must match exactly, case included. Any other value
	 * throws MessageBuildingException.
	 */
	private static void bindConverterAndCharset(String requestType) throws MessageBuildingException{
		if(requestType != null){
			if(requestType.equals(XML_REQUEST)){
				currentRequestType.set(requestType);
				converter.set(LiaXmlConverterFactory.makeXmlConverter());
			} else if(requestType.equals(JSON_REQUEST)){
				currentRequestType.set(requestType);
				converter.set(LiaJsonConverterFactory.makeJsonConverter());
			} else{
				System.err.println("You've entered invalid request type.");
				// Throws before either ThreadLocal is set, so the thread keeps the request type
				// and converter of its previous successful bind.
				throw new MessageBuildingException(null, "Unsupported request type: " + requestType);
			}
		} else{
			System.out.println("Info: You didn't enter request type. So, builder automatically sets default request type and converter.");
			currentRequestType.set(XML_REQUEST);
			converter.set(LiaXmlConverterFactory.makeXmlConverter());
		}
	}

	/**
	 * Membership in SUPPORTED_RESPONSE_LIST decides validity. Null becomes "data/xml". An
	 * unsupported value prints a stack trace and returns the empty string the result started with.
	 */
	private static String bindResponseType(String responseType){

		String result = new String();

		if(responseType != null){
			if(LiaHeaderValue.SUPPORTED_RESPONSE_LIST.contains(responseType)){
				result = responseType;
			} else{
				try {
					throw new HeaderException();
				} catch (HeaderException e) {
					System.out.println("Error: You didn't enter invalid response type.");
					e.printStackTrace();
				}
			}
		} else{
			System.out.println("Info: You didn't enter response type. So, builder automatically sets default response type as xml.");
			result = "data/xml";
		}

		return result;
	}

	/**
	 * Null becomes Language.KO; a value missing from SUPPORTED_LANGUAGE_LIST throws
	 * LanguageException with UNSUPPORTED_LANGUAGE after printing to stderr.
	 */
	private static String bindLanguageInUse(String languageInUse) throws LanguageException{

		String result = new String();

		if(languageInUse != null){
			if(LiaHeaderValue.SUPPORTED_LANGUAGE_LIST.contains(languageInUse)){
				result = languageInUse;
			} else {
				System.err.println("Error: You didn't enter language code which has not supported yet.");
				throw new LanguageException(LanguageException.UNSUPPORTED_LANGUAGE);
			}
		} else{
			System.out.println("Info: You didn't enter language in use. So, builder automatically sets default response type as korean");
			result = Language.KO;
		}

		return result;
	}

	/**
	 * Null becomes Country.KOR; a value missing from SUPPORTED_COUNTRY_CODE_LIST throws
	 * CountryException with UNSUPPORTED_COUNTRY after printing to stderr.
	 */
	private static String bindCountryCode(String countryCode) throws CountryException{

		String result = new String();

		if(countryCode != null){
			if(LiaHeaderValue.SUPPORTED_COUNTRY_CODE_LIST.contains(countryCode)){
				result = countryCode;
			} else{
				System.err.println("Error: You didn't enter country code which has not supported yet.");
				throw new CountryException(CountryException.UNSUPPORTED_COUNTRY);
			}
		} else{
			System.out.println("Info: You didn't enter country code for the service. So, builder automatically sets default response type as Korea, Republic of.");
			result = Country.KOR;
		}

		return result;
	}

	/**
	 * - 사용자가 요청에 아래의 항목을 빠트린 경우 비정상적 요청으로 판단
	 *   1) 서비스 도메인
	 *   2) 서비스 동작(행위)
	 *
	 * @throws MessageBuildingException 
	 */
	private static boolean isValidRequest(LiaUnitServiceRequest request) throws MessageBuildingException{
		// Domain is checked before action, so a request lacking both reports LMBE_100, the same
		// code the eight-argument overload uses.
		boolean isValid = true;
		if(request.getServiceDomain() == null){
			isValid = false;
			throw new MessageBuildingException("LMBE_100", null);
		}
		if(request.getServiceAction() == null){
			isValid = false;
			throw new MessageBuildingException("LMBE_200", null);
		}
		return isValid;
	}

}
