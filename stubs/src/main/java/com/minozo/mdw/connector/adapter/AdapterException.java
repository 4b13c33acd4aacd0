// Stand-in for the workflow framework's AdapterException: an adapter's call failed (host program, not rebuilt).
package com.minozo.mdw.connector.adapter;

import com.minozo.mdw.common.exception.MDWException;

public class AdapterException extends MDWException {

    private static final long serialVersionUID = 1L;
    private boolean retryableError;

    public AdapterException(String message) {
        super(message);
    }

    public AdapterException(int errorCode, String message) {
        super(errorCode, message);
    }

    public AdapterException(String message, boolean retryableError) {
        super(message);
        this.retryableError = retryableError;
    }

    public AdapterException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public AdapterException(int errorCode, String message, Throwable cause, boolean retryableError) {
        super(errorCode, message, cause);
        this.retryableError = retryableError;
    }

    public void setIsRetryableError(boolean retryableError) {
        this.retryableError = retryableError;
    }

    public boolean isRetryableError() {
        return retryableError;
    }
}
