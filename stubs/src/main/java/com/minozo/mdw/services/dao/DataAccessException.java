// Stand-in for the workflow framework's data-access exception (host program, not rebuilt).
package com.minozo.mdw.services.dao;

public class DataAccessException extends com.minozo.mdw.common.exception.DataAccessException {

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
