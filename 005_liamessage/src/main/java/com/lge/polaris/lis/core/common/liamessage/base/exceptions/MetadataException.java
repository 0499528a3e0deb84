package com.lge.polaris.lis.core.common.liamessage.base.exceptions;

/**
 * This class indicates LiaPayloadMetadata class related exception.
 * 
 */
public class MetadataException extends Exception {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -1049294770856986651L;
    /** informing specific error class. */
    private String errorSource = "Exception at com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata\n"
            + "Exception at Information on LiaPayloadMetadata";

    /**
     *
     * @return error message.
     */
    public String getError() {
        // Every instance reports the same source text, because errorSource is never changed after
        // initialisation.
        return new StringBuilder().append("Payload Metadata Exception \n").append(this.errorSource)
                .toString();
    }
}
