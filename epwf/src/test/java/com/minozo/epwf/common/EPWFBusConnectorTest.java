/*
 * Sends a message over the bus through EPWFBusConnector.sendMessage and checks both outcomes. A
 * BusResponder started from a temporary config routes a topic to EchoHandler, whose answer must
 * come back as the reply. A topic that no responder answers must end in a time-out exception.
 */
package com.minozo.epwf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

import com.minozo.bus.responder.BusResponder;

/**
 * Sending over the bus: the reply's DATA field comes back, and no reply is a time-out.
 */
public class EPWFBusConnectorTest {

	/** Answers a bus request as an event handler does. */
	public static class EchoHandler {
		public String handleEventMessage(String message, XmlObject xml, Map<String, String> metaInfo) {
			// The reply embeds the Topic metadata, so the assertion also proves which topic was
			// answered.
			return "<Answer topic=\"" + metaInfo.get("Topic") + "\">" + message + "</Answer>";
		}
	}

	@Test
	public void theReplyOfTheTopicsResponderIsReturned() throws Exception {
		File config = File.createTempFile("responder", ".cfg");
		config.deleteOnExit();
		FileWriter out = new FileWriter(config);
		// Each config line maps a topic to the handler class that answers it.
		out.write("EPWF.TEST.ECHO=" + EchoHandler.class.getName() + "\n");
		out.close();
		// The responder is shut down in the finally block, so it stops even when the assertion
		// fails.
		BusResponder responder = new BusResponder(new String[] { "-b", config.getPath() });
		try {
			assertEquals("<Answer topic=\"EPWF.TEST.ECHO\"><Ping/></Answer>",
					new EPWFBusConnector().sendMessage("<Ping/>", "EPWF.TEST.ECHO", 5, "DATA"));
		} finally {
			responder.shutdown();
		}
	}

	@Test
	public void noReplyIsATimeOut() {
		try {
			// No responder is registered for this topic, so only the time-out path can end the
			// call.
			new EPWFBusConnector().sendMessage("<Ping/>", "EPWF.TEST.NOBODY", 1, "DATA");
			fail("no reply must fail");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Timeout ocurred while connecting to topic: EPWF.TEST.NOBODY"));
		}
	}
}
