/*
 * Checked exception for failed remote calls to a task, built the same ways as
 * LIAConnectionException: from a string, a Type constant's text, or another exception's localized
 * message.
 */
package com.lge.ia.exception;

public class LIARemoteException extends Exception {
    private static final long serialVersionUID = 6700697376100628772L;

    /**
     * Only one case exists; its text asks the caller to try again a few seconds later because the
     * task connector is null at that point.
     */
    public enum Type {
        TYPE_FAIL_TO_FIND_TASK_CONNECTOR(1,
                "Now TaskConnector is null(Remote Exception), A couple of seconds later, try again!");

        private int type;
        private String message;

        Type(int type, String message) {
            this.type = type;
            this.message = message;
        }

        private String getMessage() {
            return message;
        }
    }

    public LIARemoteException(){

    }
    public LIARemoteException(String message){
        super(message);
    }
    public LIARemoteException(Type exceptionType) {
        super(exceptionType.getMessage());
    }

    public LIARemoteException(Exception e){
        super(e.getLocalizedMessage());
    }


}
