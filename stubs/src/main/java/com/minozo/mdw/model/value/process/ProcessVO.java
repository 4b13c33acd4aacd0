// Stand-in for the workflow framework's process value object: a process id and its name.
package com.minozo.mdw.model.value.process;

public class ProcessVO {

    private final Long processId;
    private final String processName;

    public ProcessVO(Long processId, String processName) {
        this.processId = processId;
        this.processName = processName;
    }

    public Long getProcessId() {
        return processId;
    }

    public String getProcessName() {
        return processName;
    }
}
