// Stand-in for the workflow framework's base exception (host program, not rebuilt).
package com.minozo.mdw.common.exception;

public class MDWException extends Exception {

    private static final long serialVersionUID = 1L;
    private int errorCode;

    public MDWException(String message) {
        super(message);
    }

    public MDWException(String message, Throwable cause) {
        super(message, cause);
    }

    public MDWException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MDWException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
