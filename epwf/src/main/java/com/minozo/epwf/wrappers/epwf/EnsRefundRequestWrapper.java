/*
 * Holds a refund-payment request as an XmlBeans document and gives typed access to its root and
 * its seven sections. A request can be built empty, wrapped from an existing bean or parsed from
 * XML text. Every section getter reads through getRequest, so each works even on a parsed document
 * that lacks the root. After validate returns false, the caller reads the reason from the
 * error-message property.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EnsRefundPaymentDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Wraps an EnsRefundPaymentDocument for the refund-payment request. Its sections mirror the
 * Speedpay refund record; getRequest creates the root when missing.
 */
public class EnsRefundRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(EnsRefundRequestWrapper.class);
	/**
	 * Null until a validate call fails. validate never clears it, so after a later passing run it
	 * still holds the earlier failure's text. The setter can overwrite it.
	 */
	private String requestWrapperErrorMessage = null;

	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String requestWrapperErrorMessage) {
		this.requestWrapperErrorMessage = requestWrapperErrorMessage;
	}

	public EnsRefundRequestWrapper() {
		super(EnsRefundPaymentDocument.Factory.newInstance());
		// Adds an empty root at once, so the section getters can be called on a new wrapper.
		getRequestDocument().addNewEnsRefundPayment();
	}

	/**
	 * Wraps the given bean as it is; if it has no root, the first getRequest call adds one.
	 */
	public EnsRefundRequestWrapper(EnsRefundPaymentDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Text that does not parse as this document type throws XmlException, and no wrapper is built.
	 */
	public EnsRefundRequestWrapper(String reqXml) throws XmlException {
		this(EnsRefundPaymentDocument.Factory.parse(reqXml));
	}

	public EnsRefundPaymentDocument getRequestDocument() {
		return (EnsRefundPaymentDocument) getXmlBean();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment getRequest() {
		if (getRequestDocument().getEnsRefundPayment() == null) {
			getRequestDocument().addNewEnsRefundPayment();
		}
		return getRequestDocument().getEnsRefundPayment();
	}

	/**
	 * Validates against the schema. On failure, the errors are logged and stored joined by commas.
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		// The listener list collects every schema error found in this one pass. For example, two
		// errors "a" and "b" are stored as "a,b".
		boolean isValid = getRequestDocument().validate(xmlOptions);

		if (!isValid) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger.info("EnsRefundRequestWrapper Validation Error[" + i + "]=" + error.getMessage());
				if (sb.length() > 0)
					sb.append(",");
				sb.append(error.getMessage());
			}
			requestWrapperErrorMessage = sb.toString();
		}
		return isValid;
	}

	/**
	 * Goes through getRequest, so on a rootless document it first adds an empty root. It returns
	 * null when the section element is absent.
	 */
	public EnsRefundPaymentDocument.EnsRefundPayment.PaymentRefundRecord getPaymentRefundRecord() {
		return getRequest().getPaymentRefundRecord();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment.CustomerInformation getCustomerInformation() {
		return getRequest().getCustomerInformation();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment.DebitInformation getDebitInformation() {
		return getRequest().getDebitInformation();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment.PaymentInformation getPaymentInformation() {
		return getRequest().getPaymentInformation();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment.ArrayOfCustomPaymentInformation getArrayOfCustomPaymentInformation() {
		return getRequest().getArrayOfCustomPaymentInformation();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment.PaymentProcessingDirections getPaymentProcessingDirections() {
		return getRequest().getPaymentProcessingDirections();
	}

	public EnsRefundPaymentDocument.EnsRefundPayment.Splits getSplits() {
		return getRequest().getSplits();
	}
}
