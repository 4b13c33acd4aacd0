/*
 * Wraps an XmlBeans ProcessCustomerPaymentAllocationsResponse document, built empty or parsed from
 * text, and exposes read-only accessors for its status, record counts and timing values. Each
 * getter reads through getResponse(), which, unlike the request wrappers, never creates the root
 * element. The status and timing getters return null when their parent MessageStatus or
 * ARTISInformation element is absent, while the record counts come straight from the root element.
 */
package com.minozo.epwf.wrappers.sia.cpal;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsResponseDocument;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsResponseDocument.ProcessCustomerPaymentAllocationsResponse;

import java.math.BigInteger;

import org.apache.xmlbeans.XmlException;

public class ProcessCustomerPaymentAllocationsResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds the root element so the getters have a response element to read from on a freshly built
	 * wrapper.
	 */
	public ProcessCustomerPaymentAllocationsResponseWrapper() {
		super(ProcessCustomerPaymentAllocationsResponseDocument.Factory.newInstance());
		getResponseDocument().addNewProcessCustomerPaymentAllocationsResponse();
	}

	public ProcessCustomerPaymentAllocationsResponseWrapper(ProcessCustomerPaymentAllocationsResponseDocument xmlBean) {
		super(xmlBean);
	}

	public ProcessCustomerPaymentAllocationsResponseWrapper(String respXml) throws XmlException {
		this(ProcessCustomerPaymentAllocationsResponseDocument.Factory.parse(respXml));
	}

	public ProcessCustomerPaymentAllocationsResponseDocument getResponseDocument() {
		return (ProcessCustomerPaymentAllocationsResponseDocument)getXmlBean();
	}

	
	/**
	 * Does not add a missing root element, so for a parsed document without one this returns null
	 * and the getters below would throw NullPointerException.
	 */
	public ProcessCustomerPaymentAllocationsResponse getResponse() {
		return getResponseDocument().getProcessCustomerPaymentAllocationsResponse();
	}
	
	/**
	 * Null means either no MessageStatus element or no error code inside it; the two cases are not
	 * told apart.
	 */
	public String getErrorCode() {
		if (getResponse().getMessageStatus()!=null)
			return getResponse().getMessageStatus().getErrorCode();
		return null;
	}

	public String getErrorMessage() {
		if (getResponse().getMessageStatus()!=null)
			return getResponse().getMessageStatus().getErrorMessage();
		return null;
		
	}

	public String getErrorStatus() {
		if (getResponse().getMessageStatus()!=null)
			return getResponse().getMessageStatus().getErrorStatus();
		return null;
	}

	/**
	 * Read directly from the root element with no null guard on a parent.
	 */
	public BigInteger getTotalRecordCount() {
		return getResponse().getTotalRecordCount();
	}

	public BigInteger getRecordCount() {
		return getResponse().getRecordCount();
	}

	/**
	 * Returns null when ARTISInformation is absent, otherwise that element's total time value.
	 */
	public BigInteger getTotalTime() {
		if (getResponse().getARTISInformation()!=null)
			return getResponse().getARTISInformation().getTotalTime();
		return null;
	}

	public BigInteger getOverHeadTime() {
		if (getResponse().getARTISInformation()!=null)
			return getResponse().getARTISInformation().getOverheadTime();
		return null;
	}
	
}
