/*
 * Turns an XMLBeans update-fallout-order response document into typed get and set calls for its
 * ResponseT and service order id. The document lives in XmlBeanWrapper, and each accessor reaches
 * it by casting getXmlBean() and reading the root element, so all state stays in that one bean.
 */
package com.minozo.epwf.wrappers.roms;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.roms.bim.xmlSchema.ResponseT;
import com.minozo.roms.bim.xmlSchema.ServiceOrderIdT;
import com.minozo.roms.xmlSchema.UpdateFalloutOrderResponseDocument;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps an UpdateFalloutOrderResponseDocument. getResponse() never creates the root element, so if
 * it is absent getResponse() returns null and the ResponseT and ServiceOrderIdT accessors throw
 * NullPointerException.
 */
public class UpdateFalloutOrderResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;

	public UpdateFalloutOrderResponseWrapper() {
		super(UpdateFalloutOrderResponseDocument.Factory.newInstance());
		// Adding the root here is what lets a freshly built wrapper use the setters without a
		// NullPointerException.
		getResponseDocument().addNewUpdateFalloutOrderResponse();
	}

	public UpdateFalloutOrderResponseWrapper(UpdateFalloutOrderResponseDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * A malformed string fails in parse with XmlException, and no root is added afterwards.
	 */
	public UpdateFalloutOrderResponseWrapper(String respXml) throws XmlException {
		this(UpdateFalloutOrderResponseDocument.Factory.parse(respXml));
	}

	/**
	 * The cast holds because every constructor passes this document type to the superclass.
	 */
	public UpdateFalloutOrderResponseDocument getResponseDocument() {
		return (UpdateFalloutOrderResponseDocument)getXmlBean();
	}

	
	public UpdateFalloutOrderResponseDocument.UpdateFalloutOrderResponse getResponse() {
		return getResponseDocument().getUpdateFalloutOrderResponse();
	}
	
	public ResponseT getResponseT() {
		return getResponse().getResponse();
	}
	
	public void setResponseT(ResponseT responseT) {
		getResponse().setResponse(responseT);
	}
	
	public ServiceOrderIdT getServiceOrderIdT() {
		return getResponse().getServiceOrderId();
	}
	
	public void setServiceOrderIdT(ServiceOrderIdT serOrdId) {
		getResponse().setServiceOrderId(serOrdId);
	}
	
}
