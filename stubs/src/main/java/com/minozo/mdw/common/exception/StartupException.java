// Stand-in for the workflow framework's StartupException (host program, not rebuilt).
package com.minozo.mdw.common.exception;

public class StartupException extends MDWException {

    private static final long serialVersionUID = 1L;

    public StartupException(String message) {
        super(message);
    }

    public StartupException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
