/*
 * Wraps an XmlBeans refund-payment response document, exposing its header info, transaction
 * status, payment and error list through one RefundPaymentResponse element. getResponse() creates
 * that element when it is absent, so each accessor works on a live node of the wrapped document.
 * The wrapper can start empty, wrap an existing bean, or parse XML text. validate() records schema
 * errors in responceWrapperErrorMessage, which getRequestWrapperErrorMessage() reads back.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class RefundPaymentResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	/**
	 * Comma-joined messages from the last failed validate(). It is null until one fails and is not
	 * cleared by a later pass.
	 */
	private String responceWrapperErrorMessage = null;
	public String getRequestWrapperErrorMessage() {
		return responceWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		responceWrapperErrorMessage = errorMessage;
	}
	private static Log logger = LogFactory.getLog(RefundPaymentResponseWrapper.class);
	public RefundPaymentResponseWrapper() {
		super(RefundPaymentResponseDocument.Factory.newInstance());
		getResponseDocument().addNewRefundPaymentResponse();
	}
 
	public RefundPaymentResponseWrapper(RefundPaymentResponseDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Throws XmlException on malformed text; there is no schema check until validate().
	 */
	public RefundPaymentResponseWrapper(String respXml) throws XmlException {
		this(RefundPaymentResponseDocument.Factory.parse(respXml));
	}
	public RefundPaymentResponseDocument getResponseDocument() {
		return (RefundPaymentResponseDocument)getXmlBean();
	}
	/**
	 * Adds the element on first access if it is missing, so callers never get null and a read can
	 * change the document.
	 */
	public RefundPaymentResponseDocument.RefundPaymentResponse getResponse() {
		if (getResponseDocument().getRefundPaymentResponse() == null) {
			getResponseDocument().addNewRefundPaymentResponse();
		}
		return getResponseDocument().getRefundPaymentResponse();
	}
	/**
	 * Collects XmlError entries through the listener, logs each one and joins their messages with
	 * commas, so "a" and "b" become "a,b". Returns false on failure and true otherwise.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		if (!getResponseDocument().validate(xmlOptions)) {
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < errorList.size(); i++) {
	        	XmlError error = errorList.get(i);
	        	logger.info("RefundPaymentResponseWrapper Validation Error["+i+"]="+error.getMessage());
	        	if (sb.length() > 0) {
	        		sb.append(",");
	        	}
	        	sb.append(error.getMessage());
	        }
	        responceWrapperErrorMessage = sb.toString();
			return false;
		}
		return true;
	}

	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getResponse().getEPWFHeaderInfo();
		 
	}

	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
	  getResponse().setEPWFHeaderInfo(header);
	}

	/**
	 * Turns the stored status into text through WrapperHelper, then back into an Enum with
	 * forString; empty text gives null.
	 */
	public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus() {
		if ( getResponse().getTransactionStatus()!=null) {
            String s= MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().getTransactionStatus()));
            if(!s.equals("")) return TransactionStatusDocument.TransactionStatus.Enum.forString(s);
        }
		return null;
	}

	public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
		getResponse().setTransactionStatus( transactionStatus);
	}

	public PaymentDocument.Payment getPayment() {
		return getResponse().getPayment() ;
		 
	}

	public void setPayment( PaymentDocument.Payment payment) {
	   getResponse().setPayment( payment);
	}

	/**
	 * XmlBeans returns a list backed by the document, so edits to it change the response.
	 */
	public List<ErrorListDocument.ErrorList> getErrorList() {
		return  getResponse().getErrorListList();
		 
	}

	/**
	 * Replaces every existing ErrorList entry with the given array.
	 */
	public void setErrorList( ErrorListDocument.ErrorList[] errorList) {
		getResponse().setErrorListArray( errorList); 
	}
}
