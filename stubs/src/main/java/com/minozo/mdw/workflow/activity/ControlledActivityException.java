// Stand-in for the workflow framework's ControlledActivityException: thrown, it fails the activity (host program, not rebuilt).
package com.minozo.mdw.workflow.activity;

import com.minozo.mdw.common.exception.MDWException;

public class ControlledActivityException extends MDWException {

    private static final long serialVersionUID = 1L;

    public ControlledActivityException(String message) {
        super(message);
    }

    public ControlledActivityException(String message, Throwable cause) {
        super(message, cause);
    }

    public ControlledActivityException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ControlledActivityException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
