// Stand-in for the workflow framework's event manager interface (host program, not rebuilt).
package com.minozo.mdw.services.event;

import com.minozo.mdw.services.dao.DataAccessException;

public interface EventManager {

    int notifyProcess(String eventName, Long eventInstanceId, boolean logEvent, int delaySeconds)
            throws DataAccessException, EventException;
}
