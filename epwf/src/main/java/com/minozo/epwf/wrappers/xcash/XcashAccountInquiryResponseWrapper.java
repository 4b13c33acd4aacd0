/*
 * Wraps an XMLBeans account data inquiry response document with typed get and set access to its
 * response status and response data sections. The no-argument constructor creates the root
 * response element, while the other two constructors take an existing bean or parse XML text as it
 * stands.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.AccountDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.ResponseStatusDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class XcashAccountInquiryResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashAccountInquiryResponseWrapper.class);
	
	public XcashAccountInquiryResponseWrapper() {
		super(AccountDataInqResponseDocument.Factory.newInstance());
		getResponseDocument().addNewAccountDataInqResponse();
     }
	
	public XcashAccountInquiryResponseWrapper(AccountDataInqResponseDocument xmlBean) {
		super(xmlBean);
     }
				
	public XcashAccountInquiryResponseWrapper(String respXml) throws XmlException {
		// Throws XmlException when the text cannot be parsed; the schema is not checked here.
		this(AccountDataInqResponseDocument.Factory.parse(respXml));
    }
	
	public AccountDataInqResponseDocument getResponseDocument() {
		return (AccountDataInqResponseDocument)getXmlBean();
	}
	
	/**
	 * Unlike the request wrapper, this does not add a missing root element, so the accessors below
	 * need a document that has one, as the no-argument constructor provides.
	 */
	public AccountDataInqResponseDocument.AccountDataInqResponse getResponse() {
 		return getResponseDocument().getAccountDataInqResponse();
	}
	
    public ResponseStatusDocument.ResponseStatus getResponseStatus() {
    	return getResponse().getResponseStatus();
    }
    
    public void setResponseStatus(ResponseStatusDocument.ResponseStatus xmlBean) {
    	getResponse().setResponseStatus(xmlBean);
    }
    
    public AccountDataInqResponseDocument.AccountDataInqResponse.ResponseData getResponseData() {
    	return getResponse().getResponseData();
    }
    
    public void setResponseData(AccountDataInqResponseDocument.AccountDataInqResponse.ResponseData xmlBean) {
    	getResponse().setResponseData(xmlBean);
    }
    
}
