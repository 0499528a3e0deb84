package com.lge.polaris.lis.core.common.liamessage.base.constants;

/**
 * Values equal the LiaNameSpace message type strings, so the two sets compare equal.
 */
public class LiaPayloadMetadataValue {

    /**
     * <p> command / event = Request Message
     * <p> document / recurrence = Response Message
     */
    public static final String COMMAND_REQUEST = "command";
    public static final String EVENT_REQUEST = "event";
    public static final String DOCUMENT_RESPONSE = "document";
    public static final String RECURRENCE_RESPONSE = "recurrence";
}
