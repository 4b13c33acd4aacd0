// Stand-in for the workflow framework's process manager interface (host program, not rebuilt).
package com.minozo.mdw.services.process;

import java.util.Map;

import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.model.value.process.ProcessVO;

public interface ProcessManager {

    Long findProcessId(String processName, int version) throws DataAccessException, ProcessException;

    Long launchProcess(Long processId, String masterRequestId, String owner, Long ownerId, String secondaryOwner,
            Long secondaryOwnerId, Map<String, Object> variables) throws DataAccessException, ProcessException;

    String executeSynchronousProcess(Long processId, Long ownerId, String masterRequestId, Map<String, String> variables,
            String responseVariableName, int timeoutSeconds) throws DataAccessException, ProcessException;

    ProcessVO getProcessVO(Long processId) throws DataAccessException, ProcessException;

    void retryActivity(Long activityId, Long activityInstanceId) throws DataAccessException, ProcessException;
}
