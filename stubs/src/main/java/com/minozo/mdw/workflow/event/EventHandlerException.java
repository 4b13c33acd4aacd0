// Stand-in for the workflow framework's event-handler exception (host program, not rebuilt).
package com.minozo.mdw.workflow.event;

import com.minozo.mdw.common.exception.MDWException;

public class EventHandlerException extends MDWException {

    private static final long serialVersionUID = 1L;

    public EventHandlerException(String message) {
        super(message);
    }
}
