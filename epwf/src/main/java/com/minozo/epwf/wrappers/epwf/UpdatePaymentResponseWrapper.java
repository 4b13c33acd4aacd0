/*
 * Wraps an XMLBeans update-payment response document so service code can read and set its header,
 * error list, transaction status and payment. Unlike the request wrapper, getResponse never
 * creates the response element, so only the no-argument constructor guarantees it exists. Every
 * accessor goes through getResponse and throws NullPointerException on a parsed document that
 * lacks the element. Getters and setters work directly on the wrapped bean, so changes show in the
 * document from getResponseDocument.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.UpdatePaymentResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

/**
 * <p>Title: UpdatePaymentResponseWrapper </p>
 * <p>Description: Wrapper around UpdatePaymentResponseDocument to provide business layer methods</p>
 *
 */
public class UpdatePaymentResponseWrapper extends XmlBeanWrapper {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of UpdatePaymentResponseWrapper.
     */
    public UpdatePaymentResponseWrapper() {
        super(UpdatePaymentResponseDocument.Factory.newInstance());
        // Creating the element up front is what lets the setters below work on a new wrapper.
        getResponseDocument().addNewUpdatePaymentResponse();
    }

    /**
     * Creates a new instance of UpdatePaymentResponseWrapper.
     * @param xmlBean
     */
    public UpdatePaymentResponseWrapper(UpdatePaymentResponseDocument xmlBean) {
        super(xmlBean);
    }


    /**
     * Creates a new instance of UpdatePaymentResponseWrapper.
     * @param respXml
     * @throws XmlException
     */
    public UpdatePaymentResponseWrapper(String respXml) throws XmlException {
        this(UpdatePaymentResponseDocument.Factory.parse(respXml));
    }

    /**
     * Returns the wrapped UpdatePaymentResponseDocument
     * @return UpdatePaymentResponseDocument
     */
    public UpdatePaymentResponseDocument getResponseDocument() {
        return (UpdatePaymentResponseDocument) this.getXmlBean();
    }

    /**
     * Returns UpdatePaymentResponse
     * @return UpdatePaymentResponse
     */
    public UpdatePaymentResponseDocument.UpdatePaymentResponse getResponse() {
        // Returns null if the document has no response element, and nothing in this class adds
        // one.
        return getResponseDocument().getUpdatePaymentResponse();
    }

    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
        return getResponse().getEPWFHeaderInfo();
    }
    
    /**
     * XMLBeans backs this list with the document, so adding or removing entries changes the
     * response itself.
     */
    public List<ErrorListDocument.ErrorList> getErrorList() {
        return getResponse().getErrorListList();
    }
    
    public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus(){
    	// Empty status text gives null. Any other text is mapped with forString, which also
    	// returns null for an unknown code.
    	String transationStatusCd =MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getResponse().xgetTransactionStatus()));
		if (!transationStatusCd.equals("")) 
			return TransactionStatusDocument.TransactionStatus.Enum.forString(transationStatusCd);
    	return null;
    }
    
    public PaymentDocument.Payment getPayment() {
        return getResponse().getPayment();
    }
    
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
        getResponse().setEPWFHeaderInfo(header);
    }
    
    /**
     * Replaces every existing ErrorList element with the array's contents.
     */
    public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
    	getResponse().setErrorListArray(errorList);
    }
    
    public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus){
    	getResponse().setTransactionStatus(transactionStatus);
    }
    
    public void setPayment(PaymentDocument.Payment payment) {
        getResponse().setPayment(payment);
    }

}
