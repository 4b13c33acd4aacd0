// Stand-in for the message bus library: an error of the bus.
package com.minozo.bus;

public class BusException extends Exception {

	public BusException(String message) {
		super(message);
	}

	public BusException(String message, Throwable cause) {
		super(message, cause);
	}
}
