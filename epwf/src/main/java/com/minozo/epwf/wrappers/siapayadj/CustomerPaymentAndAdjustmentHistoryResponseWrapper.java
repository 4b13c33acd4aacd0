/*
 * Wraps an XmlBeans customer payment and adjustment history response document, either created
 * empty with its response element or parsed from reply text. getResponse reads the element without
 * creating it, so on a parsed document that lacks it the result is null.
 */
package com.minozo.epwf.wrappers.siapayadj;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryResponseDocument;

import org.apache.xmlbeans.XmlException;

public class CustomerPaymentAndAdjustmentHistoryResponseWrapper extends
		XmlBeanWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds the response element right away so getResponse returns it for a freshly built reply.
	 */
	public CustomerPaymentAndAdjustmentHistoryResponseWrapper() {
		super(
				CustomerPaymentAndAdjustmentHistoryResponseDocument.Factory
						.newInstance());
		this
				.getResponseDocument()
				.addNewCustomerPaymentAndAdjustmentHistoryResponse();
	}

	public CustomerPaymentAndAdjustmentHistoryResponseWrapper(
			CustomerPaymentAndAdjustmentHistoryResponseDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Parse failures in the reply text propagate as XmlException.
	 */
	public CustomerPaymentAndAdjustmentHistoryResponseWrapper(String respXml)
			throws XmlException {
		this(CustomerPaymentAndAdjustmentHistoryResponseDocument.Factory
				.parse(respXml));
	}

	public CustomerPaymentAndAdjustmentHistoryResponseDocument getResponseDocument() {
		return (CustomerPaymentAndAdjustmentHistoryResponseDocument) this
				.getXmlBean();
	}

	public CustomerPaymentAndAdjustmentHistoryResponseDocument.CustomerPaymentAndAdjustmentHistoryResponse getResponse() {
		return this.getResponseDocument()
				.getCustomerPaymentAndAdjustmentHistoryResponse();
	}
}
