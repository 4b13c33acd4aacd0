// Stand-in for the workflow framework's event manager: no process waits here, so a notification is
// recorded in the host table HOST_PROCESS_LAUNCH (kind NOTIFY, the event name) and logged.
package com.minozo.mdw.services.event;

import com.minozo.mdw.host.HostRecords;
import com.minozo.mdw.model.value.event.EventInstanceVO;
import com.minozo.mdw.services.dao.DataAccessException;

public class EventManagerBean implements EventManager {

    public int notifyProcess(String eventName, Long eventInstanceId, boolean logEvent, int delaySeconds)
            throws DataAccessException, EventException {
        if (eventName == null) {
            throw new EventException("No event name");
        }
        try {
            HostRecords.recordLaunch("NOTIFY", eventName, null, "EVENT_INSTANCE", eventInstanceId, null);
        } catch (com.minozo.mdw.common.exception.DataAccessException e) {
            throw new DataAccessException(e.getErrorCode(), e.getMessage(), e);
        }
        return EventInstanceVO.RESUME_STATUS_SUCCESS.intValue();
    }
}
