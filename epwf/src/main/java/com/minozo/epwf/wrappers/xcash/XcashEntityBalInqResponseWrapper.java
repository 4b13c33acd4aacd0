/*
 * Wraps an XMLBeans response document for the entity balances inquiry, whose root type is
 * CRISEntityBalancesResponseDocument rather than a name matching the request document. It offers
 * typed get and set access to the response status and response data sections. The no-argument
 * constructor adds an empty root element, and the other constructors use a given bean or parsed
 * XML text as it stands.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.CRISEntityBalancesResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.ResponseStatusDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class XcashEntityBalInqResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashEntityBalInqRequestWrapper.class);
	
	public XcashEntityBalInqResponseWrapper() {
		super(CRISEntityBalancesResponseDocument.Factory.newInstance());
		getResponseDocument().addNewCRISEntityBalancesResponse();
     }
	
	public XcashEntityBalInqResponseWrapper(CRISEntityBalancesResponseDocument xmlBean) {
		super(xmlBean);
     }
				
	public XcashEntityBalInqResponseWrapper(String respXml) throws XmlException {
		// Throws XmlException when the text cannot be parsed; the schema is not checked.
		this(CRISEntityBalancesResponseDocument.Factory.parse(respXml));
    }
	
	public CRISEntityBalancesResponseDocument getResponseDocument() {
		return (CRISEntityBalancesResponseDocument)getXmlBean();
	}
	
	/**
	 * Does not add a missing root, unlike the request wrappers, so the accessors below need a
	 * document that has one, as the no-argument constructor ensures.
	 */
	public CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse getResponse() {
 		return getResponseDocument().getCRISEntityBalancesResponse();
	}
	
    public ResponseStatusDocument.ResponseStatus getResponseStatus() {
    	return getResponse().getResponseStatus();
    }
    
    public void setResponseStatus(ResponseStatusDocument.ResponseStatus xmlBean) {
    	getResponse().setResponseStatus(xmlBean);
    }
    
    public CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse.ResponseData getResponseData() {
    	return getResponse().getResponseData();
    }
    
    public void setResponseData(CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse.ResponseData xmlBean) {
    	getResponse().setResponseData(xmlBean);
    }
    
}
