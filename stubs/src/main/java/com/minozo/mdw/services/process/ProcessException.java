// Stand-in for the workflow framework's process exception (host program, not rebuilt).
package com.minozo.mdw.services.process;

import com.minozo.mdw.common.exception.MDWException;

public class ProcessException extends MDWException {

    private static final long serialVersionUID = 1L;

    public ProcessException(String message) {
        super(message);
    }
}
