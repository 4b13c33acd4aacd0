// Stand-in for the message bus library: a message of named fields sent to a topic.
package com.minozo.bus;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class BusMessage {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private String topic;
	private String replyToTopic;
	private BusPolicy policy;
	private IBusWorker worker;

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}

	public void setReplyToTopic(String replyToTopic) {
		this.replyToTopic = replyToTopic;
	}

	public String getReplyToTopic() {
		return replyToTopic;
	}

	public void setPolicy(BusPolicy policy) {
		this.policy = policy;
	}

	public BusPolicy getPolicy() {
		return policy;
	}

	public void setWorker(IBusWorker worker) {
		this.worker = worker;
	}

	public IBusWorker getWorker() {
		return worker;
	}

	public void setString(String name, String value) throws BusMessageException {
		if (name == null) {
			throw new BusMessageException("A field needs a name");
		}
		fields.put(name, value);
	}

	public String getString(String name) throws BusMessageException {
		Object value = field(name);
		return (value instanceof byte[]) ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
	}

	public byte[] getBytes(String name) throws BusMessageException {
		Object value = field(name);
		return (value == null || value instanceof byte[]) ? (byte[]) value : ((String) value).getBytes(StandardCharsets.UTF_8);
	}

	/** The whole message as text: each field as name=value, one a line. */
	public String getString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> f : fields.entrySet()) {
			Object v = f.getValue();
			text.append(f.getKey()).append('=')
				.append(v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v).append('\n');
		}
		return text.toString();
	}

	private Object field(String name) throws BusMessageException {
		if (!fields.containsKey(name)) {
			throw new BusMessageException("No field " + name + " in the message to topic " + topic);
		}
		return fields.get(name);
	}
}
