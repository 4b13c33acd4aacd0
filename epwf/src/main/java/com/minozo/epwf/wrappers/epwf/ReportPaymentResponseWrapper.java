/*
 * Typed wrapper over a report payment response document: a new empty one with its root element, a
 * given document, or parsed text. getResponseDocument casts the wrapped bean back to its type, and
 * getResponse reads the root from it.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

public class ReportPaymentResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	 
	public ReportPaymentResponseWrapper() {
		super(ReportPaymentResponseDocument.Factory.newInstance());
		// Adding the root here means getResponse returns a non-null element on a fresh wrapper.
		getResponseDocument().addNewReportPaymentResponse();
	}
 
	public ReportPaymentResponseWrapper(ReportPaymentResponseDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Throws XmlException when the text cannot be parsed as this document type.
	 */
	public ReportPaymentResponseWrapper(String respXml) throws XmlException {
		this(ReportPaymentResponseDocument.Factory.parse(respXml));
	}
	public ReportPaymentResponseDocument getResponseDocument() {
		// The cast holds because each constructor hands the superclass a document of this type.
		return (ReportPaymentResponseDocument)getXmlBean();
	}
	/**
	 * Unlike the request wrappers, this does not create the element, so a parsed document without
	 * it yields null here.
	 */
	public ReportPaymentResponseDocument.ReportPaymentResponse getResponse() {
		return getResponseDocument().getReportPaymentResponse();
	}
}
