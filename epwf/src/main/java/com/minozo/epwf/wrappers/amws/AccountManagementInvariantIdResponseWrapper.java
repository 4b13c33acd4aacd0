/*
 * Wraps a payment-id-info response XML bean, held by the XmlBeanWrapper base class, and exposes
 * typed get/set accessors for the fields of its single response element. Every accessor goes
 * through getResponse, which adds that element if it is missing, so even reads can change the
 * document. Getters for complex children (header, schema version, billing, account, payment and
 * email info) create and attach an empty child when it is absent, while getters for simple values
 * return what the bean holds, possibly null. Every setter except setErrorList ignores a null
 * argument and keeps the existing value.
 */
package com.minozo.epwf.wrappers.amws;

import com.minozo.amws.bim.xmlSchema.ARTISResponseHeaderDocument;
import com.minozo.amws.bim.xmlSchema.ErrorListDocument;
import com.minozo.amws.bim.xmlSchema.TargetSchemaVersionUsedDocument;
import com.minozo.amws.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.amws.xmlSchema.AccountInfoDocument;
import com.minozo.amws.xmlSchema.ActionDocument;
import com.minozo.amws.xmlSchema.BillingIdInfoDocument;
import com.minozo.amws.xmlSchema.ComboBilledProductInfoDocument;
import com.minozo.amws.xmlSchema.CustomerTypeDocument;
import com.minozo.amws.xmlSchema.EmailInfoDocument;
import com.minozo.amws.xmlSchema.PaymentIdInfoResponseDocument;
import com.minozo.amws.xmlSchema.PaymentInfoDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Calendar;

import org.apache.xmlbeans.XmlException;

public class AccountManagementInvariantIdResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts from an empty document and adds the response element at once, so later accessors find
	 * it without creating it themselves.
	 */
	public AccountManagementInvariantIdResponseWrapper() {
		super(PaymentIdInfoResponseDocument.Factory.newInstance());
		getPaymentIdInfoResponseDocument().addNewPaymentIdInfoResponse();
	}

	public AccountManagementInvariantIdResponseWrapper(
			PaymentIdInfoResponseDocument xmlBean) {
		super(xmlBean);
	}

	/**
	 * Parses the XML text and passes the bean to the bean constructor; malformed text raises
	 * XmlException before any wrapper state exists.
	 */
	public AccountManagementInvariantIdResponseWrapper(String respXml) throws XmlException {
    	this(PaymentIdInfoResponseDocument.Factory.parse(respXml));
    }

	
	public PaymentIdInfoResponseDocument getPaymentIdInfoResponseDocument(){
		return (PaymentIdInfoResponseDocument)getXmlBean();
	}
	
	/**
	 * Creates the response element on first access if the document lacks it, which is why the
	 * other accessors never see null here.
	 */
	public PaymentIdInfoResponseDocument.PaymentIdInfoResponse getResponse() {
		if (getPaymentIdInfoResponseDocument().getPaymentIdInfoResponse() == null) {
			getPaymentIdInfoResponseDocument().addNewPaymentIdInfoResponse();
		}
		return getPaymentIdInfoResponseDocument().getPaymentIdInfoResponse();
	}
	
	/**
	 * Builds an empty header, attaches it through the setter, then reads it back from the response
	 * and returns that, so callers edit the element held by the document.
	 */
	public ARTISResponseHeaderDocument.ARTISResponseHeader getARTISReqHeaderInfo() {
		if (getResponse().getARTISResponseHeader() == null) {
			setARTISReqHeaderInfo(ARTISResponseHeaderDocument.ARTISResponseHeader.Factory.newInstance());
		}
		return getResponse().getARTISResponseHeader();
	}
	
	public void setARTISReqHeaderInfo(ARTISResponseHeaderDocument.ARTISResponseHeader headerInfo) {
		if (headerInfo == null) return;
		getResponse().setARTISResponseHeader(headerInfo);
	}
	
	public TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed getTargetSchemaVersionUsed() {
		if (getResponse().getTargetSchemaVersionUsed() == null) {
			setTargetSchemaVersionUsed(TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed.Factory.newInstance());
		}
		return getResponse().getTargetSchemaVersionUsed();
	}

	public void setTargetSchemaVersionUsed(TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed targetSchemaVersion) {
		if (targetSchemaVersion == null) return;
		getResponse().setTargetSchemaVersionUsed(targetSchemaVersion);
	}
	
	public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus(){
		return(getResponse().getTransactionStatus());
	}
        
	public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
		if (transactionStatus == null) return;
		getResponse().setTransactionStatus(transactionStatus);
	}
	
    public java.util.List<ErrorListDocument.ErrorList> getErrorList() {
		return getResponse().getErrorListList();
    }

	/**
	 * Unlike the other setters there is no null guard; the given array replaces all ErrorList
	 * entries in the response.
	 */
	public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
		getResponse().setErrorListArray(errorList);
	}        
        
	/**
	 * Converts the stored Calendar to a Date and returns null when the timestamp is absent.
	 */
	public java.util.Date getSendTimeStamp(){
		Calendar cal = getResponse().getSendTimeStamp();
		return(cal == null ? null : cal.getTime());
	}
     
	public void setSendTimeStamp(java.util.Date sendTime) {
		if (sendTime == null) return;
		// Calendar.getInstance uses the JVM's default time zone, so the stored timestamp carries
		// that zone's offset.
		Calendar cal = Calendar.getInstance();
		cal.setTime(sendTime);
		getResponse().setSendTimeStamp(cal);
	}
            
	public ActionDocument.Action.Enum getAction(){
		return(getResponse().getAction());
	}

	public void setAction(ActionDocument.Action.Enum action) {
		if (action == null) return;
		getResponse().setAction(action);
	}
            
	public BillingIdInfoDocument.BillingIdInfo getBillingIdInfo() {	
		if (getResponse().getBillingIdInfo() == null) {
			setBillingIdInfo(BillingIdInfoDocument.BillingIdInfo.Factory.newInstance());
		}
		return getResponse().getBillingIdInfo();
	}

	public void setBillingIdInfo(BillingIdInfoDocument.BillingIdInfo billingIdInfo) {
		if (billingIdInfo == null) return;
		getResponse().setBillingIdInfo(billingIdInfo);
	}

	public String getServiceOrderNumber(){
		return(getResponse().getServiceOrderNumber());
	}

	public void setServiceOrderNumber(String serviceOrdNum) {
		if (serviceOrdNum == null) return;
		getResponse().setServiceOrderNumber(serviceOrdNum);
	}
            
	/**
	 * Reads PaymentInfo directly instead of through getPaymentInfo, so asking for the id never
	 * adds an empty PaymentInfo; it returns null when none exists.
	 */
	public String getPaymentInvariantID(){
   		if (getResponse().getPaymentInfo() == null) return null;
   		
   		return (getResponse().getPaymentInfo().getPaymentInvariantID());
   	}
	
	public void setPaymentInvariantID(String invariantId) {
		if (invariantId == null) return;
		// Goes through getPaymentInfo, so setting an id creates the PaymentInfo element when it is
		// missing.
		getPaymentInfo().setPaymentInvariantID(invariantId);
	}
            
    public String getMCN() {
		return(getResponse().getMCN());
	}

	public void setMCN(String mcn) {
		if (mcn == null) return;
		getResponse().setMCN(mcn);
	}
            
	public CustomerTypeDocument.CustomerType.Enum getCustomerType() {
		return(getResponse().getCustomerType());
	}

	public void setCustomerType(CustomerTypeDocument.CustomerType.Enum customerType) {
		if (customerType == null) return;
		getResponse().setCustomerType(customerType);
	}

	public AccountInfoDocument.AccountInfo getAccountInfo() {	
		if (getResponse().getAccountInfo() == null) {
			setAccountInfo(AccountInfoDocument.AccountInfo.Factory.newInstance());
		}
		return getResponse().getAccountInfo();
	}

	public void setAccountInfo(AccountInfoDocument.AccountInfo acctInfo) {
		if (acctInfo == null) return;
		getResponse().setAccountInfo(acctInfo);
	}
	
	public PaymentInfoDocument.PaymentInfo getPaymentInfo() {	
		if (getResponse().getPaymentInfo() == null) {
			setPaymentInfo(PaymentInfoDocument.PaymentInfo.Factory.newInstance());
		}
		return getResponse().getPaymentInfo();
	}

	public void setPaymentInfo(PaymentInfoDocument.PaymentInfo paymentInfo) {
		if (paymentInfo == null) return;
		getResponse().setPaymentInfo(paymentInfo);
	}
   
	public EmailInfoDocument.EmailInfo getEmailInfo() {
		if (getResponse().getEmailInfo() == null) {
			setEmailInfo(EmailInfoDocument.EmailInfo.Factory.newInstance());
		}
		return getResponse().getEmailInfo();
	}

	public void setEmailInfo(EmailInfoDocument.EmailInfo emailInfo) {
		if (emailInfo == null) return;
		getResponse().setEmailInfo(emailInfo);
	}
	
	/**
	 * Returns the OBAN of the first combo-billed product only. It returns null when the list or
	 * its entries are absent. With two entries, only entry 0's OBAN is returned.
	 */
	public String getOBAN(){
		String oban = null;
		if (getResponse().getComboBilledProductList()!=null){
			ComboBilledProductInfoDocument.ComboBilledProductInfo[] comboProdInfoArrr = 
									getResponse().getComboBilledProductList().getComboBilledProductInfoArray();
			if ((comboProdInfoArrr != null) && (comboProdInfoArrr.length> 0)){
				oban =  comboProdInfoArrr[0].getOBAN();
			}
		}
		return(oban);
	}
	
	

}
