/*
 * Assembles a LiaMessage from a payload and a header map through chained calls that end in build.
 * getInstance refuses a null payload and stamps the creation time. Every header write, including
 * the named setters and copyHeaders, goes through setHeader. setHeader validates the value,
 * removes the header on null and gives request ids a unique suffix. The modified flag records
 * whether any write changed the map.
 */
package com.lge.polaris.lis.core.common.liamessage.base.builder;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.base.LiaGenericMessage;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderKey;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.HeaderException;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaMessageHeaderChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LiaMessageBuilder<T> {

	private Map<String, Object> messageHeaders;
	private T payload;
	/**
	 * Only ever set to true in this class; nothing here clears it.
	 */
	private boolean modified = false;
	
	private LiaMessageBuilder(T payload) {
		this.messageHeaders = new HashMap<String, Object>();
		this.payload = payload;
	}
	
	public static <T> LiaMessageBuilder<T> getInstance(T payload){
		LiaMessageBuilder<T> builder = null;
		if(payload != null){
			builder = new LiaMessageBuilder<T>(payload);
			// The creation time is stored as the decimal string of epoch milliseconds, not as a
			// Long.
			builder.setHeader(LiaHeaderKey.MSG_CREATION_TIME, new Long(System.currentTimeMillis()).toString());
		}else{
			throw new NullPointerException();
		}
		return builder;
	}
	
	/**
	 * Each entry goes through setHeader, so invalid entries are skipped, null values delete the
	 * key and a request id gets its suffix. A null map throws NullPointerException.
	 */
	public LiaMessageBuilder<T> copyHeaders(Map<String, ?> headersToCopy){
		Set<String> keys = headersToCopy.keySet();
		
		for(String key: keys){
			setHeader(key, headersToCopy.get(key));
		}
		return this;
	}
	
	public LiaMessageBuilder<T> setHeader(String headerName, Object headerValue){
		
		// A null value deletes the header, and modified changes only if a value was actually
		// present.
		if (headerValue == null) {
			Object removedValue = this.messageHeaders.remove(headerName);
			if (removedValue != null) {
				this.setModified(true);
			}
		}
		else if (LiaMessageHeaderChecker.isValidHeaderContent(headerName, headerValue)) {
			
			// a request id without a "|" gets a random UUID appended
			if(headerName.equals(LiaHeaderKey.REQUEST_ID) && !(((String)headerValue).contains("|")))
			{
				// The value must be a String here or the cast throws. For example, "app1" becomes
				// "app1|" followed by a random UUID, while a value already containing "|" takes
				// the plain branch unchanged.
				StringBuffer sb = new StringBuffer();
				sb.append((String)headerValue);
				sb.append("|");
				sb.append(UUID.randomUUID());
				
				String requestId = sb.toString();
				Object replacedValue = this.messageHeaders.put(headerName, requestId);
				if (!headerValue.equals(replacedValue)) {
					this.setModified(true);
				}
				
			} else {
				Object replacedValue = this.messageHeaders.put(headerName, headerValue);
				if (!headerValue.equals(replacedValue)) {
					this.setModified(true);
				}
			}
		} else {
			
			// A rejected header is not stored and no exception reaches the caller; the stack trace
			// is only printed and the builder is returned as is.
			try {
				throw new HeaderException();
			} catch (HeaderException e) {				
				e.printStackTrace();
			}
		}
		return this;
	}
	
	/**
	 * The app id is stored under the request id key, so it receives the UUID suffix like any other
	 * request id.
	 */
	public LiaMessageBuilder<T> setAppID(String appID)
	{
		return setHeader(LiaHeaderKey.REQUEST_ID, appID);
	}

	public LiaMessageBuilder<T> setResponseType(String responseType)
	{
		return setHeader(LiaHeaderKey.EXPECTED_RESPONSE_CONTENT_TYPE, responseType);
	}
	
	public LiaMessageBuilder<T> setDestination(String destination)
	{
		return setHeader(LiaHeaderKey.MSG_DESTINATION, destination);
	}
	
	public LiaMessageBuilder<T> setLanguage(String language)
	{
		return setHeader(LiaHeaderKey.LANGUAGE_IN_USE, language);
	}
	
	public LiaMessageBuilder<T> setCountryCode(String countryCode)
	{
		return setHeader(LiaHeaderKey.COUNTRY_CODE, countryCode);
	}

	public LiaMessage<T> build() {
		return new LiaGenericMessage<T>(this.messageHeaders, this.payload);
	}

	public boolean isModified() {
		return modified;
	}

	private void setModified(boolean modified) {
		this.modified = modified;
	}
}
