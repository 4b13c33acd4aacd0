/*
 * Builds the response to a multi-payment submit request as an XmlBeans document: header,
 * transaction status, verification transaction ID, session detail and error lists. The wrapper can
 * start empty, wrap a bean or parse XML. Each setter writes straight onto the response root.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitResponseDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

/**
 * Wraps a MultiPaymentSubmitResponseDocument. getResponse does not create a missing root.
 */
public class MultiPaymentSubmitResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	public MultiPaymentSubmitResponseWrapper() {
		super(MultiPaymentSubmitResponseDocument.Factory.newInstance());
		// The root is added here because getResponse never adds one. Each setter below needs it.
		getResponseDocument().addNewMultiPaymentSubmitResponse();
	}

	public MultiPaymentSubmitResponseWrapper(MultiPaymentSubmitResponseDocument xmlBean) {
		super(xmlBean);
	}

	public MultiPaymentSubmitResponseWrapper(String respXml) throws XmlException {
		this(MultiPaymentSubmitResponseDocument.Factory.parse(respXml));
	}

	public MultiPaymentSubmitResponseDocument getResponseDocument() {
		return (MultiPaymentSubmitResponseDocument) getXmlBean();
	}

	public MultiPaymentSubmitResponseDocument.MultiPaymentSubmitResponse getResponse() {
		// Returns null for a wrapped or parsed document without the root. The setters then fail
		// with a NullPointerException.
		return getResponseDocument().getMultiPaymentSubmitResponse();
	}

	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
		getResponse().setEPWFHeaderInfo(header);
	}

	public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum ts) {
		getResponse().setTransactionStatus(ts);
	}

	public void setPaymentVerificationTranId(String paymentVerificationTranId) {
		getResponse().setPaymentVerificationTranId(paymentVerificationTranId);
	}

	public void setSessionDetail(SessionDetailDocument.SessionDetail sessionDetail) {
		getResponse().setSessionDetail(sessionDetail);
	}

	/**
	 * Replaces all existing error lists with the given array.
	 */
	public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
		// An empty array leaves the response with no error lists at all.
		getResponse().setErrorListArray(errorList);
	}
}
