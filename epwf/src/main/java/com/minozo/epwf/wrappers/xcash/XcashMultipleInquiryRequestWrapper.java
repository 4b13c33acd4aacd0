/*
 * Wraps an XMLBeans multiple inquiry request document. Apart from validation, its only field
 * accessors are the getter and setter for the CRIS inquiry element. A wrapper is made empty, from
 * a bean, or from XML text, and getRequest creates the root element whenever it is missing.
 * validate performs a schema check and saves the joined error messages for
 * getRequestWrapperErrorMessage.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleInqRequestDocument;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XcashMultipleInquiryRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashMultipleInquiryRequestWrapper.class);
	
	/**
	 * Keeps the errors from the last failed validate; a later successful validate leaves them
	 * unchanged.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage =  errorMessage;
	}

	public XcashMultipleInquiryRequestWrapper() {
		super(MultipleInqRequestDocument.Factory.newInstance());
		// Adds the root straight away so that setCRISInqRequest on a new wrapper has an element to
		// write into.
		getRequestDocument().addNewMultipleInqRequest();
    }
	
	public XcashMultipleInquiryRequestWrapper(MultipleInqRequestDocument xmlBean) {
		super(xmlBean);
    }
		
	public XcashMultipleInquiryRequestWrapper(String reqXml) throws XmlException {
		// Throws XmlException for text that cannot be parsed; schema checks happen only in
		// validate.
		this(MultipleInqRequestDocument.Factory.parse(reqXml));
	}
	
	public MultipleInqRequestDocument getRequestDocument() {
		return (MultipleInqRequestDocument)getXmlBean();
	}
	
	/**
	 * Guarantees a non-null result by adding the root element to a document that lacks it, for
	 * example a bean passed to the second constructor.
	 */
	public MultipleInqRequestDocument.MultipleInqRequest getRequest() {
		if (getRequestDocument().getMultipleInqRequest() == null)
			getRequestDocument().addNewMultipleInqRequest();
 		return getRequestDocument().getMultipleInqRequest();
	}
	
    public boolean validate()
    {
    	XmlOptions validationOptions = new XmlOptions();
    	ArrayList validationErrors = new ArrayList();
    	// One XmlError is added to this list for each schema problem that the validate call finds.
    	validationOptions.setErrorListener(validationErrors);
    	
    	if (getRequestDocument().validate(validationOptions) == false) {
    		StringBuffer errorsBuf = new StringBuffer();
    		for (int i=0; i < validationErrors.size(); i++)
    		{
    			XmlError xmlErr = (XmlError)validationErrors.get(i);
    			logger.info("XMultipleInquiryRequestWrapper Validation Error[" + i + "]=" + 
    					xmlErr.getMessage());
    			// The messages are comma-joined without spaces, so two errors a and b give "a,b".
    			if (errorsBuf.length() > 0)
    				errorsBuf.append(",");
    			errorsBuf.append(xmlErr.getMessage());
    		}
    		requestWrapperErrorMessage = errorsBuf.toString();
    		return false;
    	}
    	return true;
    }
    
    public CRISInqRequestDocument.CRISInqRequest getCRISInqRequest() {
    	return getRequest().getCRISInqRequest();
    }
    public void setCRISInqRequest(com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument.CRISInqRequest crisReq) {
    	getRequest().setCRISInqRequest(crisReq);
    }
      	
}
