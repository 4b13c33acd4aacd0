/*
 * Contract for handlers that take a request string and return a response string.
 */
package com.minozo.epwf.events.handlers.ps;

public interface PaymentServiceHandler
{
	public String handleEventMessage(String request);
}
