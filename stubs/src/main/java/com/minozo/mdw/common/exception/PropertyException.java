// Stand-in for the workflow framework's PropertyException (host program, not rebuilt).
package com.minozo.mdw.common.exception;

public class PropertyException extends MDWException {

    private static final long serialVersionUID = 1L;

    public PropertyException(String message) {
        super(message);
    }
}
