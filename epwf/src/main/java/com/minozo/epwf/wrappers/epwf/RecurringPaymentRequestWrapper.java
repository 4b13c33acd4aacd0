package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.RecurringPaymentRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
  * Wrapper class for RecurringPaymentRequest transfer Javabean.
 */
public class RecurringPaymentRequestWrapper extends XmlBeanWrapper {

    private static final long serialVersionUID = 1L;
    
    private static Log logger = LogFactory.getLog(RecurringPaymentRequestWrapper.class);
    
    /**
     * Stays null until validate() fails or a caller sets it. A successful validate() leaves any
     * earlier message in place.
     */
    private String requestWrapperErrorMessage = null;
    
    /** Access validation error message.
     * @return String passed error message 
     */
    public String getRequestWrapperErrorMessage() {
       return requestWrapperErrorMessage;
    }
    /** Set validation error message.
     * @param errorMessage String passed error message 
     */
    public void setRequestWrapperErrorMessage(String errorMessage) {
       requestWrapperErrorMessage = errorMessage; 
    }


    /**
      * The Constructor initializes bean with an empty request document.
      */
    public RecurringPaymentRequestWrapper() {
        super(RecurringPaymentRequestDocument.Factory.newInstance());

        // The root element is added so a newly built request can be filled through the getters and
        // setters.
        getRequestDocument().addNewRecurringPaymentRequest();
    }
    

    /**
      * The Constructor initializes bean with passed request document.
      */
    public RecurringPaymentRequestWrapper(RecurringPaymentRequestDocument xmlBean) {
        super(xmlBean);
    }

     /**
     * The Constructor initializes bean using a passed string with xml definition of the request.
     * 
     * @param reqXml
     *            string containing request xml
     * @throws XmlException
     */
    public RecurringPaymentRequestWrapper(String reqXml) throws XmlException {
    
        // Malformed XML throws XmlException from the parse, before the wrapper exists.
        this(RecurringPaymentRequestDocument.Factory.parse(reqXml));
    }

    /**
     * Get xmlBean as request document.
     * 
     * @return request document of the payment
     */
    public RecurringPaymentRequestDocument getRequestDocument() {
        return (RecurringPaymentRequestDocument) getXmlBean();
    }

    
    /** Return EPWFHeaderInfo object.  Create new object if not present in the request
     * @return EPWFHeaderInfo object from the document
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
        // An empty header is added when none is present, so this never returns null. Reading it
        // changes the document, and a later validate() checks that empty header.
        if ((this
                .getRequest().getEPWFHeaderInfo()) == null) {
            return this
                    .getRequest()
                    .addNewEPWFHeaderInfo();
        } else {
            return this
                    .getRequest().getEPWFHeaderInfo();
        }
    }    
    
    /**
     * Set property EPWFHeaderInfo object.
     * 
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo eHInfo) {
        getRequest()
                .setEPWFHeaderInfo(eHInfo);
    }
    
    
    /**
     * Get request object. RecurringPaymentRequest object from the document
     */
    public RecurringPaymentRequestDocument.RecurringPaymentRequest getRequest() {
        // The root element is added on first access if missing. The other accessors therefore
        // always have an element to work on.
        if (getRequestDocument().getRecurringPaymentRequest() == null) {
            getRequestDocument().addNewRecurringPaymentRequest();
        }
        return getRequestDocument().getRecurringPaymentRequest();
    }

    /** Validate self content
     * @return boolean true if all ok
     */
    public boolean validate() {

        // The error listener collects every schema error so that all messages can be joined into
        // one string.
        XmlOptions xmlOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>();
        xmlOptions.setErrorListener(errorList);
        if (!this.getRequestDocument().validate(xmlOptions)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = errorList.get(i);
                logger.info("EPWFRecurringPaymentRequestWrapper Validation Error[" + i + "]=" + error.getMessage());
                System.out.println("EPWFRecurringPaymentRequestWrapper Validation Error[" + i + "]=" + error.getMessage());
                // The comma is placed only between messages. For example, errors "x" and "y" give
                // "x,y".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(error.getMessage());
            }
            // This replaces the message from any earlier run with the errors of this run.
            requestWrapperErrorMessage = sb.toString();
            return false;
        }

        return true;
    }

    /** Return Payment, creating it if not present in the request
     * @return Payment from the document
     */
    
    public PaymentDocument.Payment getPayment() {
        // An empty Payment is added when none is present, so callers can fill in fields directly.
        // Reading alone changes the document.
        if (this.getRequest().getPayment() == null) {
           return this.getRequest().addNewPayment();
        } else {
            return this.getRequest().getPayment();
        }
   }

    public void setPayment(PaymentDocument.Payment payment) {
        this.getRequest().setPayment(payment);    
    }

    /**
     * Get property PaymentInstrumentDetails, creating it if not present in the request
     * 
     * @return PaymentInstrumentDetails from the document
     */
    
    public RecurringPaymentRequestDocument.RecurringPaymentRequest.PaymentInstrumentDetails getPaymentInstrumentDetails() {
        // An empty PaymentInstrumentDetails is added when none is present, the same as getPayment.
        // This never returns null.
        if (this.getRequest().getPaymentInstrumentDetails() == null) {
           return this.getRequest().addNewPaymentInstrumentDetails();
        } else {
            return this.getRequest().getPaymentInstrumentDetails();
        }
   }

   public void setPaymentInstrumentDetails(RecurringPaymentRequestDocument.RecurringPaymentRequest.PaymentInstrumentDetails payInst) {
       this.getRequest().setPaymentInstrumentDetails(payInst);   
    }
    
}
