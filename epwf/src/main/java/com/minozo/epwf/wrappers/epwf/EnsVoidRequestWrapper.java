/*
 * Holds a void-payment request as an XmlBeans document, wrapped or parsed from XML, and reads the
 * ID of the payment to be voided. This class has no no-argument constructor, so every instance
 * starts from an existing bean or XML text.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EnsVoidPaymentDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps an EnsVoidPaymentDocument for the void-payment request. getRequest creates the root when
 * missing.
 */
public class EnsVoidRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	public EnsVoidRequestWrapper(EnsVoidPaymentDocument xmlBean) {
		super(xmlBean);
	}

	public EnsVoidRequestWrapper(String reqXml) throws XmlException {
		this(EnsVoidPaymentDocument.Factory.parse(reqXml));
	}

	public EnsVoidPaymentDocument getRequestDocument() {
		return (EnsVoidPaymentDocument) getXmlBean();
	}

	public EnsVoidPaymentDocument.EnsVoidPayment getRequest() {
		if (getRequestDocument().getEnsVoidPayment() == null) {
			getRequestDocument().addNewEnsVoidPayment();
		}
		return getRequestDocument().getEnsVoidPayment();
	}

	/**
	 * Goes through getRequest, so a rootless document gains an empty root. The result is null when
	 * PaymentID is not set.
	 */
	public String getPaymentId() {
		return getRequest().getPaymentID();
	}
}
