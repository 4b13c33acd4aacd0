// Stand-in for the message bus library: the delivery settings of a topic (time-out and options).
package com.minozo.bus;

import java.util.HashMap;
import java.util.Map;

public class BusPolicy {

	private final String topic;
	private final Map<String, Object> options = new HashMap<String, Object>();
	private int timeout;

	public BusPolicy(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}

	public void set(String name, Object value) {
		options.put(name, value);
	}

	public Object get(String name) {
		return options.get(name);
	}

	/** @param timeout milliseconds to wait for a reply */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}
}
