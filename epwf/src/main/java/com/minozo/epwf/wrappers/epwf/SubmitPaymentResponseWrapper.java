/*
 * Wraps an XmlBeans submit-payment response document with getters and setters for header info,
 * error list, transaction status, session detail and payment on one SubmitPaymentResponse element.
 * Unlike the sibling wrappers, getResponse() does not create the element. The no-arg constructor
 * adds it, but a parsed or passed-in document without it makes getResponse() return null, and
 * every accessor then throws NullPointerException. The wrapper keeps no validation state.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

public class SubmitPaymentResponseWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	 
	/**
	 * Adds the root element here because getResponse() never creates it.
	 */
	public SubmitPaymentResponseWrapper() {
		super(SubmitPaymentResponseDocument.Factory.newInstance());
		getResponseDocument().addNewSubmitPaymentResponse();
	}
 
	public SubmitPaymentResponseWrapper(SubmitPaymentResponseDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Throws XmlException on malformed text.
	 */
	public SubmitPaymentResponseWrapper(String respXml) throws XmlException {
		this(SubmitPaymentResponseDocument.Factory.parse(respXml));
	}
	public SubmitPaymentResponseDocument getResponseDocument() {
		return (SubmitPaymentResponseDocument)getXmlBean();
	}
	public SubmitPaymentResponseDocument.SubmitPaymentResponse getResponse() {
		return getResponseDocument().getSubmitPaymentResponse();
	}
	public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
		return getResponse().getEPWFHeaderInfo();
	}

	/**
	 * The returned list is backed by the document, so edits to it change the response.
	 */
	public List<ErrorListDocument.ErrorList> getErrorList() {
		return getResponse().getErrorListList();
	}

	/**
	 * Unlike the other getters, this reads the typed value with no presence check and hands it to
	 * WrapperHelper.getXmlValue. Empty text gives null; other text is mapped to the Enum by
	 * forString.
	 */
	public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus() {
		String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().xgetTransactionStatus()));
		if (!s.equals("")) return TransactionStatusDocument.TransactionStatus.Enum.forString(s);
		return null;
	}

	public SessionDetailDocument.SessionDetail getSessionDetail() {
		 return getResponse().getSessionDetail();
	}

	public PaymentDocument.Payment getPayment() {
		 return getResponse().getPayment();
	}

	 public void setEPWFHeaderInfo( EPWFHeaderInfoDocument.EPWFHeaderInfo header){
		 getResponse().setEPWFHeaderInfo( header);
	 }

	/**
	 * Replaces every existing ErrorList entry with the given array.
	 */
	public void setErrorList( ErrorListDocument.ErrorList[] errorList){
		getResponse().setErrorListArray( errorList); 
	}

	public void setTransactionStatus( TransactionStatusDocument.TransactionStatus.Enum ts){
		getResponse().setTransactionStatus( ts);
	}

	 public void setSessionDetail( SessionDetailDocument.SessionDetail sessionDetail){
		 getResponse().setSessionDetail( sessionDetail);
	 }

	public void setPayment( PaymentDocument.Payment payment){
		 getResponse().setPayment( payment);
	}	
}
