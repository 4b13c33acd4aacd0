/*
 * Holds the response to a void-payment request as an XmlBeans document, built empty, wrapped or
 * parsed. It writes the numeric void result and the Speedpay result onto the response root.
 * getSpeedpayResult also returns a result element the caller can fill in place.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EnsVoidPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.SpeedpayResult;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps an EnsVoidPaymentResponseDocument. getResponse does not create a missing root.
 */
public class EnsVoidResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	public EnsVoidResponseWrapper() {
		super(EnsVoidPaymentResponseDocument.Factory.newInstance());
		// The root is added here because getResponse never adds one. Every member below needs the
		// root.
		getResponseDocument().addNewEnsVoidPaymentResponse();
	}

	public EnsVoidResponseWrapper(EnsVoidPaymentResponseDocument xmlBean) {
		super(xmlBean);
	}

	public EnsVoidResponseWrapper(String respXml) throws XmlException {
		this(EnsVoidPaymentResponseDocument.Factory.parse(respXml));
	}

	public EnsVoidPaymentResponseDocument getResponseDocument() {
		return (EnsVoidPaymentResponseDocument) getXmlBean();
	}

	/**
	 * Returns null when the root is absent. Each member below then fails with a
	 * NullPointerException.
	 */
	public EnsVoidPaymentResponseDocument.EnsVoidPaymentResponse getResponse() {
		return getResponseDocument().getEnsVoidPaymentResponse();
	}

	/**
	 * Adds an empty result when none is set, so the caller can fill it in.
	 */
	public SpeedpayResult getSpeedpayResult() {
		if (getResponse().getSpResult() == null) {
			getResponse().addNewSpResult();
		}
		return getResponse().getSpResult();
	}

	/**
	 * Replaces any result element already present, including one added by getSpeedpayResult.
	 */
	public void setSpeedpayResult(SpeedpayResult spResult) {
		getResponse().setSpResult(spResult);
	}

	public void setVoidPaymentResult(BigInteger result) {
		getResponse().setVoidPaymentResult(result);
	}
}
