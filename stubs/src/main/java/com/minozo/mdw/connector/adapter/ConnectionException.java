// Stand-in for the workflow framework's ConnectionException (unchecked): an adapter could not reach its system (host program, not rebuilt).
package com.minozo.mdw.connector.adapter;

public class ConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private int errorCode;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
