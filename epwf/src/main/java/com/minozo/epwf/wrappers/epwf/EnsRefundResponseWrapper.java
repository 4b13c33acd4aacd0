/*
 * Holds the response to a refund-payment request as an XmlBeans document, built empty, wrapped or
 * parsed. Its two setters write the numeric refund result and the Speedpay post result onto the
 * response root.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EnsRefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.SpeedpayPaymentPostResult;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps an EnsRefundPaymentResponseDocument, the answer of the refund sub-process or of the
 * direct Speedpay call. getRequest returns the response root and does not create it.
 */
public class EnsRefundResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	public EnsRefundResponseWrapper() {
		super(EnsRefundPaymentResponseDocument.Factory.newInstance());
		// The root is added here because getRequest never adds one, and the setters need it.
		getResponseDocument().addNewEnsRefundPaymentResponse();
	}

	public EnsRefundResponseWrapper(EnsRefundPaymentResponseDocument xmlBean) {
		super(xmlBean);
	}

	public EnsRefundResponseWrapper(String respXml) throws XmlException {
		this(EnsRefundPaymentResponseDocument.Factory.parse(respXml));
	}

	public EnsRefundPaymentResponseDocument getResponseDocument() {
		return (EnsRefundPaymentResponseDocument) getXmlBean();
	}

	/**
	 * Returns null for a wrapped or parsed document without the root. A setter called on such a
	 * document would then fail with a NullPointerException.
	 */
	public EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse getRequest() {
		return getResponseDocument().getEnsRefundPaymentResponse();
	}

	public void setRefundPaymentResult(BigInteger result) {
		getRequest().setRefundPaymentResult(result);
	}

	public void setSpeedpayPaymentPostResult(SpeedpayPaymentPostResult result) {
		getRequest().setSpeedpayPaymentPostResult(result);
	}
}
