// Stand-in for the message bus library: sends messages over the in-process bus.
package com.minozo.bus;

public class BusConnector {

	/**
	 * Sends and waits for the reply. Null when nobody answers the topic, which is what a
	 * time-out gives.
	 */
	public BusMessage request(BusMessage message) throws BusException {
		return Bus.deliver(message);
	}

	/**
	 * Sends without waiting. A reply of the topic's responder goes to the reply-to topic when the
	 * message names one, else to the message's worker.
	 */
	public void publish(BusMessage message) throws BusException {
		BusMessage reply = Bus.deliver(message);
		if (reply == null) {
			return;
		}
		if (message.getReplyToTopic() != null) {
			reply.setTopic(message.getReplyToTopic());
			Bus.deliver(reply);
		} else if (message.getWorker() != null) {
			message.getWorker().receive(reply);
		}
	}
}
