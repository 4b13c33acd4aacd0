// Stand-in for the workflow framework's adapter template, shared by its adapter activity bases: execute()
// gets the request, opens the connection, invokes, hands the response to handleAdapterSuccess or the
// failure to handleAdapterFailure, and closes the connection (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

abstract class AdapterActivity extends ControlledActivityImpl {

    private static final long serialVersionUID = 1L;

    public void execute() throws ControlledActivityException {
        Object request = getRequestData();
        Object connection = null;
        try {
            connection = openConnection();
            Object response = invoke(connection, request);
            handleAdapterSuccess(response);
        } catch (AdapterException e) {
            handleAdapterFailure(e.getErrorCode(), e);
        } catch (ConnectionException e) {
            handleAdapterFailure(e.getErrorCode(), e);
        } finally {
            if (connection != null) {
                closeConnection(connection);
            }
        }
    }

    protected abstract Object getRequestData() throws ControlledActivityException;

    protected abstract Object openConnection() throws ConnectionException;

    public abstract Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException;

    protected void closeConnection(Object connection) {
    }

    protected abstract void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException;

    protected abstract void handleAdapterFailure(int errorCode, Throwable cause) throws ControlledActivityException;
}
