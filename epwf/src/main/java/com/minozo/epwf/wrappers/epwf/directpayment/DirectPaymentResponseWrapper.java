/*
 * Wraps an XmlBeans direct payment response document with typed getters and setters on its
 * response element. Nothing here creates missing elements. getResponse returns null when the
 * document has no response element, and every accessor that goes through it then throws
 * NullPointerException. Only the no-argument constructor makes sure that element exists.
 */
package com.minozo.epwf.wrappers.epwf.directpayment;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.DirectPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

/**
 * Wrapper around a DirectPaymentResponseDocument.
 */
public class DirectPaymentResponseWrapper extends XmlBeanWrapper{
	
	private static final long serialVersionUID = 1L;
	
    /**
     * Constructs a DirectPaymentResponseWrapper from a
     * DirectPaymentResponseDocument.
     */
    public DirectPaymentResponseWrapper(DirectPaymentResponseDocument xmlBean) {
    	super(xmlBean);
		}

    /**
     * Constructs a empty DirectPaymentResponseWrapper
     */
    public DirectPaymentResponseWrapper() {
    	super(DirectPaymentResponseDocument.Factory.newInstance());
    	// Creates the response element now, because getResponse never adds it later.
    	getResponseDocument().addNewDirectPaymentResponse();
    }

    /**
     * Constructs a DirectPaymentResponseWrapper from a String containing xml
     */
    public DirectPaymentResponseWrapper(String respXml) throws XmlException {
    	this(DirectPaymentResponseDocument.Factory.parse(respXml));
    }

    /**
     * Returns the document element wrapped by this wrapper.
     */
    public DirectPaymentResponseDocument getResponseDocument() {
        return (DirectPaymentResponseDocument) getXmlBean();
    }

    /**
     * Returns the response element wrapped by this wrapper.
     */
    public DirectPaymentResponseDocument.DirectPaymentResponse getResponse() {
        return getResponseDocument().getDirectPaymentResponse();
    }
    
    /** 
     * EPWFHeaderInfo used by EPWF
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
    	return getResponse().getEPWFHeaderInfo();
    }
    
    /** 
     * Error list of the response
     */
    public List<ErrorListDocument.ErrorList> getErrorList() {
    	return getResponse().getErrorListList();
    }
    
    public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus() {
	 	// The status is read in its raw XML form and turned into a string by helpers. An empty
	 	// string returns null rather than going through forString. Any other text is matched
	 	// against the schema's enumeration values.
	 	String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().xgetTransactionStatus()));
	 	if (!s.equals("")) {
	 		return TransactionStatusDocument.TransactionStatus.Enum.forString(s);
		}
		else {
			return null;		
		}
	 }
    /**
     * Payment information
     */
    public PaymentDocument.Payment getPayment() {
    	return getResponse().getPayment();
    }
    
   
	// ------------------------------------------------------------------------
	// Response methods
	// ------------------------------------------------------------------------
	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
    	getResponse().setEPWFHeaderInfo(header);
    }
    
    public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
    	// Replaces every ErrorList element in the response with the given array, in order. An
    	// empty array removes them all.
    	getResponse().setErrorListArray(errorList);
    }
    
    public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
    	// Stores the typed enum value directly, the counterpart to the string-based read in
    	// getTransactionStatus.
    	getResponse().setTransactionStatus(transactionStatus);
    }
    
    public void setPayment(PaymentDocument.Payment p) {
    	getResponse().setPayment(p);
    }
}
