package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentHistoryResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

/**
  * Wrapper class for PaymentHistoryResponse transfer Javabean.
 */
public class PaymentHistoryResponseWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    /**
      * The Constructor initializes bean with an empty response document.
      */
    public PaymentHistoryResponseWrapper() {
        // The empty document gets its root PaymentHistoryResponse element right away, so
        // getResponse() has an element for the setters below to write into.
        super(PaymentHistoryResponseDocument.Factory.newInstance());

        getResponseDocument().addNewPaymentHistoryResponse();
    }

    /**
      * The Constructor initializes bean with passed response document.
      */
     public PaymentHistoryResponseWrapper(PaymentHistoryResponseDocument xmlBean) {
        super(xmlBean);
    }
     
     /**
      * The Constructor initializes bean using passed XML response string.
      * 
      * @param respXml
      *            string containing response xml
      * @throws XmlException
      */
     public PaymentHistoryResponseWrapper(String respXml) throws XmlException {
         // Parsing happens before the wrapper exists. Malformed XML throws XmlException, and no
         // wrapper is created.
         this(PaymentHistoryResponseDocument.Factory.parse(respXml));
     }

    /**
      * Get xmlBean as response document.
      * 
      * @return response document of the payment history
      */
    public PaymentHistoryResponseDocument getResponseDocument() {
        return (PaymentHistoryResponseDocument) getXmlBean();
    }

    /**
     * Get response PaymentHistoryResponse object.
     */
    public PaymentHistoryResponseDocument.PaymentHistoryResponse getResponse() {
        // Unlike the request wrappers, this getter never adds the root element. A document passed
        // in without it leaves the setters nothing to write to.
        return getResponseDocument().getPaymentHistoryResponse();
    }


    /**
     * Sets the epwf header info.
     * 
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
        getResponse().setEPWFHeaderInfo(header);
    }

    /**
     * Set property errorList with array of xmlbean objects
     * 
     */
    public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
        // The given array replaces all ErrorList entries already in the response; entries are not
        // appended.
        getResponse().setErrorListArray(errorList);
    }

    /**
     * Sets the TransactionStatus
     * 
     */
    public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
        getResponse().setTransactionStatus(transactionStatus);
    }
    
    /**
     * Set property payment list with array of xmlbean objects
     * 
     */
    public void setPaymentArray(PaymentDocument.Payment[] payments) {
        // As with the error list, this replaces every Payment already in the response with the
        // given array.
        getResponse().setPaymentArray(payments);
    }
}
