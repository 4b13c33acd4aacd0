package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentAdjustmentHistoryResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import org.apache.xmlbeans.XmlException;

/**
 * This class interfaces to the <PaymentAdjustmentHistoryResponse> element of the <PaymentAdjustmentHistoryResponse> Xml file and contains more information describe by the Schema.
 * Renames the XmlBeanWrapper class and gives it the functionality of instantiating the specified XmlBean
 * 
 * @see com.minozo.mdw.xml.XmlBeanWrapper
 */

public class PaymentAdjustmentHistoryResponseWrapper extends XmlBeanWrapper
{
	private static final long serialVersionUID = 1L;

	/**
	 * Builds an empty document that already holds the root element, so the setters can fill it
	 * right away.
	 */
	public PaymentAdjustmentHistoryResponseWrapper()
	{
	    super(PaymentAdjustmentHistoryResponseDocument.Factory.newInstance());
	    getResponseDocument().addNewPaymentAdjustmentHistoryResponse();
	}
	
    /**
     * For created messages, wrap the message document inside the wrapper
     * @param xmlBean
     * @see XmlBeanWrapper 
     */
    public PaymentAdjustmentHistoryResponseWrapper(PaymentAdjustmentHistoryResponseDocument xmlBean)
    {
        super(xmlBean);
    }

    /**
     * For received messages, parse the message XML
     * @param respXml
     * @throws XmlException
     */
    public PaymentAdjustmentHistoryResponseWrapper(String respXml) throws XmlException
    {
        // Parsing does not check the schema. Malformed XML throws XmlException.
        this(PaymentAdjustmentHistoryResponseDocument.Factory.parse(respXml));
    }

    public PaymentAdjustmentHistoryResponseDocument getResponseDocument()
    {
        return (PaymentAdjustmentHistoryResponseDocument)this.getXmlBean();
    }

    /**
     * This does not create the root element. For a parsed document without one it returns null,
     * and the setters below then throw NullPointerException.
     */
    public PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse getResponse()
    {
        return this.getResponseDocument().getPaymentAdjustmentHistoryResponse();
    }
    
    /*
     * Set methods for PaymentAdjustmentHistory - Response
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header)
    {
        this.getResponse().setEPWFHeaderInfo(header);
    }
    
    /**
     * Replaces all error entries already in the response with the given array.
     */
    public void setErrorList(ErrorListDocument.ErrorList[] errorList){
    	this.getResponse().setErrorListArray(errorList);
    }
    
    public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus)
    {
    	this.getResponse().setTransactionStatus(transactionStatus);
    }    
  
    
    /**
     * Replaces all adjustment cycles already in the response with the given array.
     */
    public void setEPWFPaymentAdjustmentCycleArray(PaymentAdjustmentHistoryResponseDocument.PaymentAdjustmentHistoryResponse.EPWFPaymentAdjustmentCycle[] epwfPaymentAdjustmentCycle)
    {
    	this.getResponse().setEPWFPaymentAdjustmentCycleArray(epwfPaymentAdjustmentCycle);
    }
}
