package com.minozo.epwf.wrappers.dvar;

import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * 
 * This class wraps the response xml received from service call for Dvar order activation.
 *
 */
public class DVAROrderActivationResponseWrapper extends XmlBeanWrapper {
	
	private static final long serialVersionUID = 1L;
	private static XmlOptions options = null;
	
	/**
	 * Constructor.
	 */	
	public DVAROrderActivationResponseWrapper() {
		// Starts from an empty document. The next line adds the root element, so a default-built
		// response has a response element with no Error.
		super(OrderActivationResponseDocument.Factory.newInstance());
		getOrderActivationResponseDocument().addNewOrderActivationResponse();
	}
	
	/**
	 * Constructor
	 * @param xmlBean
	 */
	public DVAROrderActivationResponseWrapper(OrderActivationResponseDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * Constructor that attempts to parse response XML string to fill response object.
	 * @param respXml 
	 * @throws XmlException XML schema parsing error
	 */
	public DVAROrderActivationResponseWrapper(String respXml) throws XmlException {
		// Malformed or non-matching XML throws XmlException here, and no wrapper is created.
		this(OrderActivationResponseDocument.Factory.parse(respXml));
	}
	
	/**
	 * Gets the OrderActivationResponseDocument instance.
	 * @return OrderActivationResponseDocument
	 */
	
	public OrderActivationResponseDocument getOrderActivationResponseDocument() {
		// The cast always holds because every constructor supplies an
		// OrderActivationResponseDocument.
		return (OrderActivationResponseDocument) getXmlBean();
	}
	
	/**
	 * Returns the ErrorCode
	 * @return String
	 */
	public String getResponseCode() {
		// Returns null when either the response root or its Error element is absent, so callers
		// must handle a null code.
		if((getOrderActivationResponseDocument().getOrderActivationResponse() != null) && 
				(getOrderActivationResponseDocument().getOrderActivationResponse().getError() != null)) {
			return getOrderActivationResponseDocument().getOrderActivationResponse().getError().getErrorCode();
		}
		return null;
	}
	
	/**
	 * Returns the ErrorMessage
	 * @return String
	 */
	public String getResponseMessage() {
		// Null under the same conditions as getResponseCode, so the code and the message are
		// either both looked up or both null.
		if((getOrderActivationResponseDocument().getOrderActivationResponse() != null) && 
				(getOrderActivationResponseDocument().getOrderActivationResponse().getError() != null)) {
			return getOrderActivationResponseDocument().getOrderActivationResponse().getError().getErrorMessage();
		}
		return null;
	}
}
