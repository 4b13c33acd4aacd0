/*
 * Wraps an XmlBeans submit-payment request document and reads four parts of one
 * SubmitPaymentRequest element: header info, payment, session detail and payment instrument
 * details. getRequest() adds that element when it is missing, so each getter reaches a live node
 * and returns null only for an absent child. The wrapper can start empty, wrap a bean, or parse
 * text. validate() stores the joined schema errors, and the wrapper offers no setters for these
 * parts.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class SubmitPaymentRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger =LogFactory.getLog(SubmitPaymentRequestWrapper.class);
	/**
	 * Comma-joined messages from the last failed validate(). It is null before any failure and
	 * unchanged by a pass.
	 */
	private String requestWrapperErrorMessage = null;
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}
	 
	public SubmitPaymentRequestWrapper() {
		super(SubmitPaymentRequestDocument.Factory.newInstance());
		getRequestDocument().addNewSubmitPaymentRequest();
	}
	public SubmitPaymentRequestWrapper(SubmitPaymentRequestDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Throws XmlException on malformed XML; schema checks happen only in validate().
	 */
	public SubmitPaymentRequestWrapper(String reqXml) throws XmlException {
		this(SubmitPaymentRequestDocument.Factory.parse(reqXml));
	}
	public SubmitPaymentRequestDocument getRequestDocument() {
		return (SubmitPaymentRequestDocument)getXmlBean();
	}
	 
	/**
	 * Creates the element on first access, so it never returns null and a read may add it to the
	 * document.
	 */
	public SubmitPaymentRequestDocument.SubmitPaymentRequest getRequest() {
		if (getRequestDocument().getSubmitPaymentRequest() == null) {
			getRequestDocument().addNewSubmitPaymentRequest();
		}
		return getRequestDocument().getSubmitPaymentRequest();
	}
	
	/**
	 * Logs each listener-collected XmlError and joins the messages with commas, so "a" and "b"
	 * become "a,b". Returns false then and true otherwise.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		if (!getRequestDocument().validate(xmlOptions)) {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < errorList.size(); i++) {
	        	XmlError error = errorList.get(i);
	        	logger.info("EPWFSubmitPaymentRequestWrapper Validation Error["+i+"]="+error.getMessage());
	        	if (sb.length() > 0) {
	        		sb.append(",");
	        	}
	        	sb.append(error.getMessage());
	        }
	        requestWrapperErrorMessage = sb.toString();
			return false;
		}
		return true;
	}
	
	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getRequest().getEPWFHeaderInfo();
	}

	public PaymentDocument.Payment getPayment() {
		 return getRequest().getPayment();
	}

	/**
	 * Reads the single SessionDetail element despite the plural name.
	 */
	public SessionDetailDocument.SessionDetail getSessionDetails() {
		return getRequest().getSessionDetail();
	}

	/**
	 * Returns the live child element or null; changes to it write into the request.
	 */
	public SubmitPaymentRequestDocument.SubmitPaymentRequest.PaymentInstrumentDetails getPaymentInstrumentDetails() {
		 return getRequest().getPaymentInstrumentDetails();
	}
}
