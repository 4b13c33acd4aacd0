// Stand-in for the workflow framework's ServiceLocatorException (host program, not rebuilt).
package com.minozo.mdw.common.exception;

public class ServiceLocatorException extends MDWException {

    private static final long serialVersionUID = 1L;

    public ServiceLocatorException(String message) {
        super(message);
    }

    public ServiceLocatorException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
