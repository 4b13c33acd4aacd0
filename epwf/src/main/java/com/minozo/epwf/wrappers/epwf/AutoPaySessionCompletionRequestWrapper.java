/*
 * Wraps an XMLBeans auto-pay session completion request document. The constructors build an empty
 * document with its root, wrap a given one, or parse a string; no File form exists here. Every
 * field getter reads through getRequest, which adds the root when it is absent. validate runs
 * schema validation and keeps the joined error messages in requestWrapperErrorMessage, so read
 * that field after validate has returned false.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.AutoPaySessionCompletionRequestDocument;
import com.minozo.epwf.xmlSchema.BankAcctDetailsDocument;
import com.minozo.epwf.xmlSchema.CardDetailsDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentMethodCodeDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class AutoPaySessionCompletionRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
	.getLog(AutoPaySessionCompletionRequestWrapper.class);
	
	/**
	 * Null until validate fails. A later passing validate does not reset it.
	 */
	private String requestWrapperErrorMessage = null;

	public AutoPaySessionCompletionRequestWrapper() {
		super(AutoPaySessionCompletionRequestDocument.Factory.newInstance());
		getRequestDocument().addNewAutoPaySessionCompletionRequest();
	}

	public AutoPaySessionCompletionRequestWrapper(
			AutoPaySessionCompletionRequestDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * A malformed string throws XmlException from parse before any wrapper exists.
	 */
	public AutoPaySessionCompletionRequestWrapper(String reqXml)
			throws XmlException {
		this(AutoPaySessionCompletionRequestDocument.Factory.parse(reqXml));
	}
	

	public AutoPaySessionCompletionRequestDocument getRequestDocument() {
		return (AutoPaySessionCompletionRequestDocument) getXmlBean();
	}

	/**
	 * Adds the root when a parsed or wrapped document lacks it, so chained getters such as
	 * getSessionId never call methods on null.
	 */
	public AutoPaySessionCompletionRequestDocument.AutoPaySessionCompletionRequest getRequest() {
		if (getRequestDocument().getAutoPaySessionCompletionRequest() == null) {
			getRequestDocument().addNewAutoPaySessionCompletionRequest();
		}
		return getRequestDocument().getAutoPaySessionCompletionRequest();
	}
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String requestWrapperErrorMessage) {
		this.requestWrapperErrorMessage = requestWrapperErrorMessage;
	}

	/**
	 * Collects XmlErrors through the listener, then logs each with its index and joins their
	 * messages with commas only when the result is false. For example, three errors x, y and z
	 * give "x,y,z".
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
				logger.info("EPWFAutoPaySessionCompletionRequest Validation Error["+i+"]="+error.getMessage());
				if (sb.length() > 0){
					sb.append(",");
				}
				sb.append(error.getMessage());
			}
			requestWrapperErrorMessage = sb.toString();
		}
		return isValid;
	}

	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getRequest().getEPWFHeaderInfo();
	}
	
	public String getSessionId(){
		return getRequest().getSessionId();
	}

	public String getVendorCd(){
		return getRequest().getVendorCd();
	}

	/**
	 * Returns the schema enum value for the payment method code rather than a String, unlike the
	 * other code getters here.
	 */
	public PaymentMethodCodeDocument.PaymentMethodCode.Enum getPaymentMethodCode() {
		return getRequest().getPaymentMethodCode();
	}
	
	public String getWalletRef(){
		return getRequest().getWalletRef();
	}

	public String getPaymentInstrumentReferenceId(){
		return getRequest().getPaymentInstrumentReferenceId();
	}

	public String getTransactionStatus() {
		return getRequest().getTransactionStatus();
	}

	/**
	 * Unlike the root, neither bank nor card details are added when absent; whatever the request
	 * holds, possibly nothing, comes back as is.
	 */
	public BankAcctDetailsDocument.BankAcctDetails getBankAcctDetails(){
		return getRequest().getBankAcctDetails();
	}

	public CardDetailsDocument.CardDetails getCardDetails(){
		return getRequest().getCardDetails();
	}
	public String getAutoPayUserAction() {
		return getRequest().getAutoPayUserAction();
	}

	public String getCustomerName() {
		return getRequest().getCustomerName();
	}
	/**
	 * Replaces the request's bank account details with the given element, adding the root first
	 * through getRequest if needed.
	 */
	public void setBankAcctDetails(BankAcctDetailsDocument.BankAcctDetails bankAcctDetails){
		getRequest().setBankAcctDetails(bankAcctDetails);
	}
}
