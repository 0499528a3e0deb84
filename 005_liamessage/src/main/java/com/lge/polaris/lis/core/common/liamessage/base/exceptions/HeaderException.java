package com.lge.polaris.lis.core.common.liamessage.base.exceptions;

/**
 * This class indicates LiaMessageHeaders class related exception.
 * 
 */
public class HeaderException extends Exception {
    /**
     * serialVersionUID(default).
     */
    private static final long serialVersionUID = 5359485183931225475L;

    /** informing specific error class. */
    private String errorSource = "Exception at com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;\n"
            + "Exception at Information on LiaMessageHeader";

    /**
     *
     * @return error message.
     */
    public String getError() {
        // Every instance reports the same source text, because errorSource is never changed after
        // initialisation.
        return new StringBuilder().append("Header Exception \n").append(this.errorSource).toString();
    }
}
