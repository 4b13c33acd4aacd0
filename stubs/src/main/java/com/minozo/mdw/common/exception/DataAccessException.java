// Stand-in for the workflow framework's DataAccessException (host program, not rebuilt).
package com.minozo.mdw.common.exception;

public class DataAccessException extends MDWException {

    private static final long serialVersionUID = 1L;

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(int errorCode, String message) {
        super(errorCode, message);
    }

    public DataAccessException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
