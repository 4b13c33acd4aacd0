package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentLocationDocument;
import com.minozo.epwf.xmlSchema.PaymentLocationsResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

/**
  * Wrapper class for PaymentLocationsResponse transfer Javabean.
 */
public class PaymentLocationsResponseWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    /**
      * The Constructor initializes bean with an empty response document.
      */
    public PaymentLocationsResponseWrapper() {
        super(PaymentLocationsResponseDocument.Factory.newInstance());

        // The root element is added so a newly built response can be filled through the setters.
        getResponseDocument().addNewPaymentLocationsResponse();
    }
    
    /**
      * The Constructor initializes bean with passed response document.
      */
    public PaymentLocationsResponseWrapper(PaymentLocationsResponseDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * The Constructor initializes bean using passed XML response string.
     * 
     * @param respXml
     *            string containing response xml
     * @throws XmlException
     */
    public PaymentLocationsResponseWrapper(String respXml) throws XmlException {
        // Malformed XML throws XmlException from the parse, and no wrapper is built.
        this(PaymentLocationsResponseDocument.Factory.parse(respXml));
    }

    /**
     * Get xmlBean as response document.
     * 
     * @return response document of the payment locations
     */
    public PaymentLocationsResponseDocument getResponseDocument() {
        return (PaymentLocationsResponseDocument) getXmlBean();
    }

    /**
     * Get response PaymentLocationsResponse object.
     */
    public PaymentLocationsResponseDocument.PaymentLocationsResponse getResponse() {
        // This getter never adds the root element. The accessors below assume it is present.
        return getResponseDocument().getPaymentLocationsResponse();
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
        // The XmlBeans list accessor returns a list backed by the document, so changes made
        // through it change the response.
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
        // A null or empty list gives null, not a zero-length array. Callers must check for null
        // before reading the length.
        if (errorList != null && errorList.size() > 0) {
            errorListArray = new ErrorListDocument.ErrorList[errorList.size()];
            for (int i = 0; i < errorList.size(); i++) {
                // The array holds the same element objects as the list, so changing an entry
                // changes the document.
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
        // Empty status text yields null. Other text is mapped by forString, which also yields null
        // for a value outside the enum.
        String value = MiscUtils.getNotNullString(WrapperHelper
                .getXmlValue((this
                        .getResponse().xgetTransactionStatus())));
        return (!value.equals("")) ? TransactionStatusDocument.TransactionStatus.Enum
                .forString(value) : null;
    }


    /** Return list of payment location information
     * @return  list of payment location information
     */
    public java.util.List<PaymentLocationDocument.PaymentLocation> getPaymentLocationList() {
        // Like getErrorList, this list is backed by the document.
        return getResponse()
                .getPaymentLocationList();
    }


    /** Return array of payment location information, or null if there is none
     * @return array of payment location information
     */
    
    public PaymentLocationDocument.PaymentLocation[] getPaymentLocationArray() {
        java.util.List<PaymentLocationDocument.PaymentLocation> payLocList = getPaymentLocationList();
        PaymentLocationDocument.PaymentLocation[] paymentLocationArray = (PaymentLocationDocument.PaymentLocation[]) null;
        // No locations gives null, not an empty array. For example, three locations give an array
        // of length 3 in document order.
        if (payLocList != null && payLocList.size() > 0) {
            paymentLocationArray = new PaymentLocationDocument.PaymentLocation[payLocList.size()];
            for (int i = 0; i < payLocList.size(); i++) {
                paymentLocationArray[i] = payLocList.get(i);
            }
            return paymentLocationArray;
        } else {
            return paymentLocationArray;
        }
    }   
    
    /**
     * Sets the epwf header info.
     * 
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
        this.getResponse().setEPWFHeaderInfo(header);
    }

    /**
     * Set property errorList with array of xmlbean objects
     * 
     */
    public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
        this.getResponse().setErrorListArray(errorList);
    }

    /**
     * Sets the TransactionStatus
     * 
     */
    public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
        getResponse()
                .setTransactionStatus(transactionStatus);
    }
        
    /**
     * Set property paymentLocationList with array of xmlbean objects
     * 
     */
    public void setPaymentLocationArray(PaymentLocationDocument.PaymentLocation[] paymentLocations) {
        getResponse()
                .setPaymentLocationArray(paymentLocations);
    }  
        
}
