/*
 * Wraps an XMLBeans cash data inquiry response document, exposing its response status and response
 * data sections through typed getters and setters. A new wrapper gets an empty root element, while
 * a bean or XML text passed in is used as it stands.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.ResponseStatusDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class XcashCashInquiryResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashCashInquiryResponseWrapper.class);
	
	public XcashCashInquiryResponseWrapper() {
		super(CashDataInqResponseDocument.Factory.newInstance());
		getResponseDocument().addNewCashDataInqResponse();
     }
	
	public XcashCashInquiryResponseWrapper(CashDataInqResponseDocument xmlBean) {
		super(xmlBean);
     }
				
	public XcashCashInquiryResponseWrapper(String respXml) throws XmlException {
		// Throws XmlException for text that cannot be parsed; no schema check is made.
		this(CashDataInqResponseDocument.Factory.parse(respXml));
    }
	
	public CashDataInqResponseDocument getResponseDocument() {
		return (CashDataInqResponseDocument)getXmlBean();
	}
	
	/**
	 * No root element is created here, so the status and data accessors depend on a document that
	 * already has one, such as one made by the no-argument constructor.
	 */
	public CashDataInqResponseDocument.CashDataInqResponse getResponse() {
 		return getResponseDocument().getCashDataInqResponse();
	}
	
    public ResponseStatusDocument.ResponseStatus getResponseStatus() {
    	return getResponse().getResponseStatus();
    }
    
    public void setResponseStatus(ResponseStatusDocument.ResponseStatus xmlBean) {
    	getResponse().setResponseStatus(xmlBean);
    }
    
    public CashDataInqResponseDocument.CashDataInqResponse.ResponseData getResponseData() {
    	return getResponse().getResponseData();
    }
    
    public void setResponseData(CashDataInqResponseDocument.CashDataInqResponse.ResponseData xmlBean) {
    	getResponse().setResponseData(xmlBean);
    }
    
}
