package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.MultiPmtSessionCompletionResponseDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

/**
 * This class interfaces to the <MultiPmtSessionCompletionResponse> element of the <MultiPmtSessionCompletionResponse> Xml file and contains more information describe by the Schema.
 * Renames the XmlBeanWrapper class and gives it the functionality of instantiating the specified XmlBean
 * @see com.minozo.epwf.xmlSchema.MultiPmtSessionCompletionResponseDocument
 */

public class MultiPmtSessionCompletionResponseWrapper extends XmlBeanWrapper
{
	private static final long serialVersionUID = 1L;

	/**
	 * Builds an empty document that already holds the root element, so the setters can be used
	 * right away.
	 */
	public MultiPmtSessionCompletionResponseWrapper()
	{
	    super(MultiPmtSessionCompletionResponseDocument.Factory.newInstance());
	    getResponseDocument().addNewMultiPmtSessionCompletionResponse();
	}
	
    /**
     * For created messages, wrap the message document inside the wrapper
     * @param xmlBean
     * @see XmlBeanWrapper 
     */
    public MultiPmtSessionCompletionResponseWrapper(MultiPmtSessionCompletionResponseDocument xmlBean)
    {
        super(xmlBean);
    }

    /**
     * For received messages, parse the message XML
     * @param respXml
     * @throws XmlException
     */
    public MultiPmtSessionCompletionResponseWrapper(String respXml) throws XmlException
    {
        // Parsing does not check the schema. Malformed XML throws XmlException.
        this(MultiPmtSessionCompletionResponseDocument.Factory.parse(respXml));
    }

    public MultiPmtSessionCompletionResponseDocument getResponseDocument()
    {
        return (MultiPmtSessionCompletionResponseDocument)this.getXmlBean();
    }

    /**
     * This does not create the root element. For a parsed document without one it returns null,
     * and the getters and setters below then throw NullPointerException.
     */
    public MultiPmtSessionCompletionResponseDocument.MultiPmtSessionCompletionResponse getResponse()
    {
        return this.getResponseDocument().getMultiPmtSessionCompletionResponse();
    }
    
    /*
     * Get methods for GetMultiPmtSessionCompletion - Response
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo()
    {
        return getResponse().getEPWFHeaderInfo();
    }
    
    public List<ErrorListDocument.ErrorList> getErrorList(){
    	return getResponse().getErrorListList();
    }
    
    public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus()
    {
    	// Reads the raw typed value rather than the enum getter. Empty or missing text gives null;
    	// any other text is looked up in the schema enum.
    	String value = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().xgetTransactionStatus()));

		if (!value.equals("")) {
			return TransactionStatusDocument.TransactionStatus.Enum.forString(value);
		} else {
			return null;
		}
    }
    
    public List<PaymentDocument.Payment> getPaymentList(){
    	return getResponse().getPaymentList();
    }
    
    /*
     * Set methods for GetMultiPmtSessionCompletion - Response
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
     * Replaces all payments already in the response with the given array.
     */
    public void setPaymentArray(PaymentDocument.Payment[] payments){
    	this.getResponse().setPaymentArray(payments);
    }
    
}
