/*
 * Wraps an XMLBeans document for a delete-payment request. The constructors create an empty
 * document with its root, wrap a given one, or parse a string. Each getter and setter goes through
 * getRequest, which adds the root when it is absent. validate checks the document against its
 * schema and records the comma-joined messages in requestWrapperErrorMessage for the caller to
 * read afterwards.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.AuthenticationInformation;
import com.minozo.epwf.xmlSchema.EnsDeletePaymentDocument;
import com.minozo.epwf.xmlSchema.SpeedpayResult;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class EnsDeleteRequestWrapper  extends XmlBeanWrapper {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(EnsDeleteRequestWrapper.class);
	/**
	 * Null until validate reports the document invalid. A later successful validate leaves the
	 * previous text untouched.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String requestWrapperErrorMessage) {
		this.requestWrapperErrorMessage = requestWrapperErrorMessage;
	}
	
	public EnsDeleteRequestWrapper() {
		super(EnsDeletePaymentDocument.Factory.newInstance());
		getRequestDocument().addNewEnsDeletePayment();
	}

	public EnsDeleteRequestWrapper(EnsDeletePaymentDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * parse throws XmlException on malformed XML, so no wrapper is constructed in that case.
	 */
	public EnsDeleteRequestWrapper(String reqXml) throws XmlException {
		this(EnsDeletePaymentDocument.Factory.parse(reqXml));
	}


	public EnsDeletePaymentDocument getRequestDocument() {
		return (EnsDeletePaymentDocument) getXmlBean();
	}

	/**
	 * Adds the root when it is missing, so the paired getters and setters below never call methods
	 * on null.
	 */
	public EnsDeletePaymentDocument.EnsDeletePayment getRequest() {
		if (getRequestDocument().getEnsDeletePayment() == null){
			getRequestDocument().addNewEnsDeletePayment();
		}
		return getRequestDocument().getEnsDeletePayment();
	}

	/**
	 * The listener gathers every XmlError during validation; only when the result is false are the
	 * messages logged by index and joined with commas. For example, two errors p and q give "p,q".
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
				logger.info("EnsembleDeleteRequestWrapper Validation Error["+i+"]="+error.getMessage());
				if (sb.length() > 0)
					sb.append(",");
				sb.append(error.getMessage());
			}
			requestWrapperErrorMessage = sb.toString();
		}
		return isValid;
	}
	
	public String getPaymentId(){
		return getRequest().getPaymentID();
	}
	
	public AuthenticationInformation getAuthenticationInformation(){
		return getRequest().getAuthenticationInfo();
	}
	
	public SpeedpayResult getSpeedpayResult(){
		return getRequest().getSpResult();
	}
	
	public String getCreditAccount(){
		return getRequest().getCreditAccount();
	}
	
	/**
	 * Each setter writes a field on the root from getRequest, so a wrapper built from a document
	 * without a root gains one on the first set.
	 */
	public void setPaymentId(String paymentId){
		getRequest().setPaymentID(paymentId);
	}
	
	public void setAuthenticationInformation(AuthenticationInformation authInfo){
		getRequest().setAuthenticationInfo(authInfo);
	}
	
	public void setSpeedpayResult(SpeedpayResult spRes){
		getRequest().setSpResult(spRes);
	}
	
	public void setCreditAccount(String credAcct){
		getRequest().setCreditAccount(credAcct);
	}
}
