// Stand-in helper for the outside systems' SOAP clients: builds an XML reply from an XML request.
package com.minozo.stubs;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The reply to a request whose root is XRequest (or X) is XResponse in the given namespace, or
 * the request's when none is given. It carries the request's elements back when asked, then the given status elements (name,
 * value pairs; a name A/B is element B inside A), qualified as the request's elements are.
 */
public final class XmlReply {

	private XmlReply() {
	}

	public static String reply(String requestXml, String namespace, boolean carryBack, String... status) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(new InputSource(new StringReader(requestXml)));
			Element root = request.getDocumentElement();
			String name = root.getLocalName().endsWith("Request")
					? root.getLocalName().substring(0, root.getLocalName().length() - "Request".length()) + "Response"
					: root.getLocalName() + "Response";
			String prefix = root.getPrefix() == null ? "" : root.getPrefix() + ":";
			String ns = namespace == null ? root.getNamespaceURI() : namespace;
			String childNs = ns;
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					childNs = n.getNamespaceURI() == null ? null : ns;
					break;
				}
			}
			Document reply = factory.newDocumentBuilder().newDocument();
			Element answer = reply.createElementNS(ns, (ns == null ? "" : prefix) + name);
			reply.appendChild(answer);
			for (Node n = root.getFirstChild(); carryBack && n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					answer.appendChild(reply.importNode(n, true));
				}
			}
			for (int i = 0; i + 1 < status.length; i += 2) {
				Element parent = answer;
				for (String part : status[i].split("/")) {
					Element e = null;
					for (Node n = parent.getLastChild(); n != null && e == null; n = n.getPreviousSibling()) {
						if (n instanceof Element && part.equals(n.getLocalName()) && n.getFirstChild() instanceof Element) {
							e = (Element) n;
						}
					}
					if (e == null) {
						e = reply.createElementNS(childNs, (childNs == null ? "" : prefix) + part);
						parent.appendChild(e);
					}
					parent = e;
				}
				parent.setTextContent(status[i + 1]);
			}
			StringWriter text = new StringWriter();
			javax.xml.transform.Transformer out = TransformerFactory.newInstance().newTransformer();
			out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			out.transform(new DOMSource(reply), new StreamResult(text));
			return text.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("The request is no XML document: " + e.getMessage(), e);
		}
	}
}
