// Stand-in for the workflow framework's REST adapter: openConnection opens an HTTP connection to the
// activity's EndpointUri attribute; method and time-outs are attributes too (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.connector.adapter.ConnectionException;

public abstract class RestfulServiceAdapter extends AdapterActivity {

    private static final long serialVersionUID = 1L;

    public static final String ENDPOINT_URI = "EndpointUri";
    public static final String HTTP_METHOD = "HttpMethod";
    public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    public static final String READ_TIMEOUT = "READ_TIMEOUT";

    protected String getEndpointUri() throws PropertyException {
        return getAttributeValueSmart(ENDPOINT_URI);
    }

    /** GET, POST, PUT or DELETE; POST when the attribute is not set. */
    protected String getHttpMethod() {
        String method = getAttributeValue(HTTP_METHOD);
        return method == null ? "POST" : method;
    }

    /** Milliseconds; 0 (the connection's default) when the attribute is not set. */
    protected int getConnectTimeout() {
        return millis(CONNECT_TIMEOUT);
    }

    protected int getReadTimeout() {
        return millis(READ_TIMEOUT);
    }

    private int millis(String attribute) {
        String value = getAttributeValue(attribute);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    protected Object openConnection() throws ConnectionException {
        try {
            return new URL(getEndpointUri()).openConnection();
        } catch (Exception e) {
            throw new ConnectionException(-1, "Cannot open " + ENDPOINT_URI + ": " + e.getMessage(), e);
        }
    }

    protected void closeConnection(Object connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    /** A refused connection or a time-out may pass when tried again; other I/O failures won't. */
    protected boolean isRetryable(IOException e) {
        return e instanceof ConnectException || e instanceof SocketTimeoutException;
    }
}
