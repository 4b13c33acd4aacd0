// Stand-in for the message bus library: an in-process bus; a topic's replies come from the responder registered for it.
package com.minozo.bus;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Bus {

	private static final Map<String, URI[]> topics = new ConcurrentHashMap<String, URI[]>();
	private static final Map<String, BusPolicy> policies = new ConcurrentHashMap<String, BusPolicy>();
	private static final Map<String, Function<BusMessage, BusMessage>> responders =
			new ConcurrentHashMap<String, Function<BusMessage, BusMessage>>();
	private static final BusConnector connector = new BusConnector();

	public static BusConnector getBusConnector() throws BusException {
		return connector;
	}

	/** The policy of a topic made with createBusTopic, else null. */
	public static BusPolicy getPolicy(String topic) {
		return topic == null ? null : policies.get(topic);
	}

	/** The daemons of a topic made with createBusTopic, else null. */
	public static Object getTopic(String topic) {
		return topic == null ? null : topics.get(topic);
	}

	public static void createBusTopic(String topic, URI[] daemons, String handlerClass) throws BusException {
		if (topic == null || daemons == null || daemons.length == 0) {
			throw new BusException("A topic needs a name and a daemon: " + topic);
		}
		topics.put(topic, daemons);
		policies.put(topic, new BusPolicy(topic));
	}

	/** Registers what builds the reply to a message sent to the topic (used by the responder). */
	public static void respond(String topic, Function<BusMessage, BusMessage> replyBuilder) {
		responders.put(topic, replyBuilder);
	}

	public static void stopResponding(String topic) {
		responders.remove(topic);
	}

	/** The reply of the topic's responder to the message; null when no responder listens (a time-out). */
	static BusMessage deliver(BusMessage message) throws BusException {
		if (message == null || message.getTopic() == null) {
			throw new BusException("A message needs a topic");
		}
		Function<BusMessage, BusMessage> responder = responders.get(message.getTopic());
		return responder == null ? null : responder.apply(message);
	}
}
