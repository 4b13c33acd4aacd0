// Stand-in for the workflow framework's event exception (host program, not rebuilt).
package com.minozo.mdw.services.event;

import com.minozo.mdw.common.exception.MDWException;

public class EventException extends MDWException {

    private static final long serialVersionUID = 1L;

    public EventException(String message) {
        super(message);
    }
}
