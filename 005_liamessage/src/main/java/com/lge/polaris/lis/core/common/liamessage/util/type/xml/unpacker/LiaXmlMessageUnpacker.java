/*
 * Turns an XML string into a LiaMessage and copies its header values and payload parts into fields
 * that callers read through getters. unpack is the only way in. It constructs the object, whose
 * constructor already converts the input into msg. It then runs unpackMessage, which converts the
 * same input again and replaces msg, reads the headers, and finally splits the payload. The header
 * and payload steps both read msg, so they must run after it is set. The setters only overwrite
 * single fields and never reparse or resync anything.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.xml.unpacker;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata;
import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.factory.LiaXmlConverterFactory;

public class LiaXmlMessageUnpacker {

	private String sourceString;

	private LiaMessage<?> msg = null;
	/**
	 * No unpacking step assigns this field; only setCommandType sets it.
	 */
	private String commandType;

	private String requestId;
	private String correlationId;
	private String expectedResponseType;
	private String msgSource;
	private String msgDestination;
	private String qosExpirationInterval;
	private String msgCreationTime;
	private Long msgRequestTime;
	private String languageInUse;

	private LiaPayload<LiaPayloadContent> payload;
	private LiaPayloadMetadata payloadMetadata;
	private LiaPayloadContent payloadContent;
	
	
	private LiaXmlMessageUnpacker(){}
	
	/**
	 * Keeps the raw input and parses it into msg through a new XML converter.
	 */
	private LiaXmlMessageUnpacker(String inputString){
		this.sourceString = inputString;
		
		LiaXmlConverterFactory factory = new LiaXmlConverterFactory();
		
		// unpacking the xml string of LiaMessage
		LiaMessageConverter converter = factory.makeXmlConverter();
		// A ClassCastException is thrown here if the XML root deserializes to anything other than
		// a LiaMessage.
		msg = (LiaMessage<?>) converter.convertToObject(inputString);		
	}
	
	/**
	 * Bad XML fails with whatever exception XStream throws, and a message with null headers or a
	 * null payload fails with NullPointerException in the later steps.
	 */
	public static LiaXmlMessageUnpacker unpack(String inputString){
		LiaXmlMessageUnpacker unpackedResult = new LiaXmlMessageUnpacker(inputString);

		unpackedResult.unpackMessage(inputString);
		unpackedResult.unpackMessageHeaders();
		unpackedResult.unpackPayload();
		
		return unpackedResult; 
	}
	
	/**
	 * Replaces msg with a new conversion of the input and returns this.
	 */
	private LiaXmlMessageUnpacker unpackMessage(String inputString){
		LiaXmlConverterFactory factory = new LiaXmlConverterFactory();
		
		// unpacking the xml string of LiaMessage
		LiaMessageConverter converter = factory.makeXmlConverter();
		msg = (LiaMessage<?>) converter.convertToObject(inputString);		
		
		return this;
	}
	
	/**
	 * Each header is read on its own key, so a missing one, e.g. a message built without an app id
	 * has no requestId, leaves only its own field null.
	 */
	private LiaMessageHeaders unpackMessageHeaders(){
		// requestId, expectedResponseContentType, messageSource, messageDestination and language
		// are looked up by key and cast to String, so a value of another type throws
		// ClassCastException.
		requestId = (String) this.msg.getHeaders().get("requestId");

		if(msg.getHeaders().getCorrelationId() != null) {
			correlationId = (String) this.msg.getHeaders().getCorrelationId();
		}
		
		expectedResponseType = (String) this.msg.getHeaders().get("expectedResponseContentType");
		msgSource = (String) this.msg.getHeaders().get("messageSource");
		msgDestination = (String) this.msg.getHeaders().get("messageDestination");
		qosExpirationInterval = (String) this.msg.getHeaders().getExpirationInterval();
		msgCreationTime = (String) this.msg.getHeaders().getMsgCreationTime();
		// When the message has no request time, the field keeps its earlier value, which is null
		// after construction.
		if(msg.getHeaders().getMsgRequestTime() != null){
			msgRequestTime = (Long) this.msg.getHeaders().getMsgRequestTime();
		}
		languageInUse = (String) this.msg.getHeaders().get("language");
		
		// unpack ignores this return value, so callers read the copied fields instead.
		return this.msg.getHeaders();
	}
	
	private void  unpackPayload(){
		// The generic cast is not checked at runtime, so content of another type fails with
		// ClassCastException at the getPayloadContent assignment below instead of here.
		this.payload = (LiaPayload<LiaPayloadContent>) this.msg.getPayload();
		this.payloadContent = payload.getPayloadContent();
		this.payloadMetadata = payload.getPayloadMetadata();
	}
	
	public LiaPayload<LiaPayloadContent> getPayload() {
		return payload;
	}

	/**
	 * Returns the parsed message itself, and later changes to it do not reach the copied header
	 * fields.
	 */
	public LiaMessage<?> getMsg() {
		return msg;
	}

	/**
	 * Replacing msg does not refresh the header or payload fields, which keep their values from
	 * the original parse.
	 */
	public void setMsg(LiaMessage<?> msg) {
		this.msg = msg;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String getSourceString() {
		return sourceString;
	}

	/**
	 * Only stores the string, without parsing it or touching msg.
	 */
	public void setSourceString(String sourceString) {
		this.sourceString = sourceString;
	}

	public LiaPayloadMetadata getPayloadMetadata() {
		return payloadMetadata;
	}

	public void setPayloadMetadata(LiaPayloadMetadata payloadMetadata) {
		this.payloadMetadata = payloadMetadata;
	}

	public LiaPayloadContent getPayloadContent() {
		return payloadContent;
	}

	public void setPayloadContent(LiaPayloadContent payloadContent) {
		this.payloadContent = payloadContent;
	}

	/**
	 * Takes a raw LiaPayload, so the content type of the payload is not checked here.
	 */
	public void setPayload(LiaPayload payload) {
		this.payload = payload;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getExpectedResponseType() {
		return expectedResponseType;
	}

	public void setExpectedResponseType(String expectedResponseType) {
		this.expectedResponseType = expectedResponseType;
	}

	public String getMsgSource() {
		return msgSource;
	}

	public void setMsgSource(String msgSource) {
		this.msgSource = msgSource;
	}

	public String getMsgDestination() {
		return msgDestination;
	}

	public void setMsgDestination(String msgDestination) {
		this.msgDestination = msgDestination;
	}

	public String getQosExpirationInterval() {
		return qosExpirationInterval;
	}

	public void setQosExpirationInterval(String qosExpirationInterval) {
		this.qosExpirationInterval = qosExpirationInterval;
	}

	public String getMsgCreationTime() {
		return msgCreationTime;
	}

	public void setMsgCreationTime(String msgCreationTime) {
		this.msgCreationTime = msgCreationTime;
	}

	public Long getMsgRequestTime() {
		return msgRequestTime;
	}

	public void setMsgRequestTime(Long msgRequestTime) {
		this.msgRequestTime = msgRequestTime;
	}

	public String getLanguageInUse() {
		return languageInUse;
	}

	public void setLanguageInUse(String languageInUse) {
		this.languageInUse = languageInUse;
	}
	
	
}
