// Stand-in for the workflow framework's generic web-service adapter, set up by attributes alone: the request is
// the variable named by RequestVariable, posted to the WSDL address; the answer goes to the variable named by
// ResponseVariable. StubMode=true answers with the StubResponse attribute instead; DoLogging=true keeps request
// and answer as documents (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.host.Documents;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

public abstract class MDWAxisWebServiceAdapter extends MDWWebServiceAdapter {

    private static final long serialVersionUID = 1L;

    protected Object getRequestData() throws ControlledActivityException {
        Object value = getParameterValue(getAttributeValue("RequestVariable"));
        return value instanceof DocumentReference ? getDocument((DocumentReference) value) : value;
    }

    protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
        String variable = getAttributeValue("ResponseVariable");
        if (variable != null) {
            setParameterValue(variable, externalResponseToString(response));
        }
    }

    protected void handleAdapterFailure(int errorCode, Throwable cause) throws ControlledActivityException {
        throw new ControlledActivityException(errorCode, cause.getMessage(), cause);
    }

    protected boolean isStubMode() {
        return "true".equalsIgnoreCase(getAttributeValue("StubMode"));
    }

    protected Object getStubResponse(Object requestData) throws AdapterException {
        return getAttributeValue("StubResponse");
    }

    protected boolean doLogging() {
        return "true".equalsIgnoreCase(getAttributeValue("DoLogging"));
    }

    protected boolean isSynchronous() {
        return true;
    }

    protected String externalRequestToString(Object requestData) {
        return requestData == null ? null : requestData.toString();
    }

    protected String externalResponseToString(Object responseData) {
        return responseData == null ? null : responseData.toString();
    }

    /** Stores a document owned by something of the host (e.g. an activity instance's ADAPTOR_REQUEST). */
    protected DocumentReference createDocument(String documentType, Object document, String ownerType, Long ownerId,
            Long processInstanceId, String searchKey) throws ControlledActivityException {
        try {
            return Documents.create(documentType, document, ownerType, ownerId, getMasterRequestId());
        } catch (MDWException e) {
            throw new ControlledActivityException(-1, "Cannot keep the " + ownerType + " document: " + e.getMessage(), e);
        }
    }

    /** Runs the script with the variables and the bindings; a result other than null is the return code. */
    protected void executeScript(String script, String language, Map<String, Object> bindings)
            throws ControlledActivityException {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName(language);
        if (engine == null) {
            throw new ControlledActivityException("No script engine for the language " + language);
        }
        try {
            Bindings scope = engine.createBindings();
            scope.putAll(getVariables());
            scope.putAll(bindings);
            Object result = engine.eval(script, scope);
            if (result != null) {
                setReturnCode(result.toString());
            }
        } catch (Exception e) {
            throw new ControlledActivityException(-1, "Script failed: " + e.getMessage(), e);
        }
    }
}
