/*
 * Wraps an XMLBeans response document for the multiple inquiry, whose root type is
 * MultipleAcctInqResponseDocument, with typed get and set access to its response status and
 * response data sections. The no-argument constructor creates the root response element, while a
 * bean or XML text passed in is used as it stands.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.ResponseStatusDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class XcashMultipleInquiryResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashMultipleInquiryResponseWrapper.class);
	
	public XcashMultipleInquiryResponseWrapper() {
		super(MultipleAcctInqResponseDocument.Factory.newInstance());
		getResponseDocument().addNewMultipleAcctInqResponse();
     }
	
	public XcashMultipleInquiryResponseWrapper(MultipleAcctInqResponseDocument xmlBean) {
		super(xmlBean);
     }
				
	public XcashMultipleInquiryResponseWrapper(String respXml) throws XmlException {
		// Throws XmlException when the text cannot be parsed; there is no schema check.
		this(MultipleAcctInqResponseDocument.Factory.parse(respXml));
    }
	
	public MultipleAcctInqResponseDocument getResponseDocument() {
		return (MultipleAcctInqResponseDocument)getXmlBean();
	}
	
	public MultipleAcctInqResponseDocument.MultipleAcctInqResponse getResponse() {
 		// A missing root element is not created here, so the status and data accessors rely on a
 		// document that has one, as the no-argument constructor provides.
 		return getResponseDocument().getMultipleAcctInqResponse();
	}
	
    public ResponseStatusDocument.ResponseStatus getResponseStatus() {
    	return getResponse().getResponseStatus();
    }
    
    public void setResponseStatus(ResponseStatusDocument.ResponseStatus xmlBean) {
    	getResponse().setResponseStatus(xmlBean);
    }
    
    public MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData getResponseData() {
    	return getResponse().getResponseData();
    }
    
    public void setResponseData(MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData xmlBean) {
    	getResponse().setResponseData(xmlBean);
    }
    
}
