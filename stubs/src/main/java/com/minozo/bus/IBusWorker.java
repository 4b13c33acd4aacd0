// Stand-in for the message bus library: the party a message is sent for; it gets the replies.
package com.minozo.bus;

public interface IBusWorker {

	String getAccount();

	String getCredential();

	void receive(BusMessage message);

	void reject(BusMessage message, int reason);
}
