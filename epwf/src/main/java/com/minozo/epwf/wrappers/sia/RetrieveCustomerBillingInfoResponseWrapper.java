/*
 * Gives typed access to a customer billing info response document held by XmlBeanWrapper, exposing
 * only the document and its root element.
 */
package com.minozo.epwf.wrappers.sia;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps a CustomerBillingInfoResponseDocument. Only the no-argument constructor guarantees a root
 * element. For a document passed in or parsed without one, getResponse() returns null.
 */
public class RetrieveCustomerBillingInfoResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;

	public RetrieveCustomerBillingInfoResponseWrapper() {
		super(CustomerBillingInfoResponseDocument.Factory.newInstance());
		// Lets a new wrapper be filled in through getResponse() without a null check.
		getResponseDocument().addNewCustomerBillingInfoResponse();
	}

	public RetrieveCustomerBillingInfoResponseWrapper(CustomerBillingInfoResponseDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Invalid XML throws XmlException from parse before any wrapper is built.
	 */
	public RetrieveCustomerBillingInfoResponseWrapper(String respXml) throws XmlException {
		this(CustomerBillingInfoResponseDocument.Factory.parse(respXml));
	}

	/**
	 * The cast holds because every constructor stores this document type.
	 */
	public CustomerBillingInfoResponseDocument getResponseDocument() {
		return (CustomerBillingInfoResponseDocument)getXmlBean();
	}

	
	public CustomerBillingInfoResponseDocument.CustomerBillingInfoResponse getResponse() {
		return getResponseDocument().getCustomerBillingInfoResponse();
	}
	
}
