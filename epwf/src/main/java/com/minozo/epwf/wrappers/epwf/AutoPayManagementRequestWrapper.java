/*
 * Wraps an XMLBeans auto-pay management request document and exposes its fields through plain
 * getters. The constructors start an empty document with its root already added, wrap an existing
 * one, or parse XML from a string or a file. Reads go through getRequest, which adds the root if
 * it is missing. Session fields go through getSessionDetail in the same way. validate checks the
 * document against its schema and stores the joined messages for getRequestWrapperErrorMessage, so
 * validate must run before that getter.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.AccountDetailsDocument;
import com.minozo.epwf.xmlSchema.AutoPayMangementRequestDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class AutoPayManagementRequestWrapper extends XmlBeanWrapper {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(AutoPayManagementRequestWrapper.class);
	/**
	 * Stays null until validate finds the document invalid. A later valid run leaves the earlier
	 * text in place, and only the setter can replace or clear it.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String requestWrapperErrorMessage) {
		this.requestWrapperErrorMessage = requestWrapperErrorMessage;
	}

	/**
	 * Adds the root element straight after creating the empty document, so getRequest never has to
	 * add it for wrappers built this way.
	 */
	public AutoPayManagementRequestWrapper() {
		super(AutoPayMangementRequestDocument.Factory.newInstance());
		getRequestDocument().addNewAutoPayMangementRequest();
	}

	public AutoPayManagementRequestWrapper(AutoPayMangementRequestDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Parsing happens before the wrapper exists, so malformed XML throws XmlException and no
	 * wrapper is built. The File overload below behaves the same way when reading from disk.
	 */
	public AutoPayManagementRequestWrapper(String reqXml) throws XmlException {
		this(AutoPayMangementRequestDocument.Factory.parse(reqXml));
	}

	public AutoPayMangementRequestDocument getRequestDocument() {
		return (AutoPayMangementRequestDocument) getXmlBean();
	}

	public AutoPayManagementRequestWrapper(File reqXml) throws Exception {
		this(AutoPayMangementRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * A parsed or passed-in document may lack the root, so it is added here first. Every getter
	 * chained through this method then reads from a real element instead of calling methods on
	 * null.
	 */
	public AutoPayMangementRequestDocument.AutoPayMangementRequest getRequest() {
		if (getRequestDocument().getAutoPayMangementRequest() == null)
			getRequestDocument().addNewAutoPayMangementRequest();
		return getRequestDocument().getAutoPayMangementRequest();
	}

	/**
	 * Runs schema validation with a listener that collects each XmlError. Only on failure are the
	 * messages logged with their index and joined by commas; for example, errors "a" and "b" give
	 * "a,b".
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		boolean isValid = getRequestDocument().validate(xmlOptions);

		if (!isValid) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger.info("AutoPayManagementRequestWrapper Validation Error[" + i + "]="
						+ error.getMessage());
				if (sb.length() > 0)
					sb.append(",");
				sb.append(error.getMessage());
			}
			requestWrapperErrorMessage = sb.toString();
		}
		return isValid;
	}

	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getRequest().getEPWFHeaderInfo();
	}
	
	public String getRequestTyp(){
		return getRequest().getAutoPayRequestType();
	}
	
	public String getSourceApplicationId(){
		return getRequest().getSrcApplicationId();
	}
	
	public String getInputChannelId(){
		return getRequest().getInputChannelId();
	}
	
	public String getUserId(){
		return getRequest().getUserId();
	}
	
	public Long getSourceSystemTransactionId(){
		return getRequest().getSrcSystemTranId();
	}
	
	public String getEmailId(){
		return getRequest().getEmailId();
	}
	
	public String getEnterpriseId(){
		return getRequest().getEnterpriseId();
	}

	/**
	 * Adds an empty SessionDetail when none exists. Because of this, each of the seven session
	 * getters below changes the document as a side effect of being read.
	 */
	public SessionDetailDocument.SessionDetail getSessionDetail() {
		if (getRequest().getSessionDetail() == null) {
			getRequest().addNewSessionDetail();
		}
		return getRequest().getSessionDetail();
	}

	public String getSuccessNotificationURL() {
		return getSessionDetail().getSuccessNotificationURL();
	}
	
	public String getCancelNotificationURL() {
		return getSessionDetail().getCancelNotificationURL();
	}
	
	public String getFailureNotificationURL() {
		return getSessionDetail().getFailureNotificationURL();
	}
	
	public String getStyleSheetURL() {
		return getSessionDetail().getStyleSheetURL();
	}
	
	public String getSessionStatus() {
		return getSessionDetail().getSessionStatus();
	}

	public String getSessionID() {
		return getSessionDetail().getSessionId();
	}
	
	public String getSessionUrl() {
		return getSessionDetail().getSessionURL();
	}
	
	public List<AccountDetailsDocument.AccountDetails> getAccountDetailsList() {
		return getRequest().getAccountDetailsList();
	}
	
	/**
	 * Getter and setter both work on the request's autopay method code. Through getRequest, the
	 * setter also adds the root first if it is absent.
	 */
	public String getAutoPayMethodCode() {
		return getRequest().getAutopayMethodCode();
	}
	public void setAutoPayMethodCode(String paymentMethodCd) {
		 getRequest().setAutopayMethodCode(paymentMethodCd);
	}
}
