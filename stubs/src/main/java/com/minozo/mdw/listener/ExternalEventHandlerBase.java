// Stand-in for the workflow framework's base of external event handlers. The host (see
// com.minozo.mdw.host.EventListener) makes a new handler for each incoming message and calls
// handleEventMessage; the helpers keep documents and hand process launches to the ProcessManager
// stand-in, which records them.
package com.minozo.mdw.listener;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.host.HostRecords;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.event.EventHandlerException;

public abstract class ExternalEventHandlerBase {

    public static final String OWNER_EXTERNAL_EVENT = "EXTERNAL_EVENT_INSTANCE";

    /** Gives the answer to one message; metaInfo "DocumentID" is the event instance id. */
    public abstract String handleEventMessage(String message, XmlObject xmlBean, Map<String, String> metaInfo)
            throws EventHandlerException, XmlException;

    protected Long getProcessId(String processName) throws Exception {
        return processManager().findProcessId(processName, 0);
    }

    protected DocumentReference createDocument(String documentType, Object document, String ownerType, Long ownerId,
            Long processInstanceId, String searchKey1, String searchKey2) throws Exception {
        return new DocumentReference(HostRecords.saveDocument(documentType, document, ownerType, ownerId, searchKey1), null);
    }

    protected String launchProcessAsService(Long processId, Long eventInstanceId, String masterRequestId,
            Map<String, Object> variables, String responseVariableName) throws Exception {
        return invokeProcessAsService(processId, eventInstanceId, masterRequestId,
                translateParameters(processId, variables), responseVariableName, false);
    }

    protected String invokeProcessAsService(Long processId, Long eventInstanceId, String masterRequestId,
            Map<String, String> variables, String responseVariableName, boolean singleTransaction) throws Exception {
        return processManager().executeSynchronousProcess(processId, eventInstanceId, masterRequestId, variables,
                responseVariableName, 0);
    }

    /** Variable values as the text the process receives: an XmlObject as its XML. */
    protected Map<String, String> translateParameters(Long processId, Map<String, Object> variables) throws Exception {
        Map<String, String> translated = new HashMap<String, String>();
        if (variables != null) {
            for (Map.Entry<String, Object> variable : variables.entrySet()) {
                Object value = variable.getValue();
                translated.put(variable.getKey(), value == null ? null
                        : value instanceof XmlObject ? ((XmlObject) value).xmlText() : value.toString());
            }
        }
        return translated;
    }

    protected void startProcess(Long processId, Long eventInstanceId, String masterRequestId,
            Map<String, Object> variables) throws Exception {
        launchProcess(processId, eventInstanceId, masterRequestId, variables);
    }

    protected void launchProcess(Long processId, Long eventInstanceId, String masterRequestId,
            Map<String, Object> variables) throws Exception {
        processManager().launchProcess(processId, masterRequestId, OWNER_EXTERNAL_EVENT, eventInstanceId, null, null,
                variables);
    }

    private static ProcessManager processManager() throws Exception {
        return (ProcessManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.process.ProcessManager");
    }
}
