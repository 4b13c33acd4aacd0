/*
 * Wraps an XmlBeans direct payment request document so callers can build, parse and schema-check
 * it through typed accessors. The request element and its Payment and PaymentInstrumentDetails
 * children are created on first read when absent, so those getters never return null. The setters
 * pass straight to the request element. On failure, validate leaves a comma-joined error text in
 * requestWrapperErrorMessage for the caller to read afterwards.
 */
package com.minozo.epwf.wrappers.epwf.directpayment;

import com.minozo.epwf.xmlSchema.DirectPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class DirectPaymentRequestWrapper extends XmlBeanWrapper{
	

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(DirectPaymentRequestWrapper.class);
	
	/**
	 * Only validate, when the document fails, and the setter write this. A passing validate leaves
	 * any earlier message in place.
	 */
	private String requestWrapperErrorMessage = null;
		
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}
	
	/**
	 * Constructs a DirectPaymentRequestWrapper from a DirectPaymentRequestDocument.
	 */
	public DirectPaymentRequestWrapper(DirectPaymentRequestDocument xmlBean) {
        super(xmlBean);
    }
	/**
	 * Constructs a empty DirectPaymentRequestWrapper
	 */
	public DirectPaymentRequestWrapper() {
		super(DirectPaymentRequestDocument.Factory.newInstance());
		// Adds the request element at once, so the new document already has its root child before
		// any accessor runs.
		getRequestDocument().addNewDirectPaymentRequest();
	}

	/**
	 * Constructs a DirectPaymentRequestWrapper from a String containing xml
	 */
	public DirectPaymentRequestWrapper(String reqXml) throws XmlException {
		// XmlException from the parse reaches the caller when XmlBeans cannot read the text as
		// this document.
		this(DirectPaymentRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * Returns the document element wrapped by this wrapper.
	 */
	public DirectPaymentRequestDocument getRequestDocument() {
		return (DirectPaymentRequestDocument) getXmlBean();
	}

	/**
	 * Returns the request element wrapped by this wrapper.
	 */
	public DirectPaymentRequestDocument.DirectPaymentRequest getRequest() {
		// Creates the request element if it is missing, so every accessor below works on a
		// document that was parsed without it.
		if (getRequestDocument().getDirectPaymentRequest() == null) {
			getRequestDocument().addNewDirectPaymentRequest();
		}
		return getRequestDocument().getDirectPaymentRequest();
	}

	
    /**
     * Validate XML against schema, output all validation errors
     */
    @Override
	public boolean validate() {
        XmlOptions xmlOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>(); 
        // With the listener set, XmlBeans adds each validation problem to errorList instead of
        // only returning false.
        xmlOptions.setErrorListener(errorList);

        if (getRequestDocument().validate(xmlOptions) == false) {
        	StringBuffer sb = new StringBuffer();
            for (int i=0; i < errorList.size(); i++) {
            	XmlError error = errorList.get(i);
				logger.info("EPWFDirectPaymentRequestWrapper Validation Error[" + i + "]=" + error.getMessage());            
				System.out.println("EPWFDirectPaymentRequestWrapper Validation Error[" + i + "]=" + error.getMessage());
				//log the validation error
            	if (sb.length() > 0) {
            		// A comma goes before every message but the first, so errors "A" and "B"
            		// become "A,B" with no spaces.
            		sb.append(",");
            	}
            	sb.append(error.getMessage());
            }
            requestWrapperErrorMessage = sb.toString();
            return false;
        }
        else 
        	return true;
	}
	
	// ------------------------------------------------------------------------
	// Request methods
	// ------------------------------------------------------------------------

    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
    	return getRequest().getEPWFHeaderInfo();
    }

    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo epwfHeaderInfo) {
    	getRequest().setEPWFHeaderInfo(epwfHeaderInfo);
    }
        
    public PaymentDocument.Payment getPayment() {
    	// This uses the same lazy creation as getRequest. getEPWFHeaderInfo has no such step and
    	// returns null when the header is absent.
    	if (getRequest().getPayment() == null) {
    		getRequest().addNewPayment();
    	}
    	return getRequest().getPayment();
    }
    
    public void setPayment(PaymentDocument.Payment p) {
    	getRequest().setPayment(p);
    }
    
    public DirectPaymentRequestDocument.DirectPaymentRequest.PaymentInstrumentDetails getPaymentInstrumentDetails() {
    	if (getRequest().getPaymentInstrumentDetails() == null) {
    		getRequest().addNewPaymentInstrumentDetails();
    	}
    	return getRequest().getPaymentInstrumentDetails();
    }
    
    public void setPaymentInstrumentDetails(DirectPaymentRequestDocument.DirectPaymentRequest.PaymentInstrumentDetails pid) {
    	getRequest().setPaymentInstrumentDetails(pid);
    }

}
