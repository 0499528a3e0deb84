/*
 * Builds an exception that carries a label for the kind of message-building object it came from,
 * plus a description supplied by the caller, and prints both to standard output as soon as it is
 * constructed. The constructor resolves the label through findExceptionSource, stores the
 * description, then calls handleException. This means the print happens even if the exception is
 * never thrown or caught.
 */
package com.lge.polaris.lis.core.common.liamessage.base.exceptions;

import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaMessageBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadContentBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaMessageCategoryChecker;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaPayloadMetadataChecker;

/**
 * This class indicates LiaMessage exception.
 * 
 */
public class LiaMessageException extends Exception {
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -8136015111629150258L;
    /** specific error class. **/
    private String exceptionSource;
    /** specific error description. **/
    private String exceptionDescription;

    /**
     * Constructor.
     * @param exceptionObject : object where the exception occurred.
     * @param exceptionAnnotation : string sent with thrown exception..
     */
    public LiaMessageException(Object exceptionObject, String exceptionAnnotation) {
        // The label is fixed at construction from the runtime type of the passed object; a null
        // object matches no instanceof test and gets the fallback label.
        this.exceptionSource = findExceptionSource(exceptionObject);
        this.exceptionDescription = exceptionAnnotation;
        // Runs after both fields are assigned, so the printed line always includes the resolved
        // source and the given description.
        handleException();
    }

    /**
     *
     * @param exceptionObject : object where the exception occurred.
     * @return exceptionSource.
     */
    private String findExceptionSource(Object exceptionObject) {
        // The tests run in this order and the first match wins, so an object that is an instance
        // of more than one listed type gets the label of the earliest one. The field is written
        // here and the same value is returned, and the constructor assigns it again.
        if (exceptionObject instanceof LiaMessageHeaders) {
            exceptionSource = "LiaMessageHeader class";
        } else if (exceptionObject instanceof LiaPayloadMetadata) {
            exceptionSource = "LiaPayloadMeatadata class";
        } else if (exceptionObject instanceof LiaPayloadContent) {
            exceptionSource = "LiaPayloadContent class";
        } else if (exceptionObject instanceof LiaMessageBuilder) {
            exceptionSource = "LiaMessageBuilder class";
        } else if (exceptionObject instanceof LiaPayloadBuilder) {
            exceptionSource = "LiaPayloadBuilder class";
        } else if (exceptionObject instanceof LiaPayloadContentBuilder) {
            exceptionSource = "LiaPayloadContentBuilder class";
        } else if (exceptionObject instanceof LiaMessageCategoryChecker) {
            exceptionSource = "LiaMessageTypeChecker class";
        } else if (exceptionObject instanceof LiaPayloadMetadataChecker) {
            exceptionSource = "LiaPayloadMetadataTypeChecker class";
        } else {
            // Any type not listed above, and null, falls through to this label.
            exceptionSource = "Not Defined Yet";
        }
        return exceptionSource;
    }

    /**
     * Handles LiaMessageException specifying the Source and Description.
     */
    private void handleException() {
        // Source and description are joined with no separator; a null description prints as the
        // text null.
        System.out.println(this.exceptionSource + this.exceptionDescription);
    }
}
