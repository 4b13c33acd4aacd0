// Stand-in for the workflow framework's activity base: the host makes one instance an activity run, binds
// its process context (variables, attributes, master request id, ids), calls execute() and then reads the
// return code and the variables (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

public abstract class ControlledActivityImpl implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final AtomicLong lastInstanceId = new AtomicLong();

    private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
    private final Map<String, String> attributes = new HashMap<String, String>();
    private String masterRequestId;
    private Long processId;
    private Long processInstanceId;
    private Long processInstanceOwnerId;
    private Long activityInstanceId;
    private String returnCode;

    public abstract void execute() throws ControlledActivityException;

    // --- the host's side ---

    /**
     * Binds the process context of one run: its master request id, the process id (may be null), the
     * process instance that the host recorded for the run, the owner id (the instance that started the
     * process, may be null), the variables and the attributes. The activity instance gets a new id.
     */
    public void bind(String masterRequestId, Long processId, Long processInstanceId, Long processInstanceOwnerId,
            Map<String, Object> variables, Map<String, String> attributes) {
        this.masterRequestId = masterRequestId;
        this.processId = processId;
        this.processInstanceOwnerId = processInstanceOwnerId;
        this.processInstanceId = processInstanceId;
        this.activityInstanceId = Long.valueOf(lastInstanceId.incrementAndGet());
        this.variables.clear();
        this.variables.putAll(variables);
        this.attributes.clear();
        this.attributes.putAll(attributes);
        this.returnCode = null;
    }

    /** The variables as the activity left them; document variables hold a DocumentReference. */
    public Map<String, Object> getVariables() {
        return variables;
    }

    /** The return code the activity set (it selects the outgoing transition), or null. */
    public String getReturnCode() {
        return returnCode;
    }

    // --- the activity's side ---

    protected Object getParameterValue(String name) {
        return variables.get(name);
    }

    protected void setParameterValue(String name, Object value) throws ControlledActivityException {
        variables.put(name, value);
    }

    /**
     * Keeps the document (of the given type: an XmlObject, an org.w3c.dom.Document, a String or an object)
     * as the variable's value: the variable's document is replaced when it has one, else a new one is made.
     */
    protected Object setParameterValueAsDocument(String name, String documentType, Object document)
            throws ControlledActivityException {
        try {
            Object current = variables.get(name);
            if (current instanceof DocumentReference && Documents.get((DocumentReference) current) != null) {
                Documents.update((DocumentReference) current, document);
                return current;
            }
            DocumentReference ref = Documents.create(documentType, document, "PROCESS_INSTANCE", processInstanceId,
                    masterRequestId);
            variables.put(name, ref);
            return ref;
        } catch (MDWException e) {
            throw new ControlledActivityException(-1, "Cannot keep the document of " + name + ": " + e.getMessage(), e);
        }
    }

    protected Object getDocument(DocumentReference ref) throws ControlledActivityException {
        Object document;
        try {
            document = Documents.get(ref);
        } catch (MDWException e) {
            throw new ControlledActivityException(-1, "Cannot read a document: " + e.getMessage(), e);
        }
        if (document == null && ref != null) {
            throw new ControlledActivityException("No document " + ref.getDocumentId());
        }
        return document;
    }

    protected Object getDocumentForUpdate(DocumentReference ref) throws ControlledActivityException {
        return getDocument(ref);
    }

    protected void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    protected String getMasterRequestId() {
        return masterRequestId;
    }

    protected Long getProcessId() {
        return processId;
    }

    protected Long getProcessInstanceId() {
        return processInstanceId;
    }

    protected Long getProcessInstanceOwnerId() {
        return processInstanceOwnerId;
    }

    protected Long getActivityInstanceId() {
        return activityInstanceId;
    }

    protected String getAttributeValue(String name) {
        return attributes.get(name);
    }

    protected String getAttributeValueSmart(String name) throws PropertyException {
        return attributes.get(name);
    }

    protected void loginfo(String message) {
        LogFactory.getLog(getClass()).info(message);
    }

    protected boolean isLogDebugEnabled() {
        Log log = LogFactory.getLog(getClass());
        return log.isDebugEnabled();
    }
}
