// Stand-in for the workflow framework's process engine. Process definitions are not part of this
// program, so nothing is run: each process name gets an id, and each launch is recorded in the host
// table HOST_PROCESS_LAUNCH (process, master request id, owner, variables) and logged. A service
// process answers with the value of its response variable when the caller passed one, else null.
package com.minozo.mdw.services.process;

import java.util.Map;

import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.host.HostRecords;
import com.minozo.mdw.model.value.process.ProcessVO;

public class ProcessManagerBean implements ProcessManager {

    public Long findProcessId(String processName, int version) throws DataAccessException {
        return HostRecords.processId(processName);
    }

    public Long launchProcess(Long processId, String masterRequestId, String owner, Long ownerId, String secondaryOwner,
            Long secondaryOwnerId, Map<String, Object> variables) throws DataAccessException, ProcessException {
        return HostRecords.recordLaunch("LAUNCH", processName(processId), masterRequestId, owner, ownerId, variables);
    }

    public String executeSynchronousProcess(Long processId, Long ownerId, String masterRequestId,
            Map<String, String> variables, String responseVariableName, int timeoutSeconds)
            throws DataAccessException, ProcessException {
        HostRecords.recordLaunch("SERVICE", processName(processId), masterRequestId, null, ownerId, variables);
        return responseVariableName == null || variables == null ? null : variables.get(responseVariableName);
    }

    public ProcessVO getProcessVO(Long processId) throws DataAccessException, ProcessException {
        return new ProcessVO(processId, processName(processId));
    }

    public void retryActivity(Long activityId, Long activityInstanceId) throws DataAccessException {
        HostRecords.recordLaunch("RETRY", null, null, "ACTIVITY_INSTANCE", activityInstanceId, null);
    }

    private String processName(Long processId) throws DataAccessException, ProcessException {
        String name = HostRecords.processName(processId);
        if (name == null) {
            throw new ProcessException("No process has the id " + processId);
        }
        return name;
    }
}
