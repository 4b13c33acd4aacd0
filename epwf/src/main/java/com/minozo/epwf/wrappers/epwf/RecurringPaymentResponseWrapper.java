package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.RecurringPaymentResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

/**
  * Wrapper class for RecurringPaymentResponse transfer Javabean.
 */
public class RecurringPaymentResponseWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    /**
      * The Constructor initializes bean with an empty response document.
      */
    public RecurringPaymentResponseWrapper() {
        super(RecurringPaymentResponseDocument.Factory.newInstance());

        // The root element is added so a newly built response can be filled through the setters.
        getResponseDocument().addNewRecurringPaymentResponse();
    }

    /**
      * The Constructor initializes bean with passed response document.
      */
    public RecurringPaymentResponseWrapper(RecurringPaymentResponseDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * The Constructor initializes bean using passed XML response string.
     * 
     * @param respXml
     *            string containing response xml
     * @throws XmlException
     */
    public RecurringPaymentResponseWrapper(String respXml) throws XmlException {
        // Malformed XML throws XmlException from the parse, and no wrapper is built.
        this(RecurringPaymentResponseDocument.Factory.parse(respXml));
    }

    /**
     * Get xmlBean as response document.
     * 
     * @return response document of the payment
     */
    public RecurringPaymentResponseDocument getResponseDocument() {
        return (RecurringPaymentResponseDocument) getXmlBean();
    }

    /**
     * Get response RecurringPaymentResponse object.
     */
    public RecurringPaymentResponseDocument.RecurringPaymentResponse getResponse() {
        // This getter never adds the root element. The accessors below assume it exists.
        return getResponseDocument().getRecurringPaymentResponse();
    }

    /**
     * Get property EPWFHeaderInfo object.
     * 
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
        return getResponse()
                .getEPWFHeaderInfo();
    }

    /**
     * Get errorList as list of xmlbeans.
     */

    public java.util.List<ErrorListDocument.ErrorList> getErrorList() {
        // The XmlBeans list accessor returns a list backed by the document, so edits to it change
        // the response.
        return getResponse()
                .getErrorListList();
    }

    /**
     * Get errorList as array of xmlbeans.
     * Return null if no errorList
     */

    public ErrorListDocument.ErrorList[] getErrorListArray() {
        java.util.List<ErrorListDocument.ErrorList> errorList = getErrorList();
        ErrorListDocument.ErrorList[] errorListArray = (ErrorListDocument.ErrorList[]) null;
        // A null or empty list gives null, not a zero-length array. Callers must check for null.
        if (errorList != null && errorList.size() > 0) {
            errorListArray = new ErrorListDocument.ErrorList[errorList.size()];
            for (int i = 0; i < errorList.size(); i++) {
                errorListArray[i] = errorList.get(i);
            }
            return errorListArray;
        } else {
            return errorListArray;
        }
    }

  /**
   * Get property TransactionStatus object.
   * 
   */
  public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus() {
      // Empty status text yields null. Text not matching an enum value also yields null from
      // forString.
      String value = MiscUtils.getNotNullString(WrapperHelper
              .getXmlValue((this
                      .getResponse().xgetTransactionStatus())));
      return (!value.equals("")) ? TransactionStatusDocument.TransactionStatus.Enum
              .forString(value) : null;
  }


   /**
    * Get the payment information
    * @return the payment information from the document
    */
   public PaymentDocument.Payment getPayment() {
       // Unlike the request wrapper, this does not add a Payment when none is present.
       return getResponse().getPayment();
   }
 

    /**
     * Sets the epwf header info.
     * 
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
        this
                .getResponse().setEPWFHeaderInfo(header);
    }

    /**
     * Set property errorList with array of xmlbean objects
     * 
     */
    public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
        this.getResponse()
                .setErrorListArray(errorList);
    }

    /**
     * Sets the TransactionStatus
     * 
     */
    public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
        this
                .getResponse().setTransactionStatus(transactionStatus);
    }
 

    /**
     * Set property payment
     * 
     */
    public void setPayment(PaymentDocument.Payment payment) {
         this.getResponse().setPayment(payment);
   }
}
