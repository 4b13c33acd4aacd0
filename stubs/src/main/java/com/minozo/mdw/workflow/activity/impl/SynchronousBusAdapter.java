// Stand-in for the workflow framework's bus request/reply adapter: invoke sends the request text in the DATA
// field of a message to the topic of the activity's Topic attribute and gives back the DATA of the reply; no
// reply within the TIMEOUT attribute (milliseconds) is a ConnectionException (host program, not rebuilt).
package com.minozo.mdw.workflow.activity.impl;

import com.minozo.bus.Bus;
import com.minozo.bus.BusConnector;
import com.minozo.bus.BusException;
import com.minozo.bus.BusMessage;
import com.minozo.bus.BusPolicy;
import com.minozo.bus.IBusWorker;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;

public abstract class SynchronousBusAdapter extends AdapterActivity implements IBusWorker {

    private static final long serialVersionUID = 1L;

    public static final String TOPIC = "Topic";
    public static final String TIMEOUT = "TIMEOUT";

    protected Object openConnection() throws ConnectionException {
        try {
            return Bus.getBusConnector();
        } catch (BusException e) {
            throw new ConnectionException(-1, "No bus connection: " + e.getMessage(), e);
        }
    }

    public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException {
        String topic = getAttributeValue(TOPIC);
        try {
            BusMessage request = new BusMessage();
            request.setTopic(topic);
            BusPolicy policy = new BusPolicy(topic);
            String timeout = getAttributeValue(TIMEOUT);
            if (timeout != null) {
                policy.setTimeout(Integer.parseInt(timeout.trim()));
            }
            policy.set("OverrideInbox", Boolean.valueOf(getOverrideInbox()));
            request.setPolicy(policy);
            request.setWorker(this);
            request.setString("DATA", String.valueOf(requestData));
            BusMessage reply = ((BusConnector) connection).request(request);
            if (reply == null) {
                throw new ConnectionException("No reply on topic " + topic);
            }
            return reply.getString("DATA");
        } catch (BusException e) {
            throw new AdapterException(-1, "Bus request to topic " + topic + " failed: " + e.getMessage(), e);
        }
    }

    protected boolean getOverrideInbox() {
        return "true".equalsIgnoreCase(getAttributeValue("OverrideInbox"));
    }

    /** The bus account the activity sends for; subclasses name theirs. */
    public String getAccount() {
        return null;
    }

    public String getCredential() {
        return null;
    }

    /** A request/reply adapter takes its reply in invoke; messages handed on later are only logged. */
    public void receive(BusMessage message) {
        loginfo("Late message on topic " + message.getTopic());
    }

    public void reject(BusMessage message, int reason) {
        loginfo("Message on topic " + message.getTopic() + " rejected: " + reason);
    }
}
