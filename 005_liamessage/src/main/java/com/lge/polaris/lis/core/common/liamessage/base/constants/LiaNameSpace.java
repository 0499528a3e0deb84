/*
 * Defines the string keys under which LIA message fields are stored and looked up. The keys cover
 * header fields such as source, destination, ids, timestamp and expiration, the type, content-type
 * and category tags, custom client fields, reasoning-flow fields and payload section names. Every
 * member is a public constant with no behaviour, so the code that writes a field and the code that
 * reads it must use the same constant for the value to round-trip.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants;

public class LiaNameSpace {
	
	// LIA message 
	public static final String MSG_SOURCE = "messageSource";
	public static final String MSG_DESTINATION = "messageDestination";
	public static final String MSG_REQ_ID="requestId";
	public static final String MSG_CORRELATION_ID = "correlationId";
	public static final String MSG_TIMESTAMP = "timestamp";
	public static final String MSG_EXPIRATION_INTERVAL = "expirationInterval";

	/**
	 * The four type values below match LiaPayloadMetadataValue, where command and event mark
	 * requests and document and recurrence mark responses.
	 */
	public static final String MSG_TYPE = "messageType";
	public static final String MSG_COMMAND_TYPE = "command";
	public static final String MSG_DOCUMENT_TYPE = "document";
	public static final String MSG_EVENT_TYPE = "event";
	public static final String MSG_RECURRENCE_TYPE = "recurrence";

	public static final String MSG_CONTENT_TYPE = "contentType";
	public static final String MSG_HTML = "html_contentType";
	public static final String MSG_XML = "xml_contentType";
	public static final String MSG_JSON = "json_contentType";
	public static final String MSG_TXT = "text_contentType";
	
	public static final String MSG_CATEGORY = "messageCategory";
	public static final String MSG_NLP = "nlpCategory";
	public static final String MSG_SVC = "serviceCategory";
	public static final String MSG_CONTEXT = "contextCategory";
	
	// Custom Message	
	public static final String OUTPUT_TYPE = "outputType";
	public static final String CLIENT_TYPE = "clientType";

	// Reasoning Message
	public static final String COMMAND_ID = "commandId";
	public static final String TASK_ID = "taskId";
	public static final String SERVICE_COMPOSITION_ID = "serviceCompositionId";    
	public static final String FLOW_STATUS = "flowStatus";
	public static final String TOTAL_SVC_VECTOR_POSITION = "totalSvcVectorPosition";
	/**
	 * Its value ends in lowercase "position", unlike the total key. String lookups are
	 * case-sensitive, so this exact spelling must be kept on both sides.
	 */
	public static final String CURRENT_SVC_VECTOR_POSITION = "currentSvcVectorposition";
	
	public static final String PAYLOAD_TYPE = "payloadType";
	public static final String TASK_EXPECTED_OUTPUT = "expectedOutput";  
	public static final String TASK_CONDITION_LIST = "conditionList";
	
	
	public static final String MSG_PAYLOAD_SPECIFIC_CONTENT = "specificData";
	public static final String MSG_PAYLOAD_GENERAL_CONTENT = "generalData";	
	public static final String MSG_PAYLOAD_RESULT_CONTENT = "result";
	public static final String MSG_PAYLOAD_REQUIREMENT_CONTENT = "requirement";
}
