/*
 * Wraps an XmlBeans report-payment request document; the only content it shows is the
 * RAPRequestInfo block of one ReportPaymentRequest element. getRequest() adds that element when it
 * is missing, so both RAP accessors work on a live node. The wrapper can start empty, wrap a bean,
 * or parse text. validate() keeps the comma-joined schema errors for
 * getRequestWrapperErrorMessage().
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class ReportPaymentRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ReportPaymentRequestWrapper.class);
	/**
	 * Joined messages from the last failed validation. It is null before any failure and left as
	 * it is after a pass.
	 */
	private String requestWrapperErrorMessage = null;
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}
	 
	public ReportPaymentRequestWrapper() {
		super(ReportPaymentRequestDocument.Factory.newInstance());
		getRequestDocument().addNewReportPaymentRequest();
	}
	public ReportPaymentRequestWrapper(ReportPaymentRequestDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Throws XmlException when the text is not well-formed.
	 */
	public ReportPaymentRequestWrapper(String reqXml) throws XmlException {
		this(ReportPaymentRequestDocument.Factory.parse(reqXml));
	}
	public ReportPaymentRequestDocument getRequestDocument() {
		return (ReportPaymentRequestDocument)getXmlBean();
	}
	public ReportPaymentRequestDocument.ReportPaymentRequest getRequest() {
		if (getRequestDocument().getReportPaymentRequest() == null) {
			getRequestDocument().addNewReportPaymentRequest();
		}
		return getRequestDocument().getReportPaymentRequest();
	}
	/**
	 * Logs each collected XmlError and joins the messages with commas ("a" and "b" become "a,b").
	 * Returns false in that case and true otherwise.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		if (!getRequestDocument().validate(xmlOptions)) {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < errorList.size(); i++) {
	        	XmlError error = errorList.get(i);
	        	logger.info("EPWFReportPaymentRequestWrapper Validation Error["+i+"]="+error.getMessage());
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
	
	public void setRAPRequestInfo( ReportPaymentRequestDocument.ReportPaymentRequest.RAPRequestInfo rapRequestInfo){
		getRequest().setRAPRequestInfo( rapRequestInfo);
	}
	/**
	 * Null when the request has no RAPRequestInfo, though getRequest() itself never returns null.
	 */
	public ReportPaymentRequestDocument.ReportPaymentRequest.RAPRequestInfo getRAPRequestInfo(){
		return getRequest().getRAPRequestInfo();
	}
	
}
