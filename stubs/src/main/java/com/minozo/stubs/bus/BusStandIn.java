// Base of the outside bus systems' stand-ins (not the systems): the bus responder hands one the text of a request sent to a topic of its system, it answers with the reply's text.
package com.minozo.stubs.bus;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public abstract class BusStandIn {

	protected final Log logger = LogFactory.getLog(getClass());
	static final String BIM = "http://www.minozo.com/XMLSchema/BIM";
	private static final Pattern ROOT = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)[\\s/>]");

	/** Called by com.minozo.bus.responder.BusResponder for each message to a topic that names this class. */
	public String handleEventMessage(String request, XmlObject xml, Map<String, String> metaInfo) throws Exception {
		String root = rootName(request);
		String reply = answer(root, request);
		if (reply == null) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " takes no " + root + " (topic " + metaInfo.get("Topic") + "): "
					+ request.substring(0, Math.min(200, request.length())));
		}
		logger.info(getClass().getSimpleName() + " answers " + root + " on topic " + metaInfo.get("Topic"));
		return reply;
	}

	/** The reply's text to a request whose root element is root; null for a request this system does not take. */
	protected abstract String answer(String root, String request) throws Exception;

	/** The local name of the request's root element. */
	static String rootName(String xml) {
		Matcher m = ROOT.matcher(xml.replaceAll("(?s)<\\?.*?\\?>|<!--.*?-->", ""));
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The request with its root in the namespace when the caller sent it without one, and with the prefix qb
	 * declared for the BIM namespace when the caller writes it undeclared (the callers' forms of the requests).
	 */
	static String inNamespace(String xml, String namespace) {
		String text = xml.replaceAll("(?s)<\\?.*?\\?>", "").trim();
		String start = text.substring(0, text.indexOf('>'));
		String declarations = "";
		if (!start.contains(" xmlns=") && !start.matches("(?s)<[\\w.-]+:.*")) {
			declarations += " xmlns=\"" + namespace + "\"";
		}
		if (text.contains("<qb:") && !start.contains("xmlns:qb=")) {
			declarations += " xmlns:qb=\"" + BIM + "\"";
		}
		return text.replaceFirst("^(<[\\w.:-]+)", "$1" + Matcher.quoteReplacement(declarations));
	}

	/** The reply without namespaces and prefixes, the bare form that some systems answer in. */
	static String bare(XmlObject reply) {
		return reply.xmlText().replaceAll(" xmlns(:[\\w.-]+)?=\"[^\"]*\"", "").replaceAll("<(/?)[\\w.-]+:", "<$1");
	}

	/** The billing account id of a telephone number's parts: NPA, NXX, line, customer code and suffix. */
	static String accountId(String npa, String nxx, String line, String customerCode, String suffix) {
		StringBuilder id = new StringBuilder();
		for (String part : new String[] { npa, nxx, line, customerCode, suffix }) {
			id.append(part == null ? "" : part);
		}
		return id.toString();
	}
}
