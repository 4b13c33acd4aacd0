// Stand-in for the workflow framework's web-service adapter: the endpoint is the activity's WSDL attribute;
// invoke posts the request text there and gives back the answer's text (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import java.io.IOException;
import java.net.URL;

import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;

public abstract class MDWWebServiceAdapter extends AdapterActivity {

    private static final long serialVersionUID = 1L;

    /** The attribute that holds the service's address. */
    public static final String WSDL = "WSDL";

    protected String getWsdlUrl() throws PropertyException {
        return getAttributeValueSmart(WSDL);
    }

    protected Object openConnection() throws ConnectionException {
        try {
            return new URL(getWsdlUrl());
        } catch (Exception e) {
            throw new ConnectionException(-1, "No service address (attribute " + WSDL + "): " + e.getMessage(), e);
        }
    }

    public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException {
        try {
            return new HttpHelper((URL) connection).post(String.valueOf(requestData));
        } catch (IOException e) {
            throw new AdapterException(-1, e.getMessage(), e);
        }
    }
}
