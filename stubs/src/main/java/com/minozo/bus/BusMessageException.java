// Stand-in for the message bus library: an error reading or writing a field of a bus message.
package com.minozo.bus;

public class BusMessageException extends BusException {

	public BusMessageException(String message) {
		super(message);
	}
}
