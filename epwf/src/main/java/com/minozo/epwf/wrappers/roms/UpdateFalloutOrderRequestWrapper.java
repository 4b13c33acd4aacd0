/*
 * Wraps an XmlBeans UpdateFalloutOrderRequest document so callers can build one from scratch or
 * parse one from text, then read or replace its authorization info, request header and service
 * order. Every accessor goes through getRequest(), which adds the root request element when it is
 * missing, so the accessors also work on a parsed document that lacks it. validate() checks the
 * whole document against its schema and stores the joined error text in
 * requestWrapperErrorMessage, which getRequestWrapperErrorMessage() then returns.
 */
package com.minozo.epwf.wrappers.roms;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.roms.bim.xmlSchema.RequestT;
import com.minozo.roms.xmlSchema.AuthorizationInfoDocument;
import com.minozo.roms.xmlSchema.ServiceOrderDocument;
import com.minozo.roms.xmlSchema.UpdateFalloutOrderRequestDocument;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class UpdateFalloutOrderRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(UpdateFalloutOrderRequestWrapper.class);

	/**
	 * Stays null until validate() fails or a caller sets it; a later successful validate() does
	 * not clear it, so callers must read it only after a false result.
	 */
	private String requestWrapperErrorMessage = null;

	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage = errorMessage;
	}

	/**
	 * Adds the root element straight away so a new wrapper already holds a request that
	 * getRequest() can return.
	 */
	public UpdateFalloutOrderRequestWrapper() {
		super(UpdateFalloutOrderRequestDocument.Factory.newInstance());
		getRequestDocument().addNewUpdateFalloutOrderRequest();
	}

	public UpdateFalloutOrderRequestWrapper(
			UpdateFalloutOrderRequestDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Parsing happens before the wrapper exists, so malformed XML surfaces as XmlException and no
	 * wrapper is created.
	 */
	public UpdateFalloutOrderRequestWrapper(String reqXml) throws XmlException {
		this(UpdateFalloutOrderRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * Adds the root element on demand, so a document parsed without one still gives callers an
	 * element to fill instead of null.
	 */
	public UpdateFalloutOrderRequestDocument.UpdateFalloutOrderRequest getRequest() {
		if (getRequestDocument().getUpdateFalloutOrderRequest() == null)
			getRequestDocument().addNewUpdateFalloutOrderRequest();
		return getRequestDocument().getUpdateFalloutOrderRequest();
	}

	private UpdateFalloutOrderRequestDocument getRequestDocument() {
		return (UpdateFalloutOrderRequestDocument) getXmlBean();
	}

	/**
	 * XmlBeans adds one XmlError to the listener list for each schema violation, and the loop
	 * below turns them into a single message, one log line each.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);

		if (!getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger.info("UpdateFalloutOrderRequestWrapper Validation Error["
						+ i + "]=" + error.getMessage());
				// Puts a comma only between messages, so errors "a" and "b" give "a,b" with no
				// leading comma.
				if (sb.length() > 0)
					sb.append(",");
				sb.append(error.getMessage());
			}
			requestWrapperErrorMessage = sb.toString();
			return false;
		} else
			return true;
	}

	public AuthorizationInfoDocument.AuthorizationInfo getAuthorizationInfo() {
		return getRequest().getAuthorizationInfo();
	}

	public void setAuthorizationInfo(
			AuthorizationInfoDocument.AuthorizationInfo authInfo) {
		getRequest().setAuthorizationInfo(authInfo);
	}

	public RequestT getRequestT() {
		return getRequest().getRequest();
	}

	public void setRequestT(RequestT requestT) {
		getRequest().setRequest(requestT);
	}

	public ServiceOrderDocument.ServiceOrder getServiceOrder() {
		return getRequest().getServiceOrder();
	}

	public void setServiceOrder(
			ServiceOrderDocument.ServiceOrder serviceOrder) {
		getRequest().setServiceOrder(serviceOrder);
	}

}
