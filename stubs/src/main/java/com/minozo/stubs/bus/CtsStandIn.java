// Stand-in for CTS (the tax calculation service) on the bus (not the system): answers a tax request for a transaction in a tax area with return code 0000, the transaction as given and no tax details.
package com.minozo.stubs.bus;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** CTS's messages are bare (no namespace) and their schema is the server's own, so the request is read as XML alone. */
public class CtsStandIn extends BusStandIn {

	private static final String[] TRANSACTION = { "TransactionId", "TransactionDate", "TransactionAmt", "TransactionQty" };

	protected String answer(String root, String request) throws Exception {
		if (!"TaxRequestItems".equals(root)) {
			return null;
		}
		DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
		parser.setNamespaceAware(true);
		Document in = parser.newDocumentBuilder().parse(new InputSource(new StringReader(request)));
		boolean taxable = text(in, "TransactionId") != null && text(in, "TaxAreaInfo") != null;
		StringBuilder reply = new StringBuilder("<TaxResponseItems><TaxResponse><TransactionInfo>");
		for (String name : TRANSACTION) {
			String value = text(in, name);
			if (value != null) {
				reply.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
			}
		}
		reply.append("</TransactionInfo><AuditInfo><ReturnCode>").append(taxable ? "0000" : "0001").append("</ReturnCode></AuditInfo>");
		reply.append("<TransactionResponse><TaxDetailCount>0</TaxDetailCount>");
		if (!taxable) {
			reply.append("<TaxErrorInfo><TaxErrorDetail><TaxErrorCode>0001</TaxErrorCode>"
					+ "<TaxErrorDesc>A transaction id and a tax area are required</TaxErrorDesc></TaxErrorDetail></TaxErrorInfo>");
		}
		return reply.append("</TransactionResponse></TaxResponse></TaxResponseItems>").toString();
	}

	/** The text of the request's first element of that name; null when it has none. */
	private static String text(Document request, String name) {
		NodeList found = request.getElementsByTagNameNS("*", name);
		return found.getLength() == 0 ? null : ((Element) found.item(0)).getTextContent().trim();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;");
	}
}
