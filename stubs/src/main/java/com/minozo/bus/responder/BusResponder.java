// Stand-in for the message bus library's responder: answers the topics of its config file through the server's event handlers.
package com.minozo.bus.responder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

import com.minozo.bus.Bus;
import com.minozo.bus.BusMessage;
import com.minozo.bus.BusMessageException;

/**
 * Takes the arguments "-b <config file>". The config file is a properties file: each key is a
 * topic, each value the class of the event handler (a class with
 * handleEventMessage(String, XmlObject, Map)) that answers the messages sent to that topic. The
 * reply carries the handler's answer in its DATA field and the request's CRID.
 */
public class BusResponder {

	private static final Log logger = LogFactory.getLog(BusResponder.class);
	private final List<String> topics = new ArrayList<String>();

	public BusResponder(String[] args) {
		String configFile = null;
		for (int i = 0; args != null && i + 1 < args.length; i++) {
			if ("-b".equals(args[i])) {
				configFile = args[i + 1];
			}
		}
		if (configFile == null || !new java.io.File(configFile).isFile()) {
			logger.warn("No responder config file " + configFile + ": no topic is answered");
			return;
		}
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(configFile)) {
			config.load(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the responder config file " + configFile, e);
		}
		for (String topic : config.stringPropertyNames()) {
			String handlerClass = config.getProperty(topic).trim();
			Bus.respond(topic, message -> reply(topic, handlerClass, message));
			topics.add(topic);
			logger.info("Bus responder answers topic " + topic + " with " + handlerClass);
		}
	}

	private static BusMessage reply(String topic, String handlerClass, BusMessage request) {
		try {
			String data = request.getString("DATA");
			Object handler = Class.forName(handlerClass).getDeclaredConstructor().newInstance();
			Method handle = null;
			for (Method m : handler.getClass().getMethods()) {
				if (m.getName().equals("handleEventMessage") && m.getParameterCount() == 3) {
					handle = m;
				}
			}
			if (handle == null) {
				throw new IllegalStateException(handlerClass + " has no handleEventMessage");
			}
			Map<String, String> metaInfo = new HashMap<String, String>();
			metaInfo.put("Topic", topic);
			BusMessage reply = new BusMessage();
			reply.setTopic(topic);
			try {
				String crid = request.getString("CRID");
				metaInfo.put("CRID", crid);
				reply.setString("CRID", crid);
			} catch (BusMessageException noCrid) {
				// the request carries no CRID
			}
			reply.setString("DATA", (String) handle.invoke(handler, data, XmlObject.Factory.parse(data), metaInfo));
			return reply;
		} catch (Exception e) {
			logger.error("Bus responder could not answer a message to topic " + topic, e);
			return null;
		}
	}

	public void shutdown() {
		for (String topic : topics) {
			Bus.stopResponding(topic);
		}
		topics.clear();
	}
}
