// Stand-in for the SOAP client of the account system's payment posting service (DVAR): answers the request's document in process; a request without the account or the amount is refused.
package com.minozo.dvar.acctlookup;

import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceResponse;
import com.minozo.stubs.XmlReply;

public class DVARCustomerPaymentWSSoapBindingStub extends org.apache.axis.client.Stub implements DVARCustomerPaymentWS_PortType {

	private static final String NAMESPACE = "http://DVAR.centurylink.com/DVAR.xsd";

	public DVARCustomerPaymentWSSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/**
	 * The response document (in the service's namespace) to the request's document, with a success status (S, DVAR-0000);
	 * one whose customer account has no ID or whose payment has no amount is refused (F, DVAR-0001).
	 */
	public DvarWebServiceResponse invokeWebService(DvarWebServiceRequest request) throws RemoteException {
		String detail = request.getServiceDetail();
		boolean complete = has(detail, "CustomerPosseses", "ID") && has(detail, "Amount", "Amount");
		DvarWebServiceResponse answer = new DvarWebServiceResponse();
		answer.setResponse(XmlReply.reply(detail, NAMESPACE, false,
				"MessageStatus/TransactionStatus", complete ? "S" : "F",
				"MessageStatus/ErrorCode", complete ? "DVAR-0000" : "DVAR-0001",
				"MessageStatus/ErrorMessage", complete ? request.getServiceName() + " done" : "No customer account or payment amount"));
		return answer;
	}

	/** Whether an element named parent in the document holds an element named child with text. */
	private static boolean has(String document, String parent, String child) throws RemoteException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList parents = factory.newDocumentBuilder().parse(new InputSource(new StringReader(document)))
					.getElementsByTagNameNS("*", parent);
			for (int i = 0; i < parents.getLength(); i++) {
				for (Node n = parents.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && child.equals(n.getLocalName()) && n.getTextContent().trim().length() > 0) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			throw new RemoteException("The request is no XML document: " + e.getMessage(), e);
		}
	}
}
